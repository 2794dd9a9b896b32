/*
 * Fetches the detail record for one place, filling the query from a SearchRequest, and parses a
 * SUCCESS reply into a DetailResponse for the listener. A transport code of 1 is kept only when
 * the body decodes, parses and reports SUCCESS; otherwise it becomes 0 with a null result, while
 * other transport codes pass through unchanged with null.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.data.request.SearchRequest;
import app.data.response.DetailResponse;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.JsonUtil;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class LocationDetailRequest extends NetworkTask {
    private SearchRequest detail = null;
    private ResponseListener listener;

    public LocationDetailRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json_new.php");
        this.listener = responseListener;
    }

    public void setData(SearchRequest detail) {
        // A null argument is ignored and keeps any earlier filter instead of clearing it.
        if (detail != null)
            this.detail = detail;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;

        // With no filter set, a blank SearchRequest is used and stored, so every parameter goes
        // out with that class's default values.
        if (detail == null) {
            detail = new SearchRequest();
        }

        // Each filter field is sent under a key spelled the same as the field, after the fixed
        // type key.
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "location_based_detail")
                .add("pcode", detail.pcode)
                .add("check_in", detail.check_in)
                .add("check_out", detail.check_out)
                .add("future_date", detail.future_date)
                .add("cate_code", detail.cate_code)
                .add("id", detail.id)
                .add("service_type", detail.service_type)
                .build();
        Logger2.error("requestVO.params:" + this.requestVO.params);
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            // a non-success response code is passed on unchanged
            int code = responseCode;
            DetailResponse ret = null;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        ret = new DetailResponse();
                        // Fields are mapped from the top-level JSON object, not from a nested one.
                        JsonUtil.parse(ret, jo);
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 0;
                }
            }

            listener.onNetworkFinished(this, code, ret);
        }
    }
}
