/*
 * Sends request classes through RequestDispatcher to a LocalServer and checks three things: the
 * recorded request lines, the code handed to a Result, and the stores the responses fill. Every
 * test gets a new server before it starts and closes it afterwards. ServerUrls is static, so all
 * of that test's requests reach this server. The codes checked here are 1 for SUCCESS, 0 for a
 * FAIL body, the HTTP status after three attempts, and -1 when no connection can be made.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torsarix.android.apps.common.ServerUrls;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.request.CategoryAllRequest;
import app.api.request.CategoryRenewRequest;
import app.data.CategoryCache;
import app.data.StandbyTime;
import app.data.UserSession;
import app.data.VersionManager;
import testsupport.Fresh;
import testsupport.LocalServer;
import testsupport.Result;

/** The request classes over the dispatcher against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    /**
     * A new server per test, so server.requests always starts empty.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Fresh.app();
        server = new LocalServer();
        ServerUrls.HOST_URL = server.url();
        ServerUrls.isSSL = false;
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void getSendsTheQueryAndStoresTheDecodedBody() throws Exception {
        server.json = "{\"result\":\"SUCCESS\",\"cuid\":\"14\",\"category\":[{\"cate_code\":\"2\",\"cate_name\":\"모텔 & 호텔\"}]}";
        Result result = new Result();
        CategoryRenewRequest request = new CategoryRenewRequest(result);
        // The cuid passed here becomes the cuid parameter in the GET query, as the recorded line
        // shows.
        request.setData("14");
        RequestDispatcher.getInstance().add(request);

        assertEquals(1, result.await().code);
        // Each recorded line holds the method, the path with its query, the Cookie header and the
        // body length. With no session cookie set, the header shows as null.
        assertEquals("GET /api/api_json_new.php?type=lo_cate_renew&cuid=14 cookie=null body=0", server.requests.get(0));
        // The category list from the response lands in CategoryCache, and the ampersand inside the
        // name comes through unchanged.
        assertEquals("모텔 & 호텔", CategoryCache.get().get(0).cate_name);
    }

    @Test
    public void postCarriesTheSessionCookieAndFillsTheStores() throws Exception {
        // The cookie set on the session must show up on the POST, which ties the dispatcher to
        // UserSession.
        UserSession.getsInstance().setCookies("auth_memberid=m1; auth_memberid_sess=s1");
        server.json = "{\"result\":\"SUCCESS\","
                + "\"standby\":{\"server_time\":\"2026-12-15 03:10:00\",\"work_start\":\"6\",\"work_stop\":\"0\"},"
                + "\"version\":{\"android_ver_now\":\"2.6.0\",\"android_ver_old\":\"2.0.0\",\"android_update\":\"N\"},"
                + "\"location\":[{\"cuid\":\"6\",\"city_name\":\"서울\",\"main_yn\":\"Y\"}]}";
        Result result = new Result();
        RequestDispatcher.getInstance().add(new CategoryAllRequest(result));

        assertEquals(1, result.await().code);
        assertEquals("POST /api/api_json.php?type=cate_all cookie=auth_memberid=m1; auth_memberid_sess=s1 body=0",
                server.requests.get(0));
        // The standby and version objects of this one response reach StandbyTime and
        // VersionManager. The location list is sent but not checked here.
        assertTrue(StandbyTime.check());
        assertEquals(VersionManager.NONE, VersionManager.check());
    }

    @Test
    public void aRefusalReportsZero() throws Exception {
        // A body whose result is FAIL is reported as 0, not as the code field the body carries.
        server.json = "{\"result\":\"FAIL\",\"code\":\"9\",\"msg\":\"no\"}";
        Result result = new Result();
        RequestDispatcher.getInstance().add(new CategoryAllRequest(result));

        assertEquals(0, result.await().code);
    }

    @Test
    public void aFailingStatusIsRetriedThreeTimesThenPassedOn() throws Exception {
        server.status = 500;
        Result result = new Result();
        RequestDispatcher.getInstance().add(new CategoryRenewRequest(result));

        // After the failing attempts the code is the HTTP status itself, 500, and no data is set.
        // The three recorded requests count the attempts.
        assertEquals(500, result.await().code);
        assertNull(result.data);
        assertEquals(3, server.requests.size());
    }

    @Test
    public void removingTheRunningHeadKeepsTheTaskBehindIt() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch removed = new CountDownLatch(1);
        Result first = new Result();
        Result second = new Result();
        // This anonymous subclass blocks inside prepare until the test has queued a second request
        // and removed index 0, which is the task already running.
        RequestDispatcher.getInstance().add(new CategoryRenewRequest(first) {
            @Override
            protected void prepare() {
                super.prepare();
                started.countDown();
                try {
                    removed.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertTrue(started.await(30, TimeUnit.SECONDS));
        RequestDispatcher.getInstance().add(new CategoryRenewRequest(second));
        // remove(0) hits the running head. The asserts below require that it still finishes and
        // that the request queued behind it runs too, giving two server requests.
        RequestDispatcher.getInstance().remove(0);
        removed.countDown();

        assertEquals(1, first.await().code);
        assertEquals(1, second.await().code);
        assertEquals(2, server.requests.size());
    }

    @Test
    public void anUnreachableHostReportsMinusOne() throws Exception {
        // With the server closed before sending, nothing listens at the URL, so the connection
        // fails and the code is -1.
        server.close();
        Result result = new Result();
        RequestDispatcher.getInstance().add(new CategoryRenewRequest(result));

        assertEquals(-1, result.await().code);
    }
}
