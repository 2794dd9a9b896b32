/*
 * Hosts a purchase flow inside a WebView. onCreate reads the start URL from the launching intent,
 * sets the session cookie for it and loads it. PurchaseViews wires up the views, the WebView
 * settings and the native JavaScript dialogs. PurchaseWebViewClient drives the progress bar and
 * sends a Google Analytics ecommerce purchase hit whenever a loaded page carries the order inputs.
 * It also routes every navigation by the type UrlParser assigns: close the screen, reload the
 * start URL, hand off to another app or the store, or load in place. The url field is shared by
 * onCreate and the login-success branch, and views must be built before any page callback runs.
 */
package com.torsarix.android.views.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.intro.SplashActivity;
import com.torsarix.android.views.widget.STNaviView;

import app.data.UserSession;
import app.util.UrlParser;
import app.codec.PackageUtils;
import app.log.Logger2;
import app.base.PreferenceStore;

import java.net.URISyntaxException;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 구매화면 Activity 클래스
 */
public class PurchaseActivity extends Activity {

    /**
     * 화면정보
     */
    private String url;

    /**
     * 화면 View Class
     */
    private PurchaseViews views;

    /**
     * @inheritDoc
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must run before PurchaseViews is built, because its constructor looks up
        // every view with findViewById and would get null without the layout.
        setContentView(R.layout.activity_purchase);

        // On API 21 and below the legacy CookieSyncManager is created here, before onResume and
        // onPause call getInstance on it; newer levels skip it on all three paths.
        if (Build.VERSION.SDK_INT <= 21) CookieSyncManager.createInstance(this);

        views = new PurchaseViews();

        // The start URL comes only from the INTENT_URL extra. It is kept in the url field so the
        // login-success branch can set the cookie again and reload it later.
        url = getIntent().getStringExtra("INTENT_URL");

        Logger2.error("Create URL:" + url);

        // The session cookie is set for the start URL before loadUrl, so the very first request
        // already carries it.
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, UserSession.getsInstance().getCookie());

        views.webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Only the default handling runs, which finishes the screen; the back key never steps back
        // through the WebView's own history.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Static flag on the application class: false once this screen is paused, set back to true
        // in onResume.
        TorsaRixApp.isAct = false;

        // Pauses the legacy cookie sync only on the same API levels where onCreate created the
        // instance; onResume restarts it under the same check.
        if (Build.VERSION.SDK_INT <= 21) CookieSyncManager.getInstance().stopSync();
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onResume() {
        super.onResume();

        TorsaRixApp.isAct = true;

        if (Build.VERSION.SDK_INT <= 21) CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics activity reporting starts here and stops in onStop, matching the
        // visible part of the lifecycle.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * 화면 View Class
     */
    private class PurchaseViews {
        /**
         * 상단 Navigation View
         */
        public STNaviView stnv_purchase_top;

        /**
         * 진행률 View
         */
        private ProgressBar progressBar;

        /**
         * 웹뷰 View
         */
        private KScrollWebView webView;

        /**
         * View 생성자
         */
        public PurchaseViews() {
            // Any click on the top bar closes the screen, whatever view or click type is reported.
            stnv_purchase_top = (STNaviView) findViewById(R.id.stnv_purchase_top);
            stnv_purchase_top.init(STNaviView.POPUP, "구매하기");
            stnv_purchase_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View view, int viewType, int clickType) {
                    finish();
                }
            });

            progressBar = (ProgressBar) findViewById(R.id.pb_purchase_progress);

            webView = (KScrollWebView) findViewById(R.id.kswv_purchase);

            // The client is set before onCreate calls loadUrl, so even the first navigation of the
            // start page passes through shouldOverrideUrlLoading.
            webView.setWebViewClient(new PurchaseWebViewClient());

            webView.clearHistory();
            // With false, only the in-memory cache is cleared and disk cache files stay; history
            // is cleared so this WebView starts with no back entries.
            webView.clearCache(false);

            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // setMixedContentMode exists only from API 21; from there on, HTTP subresources inside
            // an HTTPS page are always blocked.
            if (Build.VERSION.SDK_INT >= 21) webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setJavaScriptEnabled(true);
            // File access is turned off in all three forms, while JavaScript and script-opened
            // windows stay enabled for the payment pages.
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            // A fixed marker is appended to the existing user agent rather than replacing it, so
            // every request sends the normal WebView agent plus this suffix.
            webSettings.setUserAgentString(webView.getSettings().getUserAgentString() + " APP_ST_Android");

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                    // Alerts whose text contains "SCREENID: 300" are confirmed at once with no
                    // dialog; every other alert becomes a native dialog. Returning true tells the
                    // WebView the alert is handled here, so page script stays paused until
                    // result.confirm is called.
                    Logger2.debug("url:" + url);
                    Logger2.debug("message:" + message);
                    if(message != null && message.contains("SCREENID: 300")) {
                        result.confirm();
                        return true;
                    }

                    // The dialog cannot be cancelled, so the OK button is the only way out and the
                    // JsResult is always confirmed.
                    new AlertDialog.Builder(view.getContext())
                        .setTitle("샵문")
                        .setMessage(message)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                // After OK, an alert whose text starts with "[A010]" closes the
                                // whole screen. The result is confirmed first, so the page is
                                // released before finish runs.
                                if (message.startsWith("[A010]")) {
                                    finish();
                                }
                            }
                        })
                        .setCancelable(false).create().show();

                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    Logger2.debug("message:" + message);
                    // The Yes button calls result.confirm, so the page's confirm() returns true;
                    // No calls result.cancel, so it returns false. Because the dialog is
                    // non-cancelable, exactly one of the two is always called.
                    new AlertDialog.Builder(view.getContext())
                        .setTitle("샵문")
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
                        .setCancelable(false).create().show();

                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Hides the bar once loading reaches 100. onPageStarted shows the same
                    // progressBar again for the next page, so the two callbacks take turns on it.
                    if (newProgress >= 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void showInstallDialog() {
        // Used only by the pay-pin branch when its hard-coded package is missing. The dialog is
        // non-cancelable, so the user must choose. Install opens the store details page through a
        // market: URI; cancel shows a toast and leaves the WebView as it is.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("확인");
        alert.setMessage(getString(R.string.fail_not_application3));
        alert.setCancelable(false);
        alert.setPositiveButton("설치", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.k")));
            }
        });

        alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Toast.makeText(PurchaseActivity.this, getString(R.string.cancel_buy), Toast.LENGTH_SHORT).show();
            }
        });

        alert.create().show();
    }

    /**
     * WebViewClient 클래스
     */
    public class PurchaseWebViewClient extends WebViewClient {

        /**
         * @inheritDoc
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Runs for every page start, redirects included, and undoes the hide done in
            // onProgressChanged.
            views.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger2.debug("URL:" + url);

            // After every finished page, the markup is pulled out through the JavaScript
            // expression, which wraps the html element's innerHTML back in html tags so Jsoup gets
            // a whole document. Because this runs per page, the analytics hits below are sent each
            // time any page with all the order inputs finishes loading, reloads included.
            views.webView
                    .getHtmlSource("'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'",
                            new KScrollWebView.HtmlSourceListener() {
                                @Override
                                public void onGetHtml(String html) {
                                    // Each block below reads every input with one name and keeps
                                    // only the last one's value attribute. If that value is empty,
                                    // or no such input exists, the callback returns and no hit is
                                    // sent. So pcode, category, cnt, price, pname and ordernum
                                    // must all be present and non-empty.
                                    Element document = Jsoup.parse(html);
                                    String pk_code = "";
                                    {
                                        String value = "";
                                        Elements valueElements = document.select("input[name=pcode]");
                                        Iterator<Element> valueElementIterator = valueElements.iterator();
                                        while (valueElementIterator.hasNext()) {
                                            value = valueElementIterator.next().attr("value");
                                            Logger2.error("pcode:" + value);
                                        }
                                        if (TextUtils.isEmpty(value)) {
                                            return;
                                        }
                                        pk_code = value;
                                    }
                                    String pk_category = "";
                                    {
                                        String value = "";
                                        Elements valueElements = document.select("input[name=category]");
                                        Iterator<Element> valueElementIterator = valueElements.iterator();
                                        while (valueElementIterator.hasNext()) {
                                            value = valueElementIterator.next().attr("value");
                                            Logger2.error("category:" + value);
                                        }
                                        if (TextUtils.isEmpty(value)) {
                                            return;
                                        }
                                        pk_category = value;
                                    }
                                    String ps_cnt = "";
                                    {
                                        String value = "";
                                        Elements valueElements = document.select("input[name=cnt]");
                                        Iterator<Element> valueElementIterator = valueElements.iterator();
                                        while (valueElementIterator.hasNext()) {
                                            value = valueElementIterator.next().attr("value");
                                            Logger2.error("quantity:" + value);
                                        }
                                        if (TextUtils.isEmpty(value)) {
                                            return;
                                        }
                                        ps_cnt = value;
                                    }
                                    double pf_tot_price = 0.0f;
                                    {
                                        String value = "";
                                        Elements valueElements = document.select("input[name=price]");
                                        Iterator<Element> valueElementIterator = valueElements.iterator();
                                        while (valueElementIterator.hasNext()) {
                                            value = valueElementIterator.next().attr("value");
                                            Logger2.error("price:" + value);
                                            // ps_cnt is non-empty here, since the cnt block
                                            // returns otherwise; a non-numeric count throws
                                            // NumberFormatException out of the callback. The
                                            // second log line shows the price per unit.
                                            int cnt = Integer.parseInt(ps_cnt);
                                            if (!TextUtils.isEmpty(value)) Logger2.error("price2:" + (Double.parseDouble(value) / cnt));
                                        }
                                        if (TextUtils.isEmpty(value)) {
                                            return;
                                        }
                                        pf_tot_price = Double.parseDouble(value);
                                    }
                                    String ps_prod_name = "";
                                    {
                                        String value = "";
                                        Elements valueElements = document.select("input[name=pname]");
                                        Iterator<Element> valueElementIterator = valueElements.iterator();
                                        while (valueElementIterator.hasNext()) {
                                            value = valueElementIterator.next().attr("value");
                                            Logger2.error("pname:" + value);
                                        }
                                        if (TextUtils.isEmpty(value)) {
                                            return;
                                        }
                                        ps_prod_name = value;
                                    }
                                    String ps_no_recpt = "";
                                    {
                                        String value = "";
                                        Elements valueElements = document.select("input[name=ordernum]");
                                        Iterator<Element> valueElementIterator = valueElements.iterator();
                                        while (valueElementIterator.hasNext()) {
                                            value = valueElementIterator.next().attr("value");
                                            Logger2.error("ordernum:" + value);
                                        }
                                        if (TextUtils.isEmpty(value)) {
                                            return;
                                        }
                                        ps_no_recpt = value;
                                    }

                                    // The page's price is treated as the total. For example, price
                                    // "30000" with cnt "3" gives a product price of 10000.0 and
                                    // quantity 3. A count of 0 gives an infinite unit price, since
                                    // the division is in double.
                                    int pn_cnt = Integer.parseInt(ps_cnt);
                                    final Product product = new Product()
                                            .setId(pk_code)
                                            .setName(ps_prod_name)
                                            .setCategory(pk_category)
                                            .setPrice(pf_tot_price / pn_cnt) // 단가
                                            .setQuantity(pn_cnt); // 수량
                                    // Revenue is the full total from the page, and tax and
                                    // shipping are fixed at zero; the order number becomes the
                                    // transaction ID.
                                    final ProductAction transact = new ProductAction("purchase")
                                            .setTransactionId(ps_no_recpt) // 거래 ID
                                            .setTransactionAffiliation("Android ShopMoon App")
                                            .setTransactionRevenue(pf_tot_price)
                                            .setTransactionTax(0.0d)
                                            .setTransactionShipping(0.0d);
                                    // The product and the purchase action are attached to a
                                    // screen-view hit, and are sent only by the second send below.
                                    final HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder()
                                            .addProduct(product)
                                            .setProductAction(transact);
                                    Tracker tracker = ((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER);
                                    //접속 경로 구매 확인
                                    tracker.setScreenName(getResources().getString(R.string.analytics_screen_korea_purchase) + "/" + pk_code);
                                    tracker.send(new HitBuilders.ScreenViewBuilder().build());

                                    //구매완료
                                    Tracker tracker2 = ((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER);
                                    // The screen name set on a tracker applies to the hits sent
                                    // after it, so it is switched to "transaction" before the
                                    // ecommerce hit is sent.
                                    tracker2.setScreenName("transaction");
                                    tracker2.send(hitBuilder.build());
                                }
                            });
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // This older overload only logs; the load continues with the WebView's own error page.
            // The WebResourceRequest overload below does the same with the request URL.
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

            // Only logs; the page that received the HTTP error status stays shown.
            Logger2.debug("errorResponse:" + errorResponse.toString());
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling runs first and decides the load; afterwards only the primary
            // error code and the error details are logged.
            super.onReceivedSslError(view, handler, error);

            Logger2.debug("getErrorCode:" + error.getPrimaryError());
            Logger2.debug("getDescription:" + error.toString());
            Logger2.debug("SslError:", SslError.class, "", error.getPrimaryError());
        }

        /**
         * @inheritDoc
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView does not load the URL on its own. Branches that
            // stay in this WebView call view.loadUrl themselves, which is how the rewritten url
            // below takes effect. Returning false lets the WebView load the URL it asked about.
            Logger2.debug("URL:" + url);
            // Bundled asset pages load directly, before any rewriting or classification.
            if (url.startsWith("file:///android_asset/")) {
                return false;
            }
            // 모바일 우회
            if (url.contains("/m/?pn=")) {
                // For example, ".../m/?pn=5" becomes ".../?_mobilemode=chk&pn=5". Every following
                // branch, including classification, sees the rewritten string.
                url = url.replace("/m/?pn=", "/?_mobilemode=chk&pn=");
            }

            // UrlParser.getType classifies the possibly rewritten URL, and each case decides
            // whether to stay, leave or hand off.
            switch (UrlParser.getType(url)) {
            // 아무 처리도 하지 않음
            case UrlParser.TYPE_VGUARD_END:
                // The navigation is swallowed and the current page stays.
                return true;

            // 화면 닫기
            case UrlParser.TYPE_END:
            case UrlParser.TYPE_PURCHASE_PAY:
            case UrlParser.TYPE_CARD_PAY:
                // RESULT_OK is set before finishing, so the calling screen can tell the flow
                // reached one of these end pages.
                setResult(RESULT_OK);
                finish();
                return true;

            // 처음 화면으로 이동
            case UrlParser.TYPE_STANDBY: {
                // CLEAR_TOP with SINGLE_TOP brings an existing SplashActivity to the front instead
                // of stacking a new one. Returning false asks the WebView to load the URL itself
                // even though this screen is finishing.
                Intent splashIntent = new Intent(PurchaseActivity.this, SplashActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(splashIntent);
                finish();
                return false;
            }

            // 쿠키를 다시 설정하고 처음 URL 로드
            case UrlParser.TYPE_LOGIN_SUCCESS:
                CookieManager cookieManager = CookieManager.getInstance();
                // The parameter url shadows the field, so the field is reached through
                // PurchaseActivity.this. The current session cookie is set again, and the start
                // URL is reloaded in place of the login-success URL.
                cookieManager.setCookie(PurchaseActivity.this.url, UserSession.getsInstance().getCookie());

                url = PurchaseActivity.this.url;
                view.loadUrl(url);
                return true;

            case UrlParser.TYPE_OTHER:
                // Hands the URL to an external app via ACTION_VIEW, with no install check.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;

            // 외부 브라우저
            case UrlParser.TYPE_SCHEME_MARKET: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // 앱 실행 또는 설치
            case UrlParser.TYPE_SCHEME_INTENT: {
                // For intent: URLs the target package is read from the URL. If it is not
                // installed, installPackage is called instead of launching.
                String packageName = UrlParser.getPackageName(url);

                Logger2.debug("packageName:" + packageName);

                boolean isInstall = PackageUtils.isInstalledPackage(PurchaseActivity.this, packageName);

                if (!isInstall){
                    PackageUtils.installPackage(PurchaseActivity.this, packageName);
                }
                else {
                    try {
                        Intent apkIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // With the browsable category added and the component and selector
                        // cleared, the intent resolves by action, data and categories alone, not
                        // by a class named inside the URL. A URISyntaxException is only printed,
                        // and true is still returned, so the current page stays.
                        apkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        apkIntent.setComponent(null);
                        apkIntent.setSelector(null);
                        startActivity(apkIntent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            case UrlParser.TYPE_PURCHASE:
                Logger2.error("TYPE_PURCHASE:" + url);
                // These three purchase types load in this WebView just as the default branch does,
                // apart from the log line.
                view.loadUrl(url);
                return true;

            case UrlParser.TYPE_PURCHASE_ORDER:
                Logger2.error("TYPE_PURCHASE_ORDER:" + url);
                view.loadUrl(url);
                return true;

            case UrlParser.TYPE_PURCHASE_PENTION:
                Logger2.error("TYPE_PURCHASE_PENTION:" + url);
                view.loadUrl(url);
                return true;

            // 하나 ISP
            case UrlParser.TYPE_CARD_HANA: {
                final String packageName = "com.ilk.visa3d";

                // This and the later app branches share one pattern. If the hard-coded package is
                // installed, the URL is opened with ACTION_VIEW; otherwise installPackage is
                // called for it. Launch exceptions are printed and swallowed, and true is always
                // returned, so the WebView never tries to load the custom scheme itself.
                if (PackageUtils.isInstalledPackage(PurchaseActivity.this, packageName)) {
                    try {
                        Logger2.debug("run:TYPE_CARD_HANA");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger2.debug("installPackage:TYPE_CARD_HANA");
                    PackageUtils.installPackage(PurchaseActivity.this, packageName);
                }
                return true;
            }

            case UrlParser.TYPE_CARD_SAMSUNG_PAY:
                // Passed straight to ACTION_VIEW without checking that any package is installed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;

            // 페이핀
            case UrlParser.TYPE_PAY_PIN:
                // If installed, the app is launched by package name through runApplication and the
                // URL itself is not passed on. If not, showInstallDialog asks first; this is the
                // only branch that asks before going to the store.
                if (PackageUtils.isInstalledPackage(PurchaseActivity.this, "com.skp.android.paypin")) {
                    PackageUtils.runApplication(PurchaseActivity.this, "com.skp.android.paypin");
                } else {
                    showInstallDialog();
                }
                return true;

            // 신한 ISP
            case UrlParser.TYPE_CARD_SHINHAN: {
                final String packageName = "com.shcard.smartpay";

                if (!PackageUtils.isInstalledPackage(PurchaseActivity.this, packageName)) {
                    Logger2.debug("installPackage:com.shcard.smartpay");
                    PackageUtils.installPackage(PurchaseActivity.this, packageName);
                } else {
                    // The custom scheme prefix is swapped for "intent:" and a fragment is appended
                    // that restores the original scheme and fixes the package. For example,
                    // "prefix:abc" becomes "intent:abc#Intent;scheme=prefix;package=...;end;",
                    // which Intent.parseUri turns into a view intent for that package.
                    String intentUrl = url.replace("shinhan-sr-ansimclick:","intent:");
                    intentUrl += "#Intent;scheme=shinhan-sr-ansimclick;package=" + packageName + ";end;";

                    try {
                        Logger2.debug("run:com.shcard.smartpay:" + intentUrl);
                        Intent intentShApp = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
                        // As in the intent: branch, the component and selector are cleared after
                        // parsing, and a URISyntaxException is only printed.
                        intentShApp.addCategory(Intent.CATEGORY_BROWSABLE);
                        intentShApp.setComponent(null);
                        intentShApp.setSelector(null);
                        startActivity(intentShApp);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            // 안랩
            case UrlParser.TYPE_ANTI_VIRUS_AHNLAB: {
                String strPackageName = "com.ahnlab.v3mobileplus";

                if (PackageUtils.isInstalledPackage(PurchaseActivity.this, strPackageName)) {
                    try {
                        Logger2.debug("run:com.ahnlab.v3mobileplus:" + url);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger2.debug("installPackage:com.ahnlab.v3mobileplus");
                    PackageUtils.installPackage(PurchaseActivity.this, strPackageName);
                }
                return true;
            }

            // DroidX 백신
            case UrlParser.TYPE_ANTI_VIRUS_DROIDX: {
                String packageName = "net.nshc.droidxantivirus";

                if (PackageUtils.isInstalledPackage(PurchaseActivity.this, packageName)){
                    String intentUrl = url.replace("droidxantivirusweb:","intent://antivirusweb/?");
                    intentUrl += "#Intent;scheme=droidx;package=net.nshc.droidxantivirus;end;";

                    Logger2.debug("run:TYPE_ANTI_VIRUS_DROIDX:" + intentUrl);
                    try {
                        Intent droidxIntent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
                        droidxIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        droidxIntent.setComponent(null);
                        droidxIntent.setSelector(null);
                        startActivity(droidxIntent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    return true;
                }else{
                    Logger2.debug("installPackage:TYPE_ANTI_VIRUS_DROIDX");
                    PackageUtils.installPackage(PurchaseActivity.this, packageName);
                    return true;
                }
            }

            // 삼성 ISP
            case UrlParser.TYPE_ANTI_VIRUS_ANSIM: {
                final String packageName = "kr.co.samsungcard.mpocket";

                // Same install-or-launch pattern: ACTION_VIEW on the URL when installed,
                // installPackage otherwise; true is returned in both cases.
                if (PackageUtils.isInstalledPackage(PurchaseActivity.this, packageName)) {
                    try {
                        Logger2.debug("run:kr.co.samsungcard.mpocket");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger2.debug("installPackage:kr.co.samsungcard.mpocket");
                    PackageUtils.installPackage(PurchaseActivity.this, packageName);
                }
                return true;
            }

            default:
                // Unclassified URLs, including rewritten mobile URLs, load in this WebView.
                // Returning true after loadUrl stops the WebView from also loading the unrewritten
                // original.
                view.loadUrl(url);
                return true;
            }
        }
    }
}
