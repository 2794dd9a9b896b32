/*
 * Opens LogOnActivity the way the login screen does: it clicks the join link and builds the
 * activity from the intent that was started. It then calls the page's WebViewClient directly with
 * app-scheme and site links. The tests cover a login link that takes over a server session, links
 * that close with RESULT_OK, the standby restart at the splash, the certificate-error prompt, and
 * site links loaded in place with the mobile-mode rewrite. login, waitFor and the certificate
 * check come from the Screens base class.
 */
package com.torsarix.android.views.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsarix.android.R;
import com.torsarix.android.views.intro.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.request.LoginRequest;
import app.data.UserSession;
import app.data.response.AuthResponse;
import app.network.RequestDispatcher;
import testsupport.Result;

/** LogOnActivity's URL hooks, on the join page as LoginActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class LogOnActivityTest extends Screens {
    private LogOnActivity page;
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        LoginActivity login = login();
        login.findViewById(R.id.tv_login_join).performClick();
        // Building from the started intent keeps the extras the login screen set, so the page gets
        // the same URL as in the app.
        page = Robolectric.buildActivity(LogOnActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        web = page.findViewById(R.id.wv_logon);
        client = shadowOf(web).getWebViewClient();
    }

    /** The page's login_success link carries a server session: the app takes it as its own and fetches the name. */
    @Test
    public void loginSuccessLinkLogsTheMemberIn() throws Exception {
        // A real login through the dispatcher gives a member id and session the server accepts;
        // these go into the login_success link below.
        Result auth = new Result();
        LoginRequest request = new LoginRequest(auth);
        request.setData("", "junho.park@example.com", "junho5678");
        RequestDispatcher.getInstance().add(request);
        AuthResponse member = (AuthResponse) auth.await().data;

        assertTrue(client.shouldOverrideUrlLoading(web, "torsarix://login_success?auth_memberid=" + member.auth_memberid
                + "&auth_memberid_sess=" + member.auth_memberid_sess));
        // The page finishes only after its follow-up work, so the test waits on isFinishing
        // instead of asserting at once.
        waitFor(page::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("tx1002", UserSession.getsInstance().getUserId());
        assertEquals("박준호", UserSession.getsInstance().getUserName());
        // The cookie is built from the link's two values, id first and then session, joined by ";
        // ".
        assertEquals("auth_memberid=tx1002; auth_memberid_sess=" + member.auth_memberid_sess, UserSession.getsInstance().getCookie());
    }

    /** Join done and a link to the login page both close the page with OK. */
    @Test
    public void joinDoneAndLoginPageCloseWithOk() {
        assertTrue(client.shouldOverrideUrlLoading(web, "torsarix://go_home?type=join"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The first page is finished, so a second page is built from the same intent to try the
        // login-page link on a live activity.
        LogOnActivity second = Robolectric.buildActivity(LogOnActivity.class, page.getIntent()).setup().get();
        WebView secondWeb = second.findViewById(R.id.wv_logon);
        assertTrue(shadowOf(secondWeb).getWebViewClient().shouldOverrideUrlLoading(secondWeb, "https://service.shop.example/m/?pn=member.login.form"));
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
    }

    @Test
    public void everyCertificateErrorAsks() {
        assertEachCertificateErrorAsks(web);
    }

    @Test
    public void standbyRestartsAtTheSplash() {
        // The query's values are passed along, but only the restart is checked: a SplashActivity
        // intent with CLEAR_TOP, and this page finishing.
        client.shouldOverrideUrlLoading(web, "torsarix://standby?server_time=2024-05-01%2003:00:00&work_start=6");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());
    }

    @Test
    public void otherLinksLoadInPlaceInAppMode() {
        // A /m/ link becomes the site root with _mobilemode=chk before the original query and
        // loads in the same WebView; returning true means the client handled it.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://service.shop.example/m/?pn=member.agree"));
        assertEquals("https://service.shop.example/?_mobilemode=chk&pn=member.agree", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());
    }
}
