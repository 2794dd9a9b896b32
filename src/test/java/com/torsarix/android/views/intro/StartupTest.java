/*
 * Launches IntroActivity the way the launcher does and follows each branch of its startup chain
 * against a local server. The server's config sets the version, update and work-hour answers.
 * setUp gives a plain later launch: guide flag off, test server selected, current version 2.6.0,
 * oldest allowed 2.5.0 and no forced update. Each test changes one answer, then waits for the
 * dialog or the next started screen and checks the requests the server recorded.
 */
package com.torsarix.android.views.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.content.Context;

import com.torsarix.android.R;
import com.torsarix.android.apps.database.AdminDao;
import com.torsarix.android.apps.database.AdminValues;
import com.torsarix.android.views.main.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.base.PreferenceStore;
import app.data.LoginUrls;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.Screens;

/** The startup chain from the launcher: every branch IntroActivity can take. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Shared by all tests; the network test replaces it with a fresh instance midway.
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

    @Before
    public void setUp() throws Exception {
        Context app = Fresh.app();
        AdminValues admin = AdminDao.getValues(app);
        admin.isRealServer = false;
        AdminDao.update(app, admin);
        PreferenceStore.getInstance().putBoolean("APPS_FIRST_LOAD", false);
        // With 2.6.0 as current, no update dialog appears and the chain runs straight through;
        // raising android_ver_now to 2.7.0 is enough to offer an update.
        server.config().put("work_start", "0").put("work_stop", "0")
                .put("android_ver_now", "2.6.0").put("android_ver_old", "2.5.0").put("android_update", "N");
    }

    private static IntroActivity launch() {
        // Clears recorded dialogs so dialog() sees only those from this launch.
        ShadowAlertDialog.reset();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
    }

    private static AlertDialog dialog() throws InterruptedException {
        // Waits for a dialog that is actually showing, not merely created.
        Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so the work the button posts has run before the test checks its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLaterLaunchGoesThroughTheChainToTheMainScreen() throws Exception {
        Intent next = Screens.next(launch());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2000, next.getIntExtra("MAIN_ACTION", 0));
        String calls = String.join(" ", server.calls());
        // Requires cate_all, then lo_cate_renew with cuid=6, then login_etc in that order, while
        // allowing other calls in between; the joined log is the failure message.
        assertTrue(calls, calls.matches(".*cate_all\\?.* lo_cate_renew\\?.*cuid=6.* login_etc\\?.*"));
        // After the chain, login URL 1 points at the https service host.
        assertTrue(LoginUrls.get(1).startsWith("https://service.shop.example"));
    }

    @Test
    public void aFirstLaunchOpensTheGuideAndStandbyHoursTheSplash() throws Exception {
        PreferenceStore.getInstance().putBoolean("APPS_FIRST_LOAD", true);
        assertEquals(GuideActivity.class.getName(), Screens.next(launch()).getComponent().getClassName());

        PreferenceStore.getInstance().putBoolean("APPS_FIRST_LOAD", false);
        // work_start 24 puts the launch inside standby hours, so the chain ends at the splash.
        server.config().put("work_start", "24");
        assertEquals(SplashActivity.class.getName(), Screens.next(launch()).getComponent().getClassName());
    }

    @Test
    public void anExpiredVersionOffersOnlyCloseOrUpdate() throws Exception {
        // As text, 2.10.0 sorts below 2.6.0, so only a comparison of the numeric parts treats it
        // as newer and shows the expiry dialog.
        server.config().put("android_ver_old", "2.10.0").put("android_ver_now", "2.10.0");
        int seen = server.calls().size();
        IntroActivity intro = launch();
        AlertDialog dialog = dialog();

        assertEquals(intro.getString(R.string.intro_new), shadowOf(dialog).getTitle());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(intro.isFinishing());
        // Closing ends the chain: no lo_cate_renew call follows the launch.
        assertFalse(server.calls().subList(seen, server.calls().size()).toString().contains("lo_cate_renew"));
    }

    @Test
    public void anOptionalUpdateCanBeSkippedAndAForcedOneCannot() throws Exception {
        server.config().put("android_ver_now", "2.7.0");
        IntroActivity intro = launch();
        AlertDialog optional = dialog();
        // For an optional update, the negative button is labelled continue and leads on to the
        // main screen.
        assertEquals(intro.getString(R.string.intro_continue), optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        click(optional, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), Screens.next(intro).getComponent().getClassName());

        // android_update Y with the same 2.7.0 makes the update forced, and the negative button
        // only closes.
        server.config().put("android_update", "Y");
        IntroActivity forced = launch();
        AlertDialog dialog = dialog();
        assertEquals(forced.getString(R.string.intro_close), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(forced.isFinishing());
    }

    @Test
    public void noNetworkOrAFailedCallOffersRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved and restored so the second launch below is online again.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        IntroActivity offline = launch();
        assertEquals(offline.getString(R.string.network_error_disconnected), shadowOf(dialog()).getMessage());
        shadowOf(cm).setActiveNetworkInfo(connected);

        String port = String.valueOf(server.port());
        // The port is read before stopping; the HTTP proxy properties then send requests to that
        // closed port, so the startup calls fail to connect.
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        IntroActivity failed;
        AlertDialog retry;
        try {
            failed = launch();
            retry = dialog();
        } finally {
            // Restarted in finally so the retry and the rest of the class have a server even if no
            // dialog appeared.
            server = StandInServer.start();
        }
        assertEquals(failed.getString(R.string.network_error_default), shadowOf(retry).getMessage());
        // Retry runs the chain again, and this time it reaches the main screen.
        click(retry, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), Screens.next(failed).getComponent().getClassName());
    }
}
