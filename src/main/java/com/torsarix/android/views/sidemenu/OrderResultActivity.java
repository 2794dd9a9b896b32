/*
 * Shows an order page in a WebView and keeps its own stack of visited URLs, so Back steps through
 * pages before it closes the screen. onCreate builds the start URL from the launching intent,
 * loads it, and pushes it as the first history entry. Every in-page link then passes through
 * OrderWebViewClient.shouldOverrideUrlLoading, which rewrites the link or closes the screen, and
 * pushes whatever it loads. The page can also close the screen by finishing a load of about:blank.
 * JavaScript alert and confirm calls are shown as native dialogs that cannot be dismissed without
 * an answer.
 */
package com.torsarix.android.views.sidemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.OrderUrls;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.widget.STNaviView;

import app.log.Logger2;
import app.base.PreferenceStore;
import app.util.DigitUtils;
import app.util.NavHistory;
import app.util.UrlParser;

public class OrderResultActivity extends Activity {

    /**
     * Looks up the layout's views once, so it must be built after setContentView; before that,
     * findViewById on the activity finds nothing. The progress bar starts visible and is hidden by
     * the chrome client when loading reaches 100.
     */
    private class Views {
        public STNaviView stnv_order_chech_top;
        public WebView wv_order_chech_webview;
        public ProgressBar pb_order_chech_progress;

        public Views() {
            stnv_order_chech_top = (STNaviView) findViewById(R.id.stnv_order_chech_top);
            stnv_order_chech_top.init(STNaviView.POPUP, "주문내역");
            // Any click on the navigation bar closes the screen directly, whatever the viewType or
            // clickType, without walking the history.
            stnv_order_chech_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View v, int viewType, int clickType) {
                    finish();
                }
            });

            wv_order_chech_webview = (WebView) findViewById(R.id.wv_order_chech_webview);

            pb_order_chech_progress = (ProgressBar) findViewById(R.id.pb_order_chech_progress);
            pb_order_chech_progress.setVisibility(View.VISIBLE);
        }
    }

    private Views views;
    private String currentUrl = "";
    /**
     * Stack of URLs this screen has loaded: the start URL plus each link accepted by
     * shouldOverrideUrlLoading. Loads made by goBack are not pushed again, so the stack only
     * shrinks on Back.
     */
    private NavHistory history;

    /**
     * Pops the entry for the page on screen and reloads the one now on top. For example, with
     * history [start, A, B], Back leaves [start, A] and loads A. When history reports no earlier
     * entry, the activity finishes instead.
     */
    private void goBack() {
        if (history.isBack()) {
            history.pop();
            views.wv_order_chech_webview.loadUrl(history.get());
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_order_check);
        history = new NavHistory();
        // CookieSyncManager is only used up to Lollipop; later systems sync cookies through
        // CookieManager on their own. createInstance must run here, before the getInstance calls
        // in onPause, onResume and onPageFinished, which throw if no instance exists.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }

        TorsaRixApp application = (TorsaRixApp) getApplication();
        Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
        tracker.setScreenName(getResources().getString(R.string.analytics_screen_order_num));
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());


        // Built only after setContentView so its lookups find the inflated layout; every web view
        // call below depends on it.
        views = new Views();

        views.wv_order_chech_webview.setWebViewClient(new OrderWebViewClient());
        WebSettings settings = views.wv_order_chech_webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        // false clears only the in-memory cache and keeps the disk files; pages then follow normal
        // HTTP caching rules.
        views.wv_order_chech_webview.clearCache(false);
        views.wv_order_chech_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Appends a marker to the existing user agent rather than replacing it, so the default
        // browser string is kept in every request.
        String saved = views.wv_order_chech_webview.getSettings().getUserAgentString();
        views.wv_order_chech_webview.getSettings().setUserAgentString(saved + " APP_ST_Android");


        views.wv_order_chech_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the spinner once a load completes; onPageStarted shows it again for the
                // next page.
                if (newProgress >= 100) {
                    views.pb_order_chech_progress.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Logger2.d("message:" + message);
                new AlertDialog.Builder(view.getContext())
                        .setTitle("하루마켓")
                        .setMessage(message)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                views.wv_order_chech_webview.loadUrl("finish");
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
                Logger2.d("message:" + message);
                new AlertDialog.Builder(view.getContext())
                        .setTitle("하루마켓")
                        .setMessage(message)
                        .setPositiveButton("네", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });

        // Type 2 opens the given URL directly; otherwise the order number is turned into a check URL
        String url;
        if (getIntent().getIntExtra("INTENT_TYPE", 0) == 2) {
            url = getIntent().getStringExtra("INTENT_URL");
        } else {
            String orderId = getIntent().getStringExtra("ORDER_NUM");
            String onlyDigit = DigitUtils.getOnlyDigit(orderId);
            url = DigitUtils.makeOrderNumber(onlyDigit);
            url = OrderUrls.CHECK_SPLASH + url;
        }
        currentUrl = url;
        Logger2.d("mUrl:" + currentUrl);
        views.wv_order_chech_webview.loadUrl(currentUrl);
        // The start URL becomes the first history entry, the one goBack eventually returns to.
        history.push(currentUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses background cookie syncing while the screen is hidden; onResume restarts it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports are paired across onStart and onStop so analytics can measure how
        // long the screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Controls loading state and navigation for the web view. It shows the spinner when each page
     * starts, syncs cookies after each finished page on older systems, and routes every link
     * through the activity's own history.
     */
    public class OrderWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger2.d("URL:" + url);
            // A finished load of about:blank, in any letter case, closes the screen; no cookie
            // sync is done in that case.
            if ("about:blank".equalsIgnoreCase(url)) {
                finish();
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for every new page, including pages loaded by goBack, so the spinner reappears
            // on Back as well.
            views.pb_order_chech_progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.d("getErrorCode:" + errorCode);
            Logger2.d("getDescription:" + description);
            Logger2.d("request.getUrl():" + failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger2.d("getErrorCode:" + error.getErrorCode());
            Logger2.d("getDescription:" + error.getDescription());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger2.d("getErrorCode:" + errorResponse.getStatusCode());
            Logger2.d("getDescription:" + errorResponse.getReasonPhrase());
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            Logger2.d("getErrorCode:" + error.getPrimaryError());
            Logger2.d("getDescription:" + error.toString());
            Logger2.d("SslError:", SslError.class, "", error.getPrimaryError());

            // Every certificate error asks: an earlier consent lets no later error through.
            {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("인증서 확인")
                        .setMessage("하루마켓의 보안 인증서를 사용하시겠습니까?")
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
                                // Refusing cancels the load and closes the whole screen, not just
                                // the failing page.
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
            Logger2.d("URL:" + url);
            // Mobile page links are opened in the order check mode
            if (url.contains("/m/?pn=")) {
                url = url.replace("/m/?pn=", "/?_mobilemode=chk&pn=");
            }
            // Links the parser classes as standby close the screen and are neither loaded nor
            // pushed.
            if (UrlParser.getType(url) == UrlParser.TYPE_STANDBY) {
                finish();
            } else {
                history.push(url);
                view.loadUrl(url);
            }
            return true;
        }
    }
}
