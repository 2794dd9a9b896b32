/*
 * Asks the server for a name tied to the cookies given through setCookie and passes the get_name
 * field straight to the listener as its data. A SUCCESS reply returns early with the transport
 * code; every other path falls through to a single call with code 0 and null.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.data.response.NameResponse;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.JsonUtil;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class NameRequest extends NetworkTask {
    private ResponseListener listener;
    /**
     * Empty unless setCookie runs before prepare(), which is the only place it is copied into the
     * request.
     */
    private String cookies = "";

    public NameRequest(ResponseListener responseListener) {
        super(100, ServerUrls.HOST_URL, "/api/api_json.php");
        this.listener = responseListener;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "get_name")
                .build();

        this.requestVO.cookies = cookies;
    }

    public void setCookie(String cookies) {
        this.cookies = cookies;
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = 0;
            try {
                String json = URLDecoder.decode(result.result, "UTF-8");
                Logger2.debug("result:" + json);
                JSONObject jo = new JSONObject(json);
                if ("SUCCESS".equals(jo.getString("result"))) {
                    NameResponse ret = new NameResponse();
                    // Parses from the decoded string rather than from the JSONObject already
                    // built; that object serves only the result check.
                    JsonUtil.parse(ret, json);
                    listener.onNetworkFinished(this, responseCode, ret.get_name);
                    // Returning here keeps the fallback call below from notifying the listener a
                    // second time.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after a refusal or an exception.
            listener.onNetworkFinished(this, code, null);
        }
    }
}
