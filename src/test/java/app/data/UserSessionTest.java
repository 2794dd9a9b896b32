/*
 * Checks that UserSession keeps a login after its singleton is rebuilt, rewrites its auth cookies
 * in place, and fetches the member name over HTTP. reopened() forces getsInstance to build a new
 * session, so a login can carry over only through state stored outside the object. The last test
 * points ServerUrls at a LocalServer and waits on a latch for the setUserName callback. It then
 * checks the callback count, the result code, the stored name and the request the server recorded.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torsarix.android.apps.common.ServerUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import testsupport.Fresh;
import testsupport.LocalServer;

/** The login session: persistence, cookies, logout and the member name. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Before
    public void setUp() {
        Fresh.app();
    }

    /**
     * Clears the private static sInstance by reflection, so the next getsInstance call has to
     * construct a session again, as after an app restart. This helper stops working if that field
     * is renamed.
     */
    private static UserSession reopened() throws Exception {
        Field field = UserSession.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
        return UserSession.getsInstance();
    }

    @Test
    public void aLoginSurvivesARestartAndLogoutEndsIt() throws Exception {
        UserSession session = UserSession.getsInstance();
        assertFalse(session.isLogOn());
        session.set("m100", "sess1", "Normal");
        session.setCookies("PHPSESSID=abc");

        // The new instance has nothing in memory from the first one, so isLogOn being true proves
        // that set and setCookies wrote the login somewhere lasting.
        UserSession again = reopened();
        assertTrue(again.isLogOn());
        assertEquals("m100", again.getUserId());

        again.logout();
        assertFalse(again.isLogOn());
        assertFalse(again.hasCookies());
    }

    @Test
    public void authCookiesAreReplacedInsideTheCookieString() {
        UserSession session = UserSession.getsInstance();
        // The cookie string has three pairs, and the two auth pairs hold old values that
        // updateCookies must replace.
        session.setCookies("PHPSESSID=abc; auth_memberid=old; auth_memberid_sess=olds");
        // Only the values of auth_memberid and auth_memberid_sess change; PHPSESSID and the order
        // of the pairs stay as they were.
        session.updateCookies("m1", "s1");

        assertEquals("PHPSESSID=abc; auth_memberid=m1; auth_memberid_sess=s1", session.getCookie());
        assertEquals("auth_memberid_sess=s1", session.getCookie("auth_memberid_sess"));
        // A cookie name that is not in the string yields an empty string rather than null.
        assertEquals("", session.getCookie("missing"));
        assertEquals(session.getCookie(), session.getCookieMap().get("Cookie"));
    }

    @Test
    public void theMemberNameIsFetchedWithTheCookieAndReportedOnce() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // ServerUrls fields are static, so from here on every request in the process goes to
            // this plain-HTTP local server.
            ServerUrls.HOST_URL = server.url();
            ServerUrls.isSSL = false;
            server.json = "{\"result\":\"SUCCESS\",\"get_name\":{\"name\":\"홍길동\",\"grade\":\"Premium\"}}";
            UserSession session = UserSession.getsInstance();
            session.setCookies("auth_memberid=m1; auth_memberid_sess=s1");

            AtomicInteger calls = new AtomicInteger();
            AtomicInteger code = new AtomicInteger();
            CountDownLatch done = new CountDownLatch(1);
            session.setUserName(resultCode -> {
                calls.incrementAndGet();
                code.set(resultCode);
                done.countDown();
            });
            assertTrue(done.await(30, TimeUnit.SECONDS));
            // The extra pause after the latch gives a second callback time to arrive, so the count
            // of one below shows the result is reported only once.
            Thread.sleep(300);

            assertEquals(1, calls.get());
            assertEquals(1, code.get());
            assertEquals("홍길동", session.getUserName());
            // The recorded request line shows that the get_name call carried the session cookie
            // exactly as set above.
            assertTrue(server.requests.get(0).contains("type=get_name cookie=auth_memberid=m1; auth_memberid_sess=s1"));
        }
    }
}
