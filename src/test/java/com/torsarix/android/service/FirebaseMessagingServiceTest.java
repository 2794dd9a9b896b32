/*
 * Starts the push service the way the platform delivers a message, with an intent whose extras are
 * the message, and follows what the app does next. With the app in front and the screen on, a push
 * screen appears; otherwise a notification is posted, and its tap leads through the intro and main
 * screens to the product detail. The payload must hold a "default" object, either in the data
 * extras or inside the notification body; when both exist, the data version wins. A new token is
 * sent to the server started once for the class and stored in the admin values and the
 * preferences. ServerUrls and TorsaRixApp.isAct are static, so setUp resets them before every
 * test.
 */
package com.torsarix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.database.AdminDao;
import com.torsarix.android.apps.database.AdminValues;
import com.torsarix.android.apps.push.PushMessage;
import com.torsarix.android.apps.push.ShowPushActivity;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.intro.IntroActivity;
import com.torsarix.android.views.main.MainActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.base.PreferenceStore;
import app.data.PushSettings;
import app.data.VersionManager;
import standin.StandInServer;
import testsupport.Fresh;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    /**
     * A product push. pcode holds a full product URL rather than a bare code, and both prices
     * arrive as formatted text with commas.
     */
    private static final String PRODUCT = "{\"alert\":\"특가\",\"contents\":\"오늘만 31% 할인\",\"item_name\":\"홍대 리버뷰 호텔\","
            + "\"pcode\":\"https://service.shop.example/m/?pn=product.view&pcode=20101\",\"price_org\":\"130,000\","
            + "\"price_p\":\"89,000\",\"title\":\"홍대 리버뷰 특가\",\"push_type\":\"product\"}";
    /**
     * Shared by every test in the class. Its data() shows what the token registration sent.
     */
    private static StandInServer server;
    private TorsaRixApp app;
    private NotificationManager notifications;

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
        // What IntroActivity.initConfig sets for the dev host (admin isRealServer false).
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
        // With isAct false the app counts as not in front. Tests that expect the push screen set
        // it to true.
        TorsaRixApp.isAct = false;
        // The screen starts as on; payloadRules turns it off to force a notification.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        notifications = app.getSystemService(NotificationManager.class);
    }

    /** Starts the service the way the platform delivers a push: the extras are the message. */
    private static void deliver(Intent push) {
        // create followed by startCommand is the path an incoming message takes into the service.
        Robolectric.buildService(FirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    private static Intent message(String key, String value) {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra(key, value);
    }

    private Intent started() {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
        // the next started activity, or null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next activity the app starts, waiting while the app's network thread works. */
    private Intent awaitStarted() throws InterruptedException {
        // Polls for up to thirty seconds and idles the main looper each round so posted work can
        // run, because the next screen starts only after the app's network thread returns.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = started();
            if (next != null) return next;
        }
        // Fails the test rather than returning null when nothing starts in time.
        throw new AssertionError("no activity started");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pushInFrontShowsPushScreenThatOpensTheProduct() {
        // With the app in front and the screen on, the push opens ShowPushActivity and posts no
        // notification.
        TorsaRixApp.isAct = true;
        deliver(message("default", PRODUCT));
        Intent shown = started();
        assertEquals(ShowPushActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(0, shadowOf(notifications).size());

        ShowPushActivity screen = Robolectric.buildActivity(ShowPushActivity.class, shown).setup().get();
        assertEquals("홍대 리버뷰 특가", text(screen, R.id.tv_push_contents_title));
        assertEquals("오늘만 31% 할인", text(screen, R.id.tv_push_contents_usp));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_push_contents_price).getVisibility());
        TextView org = screen.findViewById(R.id.tv_push_contents_price_org);
        assertEquals("130,000", org.getText().toString());
        // The original price carries exactly one strikethrough span, set beside the plain sale
        // price.
        assertEquals(1, ((Spanned) org.getText()).getSpans(0, org.length(), StrikethroughSpan.class).length);
        assertEquals("89,000", text(screen, R.id.tv_push_contents_price));
        screen.findViewById(R.id.bt_push_contents_detail).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the pushed product URL, with item_name added as a query
        // parameter next to pcode.
        Uri url = Uri.parse(detail.getStringExtra("INTENT_URL"));
        assertEquals("20101", url.getQueryParameter("pcode"));
        assertEquals("홍대 리버뷰 호텔", url.getQueryParameter("item_name"));
        // Opening the product also finishes the push screen.
        assertTrue(screen.isFinishing());

        // Any other push shows no prices; its button and the close button only close.
        deliver(message("default", PRODUCT.replace("\"product\"", "\"notice\"")));
        // The product push's screen was already taken from the queue above, so started() now
        // returns the notice push's screen.
        ShowPushActivity notice = Robolectric.buildActivity(ShowPushActivity.class, started()).setup().get();
        assertEquals(View.GONE, notice.findViewById(R.id.ll_push_contents_price).getVisibility());
        assertEquals("확인", text(notice, R.id.bt_push_contents_detail));
        notice.findViewById(R.id.bt_push_close).performClick();
        assertTrue(notice.isFinishing());
        assertNull(shadowOf(notice).getNextStartedActivity());
    }

    @Test
    public void pushNotInFrontPostsNotificationWhoseTapOpensTheProduct() throws Exception {
        AdminValues admin = AdminDao.getValues(app);
        // isRealServer false matches the dev host that setUp sets, which IntroActivity relies on
        // when the tap below starts it.
        admin.isRealServer = false;
        AdminDao.update(app, admin);
        PreferenceStore.getInstance().putBoolean("APPS_FIRST_LOAD", false);
        // An earlier push whose notification the new one replaces: the tap opens the new one.
        deliver(message("default", PRODUCT.replace("pcode=20101", "pcode=20102")));
        deliver(message("default", PRODUCT));
        assertNull(started());
        // Both pushes are posted under id 1000, so the second replaces the first and its tap
        // carries pcode 20101.
        Notification posted = shadowOf(notifications).getNotification(1000);
        assertEquals("Torsarix_channel", posted.getChannelId());
        assertEquals("홍대 리버뷰 특가", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("오늘만 31% 할인", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationChannel channel = notifications.getNotificationChannel("Torsarix_channel");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // The channel is created with high importance and uses the app icon colour as its light
        // colour.
        assertEquals(app.getColor(R.color.color_app_icon), channel.getLightColor());

        // The platform (target SDK 31+) refuses a PendingIntent that is neither immutable nor mutable.
        int flags = shadowOf(posted.contentIntent).getFlags();
        // The check passes if either flag is set.
        assertTrue((flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The tap does not open the product directly: it starts IntroActivity with the PUSH
        // action.
        assertEquals("com.torsarix.android.action.PUSH", tap.getAction());
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(IntroActivity.class, tap).setup();
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The intro passes the push on to MainActivity with MAIN_ACTION 3000, and MainActivity in
        // turn opens the product.
        assertEquals(3000, main.getIntExtra("MAIN_ACTION", 0));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent detail = awaitStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20101", Uri.parse(detail.getStringExtra("INTENT_URL")).getQueryParameter("pcode"));
    }

    @Test
    public void payloadRules() {
        TorsaRixApp.isAct = true;
        // A notification whose body is {"default":{..}} goes the same way as a data payload.
        deliver(message("gcm.notification.body", "{\"default\":" + PRODUCT + "}"));
        // The wrapped notification body reaches the same push screen as a data payload would.
        assertEquals(ShowPushActivity.class.getName(), started().getComponent().getClassName());
        // With both, the data payload is the one shown.
        deliver(message("default", PRODUCT).putExtra("gcm.notification.body",
                "{\"default\":" + PRODUCT.replace("홍대 리버뷰 특가", "다른 제목") + "}"));
        // INTENT_PARAMS carries the pushed JSON. The data title appears in it, so the notification
        // body's other title was not used.
        assertTrue(started().getStringExtra("INTENT_PARAMS").contains("홍대 리버뷰 특가"));
        // Without a "default" object the message is dropped, data or notification.
        deliver(message("alert", "특가"));
        deliver(message("gcm.notification.body", PRODUCT));
        assertNull(started());
        // Neither of the dropped messages started an activity or posted a notification.
        assertEquals(0, shadowOf(notifications).size());
        // Screen off: a notification, although the app is in front.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        // With the screen off, the push becomes a notification even though isAct is still true.
        deliver(message("default", PRODUCT));
        assertNull(started());
        assertEquals(1, shadowOf(notifications).size());
    }

    /** The item name reaches the product link whole, and the share URL takes it once, beside the pushed pcode. */
    @Test
    public void itemNameGoesIntoTheLinksWhole() {
        // The item name contains an ampersand, so it comes back whole only if it is encoded when
        // added to the URL.
        PushMessage message = new PushMessage(PRODUCT.replace("홍대 리버뷰 호텔", "B&B 홍대"));
        assertEquals("B&B 홍대", Uri.parse(message.pcode).getQueryParameter("item_name"));
        Uri share = Uri.parse(message.getUrl(ServerUrls.ProductUrls.SHARE));
        // The share URL carries the whole pushed product URL as its pcode value and item_name
        // once.
        assertEquals("https://service.shop.example/m/?pn=product.view&pcode=20101", share.getQueryParameter("pcode"));
        assertEquals("B&B 홍대", share.getQueryParameter("item_name"));
    }

    @Test
    public void newTokenIsRegisteredAndStored() throws Exception {
        // The server files the device under this ANDROID_ID, as the lookup at the end of the test
        // shows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-9");
        // Push use is turned off, so the server record must show push_yn N and the setting must
        // still be off after registration.
        PushSettings.setUse(false);
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN"));
        // The token the service registers is the one FirebaseInstanceId reports, so it serves as
        // the expected value.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        AdminValues admin = AdminDao.getValues(app);
        // Registration finishes off the main thread. The loop rereads the admin values until
        // push_key equals the token and fails after thirty seconds.
        for (long end = System.currentTimeMillis() + 30000; !token.equals(admin.push_key); Thread.sleep(100)) {
            assertTrue("no token stored", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            admin = AdminDao.getValues(app);
        }
        // Besides the token, the admin values record the local version and the sub_version
        // "release".
        assertEquals(VersionManager.getLocal(), admin.version);
        assertEquals("release", admin.sub_version);
        assertEquals(token, PreferenceStore.getInstance().getString("PUSH_DEVICE_TOKEN", ""));
        assertFalse(PushSettings.isUse());
        // The server keeps a push_devices object keyed by device id, holding the token and the
        // push_yn flag that were sent.
        JSONObject device = server.data().getJSONObject("push_devices").getJSONObject("device-9");
        assertEquals(token, device.getString("push_token"));
        assertEquals("N", device.getString("push_yn"));
    }
}
