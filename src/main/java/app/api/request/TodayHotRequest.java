/*
 * Sends a today_hot query with the user id from setData and returns the reply as a
 * ProductPageResponse. Without setData the id stays "" and is still sent as an empty user_id. On a
 * SUCCESS reply a new ProductPageResponse is given to JsonUtil.parse with the whole top-level
 * JSON. Anything else, including an exception while decoding or parsing, gives code 0 and a null
 * page. Transport codes other than 1 pass through unchanged.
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

import app.data.response.ProductPageResponse;

/**
 * 오늘의 특가 상품 목록. userId 는 로그인하지 않았으면 "" 이다.
 */
public class TodayHotRequest extends NetworkTask {
    private ResponseListener listener;
    private String userId = "";

    public TodayHotRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json_new.php");
        this.listener = responseListener;
    }

    public void setData(String userId) {
        this.userId = userId;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "today_hot")
                .add("user_id", userId)
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = responseCode;
            ProductPageResponse page = null;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        page = new ProductPageResponse();
                        JsonUtil.parse(page, jo);
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reset so that a page created before JsonUtil.parse threw is not handed to
                    // the listener.
                    page = null;
                    code = 0;
                }
            }
            listener.onNetworkFinished(this, code, page);
        }
    }
}
