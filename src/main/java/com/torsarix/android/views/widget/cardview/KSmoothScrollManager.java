/*
 * A vertical-by-default LinearLayoutManager whose smoothScrollToPosition animates the target item
 * until it lines up with the start of the list. A new PositionSmoothScroller is built for each
 * request. The scroller gets its direction from this manager and overrides only the vertical snap
 * preference.
 */
package com.torsarix.android.views.widget.cardview;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smooth scrolling snaps the target item to the start
 */
@SuppressWarnings("unused")
public class KSmoothScrollManager extends LinearLayoutManager {

    public KSmoothScrollManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }

    /**
     * Constructor LayoutManager
     * @param context An android context sent to super constructor
     * @param orientation Orientation sent to super constructor
     */
    public KSmoothScrollManager(Context context, int orientation, boolean reverseLayout) {
        super(context ,orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A fresh scroller is needed on every call, because a SmoothScroller instance is not
        // restarted once it has run.
        RecyclerView.SmoothScroller smoothScroller = new PositionSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class PositionSmoothScroller extends LinearSmoothScroller {

        public PositionSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegating to the outer manager lets the scroll direction follow its orientation and
            // reverseLayout settings.
            return KSmoothScrollManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Aligns the target's top with the list's top; horizontal snapping keeps
            // LinearSmoothScroller's default.
            return SNAP_TO_START;
        }
    }
}
