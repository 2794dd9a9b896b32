/*
 * Opens the in-app web screen with type, title, URL and login extras. It checks what the screen
 * loads, the title and analytics screen name that follow the page, and its own back history. It
 * also checks how its WebViewClient routes links to native screens, outside apps or the store, and
 * how it answers certificate errors. One StandInServer serves the whole class. open keeps the
 * activity and its web view in fields, so every helper reads the screen opened last.
 */
package com.torsarix.android.views.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLoop.*;
import static testsupport.Screens.until;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.http.*;
import android.webkit.*;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.intro.SplashActivity;
import com.torsarix.android.views.main.BookingComActivity;
import com.torsarix.android.views.sidemenu.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.UserSession;
import standin.StandInServer;

/** The in-app web page screen. */
@RunWith(RobolectricTestRunner.class)
public class CommonViewActivityTest {
    /**
     * The address callers pass, in the mobile /m/ form.
     */
    static final String WISH = "https://service.shop.example/m/?pn=mypage.wish.list";
    /**
     * The form the screen loads: /m/ is dropped and _mobilemode=chk is put first in the query. The
     * same rewrite is applied to every in-site link below.
     */
    static final String WISH_APP = "https://service.shop.example/?_mobilemode=chk&pn=mypage.wish.list";
    static StandInServer server;
    CommonViewActivity a;
    WebView web;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        devHost();
    }

    /**
     * A second call replaces a and web, so later assertions see only the newest screen.
     */
    void open(int type, String title, String url, boolean login) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonViewActivity.class).putExtra("INTENT_TYPE", type)
                .putExtra("INTENT_TITLE", title).putExtra("INTENT_URL", url).putExtra("INTENT_LOGIN", login);
        a = Robolectric.buildActivity(CommonViewActivity.class, intent).setup().get();
        web = a.findViewById(R.id.wv_common_webview);
    }

    /** The title shown and the last screen hit. */
    String titleAndScreen() {
        // Joins the shown title with the screenName of the newest analytics hit, so one assertion
        // covers both.
        return ((TextView) a.findViewById(R.id.tv_popup_title)).getText() + " " + hits(a).get(hits(a).size() - 1).get("screenName");
    }

    @Test
    public void logsInFirstWhereTheCallerAsksAndSetsTheCookies() throws Exception {
        open(6000, "찜한상품", WISH, true);
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // With login asked for, nothing is loaded before LoginActivity returns.
        assertNull(loaded(web));
        // login() sets the session before the result arrives, so the page loads with the session's
        // cookie.
        login();
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(WISH_APP, loaded(web));
        // The session's cookie is sent as a Cookie header and also written to CookieManager for
        // the loaded address.
        assertEquals(UserSession.getsInstance().getCookie(), shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie"));
        assertTrue(CookieManager.getInstance().getCookie(WISH_APP).contains("auth_memberid=tx1001"));

        // Logged out again, cancelling the login must finish the screen rather than show the page.
        UserSession.getsInstance().logout();
        open(6000, "찜한상품", WISH, true);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void showsThePageWithItsTitleAndKeepsItsOwnBackHistory() {
        open(6000, "찜한상품", WISH, false);
        assertEquals(WISH_APP, loaded(web));
        assertEquals("찜한상품 " + a.getString(R.string.analytics_screen_wish), titleAndScreen());
        // route returns true when the client takes the link. An in-site page is rewritten and
        // loaded in the same view, and the title and screen name switch to that page.
        assertTrue(route(web, "https://service.shop.example/m/?pn=mypage.order.list"));
        assertEquals("https://service.shop.example/?_mobilemode=chk&pn=mypage.order.list", loaded(web));
        assertEquals("주문내역 " + a.getString(R.string.analytics_screen_order_list), titleAndScreen());
        // The first back goes to the previous page and restores its title; back finishes the
        // screen only once no page history is left.
        a.onBackPressed();
        assertEquals(WISH_APP, loaded(web));
        assertEquals("찜한상품 " + a.getString(R.string.analytics_screen_wish), titleAndScreen());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void routesTheLinksItDoesNotShow() {
        open(6003, "이벤트", WISH, false);
        // The app's own scheme opens native screens: booking search and the booking list.
        assertTrue(route(web, "torsarix://booking?ss=Tokyo"));
        assertEquals(BookingComActivity.class.getName(), started(a));
        assertTrue(route(web, "torsarix://booking_order_list"));
        assertEquals(BookingRegervationActivity.class.getName(), started(a));
        // A product page is not loaded here; it goes to DetailActivity with the rewritten address
        // and service type ST.
        assertTrue(route(web, "https://service.shop.example/m/?pn=product.view&pcode=20102"));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://service.shop.example/?_mobilemode=chk&pn=product.view&pcode=20102", detail.getStringExtra("INTENT_URL"));
        assertEquals("ST", detail.getStringExtra("INTENT_SERVICE_TYPE"));
        assertTrue(route(web, "https://service.shop.example/m/?pn=member.login.form"));
        // A login form link starts login for a result with request code 1002.
        assertEquals(1002, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // linktype=out opens the link outside the app; started(a) reports it by its address.
        assertTrue(route(web, "https://event.example.org/promo?linktype=out"));
        assertEquals("https://event.example.org/promo?linktype=out", started(a));
        assertTrue(route(web, "intent://scan#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals("market://details?id=com.example.scanner", started(a));
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.example.scanner";
        // After the package is installed, the same link launches it: the fragment's scheme
        // replaces intent, the package is set and the intent is marked browsable.
        shadowOf(a.getPackageManager()).installPackage(scanner);
        assertTrue(route(web, "intent://scan#Intent;scheme=zxing;package=com.example.scanner;end"));
        Intent app = shadowOf(a).getNextStartedActivity();
        assertEquals("zxing://scan com.example.scanner", app.getDataString() + " " + app.getPackage());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        // standby is the one link here answered false; it restarts from SplashActivity and
        // finishes this screen.
        assertFalse(route(web, "torsarix://standby"));
        assertEquals(SplashActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void certificateConsentLetsOnlyTheErrorItAnswersGoOn() {
        open(6003, "이벤트", WISH, false);
        // Two separate handlers show whether a consent reaches only the handler of the error it
        // was asked about.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class), again = Shadow.newInstanceOf(SslErrorHandler.class);
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, WISH_APP);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, error);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets the dialog's click run before the handler is checked.
        idle();
        assertTrue(shadowOf(handler).wasProceedCalled());
        assertFalse(shadowOf(handler).wasCancelCalled());
        // The same error again, with a new handler, must not go on by itself; it waits for a new
        // consent in a new dialog.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, again, error);
        assertFalse(shadowOf(again).wasProceedCalled());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(again).wasProceedCalled());
    }
}
