package com.torsarix.android.apps.push;

import android.net.Uri;
import android.text.TextUtils;

import app.net.query.QueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push payload parsed from JSON. Every field defaults to "", so an unparseable string leaves an
 * all-empty message.
 */
public class PushMessage {

    public String alert = "";
    public String contents = "";
    public String item_name = "";
    public String pcode = "";
    public String price_org = "";
    public String price_p = "";
    public String title = "";
    public String push_type = "";

    public PushMessage() {}

    public PushMessage(String jsonStr) {
        //initialize
        try {
            JSONObject json = new JSONObject(jsonStr);

            // getString throws on the first missing key. Fields before it keep their parsed
            // values, the rest stay "", and the item_name step below is skipped.
            this.alert = json.getString("alert");
            this.contents = json.getString("contents");
            this.item_name = json.getString("item_name");
            this.pcode = json.getString("pcode");
            this.price_org = json.getString("price_org");
            this.price_p = json.getString("price_p");
            this.title = json.getString("title");
            this.push_type = json.getString("push_type");

            // Appends the item name, encoded, to pcode unless pcode already has one. Example: pcode
            // "123" and item_name "Room A" give "123&item_name=Room%20A". Because of the contains
            // check, parsing getParameter() output again does not append it twice.
            if (!pcode.contains("item_name=") && !TextUtils.isEmpty(item_name)) {
                pcode = pcode + "&item_name=" + Uri.encode(item_name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getParameter() {
        JSONObject json = new JSONObject();
        try {
            json.put("alert", this.alert);
            json.put("contents", this.contents);
            json.put("item_name", this.item_name);
            json.put("pcode", this.pcode);
            json.put("price_org", this.price_org);
            json.put("price_p", this.price_p);
            json.put("title", this.title);
            json.put("push_type", this.push_type);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }

    public String getUrl(String urlFormat) {
        // Unlike PushItem, main_img is always sent empty here. The item name that the constructor
        // appended to pcode is taken off again, as item_name carries it.
        return urlFormat + QueryBuilder.getInstance().add("pcode", pcode.replace("&item_name=" + Uri.encode(item_name), "")).add("main_img", "").add("item_name", item_name).buildAddAMP();
    }
}
