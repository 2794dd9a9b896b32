// Stand-in for the Kakao SDK's UserApiClient (com.kakao.sdk.user): signs in the Kakao account
// whose numeric id the system property "kakao.account.id" names, failing when it is unset or not
// a number. KakaoTalk sign-in is available only when the KakaoTalk app (com.kakao.talk) is
// installed. me() answers with the signed-in account, or fails before a sign-in. Callbacks run on
// the main looper.
package com.kakao.sdk.user;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {

    private static UserApiClient instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Long accountId;

    private UserApiClient() {
    }

    public static synchronized UserApiClient getInstance() {
        if (instance == null) {
            instance = new UserApiClient();
        }
        return instance;
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.kakao.talk", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        if (!isKakaoTalkLoginAvailable(context)) {
            answer(callback, null, new IllegalStateException("KakaoTalk is not installed"));
            return;
        }
        login(callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    public synchronized void me(Function2<? super User, ? super Throwable, Unit> callback) {
        if (accountId == null) {
            answer(callback, null, new IllegalStateException("Not signed in"));
        } else {
            answer(callback, new User(accountId), null);
        }
    }

    /**
     * This signs in without any prompt and makes up a random access token, while the Kakao SDK
     * asks the user through KakaoTalk or a web page and gets the token from Kakao's servers.
     */
    private synchronized void login(Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        accountId = null;
        String id = System.getProperty("kakao.account.id");
        if (id == null || id.isEmpty()) {
            answer(callback, null, new IllegalStateException("No Kakao account: the system property kakao.account.id is not set"));
            return;
        }
        try {
            accountId = Long.valueOf(id);
        } catch (NumberFormatException e) {
            answer(callback, null, new IllegalStateException("kakao.account.id is not a number: " + id));
            return;
        }
        answer(callback, new OAuthToken(UUID.randomUUID().toString()), null);
    }

    private <T> void answer(final Function2<? super T, ? super Throwable, Unit> callback, final T result, final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.invoke(result, error);
            }
        });
    }
}
