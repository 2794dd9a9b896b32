/*
 * Tests LoginActivity's sign-in paths against the server shared through Screens. These are email
 * and password login, the field checks made before any request, the three social sign-ins, the
 * non-member exit, and the find-ID and join links. Results are checked through the calls the
 * server recorded, through UserSession and through the stored login type. signIn sets system
 * properties that choose the social account before the click and clears them in finally, so no
 * account carries over into the next test.
 */
package com.torsarix.android.views.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.torsarix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.request.LoginEtcRequest;
import app.base.PreferenceStore;
import app.data.UserSession;
import app.network.RequestDispatcher;
import testsupport.Result;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Screens {

    @Test
    public void ownLoginKeepsSessionCookiesAndNameAndReturnsOk() throws Exception {
        // The email has spaces around it; the recorded call shows it trimmed and URL-encoded, with
        // @ as %40.
        LoginActivity screen = logIn(" minji.kim@example.com ", "minji1234");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        UserSession session = UserSession.getsInstance();
        assertEquals("tx1001", session.getUserId());
        assertEquals("김민지", session.getUserName());
        // The session is matched by pattern, 32 lowercase hex characters, because the test does
        // not fix its value.
        assertTrue(session.getCookie().matches("auth_memberid=tx1001; auth_memberid_sess=[0-9a-f]{32}"));
        // An own login stores login type 0; the Kakao and Facebook tests below expect 3 and 2.
        assertEquals(0, PreferenceStore.getInstance().getInt("LOGIN_LOGIN_TYPE", -1));
        assertTrue(server.calls().contains("login?type=login&sns_type=&email=minji.kim%40example.com&password=minji1234"));
    }

    /** Each refused field shows its own dialog; only a well-formed pair reaches the server, and a wrong password has its dialog too. */
    @Test
    public void refusalsShowTheirDialogsAndLogNobodyIn() throws Exception {
        LoginActivity screen = login();
        // The count is taken before the cases run, because the server's record spans every test.
        long logins = logins();
        // Blank email, malformed email and blank password are refused on the screen; only the
        // fourth pair is well formed, so it alone reaches the server and is refused there.
        String[][] cases = {
                {"  ", "minji1234", "이메일을 입력 하세요."},
                {"minji.kim@", "minji1234", "정확한 이메일 주소를 입력 하세요."},
                {"minji.kim@example.com", " ", "비밀번호를 입력 하세요."},
                {"minji.kim@example.com", "wrong", "아이디, 비밀번호를 확인 하세요."},
        };
        for (String[] c : cases) {
            ((EditText) screen.findViewById(R.id.et_login_email)).setText(c[0]);
            ((EditText) screen.findViewById(R.id.et_login_password)).setText(c[1]);
            // Resetting first means the wait below can only see this case's dialog.
            ShadowAlertDialog.reset();
            screen.findViewById(R.id.rl_login_button).performClick();
            // The server-refused case shows its dialog only after the reply arrives, so the test
            // waits instead of reading at once.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[2], shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // After the last, server-refused case the password field is empty.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_login_password)).getText().toString());
        // Exactly one login request went out: the one for the wrong password.
        assertEquals(logins + 1, logins());
        assertFalse(screen.isFinishing());
        assertFalse(UserSession.getsInstance().isLogOn());
    }

    private static long logins() {
        // Counts recorded calls starting with "login?" over the shared server's whole run, so
        // callers compare against an earlier count.
        return server.calls().stream().filter(c -> c.startsWith("login?")).count();
    }

    /** Signs in with the button, the sign-in stand-in naming the account through the given properties (name, value, ...). */
    private static void signIn(int button, String... account) throws Exception {
        // account holds name and value pairs; an odd length would throw
        // ArrayIndexOutOfBoundsException at account[i + 1].
        for (int i = 0; i < account.length; i += 2) System.setProperty(account[i], account[i + 1]);
        try {
            LoginActivity screen = login();
            screen.findViewById(button).performClick();
            waitFor(screen::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        } finally {
            // Clearing in finally removes the properties even when the click or an assertion
            // fails.
            for (int i = 0; i < account.length; i += 2) System.clearProperty(account[i]);
        }
    }

    @Test
    public void kakaoSignInLogsInItsMember() throws Exception {
        signIn(R.id.rl_login_button_kakao, "kakao.account.id", "1234567890");
        assertEquals("이서연", UserSession.getsInstance().getUserName());
        assertEquals(3, PreferenceStore.getInstance().getInt("LOGIN_LOGIN_TYPE", -1));
        // For Kakao the email is sent empty, with sns_type ko, and the account id 1234567890 is
        // sent as the password.
        assertTrue(server.calls().contains("login?type=login&sns_type=ko&email=&password=1234567890"));
    }

    @Test
    public void naverSignInLogsInItsMember() throws Exception {
        signIn(R.id.rl_login_button_naver, "naver.account.id", "nv58213947", "naver.account.email", "hyun.choi@example.com");
        assertEquals("최현우", UserSession.getsInstance().getUserName());
        // Naver's account id is also stored under NAVER_KEY_ID.
        assertEquals("nv58213947", PreferenceStore.getInstance().getString("NAVER_KEY_ID", ""));
        assertTrue(server.calls().contains("login?type=login&sns_type=nv&email=hyun.choi%40example.com&password=nv58213947"));
    }

    @Test
    public void facebookSignInLogsInItsMember() throws Exception {
        signIn(R.id.rl_login_button_facebook, "facebook.account.id", "10158823456789", "facebook.account.email", "sora.jung@example.com");
        assertEquals("정소라", UserSession.getsInstance().getUserName());
        assertEquals(2, PreferenceStore.getInstance().getInt("LOGIN_LOGIN_TYPE", -1));
        assertTrue(server.calls().contains("login?type=login&sns_type=fb&email=sora.jung%40example.com&password=10158823456789"));
    }

    /** Only the purchase caller (DetailActivity, INTENT_TYPE true) offers going on as a non-member. */
    @Test
    public void nonMemberGoesOnOnlyWhereTheCallerAllows() {
        // Without the INTENT_TYPE extra the non-member button stays hidden.
        assertEquals(View.GONE, login().findViewById(R.id.rl_login_button_no_member).getVisibility());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("INTENT_TYPE", true);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        View button = screen.findViewById(R.id.rl_login_button_no_member);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The caller can tell this exit from a login only by the NON_MEMBER extra, since both
        // return RESULT_OK.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("NON_MEMBER", false));
        assertFalse(UserSession.getsInstance().isLogOn());
    }

    /** Find ID/password and join open LogOnActivity on the URLs the server's login_etc gave, tracked under their own names. */
    @Test
    public void findIdAndJoinOpenTheirPages() throws Exception {
        Result etc = new Result();
        // login_etc must answer code 1 first; each link's URL is then compared with the login_etc
        // entry in the server's config.
        RequestDispatcher.getInstance().add(new LoginEtcRequest(etc));
        assertEquals(1, etc.await().code);

        LoginActivity screen = login();
        // Links, config keys and tracked screen names are parallel arrays; each link's intent is
        // built into a LogOnActivity to check that it loads that URL and reports its own screen
        // name.
        int[] links = {R.id.tv_login_id_find, R.id.tv_login_join};
        String[] urls = {"find_idpw", "join"};
        int[] names = {R.string.login_id_passwd_find, R.string.analytics_screen_join};
        for (int i = 0; i < 2; i++) {
            screen.findViewById(links[i]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(LogOnActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(server.config().getJSONObject("login_etc").getString(urls[i]), next.getStringExtra("INTENT_URL"));

            LogOnActivity page = Robolectric.buildActivity(LogOnActivity.class, next).setup().get();
            assertEquals(next.getStringExtra("INTENT_URL"), shadowOf((WebView) page.findViewById(R.id.wv_logon)).getLastLoadedUrl());
            assertEquals(page.getString(names[i]), lastScreenName(page));
        }
    }
}
