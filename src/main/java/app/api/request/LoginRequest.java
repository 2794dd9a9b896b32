/*
 * Logs a member in with a login query carrying sns_type, email and password, and returns the
 * server's reply as an AuthResponse. setData must run before the task, because prepare reads the
 * three fields. Each defaults to "", so an unset field is sent as an empty value rather than left
 * out. On a SUCCESS reply a new AuthResponse is passed to JsonUtil.parse with the parsed JSON. Any
 * other result, or any exception while decoding or parsing, gives code 0 with a null response.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.JsonUtil;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

import app.data.response.AuthResponse;

/**
 * 로그인. snsType 이 "" 이면 이메일/비밀번호, "ko" / "nv" / "fb" 이면 그 서비스의 회원 id 로 로그인한다.
 */
public class LoginRequest extends NetworkTask {
    private ResponseListener listener;
    private String snsType = "";
    private String email = "";
    private String password = "";

    public LoginRequest(ResponseListener responseListener) {
        super(100, ServerUrls.HOST_URL, "/api/api_json.php");
        this.listener = responseListener;
    }

    public void setData(String snsType, String email, String password) {
        this.snsType = snsType;
        this.email = email;
        this.password = password;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "login")
                .add("sns_type", snsType)
                .add("email", email)
                .add("password", password)
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = responseCode;
            AuthResponse auth = null;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        auth = new AuthResponse();
                        JsonUtil.parse(auth, jo);
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleared again so that a failure inside JsonUtil.parse never hands the
                    // listener a half-filled AuthResponse.
                    auth = null;
                    code = 0;
                }
            }
            // Transport codes other than 1 pass through unchanged with a null response.
            listener.onNetworkFinished(this, code, auth);
        }
    }
}
