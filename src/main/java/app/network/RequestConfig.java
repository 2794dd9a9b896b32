/*
 * Holds one process-wide set of network settings: connect and read timeouts, retry count,
 * priority, name/value properties and a progress view. load and save move the numbers and
 * properties through a single JSON string stored under "CONFIG" in the "NETWORK_CONFIG"
 * preferences file. The activity and progress view are not saved. The request dispatcher reads
 * these values as defaults for its tasks.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestConfig {

    private static volatile RequestConfig instance = null;

    /**
     * Timeouts are in milliseconds, so 10 * 1000 is 10 seconds. The dispatcher uses timeOutConnect
     * for a task whose timeOut is 0, and retry for a task whose own retry is not above 0.
     */
    public int timeOutConnect = 10 * 1000;
    public int timeOutRead = 10 * 1000;
    public int retry = 3;
    public int priority = 10;
    public Activity activity;
    public Map<String, String> properties = new HashMap<String, String>();
    public View progressBar;

    private RequestConfig() {
    }

    /**
     * Get Instance
     *
     * @return RequestConfig instance
     */
    public static RequestConfig getInstance() {

        // The object is created on the first call and the same one is returned afterwards.
        if (instance == null) {
            synchronized (RequestConfig.class) {
                instance = new RequestConfig();
            }
        }

        return instance;
    }

    /**
     * 프로퍼티 추가 하기
     *
     * @param name
     * @param value
     */
    public void addProperty(String name, String value) {
        this.properties.put(name, value);
    }

    /**
     * 프로퍼티 가져오기
     *
     * @param name
     * @return
     */
    public String getProperty(String name) {
        return this.properties.get(name);
    }

    /**
     * SharedPreferences 에서 데이터 읽어서 오기
     *
     * @param context
     * @return
     */
    public boolean load(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("NETWORK_CONFIG", Context.MODE_PRIVATE);

        try {

            String config = sharedPref.getString("CONFIG", "");
            // Returns false with fields unchanged when nothing has been saved yet.
            if (TextUtils.isEmpty(config)) return false;

            JSONObject json = new JSONObject(config);
            // Every key is required. A missing key throws JSONException and load returns false,
            // but fields already assigned before that key keep their new values.
            this.timeOutConnect = json.getInt("time_out_connect");
            this.timeOutRead = json.getInt("time_out_read");
            this.retry = json.getInt("retry");
            this.priority = json.getInt("priority");

            JSONArray prop = json.getJSONArray("properties");
            int len = prop.length();
            // Properties are replaced, not merged, and only once the array has been read.
            this.properties.clear();
            for (int i = 0; i < len; i++) {
                JSONObject obj = prop.getJSONObject(i);
                this.properties.put(obj.getString("name"), obj.getString("value"));
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * SharedPreferences 에 데이터 저장하기
     *
     * @param context
     */
    public void save(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("time_out_connect", this.timeOutConnect);
            json.put("time_out_read", this.timeOutRead);
            json.put("retry", this.retry);
            json.put("priority", this.priority);

            JSONArray prop = new JSONArray();
            Set<Map.Entry<String, String>> set = this.properties.entrySet();
            for (Map.Entry<String, String> entry : set) {
                JSONObject obj = new JSONObject();
                obj.put("name", entry.getKey());
                obj.put("value", entry.getValue());
                prop.put(obj);
            }
            json.put("properties", prop);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPref = context.getSharedPreferences("NETWORK_CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("CONFIG", json.toString());
        // commit writes synchronously, so the stored string is current when save returns.
        editor.commit();
    }

    /**
     * true shows the view and false hides it with GONE, which also frees its layout space.
     * progressBar must already be set, for example through the dispatcher's setView.
     */
    public void showProgressBar(boolean type) {
        int visibility = (type == true) ? View.VISIBLE : View.GONE;
        this.progressBar.setVisibility(visibility);
    }
}
