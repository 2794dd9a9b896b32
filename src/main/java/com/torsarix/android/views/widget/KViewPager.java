/*
 * A ViewPager that does not start its own swipe while the touch is over a ViewFlipper, which
 * leaves horizontal drags there to the flipper.
 */
package com.torsarix.android.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import app.log.Logger2;

public class KViewPager extends ViewPager {
    public KViewPager(Context context) {
        super(context);
    }

    public KViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewFlipper) {
            Logger2.error("");
            return true;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }
}
