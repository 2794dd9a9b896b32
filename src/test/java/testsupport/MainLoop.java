package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torsarix.android.apps.common.ServerUrls;

import java.util.function.BooleanSupplier;

import app.api.request.LoginRequest;
import app.data.UserSession;
import app.data.response.AuthResponse;
import app.network.RequestDispatcher;

/**
 * Runs the main looper while the app's network thread and timers work, and logs a member in
 * the way LoginActivity does.
 */
public final class MainLoop {

    /** Points the app at the stand-in server, as IntroActivity.initConfig does for the dev host. */
    public static void devHost() {
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            Thread.sleep(20);
        }
    }

    /** Logs in against the stand-in server and keeps the session and cookies as LoginActivity does. */
    public static void login(String email, String password) throws InterruptedException {
        Result result = new Result();
        LoginRequest request = new LoginRequest(result);
        request.setData("", email, password);
        RequestDispatcher.getInstance().add(request);
        AuthResponse auth = (AuthResponse) result.await().data;
        UserSession.getsInstance().set(auth.auth_memberid, auth.auth_memberid_sess, auth.grade);
        UserSession.getsInstance().updateCookies(auth.auth_memberid, auth.auth_memberid_sess);
    }
}
