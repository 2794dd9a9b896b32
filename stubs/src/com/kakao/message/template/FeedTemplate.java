// Stand-in for the Kakao SDK's FeedTemplate (com.kakao.message.template): a feed message made of
// its content, social counts and buttons.
package com.kakao.message.template;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {

    private final ContentObject content;
    private final SocialObject social;
    private final List<ButtonObject> buttons;

    private FeedTemplate(Builder builder) {
        content = builder.content;
        social = builder.social;
        buttons = new ArrayList<>(builder.buttons);
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    /** The template as it is sent. */
    public JSONObject toJson() throws JSONException {
        JSONArray buttonArray = new JSONArray();
        for (ButtonObject button : buttons) {
            buttonArray.put(button.toJson());
        }
        return new JSONObject()
                .put("object_type", "feed")
                .putOpt("content", content == null ? null : content.toJson())
                .putOpt("social", social == null ? null : social.toJson())
                .put("buttons", buttonArray);
    }

    public static class Builder {

        private final ContentObject content;
        private SocialObject social;
        private final List<ButtonObject> buttons = new ArrayList<>();

        private Builder(ContentObject content) {
            this.content = content;
        }

        public Builder setSocial(SocialObject social) {
            this.social = social;
            return this;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
