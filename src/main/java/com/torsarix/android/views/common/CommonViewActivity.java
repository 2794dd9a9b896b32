/*
 * Hosts a web page in a WebView with a title bar, a progress bar and its own back history.
 * onCreate reads the URL, title, screen type and login flag from the launching intent, sends an
 * analytics screen view, sets up the WebView, and then either loads the page or first opens
 * LoginActivity; in that case onActivityResult loads the page once login succeeds.
 * CommonWebViewClient decides for each followed link whether to open another activity or outside
 * app, or to load the link here and push it onto the NavHistory. navigateBack pops that history
 * for both the hardware back key and the title bar button. Cookie syncing through
 * CookieSyncManager runs only on API level 21 and below.
 */
package com.torsarix.android.views.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.intro.SplashActivity;
import com.torsarix.android.views.main.BookingComActivity;
import com.torsarix.android.views.sidemenu.BookingRegervationActivity;
import com.torsarix.android.views.sidemenu.LoginActivity;
import com.torsarix.android.views.widget.STNaviView;

import app.data.UserSession;
import app.util.DeepLinkParser;
import app.util.NavHistory;
import app.util.UrlParser;
import app.base.PreferenceStore;
import app.log.Logger2;
import app.codec.PackageUtils;

import java.net.URISyntaxException;

public class CommonViewActivity extends Activity {

    /**
     * Built in onCreate after setContentView, before any WebView callback is registered, so the
     * callbacks that read it always find it set.
     */
    private CommonViews views;
    /**
     * Assigned only in onCreate, so a login started from a later link still sets cookies for this
     * first URL and reloads it.
     */
    private String currentUrl = "";
    private boolean exitOnBack = false;
    private boolean loginRequired = false;
    /**
     * onCreate and every link loaded in place push onto this; navigateBack pops from it.
     */
    private NavHistory history;

    /**
     * Goes one page back in the in-app history, or closes the activity when the back-exit flag is
     * set or isBack() reports nothing earlier. It drops the top entry with pop(), then reloads the
     * URL that get() returns. When DeepLinkParser recognises that URL, it restores the title from
     * first and sends the analytics screen name from second, matching what
     * shouldOverrideUrlLoading does on the way forward.
     */
    private void navigateBack() {
        if (!exitOnBack && history.isBack()) {
            history.pop();
            String url = history.get();
            Logger2.error("url:" + url);
            Logger2.error("===================================");

            Pair<String, String> action = DeepLinkParser.parse(this, url);
            if (action != null) {
                views.stnv_common_top.set(action.first);

                Tracker tracker = ((TorsaRixApp)getApplication()).getTracker(TrackerType.APP_TRACKER);
                tracker.setScreenName(action.second);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                Logger2.error("Analytics:" + action.second);
            }

            // The reloaded URL is not pushed again, so the popped entry stays gone and repeated
            // back presses walk down the stack.
            views.wv_common_webview.loadUrl(url);

        } else
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1002 comes both from the login started in onCreate and from login links
        // inside the page, and both are handled the same way.
        switch (requestCode) {
            case 1002:
                // On success the two session cookies are copied into the CookieManager for
                // currentUrl, and currentUrl is loaded with the session's cookie map as extra
                // request headers. Any other result, such as backing out of login, closes this
                // activity.
                if (resultCode == Activity.RESULT_OK) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setCookie(currentUrl, UserSession.getsInstance().getCookie("auth_memberid"));
                    cookieManager.setCookie(currentUrl, UserSession.getsInstance().getCookie("auth_memberid_sess"));

                    // On these API levels the sync writes the newly set cookies through before the
                    // page loads.
                    if (Build.VERSION.SDK_INT <= 21) {
                        CookieSyncManager.createInstance(this);
                        CookieSyncManager.getInstance().sync();
                    }
                    views.wv_common_webview.loadUrl(currentUrl, UserSession.getsInstance().getCookieMap());
                } else
                    finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        history = new NavHistory();

        // Created here under the same API check because onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance(), which needs an instance to exist first.
        if (Build.VERSION.SDK_INT <= 21)
            CookieSyncManager.createInstance(this);

        Tracker tracker = ((TorsaRixApp)getApplication()).getTracker(TrackerType.APP_TRACKER);
        // INTENT_TYPE picks the analytics screen name. A missing extra (0) or any value not listed
        // keeps the label etc. For example, 6001 sends the order-list screen, and 6006 and 6007
        // share the event-in screen.
        int type = getIntent().getIntExtra("INTENT_TYPE", 0);
        String label = "etc";
        switch (type) {
            case 6000:
                label = getResources().getString(R.string.analytics_screen_wish);
                break;

            case 6001:
                label = getResources().getString(R.string.analytics_screen_order_list);
                break;

            case 6002:
                label = getResources().getString(R.string.analytics_screen_point);
                break;

            case 6003:
                label = getResources().getString(R.string.analytics_screen_event);
                break;

            case 6004:
                label = getResources().getString(R.string.analytics_screen_customer_center);
                break;

            case 6005:
                label = getResources().getString(R.string.analytics_screen_map);
                break;

            case 6006:
            case 6007:
                label = getResources().getString(R.string.analytics_screen_event_in);
                break;
        }

        tracker.setScreenName(label);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Must come after setContentView, because the CommonViews constructor looks its views up
        // with findViewById.
        views = new CommonViews();
        views.wv_common_webview.setWebViewClient(new CommonWebViewClient());

        WebSettings settings = views.wv_common_webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Passing includeDiskFiles false clears only the in-memory cache. LOAD_DEFAULT then
        // applies normal HTTP caching rules.
        views.wv_common_webview.clearCache(false);
        views.wv_common_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String strUserAgent = views.wv_common_webview.getSettings().getUserAgentString();
        // Appends a marker to the default user agent, so every request from this WebView carries
        // it.
        views.wv_common_webview.getSettings().setUserAgentString(strUserAgent + " APP_ST_Android");
        // Page alerts and confirms are shown as native dialogs. Returning true tells the WebView
        // the app handles them, so the page's script waits until result.confirm() or
        // result.cancel() is called. setCancelable(false) stops the dialog from closing any other
        // way, so one of those calls always happens.
        views.wv_common_webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                Logger2.debug("message:" + message);

                new AlertDialog.Builder(view.getContext())
                        .setTitle("예시트래블")
                        .setMessage(message)
                        .setPositiveButton(R.string.btn_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false).create().show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                Logger2.debug("message:" + message);

                new AlertDialog.Builder(view.getContext())
                        .setTitle("예시트래블")
                        .setMessage(message)
                        .setPositiveButton("네",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton("아니오",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false).create().show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar once loading reaches 100; onPageStarted shows it again for the
                // next page.
                if (newProgress >= 100)
                    views.pb_common_progress.setVisibility(View.GONE);
            }
        });

        Logger2.debug("type:"+type);
        // INTENT_URL must be present, because the next line calls contains on it. As an example of
        // the rewrite, a URL ending in /m/?pn=main becomes one ending in
        // /?_mobilemode=chk&pn=main; shouldOverrideUrlLoading applies the same rewrite to followed
        // links.
        currentUrl = getIntent().getStringExtra("INTENT_URL");
        Logger2.error("mUrl:" + currentUrl);
        // Open mobile page links in the app's mobile mode
        if (currentUrl.contains("/m/?pn=")) currentUrl = currentUrl.replace("/m/?pn=", "/?_mobilemode=chk&pn=");

        String title = getIntent().getStringExtra("INTENT_TITLE");
        Logger2.debug("Title:" + title);
        views.stnv_common_top.set(title);

        loginRequired = getIntent().getBooleanExtra("INTENT_LOGIN", false);
        Logger2.debug("hasLogin:" + loginRequired);

        // When login is required and no user is logged on, nothing loads yet. LoginActivity
        // returns through onActivityResult with code 1002, which sets the cookies and loads the
        // page. A logged-on user instead gets the session cookie set for currentUrl before the
        // load.
        if (loginRequired) {
            if (!UserSession.getsInstance().isLogOn()) {
                Logger2.debug("isLogOn: false");

                Intent intent = new Intent(CommonViewActivity.this, LoginActivity.class);
                intent.putExtra("INTENT_TYPE", false);
                startActivityForResult(intent, 1002);
            } else {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setCookie(currentUrl, UserSession.getsInstance().getCookie());
                views.wv_common_webview.loadUrl(currentUrl);
            }
        } else
            views.wv_common_webview.loadUrl(currentUrl);

        // Pushed in every case, including while login is pending, so the starting URL is always
        // the bottom entry of the history.
        history.push(currentUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cookie syncing pauses while the activity is in the background and restarts in onResume,
        // under the same API check used when the instance was created.
        if (Build.VERSION.SDK_INT <= 21)
            CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT <= 21)
            CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so Google Analytics records the span during
        // which this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Looks up the title bar, WebView and progress bar once. The title bar's button shares
     * navigateBack with the hardware back key, and the progress bar starts visible until the first
     * page reaches 100.
     */
    private class CommonViews {
        public STNaviView stnv_common_top;
        public ProgressBar pb_common_progress;
        public WebView wv_common_webview;

        public CommonViews() {
            stnv_common_top = findViewById(R.id.stnv_common_top);
            stnv_common_top.init(STNaviView.POPUP, "");
            stnv_common_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View view, int viewType, int clickType) {
                    navigateBack();
                }
            });

            wv_common_webview = findViewById(R.id.wv_common_webview);
            pb_common_progress = findViewById(R.id.pb_common_progress);
            pb_common_progress.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Drives the progress bar and cookie syncing around each page load, logs load errors, and
     * routes each followed link.
     */
    public class CommonWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger2.debug("URL:" + url);
            // On API level 21 and below, writes any cookies the page set to storage after each
            // finished page.
            if (Build.VERSION.SDK_INT <= 21)
                CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            views.pb_common_progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both onReceivedError overloads only log. Older platforms call the first; newer ones
            // call the second with a request object.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.debug("getErrorCode:" + errorCode);
            Logger2.debug("getDescription:" + description);
            Logger2.debug("request.getUrl():" + failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger2.debug("getErrorCode:" + error.getErrorCode());
            Logger2.debug("getDescription:" + error.getDescription());
            Logger2.debug("request.getUrl():" + request.getUrl().toString());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger2.debug("getErrorCode:" + errorResponse.getStatusCode());
            Logger2.debug("getDescription:" + errorResponse.getReasonPhrase());
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            Logger2.debug("getErrorCode:" + error.getPrimaryError());
            Logger2.debug("getDescription:" + error.toString());
            Logger2.debug("SslError:", SslError.class, "", error.getPrimaryError());

            // Ask on every error; a consent given before does not answer this one
            {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("인증서 확인")
                        .setMessage("예시트래블의 보안 인증서를 사용하시겠습니까?")
                        .setPositiveButton("동의함",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        handler.proceed();
                                        PreferenceStore.getInstance().putBoolean("SSL_AGREE", true);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("동의안함",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        handler.cancel();
                                        finish();
                                        dialog.dismiss();
                                    }
                                })
                        .setCancelable(false).create().show();
            }
        }

        /**
         * Returning true means this method has handled the link and the WebView does not load it
         * itself. The mobile-page rewrite is applied first, then UrlParser.getType picks the
         * route. Branches that open another activity only build an intent and fall through to the
         * startActivity call at the end, while the standby, login, app-scheme and default branches
         * return early.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("URL:" + url);
            if (url.contains("/m/?pn="))
                url = url.replace("/m/?pn=", "/?_mobilemode=chk&pn=");

            int type = UrlParser.getType(url);
            Logger2.debug("type:" + type);

            Intent intent = null;
            if (type == UrlParser.TYPE_STANDBY) {
                Uri uri = Uri.parse(url);
                uri.getQueryParameter("server_time");
                uri.getQueryParameter("work_start");
                intent = new Intent(CommonViewActivity.this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return false;
            } else if (type == UrlParser.TYPE_BOOKING) {
                intent = new Intent(CommonViewActivity.this, BookingComActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            } else if (type == UrlParser.TYPE_BOOKING_ORDER_LIST) {
                intent = new Intent(CommonViewActivity.this, BookingRegervationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            } else if (type == UrlParser.TYPE_PRODUCT_VIEW) {
                // DetailActivity receives the already rewritten URL and the service type ST.
                intent = new Intent(CommonViewActivity.this, DetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("INTENT_URL", url);
                intent.putExtra("INTENT_SERVICE_TYPE", "ST");

            } else if (type == UrlParser.TYPE_LOGIN) {
                // Login links open LoginActivity under request code 1002, so onActivityResult
                // reloads currentUrl on success or closes this activity otherwise.
                intent = new Intent(CommonViewActivity.this, LoginActivity.class);
                intent.putExtra("INTENT_TYPE", false);
                startActivityForResult(intent, 1002);
                return true;

            } else if (type == UrlParser.TYPE_EVENT_OUT
                    || type == UrlParser.TYPE_SCHEME_MARKET) {
                // Outside links and market-scheme links go to whichever app handles ACTION_VIEW
                // for that URI.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

            } else if (type == UrlParser.TYPE_SCHEME_INTENT) {
                // Launch the target app if installed, otherwise send the user to install it
                String packageName = UrlParser.getPackageName(url);
                // parseUri turns the intent-scheme URL into an Intent. Clearing the component and
                // selector means it is resolved only by its action, data and the BROWSABLE
                // category. If parsing fails, the stack trace is printed and the link is still
                // reported as handled below, so nothing loads.
                if (PackageUtils.isInstalledPackage(CommonViewActivity.this, packageName)) {
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else PackageUtils.installPackage(CommonViewActivity.this, packageName);
                return true;
            } else {
                // Any other link loads in this WebView and is pushed onto the history for
                // navigateBack. If DeepLinkParser recognises the URL, the title is also updated
                // and its screen view sent, matching navigateBack.
                Pair<String, String> action = DeepLinkParser.parse(CommonViewActivity.this, url);
                if (action != null) {
                    views.stnv_common_top.set(action.first);

                    Tracker tracker = ((TorsaRixApp)getApplication()).getTracker(TrackerType.APP_TRACKER);
                    tracker.setScreenName(action.second);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    Logger2.error("Analytics:" + action.second);
                }

                view.loadUrl(url);
                history.push(url);
                return true;
            }

            startActivity(intent);
            return true;
        }
    }
}
