/*
 * Shows a hotel's map page in a web view above a summary card. onCreate parses the product from
 * the INTENT_PARAMS string and fills the card with name, star icons, address, review score and
 * text, and price. It then configures the web view (JavaScript on, file access off, no mixed
 * content, a suffix on the user agent) and loads INTENT_URL. MapWebViewClient drives the progress
 * bar and logs load errors. It also asks the user before continuing past a certificate error and
 * closes the screen when a link to hotelDetail.st is followed. Tapping the bottom card opens the
 * room list for the same URL and title and closes this screen.
 */
package com.torsarix.android.views.common;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.detail.WorldDetailRoomListActivity;
import com.torsarix.android.views.widget.STNaviView;

import app.base.PreferenceStore;
import app.booking.model.HotelBookingParams;
import app.booking.model.ProductItem;
import app.log.Logger2;

public class WorldMapActivity extends Activity {

    private MapViews views;
    /**
     * Product parsed from the INTENT_PARAMS extra; its fields fill the info card.
     */
    private ProductItem params;
    private String url = "";
    /**
     * Built from the product name and the loaded URL. It supplies hotelId for the analytics screen
     * name, and the URL and name passed to the room list.
     */
    private HotelBookingParams hotelInfo;

    /**
     * Star views in display order. Star i is lit when i is below the rating, so this array has to
     * keep exactly five entries to match the loops in onCreate and MapViews.
     */
    private static final int [] starIds = {R.id.iv_map_info_star_1, R.id.iv_map_info_star_2, R.id.iv_map_info_star_3,
            R.id.iv_map_info_star_4, R.id.iv_map_info_star_5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_map);
        // MapViews looks up views, so setContentView must come first. It also hides the info card
        // during binding.
        views   = new MapViews();
        params  = new ProductItem(this.getIntent().getStringExtra("INTENT_PARAMS"));
        views.kswv_map_view_webview.setWebViewClient(new MapWebViewClient());

        WebSettings webSettings = views.kswv_map_view_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);

        // Turns off file URL access for the page, for scripts running in file URLs, and for
        // reaching other origins from them.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Passing false clears the in-memory cache but keeps disk files. LOAD_DEFAULT then follows
        // the HTTP cache headers.
        views.kswv_map_view_webview.clearCache(false);
        views.kswv_map_view_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String ua = views.kswv_map_view_webview.getSettings().getUserAgentString();
        // Every request from this web view carries the stock agent string plus this suffix.
        views.kswv_map_view_webview.getSettings().setUserAgentString(ua + " APP_ST_Android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed content setting exists only from Lollipop on; older versions keep their
            // default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The card hidden during binding is shown again here.
        views.rl_map_info.setVisibility(View.VISIBLE);
        views.tv_map_info_title.setText(params.product_name);
        // booking_class must be a plain integer string; anything else throws here and onCreate
        // does not complete.
        int score = Integer.parseInt(params.booking_class);
        // Only ratings 1 to 5 light stars. For example, 3 lights star views 0, 1 and 2 and leaves
        // 3 and 4 as the layout draws them, while 0 or 6 lights none.
        if (score > 0 && score <= 5) {
            for(int i=0; i < score; i++) {
                views.iv_map_info_star[i].setImageResource(R.drawable.booking_star);
            }
        }

        views.tv_map_info_location.setText(params.address);
        views.tv_map_info_good_spot.setText(params.reviewScore);
        // The review text is wrapped in parentheses after the score, giving " (text)".
        views.tv_map_info_review.setText(" (" + params.reviewScoreText + ")");
        views.tv_map_info_price.setText(params.price);

        views.kswv_map_view_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Logger2.e("message:" + message);
                new AlertDialog.Builder(view.getContext())
                        .setTitle("스테이메이트 x 부킹닷컴")
                        .setMessage(message)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                // Returning true tells the web view the app handled the alert, so no default
                // dialog is also shown.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Logger2.d("message:" + message);
                new AlertDialog.Builder(view.getContext())
                        .setTitle("스테이메이트 x 부킹닷컴")
                        .setMessage(message)
                        .setPositiveButton("네", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("아니오", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The spinner hides at full progress; onPageStarted shows it again for the next
                // load.
                if(progress >= 100) {
                    views.pb_map_view_progress.setVisibility(View.GONE);
                }
            }
        });
        this.url = getIntent().getStringExtra("INTENT_URL");

        Logger2.e("url:" + url);
        String title = params.product_name;
        Logger2.e("Title:" + title);

        // The hotelId of this object is appended to the analytics screen name below.
        hotelInfo   = new HotelBookingParams(title, url);

        Tracker tracker = ((TorsaRixApp)getApplication()).getTracker(TrackerType.APP_TRACKER);
        // The screen name is the resource string directly followed by hotelId, with no separator.
        tracker.setScreenName(getResources().getString(R.string.analytics_screen_booking_map) + hotelInfo.hotelId);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Loading starts last, after both clients are attached, so the first load already drives
        // the spinner and dialogs.
        views.kswv_map_view_webview.loadUrl(this.url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public class MapViews {
        public STNaviView           stnv_map_view_top;
        public KScrollWebView       kswv_map_view_webview;
        public ProgressBar          pb_map_view_progress;
        public RelativeLayout       rl_map_info;
        public TextView             tv_map_info_title;
        public ImageView []         iv_map_info_star;
        public TextView             tv_map_info_location;
        public TextView             tv_map_info_good_spot;
        public TextView             tv_map_info_review;
        public TextView             tv_map_info_price;
        public RelativeLayout       rl_map_view_bottom_contents;

        public MapViews() {
            // Sized to match starIds; the loop below fills one entry per star id.
            iv_map_info_star       = new ImageView[5];

            stnv_map_view_top = (STNaviView)findViewById(R.id.stnv_map_view_top);
            stnv_map_view_top.init(STNaviView.DEFAULT, "지도보기");
            stnv_map_view_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View v, int viewType, int clickType) {
                    finish();
                }
            });
            rl_map_info             = (RelativeLayout)findViewById(R.id.rl_map_info);
            // Hidden until onCreate has read the product; onCreate makes it visible.
            rl_map_info.setVisibility(View.GONE);
            kswv_map_view_webview   = (KScrollWebView)findViewById(R.id.kswv_map_view_webview);
            pb_map_view_progress    = (ProgressBar) findViewById(R.id.pb_map_view_progress);
            // The spinner shows from the start until progress reaches 100.
            pb_map_view_progress.setVisibility(View.VISIBLE);

            // MapInfo View 바인딩.
            {
                tv_map_info_title = (TextView) findViewById(R.id.tv_map_info_title);
                for (int i = 0; i < 5; i++) {
                    iv_map_info_star[i] = (ImageView) findViewById(starIds[i]);
                }

                tv_map_info_location    = (TextView) findViewById(R.id.tv_map_info_location);
                tv_map_info_good_spot   = (TextView) findViewById(R.id.tv_map_info_good_spot);
                tv_map_info_review      = (TextView) findViewById(R.id.tv_map_info_review);

                tv_map_info_price = (TextView) findViewById(R.id.tv_map_info_price);

                rl_map_view_bottom_contents = (RelativeLayout)findViewById(R.id.rl_map_view_bottom_contents);
                rl_map_view_bottom_contents.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the room list for the same URL and hotel name. Finishing this
                        // screen afterwards means back skips the map.
                        Intent intent = new Intent(WorldMapActivity.this, WorldDetailRoomListActivity.class);
                        intent.putExtra("INTENT_URL", hotelInfo.getUrl());
                        intent.putExtra("INTENT_TITLE", hotelInfo.hotelName);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }

    public class MapWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger2.d("URL:" + url);
            // Runs after every finished load. The expression builds a string of the page's head
            // markup wrapped in html tags.
            views.kswv_map_view_webview.getHtmlSource("'<html>'+document.getElementsByTagName('head')[0].innerHTML+'</html>'");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            views.pb_map_view_progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older form of the error callback. Like the newer form below, it only logs; the load
            // is not retried.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.d("getErrorCode:" + errorCode);
            Logger2.d("getDescription:" + description);
            Logger2.d("request.getUrl():" + failingUrl);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger2.d("getErrorCode:" + error.getErrorCode());
            Logger2.d("getDescription:" + error.getDescription());
            Logger2.d("request.getUrl():" + request.getUrl().toString());
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses are logged with their reason phrase; the page still shows
            // whatever the server returned.
            super.onReceivedHttpError(view, request, errorResponse);
            Logger2.d("getErrorCode:" + errorResponse.getStatusCode());
            Logger2.d("getDescription:" + errorResponse.getReasonPhrase());
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Logger2.d("getErrorCode:" + error.getPrimaryError());
            Logger2.d("getDescription:" + error.toString());
            Logger2.d("SslError:", SslError.class, "", error.getPrimaryError());

            // Every error asks the user; an earlier agree does not let later errors through
            {
                // The load waits until the user answers. The dialog cannot be cancelled by
                // touching outside or pressing back, so the handler always gets proceed or cancel.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("인증서 확인")
                        .setMessage("스테이메이트의 보안 인증서를 사용하시겠습니까?")
                        .setPositiveButton("동의함", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                                // The agreement is also stored under SSL_AGREE after the load is
                                // allowed to proceed.
                                PreferenceStore.getInstance().putBoolean("SSL_AGREE", true);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("동의안함", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining stops the load and closes the whole screen, not just the
                        // dialog.
                        handler.cancel();
                        finish();
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.d("URL:" + url);
            // Any URL containing hotelDetail.st closes the map instead of opening. Every other
            // link loads in this same web view, and returning true stops the default handling.
            if (url.contains("hotelDetail.st")) {
                finish();
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
