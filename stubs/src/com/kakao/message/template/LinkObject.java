// Stand-in for the Kakao SDK's LinkObject (com.kakao.message.template): where a shared message leads.
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkObject {

    private final String webUrl;
    private final String mobileWebUrl;
    private final String androidExecutionParams;
    private final String iosExecutionParams;

    private LinkObject(Builder builder) {
        webUrl = builder.webUrl;
        mobileWebUrl = builder.mobileWebUrl;
        androidExecutionParams = builder.androidExecutionParams;
        iosExecutionParams = builder.iosExecutionParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The link as it is sent. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("web_url", webUrl)
                .putOpt("mobile_web_url", mobileWebUrl)
                .putOpt("android_execution_params", androidExecutionParams)
                .putOpt("ios_execution_params", iosExecutionParams);
    }

    public static class Builder {

        private String webUrl;
        private String mobileWebUrl;
        private String androidExecutionParams;
        private String iosExecutionParams;

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            this.mobileWebUrl = mobileWebUrl;
            return this;
        }

        public Builder setAndroidExecutionParams(String params) {
            this.androidExecutionParams = params;
            return this;
        }

        public Builder setIosExecutionParams(String params) {
            this.iosExecutionParams = params;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
