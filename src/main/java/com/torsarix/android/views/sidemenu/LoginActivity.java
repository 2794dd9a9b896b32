/*
 * Runs a login screen that signs a user in with email and password or through Kakao, Naver or
 * Facebook, and every route ends in the same kind of LoginRequest queued on RequestDispatcher.
 * When the response code is 1, the listener stores the member id, session and grade in
 * UserSession, writes the auth_memberid and auth_memberid_sess cookies for ServerUrls.HOST_URL
 * into the WebView CookieManager, and records a numeric login type in PreferenceStore. It then
 * waits for UserSession.setUserName to finish and returns RESULT_OK one second later. LoginViews
 * binds every widget and handler in its constructor, so it must be created after setContentView. A
 * hidden WebView loads the member login page only when UserSession holds no cookies yet.
 */
package com.torsarix.android.views.sidemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;

import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;
import app.base.PreferenceStore;
import app.data.AnalyticsTracker;
import app.data.LoginUrls;
import app.data.NaverLoginManager;
import app.data.UserSession;
import app.api.request.LoginRequest;
import app.data.response.AuthResponse;
import app.booking.model.AuthResult;

import kotlin.Unit;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns RESULT_OK on a completed login or on the non-member choice, and RESULT_CANCELED on close
 * or back.
 */
public class LoginActivity extends Activity {

    /**
     * Created in onCreate right after the layout is set, and reached by every lifecycle method
     * that hides the keyboard.
     */
    private LoginViews views;

    /**
     * The application context, set in onCreate and used by initWebView to create the
     * CookieSyncManager on older APIs.
     */
    private Context appContext;

    /**
     * Assigned in onCreate after LoginViews is built, so the handlers created there read it only
     * at click time, once it has been set.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Null until the Facebook button is first clicked. Each click replaces it, and
     * onActivityResult forwards results to whichever instance is current.
     */
    private CallbackManager facebookCallbackManager;

    /**
     * Logs page loads and load errors for the hidden login WebView, and copies the WebView's
     * cookies into UserSession each time a page finishes.
     */
    public class LoginWebViewClient extends WebViewClient {

        public LoginWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger2.debug("URL:" + url);
            // On API 21 and below, cookies are held in memory until CookieSyncManager syncs them,
            // so the read below could miss new ones without this call. Later APIs persist cookies
            // on their own.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            }
            // Returns every cookie stored for this URL as one "a=1; b=2" string, or null if there
            // are none.
            String cookies = CookieManager.getInstance().getCookie(url);

            // Replaces the cookies held in UserSession after each finished page. onCreate checks
            // those cookies to decide whether the hidden page is loaded again.
            UserSession.getsInstance().setCookies(cookies);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Older callback for load failures, taking an integer code and a URL string. It only logs,
         * so a failed page leaves UserSession unchanged.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.debug("getErrorCode:" + errorCode);
            Logger2.debug("getDescription:" + description);
            Logger2.debug("request.getUrl():" + failingUrl);
        }

        /**
         * Resource-based error callback used on newer APIs. Like the older form, it only logs the
         * code, description and URL.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger2.debug("getErrorCode:" + error.getErrorCode());
            Logger2.debug("getDescription:" + error.getDescription());
            Logger2.debug("request.getUrl():" + request.getUrl().toString());
        }

        /**
         * Runs for HTTP status errors such as 404 or 500. The page still finishes loading, so
         * onPageFinished still copies the cookies.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger2.debug("getErrorCode:" + errorResponse.getStatusCode());
            Logger2.debug("getDescription:" + errorResponse.getReasonPhrase());
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The superclass applies the WebView default for certificate errors, which cancels the
            // load. The lines after it only log the error.
            super.onReceivedSslError(view, handler, error);
            Logger2.debug("getErrorCode:" + error.getPrimaryError());
            Logger2.debug("getDescription:" + error.toString());
            Logger2.debug("SslError:", SslError.class, "", error.getPrimaryError());
        }

        /**
         * Loads every navigation inside the same hidden WebView. Returning true tells WebView the
         * app has handled the URL, so no outside browser is opened.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("URL:" + url);
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * Holds the screen's widgets, and its constructor attaches all click handlers: plain login,
     * find account, join, three social logins and non-member.
     */
    private class LoginViews {

        public ProgressBar pb_login_progress;

        public ImageView iv_login_close;

        public EditText et_login_email, et_login_password;

        public RelativeLayout rl_login_button;

        public TextView tv_login_id_find, tv_login_join;

        public RelativeLayout rl_login_button_kakao, rl_login_button_naver, rl_login_button_facebook, rl_login_button_no_member;

        public WebView wv_login_hide_webview;


        /**
         * Each findViewById call needs the activity layout to be set already, so this constructor
         * only works after setContentView.
         */
        public LoginViews() {
            pb_login_progress = findViewById(R.id.pb_login_progress);

            iv_login_close = (ImageView) findViewById(R.id.iv_login_close);
            iv_login_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon always reports RESULT_CANCELED, whatever was typed.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            wv_login_hide_webview = (WebView) findViewById(R.id.wv_login_hide_webview);

            et_login_email = (EditText) findViewById(R.id.et_login_email);
            et_login_password = (EditText) findViewById(R.id.et_login_password);

            {
                // Masks the password with dots whatever input type the layout declares.
                PasswordTransformationMethod ptm = new PasswordTransformationMethod();
                et_login_password.setTransformationMethod(ptm);
            }

            rl_login_button = (RelativeLayout) findViewById(R.id.rl_login_button);
            rl_login_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = et_login_email.getText().toString().trim();
                    et_login_email.setText(email);

                    // Logs the trimmed email address at error level.
                    Logger2.error("email:" + email);

                    // An empty email stops here with an alert. The dialog cannot be cancelled, so
                    // its button is the only way out. The button clears the field, focuses it and
                    // forces the soft keyboard open.
                    if (TextUtils.isEmpty(email)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("로그인 실패").setMessage("이메일을 입력 하세요.")
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        et_login_email.requestFocus();
                                        et_login_email.setText("");
                                        et_login_email.setSelection(0);
                                        // SHOW_FORCED keeps the keyboard up until it is closed
                                        // explicitly. onPause and onDestroy hide it again for both
                                        // fields.
                                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false);
                        builder.create().show();
                        return;
                    }

                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("로그인 실패").setMessage("정확한 이메일 주소를 입력 하세요.")
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        et_login_email.requestFocus();
                                        et_login_email.setText("");
                                        et_login_email.setSelection(0);
                                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false);
                        builder.create().show();
                        return;
                    }

                    // The password is trimmed as well, so leading and trailing spaces are removed
                    // before sending. A password of only spaces counts as empty and hits the alert
                    // below.
                    String password = et_login_password.getText().toString().trim();
                    et_login_password.setText(password);
                    if (TextUtils.isEmpty(password)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("로그인 실패").setMessage("비밀번호를 입력 하세요.")
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        et_login_password.requestFocus();
                                        et_login_password.setText("");
                                        et_login_password.setSelection(0);
                                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                        dialog.dismiss();

                                    }
                                }).setCancelable(false);
                        builder.create().show();
                        return;
                    }

                    // The spinner is shown only on this email route, and both branches of the
                    // response listener hide it again.
                    pb_login_progress.setVisibility(View.VISIBLE);
                    LoginRequest request = new LoginRequest( new ResponseListener() {
                        @Override
                        public void onNetworkFinished(NetworkTask request, int code, Object response) {
                            Logger2.error("status:" + code);
                            // Only code 1 is treated as success. Any other code, including network
                            // failures reported through the listener, shows the failure dialog.
                            if (code == 1) {
                                final AuthResponse resp = (AuthResponse) response;

                                AnalyticsTracker.sendUserId(resp.auth_memberid, false);
                                // Saves the member id, session value and grade from the server
                                // response, and then refreshes the session's own cookie values.
                                UserSession.getsInstance().set(resp.auth_memberid, resp.auth_memberid_sess, resp.grade);
                                UserSession.getsInstance().updateCookies(resp.auth_memberid, resp.auth_memberid_sess);

                                String cookieString = null;
                                // Each setCookie call stores one name=value pair for HOST_URL. Two
                                // calls are needed so the WebView sends both values on later
                                // requests.
                                CookieManager.getInstance().setCookie(ServerUrls.HOST_URL, "auth_memberid=" + resp.auth_memberid);
                                CookieManager.getInstance().setCookie(ServerUrls.HOST_URL, "auth_memberid_sess=" + resp.auth_memberid_sess);
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                    CookieSyncManager.getInstance().sync();
                                }
                                // Reads back the host's combined cookie string, which now includes
                                // both auth values plus any cookies already stored, and copies it
                                // into UserSession.
                                cookieString = CookieManager.getInstance().getCookie(ServerUrls.HOST_URL);

                                UserSession.getsInstance().setCookies(cookieString);

                                // Login type 0 marks an email login. The social routes store 3 for
                                // Kakao, 1 for Naver and 2 for Facebook.
                                PreferenceStore.getInstance().putInt("LOGIN_LOGIN_TYPE", 0);

                                // The login completes only after this callback. Its code is
                                // ignored, so the activity finishes even if loading the user name
                                // fails.
                                UserSession.getsInstance().setUserName(new UserSession.UserNameCallback() {
                                    @Override
                                    public void onFinished(int code) {
                                        LoginActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pb_login_progress.setVisibility(View.GONE);
                                                Toast.makeText(LoginActivity.this, "로그인이 되었습니다.", Toast.LENGTH_LONG).show();

                                                // The one-shot Timer fires after 1000 ms, which
                                                // leaves the toast time to appear. setResult and
                                                // finish then run on the Timer's thread.
                                                Timer timer = new Timer();
                                                timer.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    }
                                                }, 1000);

                                            }
                                        });


                                    }
                                });
                            } else {
                                // On failure, the spinner is hidden and a non-cancelable dialog
                                // appears. Its button clears only the password, so the email stays
                                // for another try.
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pb_login_progress.setVisibility(View.GONE);

                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
                                                .setTitle("로그인 실패").setMessage("아이디, 비밀번호를 확인 하세요.")
                                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        et_login_password.requestFocus();
                                                        et_login_password.setText("");
                                                        et_login_password.setSelection(0);
                                                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                                        dialog.dismiss();
                                                    }
                                                }).setCancelable(false);
                                        builder.create().show();
                                    }
                                });

                            }
                        }
                    });

                    // The first argument is empty for the email route and "ko", "nv" or "fb" for
                    // the social routes. The third argument carries the password here, and the
                    // provider's user id on the social routes.
                    request.setData("", email, password);

                    // Queues the request. The result comes back through the ResponseListener
                    // above, not as a return value.
                    RequestDispatcher.getInstance().add(request);
                }
            });

            tv_login_id_find = (TextView) findViewById(R.id.tv_login_id_find);
            SpannableString spannablecontent = new SpannableString(LoginActivity.this.getResources().getString(R.string.login_id_passwd_find));
            // Underlines the whole label, from index 0 to its length, so it looks like a link.
            spannablecontent.setSpan(new UnderlineSpan(), 0, spannablecontent.length(), 0);
            tv_login_id_find.setText(spannablecontent);
            tv_login_id_find.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens LogOnActivity in mode 3 with the page from LoginUrls.get(0). Request
                    // code 3003 is one that onActivityResult keeps away from the Facebook callback
                    // manager.
                    Intent intent = new Intent(LoginActivity.this, LogOnActivity.class);
                    intent.putExtra("INTENT_TYPE", 3);
                    intent.putExtra("INTENT_TITLE", LoginActivity.this.getResources().getString(R.string.login_id_passwd_find));
                    String url = LoginUrls.get(0);
                    intent.putExtra("INTENT_URL", url);
                    startActivityForResult(intent, 3003);
                }
            });

            tv_login_join = (TextView) findViewById(R.id.tv_login_join);
            spannablecontent = new SpannableString(LoginActivity.this.getResources().getString(R.string.login_join));
            spannablecontent.setSpan(new UnderlineSpan(), 0, spannablecontent.length(), 0);
            tv_login_join.setText(spannablecontent);
            tv_login_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same screen in mode 2 with LoginUrls.get(1), under request code 3001, which
                    // is also excluded from Facebook forwarding.
                    Intent intent = new Intent(LoginActivity.this, LogOnActivity.class);
                    intent.putExtra("INTENT_TYPE", 2);
                    intent.putExtra("INTENT_TITLE", LoginActivity.this.getResources().getString(R.string.login_join));
                    String url = LoginUrls.get(1);
                    intent.putExtra("INTENT_URL", url);
                    startActivityForResult(intent, 3001);
                }
            });

            rl_login_button_kakao = findViewById(R.id.rl_login_button_kakao);
            rl_login_button_kakao.setOnClickListener(new View.OnClickListener() {
                // These handlers return Unit to fit the Kotlin function type that the Kakao SDK
                // callbacks expect. The null they return is not used by this code.
                private Unit onKakaoTalkLoginResult(OAuthToken token, Throwable error) {
                    // An error takes priority over a token. If both are null, nothing happens and
                    // no request is sent.
                    if (error != null) {
                        Log.e("kakao_login", "로그인 실패", error);
                    } else if (token != null) {
                        Log.i("kakao_login", "로그인 성공");
                        kakaoInfo();
                    }
                    return null;
                }

                private Unit onKakaoAccountLoginResult(OAuthToken token, Throwable error) {
                    if (error != null) {
                        Log.e("kakao_login", "로그인 실패", error);
                    } else if (token != null) {
                        Log.i("kakao_login", "로그인 성공");
                        kakaoInfo();
                    }
                    return null;
                }

                // Receives the Kakao profile requested by kakaoInfo. With a user present, it logs
                // into the app server using the Kakao id instead of a password. No spinner is
                // shown on this route.
                private Unit onUserInfoResult(User user, Throwable error) {
                    if (error != null) {
                        Log.e("TAG", "사용자 정보 요청 실패", error);
                    }
                    else if (user != null) {

                        LoginRequest request = new LoginRequest( new ResponseListener() {
                            @Override
                            public void onNetworkFinished(NetworkTask request, int code, Object response) {
                                if (code == 1) {
                                    final AuthResponse resp = (AuthResponse) response;

                                    AnalyticsTracker.sendUserId(resp.auth_memberid, false);

                                    UserSession.getsInstance().set(resp.auth_memberid, resp.auth_memberid_sess, resp.grade);
                                    UserSession.getsInstance().updateCookies(resp.auth_memberid, resp.auth_memberid_sess);

                                    String cookieString = null;
                                    CookieManager.getInstance().setCookie(ServerUrls.HOST_URL, "auth_memberid=" + resp.auth_memberid);
                                    CookieManager.getInstance().setCookie(ServerUrls.HOST_URL, "auth_memberid_sess=" + resp.auth_memberid_sess);
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                        CookieSyncManager.getInstance().sync();
                                    }
                                    cookieString = CookieManager.getInstance().getCookie(ServerUrls.HOST_URL);

                                    UserSession.getsInstance().setCookies(cookieString);

                                    // Type 3 marks a Kakao login.
                                    PreferenceStore.getInstance().putInt("LOGIN_LOGIN_TYPE", 3);

                                    UserSession.getsInstance().setUserName(new UserSession.UserNameCallback() {
                                        @Override
                                        public void onFinished(int code) {
                                            LoginActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(LoginActivity.this, "로그인이 되었습니다.", Toast.LENGTH_SHORT).show();

                                                    Timer timer = new Timer();
                                                    timer.schedule(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            setResult(RESULT_OK);
                                                            finish();
                                                        }
                                                    }, 1000);
                                                }
                                            });
                                        }
                                    });

                                } else {
                                    LoginActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {

                                            Toast.makeText(LoginActivity.this, "로그인 실패, 아이디, 비밀번호를 확인 하세요.", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                            }
                        });
                        // Sends "ko", an empty email and the Kakao user id as a decimal string.
                        // For example, an id of 12345 is sent as "12345".
                        request.setData("ko", "", String.valueOf(user.getId()));

                        RequestDispatcher.getInstance().add(request);
                    }
                    return null;
                }
                // Runs only after a token has been obtained, because the profile request needs the
                // signed-in Kakao session.
                public void kakaoInfo() {
                    UserApiClient.getInstance().me((user, error) -> onUserInfoResult(user, error));
                }

                @Override
                public void onClick(View v) {
                    // Uses the KakaoTalk app when it can log in on this device. Otherwise it falls
                    // back to the Kakao account login. Both paths end in kakaoInfo.
                    if(UserApiClient.getInstance().isKakaoTalkLoginAvailable(LoginActivity.this)) {
                        UserApiClient.getInstance().loginWithKakaoTalk(LoginActivity.this, (token, error) -> onKakaoTalkLoginResult(token, error));
                    }
                    else {
                        UserApiClient.getInstance().loginWithKakaoAccount(LoginActivity.this, (token, error) -> onKakaoAccountLoginResult(token, error));
                    }
                }
            });

            rl_login_button_naver = findViewById(R.id.rl_login_button_naver);
            rl_login_button_naver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NaverLoginManager reports a status code with an AuthResult. Only status 1
                    // goes on to the server login, and every other status shows the failure toast.
                    NaverLoginManager.getInstance().login(LoginActivity.this, new NaverLoginManager.LoginStatusListener() {
                        @Override
                        public void onStatus(int status, AuthResult result) {
                            Logger2.error("==============================================");
                            Logger2.error("status:" + status);

                            if (status == 1) {
                                Logger2.error("email:" + result.email);
                                Logger2.error("id:" + result.id);

                                // The Naver token, email and id are saved before the server login
                                // is attempted, so they stay in preferences even if the server
                                // rejects the login.
                                PreferenceStore.getInstance().putString("NAVER_KEY_AUTH_TOKEN", result.accessToken);
                                PreferenceStore.getInstance().putString("NAVER_KEY_EMAIL", result.email);
                                PreferenceStore.getInstance().putString("NAVER_KEY_ID", result.id);

                                LoginRequest request = new LoginRequest( new ResponseListener() {
                                    @Override
                                    public void onNetworkFinished(NetworkTask request, int code, Object response) {
                                        if (code == 1) {
                                            final AuthResponse resp = (AuthResponse) response;

                                            AnalyticsTracker.sendUserId(resp.auth_memberid, false);

                                            UserSession.getsInstance().set(resp.auth_memberid, resp.auth_memberid_sess, resp.grade);
                                            UserSession.getsInstance().updateCookies(resp.auth_memberid, resp.auth_memberid_sess);

                                            String cookieString = null;
                                            CookieManager.getInstance().setCookie(ServerUrls.HOST_URL, "auth_memberid=" + resp.auth_memberid);
                                            CookieManager.getInstance().setCookie(ServerUrls.HOST_URL, "auth_memberid_sess=" + resp.auth_memberid_sess);
                                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                                CookieSyncManager.getInstance().sync();
                                            }
                                            cookieString = CookieManager.getInstance().getCookie(ServerUrls.HOST_URL);

                                            UserSession.getsInstance().setCookies(cookieString);

                                            // Type 1 marks a Naver login.
                                            PreferenceStore.getInstance().putInt("LOGIN_LOGIN_TYPE", 1);

                                            UserSession.getsInstance().setUserName(new UserSession.UserNameCallback() {
                                                @Override
                                                public void onFinished(int code) {
                                                    LoginActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            Toast.makeText(LoginActivity.this, "로그인이 되었습니다.", Toast.LENGTH_SHORT).show();

                                                            Timer timer = new Timer();
                                                            timer.schedule(new TimerTask() {
                                                                @Override
                                                                public void run() {
                                                                    setResult(RESULT_OK);
                                                                    finish();
                                                                }
                                                            }, 1000);
                                                        }
                                                    });

                                                }
                                            });

                                        } else {
                                            LoginActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {

                                                    Toast.makeText(LoginActivity.this, "로그인 실패, 아이디, 비밀번호를 확인 하세요.", Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                        }

                                    }
                                });
                                // Sends "nv" with the Naver email and id taken from the
                                // AuthResult.
                                request.setData("nv", result.email, result.id);

                                RequestDispatcher.getInstance().add(request);

                            } else {
                                // Any status other than 1 means the Naver sign-in itself failed,
                                // and the server is never contacted.
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {

                                        Toast.makeText(LoginActivity.this, "로그인 실패, 아이디, 비밀번호를 확인 하세요.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            });


            rl_login_button_facebook = findViewById(R.id.rl_login_button_facebook);
            rl_login_button_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.error("+_+_+_+_+_+_+_+_+_+_+_+_+_+");
                    // Creates a fresh callback manager on each click and registers it below. The
                    // login result reaches it through onActivityResult.
                    facebookCallbackManager = CallbackManager.Factory.create();

                    // Starts the Facebook login with the public_profile and email permissions. Its
                    // result comes back later through onActivityResult, so registering the
                    // callback on the next line is still in time.
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
                    LoginManager.getInstance().registerCallback(facebookCallbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(final LoginResult result) {
                                    // After a successful login, asks the Graph API for the current
                                    // user's profile. The request runs asynchronously once the
                                    // fields are set below.
                                    GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(JSONObject user, GraphResponse response) {
                                                    // Continues only when the Graph call has no error.
                                                    // Otherwise nothing is sent and the activity stays
                                                    // open.
                                                    if (response.getError() == null) {
                                                        Logger2.error("user:" + user.toString());
                                                        PreferenceStore.getInstance().putString("FACEBOOK_KEY_AUTH_TOKEN", result.getAccessToken().getToken());
                                                        // Email is optional. It stays "" when the user did
                                                        // not grant it or it cannot be read, and "" is then
                                                        // stored and sent.
                                                        String email = "";
                                                        if (user.has("email")) {
                                                            try {
                                                                email = user.getString("email");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        PreferenceStore.getInstance().putString("FACEBOOK_KEY_EMAIL", email);

                                                        // The id falls back to "" if the JSON lacks it, and
                                                        // the request is sent with that empty id.
                                                        String id = "";
                                                        try {
                                                            id = user.getString("id");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        PreferenceStore.getInstance().putString("FACEBOOK_KEY_ID", id);

                                                        LoginRequest request = new LoginRequest( new ResponseListener() {
                                                            @Override
                                                            public void onNetworkFinished(NetworkTask request, int code, Object response) {
                                                                if (code == 1) {
                                                                    final AuthResponse resp = (AuthResponse) response;

                                                                    AnalyticsTracker.sendUserId(resp.auth_memberid, false);

                                                                    UserSession.getsInstance().set(resp.auth_memberid, resp.auth_memberid_sess, resp.grade);
                                                                    UserSession.getsInstance().updateCookies(resp.auth_memberid, resp.auth_memberid_sess);

                                                                    String cookieString = null;
                                                                    CookieManager.getInstance().setCookie(ServerUrls.HOST_URL, "auth_memberid=" + resp.auth_memberid);
                                                                    CookieManager.getInstance().setCookie(ServerUrls.HOST_URL, "auth_memberid_sess=" + resp.auth_memberid_sess);
                                                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                                                        CookieSyncManager.getInstance().sync();
                                                                    }
                                                                    cookieString = CookieManager.getInstance().getCookie(ServerUrls.HOST_URL);

                                                                    UserSession.getsInstance().setCookies(cookieString);

                                                                    // Type 2 marks a Facebook login. This route shows no
                                                                    // toast and only finishes after the one-second
                                                                    // delay.
                                                                    PreferenceStore.getInstance().putInt("LOGIN_LOGIN_TYPE", 2);

                                                                    UserSession.getsInstance().setUserName(new UserSession.UserNameCallback() {
                                                                        @Override
                                                                        public void onFinished(int code) {
                                                                            LoginActivity.this.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Timer timer = new Timer();
                                                                                    timer.schedule(new TimerTask() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            setResult(RESULT_OK);
                                                                                            finish();
                                                                                        }
                                                                                    }, 1000);
                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                                }

                                                            }
                                                        });

                                                        // Sends "fb" with the Graph email and id.
                                                        request.setData("fb", email, id);

                                                        RequestDispatcher.getInstance().add(request);
                                                    }
                                                }
                                            });
                                    Bundle parameters = new Bundle();
                                    // Requests these profile fields from the Graph API, although
                                    // only id and email are read above.
                                    parameters.putString("fields", "id,name,email,gender,birthday");
                                    request.setParameters(parameters);
                                    // Runs off the caller's thread. onCompleted above receives the
                                    // profile or the error.
                                    request.executeAsync();
                                }

                                @Override
                                public void onCancel() {
                                    // A cancelled Facebook login is only logged, and the login
                                    // screen stays open.
                                    Logger2.error("onCancel");
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    // Facebook errors are only logged, and no message is shown to
                                    // the user.
                                    Logger2.error("error:" + error.getMessage());
                                }
                            });
                }
            });

            rl_login_button_no_member = findViewById(R.id.rl_login_button_no_member);
            rl_login_button_no_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns RESULT_OK, as a login does, but with NON_MEMBER set to true so the
                    // caller can tell the two cases apart.
                    Intent intent = new Intent();
                    intent.putExtra("NON_MEMBER", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }


        /**
         * Loads ServerUrls.MemberUrls.LOGIN in the hidden WebView so that its client can copy the
         * server's cookies into UserSession.
         */
        public void initWebView() {
            String url = ServerUrls.MemberUrls.LOGIN;

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and below, the sync calls in LoginWebViewClient use getInstance, which
                // needs this createInstance call to have run first.
                CookieSyncManager.createInstance(appContext);
            }

            wv_login_hide_webview.setWebViewClient(new LoginWebViewClient());

            WebSettings webSettings = wv_login_hide_webview.getSettings();
            // JavaScript is enabled for the login page.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            // With false, only the in-memory cache is cleared and disk cache files are kept. Loads
            // then use the normal cache rules set on the next line.
            wv_login_hide_webview.clearCache(false);
            wv_login_hide_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            String userAgent = wv_login_hide_webview.getSettings().getUserAgentString();
            // Appends " APP_ST_Android" to the device's default user agent for every request this
            // WebView makes.
            wv_login_hide_webview.getSettings().setUserAgentString(userAgent + " APP_ST_Android");//append our custom string

            wv_login_hide_webview.setWebChromeClient( new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }
                // Returning true means the app has handled the alert, so WebView shows no dialog
                // and the message is only logged.
                @Override
                public boolean onJsAlert(WebView view, String url, String message,
                                         JsResult result) {
                    Logger2.debug("message:" + message);
                    return true;
                }
                // Confirm prompts are also suppressed, and only their message is logged.
                @Override
                public boolean onJsConfirm(WebView view, String url,
                                           String message, JsResult result) {
                    Logger2.debug("message:" + message);
                    return true;
                }
            });

            // Starts the load. Cookies are captured when onPageFinished runs.
            wv_login_hide_webview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call already finishes the activity. The cancel result is then reported as
        // on the close icon.
        super.onBackPressed();

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the LogOnActivity screens are not meant for the Facebook callback manager
        if (requestCode != 3000
                && requestCode != 3001
                && requestCode != 3003) {
            // Facebook's login activity returns through this method, and forwarding the result
            // delivers it to the FacebookCallback registered on the button.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before LoginViews is built, because its constructor looks up views in this
        // layout.
        setContentView(R.layout.activity_sidemenu_view_login_popup);

        appContext = this.getApplicationContext();

        views = new LoginViews();

        {
            try {
                // Reads the signing certificates of the "com.torsarix.android" package. For each
                // one, it computes a SHA-1 digest and logs it Base64-encoded. Flag 0 means
                // Base64.DEFAULT, which adds a trailing newline.
                PackageInfo info = getPackageManager().getPackageInfo("com.torsarix.android", PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Logger2.error("hashKey:" + new String(Base64.encode(md.digest(), 0)));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package or the algorithm is missing, only the stack trace is printed and
                // the screen continues setting up.
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // Fetched after LoginViews is built. This is fine because its handlers read the field only
        // when clicked or when a dialog button is pressed.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        {
            // The caller passes INTENT_TYPE as a boolean here. A missing extra means false, which
            // hides the non-member button.
            boolean showNonMember = getIntent().getBooleanExtra("INTENT_TYPE", false);
            if (showNonMember) {
                views.rl_login_button_no_member.setVisibility(View.VISIBLE);
            }
            else {
                views.rl_login_button_no_member.setVisibility(View.GONE);
            }
        }

        // When UserSession already has cookies, the hidden page is not loaded and the stored
        // cookies are kept.
        if (!UserSession.getsInstance().hasCookies()) {
            views.initWebView();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard that SHOW_FORCED may have opened for either field, before the window
        // is torn down.
        inputMethodManager.hideSoftInputFromWindow(views.et_login_email.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(views.et_login_password.getWindowToken(), 0);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also hides the keyboard whenever the screen loses focus, since a forced keyboard would
        // otherwise stay on screen.
        inputMethodManager.hideSoftInputFromWindow(views.et_login_email.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(views.et_login_password.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen start to Google Analytics, and onStop reports the matching stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with reportActivityStart in onStart, so each visible period is tracked once.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
