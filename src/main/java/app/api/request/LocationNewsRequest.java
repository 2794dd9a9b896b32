/*
 * Loads the location news list and parses a SUCCESS reply into a LocationResponse for the
 * listener. Unlike the requests that check for code 1 first, it parses the body whatever the
 * transport code, and reports code 0 with a null result on a refusal or any exception before
 * parsing.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.booking.model.CityInfo;
import app.data.response.LocationResponse;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.JsonUtil;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class LocationNewsRequest extends NetworkTask {
    private ResponseListener listener;

    public LocationNewsRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json_new.php");
        this.listener = responseListener;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "location_news")
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            // Starts at 0 and becomes the transport code only after a SUCCESS reply is parsed and
            // logged.
            int code = 0;
            LocationResponse ret = null;
            try {
                String json = URLDecoder.decode(result.result, "UTF-8");
                Logger2.debug("result:" + json);
                JSONObject jo = new JSONObject(json);
                if ("SUCCESS".equals(jo.getString("result"))) {
                    ret = new LocationResponse();
                    JsonUtil.parse(ret, jo);
                    // Logging of each city's name and cuid, run only when the debug flag is on; it
                    // does not change the result.
                    if (ServerUrls.isDebug) {
                        for (CityInfo city : ret.location) {
                            Logger2.error("city_name:" + city.city_name + ", cuid:" + city.cuid);
                        }
                    }
                    code = responseCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A refusal sends 0 with null, so listeners check the code before using the result.
            listener.onNetworkFinished(this, code, ret);
        }
    }
}
