/*
 * Holds a pushed product's name, code and image, and moves them between a JSON string and a URL
 * query. The string constructor reads what getParameter writes. If parsing fails, fields read
 * before the failure keep their values and the rest stay empty.
 */
package com.torsarix.android.apps.push;

import app.net.query.QueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushItem {

    public String item_name = "";
    public String pcode = "";
    public String main_img = "";

    public PushItem() {}

    public PushItem(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            this.item_name = json.getString("item_name");
            this.pcode = json.getString("pcode");
            this.main_img = json.getString("main_img");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getParameter() {
        JSONObject json = new JSONObject();
        try {
            json.put("item_name", this.item_name);
            json.put("pcode", this.pcode);
            json.put("main_img", this.main_img);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }

    public String getUrl(String urlFormat) {
        // Appends the query that QueryBuilder builds from the three fields to urlFormat, which is
        // used as given.
        return urlFormat + QueryBuilder.getInstance().add("pcode", pcode).add("main_img", main_img).add("item_name", item_name).buildAddAMP();
    }
}
