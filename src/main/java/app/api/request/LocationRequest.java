/*
 * Requests the list of places matching a ListRequest filter and parses a SUCCESS reply into a
 * CategoryResponse for the listener. The filter comes from either setData overload before the task
 * runs, or is a blank one if neither was called. A transport code of 1 survives only for a decoded
 * SUCCESS reply and otherwise becomes 0 with a null result; other transport codes pass through
 * with null.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.data.request.ListRequest;
import app.data.response.CategoryResponse;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.JsonUtil;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class LocationRequest extends NetworkTask {
    private ListRequest filter = null;
    private ResponseListener listener;


    public LocationRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json_new.php");
        this.listener = responseListener;
    }

    public void setData(ListRequest filter) {
        // Null is ignored, so an earlier filter stays in place.
        if (filter != null)
            this.filter = filter;
    }

    /**
     * Replaces any earlier filter with a fresh one holding only the category and cuid, so fields
     * set through the other overload are dropped.
     */
    public void setData(String cateCode, String cuid) {
        filter = new ListRequest();
        filter.cate_code = cateCode;
        filter.cuid = cuid;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;

        // With no filter set, a blank ListRequest is stored and used, so every parameter takes
        // that class's default value.
        if (filter == null) {
            filter = new ListRequest();
        }

        // Twelve keys go out: type plus eleven filter fields, each under its field's own name.
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "location_based")
                .add("check_in", filter.check_in)
                .add("check_out", filter.check_out)
                .add("future_date", filter.future_date)
                .add("cate_code", filter.cate_code)
                .add("cuid", filter.cuid)
                .add("sub_cate", filter.sub_cate)
                .add("distance", filter.distance)
                .add("service_type", filter.service_type)
                .add("menu_type", filter.menu_type)
                .add("latitude", filter.latitude)
                .add("longitude", filter.longitude)
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            // a non-success response code is passed on unchanged
            int code = responseCode;
            CategoryResponse ret = null;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        ret = new CategoryResponse();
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
