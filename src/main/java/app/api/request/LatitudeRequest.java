/*
 * Asks the server for the coordinates tied to one pcode and hands them to the listener as an
 * ApiResult. Only a transport code of 1 is parsed; a result other than SUCCESS, or any parse
 * error, turns it into 0 with a null item, and other transport codes pass through with a null
 * item.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.booking.model.ApiResult;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.JsonUtil;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class LatitudeRequest extends NetworkTask {

    /**
     * Sent as an empty value when setData is not called before prepare().
     */
    private String pcode = "";
    private ResponseListener listener;

    public LatitudeRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json_new.php");
        this.listener = responseListener;
    }

    public void setData(String pcode) {
        this.pcode = pcode;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "get_latitude")
                .add("pcode", pcode)
                .build();
        // Logs the full query, pcode included, at error level.
        Logger2.error("requestVO.params:" + this.requestVO.params);
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            // a non-success response code is passed on unchanged
            int code = responseCode;
            ApiResult item = null;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    // A missing "result" key throws inside getString and lands in the catch,
                    // giving the same code 0 as an explicit refusal.
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        item = new ApiResult();
                        JsonUtil.parse(item, jo);
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 0;
                }
            }

            listener.onNetworkFinished(this, code, item);
        }
    }
}
