/*
 * Asks whether one pcode is on the wish list for the given cookies and relays the server's message
 * text to the listener. It matches the save request except for the type key: the Context is not
 * kept, and the transport code always goes through unchanged, with an empty message on a refusal
 * or error.
 */
package app.api.request;

import android.content.Context;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class WishStatusRequest extends NetworkTask {
    private String pcode = "";
    private String cookies = "";

    private ResponseListener listener;

    public WishStatusRequest(Context context, ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json.php");
        this.listener = responseListener;
    }

    /**
     * Must be called before the task runs; unset values go out as empty strings.
     */
    public void setData(String pcode, String cookies) {
        this.pcode = pcode;
        this.cookies = cookies;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "wish_yn")
                .add("pcode", pcode)
                .build();
        this.requestVO.cookies = cookies;
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            String msg = "";
            try {
                String json = URLDecoder.decode(result.result, "UTF-8");
                Logger2.debug("result:" + json);
                JSONObject jo = new JSONObject(json);
                if ("SUCCESS".equals(jo.getString("result"))) {
                    // The answer is carried as text in "msg"; nothing further is parsed here.
                    msg = jo.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            listener.onNetworkFinished(this, responseCode, msg);
        }
    }
}
