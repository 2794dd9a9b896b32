/*
 * Fetches a set of link addresses from the server with a login_etc query that carries no other
 * parameters. On a SUCCESS reply the whole decoded JSON text is handed to LoginUrls.set, so later
 * readers get it from there. The listener never gets it: its response object is always null. Code
 * 0 means the reply could not be decoded or parsed, or did not say SUCCESS.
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

import app.data.LoginUrls;

/**
 * 아이디/비밀번호 찾기, 회원가입, 비회원 주문 주소를 받아 LoginUrls 에 저장한다.
 */
public class LoginEtcRequest extends NetworkTask {
    private ResponseListener listener;

    public LoginEtcRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json.php");
        this.listener = responseListener;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "login_etc")
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = responseCode;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    if ("SUCCESS".equals(new JSONObject(json).getString("result"))) {
                        // The full JSON string is stored, not just the result field checked here.
                        LoginUrls.set(json);
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 0;
                }
            }
            listener.onNetworkFinished(this, code, null);
        }
    }
}
