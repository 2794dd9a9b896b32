// Stand-in for the Kakao SDK's ButtonObject (com.kakao.message.template): a titled button with a link.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonObject {

    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }

    /** The button as it is sent. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("title", title)
                .putOpt("link", link == null ? null : link.toJson());
    }
}
