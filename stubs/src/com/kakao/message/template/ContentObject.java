// Stand-in for the Kakao SDK's ContentObject (com.kakao.message.template): a message's title,
// image, description and link.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentObject {

    private final String title;
    private final String imageUrl;
    private final LinkObject link;
    private final int imageWidth;
    private final int imageHeight;
    private final String description;

    private ContentObject(Builder builder) {
        title = builder.title;
        imageUrl = builder.imageUrl;
        link = builder.link;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
        description = builder.description;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    /** The content as it is sent. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject()
                .putOpt("title", title)
                .putOpt("image_url", imageUrl)
                .putOpt("link", link == null ? null : link.toJson())
                .putOpt("description", description);
        if (imageWidth > 0) {
            json.put("image_width", imageWidth);
        }
        if (imageHeight > 0) {
            json.put("image_height", imageHeight);
        }
        return json;
    }

    public static class Builder {

        private final String title;
        private final String imageUrl;
        private final LinkObject link;
        private int imageWidth;
        private int imageHeight;
        private String description;

        private Builder(String title, String imageUrl, LinkObject link) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public Builder setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
            return this;
        }

        public Builder setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        /** Spelled as the app calls it. */
        public Builder setDescrption(String description) {
            this.description = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
