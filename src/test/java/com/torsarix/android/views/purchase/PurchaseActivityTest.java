/*
 * Drives PurchaseActivity under Robolectric against a server that is started once for the class
 * and stopped after it. Before each test, devHost and login run, and then open builds a new
 * activity on CART. Each test acts on the activity's KScrollWebView directly: it hands it link
 * URLs, calls its chrome and web clients' callbacks, or calls its HTMLOUT JavaScript interface. It
 * then checks what the activity loads, starts, finishes or records as analytics. Every call to
 * open replaces both a and web, so a test that reopens must read them again.
 */
package com.torsarix.android.views.purchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLoop.*;
import static testsupport.Screens.until;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.CookieManager;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.intro.SplashActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import standin.StandInServer;

/** The order pages, opened with the cart page URL the product screen sends. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    /**
     * The URL the activity is opened with under INTENT_URL. The first test expects exactly this
     * URL to be loaded and reads the session cookie for it, and the login_success route must load
     * it again.
     */
    static final String CART = "https://service.shop.example/shop/shop.cart.pro.php?mode=order&future_date=2026-03-05";
    static StandInServer server;
    PurchaseActivity a;
    KScrollWebView web;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // devHost and login run before open, so the page is built after they have run; the first
        // test then expects the member id tx1001 in the page's cookie.
        devHost();
        login();
        open();
    }

    void open() {
        // setup takes the activity through create, start and resume, and web is rebound to the new
        // activity's view; routesThePagesLinksByType reopens because each finishing link leaves
        // the previous activity finished.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class).putExtra("INTENT_URL", CART);
        a = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        web = a.findViewById(R.id.kswv_purchase);
    }

    @Test
    public void loadsTheOrderPageWithTheSessionCookie() {
        // Besides loading CART with the member cookie, the page must have a user agent ending in
        // the app's suffix and must refuse mixed HTTP content.
        assertEquals(CART, loaded(web));
        assertTrue(CookieManager.getInstance().getCookie(CART).contains("auth_memberid=tx1001"));
        assertTrue(web.getSettings().getUserAgentString().endsWith(" APP_ST_Android"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    /** An installed payment app's link starts it as a browser would: by its package, as BROWSABLE, with no component. */
    @Test
    public void appLinksStartAsFromABrowser() {
        // One intent: URI that names a component, and two custom-scheme URLs. The component in the
        // first one must be dropped, so the app is started by package alone.
        String[][] links = {{"kvp.jjy.MispAndroid320", "intent://pay#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;component=kvp.jjy.MispAndroid320/.PayActivity;end"},
                {"com.shcard.smartpay", "shinhan-sr-ansimclick://pay?tid=1"}, {"net.nshc.droidxantivirus", "droidxantivirusweb:scan?tid=1"}};
        for (String[] link : links) {
            PackageInfo app = new PackageInfo();
            app.packageName = link[0];
            // Installing the package in the shadow PackageManager makes the app count as
            // installed; without it the same kind of link opens a store page, as
            // routesThePagesLinksByType shows.
            shadowOf(a.getPackageManager()).installPackage(app);
            assertTrue(route(web, link[1]));
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(link[0], started.getPackage());
            assertNull(started.getComponent());
            assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        }
    }

    @Test
    public void theScreenMarkerAlertIsAnsweredAtOnce() {
        // A one-element array lets the lambda given to JsResult record the callback, since a
        // captured local must be effectively final.
        boolean[] answered = {false};
        // Returning true means the activity handled the alert itself, and answered shows that it
        // completed the result without waiting for a user.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, CART, "SCREENID: 300", new JsResult(r -> answered[0] = true)));
        assertTrue(answered[0]);
    }

    @Test
    public void routesThePagesLinksByType() {
        // Each finishing link is tried on a fresh activity, because each one finishes it with
        // RESULT_OK; passing end as the assertion message names the failing link.
        for (String end : new String[]{"torsarix://go_home?type=pay", "torsarix://card_pay?res_cd=0000"}) {
            open();
            assertTrue(route(web, end));
            assertTrue(end, a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        }
        // From here one activity takes a run of links in order. A /m/ page is rewritten to the
        // site root with _mobilemode=chk before its query, login_success reloads CART, an outside
        // https page is started elsewhere, and payment links whose apps are not installed open
        // their store details page.
        open();
        assertTrue(route(web, "https://service.shop.example/m/?pn=shop.order.form&step=2"));
        assertEquals("https://service.shop.example/?_mobilemode=chk&pn=shop.order.form&step=2", loaded(web));
        assertTrue(route(web, "torsarix://login_success"));
        assertEquals(CART, loaded(web));
        assertTrue(route(web, "https://pay.example.net/auth?tid=1"));
        assertEquals("https://pay.example.net/auth?tid=1", started(a));
        assertTrue(route(web, "intent://pay#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end"));
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", started(a));
        // This URL carries no package, yet the store page names one, so the activity maps the
        // scheme to the package itself.
        assertTrue(route(web, "smshinhanansimclick://pay?tid=1"));
        assertEquals("market://details?id=com.shcard.smartpay", started(a));
        assertFalse(a.isFinishing());
        // standby is the only route here that returns false; it starts SplashActivity and finishes
        // this activity.
        assertFalse(route(web, "torsarix://standby"));
        assertEquals(SplashActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void theCompletionPageSendsThePurchaseAnalytics() {
        // Finishing on the order-completion page makes the activity load a javascript: URL calling
        // HTMLOUT.processHTML, which passes the page's HTML back to the app.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://service.shop.example/shop/order.end.php");
        assertTrue(loaded(web).startsWith("javascript:HTMLOUT.processHTML("));
        // The object registered as HTMLOUT is a KScrollWebView, so the test calls processHTML on
        // it directly with hand-built HTML.
        KScrollWebView out = (KScrollWebView) shadowOf(web).getJavascriptInterface("HTMLOUT");
        String page = "<html><body><form>"
                + "<input type='hidden' name='pcode' value='20101'><input name='category' value='2'><input name='cnt' value='2'>"
                + "<input name='price' value='356000'><input name='pname' value='홍대 리버뷰 호텔'><input name='ordernum' value='A1'>";
        // A price written with decimals, or none, is read without failing; only a priced order is sent.
        int before = hits(a).size();
        out.processHTML(page.replace("'356000'", "''"));
        out.processHTML(page.replace("'356000'", "'356000.00'"));
        assertEquals(before + 2, hits(a).size());
        out.processHTML(page);
        List<Map<String, String>> hits = hits(a);
        // A full order leaves two hits last: the visit, named after the purchase screen plus "/"
        // and pcode, and then the transaction.
        Map<String, String> visit = hits.get(hits.size() - 2), sale = hits.get(hits.size() - 1);
        assertEquals(a.getString(R.string.analytics_screen_korea_purchase) + "/20101", visit.get("screenName"));
        assertEquals("transaction", sale.get("screenName"));
        assertEquals("purchase", sale.get("productAction"));
        assertEquals("A1", sale.get("transactionId"));
        // Revenue is price as a double, 356000.0; the unit price is revenue divided by cnt, 356000
        // / 2 = 178000.0; the quantity is cnt as written.
        assertEquals("356000.0", sale.get("transactionRevenue"));
        assertEquals("178000.0", sale.get("product1.price"));
        assertEquals("2", sale.get("product1.quantity"));
    }
}
