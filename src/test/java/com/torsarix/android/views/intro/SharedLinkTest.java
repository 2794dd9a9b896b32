/*
 * Opens IntroActivity with VIEW intents that carry a shared product's query, and follows what it
 * starts by polling the application's record of started activities. With isAct false, the link
 * goes to the main screen with action 3003, and main then opens the detail. With isAct true, the
 * intro finishes at once and the detail opens directly, with no second copy through main. The
 * first two tests clear APPS_FIRST_LOAD so the chain does not stop at the guide.
 */
package com.torsarix.android.views.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.database.AdminDao;
import com.torsarix.android.apps.database.AdminValues;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.main.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.base.PreferenceStore;
import standin.StandInServer;
import testsupport.Fresh;

/** A shared product link (VIEW intent) opening the app. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {
    /**
     * Percent-encoded values that the product checks compare only after Uri has decoded them;
     * main_img is carried along but never checked.
     */
    private static final String QUERY = "?pcode=20101&item_name=%ED%99%8D%EB%8C%80&main_img=https%3A%2F%2Fimg.example%2F20101.jpg";
    private static StandInServer server;
    /**
     * The fresh application from setUp, whose record of started activities the tests poll.
     */
    private TorsaRixApp app;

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
        app = Fresh.app();
        AdminValues admin = AdminDao.getValues(app);
        // isRealServer is turned off and saved through AdminDao.update before any screen reads the
        // admin values.
        admin.isRealServer = false;
        AdminDao.update(app, admin);
        // Each test starts with isAct false; the two in-front tests set it true themselves.
        TorsaRixApp.isAct = false;
    }

    private Intent awaitStarted() throws InterruptedException {
        // Polls for up to 30 seconds in 100 ms steps, idling the main looper each time so posted
        // work can run, and returns the first start found.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
        }
        // Reached only when nothing started within the 30 seconds.
        throw new AssertionError("no activity started");
    }

    private static void assertOpensProduct(Intent detail) {
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        String url = detail.getStringExtra("INTENT_URL");
        // The link's own parameters follow SHARE after an ampersand, so SHARE must already carry a
        // query; the URL doubles as the failure message.
        assertTrue(url, url.startsWith(ServerUrls.ProductUrls.SHARE + "&"));
        // A single Uri decode giving the plain values shows they arrived intact and not encoded
        // twice.
        assertEquals("20101", Uri.parse(url).getQueryParameter("pcode"));
        assertEquals("홍대", Uri.parse(url).getQueryParameter("item_name"));
    }

    @Test
    public void linkOpensTheProductThroughMain() throws Exception {
        PreferenceStore.getInstance().putBoolean("APPS_FIRST_LOAD", false);
        // go_home scheme link; with the guide flag off, the intro's chain ends at the main screen
        // rather than the guide.
        Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("torsarix://go_home" + QUERY))).setup();
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // 3003 is the action main receives for a shared product; main built with this same intent
        // must then open the detail.
        assertEquals(3003, main.getIntExtra("MAIN_ACTION", 0));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertOpensProduct(awaitStarted());
    }

    @Test
    public void linkWhileAppInFrontOpensDetailDirectly() throws Exception {
        PreferenceStore.getInstance().putBoolean("APPS_FIRST_LOAD", false);
        TorsaRixApp.isAct = true;
        // Calls from here on belong to this test alone.
        int before = server.calls().size();
        // The Kakao share link: its own scheme and host, with the execution params ShareActivity sets.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("kakaoappkey://kakaolink" + QUERY))).setup().get();
        assertTrue(intro.isFinishing());
        // Only the detail opens: the finished intro's startup chain must not open it again through main.
        List<Intent> started = new ArrayList<>();
        // Collects every start for three seconds, draining all queued intents after each idle, so
        // a later second detail would also be counted.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(next);
        }
        assertEquals(1, started.size());
        assertOpensProduct(started.get(0));
        List<String> calls = server.calls().subList(before, server.calls().size());
        // The category list is still loaded, but lo_cate_renew, which the launcher chain calls, is
        // not.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("cate_all")));
        assertFalse(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("lo_cate_renew")));
    }

    /** Offline, the finished intro shows no network dialog over the product it opened. */
    @Test
    public void linkWhileAppInFrontAndOfflineShowsNoIntroDialog() throws Exception {
        TorsaRixApp.isAct = true;
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Saved so the finally block can restore connectivity for later tests.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowAlertDialog.reset();
        try {
            Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("kakaoappkey://kakaolink" + QUERY))).setup();
            // Idles for 1.5 seconds so any dialog the intro posts has time to appear before
            // checking that none did.
            for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            shadowOf(cm).setActiveNetworkInfo(connected);
        }
        // The detail still opens while offline, and the dialog record, reset before launch, holds
        // no dialog.
        assertOpensProduct(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
