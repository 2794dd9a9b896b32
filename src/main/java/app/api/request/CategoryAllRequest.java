/*
 * Fetches the full category payload with the session cookie and, when the server reports SUCCESS,
 * spreads it into three shared stores: standby times, version info and location data. prepare()
 * builds the query before sending; onResponse() decodes, parses and stores, then tells the
 * listener with only a status code and no data object, so callers read the stores afterwards.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.data.LocationCache;
import app.data.StandbyTime;
import app.data.UserSession;
import app.data.VersionManager;
import app.data.response.LocationResponse;
import app.data.response.VersionResponse;
import app.data.response.WorkTime;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.JsonUtil;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class CategoryAllRequest extends NetworkTask {
    private ResponseListener listener;

    public CategoryAllRequest(ResponseListener responseListener) {
        super(100, ServerUrls.HOST_URL, "/api/api_json.php");
        this.listener = responseListener;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        // The cookie is read from the session each time prepare() runs, so a login made after
        // construction is still picked up.
        this.requestVO.cookies = UserSession.getsInstance().getCookie();

        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "cate_all")
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            // a non-success response code is passed on unchanged
            int code = responseCode;
            if (responseCode == 1) {
                Logger2.error("result.result:" + result.result);
                try {
                    // The body arrives URL-encoded; decoding also turns any '+' into a space
                    // before the JSON parse.
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.error("jsonString:" + json);
                    JSONObject jo = new JSONObject(json);

                    if ("SUCCESS".equals(jo.getString("result"))) {
                        WorkTime times = new WorkTime();
                        // Standby times sit in a nested "standby" object, while version and
                        // location fields are read from the top-level object; a missing "standby"
                        // key throws, so neither the version nor the location store is written and
                        // the call reports code 0.
                        JsonUtil.parse(times, jo.getJSONObject("standby"));
                        StandbyTime.set(times);

                        VersionResponse version = new VersionResponse();
                        JsonUtil.parse(version, jo);
                        VersionManager.set(version);

                        LocationResponse location = new LocationResponse();
                        JsonUtil.parse(location, jo);
                        LocationCache.check(location);
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 0;
                }
            }

            // The data argument is always null; results reach callers only through the stores
            // written above.
            listener.onNetworkFinished(this, code, null);
        }
    }
}
