/*
 * Sends a latitude/longitude pair to the server as a coord_to_address query and hands the listener
 * the address string it returns. The caller sets the coordinates with setData before the task
 * runs, and prepare copies them into requestVO together with the shared SSL flag and request
 * properties. onResponse reports code 1 with the address, and code 0 with null when the reply
 * cannot be read or does not say SUCCESS. Any other transport code passes through unchanged.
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
 * 좌표를 국내 주소 ("서울특별시 마포구 ...") 로 바꾼다.
 */
public class CoordToAddressRequest extends NetworkTask {
    private ResponseListener listener;
    /**
     * Both default to 0.0 until setData runs; prepare sends them through String.valueOf, so 37.5
     * goes out as "37.5".
     */
    private double latitude;
    private double longitude;

    public CoordToAddressRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json_new.php");
        this.listener = responseListener;
    }

    public void setData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "coord_to_address")
                .add("latitude", String.valueOf(latitude))
                .add("longitude", String.valueOf(longitude))
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = responseCode;
            String address = null;
            if (responseCode == 1) {
                try {
                    // The body arrives URL-encoded, and URLDecoder also turns '+' into a space
                    // before the JSON is parsed.
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        address = jo.getString("address");
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 0;
                }
            }
            listener.onNetworkFinished(this, code, address);
        }
    }
}
