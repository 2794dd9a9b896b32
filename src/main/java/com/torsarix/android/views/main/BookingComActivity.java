/*
 * Shows an in-app booking web page behind a countdown overlay, with a bottom bar for back, close
 * and a phone-call prompt. onCreate builds the PageViews holder, which looks up the views and
 * wires their clicks. It then starts a one-second Timer that counts down and animates the overlay,
 * configures the WebView with BookingWebClient and a WebChromeClient, and loads a URL taken from
 * the intent or a default, with the logged-in user's id appended as a label. Page events come back
 * through the two clients to toggle the progress bar and the back/close icon, and to raise dialogs
 * for script alerts and lost connections. The caller gets RESULT_OK with a LOCATION_TYPE extra
 * from the close button, or RESULT_CANCELED with the search parameters when back leaves the first
 * page.
 */
package com.torsarix.android.views.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.libkevin.widget.KScrollWebView;

import app.data.AnalyticsTracker;
import app.data.UserSession;
import app.booking.model.SearchCriteria;
import app.log.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public class BookingComActivity extends Activity {
    /**
     * Countdown timer for the preload overlay, created in onCreate; it is cancelled either when
     * the count runs out or when the overlay button is tapped.
     */
    private Timer preloadTimer;
    private static final int SHOW_PRELOAD_TIME = 3000;
    /**
     * Each tick subtracts 1000 from this value, so the overlay reads 2, 1, 0 and then hides on the
     * fourth tick, about four seconds after onCreate.
     */
    private int remainingMillis = SHOW_PRELOAD_TIME;
    /**
     * Tick counter for the dot animation; only its value modulo 3 is used, so it cycles through
     * three frames.
     */
    private int animationFrame = 0;
    /**
     * Search parameters parsed from INTENT_PARAMS in onCreate; handleBack hands them back to the
     * caller as the PARAMS extra.
     */
    private SearchCriteria params;
    /**
     * URL loaded first: INTENT_URL or the default, possibly with a label parameter appended.
     */
    private String url;

    private PageViews views;
    /**
     * Holder for the layout's views. Its constructor must run after setContentView, because every
     * lookup calls findViewById on the activity's current layout, and it attaches all click
     * listeners as it goes.
     */
    private class PageViews {
        public RelativeLayout rl_booking_com_bottom_back;
        public ImageView
                iv_booking_com_bottom_back;
        public TextView tv_booking_com_bottom_phone_desc,
                tv_booking_com_bottom_close;

        public KScrollWebView kswv_booking_com_webview;
        public ProgressBar pb_booking_com_progress;

        public RelativeLayout rl_booking_com_preload,
                rl_booking_com_preload_button,
                rl_booking_com_contents;
        public ImageView
                iv_booking_com_preload_animation_0,
                iv_booking_com_preload_animation_1,
                iv_booking_com_preload_animation_2;
        public TextView tv_booking_com_preload_count_timer;

        public PageViews() {
            // The back area goes through handleBack, the same path as the hardware back key, so
            // both step through web history first.
            rl_booking_com_bottom_back                          = (RelativeLayout)findViewById(R.id.rl_booking_com_bottom_back);
            rl_booking_com_bottom_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });

            tv_booking_com_bottom_close                         = (TextView)findViewById(R.id.tv_booking_com_bottom_close);
            tv_booking_com_bottom_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close ends the screen at once regardless of web history, and reports success
                    // with LOCATION_TYPE 1 rather than the cancellation that handleBack sends.
                    Intent data                                   = new Intent();
                    data.putExtra("LOCATION_TYPE", 1);

                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            tv_booking_com_bottom_phone_desc                    = (TextView)findViewById(R.id.tv_booking_com_bottom_phone_desc);
            tv_booking_com_bottom_phone_desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user confirms before the dialer opens; the dialog is not cancelable, so
                    // only its two buttons close it.
                    AlertDialog.Builder                         builder = new AlertDialog.Builder(BookingComActivity.this);

                    builder.setMessage("제휴업체에서 제공하는 상담 전화로 연결됩니다.\n\n예약/취소 관련 문의가 가능합니다.");
                    builder.setCancelable(false);
                    builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setPositiveButton("연결", new DialogInterface.OnClickListener() {
                        // Logs an analytics event for the call choice before the dialer is opened.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder()
                                    .setCategory(getResources().getString(R.string.analytics_screen_booking))
                                    .setAction("select")
                                    .setLabel(getResources().getString(R.string.analytics_action_booking_call))
                                    .build());

                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call. If no app accepts the intent, startActivity throws
                            // and a toast is shown instead; the dialog is dismissed in both cases.
                            try {
                                Intent                          callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:02 3483 3225"));
                                startActivity                   (callIntent);
                            }catch(Exception e) {
                                e.printStackTrace               ();
                                Toast.makeText(BookingComActivity.this, "전화통화가 가능한지 확인 하세요.", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            });

            iv_booking_com_bottom_back                          = (ImageView)findViewById(R.id.iv_booking_com_bottom_back);

            kswv_booking_com_webview                            = (KScrollWebView)findViewById(R.id.kswv_booking_com_webview);

            pb_booking_com_progress                             = (ProgressBar)findViewById(R.id.pb_booking_com_progress);
            // Starts visible because the first load begins right after construction;
            // onProgressChanged hides it.
            pb_booking_com_progress.setVisibility(View.VISIBLE);

            rl_booking_com_preload                              = (RelativeLayout)findViewById(R.id.rl_booking_com_preload);
            iv_booking_com_preload_animation_0                  = (ImageView)findViewById(R.id.iv_booking_com_preload_animation_0);
            iv_booking_com_preload_animation_1                  = (ImageView)findViewById(R.id.iv_booking_com_preload_animation_1);
            iv_booking_com_preload_animation_2                  = (ImageView)findViewById(R.id.iv_booking_com_preload_animation_2);
            tv_booking_com_preload_count_timer                  = (TextView)findViewById(R.id.tv_booking_com_preload_count_timer);

            rl_booking_com_preload_button                       = (RelativeLayout)findViewById(R.id.rl_booking_com_preload_button);
            // Ends the countdown early: once the timer is cancelled, no later tick runs, so
            // nothing re-shows or updates the overlay.
            rl_booking_com_preload_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(preloadTimer != null) {
                        preloadTimer.cancel();
                    }

                    rl_booking_com_preload.setVisibility(View.GONE);
                }
            });

            rl_booking_com_contents                             = (RelativeLayout)findViewById(R.id.rl_booking_com_contents);
        }

        /**
         * Swaps between the overlay and the content panel; after each call, exactly one of the two
         * is visible.
         */
        public void showPreloadPage(boolean show) {
            if(show) {
                rl_booking_com_preload.setVisibility            (View.VISIBLE);
                rl_booking_com_contents.setVisibility           (View.GONE);

            }else {
                rl_booking_com_preload.setVisibility            (View.GONE);
                rl_booking_com_contents.setVisibility           (View.VISIBLE);
            }
        }
    }

    /**
     * Steps back through the WebView's history while there is any. Only when the first page is
     * showing does it leave, returning RESULT_CANCELED with the search parameters as PARAMS.
     */
    private void handleBack() {
        if(views.kswv_booking_com_webview.canGoBack()) {
            views.kswv_booking_com_webview.goBack();

        }else {
            Intent                                              data = new Intent();
            data.putExtra("PARAMS", params.getParameter());

            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    /**
     * Keeps every navigation inside this WebView and reacts to page start, finish and errors.
     */
    public class BookingWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Shown at each page start; the chrome client hides it again once progress reaches
            // 100.
            views.pb_booking_com_progress.setVisibility          (View.VISIBLE);
        }

        /**
         * Loading the URL here and returning true keeps every link inside this WebView instead of
         * handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("URL:" + url);

            view.loadUrl                                        (url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger2.debug("URL:" + url);

            // The icon shows what back will do: an arrow when there is history to step back into,
            // a close mark when back will finish the activity.
            if(views.kswv_booking_com_webview.canGoBack()) {
                views.iv_booking_com_bottom_back.setImageResource(R.drawable.btn_back);

            }else {
                views.iv_booking_com_bottom_back.setImageResource(R.drawable.btn_close);
            }
        }

        /*
         * errorCode -2 : host lookup failed (network disconnected)
         * */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view,errorCode, description,failingUrl);
            Logger2.debug("getErrorCode:" + errorCode);
            Logger2.debug("getDescription:" + description);
            Logger2.debug("request.getUrl():" + failingUrl);

            // Only a host lookup failure is handled. The broken page is replaced with a blank one,
            // then the user must choose between closing the activity and retrying, which loads a
            // fixed reservations page rather than url.
            if(errorCode == -2) {
                views.kswv_booking_com_webview.loadUrl("about:blank");
                AlertDialog.Builder builder                     = new AlertDialog.Builder(view.getContext());
                builder
                        .setTitle("알림")
                        .setMessage(R.string.network_error_disconnected)
                        .setNegativeButton(R.string.network_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss                  ();
                                finish                          ();
                            }
                        })
                        .setPositiveButton(R.string.network_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss                  ();
                                views.kswv_booking_com_webview.loadUrl("https://secure.booking.com/mybooking.ko.html?aid=YOUR_AFFILIATE_ID");
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show                                   ();
            }
        }


        /**
         * Newer callback form. Unlike the older one, it leaves the current page in place and does
         * not load about:blank. super is not called, since it would hand a main page's error to the
         * older form as well; like the older form, only the main page's lookup failure asks here.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger2.debug("getErrorCode:" + error.getErrorCode());
            Logger2.debug("getDescription:" + error.getDescription());

            if(error.getErrorCode() == -2 && request.isForMainFrame()) {
                // The dialog cannot be cancelled. Close finishes the activity, and retry loads the
                // same fixed page as the older form, not the url from the intent.
                AlertDialog.Builder builder                     = new AlertDialog.Builder(view.getContext());
                builder
                        .setTitle("알림")
                        .setMessage(R.string.network_error_disconnected)
                        .setNegativeButton(R.string.network_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss                  ();
                                finish                          ();
                            }
                        })
                        .setPositiveButton(R.string.network_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss                  ();
                                views.kswv_booking_com_webview.loadUrl("https://secure.booking.com/mybooking.ko.html?aid=YOUR_AFFILIATE_ID");
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show                                   ();
            }
        }

        /**
         * HTTP error statuses are only logged; whatever page the server returned stays on screen.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger2.debug("errorResponse:" + errorResponse.toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load; certificate errors are never bypassed.
            super.onReceivedSslError(view, handler, error);
            Logger2.debug("getErrorCode:" + error.getPrimaryError());
            Logger2.debug("getDescription:" + error.toString());
            Logger2.debug("SslError:", SslError.class, "", error.getPrimaryError());
        }
    }

    /**
     * The hardware back key follows the same rule as the bottom back area.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView must come before new PageViews, and views must exist
        // before the timer starts, because its ticks use them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking_com);

        AnalyticsTracker.sendScreen(R.string.analytics_screen_booking);

        views                                                   = new PageViews();

        // The task first runs after one second and then every second on the Timer's own thread.
        // There it only changes the counter; every view change is posted to the UI thread, since
        // views may only be touched from that thread.
        preloadTimer = new Timer();
        preloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                remainingMillis -= 1000;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: the ticks leave 2000, 1000, 0 and -1000. Zero still shows "0",
                        // and only the fourth tick, below zero, hides the overlay and cancels the
                        // timer.
                        if(remainingMillis < 0) {
                            views.tv_booking_com_preload_count_timer.setText("0");
                            views.rl_booking_com_preload.setVisibility(View.GONE);
                            preloadTimer.cancel();

                        }else {
                            views.tv_booking_com_preload_count_timer.setText((remainingMillis / 1000) + "");
                            // Frame 0 greys the first dot, frame 1 the first two and frame 2 all
                            // three, then the cycle repeats; with three visible ticks, each frame
                            // shows once.
                            switch(animationFrame % 3) {
                                case 0 :
                                    views.iv_booking_com_preload_animation_0.setImageResource(R.drawable.anim_dot_gray);
                                    views.iv_booking_com_preload_animation_1.setImageResource(R.drawable.anim_dot_dark);
                                    views.iv_booking_com_preload_animation_2.setImageResource(R.drawable.anim_dot_dark);
                                    break;
                                case 1 :
                                    views.iv_booking_com_preload_animation_0.setImageResource(R.drawable.anim_dot_gray);
                                    views.iv_booking_com_preload_animation_1.setImageResource(R.drawable.anim_dot_gray);
                                    views.iv_booking_com_preload_animation_2.setImageResource(R.drawable.anim_dot_dark);
                                    break;
                                case 2 :
                                    views.iv_booking_com_preload_animation_0.setImageResource(R.drawable.anim_dot_gray);
                                    views.iv_booking_com_preload_animation_1.setImageResource(R.drawable.anim_dot_gray);
                                    views.iv_booking_com_preload_animation_2.setImageResource(R.drawable.anim_dot_gray);
                                    break;
                            }

                            animationFrame++;
                        }
                    }
                });
            }
        }, 1000, 1000);


        /*
         * kswv_booking_com_webview Webview 설정
         *  1. Client Override
         *  2. Setting
         *      1) JavaScript Setting
         *      2) Zoom In/Out Button check
         *  3. Clear Cache
         *  4. Cache Mode Setting
         * */
        views.kswv_booking_com_webview.setWebViewClient         (new BookingWebClient());
        // JavaScript is enabled for the web pages, and the built-in zoom controls are off.
        WebSettings                                             webviewSettings = views.kswv_booking_com_webview.getSettings();
        webviewSettings.setJavaScriptEnabled                    (true);
        webviewSettings.setBuiltInZoomControls                  (false);

        // Pages cannot read local files, and file URLs cannot reach other files or other origins.
        webviewSettings.setAllowFileAccess(false);
        webviewSettings.setAllowFileAccessFromFileURLs(false);
        webviewSettings.setAllowUniversalAccessFromFileURLs(false);

        // clearCache(false) drops the cached resources but keeps disk files; LOAD_NO_CACHE then
        // makes every load go to the network.
        views.kswv_booking_com_webview.clearCache               (false);
        views.kswv_booking_com_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Appends a marker to the default user agent so the server can tell that requests come
        // from this app.
        String                                                  useragent = views.kswv_booking_com_webview.getSettings().getUserAgentString();
        views.kswv_booking_com_webview.getSettings().setUserAgentString(useragent + " APP_ST_Android");

        views.kswv_booking_com_webview.setWebChromeClient(new WebChromeClient() {
            // Replaces the page's alert with a native dialog. Returning true tells the WebView
            // that the app handles it, and the page's script waits until result.confirm runs; only
            // the OK button calls it, since the dialog cannot be cancelled.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Logger2.debug("message:" + message);

                new AlertDialog.Builder(view.getContext())
                        .setTitle("오늘의숙소")
                        .setMessage(message)
                        .setPositiveButton(R.string.btn_ok,
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            // The same for confirm: Yes answers true through confirm and No answers false through
            // cancel, so exactly one of them runs per dialog.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                new AlertDialog.Builder(view.getContext())
                        .setTitle("오늘의숙소")
                        .setMessage(message)
                        .setPositiveButton("네",
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton("아니오",
                                new AlertDialog.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar at full load; onPageStarted shows it again for the next page.
                if(newProgress >= 100) {
                    views.pb_booking_com_progress.setVisibility(View.GONE);
                }
            }
        });

        /*
         * Intent 로 넘겨 받은 파라메터 값 셋팅
         *  1. Intent로 부터 파라메터 얻기
         * */
        url                                                     = getIntent().getStringExtra("INTENT_URL");
        // url holds the INTENT_URL extra, which may be null; the empty check below covers that
        // case.
        Logger2.error("mUrl:"   + url);

        // The INTENT_PARAMS string is parsed into SearchCriteria and kept for the cancel result.
        String                                                  parameter = getIntent().getStringExtra("INTENT_PARAMS");
        params                                                  = new SearchCriteria(parameter);
        Logger2.error("parameter:"   + params.getUrl());

        // A missing or empty URL falls back to the default search page.
        if(TextUtils.isEmpty(url)) {
            url                                                 = "http://www.booking.com/index.ko.html?aid=YOUR_AFFILIATE_ID";
        }

        // Only a logged-in user with a non-empty id gets a label; for example, id "abc" appends
        // "&label=abc" to url, and otherwise url is left as is.
        if(UserSession.getsInstance().isLogOn()) {
            String                                              userId = UserSession.getsInstance().getUserId();

            if(!TextUtils.isEmpty(userId)) {
                url                                             += "&label=" + userId;
            }
        }

        Logger2.error("label mUrl:"   + url);

        // First load: web history starts here, so pressing back on this page finishes the
        // activity.
        views.kswv_booking_com_webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super                                                    .onDestroy();
    }

    @Override
    protected void onPause() {

        super                                                    .onPause();

    }

    @Override
    protected void onResume() {
        super                                                    .onResume();
    }

    /**
     * Reports the start to Google Analytics so activity tracking can time the screen; onStop makes
     * the matching stop call.
     */
    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with reportActivityStart in onStart, closing the tracked period when the activity
        // leaves the screen.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
