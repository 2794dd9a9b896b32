/*
 * Checks the overseas booking screen as reached through the app's own navigation. The first test
 * opens the hotel detail screen, logs a member in through the request dispatcher, then follows the
 * room-list link and the booking link, building each next activity with OverseasHotel.next. On the
 * booking screen it checks the loaded URL, waits out the preload countdown and follows the finish
 * link. The second test checks that each certificate error asks before going on. A server runs for
 * the whole class, and each test begins with Fresh.app().
 */
package com.torsarix.android.views.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.detail.WorldDetailActivity;
import com.torsarix.android.views.detail.WorldDetailRoomListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.request.LoginRequest;
import app.data.UserSession;
import app.data.response.AuthResponse;
import app.network.RequestDispatcher;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.OverseasHotel;
import testsupport.Result;

/** WorldPurchaseActivity as the room list opens it for a booking link, for a logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class WorldPurchaseActivityTest {
    /**
     * Static so the class-level start and stop methods can reach it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void countsDownThenShowsTheBookingPageWithTheMemberLabel() throws Exception {
        Fresh.app();
        WorldDetailActivity detail = Robolectric.buildActivity(WorldDetailActivity.class,
                OverseasHotel.detailIntent(OverseasHotel.product())).setup().get();
        Result login = new Result();
        LoginRequest request = new LoginRequest(login);
        request.setData("", "minji.kim@example.com", "minji1234");
        RequestDispatcher.getInstance().add(request);
        // The reply is read only after await returns, so the member's id and session exist before
        // any screen is built.
        AuthResponse auth = (AuthResponse) login.await().data;
        // The test stores the reply in UserSession itself; the label later appended to the booking
        // URL comes from this member id.
        UserSession.getsInstance().set(auth.auth_memberid, auth.auth_memberid_sess, auth.grade);

        KScrollWebView page = detail.findViewById(R.id.kswv_world_detail);
        // The detail page's web client is handed the room-list link, as a tap on the page would
        // do, before the room list is built.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://service.hotelapp.example:8443/hotel/roomList.st?hotelId=812345");
        WorldDetailRoomListActivity list = Robolectric.buildActivity(WorldDetailRoomListActivity.class,
                OverseasHotel.next(detail, WorldDetailRoomListActivity.class)).setup().get();
        KScrollWebView rooms = list.findViewById(R.id.kswv_world_detail);
        String book = "https://secure.booking.com/book.html?hotel_id=812345&room1=A,A";
        shadowOf(rooms).getWebViewClient().shouldOverrideUrlLoading(rooms, book);
        Intent intent = OverseasHotel.next(list, WorldPurchaseActivity.class);

        WorldPurchaseActivity screen = Robolectric.buildActivity(WorldPurchaseActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.wv_world_purchase_contents_webview);
        // The member id tx1001 is appended to the booking URL as a label parameter.
        assertEquals(book + "&label=tx1001", shadowOf(web).getLastLoadedUrl());
        TextView count = screen.findViewById(R.id.tv_world_purchase_preload_count_timer);
        View preload = screen.findViewById(R.id.rl_world_purchase_preload);
        String shown = "";
        // Runs the main looper in 50 ms steps, at most 200 times (about 10 s), until the preload
        // view is hidden. A count text is appended only when shown does not already end with it,
        // so counts of 2, 1 and 0 give "210".
        for (int i = 0; i < 200 && preload.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown += shown.endsWith(count.getText().toString()) ? "" : count.getText();
        }
        assertEquals(View.GONE, preload.getVisibility());
        // Only the end of the countdown is checked; the message shows every count that was seen.
        assertTrue(shown, shown.endsWith("210"));

        // A finish link reported as a finished page closes the screen.
        shadowOf(web).getWebViewClient().onPageFinished(web, "torsarix://finish");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void everyCertificateErrorAsks() {
        Fresh.app();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorldPurchaseActivity.class)
                .putExtra("INTENT_URL", "https://secure.booking.com/book.html?hotel_id=812345");
        WebView web = Robolectric.buildActivity(WorldPurchaseActivity.class, intent).setup().get()
                .findViewById(R.id.wv_world_purchase_contents_webview);
        // Two passes show that one approval is not remembered: the second error raises its own
        // dialog, and proceed waits for the positive button each time.
        for (int i = 0; i < 2; i++) {
            // SslErrorHandler's constructor is not public, so Shadow.newInstanceOf creates one
            // whose shadow records proceed.
            SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                    new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://secure.booking.com/"));
            assertFalse(shadowOf(handler).wasProceedCalled());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the dialog button's click handler run before proceed is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(handler).wasProceedCalled());
        }
    }
}
