/*
 * Checks the screens reached from hotel pages (room list, room detail, reviews, map and purchase)
 * by following links the way each calling screen does and building the next activity from the
 * intent it started. The follow helper asserts that the caller's client takes over the URL and
 * returns the started intent, and open builds the target from that intent, so screens can be
 * chained. The last two tests raise a faked SSL error on every screen's client. They check that
 * only the consent dialog's answer decides between proceed and cancel, and that no web view allows
 * mixed content.
 */
package com.torsarix.android.views.detail;

import static com.torsarix.android.views.detail.WorldDetailActivityTest.PAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.common.WorldMapActivity;
import com.torsarix.android.views.purchase.WorldPurchaseActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.booking.model.ProductInfo;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.OverseasHotel;

/** The room list, room detail and review pages, each opened the way its caller opens it. */
@RunWith(RobolectricTestRunner.class)
public class WorldDetailRoomScreensTest {
    /**
     * The reservation link used on every room screen; it lies outside PAGES.
     */
    static final String BOOK = "https://secure.booking.com/book.html?hotel_id=823456&room1=A,A";
    private static StandInServer server;
    private ProductInfo product;
    private WorldDetailActivity detail;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void open() throws Exception {
        Fresh.app();
        product = OverseasHotel.product();
        detail = Robolectric.buildActivity(WorldDetailActivity.class, OverseasHotel.detailIntent(product)).setup().get();
    }

    private String page(String name) {
        // Builds a page URL for the current product with fixed dates and guests, so a target
        // screen's first load can be compared with the exact link that was followed.
        return PAGES + name + "?hotelId=" + product.id + "&checkIn=2026-06-10&checkOut=2026-06-12&adultNum=2&childNum=";
    }

    private static Intent follow(Activity screen, String url, Class<?> next) {
        KScrollWebView web = screen.findViewById(R.id.kswv_world_detail);
        // A true return means the web view does not load the link itself. This is required before
        // the started intent is read.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return OverseasHotel.next(screen, next);
    }

    private static <T extends Activity> T open(Activity from, String url, Class<T> type) {
        return Robolectric.buildActivity(type, follow(from, url, type)).setup().get();
    }

    private static String lastEventLabel(Activity screen) {
        List<Map<String, String>> hits = ((TorsaRixApp) screen.getApplication()).getTracker(TrackerType.APP_TRACKER).getSentHits();
        // Takes the label of the most recent hit; this throws if nothing was sent.
        return hits.get(hits.size() - 1).get("label");
    }

    @Test
    public void roomListOpensRoomsAndBookingWithTheirEvents() {
        WorldDetailRoomListActivity list = open(detail, page("roomList.st"), WorldDetailRoomListActivity.class);
        KScrollWebView web = list.findViewById(R.id.kswv_world_detail);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals(page("roomList.st"), shadowOf(web).getLastLoadedUrl());
        assertEquals(product.product_name, ((TextView) list.findViewById(R.id.tv_title)).getText().toString());

        // A room-detail link opens WorldDetailRoomActivity titled with the product name and sends
        // the room-detail event.
        Intent room = follow(list, page("roomDetail.st") + "&roomId=1", WorldDetailRoomActivity.class);
        assertEquals(product.product_name, room.getStringExtra("INTENT_TITLE"));
        assertEquals(list.getString(R.string.analytics_action_room_detail), lastEventLabel(list));
        // The booking link opens WorldPurchaseActivity with the URL unchanged and sends a separate
        // reservation event.
        assertEquals(BOOK, follow(list, BOOK, WorldPurchaseActivity.class).getStringExtra("INTENT_URL"));
        assertEquals(list.getString(R.string.analytics_action_room_reservation), lastEventLabel(list));

        client.shouldOverrideUrlLoading(web, page("roomList.st") + "&sort=price");
        assertEquals(page("roomList.st") + "&sort=price", shadowOf(web).getLastLoadedUrl());
        // On this screen, finishing is triggered by onPageFinished reporting the finish URL, not
        // by a load error.
        client.onPageFinished(web, "haruhotel://finish");
        assertTrue(list.isFinishing());
    }

    @Test
    public void roomDetailOpensTheMapTheRoomsAndBooking() {
        Activity list = open(detail, page("roomList.st"), WorldDetailRoomListActivity.class);
        WorldDetailRoomActivity room = open(list, page("roomDetail.st"), WorldDetailRoomActivity.class);
        KScrollWebView web = room.findViewById(R.id.kswv_world_detail);
        assertEquals(page("roomDetail.st"), shadowOf(web).getLastLoadedUrl());

        Activity mapScreen = open(room, page("hotelShowMap.st"), WorldMapActivity.class);
        assertEquals(product.product_name, ((TextView) mapScreen.findViewById(R.id.tv_map_info_title)).getText().toString());
        // From room detail, a room-list link starts a new WorldDetailRoomListActivity titled with
        // the product name.
        assertEquals(product.product_name, follow(room, page("roomList.st"), WorldDetailRoomListActivity.class).getStringExtra("INTENT_TITLE"));
        follow(room, BOOK, WorldPurchaseActivity.class);
        assertEquals(room.getString(R.string.analytics_action_room_detail_reservation), lastEventLabel(room));

        // Room detail closes when the web view reports the finish scheme as unsupported.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "", "torsarix://finish");
        assertTrue(room.isFinishing());
    }

    @Test
    public void reviewsOpenRoomsOrBookInTheBrowser() {
        WorldDetailRoomReviewActivity reviews = open(detail, page("hotelReviewList.st"), WorldDetailRoomReviewActivity.class);
        KScrollWebView web = reviews.findViewById(R.id.kswv_world_detail);
        assertEquals(page("hotelReviewList.st"), shadowOf(web).getLastLoadedUrl());

        assertEquals(product.product_name, follow(reviews, page("roomDetail.st"), WorldDetailRoomActivity.class).getStringExtra("INTENT_TITLE"));
        // Reviews keep the booking link out of the app: it becomes an ACTION_VIEW intent with the
        // URL as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BOOK);
        Intent browser = shadowOf(reviews).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BOOK, browser.getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page("hotelReviewList.st") + "&page=2");
        assertEquals(page("hotelReviewList.st") + "&page=2", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "haruhotel://finish");
        assertTrue(reviews.isFinishing());
    }

    /** An SSL error on the screen's page, answered with the given button when the consent dialog asks. */
    private static String sslAnswer(Activity screen, int button) {
        // Screens keep their web view under different ids, so the lookup tries the detail, map and
        // purchase ids in turn.
        WebView web = screen.findViewById(R.id.kswv_world_detail);
        if (web == null) web = screen.findViewById(R.id.kswv_map_view_webview);
        if (web == null) web = screen.findViewById(R.id.wv_world_purchase_contents_webview);
        final StringBuilder got = new StringBuilder();
        // The handler only records the screen's answer, so the result shows proceed, cancel, or an
        // empty string if the error went unanswered.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { got.append("proceed"); }
            @Override public void cancel() { got.append("cancel"); }
        };
        // Remembered so that a stale dialog from an earlier call is not clicked when the screen
        // shows none.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", new Date(), new Date()), "https://x.example/");
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != before) {
            dialog.getButton(button).performClick();
            // Runs the work the click posted, including the handler call, before the recorded
            // answer is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.toString();
    }

    @Test
    public void sslConsentAnswersTheErrorOnlyAfterTheUserDoes() {
        Activity list = open(detail, page("roomList.st"), WorldDetailRoomListActivity.class);
        Activity[] screens = {list, open(list, page("roomDetail.st"), WorldDetailRoomActivity.class),
                open(list, BOOK, WorldPurchaseActivity.class), open(detail, page("hotelReviewList.st"), WorldDetailRoomReviewActivity.class),
                open(detail, page("hotelShowMap.st"), WorldMapActivity.class),
                open(detail, PAGES + "hotelDetail.st?hotelId=1&hotelName=A", WorldDetailOthersActivity.class), detail};
        for (Activity screen : screens) {
            // Each screen gets its own error and dialog; the class name in the message identifies
            // a failing screen.
            assertEquals(screen.getClass().getSimpleName(), "proceed", sslAnswer(screen, DialogInterface.BUTTON_POSITIVE));
        }
        // Declining on the detail screen cancels the load and also closes the screen.
        assertEquals("cancel", sslAnswer(detail, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anEarlierAgreeLetsNoLaterErrorThroughAndNoScreenLoadsMixedContent() {
        Activity list = open(detail, page("roomList.st"), WorldDetailRoomListActivity.class);
        Activity[] screens = {list, open(list, page("roomDetail.st"), WorldDetailRoomActivity.class),
                open(detail, page("hotelReviewList.st"), WorldDetailRoomReviewActivity.class), open(detail, page("hotelShowMap.st"), WorldMapActivity.class),
                open(detail, PAGES + "hotelDetail.st?hotelId=1&hotelName=A", WorldDetailOthersActivity.class), detail};
        // Agreeing on the list first sets up the case checked next: an answer of cancel is only
        // possible if each screen asks again and takes the refusal. An automatic proceed or no
        // answer would fail.
        assertEquals("proceed", sslAnswer(list, DialogInterface.BUTTON_POSITIVE));
        for (Activity screen : screens) {
            String name = screen.getClass().getSimpleName();
            // The map screen keeps its web view under its own id; the others share
            // kswv_world_detail.
            WebView web = screen.findViewById(screen instanceof WorldMapActivity ? R.id.kswv_map_view_webview : R.id.kswv_world_detail);
            // MIXED_CONTENT_NEVER_ALLOW keeps HTTPS pages from loading HTTP subresources.
            assertEquals(name, WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
            assertEquals(name, "cancel", sslAnswer(screen, DialogInterface.BUTTON_NEGATIVE));
        }
    }
}
