/*
 * Requests a renewed category list for one cuid and stores the decoded JSON text as-is in
 * CategoryCache, without parsing it. setData has to run before prepare() to take effect, or the
 * default cuid is sent; the listener gets only a status code.
 */
package app.api.request;

import java.net.URLDecoder;

import app.data.CategoryCache;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.QueryBuilder;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

import com.torsarix.android.apps.common.ServerUrls;

public class CategoryRenewRequest extends NetworkTask {

    private String cuid = "6";
    private ResponseListener listener;

    public CategoryRenewRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json_new.php");
        this.listener = responseListener;
    }

    public void setData(String cuid) {
        this.cuid = cuid;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "lo_cate_renew")
                .add("cuid", cuid)
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            // a non-success response code is passed on unchanged
            int code = responseCode;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.error("result:" + json);
                    // No SUCCESS check is made here: any body that decodes is cached, so a refusal
                    // from the server still reaches the cache and reports code 1.
                    CategoryCache.set(json);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    code = 0;
                }
            }

            // The data argument is null; readers get the list from CategoryCache.
            listener.onNetworkFinished(this, code, null);
        }
    }
}
