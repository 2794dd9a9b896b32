// Stand-in for the Kakao SDK's KakaoLinkService (com.kakao.kakaolink.v2): builds the message from
// the template it is given and reports it sent (on the main looper), or reports the failure when
// the message cannot be built. The last template sent stays readable (getLastSentTemplate).
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import org.json.JSONException;

public class KakaoLinkService {

    private static KakaoLinkService instance;

    private FeedTemplate lastSentTemplate;

    private KakaoLinkService() {
    }

    public static synchronized KakaoLinkService getInstance() {
        if (instance == null) {
            instance = new KakaoLinkService();
        }
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, final ResponseCallback<KakaoLinkResponse> callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        final String message;
        try {
            message = template.toJson().toString();
        } catch (JSONException e) {
            final ErrorResult error = new ErrorResult("The template cannot be built: " + e.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(error);
                }
            });
            return;
        }
        synchronized (this) {
            lastSentTemplate = template;
        }
        // Success is reported without any network request or KakaoTalk launch, while the Kakao SDK
        // checks the template with its server and opens KakaoTalk to share it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new KakaoLinkResponse(message));
            }
        });
    }

    /** Read-back: the last template sent, or null; its toJson() is the message as sent. */
    public synchronized FeedTemplate getLastSentTemplate() {
        return lastSentTemplate;
    }
}
