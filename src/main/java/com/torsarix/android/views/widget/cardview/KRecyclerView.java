/*
 * A RecyclerView that reports scroll events to one ScrollStateListener as integer codes.
 * onScrolled keeps a running vertical offset and detects a change of direction with a 20-pixel
 * hysteresis. onOverScrolled reports hitting the top or the bottom edge. onScrollStateChanged
 * reports a stop when the list settles. The item-click setters pass listeners to the adapter after
 * casting it to the expected adapter type.
 */
package com.torsarix.android.views.widget.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger2;
import com.torsarix.android.views.main.adapter.MainAdapter;
import com.torsarix.android.views.main.adapter.ProductListAdapter;

//스크롤 이벤트를 가로채서 감지한다.
@SuppressWarnings("unused")
public class KRecyclerView extends RecyclerView {
    /**
     * Sums dy only in the direction opposite to the last reported one; reset to zero on each
     * direction report.
     */
    private int scrollAccumulator = 0;
    private boolean isScrollingUp = true;
    /**
     * Sum of every dy since the view was created, sent as the value for SCROLL_UP, SCROLL_DOWN and
     * SCROLL_STOP.
     */
    private int totalScrollY = 0;
    public static final int SCROLL_STOP = -1;
    public static final int SCROLL_BOTTOM = 1;
    public static final int SCROLL_TOP = 0;
    public static final int SCROLL_UP = 2;
    public static final int SCROLL_DOWN = 4;

    private ScrollStateListener scrollStateListener;

    public KRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new GestureDetector(context, new DirectionGestureListener());
        setFadingEdgeLength(0);
    }

    private class DirectionGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Logger2.error("distanceY:"+distanceY);
            try {
                return Math.abs(distanceY) > Math.abs(distanceX);
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Only vertical clamping counts; a clamped scrollY of 0 is the top edge, and any other
        // clamped value is the bottom edge.
        if(clampedY) {
            if(scrollY == 0) {
                if(scrollStateListener != null) scrollStateListener.onScrollState(SCROLL_TOP, scrollY);
            } else {
                if(scrollStateListener != null) scrollStateListener.onScrollState(SCROLL_BOTTOM, scrollY);
            }
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        // The threshold test runs before the current dy is added, so a report fires on the call
        // after the total passes 20. Example: while marked up, dy 15 then 10 gives 25, and the
        // next onScrolled reports SCROLL_DOWN.
        totalScrollY += dy;

        // 같은 방향으로 20px 넘게 움직였을 때 방향 전환을 알린다
        if (scrollAccumulator > 20 && isScrollingUp) {
            if(scrollStateListener != null) scrollStateListener.onScrollState(SCROLL_DOWN, totalScrollY);
            isScrollingUp = false;
            scrollAccumulator = 0;
        } else if (scrollAccumulator < -20 && !isScrollingUp){
            if(scrollStateListener != null) scrollStateListener.onScrollState(SCROLL_UP, totalScrollY);
            isScrollingUp = true;
            scrollAccumulator = 0;
        }

        // Movement in the same direction as the current state does not reduce the accumulator, so
        // small reversals never cancel progress already made.
        if ((isScrollingUp && dy > 0) || (!isScrollingUp && dy < 0)) {
            scrollAccumulator += dy;
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the idle state is forwarded; dragging and settling produce no callback.
        if(state == SCROLL_STATE_IDLE) {
            if(scrollStateListener != null) {
                scrollStateListener.onScrollState(SCROLL_STOP, totalScrollY);
            }
        }
    }

    public interface ScrollStateListener {
        void onScrollState(int state, int scrollValue);
    }

    public void setOnScrollStateListener(ScrollStateListener listener) {
        this.scrollStateListener = listener;
    }

    /**
     * The adapter must already be set and must be a MainAdapter, or the cast throws.
     */
    public void setOnItemClickListener(final MainAdapter.OnItemClickListener l) {
        ((MainAdapter) getAdapter()).setOnItemClickListener(l);
    }

    /**
     * The adapter must already be set and be a ProductListAdapter, otherwise the cast throws.
     */
    public void setOnItemClickListener(final ProductListAdapter.OnItemClickListener l) {
        ((ProductListAdapter) getAdapter()).setOnItemClickListener(l);
    }
}
