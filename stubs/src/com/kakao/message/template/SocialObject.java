// Stand-in for the Kakao SDK's SocialObject (com.kakao.message.template): the counts a message shows.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialObject {

    private final int likeCount;
    private final int commentCount;
    private final int sharedCount;
    private final int viewCount;

    private SocialObject(Builder builder) {
        likeCount = builder.likeCount;
        commentCount = builder.commentCount;
        sharedCount = builder.sharedCount;
        viewCount = builder.viewCount;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The counts as they are sent. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("like_count", likeCount)
                .put("comment_count", commentCount)
                .put("shared_count", sharedCount)
                .put("view_count", viewCount);
    }

    public static class Builder {

        private int likeCount;
        private int commentCount;
        private int sharedCount;
        private int viewCount;

        public Builder setLikeCount(int likeCount) {
            this.likeCount = likeCount;
            return this;
        }

        public Builder setCommentCount(int commentCount) {
            this.commentCount = commentCount;
            return this;
        }

        public Builder setSharedCount(int sharedCount) {
            this.sharedCount = sharedCount;
            return this;
        }

        public Builder setViewCount(int viewCount) {
            this.viewCount = viewCount;
            return this;
        }

        public SocialObject build() {
            return new SocialObject(this);
        }
    }
}
