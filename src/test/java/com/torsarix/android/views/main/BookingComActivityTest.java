/*
 * Drives the booking WebView screen without a network, firing WebViewClient callbacks by hand and
 * reading the Robolectric WebView shadow for loads and history. The checks cover the start URL
 * with its member label, the preload countdown overlay and the dial dialog. They also cover the
 * bottom back button switching between back and close as the history changes, the result returned
 * on leaving, and which load errors ask the user to retry.
 */
package com.torsarix.android.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.booking.model.SearchCriteria;
import app.data.UserSession;
import testsupport.Fresh;

@RunWith(RobolectricTestRunner.class)
public class BookingComActivityTest {
    private TorsaRixApp app;

    @Before
    public void setUp() {
        app = Fresh.app();
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheSearchPageCountsDownDialsAndGoesBackThroughItsHistory() throws Exception {
        // Member id m100 is what later appears as the label parameter.
        UserSession.getsInstance().set("m100", "sess1", "Normal");
        SearchCriteria search = new SearchCriteria();
        search.label = "오사카";
        search.dest_type = "city";
        search.dest_id = "-240905";
        // as LocationActivity opens it
        Intent intent = new Intent(app, BookingComActivity.class)
                .putExtra("INTENT_URL", search.getUrl())
                .putExtra("INTENT_PARAMS", search.getParameter());
        BookingComActivity screen = Robolectric.buildActivity(BookingComActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.kswv_booking_com_webview);
        // The search URL from the intent is loaded with &label= and the member id appended.
        assertEquals(search.getUrl() + "&label=m100", shadowOf(web).getLastLoadedUrl());

        View preload = screen.findViewById(R.id.rl_booking_com_preload);
        TextView count = screen.findViewById(R.id.tv_booking_com_preload_count_timer);
        // Polls for up to 10 seconds in 50 ms steps while the overlay shows, noting whether the
        // counter ever read 2 on its way down.
        long end = System.currentTimeMillis() + 10000;
        boolean sawTwo = false;
        while (preload.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sawTwo |= "2".equals(count.getText().toString());
            Thread.sleep(50);
        }
        assertTrue(sawTwo);
        // Once the countdown ends, the overlay is gone and the counter is left at 0.
        assertEquals(View.GONE, preload.getVisibility());
        assertEquals("0", count.getText().toString());

        screen.findViewById(R.id.tv_booking_com_bottom_phone_desc).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The call dialog cannot be dismissed by back or an outside touch, only through its
        // buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // Positive opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02 3483 3225", dial.getDataString());

        // the WebView's own history, as the pages would leave it
        shadowOf(web).pushEntryToHistory(search.getUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        String hotel = "https://www.booking.com/hotel/jp/osaka.ko.html";
        // The client takes the link itself: true is returned and the WebView is told to load it,
        // which the shadow records as the last URL.
        assertTrue(client.shouldOverrideUrlLoading(web, hotel));
        assertEquals(hotel, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(hotel);
        // With two history entries the finished page can go back, so the bottom icon shows back.
        client.onPageFinished(web, hotel);
        ImageView back = screen.findViewById(R.id.iv_booking_com_bottom_back);
        assertEquals(R.drawable.btn_back, icon(back));

        screen.findViewById(R.id.rl_booking_com_bottom_back).performClick();
        // Inside the WebView's history, the bottom button steps back once instead of closing the
        // screen.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        client.onPageFinished(web, search.getUrl());
        // Back on the first page, the icon turns to close.
        assertEquals(R.drawable.btn_close, icon(back));

        screen.onBackPressed();
        // With nothing left to go back to, system back finishes the screen with RESULT_CANCELED
        // and returns the original search parameters as PARAMS.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(search.getParameter(), shadowOf(screen).getResultIntent().getStringExtra("PARAMS"));
    }

    /**
     * A minimal request whose only meaningful difference is whether it is for the main frame; the
     * two URLs just mark a page versus an image.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(mainFrame ? "https://www.booking.com/" : "https://img.example/a.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void onlyAFailedLookupOfThePageItselfAsksOnceToRetryOrClose() {
        BookingComActivity screen = Robolectric.buildActivity(BookingComActivity.class,
                new Intent(app, BookingComActivity.class)).setup().get();
        WebView web = screen.findViewById(R.id.kswv_booking_com_webview);
        // The page loaded at startup; the error handling must not reload it by itself.
        String page = shadowOf(web).getLastLoadedUrl();
        WebResourceError lookup = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A failed sub-resource, such as an image, shows nothing.
        client.onReceivedError(web, request(false), lookup);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // The same lookup failure for the page itself shows exactly one dialog.
        client.onReceivedError(web, request(true), lookup);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutAUrlTheHomePageLoadsAndOnlyALoggedInUserIsLabelled() {
        // as CommonViewActivity and the intro screens open it
        BookingComActivity screen = Robolectric.buildActivity(BookingComActivity.class,
                new Intent(app, BookingComActivity.class)).setup().get();
        // With no INTENT_URL the home page loads, and with no logged-in member no label is added.
        assertEquals("http://www.booking.com/index.ko.html?aid=YOUR_AFFILIATE_ID",
                shadowOf((WebView) screen.findViewById(R.id.kswv_booking_com_webview)).getLastLoadedUrl());

        // After login, the same home URL gains &label= with the member id.
        UserSession.getsInstance().set("m7", "sess7", "Normal");
        screen = Robolectric.buildActivity(BookingComActivity.class, new Intent(app, BookingComActivity.class)).setup().get();
        assertEquals("http://www.booking.com/index.ko.html?aid=YOUR_AFFILIATE_ID&label=m7",
                shadowOf((WebView) screen.findViewById(R.id.kswv_booking_com_webview)).getLastLoadedUrl());
    }
}
