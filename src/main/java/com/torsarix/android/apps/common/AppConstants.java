/*
 * One static final string; being a compile-time constant, it is inlined into every class that
 * reads it.
 */
package com.torsarix.android.apps.common;

/**
 * 이미지 경로 앞에 붙여 절대 주소를 만드는 주소.
 */
public class AppConstants {
    public static final String LINK_URL = "https://service.shop.example";
}
