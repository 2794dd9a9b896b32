/*
 * Loads a top-ten list from the server and parses a SUCCESS reply into a Top10Response for the
 * listener. The body is parsed whatever the transport code; code 0 with a null result means a
 * refusal, an unreadable body or an exception.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.data.response.Top10Response;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.JsonUtil;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class Top10Request extends NetworkTask {
    private ResponseListener listener;

    public Top10Request(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json_new.php");
        this.listener = responseListener;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "top10")
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            // Only a fully parsed SUCCESS reply replaces this 0 with the transport code.
            int code = 0;
            Top10Response ret = null;
            try {
                String json = URLDecoder.decode(result.result, "UTF-8");
                Logger2.debug("result:" + json);
                JSONObject jo = new JSONObject(json);
                // A missing "result" key throws in getString and ends in the same code 0 as a
                // refusal.
                if ("SUCCESS".equals(jo.getString("result"))) {
                    ret = new Top10Response();
                    JsonUtil.parse(ret, jo);
                    code = responseCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On failure the data argument is null, so listeners test the code first.
            listener.onNetworkFinished(this, code, ret);
        }
    }
}
