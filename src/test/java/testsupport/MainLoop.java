/*
 * Helpers for tests that drive screens through the main looper: point a fresh app at the dev host,
 * run pending main-thread work, and route links through a WebView's client. They also read the
 * last loaded URL, the next started screen and the tracker's hits. login() signs the member in
 * with a LoginRequest and stores the session and cookies itself, so a test can start logged in
 * without LoginActivity.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.torsarix.android.apps.common.*;

import java.util.*;
import java.util.function.BooleanSupplier;

import app.api.request.LoginRequest;
import app.data.UserSession;
import app.data.response.AuthResponse;
import app.network.RequestDispatcher;

/** Runs the main looper while the app's threads work; drives web pages by their links; logs a member in. */
public final class MainLoop {

    /** Fresh app, pointed at the stand-in server as IntroActivity.initConfig does for the dev host. */
    public static void devHost() {
        // Same setup as Screens.fresh, but without installing a package signature.
        Fresh.app();
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
    }

    public static void idle() {
        // Runs every task already due on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page navigating to url. */
    public static boolean route(WebView web, String url) {
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // The looper is idled so whatever the client posted, such as a started screen or a finish,
        // has happened by the time the result is returned.
        idle();
        return handled;
    }

    public static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The next screen started: its class, or an outside app's data. */
    public static String started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // An implicit intent, such as a market link, has no component, so its data string is
        // returned instead. The intent is removed from Robolectric's list as it is read.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    public static List<Map<String, String>> hits(Activity a) {
        return ((TorsaRixApp) a.getApplication()).getTracker(TrackerType.APP_TRACKER).getSentHits();
    }

    /** Logs a member in on the stand-in server and keeps the session as LoginActivity does. */
    public static void login() throws InterruptedException {
        Result result = new Result();
        LoginRequest request = new LoginRequest(result);
        request.setData("", "minji.kim@example.com", "minji1234");
        RequestDispatcher.getInstance().add(request);
        // Waits on the Result for the dispatcher's answer; the data is cast to AuthResponse.
        AuthResponse auth = (AuthResponse) result.await().data;
        UserSession.getsInstance().set(auth.auth_memberid, auth.auth_memberid_sess, auth.grade);
        // Both the session and its cookies are set, so later requests carry the member's cookie.
        UserSession.getsInstance().updateCookies(auth.auth_memberid, auth.auth_memberid_sess);
    }
}
