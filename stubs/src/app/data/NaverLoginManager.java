// Stand-in for the app's NaverLoginManager, which signs in through the Naver login SDK (the SDK is not
// served): signs in the account that the system properties naver.account.id / naver.account.email name,
// and fails when none is set.
package app.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import app.booking.model.AuthBase;
import app.booking.model.AuthResult;

public class NaverLoginManager {

    public interface LoginStatusListener {
        void onStatus(int status, AuthResult result);
    }

    private static final NaverLoginManager instance = new NaverLoginManager();

    public static NaverLoginManager getInstance() {
        return instance;
    }

    /** Answers on the main looper: status 1 with the account, or 0 with an error. */
    public void login(Activity activity, final LoginStatusListener listener) {
        final AuthResult result = new AuthResult();
        result.type = AuthBase.TYPE_NAVER;
        String id = System.getProperty("naver.account.id", "");
        if (id.isEmpty()) {
            result.errorCode = "user_cancel";
            result.errorDesc = "no Naver account is set";
        } else {
            result.success = true;
            result.id = id;
            result.email = System.getProperty("naver.account.email", "");
            result.accessToken = UUID.randomUUID().toString();
            result.tokenType = "bearer";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStatus(result.success ? 1 : 0, result);
            }
        });
    }
}
