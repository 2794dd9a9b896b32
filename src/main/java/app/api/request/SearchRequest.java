/*
 * Runs a search query by product name or by address and records the result in SearchWordStore
 * instead of returning it. setData picks the mode and the word, and prepare sends search_type
 * "address" or "name" with the word. On a SUCCESS reply the parsed SearchResult's search_st is
 * stored together with the mode and the current date-time. Only after that is the listener called,
 * always with a null response object, so the listener reads from the store.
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

import app.codec.DateUtil;
import app.hotel.model.search.SearchResult;
import com.torsarix.android.apps.database.SearchWordStore;

/**
 * 상품명 또는 주소로 상품을 찾는다. 결과는 SearchWordStore 에 저장한 뒤 알린다.
 */
public class SearchRequest extends NetworkTask {
    private ResponseListener listener;
    private boolean isAddressMode = false;
    private String word = "";

    public SearchRequest(ResponseListener responseListener) {
        super(0, ServerUrls.HOST_URL, "/api/api_json_new.php");
        this.listener = responseListener;
    }

    public void setData(boolean isAddressMode, String word) {
        this.isAddressMode = isAddressMode;
        this.word = word;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = ServerUrls.isSSL;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        this.requestVO.params = QueryBuilder.getInstance()
                .add("type", "search")
                .add("search_type", isAddressMode ? "address" : "name")
                .add("search_word", word)
                .build();
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            int code = responseCode;
            if (responseCode == 1) {
                try {
                    String json = URLDecoder.decode(result.result, "UTF-8");
                    Logger2.debug("result:" + json);
                    JSONObject jo = new JSONObject(json);
                    if ("SUCCESS".equals(jo.getString("result"))) {
                        SearchResult search = new SearchResult();
                        JsonUtil.parse(search, jo);
                        // isAddressMode is read here when the reply arrives, not captured in
                        // prepare, so the stored mode is whatever the field holds at that moment.
                        SearchWordStore.setData(search.search_st, isAddressMode, DateUtil.getCurrentDateTime());
                    } else {
                        code = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 0;
                }
            }
            // A non-SUCCESS reply, or a failure while decoding or parsing, skips the store and
            // gives code 0.
            listener.onNetworkFinished(this, code, null);
        }
    }
}
