/*
 * Requests the share details of one product with a share query for the pcode given to setData. On
 * a SUCCESS reply a new ShareInfo is handed to JsonUtil.parse with the parsed JSON. A reply that
 * is not SUCCESS, or any exception while decoding or parsing, gives code 0. Other transport codes
 * reach the listener unchanged with a null response.
 */
package app.api.request;

import android.content.Context;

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

/**
 * Fetches the share text of one product. Answers code 1 with a ShareInfo.
 */
public class ShareRequest extends NetworkTask {

    /**
     * Every field starts as "", which is what a reader sees for any field the parse step leaves
     * untouched.
     */
    public static class ShareInfo {
        public String name = "";
        /** digits only */
        public String price = "";
        /** '#' marks a line break */
        public String msg = "";
    }

    private String pcode = "";

    private ResponseListener listener;

    public ShareRequest(Context context, ResponseListener responseListener) {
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
                .add("type", "share")
                .add("pcode", pcode)
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = responseCode;
            ShareInfo info = null;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        info = new ShareInfo();
                        JsonUtil.parse(info, jo);
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    // info is not reset here, so if JsonUtil.parse throws, the listener gets code
                    // 0 together with a ShareInfo that may be partly filled; decide by the code.
                    e.printStackTrace();
                    code = 0;
                }
            }

            listener.onNetworkFinished(this, code, info);
        }
    }
}
