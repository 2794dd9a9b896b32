/*
 * Saves push preferences on the server in a push_setting query keyed by device id, then reads back
 * the stored setting. setData supplies the device id, token and on/off flag before the task runs,
 * and prepare sends the flag as "Y" or "N". The listener gets a three-state Boolean: TRUE or FALSE
 * after a SUCCESS reply, null with code 0 when the reply fails or cannot be read, and null with
 * any other transport code.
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
 * 푸시 수신 설정과 푸시 토큰을 기기 id 로 서버에 저장한다. 서버에 저장된 수신 여부를 Boolean 으로 돌려준다.
 */
public class PushSettingRequest extends NetworkTask {
    private ResponseListener listener;
    private String deviceId = "";
    private String pushToken = "";
    /**
     * Defaults to true, so a request sent without setData asks for push to be on, with an empty
     * device id and token.
     */
    private boolean pushUse = true;

    public PushSettingRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json.php");
        this.listener = responseListener;
    }

    public void setData(String deviceId, String pushToken, boolean pushUse) {
        this.deviceId = deviceId;
        this.pushToken = pushToken;
        this.pushUse = pushUse;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "push_setting")
                .add("device_id", deviceId)
                .add("push_token", pushToken)
                .add("push_yn", pushUse ? "Y" : "N")
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = responseCode;
            Boolean use = null;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        // Case is ignored, so "y" also means on. Any other value, including "",
                        // gives false.
                        use = "Y".equalsIgnoreCase(jo.getString("push_yn"));
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    use = null;
                    code = 0;
                }
            }
            listener.onNetworkFinished(this, code, use);
        }
    }
}
