package com.torsarix.android.views.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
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

import com.torsarix.android.R;
import com.torsarix.android.views.widget.STNaviView;

import app.data.UserSession;
import app.base.PreferenceStore;
import app.log.Logger2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All fields are used on the main thread except remainingMillis, which the timer thread decrements
 * before it posts the visible update to the UI.
 */
public class WorldPurchaseActivity extends Activity {
    /**
     * Holds every view of the layout. It stays null until onCreate builds it after setContentView.
     */
    private PurchaseViews views;

    /**
     * Starts empty. onCreate replaces it with the INTENT_URL extra, possibly with a label
     * parameter appended.
     */
    private String url = "";
    /**
     * Title handed to the navigation view's set() in onCreate.
     */
    private String buttonTitle = "예약하기";

    /**
     * Countdown budget in milliseconds. Each tick subtracts 1000, and the overlay closes on the
     * first tick that drives it below zero, so 3000 shows 2, 1 and 0 and closes on the fourth
     * tick.
     */
    private int remainingMillis = 3000;

    /**
     * Tick counter whose value modulo 3 picks how many of the three dots are lit. It only grows
     * while the countdown is still running.
     */
    private int animationFrame = 0;

    /**
     * Kept in a field so that both the countdown and the overlay's button can cancel the same
     * schedule.
     */
    private Timer countdownTimer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only records the request code; no result is acted on.
        Logger2.error("requestCode:" + requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before PurchaseViews is built, because its constructor looks up every view
        // with findViewById.
        setContentView(R.layout.activity_world_purchase);
        views = new PurchaseViews();
        // Wires the WebView clients and settings before loadUrl below, so the first page already
        // goes through them.
        views.init();

        // Counts down the preload screen every second and cycles the loading dots.
        countdownTimer = new Timer();
        // The first tick comes after one second and then one every second, on the Timer's own
        // background thread.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                remainingMillis = remainingMillis - 1000;

                // Views may only be changed on the main thread, so the visible update is posted
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace from 3000: the first three ticks leave 2000, 1000 and 0 and show
                        // 2, 1 and 0. The fourth leaves -1000, which hides the overlay and stops
                        // the timer about four seconds after onCreate.
                        if (remainingMillis < 0) {
                            views.tv_world_purchase_preload_count_timer.setText("0");
                            views.rl_world_purchase_preload.setVisibility(View.GONE);
                            countdownTimer.cancel();
                        } else {
                            views.tv_world_purchase_preload_count_timer.setText("" + remainingMillis / 1000);
                            // Frame 0 lights the first dot, frame 1 the first two and frame 2 all
                            // three, then the cycle repeats. With the 3000 start, the three
                            // running ticks show exactly one pass.
                            switch ((animationFrame) % 3) {
                                case 0:
                                    views.iv_world_purchase_preload_animation_0.setImageResource(R.drawable.bg_loading_yellow_04);
                                    views.iv_world_purchase_preload_animation_1.setImageResource(R.drawable.bg_loading_gray_04);
                                    views.iv_world_purchase_preload_animation_2.setImageResource(R.drawable.bg_loading_gray_04);
                                    break;
                                case 1:
                                    views.iv_world_purchase_preload_animation_0.setImageResource(R.drawable.bg_loading_yellow_04);
                                    views.iv_world_purchase_preload_animation_1.setImageResource(R.drawable.bg_loading_yellow_04);
                                    views.iv_world_purchase_preload_animation_2.setImageResource(R.drawable.bg_loading_gray_04);
                                    break;
                                case 2:
                                    views.iv_world_purchase_preload_animation_0.setImageResource(R.drawable.bg_loading_yellow_04);
                                    views.iv_world_purchase_preload_animation_1.setImageResource(R.drawable.bg_loading_yellow_04);
                                    views.iv_world_purchase_preload_animation_2.setImageResource(R.drawable.bg_loading_yellow_04);
                                    break;
                            }
                            animationFrame++;
                        }

                    }
                });
            }
        }, 1000, 1000);

        // Precondition: the caller puts the target address under INTENT_URL.
        url = getIntent().getStringExtra("INTENT_URL");
        Logger2.error("URL:" + url);
        // Only a logged-on user with a non-empty id gets the label parameter; otherwise the URL is
        // loaded as passed.
        if (UserSession.getsInstance().isLogOn()) {
            String userIdx = UserSession.getsInstance().getUserId();
            if (!TextUtils.isEmpty(userIdx)) {
                // Joined with & rather than ?, so the passed URL is expected to carry a query
                // string already. For example, ...?a=1 becomes ...?a=1&label=42 for id 42.
                url = url + "&label=" + userIdx;
            }
        }

        Logger2.error("URL:" + url);
        views.stnv_world_purchase_contents.set(buttonTitle);
        // The page loads under the overlay while the countdown runs.
        views.wv_world_purchase_contents_webview.loadUrl(url);
    }


    /**
     * Binds the layout's views once and sets up the WebView. As an inner class it calls the
     * activity's findViewById and finish directly.
     */
    private class PurchaseViews {
        public STNaviView stnv_world_purchase_contents;
        public RelativeLayout rl_world_purchase_preload;
        public ImageView iv_world_purchase_preload_animation_0;
        public ImageView iv_world_purchase_preload_animation_1;
        public ImageView iv_world_purchase_preload_animation_2;
        public TextView tv_world_purchase_preload_count_timer;
        public RelativeLayout rl_world_purchase_preload_button;
        public RelativeLayout rl_world_purchase_contents;
        public WebView wv_world_purchase_contents_webview;
        public ProgressBar pb_world_purchase_contents_progress;

        public PurchaseViews() {
            stnv_world_purchase_contents = (STNaviView) findViewById(R.id.stnv_world_purchase_contents);
            stnv_world_purchase_contents.init(STNaviView.POPUP, "예약확인/취소");
            // Any click on the navigation view closes the activity, whatever its viewType or
            // clickType.
            stnv_world_purchase_contents.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View view, int viewType, int clickType) {
                    finish();
                }
            });

            rl_world_purchase_preload = (RelativeLayout) findViewById(R.id.rl_world_purchase_preload);
            iv_world_purchase_preload_animation_0 = (ImageView) findViewById(R.id.iv_world_purchase_preload_animation_0);
            iv_world_purchase_preload_animation_1 = (ImageView) findViewById(R.id.iv_world_purchase_preload_animation_1);
            iv_world_purchase_preload_animation_2 = (ImageView) findViewById(R.id.iv_world_purchase_preload_animation_2);
            tv_world_purchase_preload_count_timer = (TextView) findViewById(R.id.tv_world_purchase_preload_count_timer);

            rl_world_purchase_preload_button = (RelativeLayout) findViewById(R.id.rl_world_purchase_preload_button);
            // Skip button: stops the countdown early and hides the overlay at once instead of
            // waiting for the remaining ticks.
            rl_world_purchase_preload_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling a Timer that has already cancelled itself does nothing, so the
                    // button works before or after the countdown ends.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    rl_world_purchase_preload.setVisibility(View.GONE);
                }
            });

            rl_world_purchase_contents = (RelativeLayout) findViewById(R.id.rl_world_purchase_contents);
            wv_world_purchase_contents_webview = (WebView) findViewById(R.id.wv_world_purchase_contents_webview);
            pb_world_purchase_contents_progress = (ProgressBar) findViewById(R.id.pb_world_purchase_contents_progress);
            // The spinner starts visible. onProgressChanged hides it at 100, and onPageStarted
            // shows it again for each new page.
            pb_world_purchase_contents_progress.setVisibility(View.VISIBLE);
        }

        public void init() {
            // Handles load errors, certificate prompts and the finish address, and keeps
            // navigation inside this view.
            wv_world_purchase_contents_webview.setWebViewClient(new PurchaseWebViewClient());

            WebSettings webSettings = wv_world_purchase_contents_webview.getSettings();
            webSettings.setJavaScriptEnabled(true);//자바스크립트 사용 여부 (true= 사용, false=사용안함)
            webSettings.setBuiltInZoomControls(false);//지원 줌 사용 여부 (true=사용, false=사용안함)
            webSettings.setAllowFileAccess(false);//웹뷰 파일 액세스 설정
            webSettings.setAllowFileAccessFromFileURLs(false);//웹뷰에 로컬 리소스 로드 설정
            webSettings.setAllowUniversalAccessFromFileURLs(false);//universal cross origins
            wv_world_purchase_contents_webview.clearCache(false);//캐시 삭제
            // clearCache(false) above drops only the in-memory cache and keeps disk files.
            // LOAD_DEFAULT then follows normal HTTP caching rules.
            wv_world_purchase_contents_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 on, an HTTPS page may not load HTTP subresources; older versions
                // keep their platform default.
                webSettings.setMixedContentMode( WebSettings.MIXED_CONTENT_NEVER_ALLOW );
            }

            wv_world_purchase_contents_webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    Logger2.error("message:" + message);
                    // Returning true tells the WebView that the app shows the alert itself. The
                    // page's script stays paused until result.confirm() is called, and the dialog
                    // can't be dismissed any other way.
                    new AlertDialog.Builder(view.getContext())
                            .setTitle("예시앱 x 부킹닷컴")
                            .setMessage(message)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    Logger2.debug("message:"+ message);
                    // Same pattern for confirm(): the positive button makes the script's confirm()
                    // return true and the negative one false. The non-cancelable dialog guarantees
                    // that one of them is called.
                    new AlertDialog.Builder(view.getContext())
                            .setTitle("예시앱 x 부킹닷컴")
                            .setMessage(message)
                            .setPositiveButton("네", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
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

                    // Progress runs from 0 to 100, so only a finished load hides the spinner;
                    // values in between leave it as it is.
                    if (newProgress >= 100) {
                        pb_world_purchase_contents_progress.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Keeps exactly one of the overlay and the content area visible: true shows the overlay,
         * false shows the content.
         */
        public void showPreloadPage(boolean isShow) {
            if (isShow) {
                rl_world_purchase_preload.setVisibility(View.VISIBLE);
                rl_world_purchase_contents.setVisibility(View.GONE);
            } else {
                rl_world_purchase_preload.setVisibility(View.GONE);
                rl_world_purchase_contents.setVisibility(View.VISIBLE);
            }
        }
    }

    public class PurchaseWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger2.debug("getErrorCode:"+ error.getErrorCode());
            Logger2.debug("getDescription:"+ error.getDescription());
            Logger2.debug("request.getUrl():"+ request.getUrl().toString());
            if ("torsarix://finish".equalsIgnoreCase(request.getUrl().toString())) {
                WorldPurchaseActivity.this.finish();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.debug("getErrorCode:"+ errorCode);
            Logger2.debug("getDescription:"+ description);
            Logger2.debug("request.getUrl():"+ failingUrl);
            if ("torsarix://finish".equalsIgnoreCase(failingUrl)) {
                WorldPurchaseActivity.this.finish();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP error statuses are only logged; the page stays shown and the activity stays
            // open.
            Logger2.debug("errorResponse:"+ errorResponse.toString());
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Logger2.debug("getErrorCode:"+ error.getPrimaryError());
            Logger2.debug("getDescription:"+ error.toString());
            Logger2.debug("SslError:", SslError.class, "", error.getPrimaryError());
            // Every certificate error asks: an earlier consent lets no later error through.
            {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("인증서 확인")
                        .setMessage("예시앱의 보안 인증서를 사용하시겠습니까?")
                        .setPositiveButton("동의함", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Lets this load continue past the certificate error and records
                                // SSL_AGREE as true in PreferenceStore.
                                handler.proceed();
                                PreferenceStore.getInstance().putBoolean("SSL_AGREE", true);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("동의안함", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining cancels the load and closes the whole activity.
                                handler.cancel();
                                WorldPurchaseActivity.this.finish();
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger2.debug("URL:" + url);
            // A page that reaches the finish address through a normal load also ends the activity,
            // using the same exact, case-insensitive comparison as the error paths.
            if ("torsarix://finish".equalsIgnoreCase(url)) {
                finish();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the spinner at the start of every page, including navigations after the first
            // load.
            views.pb_world_purchase_contents_progress.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("URL:" + url);
            view.loadUrl(url);
            return true;
        }

    }
}
