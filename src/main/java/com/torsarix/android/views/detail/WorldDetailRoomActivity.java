/*
 * Shows a hotel room detail page in a web view and turns certain page navigations into native
 * screens. onCreate binds views through RoomViews, sets up the web view with init(), then sets the
 * title and loads the page from the "INTENT_TITLE" and "INTENT_URL" extras. RoomWebClient routes
 * link clicks: map links open WorldMapActivity, room list links open WorldDetailRoomListActivity,
 * links to the booking site's book page log an analytics event and open WorldPurchaseActivity, and
 * all others load in place. The page can close this screen by navigating to the app's finish URL,
 * checked both when a page finishes and when a load fails. JavaScript alert and confirm calls
 * become native dialogs that answer the page's JsResult.
 */
package com.torsarix.android.views.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.common.WorldMapActivity;
import com.torsarix.android.views.purchase.WorldPurchaseActivity;
import com.torsarix.android.views.widget.STNaviView;

import app.booking.model.ProductItem;
import app.log.Logger2;
import app.base.PreferenceStore;

public class WorldDetailRoomActivity extends Activity {

    private String url = "";
    /**
     * Replaced in onCreate by the title extra; RoomWebClient reuses it as the map product name and
     * passes it to every screen it opens.
     */
    private String title = "해외호텔";


    /**
     * The constructor only finds the views and wires back navigation; init() must follow to set up
     * the web view, and onCreate calls it before loading any URL so the clients are in place for
     * the first page.
     */
    private class RoomViews{
        public STNaviView stnv_world_detail_top;
        public KScrollWebView kswv_world_detail;
        public ProgressBar pb_world_detail_progress;

        public RoomViews(){
            // Top Navibar
            stnv_world_detail_top = findViewById(R.id.stnv_world_detail_top);
            stnv_world_detail_top.init(STNaviView.DEFAULT, "");
            stnv_world_detail_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View view, int viewType, int clickType) {
                    finish();
                }
            });


            // WebView
            kswv_world_detail = findViewById(R.id.kswv_world_detail);
            pb_world_detail_progress = findViewById(R.id.pb_world_detail_progress);
        }

        public void init(){

            kswv_world_detail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press so the web view's own long-press
                    // handling is not run.
                    return true;
                }
            });


            // Must be set before loadUrl so link clicks on the first page already go through the
            // routing in RoomWebClient.
            kswv_world_detail.setWebViewClient(new RoomWebClient());
            WebSettings webSettings = kswv_world_detail.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            // With false only the in-memory cache is cleared and disk files stay; LOAD_DEFAULT
            // then uses cached data by normal HTTP cache rules.
            kswv_world_detail.clearCache(false);
            kswv_world_detail.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // setMixedContentMode exists only from API 21, hence the check; with NEVER_ALLOW an
            // HTTPS page cannot load HTTP subresources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            kswv_world_detail.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                    Logger2.error("message:" + message);
                    new AlertDialog.Builder(view.getContext())
                            .setTitle("스테이몰 x 부킹닷컴")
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
                    Logger2.debug("message:" + message);
                    new AlertDialog.Builder(view.getContext())
                            .setTitle("스테이몰 x 부킹닷컴")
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
                public void onProgressChanged(WebView view, int progress) {
                    // The bar hides only once loading reaches 100 and is shown again by
                    // onPageStarted for the next page.
                    if (progress >= 100) {
                        pb_world_detail_progress.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    private RoomViews views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_detail);

        // Obtain the shared Tracker instance.
        TorsaRixApp application = (TorsaRixApp) getApplication();
        Tracker mTracker = application.getTracker(TrackerType.APP_TRACKER);
        mTracker.setScreenName(getResources().getString(R.string.analytics_screen_room_detail));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        views = new RoomViews();
        views.init();

        title = getIntent().getStringExtra("INTENT_TITLE");
        views.stnv_world_detail_top.set(title);

        url = getIntent().getStringExtra("INTENT_URL");
        views.kswv_world_detail.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Inner class so it can start activities, read title and views, and finish this screen.
     */
    public class RoomWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("URL:" + url);

            // Stays null only in the final else branch, which returns before the extras are added.
            Intent intent = null;
            // Tests run in this order, so a URL matching more than one pattern takes the first;
            // the first two match anywhere in the URL, the booking check only at the start.
            if( url.contains("hotelShowMap.st")){
                intent = new Intent(WorldDetailRoomActivity.this, WorldMapActivity.class);
                // The map screen gets a ProductItem carrying the current title, serialized under
                // "INTENT_PARAMS" next to the URL and title added below.
                ProductItem product = new ProductItem();
                product.product_name = title;
                product.booking_class = "0";
                intent.putExtra("INTENT_PARAMS", product.getParameter());
            }
            else if( url.contains("roomList.st")){
                intent = new Intent(WorldDetailRoomActivity.this, WorldDetailRoomListActivity.class);
            } else if(url.startsWith("https://secure.booking.com/book.html?")){
                TorsaRixApp application = (TorsaRixApp) getApplication();
                Tracker mTracker = application.getTracker(TrackerType.APP_TRACKER);
                // The event is sent before the purchase screen opens, using the room-detail screen
                // name as its category.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory( getResources().getString(R.string.analytics_screen_room_detail))
                        .setAction("select")
                        .setLabel(getResources().getString(R.string.analytics_action_room_detail_reservation))
                        .build());
                intent = new Intent(WorldDetailRoomActivity.this, WorldPurchaseActivity.class);
            }
            else {
                // Any other link is loaded into this same web view by hand, so true is returned to
                // stop the default load.
                view.loadUrl(url);
                return true;
            }
            // Every native screen opened here gets the clicked URL and the current title.
            intent.putExtra("INTENT_URL", url);
            intent.putExtra("INTENT_TITLE", title);
            startActivity(intent);

            // The web view never follows a routed link itself, so this page stays loaded behind
            // the new screen.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at each page start and hidden by onProgressChanged when progress reaches 100.
            views.pb_world_detail_progress.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger2.debug( "URL:" + url );

            // The compare ignores case, so the page may navigate to the finish URL in any letter
            // case to close the screen.
            if("torsarix://finish".equalsIgnoreCase(url) ){
                WorldDetailRoomActivity.this.finish();
            }
        }
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger2.debug( "errorResponse:" + errorResponse.toString() );
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The same finish check runs here, so the screen also closes when loading the finish
            // URL ends in an error instead of a finished page.
            super.onReceivedError(view, request, error);

            int errorCode = error.getErrorCode();
            CharSequence desc = error.getDescription();

            Logger2.debug( "getErrorCode:" + errorCode );
            Logger2.debug( "getDescription:" + desc );
            Logger2.debug( "request.getUrl():" + request.getUrl().toString() );

            if("torsarix://finish".equalsIgnoreCase(request.getUrl().toString()) ){
                WorldDetailRoomActivity.this.finish();
            }
        }
        /**
         * Older callback form with the failing URL as a string; it carries the same logging and
         * finish check as the request-based form above.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Logger2.debug( "getErrorCode:" + errorCode );
            Logger2.debug( "getDescription:" + description );
            Logger2.debug( "request.getUrl():" + failingUrl );

            if("torsarix://finish".equalsIgnoreCase(failingUrl) ){
                WorldDetailRoomActivity.this.finish();
            }
        }
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) { //SSL 문제가 있는 사이트의 경우 예외처리
            Logger2.debug( "getErrorCode:" + error.getPrimaryError() );
            Logger2.debug( "getDescription:" + error.toString() );
            Logger2.debug( "SslError:", SslError.class, "", error.getPrimaryError() );

            {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("인증서 확인")
                        .setMessage("스테이몰의 보안 인증서를 사용하시겠습니까?")
                        .setPositiveButton("동의함", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                handler.proceed();
                                PreferenceStore.getInstance().putBoolean("SSL_AGREE", true);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("동의안함", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                handler.cancel();
                                WorldDetailRoomActivity.this.finish();
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

    }

}
