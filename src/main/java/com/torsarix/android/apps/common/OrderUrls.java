/*
 * Two fixed guest order lookup addresses: a form page used as it is, and a view page whose query
 * ends at order_num.
 */
package com.torsarix.android.apps.common;

/**
 * 비회원 주문 조회 웹 페이지. CHECK_SPLASH 뒤에 주문 번호를 붙인다.
 */
public class OrderUrls {
    public static final String CHECK_MENU = "https://service.shop.example/m/?pn=mypage.order_num.form";
    public static final String CHECK_SPLASH = "https://service.shop.example/m/?pn=mypage.order.view&order_num=";
}
