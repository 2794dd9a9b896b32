/*
 * Holds the settings of one HTTP request as public fields and builds its URL from them. makeUrl
 * joins a scheme prefix, the base URL, the path and the query string, and returns null when the
 * joined text is not a well-formed URL.
 */
package app.net.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.log.Logger2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {

    public Context context = null;
    public boolean isSSL = false;
    public String baseUrl = "";
    public String uri = "";
    public String params = "";
    public int serverType = 0;
    public String cookies = "";
    public String CSRF = "";
    public MultiPart multiPart = null;
    public JSONObject datas = null;
    public int method = 0;
    public Map<String, String> properties = null;
    public SparseArray<String> options = null;

    public URL makeUrl() {
        StringBuffer sb = new StringBuffer();
        // The prefix is added only when the base URL lacks it, so a base that already carries the
        // matching scheme is not doubled.
        if (isSSL) {
            if (!baseUrl.startsWith("https://")) {
                sb.append("https://");
            }
        } else {
            if (!baseUrl.startsWith("http://")) {
                sb.append("http://");
            }
        }
        sb.append(baseUrl);

        if (!TextUtils.isEmpty(uri)) {
            sb.append(uri);
        }
        if (!TextUtils.isEmpty(params)) {
            if (serverType != 1) {
                sb.append("?");
            }
            sb.append(params);
        }

        Logger2.debug("url:" + sb.toString());

        URL url = null;
        try {
            url = new URL(sb.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

}
