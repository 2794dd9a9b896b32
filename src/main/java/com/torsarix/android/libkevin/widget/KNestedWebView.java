/*
 * A WebView that takes part in nested scrolling as a child, so a scrolling parent can move before
 * or after the page scrolls. onTouchEvent reports each vertical drag to the parent through
 * NestedScrollingChildHelper and passes only what is left on to the WebView. It also shifts event
 * coordinates by how far the view itself has moved. Scroll position changes and edge clamps are
 * reported to an optional ScrollListener.
 */
package com.torsarix.android.libkevin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class KNestedWebView extends WebView implements NestedScrollingChild {
    public static final int SCROLL_TOP = 0;
    public static final int SCROLL_BOTTOM = 1;
    public static final int SCROLL_UP = 2;
    public static final int SCROLL_NONE = -1;
    public static final int SCROLL_DOWN = 4;

    private HtmlSourceListener htmlListener;
    private ScrollListener scrollListener;

    private NestedScrollingChildHelper nestedHelper;
    /**
     * Total vertical offset by which the parent has moved this view during the current gesture. It
     * is added to every event so the WebView sees coordinates in its original frame.
     */
    private int nestedScrollOffset;
    /**
     * Finger y of the previous event, in the view's own coordinates before that offset is added.
     */
    private int lastTouchY;
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];

    public interface ScrollListener {
        public void onScrolled(int direction, int scrollY, int dy);
        public void onScrolledClamped(int direction);
    }

    public KNestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nestedHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        // Consuming long presses keeps the WebView's own long-press handling from running.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public void setOnScrollListener(ScrollListener l) {
        scrollListener = l;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY means the page hit a vertical edge. A scrollY of 0 is taken as the top and any
        // other value as the bottom.
        if (clampedY) {
            if (scrollY == 0) {
                if (scrollListener != null) scrollListener.onScrolledClamped(SCROLL_TOP);
            } else {
                if (scrollListener != null) scrollListener.onScrolledClamped(SCROLL_BOTTOM);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // dy is positive when the scroll position decreases. For example, 300 to 250 gives dy 50
        // and SCROLL_DOWN, and 250 to 300 gives -50 and SCROLL_UP.
        int dy = oldt - t;
        if (dy > 0) {
            if (scrollListener != null) scrollListener.onScrolled(SCROLL_DOWN, t, dy);
        } else if (dy < 0) {
            if (scrollListener != null) scrollListener.onScrolled(SCROLL_UP, t, dy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean returnValue = false;
        // A copy is adjusted so the caller's event keeps its original coordinates.
        MotionEvent event = MotionEvent.obtain(ev);
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedScrollOffset = 0;
        }
        int eventY = (int) event.getY();
        // eventY is read before this shift, so lastTouchY and deltaY work in the untranslated
        // frame.
        event.offsetLocation(0, nestedScrollOffset);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(event);
                lastTouchY = eventY;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: lastTouchY 500 and eventY 470 give deltaY 30. If the parent consumes 20
                // and moves the view by -20, deltaY becomes 10, lastTouchY becomes 490, and
                // nestedScrollOffset becomes -20 for later events.
                int deltaY = lastTouchY - eventY;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    lastTouchY = eventY - scrollOffset[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    nestedScrollOffset += scrollOffset[1];
                }
                returnValue = super.onTouchEvent(event);
                // The parent is then offered the remaining deltaY as unconsumed. If it moves the
                // view again, the offset, the event and lastTouchY are corrected the same way.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedScrollOffset += scrollOffset[1];
                    lastTouchY -= scrollOffset[1];
                }
                break;
            // Events for extra fingers are neither passed to the WebView nor reported, and the
            // method returns false for them.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                returnValue = super.onTouchEvent(event);
                // Ends the nested scroll started on ACTION_DOWN.
                stopNestedScroll();
                break;
        }

        return returnValue;
    }

    public interface HtmlSourceListener {
        public void onGetHtml(String document);
    }

    public void getHtmlSource(String url) {

    }

    /**
     * Only stores the listener; processHTML later passes page text to it.
     */
    public void getHtmlSource(String url, HtmlSourceListener l) {
        htmlListener = l;
    }

    @JavascriptInterface
    public void processHTML(String html) {
        if (htmlListener != null) {
            htmlListener.onGetHtml(html);
        }
    }

    /**
     * These overrides all delegate to nestedHelper, which finds the nested scrolling parent and
     * keeps the enabled flag.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
