/*
 * Exercises the first-run guide and the standby splash against one local server shared by the
 * whole class. The guide's target depends on the standby times stored through StandbyTime: with
 * opening at 6, a server time of 12:00 sends it to the main screen and 03:00 sends it to the
 * splash. The splash tests instead set server_time and work_start on the server config. When done,
 * they put back an empty time and 0 so later tests are not left in standby hours.
 */
package com.torsarix.android.views.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torsarix.android.R;
import com.torsarix.android.views.main.BookingComActivity;
import com.torsarix.android.views.main.MainActivity;
import com.torsarix.android.views.sidemenu.OrderResultActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import app.api.request.StandbyRequest;
import app.network.RequestDispatcher;

import app.base.PreferenceStore;
import app.data.StandbyTime;
import app.data.response.WorkTime;
import com.torsarix.android.apps.common.ServerUrls;
import standin.StandInServer;
import testsupport.Result;
import testsupport.Fresh;
import testsupport.Screens;

/** The guide pages and the standby splash with its countdown and order lookup. */
@RunWith(RobolectricTestRunner.class)
public class GuideSplashTest {
    /**
     * Started once before the first test and stopped after the last, so every test sees the calls
     * and config left by earlier ones; the test that counts calls takes its starting count first.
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

    @After
    public void tearDown() {
        // Null makes the JVM fall back to the zone from the system settings, so the zone forced in
        // setUp does not carry into other test classes.
        TimeZone.setDefault(null);
    }

    @Before
    public void setUp() {
        // The countdown is written for the phones it runs on, set to Korean time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        Fresh.app();
        // A plain http host with SSL off, set before any screen in the test builds its request
        // URLs.
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
    }

    /**
     * Sends a three-event swipe at height 100 over 100 ms: down at fromX, move at the midpoint, up
     * at toX. A fromX larger than toX, as in 600 to 300, swipes left and shows the next page; the
     * reverse returns to the previous one.
     */
    private static void fling(ViewFlipper flipper, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /**
     * Stores opening at 6 and closing at 0 so only the given server time decides whether the guide
     * sees standby hours: 03:00 is before opening, 12:00 is not.
     */
    private static void standbyAt(String serverTime) {
        WorkTime times = new WorkTime();
        times.server_time = serverTime;
        times.work_start = "6";
        times.work_stop = "0";
        StandbyTime.set(times);
    }

    /**
     * Returns the resource id the dot's drawable was created from, so a test can tell which dot
     * image is lit.
     */
    private static int image(GuideActivity guide, int id) {
        return shadowOf(((ImageView) guide.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theGuideSwipesThroughSixPagesAndStartsTheApp() throws Exception {
        standbyAt("2026-12-15 12:00:00");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewFlipper flipper = guide.findViewById(R.id.vf_guide);
        assertEquals(6, flipper.getChildCount());

        // A 300-pixel leftward swipe advances from page 0 to page 1 and lights the second dot; the
        // rightward swipe back restores page 0 and the first dot.
        fling(flipper, 600, 300);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(R.drawable.tu_dot2_on, image(guide, R.id.iv_dot_2));
        fling(flipper, 300, 600);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(R.drawable.tu_dot1_on, image(guide, R.id.iv_dot_1));

        guide.findViewById(R.id.rll_outbound_reserve).performClick();
        // getNextStartedActivity consumes each start, so the booking intent is taken here and the
        // next read sees only the main-screen start.
        assertEquals(BookingComActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        guide.findViewById(R.id.rll_today_presents).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2000, main.getIntExtra("MAIN_ACTION", 0));
        // The default of true means a false here proves the guide wrote the flag, which keeps
        // later launches away from the guide.
        assertFalse(PreferenceStore.getInstance().getBoolean("APPS_FIRST_LOAD", true));
    }

    @Test
    public void theGuideGoesToTheSplashInStandbyHours() {
        // 03:00 falls before the opening at 6, so the same button leads to the splash instead of
        // the main screen.
        standbyAt("2026-12-15 03:00:00");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.rll_today_presents).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSplashCountsDownToOpeningThenOpensMain() throws Exception {
        // With the server two seconds short of opening at 6, the countdown needs only a couple of
        // ticks. Waiting for 00:00:01 proves it is ticking before the main-screen start is
        // awaited.
        server.config().put("server_time", "2026-12-15 05:59:58").put("work_start", "6");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TextView time = splash.findViewById(R.id.tv_splash_time);
            Screens.until(() -> "00:00:01".contentEquals(time.getText()));
            Intent main = Screens.next(splash);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals("00:00:00", time.getText().toString());
            // The final tick leaves the label at zero and in red even after the main screen has
            // been started.
            assertEquals(Color.RED, time.getCurrentTextColor());
        } finally {
            // Restores the defaults the other tests rely on, even when an assertion above fails.
            server.config().put("server_time", "").put("work_start", "0");
        }
    }

    /** A splash closed before the standby answer comes takes none: no countdown, and the request is not sent again. */
    @Test
    public void theSplashClosedBeforeTheAnswerTakesNone() throws Exception {
        server.config().put("server_time", "2026-12-15 03:00:00").put("work_start", "6");
        try {
            // Only standby calls are counted, starting from the total already logged, since the
            // shared server's log holds calls from earlier tests.
            long before = server.calls().stream().filter(c -> c.startsWith("standby?")).count();
            CountDownLatch hold = new CountDownLatch(1);
            // A request ahead in the app's one queue keeps the splash's answer back until the splash is gone.
            RequestDispatcher.getInstance().add(new StandbyRequest((task, code, result) -> {
                try { hold.await(); } catch (InterruptedException e) { }
            }));
            // The splash is created, started, paused, stopped and destroyed in one go, all before
            // the latch opens.
            Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
            hold.countDown();
            Result last = new Result();
            // Queued behind the splash's request, so once this answer arrives the splash's answer
            // has also been delivered.
            RequestDispatcher.getInstance().add(new StandbyRequest(last));
            last.await();
            // Three standby calls are expected: the blocking one, the splash's single one and this
            // last one. A fourth would mean the splash sent its request again.
            assertEquals(before + 3, server.calls().stream().filter(c -> c.startsWith("standby?")).count());
        } finally {
            server.config().put("server_time", "").put("work_start", "0");
        }
    }

    @Test
    public void theSplashLooksUpAnOrderAndOpensBooking() throws Exception {
        // Three hours before opening, so the countdown's first ticks read 02:59 and some seconds.
        server.config().put("server_time", "2026-12-15 03:00:00").put("work_start", "6");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView time = splash.findViewById(R.id.tv_splash_time);
        Screens.until(() -> time.getText().toString().startsWith("02:59"));
        // The defaults are restored here, once the countdown is running, rather than at the end of
        // the test.
        server.config().put("server_time", "").put("work_start", "0");
        splash.findViewById(R.id.tv_splash_confirm).performClick();
        // With the code field empty, confirm starts nothing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        ((EditText) splash.findViewById(R.id.et_splash_code)).setText("20261215001");
        // A filled code opens the order result screen and passes the code unchanged as ORDER_NUM.
        splash.findViewById(R.id.tv_splash_confirm).performClick();
        Intent order = shadowOf(splash).getNextStartedActivity();
        assertEquals(OrderResultActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("20261215001", order.getStringExtra("ORDER_NUM"));

        // The booking button opens the booking screen straight from the splash.
        splash.findViewById(R.id.tv_splash_booking).performClick();
        assertEquals(BookingComActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
