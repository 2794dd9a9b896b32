/*
 * Process-wide mutable settings read by other classes, plus fixed web page addresses grouped by
 * area. The static fields are plain and unsynchronized, and they go back to their initializers
 * whenever the process restarts, so anything that changes them must run again at start-up.
 */
package com.torsarix.android.apps.common;

/**
 * 서버 주소와 서버 설정. IntroActivity.initConfig 가 관리자 설정에 따라 HOST_URL 과 isSSL 을 함께 바꾼다.
 */
public class ServerUrls {
    public static String HOST_URL = "https://service.shop.example";
    public static boolean isSSL = true;
    public static boolean isMapUpdate = false;
    public static boolean isDebug = false;
    /**
     * Every tracker the Application's getTracker creates uses this property id.
     */
    public static String PROPERTY_ID = "YOUR_PROPERTY_ID";
    /** 0 이 아니면 버전 검사 결과를 이 값(-1, 1, 2)으로 바꾼다. */
    public static int updateTest = 0;

    public static class ProductUrls {
        public static final String SHARE = "https://service.shop.example/m/?pn=product.view";
    }

    public static class MemberUrls {
        public static final String LOGIN = "https://service.shop.example/m/?pn=member.login.form";
        public static final String MODIFY = "https://service.shop.example/m/?pn=member.modify.form";
    }
}
