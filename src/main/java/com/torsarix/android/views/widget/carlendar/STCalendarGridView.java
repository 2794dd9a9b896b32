/*
 * A GridView that, when expanded, measures itself at the full height of all its rows instead of
 * the height its parent offers. This lets it sit inside a scrolling container. When not expanded,
 * it measures like a plain GridView.
 */
package com.torsarix.android.views.widget.carlendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

@SuppressWarnings("unused")
public class STCalendarGridView extends GridView {
    private boolean expanded = false;

    public STCalendarGridView(Context context) {
        super(context);
    }

    public STCalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STCalendarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // MEASURED_SIZE_MASK is the largest size a MeasureSpec can carry, so AT_MOST with it
            // lets the grid lay out every row.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
            android.view.ViewGroup.LayoutParams params = getLayoutParams();
            // Writes the measured height into the layout params; this needs non-null layout
            // params, so the view must already have them from its parent.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
