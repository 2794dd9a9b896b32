/*
 * Shows a reservation-lookup page in a WebView under a preload overlay that counts down with a
 * three-dot animation and then hides. A java.util.Timer ticks on a background thread and posts
 * each UI change back to the main thread through runOnUiThread. Every link the page follows is
 * loaded in the same WebView and pushed onto a NavHistory. The back key and the navigation bar
 * both call goBack, which walks that history and closes the screen once it has nothing left. The
 * view holder must be built after setContentView, because its constructor looks up and wires every
 * view.
 */
package com.torsarix.android.views.sidemenu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.widget.STNaviView;

import app.base.PreferenceStore;
import app.log.Logger2;
import app.util.NavHistory;

import java.util.Timer;
import java.util.TimerTask;

public class BookingRegervationActivity extends Activity {

    private String currentUrl = "";

    /**
     * Countdown budget in milliseconds, cut by 1000 on each tick off the UI thread and read on the
     * UI thread. Starting from 3000, ticks show "2", "1", "0", and the fourth tick (value -1000)
     * hides the overlay about four seconds after creation.
     */
    private int remainMilliSeconds = 3000;
    /**
     * Stopped either by the countdown reaching below zero or by the overlay's skip button,
     * whichever comes first.
     */
    private Timer countdownTimer;

    /**
     * Tick counter that only grows on the UI thread; its value modulo 3 picks the dot frame.
     */
    private int animationStep = 0;

    private BookingRegervationViews viewHolder;

    private NavHistory history;


    /**
     * When history reports a previous entry, the current one is popped and the URL now returned by
     * history.get() is loaded. That URL is not pushed again, so stepping back does not grow the
     * history. With no previous entry the activity finishes.
     */
    private void goBack(){
        if(history.isBack()){
            history.pop();
            viewHolder.wv_booking_regervation_contents_webview.loadUrl(history.get());
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to lock portrait orientation is swallowed so the screen still opens in
        // whatever orientation it has.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) { }
        setContentView(R.layout.activity_booking_regervation);

        history = new NavHistory();

        // One screen-view hit is sent per onCreate, using the app-level tracker from the
        // application object.
        Tracker tracker = ((TorsaRixApp)getApplication()).getTracker(TrackerType.APP_TRACKER);
        tracker.setScreenName(getResources().getString(R.string.analytics_screen_world_regervation));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Needs the layout inflated above, because the holder's constructor calls findViewById and
        // would get nulls otherwise.
        viewHolder = new BookingRegervationViews();

        // First tick after 1000 ms, then every 1000 ms. The decrement runs on the Timer thread,
        // and all view changes go through runOnUiThread.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                remainMilliSeconds-=1000;
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        // Hides the overlay and stops the timer on the first tick that drives the
                        // value negative, forcing the label to "0" rather than showing "-1".
                        if(remainMilliSeconds < 0){
                            viewHolder.tv_booking_regervation_preload_count_timer.setText("0");

                            viewHolder.rl_booking_regervation_preload.setVisibility(View.GONE);
                            countdownTimer.cancel();
                            return;
                        }

                        // Integer division turns milliseconds into whole seconds, for example
                        // 2000/1000 = 2.
                        viewHolder.tv_booking_regervation_preload_count_timer.setText(""+remainMilliSeconds/1000);
                        // Frames cycle one, two, then three bright dots. The first tick has
                        // animationStep 0, so it lands in case 0 and lights a single dot.
                        switch (animationStep%3) {
                            case 1:
                                viewHolder.iv_booking_regervation_preload_animation_0.setImageResource(R.drawable.ico_booking_griddot_red_bright);
                                viewHolder.iv_booking_regervation_preload_animation_1.setImageResource(R.drawable.ico_booking_griddot_red_bright);
                                viewHolder.iv_booking_regervation_preload_animation_2.setImageResource(R.drawable.ico_booking_griddot_red_dark);
                                break;
                            case 2:
                                viewHolder.iv_booking_regervation_preload_animation_0.setImageResource(R.drawable.ico_booking_griddot_red_bright);
                                viewHolder.iv_booking_regervation_preload_animation_1.setImageResource(R.drawable.ico_booking_griddot_red_bright);
                                viewHolder.iv_booking_regervation_preload_animation_2.setImageResource(R.drawable.ico_booking_griddot_red_bright);
                                break;
                            case 0:
                                viewHolder.iv_booking_regervation_preload_animation_0.setImageResource(R.drawable.ico_booking_griddot_red_bright);
                                viewHolder.iv_booking_regervation_preload_animation_1.setImageResource(R.drawable.ico_booking_griddot_red_dark);
                                viewHolder.iv_booking_regervation_preload_animation_2.setImageResource(R.drawable.ico_booking_griddot_red_dark);
                                break;
                        }
                        animationStep++;
                    }
                });
            }
        }, 1000, 1000);


        // Installing the client before the first loadUrl routes every page start, error and link
        // click through BookingWebViewClient.
        viewHolder.wv_booking_regervation_contents_webview.setWebViewClient(new BookingWebViewClient());
        WebSettings webSettings = viewHolder.wv_booking_regervation_contents_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);

        // With false, only the in-memory cache is cleared and disk-cached files stay. LOAD_DEFAULT
        // then uses normal HTTP cache rules.
        viewHolder.wv_booking_regervation_contents_webview.clearCache(false);
        viewHolder.wv_booking_regervation_contents_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        String oldAgent = viewHolder.wv_booking_regervation_contents_webview.getSettings().getUserAgentString();
        // Every request from this WebView carries the appended token after the platform's own
        // user-agent string.
        String newAgent = oldAgent + " APP_ST_Android";
        viewHolder.wv_booking_regervation_contents_webview.getSettings().setUserAgentString(newAgent);



        viewHolder.wv_booking_regervation_contents_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Hides the progress bar once a load reports full progress. onPageStarted shows it
                // again for the next page.
                if (progress >= 100) {
                    viewHolder.pb_booking_regervation_contents_progress.setVisibility(View.GONE);
                }
            }
        });


        // The first page is both loaded and pushed, so it becomes the bottom entry of the history
        // that goBack walks.
        currentUrl = "https://secure.booking.com/mybooking.ko.html?aid=YOUR_AFFILIATE_ID";
        viewHolder.wv_booking_regervation_contents_webview.loadUrl(currentUrl);
        history.push(currentUrl);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Report the activity start to Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with reportActivityStart in onStart, so analytics sees a matched start/stop for
        // each visible period.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }



    /**
     * Inner class, so its constructor can call the activity's findViewById and goBack directly.
     */
    private class BookingRegervationViews {

        public STNaviView stnv_booking_regervation_contents;

        public RelativeLayout rl_booking_regervation_preload;

        public ImageView iv_booking_regervation_preload_animation_0;
        public ImageView iv_booking_regervation_preload_animation_1;
        public ImageView iv_booking_regervation_preload_animation_2;

        public TextView tv_booking_regervation_preload_count_timer;
        public RelativeLayout rl_booking_regervation_preload_button;

        public RelativeLayout rl_booking_regervation_contents;
        public WebView wv_booking_regervation_contents_webview;
        public ProgressBar pb_booking_regervation_contents_progress;

        public BookingRegervationViews(){
            stnv_booking_regervation_contents = (STNaviView)findViewById(R.id.stnv_booking_regervation_contents);
            // Every click on the bar, whatever its viewType or clickType, goes through goBack.
            stnv_booking_regervation_contents.init(STNaviView.DEFAULT, "예약확인/취소");
            stnv_booking_regervation_contents.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View v, int viewType, int clickType) {
                    goBack();
                }
            });

            /************** PRELOAD LAYER ******************/
            rl_booking_regervation_preload = (RelativeLayout)findViewById(R.id.rl_booking_regervation_preload);

            iv_booking_regervation_preload_animation_0 = (ImageView)findViewById(R.id.iv_booking_regervation_preload_animation_0);
            iv_booking_regervation_preload_animation_1 = (ImageView)findViewById(R.id.iv_booking_regervation_preload_animation_1);
            iv_booking_regervation_preload_animation_2 = (ImageView)findViewById(R.id.iv_booking_regervation_preload_animation_2);


            tv_booking_regervation_preload_count_timer = (TextView)findViewById(R.id.tv_booking_regervation_preload_count_timer);
            rl_booking_regervation_preload_button = (RelativeLayout)findViewById(R.id.rl_booking_regervation_preload_button);
            // Skipping cancels the timer, if one exists, and hides the overlay at once, without
            // waiting for the countdown.
            rl_booking_regervation_preload_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(countdownTimer!=null){
                        countdownTimer.cancel();
                    }
                    rl_booking_regervation_preload.setVisibility(View.GONE);
                }
            });



            /************** CONTENTS LAYER ******************/
            rl_booking_regervation_contents = (RelativeLayout)findViewById(R.id.rl_booking_regervation_contents);
            wv_booking_regervation_contents_webview = (WebView)findViewById(R.id.wv_booking_regervation_contents_webview);
            pb_booking_regervation_contents_progress = (ProgressBar)findViewById(R.id.pb_booking_regervation_contents_progress);
            // The bar starts visible so loading shows beneath the overlay. The chrome client hides
            // it at progress 100.
            pb_booking_regervation_contents_progress.setVisibility(View.VISIBLE);
        }
    }

    public class BookingWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger2.debug("URL:" + url);
        }

        /**
         * Runs for every navigation, including links routed through shouldOverrideUrlLoading, so
         * the bar reappears on each new page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            viewHolder.pb_booking_regervation_contents_progress.setVisibility(View.VISIBLE);
        }

        /**
         * This older error callback and the WebResourceRequest overload below only log; neither
         * changes the UI or the history.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.debug("getErrorCode:" + errorCode);
            Logger2.debug("getDescription:" + description);
            Logger2.debug("request.getUrl():" + failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger2.debug("getErrorCode:" + error.getErrorCode());
            Logger2.debug("getDescription:" + error.getDescription());
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(view, request, response);
            Logger2.debug("getErrorCode:" + response.getStatusCode());
            Logger2.debug("getDescription:" + response.getReasonPhrase());
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Logger2.debug("getErrorCode:"+error.getPrimaryError());
            Logger2.debug("getDescription:"+error.toString());

            Logger2.debug("SslError:", SslError.class, "", error.getPrimaryError());

            // Every certificate error asks: an earlier consent lets no later error through.
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("인증서 확인")
                        .setMessage("예시몰의 보안 인증서를 사용하시겠습니까?")
                        .setPositiveButton("동의함", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                                PreferenceStore.getInstance().putBoolean("SSL_AGREE", true);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("동의안함", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                finish();
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("URL:" + url);
            view.loadUrl(url);
            history.push(url);
            return true;
        }


    }



}
