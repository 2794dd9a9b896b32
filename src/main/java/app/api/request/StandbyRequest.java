/*
 * Fetches server time and business hours with a standby query that takes no parameters. On a
 * SUCCESS reply the nested standby object, not the top level, is parsed into a new WorkTime. That
 * WorkTime is stored with StandbyTime.set before the listener receives it. A missing standby
 * object, or any other decode or parse failure, gives code 0 and a null WorkTime.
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

import app.data.StandbyTime;
import app.data.response.WorkTime;

/**
 * 서버 시각과 영업 시작/종료 시각. 받은 값은 StandbyTime 에도 저장한다.
 */
public class StandbyRequest extends NetworkTask {
    private ResponseListener listener;

    public StandbyRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json.php");
        this.listener = responseListener;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "standby")
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = responseCode;
            WorkTime times = null;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        times = new WorkTime();
                        JsonUtil.parse(times, jo.getJSONObject("standby"));
                        // Stored before notifying, so code that reads StandbyTime from inside the
                        // listener already sees these times.
                        StandbyTime.set(times);
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reset so that a failure after the WorkTime was created still hands the
                    // listener null.
                    times = null;
                    code = 0;
                }
            }
            listener.onNetworkFinished(this, code, times);
        }
    }
}
