/*
 * One static final address whose query ends with an empty product-code parameter for callers to
 * fill.
 */
package com.torsarix.android.apps.common;

/**
 * 상품 지도 웹 페이지. DETAIL_MAP 뒤에 상품 코드를 붙인다.
 */
public class MyPageUrls {
    public static final String DETAIL_MAP = "https://service.shop.example/m/?pn=product.map&pcode=";
}
