/*
 * Sends a logout query carrying the cookie string given to setCookie, so the server knows which
 * session to end. The reply body is never read. The listener gets the transport response code
 * unchanged and a null response object.
 */
package app.api.request;

import android.content.Context;



import app.net.http.HttpResponse;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

/**
 * 로그아웃. 서버의 세션을 끝낸다.
 */
public class LogoutRequest extends NetworkTask {
    private ResponseListener listener;
    private String cookies = "";

    public LogoutRequest(Context context, ResponseListener responseListener) {
        super(100, ServerUrls.HOST_URL, "/api/api_json.php");
        this.listener = responseListener;
    }

    public void setCookie(String cookies) {
        this.cookies = cookies;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "logout")
                .build();
        // Set after params. cookies defaults to "", so without setCookie the request goes out with
        // an empty cookie string.
        this.requestVO.cookies = cookies;
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            listener.onNetworkFinished(this, responseCode, null);
        }
    }
}
