/*
 * GridView that, while expanded (the default), measures itself tall enough for all its rows. It
 * writes that height into its layout params, so it can sit inside a list row without scrolling on
 * its own. With expanded set to false, it measures like a plain GridView.
 */
package com.torsarix.android.views.widget.favorate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WorldFavorateGridView extends GridView {
    private boolean expanded = true;

    public WorldFavorateGridView(Context context) {
        super(context);
    }

    public WorldFavorateGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorldFavorateGridView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // HACK! TAKE THAT ANDROID!
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Keeps the layout params height in step with the full content height just measured.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
