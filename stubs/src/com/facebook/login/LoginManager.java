// Stand-in for the Facebook SDK's LoginManager: signs in the Facebook account whose id the system
// property "facebook.account.id" names, with the permissions asked for, and tells the callback
// registered at that time (on the main looper): onSuccess with a new token for that account, or
// onError when the property is unset.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final List<String> asked = new ArrayList<>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLogIn(asked);
            }
        });
    }

    /**
     * The callbackManager argument is ignored, and the callback is kept on this LoginManager,
     * replacing any earlier one, unlike the Facebook SDK, which registers it with that
     * CallbackManager and delivers results through its onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void finishLogIn(List<String> permissions) {
        if (callback == null) {
            return;
        }
        String id = System.getProperty("facebook.account.id");
        if (id == null || id.isEmpty()) {
            callback.onError(new FacebookException("No Facebook account: the system property facebook.account.id is not set"));
            return;
        }
        callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), id, permissions)));
    }
}
