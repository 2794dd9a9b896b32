/*
 * A WebView that reports scroll direction, edge clamps and the start and end of touch scrolling,
 * and can return page content from JavaScript. Each constructor calls setup, which registers this
 * view as the "HTMLOUT" JavaScript object. That lets getHtmlSource evaluate an expression in the
 * page and pass its value to processHTML. onScrollChanged records the latest scrollY, and the
 * timer started on ACTION_UP polls it to detect when scrolling has stopped.
 */
package com.torsarix.android.libkevin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

public class KScrollWebView extends WebView {

    public final static int SCROLL_TOP = 0;
    public final static int SCROLL_BOTTOM = 1;
    public final static int SCROLL_UP = 2;
    public final static int SCROLL_DOWN = 4;

    private HtmlSourceListener htmlListener;
    private ScrollListener scrollListener;

    private Timer scrollTimer;
    /**
     * Latest vertical scroll position, written on the UI thread and read by the timer thread.
     */
    private int scrollY = 0;
    /**
     * Position at touch down, then the last value the timer compared against.
     */
    private int lastSettledY = 0;

    public KScrollWebView(Context context) {
        super(context);
        setup(context);
    }

    public KScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public KScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        addJavascriptInterface(this, "HTMLOUT");
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancels a stop check that has not started yet.
        if (scrollTimer != null) scrollTimer.cancel();
    }

    //================================
    // Fetching document text

    public interface HtmlSourceListener {
        public void onGetHtml(String document);
    }

    /**
     * url is a JavaScript expression; its value comes back through processHTML.
     */
    public void getHtmlSource(String url) {
        // For example, getHtmlSource("document.title") loads
        // javascript:HTMLOUT.processHTML(document.title);.
        loadUrl("javascript:HTMLOUT.processHTML(" + url + ");");
    }

    public void getHtmlSource(String url, HtmlSourceListener l) {
        htmlListener = l;
        getHtmlSource(url);
    }

    /**
     * Called by the page's JavaScript through the "HTMLOUT" bridge, on a background thread.
     */
    @JavascriptInterface
    public void processHTML(String html) {
        if (htmlListener != null) {
            htmlListener.onGetHtml(html);
        }
    }

    //================================
    // Scroll events

    public void setOnGetHtmlSourceListener(HtmlSourceListener l) {
        // Sets the same listener field as getHtmlSource(url, l).
        htmlListener = l;
    }

    public void setOnWebViewScrollListener(ScrollListener l) {
        scrollListener = l;
    }

    public interface ScrollListener {
        void onStart(int scrollY);
        void onScrolledClamped(int direction);
        void onStop(int scrollY);
        void onScrolledVertical(int direction, int scrollY, int dy);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY) {
            if (scrollListener != null) {
                if (scrollY == 0) scrollListener.onScrolledClamped(SCROLL_TOP);
                else scrollListener.onScrolledClamped(SCROLL_BOTTOM);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // dy is negative when scrollY grows. For example, 100 to 160 gives dy -60 and SCROLL_UP,
        // and scrolling back gives SCROLL_DOWN.
        int dy = oldt - t;
        scrollY = t;

        if (dy < 0) {
            if (scrollListener == null) return;
            scrollListener.onScrolledVertical(SCROLL_UP, t, dy);
        } else if (dy > 0) {
            if (scrollListener == null) return;
            scrollListener.onScrolledVertical(SCROLL_DOWN, t, dy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastSettledY = scrollY;
                if (scrollListener != null) scrollListener.onStart(lastSettledY);
                // A new touch cancels the previous stop check, so a pending onStop from the last
                // gesture is dropped if it has not started.
                if (scrollTimer != null) scrollTimer.cancel();
                break;
            case MotionEvent.ACTION_UP:
                scrollTimer = new Timer();
                // wait until the scroll position stops changing, then report it
                scrollTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            // Loops every 10 ms until scrollY has not changed between two checks.
                            // onStop then runs on this timer thread, not the UI thread.
                            while (lastSettledY != scrollY) {
                                lastSettledY = scrollY;
                                Thread.sleep(10);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (scrollListener != null) scrollListener.onStop(scrollY);
                    }

                }, 10);
                break;
        }

        // The WebView still handles every event; this method only observes them.
        return super.onTouchEvent(ev);
    }
}
