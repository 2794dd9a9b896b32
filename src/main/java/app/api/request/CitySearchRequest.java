/*
 * Sends a city-name autocomplete query to a separate HTTPS service and turns each entry of the
 * reply's "city" array into a SuggestionItem. The listener receives that list with the transport's
 * response code, or code 0 and null when the reply has no cities or cannot be parsed.
 */
package app.api.request;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.booking.model.SuggestionItem;
import app.log.Logger2;
import app.net.http.HttpResponse;
import app.net.query.BeanJson;
import app.network.NetworkTask;
import app.network.RequestConfig;
import app.network.ResponseListener;

public class CitySearchRequest extends NetworkTask {
    private ResponseListener listener;
    /**
     * Empty by default, so an unset keyword sends "searchName=" with no value.
     */
    private String keyword = "";

    public CitySearchRequest(ResponseListener responseListener) {
        super(0, "https://service.booking.example:8443", "/hotel/autocomplete3.json");
        this.listener = responseListener;
    }

    public void setData(String name) {
        this.keyword = name;
    }

    @Override
    protected void prepare() {
        this.requestVO.isSSL = true;
        this.requestVO.properties = RequestConfig.getInstance().properties;
        try {
            // URLEncoder encodes spaces as '+', so a keyword of "New York" goes out as
            // searchName=New+York.
            this.requestVO.params = "searchName=" + URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // The fallback escapes only spaces, as %20; other reserved characters are sent
            // unescaped.
            this.requestVO.params = "searchName=" + keyword.replace(" ", "%20");
        }
    }

    @Override
    protected void onResponse(final int responseCode, HttpResponse result) {
        if (listener != null) {
            ArrayList<SuggestionItem> items = null;
            // Stays 0 unless at least one city is parsed, so an empty array is reported as a
            // failure with null rather than as an empty list.
            int code = 0;
            try {
                String json = URLDecoder.decode(result.result, "UTF-8");
                Logger2.debug("result:" + json);
                JSONObject jo = new JSONObject(json);
                JSONArray ja = jo.getJSONArray("city");
                if (ja != null && ja.length() > 0) {
                    items = new ArrayList<>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject item = ja.getJSONObject(i);
                        SuggestionItem cityItem = new SuggestionItem();
                        BeanJson.parse(cityItem, item);
                        items.add(cityItem);
                    }
                    code = responseCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onNetworkFinished(this, code, items);
        }
    }
}
