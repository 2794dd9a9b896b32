/*
 * Hosts a hotel detail page in a WebView and keeps the user inside this screen while they move
 * between hotel detail pages and list pages. Links in the page are intercepted: map, room-list and
 * review URLs open their own activities, custom-scheme links trigger a search reset or a phone
 * call, and all other links are recorded in a UrlHistory and loaded here. The back key walks that
 * history before the activity closes. After each detail page loads, its cookies and scraped HTML
 * are handed to HotelRepository and HotelDetailDao. A search condition returned from the reset
 * screen is then applied to every detail URL built afterwards.
 */
package com.torsarix.android.views.detail;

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
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.apps.database.HotelDetailDao;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.common.WorldMapActivity;
import com.torsarix.android.views.widget.STNaviView;

import app.booking.model.HotelBookingParams;
import app.booking.model.ProductItem;
import app.util.UrlParamUtils;
import app.data.HotelRepository;
import app.data.UrlHistory;
import app.log.Logger2;
import app.base.PreferenceStore;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WorldDetailOthersActivity extends Activity {
    /**
     * URL of the detail page currently shown. It is replaced on each single-hotel navigation and
     * on a reset result, and it is what the reset screen receives.
     */
    private String url = "";
    private String title = "해외호텔";

    /**
     * Text of the last anchor with href="#" found on a scraped page. It becomes the header and
     * history title when a list link is clicked.
     */
    private String listTitle = "";
    /**
     * Cookie string read for the most recent page that had a hotelId query parameter.
     */
    private String cookie = "";
    /**
     * Back-navigation stack. Each entry carries a type (0 for a hotel detail page, 1 for a list
     * page), a URL, a title and a hotel id.
     */
    private UrlHistory history;

    /**
     * Stays null until the reset screen returns a result. While it is null, detail URLs are loaded
     * exactly as clicked.
     */
    private HotelBookingParams searchCondition; // 검색 조건 (숙박일자, 인원수 등)

    private WorldDetailOthersActivity.ViewHolder views;

    /**
     * Receives the reset screen's answer. It rebuilds the search condition, then reloads the
     * current hotel's detail page with it; history and header are left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.error("requestCode:" + requestCode);
        // 5101 is the request code used when the reset screen is started from
        // shouldOverrideUrlLoading.
        if (requestCode == 5101 && resultCode == RESULT_OK) {
            String params = data.getStringExtra("INTENT_PARAMS");
            searchCondition = new HotelBookingParams(params);
            url = searchCondition.getUrl("/hotel/hotelDetail.st");
            views.kswv_world_detail.loadUrl(url);
        }

    }

    /**
     * Replays the previous history entry instead of relying on WebView's own back stack. The
     * activity finishes only when the history has nothing left.
     */
    @Override
    public void onBackPressed() {
        if (history.isBack()) {
            UrlHistory.Entry entry = history.goBack();
            Logger2.error("type:" + entry.type + ", goBack:" + entry.url + ", title:" + entry.title);
            if (entry.type == 0) { // 최근확인한숙소 상세페이지
                views.kswv_world_detail.loadUrl(entry.url);
                // A detail entry's header is looked up by its hotel id. When the repository has no
                // such hotel, a generic label is shown.
                HotelBookingParams hotel = HotelRepository.getInstance().get(entry.hotelId);
                views.stnv_world_detail_top.set(hotel != null ? hotel.hotelName : "최근 확인한 숙소");
            } else { // 리스트 페이지
                views.kswv_world_detail.loadUrl(entry.url);
                views.stnv_world_detail_top.set(entry.title);
            }

        } else { // 뒤가 없으면 종료
            finish();
        }
    }

    /**
     * Sends one screen-view hit per creation. It then builds the views, seeds the history with the
     * starting URL, and loads that URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_detail);

        TorsaRixApp application = (TorsaRixApp) getApplication();
        Tracker mTracker = application.getTracker(TrackerType.APP_TRACKER);

        mTracker.setScreenName(getResources().getString(R.string.analytics_screen_lately_detail));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The WebView client and settings are attached in init() before loadUrl. This way the
        // first page already goes through WebClient.
        views = new WorldDetailOthersActivity.ViewHolder();
        views.init();

        url = getIntent().getStringExtra("INTENT_URL");
        Logger2.error("mUrl:" + url);
        // The history type and title are set only after the history is constructed with the start
        // URL. It follows the same put-then-set order that shouldOverrideUrlLoading uses.
        history = new UrlHistory(url);

        title = getIntent().getStringExtra("INTENT_TITLE");
        // With no title extra, the page is treated as a single hotel (type 0) and the header comes
        // from the URL. With a title, it is treated as a list page (type 1) titled by the caller.
        if (TextUtils.isEmpty(title)) {
            title = UrlParamUtils.getTitle(url);
            history.setType(0);
        } else {
            history.setType(1);
            history.setTitle(title);
        }

        Logger2.error("mTitle:" + title);
        views.stnv_world_detail_top.set(title);
        views.kswv_world_detail.loadUrl(url);
    }

    /**
     * Holds the screen's three views. It is created only after setContentView, because its
     * constructor looks them up by id.
     */
    private class ViewHolder {
        public STNaviView stnv_world_detail_top;
        public KScrollWebView kswv_world_detail;
        public ProgressBar pb_world_detail_progress;

        public ViewHolder() {
            stnv_world_detail_top = (STNaviView) findViewById(R.id.stnv_world_detail_top);
            stnv_world_detail_top.init(STNaviView.POPUP, "");
            // Every navigation-bar click closes the activity, whatever viewType or clickType it
            // reports.
            stnv_world_detail_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View v, int viewType, int clickType) {
                    finish();
                }
            });

            kswv_world_detail = (KScrollWebView) WorldDetailOthersActivity.this.findViewById(R.id.kswv_world_detail);
            // Returning true consumes every long press, so the WebView's own long-press handling
            // never runs.
            kswv_world_detail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            pb_world_detail_progress = (ProgressBar) WorldDetailOthersActivity.this.findViewById(R.id.pb_world_detail_progress);
        }

        /**
         * Configures the WebView: JavaScript is on, zoom controls are off, and file URLs are
         * denied any access.
         */
        public void init() {
            kswv_world_detail.setWebViewClient(new WebClient());

            WebSettings webSettings = kswv_world_detail.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            // Passing false clears only the in-memory cache and keeps files on disk.
            kswv_world_detail.clearCache(false);
            kswv_world_detail.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // The mixed-content setting exists only from API 21. On older devices that platform
            // default is left as is.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            kswv_world_detail.setWebChromeClient(new WebChromeClient() {
                // Shows a JavaScript alert as a non-cancelable native dialog. The page's script
                // stays blocked until result.confirm() runs from the OK button.
                @Override
                public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                    Logger2.error("message:" + message);
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle("스테이메이트 x 부킹닷컴")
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
                    // Returning true tells WebView that the app is showing the dialog itself.
                    return true;
                }

                // Shows a JavaScript confirm as a yes/no dialog. Because it cannot be cancelled,
                // the page always receives either confirm() or cancel().
                @Override
                public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                    Logger2.debug("message:" + message);
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle("스테이메이트 x 부킹닷컴")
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

                // Hides the progress bar once loading reaches 100. The bar is shown again by
                // WebClient.onPageStarted for the next page.
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress >= 100) {
                        // webView progressbar GONE
                        pb_world_detail_progress.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    /**
     * Routes page events and link clicks for the detail WebView. It reads and writes the
     * activity's url, title, listTitle, history and searchCondition.
     */
    public class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each new page load shows the progress bar. It stays visible until onProgressChanged
            // reports 100.
            views.pb_world_detail_progress.setVisibility(View.VISIBLE);
        }

        /**
         * Only pages with a hotelId query parameter are processed. Their cookies go to the
         * repository, and their HTML is scraped for a list title and for hotel entries to store.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger2.debug("URL:" + url);
            Uri kUri = Uri.parse(url);
            String hotelId = kUri.getQueryParameter("hotelId");

            if (TextUtils.isEmpty(hotelId)) {
                Logger2.debug("hotelId: null");
            } else {
                cookie = CookieManager.getInstance().getCookie(url);
                // A failure while parsing cookies is printed and ignored, so the HTML scrape below
                // still runs.
                try {
                    HotelRepository.getInstance().parse(cookie);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // innerHTML leaves out the html element itself, so the expression wraps the result
                // in html tags again before Jsoup parses it.
                views.kswv_world_detail.getHtmlSource("'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'", new KScrollWebView.HtmlSourceListener() {
                    @Override
                    public void onGetHtml(String source) {
                        Document document = Jsoup.parse(source);
                        org.jsoup.select.Elements titleLinks = document.select("a[href=#]");
                        // Every matching anchor overwrites listTitle and the history title, so the
                        // last anchor in document order wins.
                        for (Element titleLink : titleLinks) {
                            listTitle = titleLink.ownText();
                            Logger2.debug("mListTitle:" + listTitle);
                            history.setTitle(listTitle);
                        }

                        org.jsoup.select.Elements elements = document.select("dl[class=detail]");
                        ArrayList<HotelBookingParams> items = new ArrayList<>();
                        for (Element element : elements) {
                            Logger2.debug("attr:" + element.attr("onclick"));
                            // Takes the text between the first pair of single quotes in onclick.
                            // For example, "go('a1')" splits on the quote into "go(", "a1", ")",
                            // and index 1 gives "a1".
                            items.add(new HotelBookingParams("", element.attr("onclick").split("[']")[1]));
                        }
                        // Nothing is written to the database when the page holds no dl.detail
                        // elements.
                        if (items.size() > 0) {
                            HotelDetailDao.insert(WorldDetailOthersActivity.this, items);
                        }
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.debug("getErrorCode:" + errorCode);
            Logger2.debug("getDescription:" + description);
            Logger2.debug("request.getUrl():" + failingUrl);
            if ("torsarix://finish".equalsIgnoreCase(failingUrl)) {
                finish();
            }
        }

        /**
         * This is the API 23+ error callback. It does the same finish check on the request URL, so
         * the signal works on every API level.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger2.debug("getErrorCode:" + error.getErrorCode());
            Logger2.debug("getDescription:" + error.getDescription());
            Logger2.debug("request.getUrl():" + request.getUrl().toString());
            if ("torsarix://finish".equalsIgnoreCase(request.getUrl().toString())) {
                finish();
            }
        }

        /**
         * HTTP error responses are only logged and never change navigation.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger2.debug("errorResponse:" + errorResponse.toString());
        }

        /**
         * Leaves the decision on a certificate error to the user. Agreeing continues the load and
         * records SSL_AGREE, while refusing cancels the load and closes the activity.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Logger2.debug("getErrorCode:" + error.getPrimaryError());
            Logger2.debug("getDescription:" + error.toString());
            Logger2.debug("SslError:", SslError.class, "", error.getPrimaryError());
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("인증서 확인")
                        .setMessage("스테이메이트의 보안 인증서를 사용하시겠습니까?")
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
                                WorldDetailOthersActivity.this.finish();
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }

        /**
         * The url parameter shadows the activity field of the same name, so the field is written
         * explicitly through WorldDetailOthersActivity.this. Every branch returns true, which
         * means WebView never loads a link by itself; loads here go through view.loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("URL:" + url);
            // Built from the activity's current title and the clicked URL. Its hotelName labels
            // sub-screens and the map product.
            HotelBookingParams item = new HotelBookingParams(title, url);

            Logger2.error("item.label:" + item.hotelName);

            Intent intent = null;

            // Map, room-list and review links open their own activities. They return before
            // history.put, so they never enter this screen's back stack.
            if (url.contains("hotelShowMap.st")) {
                intent = new Intent(WorldDetailOthersActivity.this, WorldMapActivity.class);
                ProductItem product = new ProductItem();
                product.product_name = item.hotelName;
                product.booking_class = "0";
                intent.putExtra("INTENT_PARAMS", product.getParameter());
            } else if(url.contains("roomList.st")) {
                intent = new Intent(WorldDetailOthersActivity.this, WorldDetailRoomListActivity.class);
            } else if(url.contains("hotelReviewList.st")) {
                intent = new Intent(WorldDetailOthersActivity.this, WorldDetailRoomReviewActivity.class);
            }

            if (null != intent) {
                intent.putExtra("INTENT_URL", url);
                intent.putExtra("INTENT_TITLE", item.hotelName);
                WorldDetailOthersActivity.this.startActivity(intent);
                return true;
            }

            Uri kUri = Uri.parse(url);
            final String scheme = kUri.getScheme();
            String host = kUri.getHost();
            final String type = kUri.getQueryParameter("type");

            // Custom-scheme links are handled only when both host and type match. They are
            // consumed without being loaded or recorded, including when type has any other value.
            if ("torsarix".equals(scheme)
                    && "booking.com".equals(host)
                    && !TextUtils.isEmpty(type)) {
                if ("reset".equals(type)) {
                    Intent reset = new Intent(WorldDetailOthersActivity.this, WorldDetailResetActivity.class);
                    // The reset screen gets the activity's current url field, not the clicked
                    // link. Its result arrives in onActivityResult under request code 5101.
                    reset.putExtra("INTENT_PARAMS", new HotelBookingParams(title, WorldDetailOthersActivity.this.url).getParameter());
                    WorldDetailOthersActivity.this.startActivityForResult(reset, 5101);
                } else if ("call".equals(type)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WorldDetailOthersActivity.this);
                    builder.setMessage("제휴업체에서 제공하는 상담 전화로 연결됩니다.\n\n예약/취소 관련 문의가 가능합니다.")
                            .setCancelable(false)
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("연결", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER).send(
                                    new HitBuilders.EventBuilder()
                                            .setCategory(getResources().getString(R.string.analytics_screen_lately_detail))
                                            .setAction("select")
                                            .setLabel(getResources().getString(R.string.analytics_action_lately_detail_call))
                                            .build());

                                    // The analytics event is sent before dialing is attempted. If
                                    // no dialer can start, the exception is caught and a toast is
                                    // shown.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:02 0000 0000"));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(WorldDetailOthersActivity.this, "전화통화가 가능한지 확인 하세요.", Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }

                return true;
            }

            // The URL is pushed first, and the setType and setTitle calls below then describe this
            // newly pushed entry.
            history.put(url); // 히스토리 작업을 한다.

            // Links to the search list count as list navigation. They reuse the list title scraped
            // from the previous page.
            if (url.contains("hotelSearchList.st")) { // 리스트를 클릭한 경우
                ((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER).send(
                new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.analytics_screen_lately_detail))
                        .setAction("select")
                        .setLabel(getResources().getString(R.string.analytics_action_lately_detail_local))
                        .build());

                history.setType(1);
                views.stnv_world_detail_top.set(listTitle);
                history.setTitle(listTitle);
            } else { // 단일 호텔을 클릭한경우
                ((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER).send(
                new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.analytics_screen_lately_detail))
                        .setAction("select")
                        .setLabel(getResources().getString(R.string.analytics_action_lately_detail_lately))
                        .build());

                history.setType(0);
            }

            HotelBookingParams params;

            if (url.contains("hotelSearchList.st")) { // 리스트를 클릭한 경우
                view.loadUrl(url);
            } else { // 단일 호텔을 클릭한경우
                Uri kuri = Uri.parse(url);
                // A hotelName query parameter supplies the header. The hotel is also stored so
                // that later back navigation and lookups by hotelId can find its name.
                String query = kuri.getQueryParameter("hotelName"); // URL에서 추출한 타이틀 정보
                if (!TextUtils.isEmpty(query)) {
                    views.stnv_world_detail_top.set(query); // URL에서 추출한 타이틀 정보를 적용
                    params = new HotelBookingParams(query, url);
                    Logger2.debug("hotelId:" + params.hotelId);
                    HotelRepository.getInstance().put(params); // HotelId와 URL을 저장
                } else {
                    // Without hotelName, the hotel id of the history entry just pushed is used to
                    // look the name up in the repository.
                    String hotelId = history.get().hotelId;
                    Logger2.debug("hotelId:" + hotelId + ", url:" + url + ", title:" + query);
                    params = HotelRepository.getInstance().get(hotelId);
                    if (params == null) {
                        params = new HotelBookingParams("최근 확인한 숙소", url);
                        views.stnv_world_detail_top.set("최근 확인한 숙소");
                    } else {
                        views.stnv_world_detail_top.set(params.hotelName);
                    }
                }
                // After a reset, the stored dates and guest counts replace the clicked URL's own.
                // The URL is rebuilt on the detail path.
                if (searchCondition != null) {
                    params.checkIn = searchCondition.checkIn;
                    params.checkOut = searchCondition.checkOut;
                    params.adultNum = searchCondition.adultNum;
                    params.childNum = searchCondition.childNum;
                    url = params.getUrl("/hotel/hotelDetail.st");
                }
                // The current URL and title are updated so that a later reset starts from this
                // hotel.
                WorldDetailOthersActivity.this.url = url;
                title = params.hotelName;
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Reports activity start to GoogleAnalytics. It pairs with reportActivityStop in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Reports activity stop to GoogleAnalytics. It closes the start reported in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
