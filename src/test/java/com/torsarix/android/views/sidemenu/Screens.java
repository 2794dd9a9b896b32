/*
 * Shared base and helpers for the side-menu screen tests. Subclasses get one StandInServer for the
 * whole test class, started before the first test and stopped after the last. Before each test the
 * app is rebuilt as a signed install on the dev host, with plain HTTP. The static helpers run the
 * looper until a condition holds, read the tracker's last hit, check that certificate errors wait
 * for consent, and log a member in through LoginActivity's own form.
 */
package com.torsarix.android.views.sidemenu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import testsupport.Fresh;

/**
 * What the side-menu tests share: the app pointed at the stand-in server, waiting, a login as a member does it.
 * Tests that talk to the server extend it: one stand-in server per test class.
 */
abstract class Screens {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts before any test of the class, so setUpApp can point the app at it.
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpApp() throws Exception {
        // fresh resets the app's singletons and preferences, so each test begins logged out
        // whatever the previous test did.
        fresh();
    }

    /** A fresh app on the dev host, as IntroActivity.initConfig sets it when isRealServer is false. */
    static void fresh() throws Exception {
        Application app = Fresh.app();
        // An installed app is signed (LoginActivity logs its key hash); Robolectric's package has no signature.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The hex string only gives the package some signature to read; nothing here checks its
        // value.
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Static fields outlive each test in Robolectric, so the host and the SSL flag are set
        // again every time.
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The looping itself is done by testsupport.Screens.until.
        testsupport.Screens.until(condition);
    }

    /** The screen name of the last hit the app's tracker sent. */
    static String lastScreenName(Activity screen) {
        List<Map<String, String>> hits = ((TorsaRixApp) screen.getApplication()).getTracker(TrackerType.APP_TRACKER).getSentHits();
        // Reads the last sent hit. A screen that sent no hit makes get(-1) throw
        // IndexOutOfBoundsException.
        return hits.get(hits.size() - 1).get("screenName");
    }

    /** Two certificate errors on the page in turn: each waits for the consent dialog and goes on only on its agree. */
    static void assertEachCertificateErrorAsks(WebView web) {
        // Two rounds on the same WebView: the second would pass without a dialog if the first
        // agreement were remembered.
        for (int i = 0; i < 2; i++) {
            SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
            // No certificate is given; the client only needs the error type and URL.
            SslError error = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://service.shop.example/");
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, error);
            // While the dialog is open the handler must be untouched, so the page neither goes on
            // nor is cancelled.
            assertFalse(shadowOf(handler).wasProceedCalled() || shadowOf(handler).wasCancelCalled());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The looper is idled so the work posted by the dialog's click runs before the handler
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(handler).wasProceedCalled());
            assertFalse(shadowOf(handler).wasCancelCalled());
        }
    }

    /** LoginActivity as MainActivity's side menu opens it. */
    static LoginActivity login() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // The side menu passes INTENT_TYPE false; SettingActivityTest checks the same extra on the
        // intent it sends.
        intent.putExtra("INTENT_TYPE", false);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Types e-mail and password into LoginActivity, presses its button and waits until it closes. */
    static LoginActivity logIn(String email, String password) throws InterruptedException {
        LoginActivity screen = login();
        ((EditText) screen.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_login_password)).setText(password);
        screen.findViewById(R.id.rl_login_button).performClick();
        // LoginActivity finishes only after the server's answer reaches the main thread, so the
        // test waits on isFinishing.
        waitFor(screen::isFinishing);
        return screen;
    }
}
