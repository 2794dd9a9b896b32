package app.util;

import android.net.Uri;

import app.log.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlParamUtils {
    /**
     * Drops every '&'-separated part that starts with paramName=, the first one after the '?'
     * included. Each kept part gets a leading '&', which substring(1) removes again.
     * "a?x=1&y=2&z=3" with "y" gives "a?x=1&z=3", with "x" "a?y=2&z=3".
     */
    public static String deleteParam(String url, String paramName) {
        String[] array = url.replaceFirst("\\?", "?&").split("&");
        StringBuffer sb = new StringBuffer();
        paramName = paramName + "=";

        for (String name : array) {
            if (!name.startsWith(paramName)) {
                sb.append("&");
                sb.append(name);
            }
        }

        return sb.toString().substring(1).replaceFirst("\\?&", "?");
    }

    public static String getTitle(String url) {
        Uri uri = Uri.parse(url);
        String hotelName = uri.getQueryParameter("hotelName");
        Logger2.error("hotelName:" + hotelName);
        return hotelName;
    }

    /**
     * Takes everything after the first "hotelName=", later parameters included, and decodes it as
     * UTF-8.
     */
    public static String getTitle2(String url) {
        String[] array = url.split("hotelName=");
        try {
            return URLDecoder.decode(array[1], "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return array[1];
    }

    /**
     * True only for that exact destType value. A missing parameter gives false.
     */
    public static boolean isGuestHouse(String url) {
        Uri uri = Uri.parse(url);
        String destType = uri.getQueryParameter("destType");
        Logger2.error("destType:" + destType);
        if ("saletohight".equals(destType)) {
            return true;
        }
        return false;
    }
}
