/*
 * Drives WorldDetailActivity under Robolectric against a StandInServer that the whole class
 * shares, and checks how its WebViewClient routes each kind of link. Each test builds a new
 * activity from OverseasHotel's detail intent after calling Fresh.app. It then calls the captured
 * client's callbacks directly and reads back what the shadow web view loaded or which activity
 * started next. The changeDates helper goes through the calendar round trip, so later tests can
 * check that the picked dates reach reloaded and forwarded URLs.
 */
package com.torsarix.android.views.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.common.CalendarActivity;
import com.torsarix.android.views.main.BookingComActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.booking.model.HotelBookingParams;
import app.booking.model.ProductInfo;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.OverseasHotel;

/** WorldDetailActivity opened from the main list's overseas product (the stand-in's first one). */
@RunWith(RobolectricTestRunner.class)
public class WorldDetailActivityTest {
    /**
     * The prefix of every hotel page URL the tests build. The other two test classes import it, so
     * all three compare against the same prefix.
     */
    static final String PAGES = "https://service.hotelapp.example:8443/hotel/";
    private static StandInServer server;
    private ProductInfo product;
    private WorldDetailActivity activity;
    private KScrollWebView web;
    private WebViewClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class because every test's setup goes through it; stopServer stops
        // it after the last test.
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
        // setup() runs create, start and resume, so the first page load has already happened
        // before any test body runs.
        activity = Robolectric.buildActivity(WorldDetailActivity.class, OverseasHotel.detailIntent(product)).setup().get();
        web = activity.findViewById(R.id.kswv_world_detail);
        // The client is captured once. Tests call its callbacks directly instead of letting a real
        // page navigate, so each assertion sees the activity's decision for exactly one URL.
        client = shadowOf(web).getWebViewClient();
    }

    @Test
    public void showsTheHotelPageWithItsTitle() {
        assertEquals(product.app_link, shadowOf(web).getLastLoadedUrl());
        assertEquals(product.product_name, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void searchResultsOpenBookingComWithTheScrapedTitle() {
        // Finishing the page makes the activity ask for the page's HTML through a javascript: URL
        // calling HTMLOUT.processHTML. The test then plays the page's part by passing processHTML
        // a document whose link text becomes the next screen's title.
        client.onPageFinished(web, product.app_link);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:HTMLOUT.processHTML("));
        web.processHTML("<html><body><a href=\"#\">도쿄 호텔 검색</a></body></html>");

        // On this screen a search-list URL is not loaded in place; it is forwarded unchanged to
        // BookingComActivity.
        client.shouldOverrideUrlLoading(web, PAGES + "hotelSearchList.st?destId=-246227");
        Intent intent = OverseasHotel.next(activity, BookingComActivity.class);
        assertEquals(PAGES + "hotelSearchList.st?destId=-246227", intent.getStringExtra("INTENT_URL"));
        assertEquals("도쿄 호텔 검색", intent.getStringExtra("INTENT_TITLE"));
    }

    private void changeDates() {
        // The reset link opens CalendarActivity for result, with request code 5101.
        client.shouldOverrideUrlLoading(web, "moonstay://booking.com?type=reset");
        ShadowActivity.IntentForResult calendar = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CalendarActivity.class.getName(), calendar.intent.getComponent().getClassName());
        assertEquals(5101, calendar.requestCode);
        // startActivityForResult records the intent in both of the shadow's queues, so this drains
        // the plain one too. Otherwise the null check in
        // anotherHotelOpensOthersWithTheCurrentSearch would find the calendar intent.
        shadowOf(activity).getNextStartedActivity();
        Intent picked = new Intent().putExtra("CHECK_IN", "2026-05-01").putExtra("CHECK_OUT", "2026-05-03").putExtra("DAYS_COUNT", 2);
        // Hands back the picked check-in, check-out and a two-night count as the calendar's
        // result, which becomes the screen's current search.
        shadowOf(activity).receiveResult(calendar.intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void changedDatesReloadTheHotelPage() {
        changeDates();
        String reloaded = shadowOf(web).getLastLoadedUrl();
        // Only the prefix is checked: the reloaded detail URL carries the product id and then the
        // picked dates in that order, followed by further parameters.
        assertTrue(reloaded, reloaded.startsWith(PAGES + "hotelDetail.st?hotelId=" + product.id + "&checkIn=2026-05-01&checkOut=2026-05-03&"));
    }

    @Test
    public void callLinkAsksThenDials() {
        client.shouldOverrideUrlLoading(web, "moonstay://booking.com?type=call");
        // Dialing waits for the user. The call link only shows a dialog, and the dial intent
        // appears after the positive button is clicked and the main looper has run the posted
        // work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02 555 0100", dial.getData().toString());
    }

    @Test
    public void anotherHotelOpensOthersWithTheCurrentSearch() {
        changeDates();
        // A link built on the current hotel's own URL is loaded in place and starts no other
        // screen.
        client.shouldOverrideUrlLoading(web, product.app_link + "&hotelName=Same");
        assertEquals(product.app_link + "&hotelName=Same", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A different hotel id is sent to WorldDetailOthersActivity. The forwarded URL has the
        // percent-encoded name decoded, and its dates are replaced by those picked in changeDates
        // rather than those in the link.
        client.shouldOverrideUrlLoading(web, PAGES + "hotelDetail.st?hotelId=823456&hotelName=%EB%82%9C%EB%B0%94&checkIn=2026-01-01");
        Intent others = OverseasHotel.next(activity, WorldDetailOthersActivity.class);
        HotelBookingParams search = new HotelBookingParams("", others.getStringExtra("INTENT_URL"));
        assertEquals("823456", search.hotelId);
        assertEquals("난바", search.hotelName);
        assertEquals("2026-05-01", search.checkIn);
        assertEquals("2026-05-03", search.checkOut);
    }

    @Test
    public void finishLinkClosesTheScreen() {
        // The finish link is passed through and loaded first. The screen closes only when the web
        // view then reports that scheme as unsupported.
        client.shouldOverrideUrlLoading(web, "moonstay://finish");
        assertEquals("moonstay://finish", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        client.onReceivedError(web, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "unknown scheme", "moonstay://finish");
        assertTrue(activity.isFinishing());
    }
}
