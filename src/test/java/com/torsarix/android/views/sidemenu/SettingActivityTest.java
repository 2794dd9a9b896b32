/*
 * Tests for the settings screen against the class's StandInServer: member name and logout row,
 * member edit, logout, the push choice and the version check. A login goes through Screens.logIn
 * on a separate LoginActivity. Its result is handed back with receiveResult, because Robolectric
 * does not launch started activities itself. Tests that change the server's data or config restore
 * it in a finally block, since the server is shared by every test in the class.
 */
package com.torsarix.android.views.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.request.CategoryAllRequest;
import app.api.request.NameRequest;
import app.base.PreferenceStore;
import app.data.PushSettings;
import app.data.UserSession;
import app.network.RequestDispatcher;
import testsupport.Fresh;
import testsupport.Result;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends Screens {
    /** SettingActivity as MainActivity's side menu opens it. */
    private static SettingActivity settings() {
        // Each call builds a new SettingActivity, so it reads whatever the session and stored
        // settings hold at that moment.
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Logged out it asks for login; the login it opens updates it when it returns. */
    @Test
    public void loginFromSettingsShowsTheMember() throws Exception {
        SettingActivity screen = settings();
        // The logged-out text is shown and the logout row is hidden until a member is known.
        assertEquals("로그인이 필요합니다.", text(screen, R.id.tv_setting_login_info_name));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_setting_logout).getVisibility());

        screen.findViewById(R.id.iv_setting_login_info_change).performClick();
        // peek leaves the intent in Robolectric's list, so it can still be passed to receiveResult
        // below.
        Intent login = shadowOf(screen).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("INTENT_TYPE", true));
        LoginActivity loginScreen = logIn("minji.kim@example.com", "minji1234");
        // Passing LoginActivity's own result code and intent back is what makes SettingActivity
        // refresh the member row.
        shadowOf(screen).receiveResult(login, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());

        assertEquals("김민지", text(screen, R.id.tv_setting_login_info_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_setting_logout).getVisibility());
    }

    /** A member's login survives a restart; member edit opens the modify page, and its done link refreshes the name. */
    @Test
    public void memberEditRefreshesTheName() throws Exception {
        logIn("minji.kim@example.com", "minji1234");
        // restart keeps the stored preferences but rebuilds the singletons, so the name below must
        // come from what the login stored.
        Fresh.restart();
        SettingActivity screen = settings();
        assertEquals("김민지", text(screen, R.id.tv_setting_login_info_name));

        // With a member logged in, the same control opens the member-edit page LogOnActivity
        // instead of LoginActivity.
        screen.findViewById(R.id.iv_setting_login_info_change).performClick();
        Intent edit = shadowOf(screen).peekNextStartedActivity();
        assertEquals(LogOnActivity.class.getName(), edit.getComponent().getClassName());
        LogOnActivity page = Robolectric.buildActivity(LogOnActivity.class, edit).setup().get();
        WebView web = page.findViewById(R.id.wv_logon);
        assertEquals(ServerUrls.MemberUrls.MODIFY, shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getString(R.string.analytics_screen_modify), lastScreenName(page));

        // The name is changed on the server before the done link, so the refresh can only show the
        // new name if it asks the server again.
        server.data().getJSONArray("members").getJSONObject(0).put("name", "김민지2");
        try {
            // The "type=mod" done link makes the page fetch the member again and finish with
            // RESULT_OK.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "torsarix://go_home?type=mod");
            waitFor(page::isFinishing);
        } finally {
            // The server is shared by the whole class, so the name is put back even if the wait
            // times out.
            server.data().getJSONArray("members").getJSONObject(0).put("name", "김민지");
        }
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("김민지2", text(screen, R.id.tv_setting_login_info_name));
    }

    /** Logout ends the server session with the cookie the session held, then clears the session. */
    @Test
    public void logoutEndsTheServerSession() throws Exception {
        logIn("minji.kim@example.com", "minji1234");
        // The cookie is read before logout, while the session still holds it.
        String cookie = UserSession.getsInstance().getCookie();
        SettingActivity screen = settings();
        screen.findViewById(R.id.rl_setting_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The UI checks run only after the server has recorded the logout call.
        waitFor(() -> server.calls().contains("logout?type=logout"));

        assertEquals("로그인이 필요합니다.", text(screen, R.id.tv_setting_login_info_name));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_setting_logout).getVisibility());
        assertFalse(UserSession.getsInstance().isLogOn());
        Result name = new Result();
        // The old cookie is sent with a fresh NameRequest. Its code must not be 1, the code the
        // cate_all request below is expected to return, which shows the server session ended and
        // not just the local one.
        NameRequest request = new NameRequest(name);
        request.setCookie(cookie);
        RequestDispatcher.getInstance().add(request);
        assertNotEquals(1, name.await().code);
    }

    /** A changed push choice goes to the server on leaving, with the device id and the push token. */
    @Test
    public void pushChoiceIsSentOnLeaving() throws Exception {
        // A fixed ANDROID_ID makes the device id in the push_setting call known to the test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SettingActivity screen = settings();
        screen.findViewById(R.id.iv_setting_alarm_content_onoff).performClick();
        // Leaving sends the changed choice, and the screen finishes only once that call is done.
        screen.onBackPressed();
        waitFor(screen::isFinishing);

        String token = PreferenceStore.getInstance().getString("PUSH_DEVICE_TOKEN", "");
        assertFalse(token.isEmpty());
        assertFalse(PushSettings.isUse());
        assertEquals("N", server.data().getJSONObject("push_devices").getJSONObject("a1b2c3d4e5f60718").getString("push_yn"));
        assertTrue(server.calls().contains("push_setting?type=push_setting&device_id=a1b2c3d4e5f60718&push_token=" + token + "&push_yn=N"));

        // A second screen with an unchanged choice closes at once on back, and the call count
        // stays at one, so an unchanged choice sends nothing.
        SettingActivity again = settings();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(1, server.calls().stream().filter(c -> c.startsWith("push_setting?")).count());
    }

    /** Without a push token (the id service failing) leaving still hides the progress and closes. */
    @Test
    public void pushChoiceWithoutATokenStillCloses() throws Exception {
        // A token entry the id stand-in can't read makes its getInstanceId fail.
        SharedPreferences ids = RuntimeEnvironment.getApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        // The old value is kept so the finally block can restore it.
        String token = ids.getString("token", null);
        // Storing an int under "token" makes a string read of that key throw ClassCastException.
        ids.edit().putInt("token", 0).commit();
        try {
            SettingActivity screen = settings();
            screen.findViewById(R.id.iv_setting_alarm_content_onoff).performClick();
            screen.onBackPressed();
            waitFor(screen::isFinishing);
            // Even with the token failing, the progress bar must end hidden and the screen must
            // close.
            assertEquals(View.GONE, screen.findViewById(R.id.pb_setting_progress).getVisibility());
        } finally {
            // Putting back null removes the key, so a value that was absent before stays absent.
            ids.edit().putString("token", token).commit();
        }
    }

    /** The installed and newest versions (from cate_all); a newer one offers the market link. */
    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // The newest version is only read through cate_all, so the config is changed just for this
        // one request and then restored; the app keeps what it fetched.
        server.config().put("android_ver_now", "2.10.0");
        try {
            Result all = new Result();
            RequestDispatcher.getInstance().add(new CategoryAllRequest(all));
            assertEquals(1, all.await().code);
        } finally {
            server.config().put("android_ver_now", "2.6.0");
        }
        SettingActivity screen = settings();
        assertEquals("2.6.0", text(screen, R.id.tv_setting_version_current_value));
        // "2.10.0" comes before "2.6.0" as plain strings. The update link must still show, so the
        // versions are compared by their numbers.
        assertEquals("2.10.0", text(screen, R.id.tv_setting_version_new_value));
        View update = screen.findViewById(R.id.tv_setting_version_new_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        // The market link is an implicit intent with no component. Opening it also finishes the
        // settings screen.
        assertEquals("market://details?id=com.torsarix.android", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }
}
