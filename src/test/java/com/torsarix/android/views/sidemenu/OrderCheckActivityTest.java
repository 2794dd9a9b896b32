/*
 * Tests for the order-lookup, order-detail and booking-check screens, driven through the
 * WebViewClient each screen installs and not through real page loads. Each test starts an activity
 * through Robolectric's full setup and feeds links to its client. It then checks the URL the
 * WebView was last told to load, the activity started next, or whether the screen is finishing.
 * Back presses, page finishes and certificate errors are driven the same way.
 */
package com.torsarix.android.views.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.OrderUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Non-member order lookup, order detail and the booking check page. */
@RunWith(RobolectricTestRunner.class)
public class OrderCheckActivityTest {

    @Before
    public void setUp() throws Exception {
        // This class does not extend Screens, so it calls fresh directly and no StandInServer runs
        // for it; these tests only route links and read loaded URLs.
        Screens.fresh();
    }

    /**
     * setup() drives the activity through create, start and resume, so its WebView and client
     * exist by the time the test reads them.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The generic findViewById infers WebView from the return type, so an id for another view type
     * fails with a ClassCastException here.
     */
    private static WebView web(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** OrderCheckActivity as MainActivity's side menu opens it. */
    private static OrderCheckActivity orderCheck() {
        return start(OrderCheckActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderCheckActivity.class));
    }

    @Test
    public void lookupPageKeepsItsBackHistory() {
        OrderCheckActivity screen = orderCheck();
        WebView web = web(screen, R.id.wv_order_chech_webview);
        // The lookup screen opens on OrderUrls.CHECK_MENU, which the back presses below return to.
        assertEquals(OrderUrls.CHECK_MENU, shadowOf(web).getLastLoadedUrl());

        // True means the screen loads the link itself. The asserted result shows the rewrite:
        // "/m/?pn=…" becomes "/?_mobilemode=chk&pn=…" on the same host.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://service.shop.example/m/?pn=mypage.order_num.help"));
        assertEquals("https://service.shop.example/?_mobilemode=chk&pn=mypage.order_num.help", shadowOf(web).getLastLoadedUrl());
        // The first back press steps the WebView back to the menu page and leaves the screen open.
        // The second finds no history left and finishes the activity.
        screen.onBackPressed();
        assertEquals(OrderUrls.CHECK_MENU, shadowOf(web).getLastLoadedUrl());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** An order detail link opens OrderResultActivity on that order, in app mode. */
    @Test
    public void orderDetailLinkOpensTheOrder() {
        OrderCheckActivity screen = orderCheck();
        WebView web = web(screen, R.id.wv_order_chech_webview);
        // This is a detail link without the slash after "m". It is not loaded here; it starts a
        // new screen instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://service.shop.example/m?pn=mypage.order_num.view&order_num=2024-0501");
        // getNextStartedActivity removes the intent from Robolectric's list, so each started
        // screen can be read only once.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderResultActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric does not launch the started activity, so the test builds OrderResultActivity
        // from the captured intent. The loaded URL then shows the order number it carried,
        // rewritten to the "_mobilemode=chk" form.
        OrderResultActivity result = start(OrderResultActivity.class, next);
        assertEquals("https://service.shop.example/?_mobilemode=chk&pn=mypage.order_num.view&order_num=2024-0501",
                shadowOf(web(result, R.id.wv_order_chech_webview)).getLastLoadedUrl());
    }

    @Test
    public void bookingListOpensTheBookingCheckAndStandbyCloses() {
        OrderCheckActivity screen = orderCheck();
        WebView web = web(screen, R.id.wv_order_chech_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links in the app's own torsarix scheme are commands, not pages: the booking list opens
        // BookingRegervationActivity and keeps this screen open.
        client.shouldOverrideUrlLoading(web, "torsarix://booking_order_list");
        assertEquals(BookingRegervationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(screen.isFinishing());
        // The standby command closes the lookup screen whatever its work_start value.
        client.shouldOverrideUrlLoading(web, "torsarix://standby?work_start=6");
        assertTrue(screen.isFinishing());
    }

    /** Lookup, order detail and booking check pages ask at every certificate error. */
    @Test
    public void everyCertificateErrorAsks() {
        // Each screen gets two errors in a row, so an agreement to one error must not carry over
        // to the next.
        Screens.assertEachCertificateErrorAsks(web(orderCheck(), R.id.wv_order_chech_webview));
        // OrderResultActivity is given an ORDER_NUM extra here, as in the other detail tests, so
        // it has an order to load.
        Intent order = new Intent(RuntimeEnvironment.getApplication(), OrderResultActivity.class).putExtra("ORDER_NUM", "20240501");
        Screens.assertEachCertificateErrorAsks(web(start(OrderResultActivity.class, order), R.id.wv_order_chech_webview));
        // The booking screen has its WebView under its own id.
        Screens.assertEachCertificateErrorAsks(web(start(BookingRegervationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookingRegervationActivity.class)), R.id.wv_booking_regervation_contents_webview));
    }

    /** The splash screen's order-number field: the number is reduced to digits and formatted into the lookup URL. */
    @Test
    public void splashOrderNumberOpensItsOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderResultActivity.class);
        // These flags and the INTENT_TYPE of 0 make the intent match the one the splash screen's
        // order-number field sends.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_TYPE", 0);
        // Worked example: " 2024 0501" loses its spaces to become "20240501", then gets a hyphen
        // after the fourth digit, giving "2024-0501" at the end of CHECK_SPLASH.
        intent.putExtra("ORDER_NUM", " 2024 0501");
        OrderResultActivity screen = start(OrderResultActivity.class, intent);
        assertEquals(OrderUrls.CHECK_SPLASH + "2024-0501", shadowOf(web(screen, R.id.wv_order_chech_webview)).getLastLoadedUrl());
    }

    /** Order detail pages keep a back history; a blank page or standby closes it. */
    @Test
    public void orderDetailGoesBackAndCloses() {
        // Without INTENT_TYPE the digits-only number "20240501" still ends up as "2024-0501" in
        // CHECK_SPLASH, as the back step below shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderResultActivity.class).putExtra("ORDER_NUM", "20240501");
        OrderResultActivity screen = start(OrderResultActivity.class, intent);
        WebView web = web(screen, R.id.wv_order_chech_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A cancel link is loaded in place after the same "/m/?" to "/?_mobilemode=chk&" rewrite,
        // which gives the back press a page to return to.
        client.shouldOverrideUrlLoading(web, "https://service.shop.example/m/?pn=mypage.order.cancel&order_num=2024-0501");
        assertEquals("https://service.shop.example/?_mobilemode=chk&pn=mypage.order.cancel&order_num=2024-0501", shadowOf(web).getLastLoadedUrl());
        screen.onBackPressed();
        assertEquals(OrderUrls.CHECK_SPLASH + "2024-0501", shadowOf(web).getLastLoadedUrl());
        // A finished load of about:blank closes the detail screen; no back press is needed.
        client.onPageFinished(web, "about:blank");
        assertTrue(screen.isFinishing());

        // The first screen is already finishing, so standby is checked on a second instance built
        // from the same intent.
        OrderResultActivity other = start(OrderResultActivity.class, intent);
        WebView otherWeb = web(other, R.id.wv_order_chech_webview);
        shadowOf(otherWeb).getWebViewClient().shouldOverrideUrlLoading(otherWeb, "torsarix://standby?work_start=6");
        assertTrue(other.isFinishing());
    }

    /** The booking check page: a countdown preload over the page, which the button skips; its own back history. */
    @Test
    public void bookingCheckPreloadsThenShowsThePage() throws Exception {
        BookingRegervationActivity screen = start(BookingRegervationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookingRegervationActivity.class));
        WebView web = web(screen, R.id.wv_booking_regervation_contents_webview);
        // The booking screen loads its fixed start URL at once, under the preload overlay.
        assertEquals("https://secure.booking.com/mybooking.ko.html?aid=YOUR_AFFILIATE_ID", shadowOf(web).getLastLoadedUrl());
        View preload = screen.findViewById(R.id.rl_booking_regervation_preload);
        assertEquals(View.VISIBLE, preload.getVisibility());
        // The countdown runs on timers, and waitFor advances the looper clock until the counter
        // text reads "1". The overlay then hides by itself.
        Screens.waitFor(() -> "1".equals(((TextView) screen.findViewById(R.id.tv_booking_regervation_preload_count_timer)).getText().toString()));
        Screens.waitFor(() -> preload.getVisibility() == View.GONE);

        // A page inside the booking site is loaded in place, adding one step of history.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://secure.booking.com/mybooking.ko.html?bn=42");
        // The first back press returns to the start URL. The second has no history left and
        // finishes the screen.
        screen.onBackPressed();
        assertEquals("https://secure.booking.com/mybooking.ko.html?aid=YOUR_AFFILIATE_ID", shadowOf(web).getLastLoadedUrl());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // A second instance with the same intent shows that the button hides the preload at once,
        // before the countdown ends.
        BookingRegervationActivity skipped = start(BookingRegervationActivity.class, screen.getIntent());
        skipped.findViewById(R.id.rl_booking_regervation_preload_button).performClick();
        assertEquals(View.GONE, skipped.findViewById(R.id.rl_booking_regervation_preload).getVisibility());
    }
}
