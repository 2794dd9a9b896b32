/*
 * Reports a device id, product code and user id to the server in a push_product query and passes
 * on the msg text from its reply. setData must run before the task, since prepare reads the three
 * fields. Each field defaults to "" and is sent empty if unset. A reply that is not SUCCESS, lacks
 * a msg or cannot be decoded gives code 0 with a null msg. Other transport codes pass through
 * unchanged.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

/**
 * Tells the server that this device viewed a product (push targeting). Answers code 1 with the
 * server's msg String.
 */
public class PushProductRequest extends NetworkTask {
    private String deviceId = "";
    private String pcode = "";
    private String userId = "";

    private ResponseListener listener;

    public PushProductRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json.php");
        this.listener = responseListener;
    }

    public void setData(String deviceId, String pcode, String userId) {
        this.deviceId = deviceId;
        this.pcode = pcode;
        this.userId = userId;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "push_product")
                .add("device_id", deviceId)
                .add("pcode", pcode)
                .add("user_id", userId)
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = responseCode;
            String msg = null;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        // getString throws when msg is missing, and the catch turns that into code
                        // 0. msg is still null then, because it is assigned only after getString
                        // returns.
                        msg = jo.getString("msg");
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 0;
                }
            }

            listener.onNetworkFinished(this, code, msg);
        }
    }
}
