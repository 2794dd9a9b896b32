/*
 * Three fixed web page addresses for customer service: contact, privacy notice and terms of use.
 */
package com.torsarix.android.apps.common;

/**
 * 고객센터 웹 페이지.
 */
public class ServiceUrls {
    public static final String CONTACT = "https://service.shop.example/m/?pn=service.contact";
    public static final String NOTI_PERSIONAL = "https://service.shop.example/m/?pn=service.privacy";
    public static final String NOTI_USE = "https://service.shop.example/m/?pn=service.terms";
}
