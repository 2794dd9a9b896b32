/*
 * Asks the server for one page of products matching a PagedListRequest filter and returns the
 * parsed ProductListResponse. setData must supply the filter before the task runs, because prepare
 * copies thirteen of its fields into a product_list query, from category and dates through sort
 * order and page to coordinates. On SUCCESS, onResponse replaces the transport code with the code
 * the server put in the response. Failures give code 0.
 */
package app.api.request;

import java.net.URLDecoder;

import org.json.JSONObject;

import app.data.request.PagedListRequest;
import app.data.response.ProductListResponse;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.JsonUtil;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class ProductListRequest extends NetworkTask {
    /**
     * Starts as null, and prepare reads its fields directly, so setData must be called before
     * prepare runs.
     */
    private PagedListRequest filter = null;
    private ResponseListener listener;

    public ProductListRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json_new.php");
        this.listener = responseListener;
    }

    public void setData(PagedListRequest filter) {
        this.filter = filter;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "product_list")
                .add("cate_code", filter.cate_code)
                .add("cuid", filter.cuid)
                .add("check_in", filter.check_in)
                .add("check_out", filter.check_out)
                .add("future_date", filter.future_date)
                .add("list_sort", filter.list_sort)
                .add("list_sort_type", filter.list_sort_type)
                .add("sub_cate", filter.sub_cate)
                .add("page", filter.page)
                .add("page_size", filter.page_size)
                .add("latitude", filter.latitude)
                .add("longitude", filter.longitude)
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            // a non-success response code is passed on unchanged
            int code = responseCode;
            ProductListResponse ret = null;
            // Only transport code 1 is parsed; any other value reaches the listener with a null
            // response.
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        ret = new ProductListResponse();
                        JsonUtil.parse(ret, jo);
                        // The server's own code is reported: 1 with products, 2 with an empty list.
                        code = Integer.parseInt(ret.code);
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 0;
                }
            }

            // If ret.code is not a number, parseInt throws and code becomes 0 while ret still
            // holds the parsed response. Listeners must therefore decide by code, not by whether
            // ret is null.
            listener.onNetworkFinished(this, code, ret);
        }
    }
}
