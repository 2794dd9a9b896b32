/*
 * Subclasses SwipeRefreshLayout with only the XML constructor, passing context and attributes
 * straight to the parent.
 */
package com.torsarix.android.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class STSwipeRefreshLayout extends SwipeRefreshLayout {
    public STSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
