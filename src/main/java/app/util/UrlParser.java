/*
 * Sorts URLs met while browsing into int codes, and reads or rewrites their query parameters.
 * getType tries checks in a fixed order: raw prefixes, then the linktype and pn parameters, then
 * the host, then substrings of the whole URL, then the scheme. The first match wins, so moving a
 * check can change the code a URL gets. parse copies query parameters into same-named fields of
 * any object by reflection. Each replace method turns the first '?' into '?&', splits on '&',
 * swaps or appends one or two parameters, and turns '?&' back into '?'.
 */
package app.util;

import android.net.Uri;
import android.text.TextUtils;

import app.log.Logger2;

import com.torsarix.android.apps.common.ServerUrls;

import java.lang.reflect.Field;

public class UrlParser {
    /**
     * Codes returned by getType. All values are distinct, but several, such as TYPE_END,
     * TYPE_LOGIN_FIND_IDPW and TYPE_ORDER_VIEW, are never returned by getType.
     */
    public static final int TYPE_NONE = 0;

    public static final int TYPE_CHECK_IN = 1;
    public static final int TYPE_CHECK_OUT = 2;
    public static final int TYPE_DEL_ROOM = 4;
    public static final int TYPE_DEL_ROOM_ADD = 6;
    public static final int TYPE_ROOM = 3;
    public static final int TYPE_ROOM_ADD = 5;
    public static final int TYPE_END = -1;

    public static final int TYPE_LOGIN_SUCCESS = 100;
    public static final int TYPE_LOGIN_JOIN = 101;
    public static final int TYPE_LOGIN_MODIFY = 102;
    public static final int TYPE_PURCHASE_PAY = 103;
    public static final int TYPE_LOGIN = 104;
    public static final int TYPE_LOGIN_FIND_IDPW = 105;

    public static final int TYPE_STANDBY = 10;
    public static final int TYPE_NO_LIST = 99;
    public static final int TYPE_SOLDOUT = 20;

    public static final int TYPE_MAP_VIEW = 21;

    public static final int TYPE_IMAGE_ON = 22;
    public static final int TYPE_IMAGE_OFF = 23;
    public static final int TYPE_CALENDAR_LOAD = 24;
    public static final int TYPE_BOOKING = 25;

    public static final int TYPE_POP_DATE_PRICE_ON = 26;
    public static final int TYPE_POP_DATE_PRICE_OFF = 27;

    public static final int TYPE_OTHER = 500;
    public static final int TYPE_KCP_PAY = 501;
    public static final int TYPE_CARD_PAY = 502;

    public static final int TYPE_PURCHASE = 400;
    public static final int TYPE_PURCHASE_ORDER = 401;
    public static final int TYPE_PURCHASE_PENTION = 402;

    public static final int TYPE_PRODUCT_VIEW = 200;
    public static final int TYPE_BOOKING_COM = 201;
    public static final int TYPE_BOOKING_ORDER_LIST = 204;
    public static final int TYPE_BOOKING_REVIEW = 203;
    public static final int TYPE_ORDER_VIEW = 202;

    public static final int TYPE_SCHEME_MARKET = 300;
    public static final int TYPE_SCHEME_INTENT = 301;

    public static final int TYPE_VGUARD_END = -2;

    public static final int TYPE_EVENT_IN = 600;
    public static final int TYPE_EVENT_OUT = 601;

    public static final int TYPE_INTENT_LOTTE = 700;
    public static final int TYPE_INTENT_SAMSUNG = 701;
    public static final int TYPE_CARD_HANA = 702;
    public static final int TYPE_CARD_SAMSUNG_PAY = 703;
    public static final int TYPE_PAY_PIN = 704;
    public static final int TYPE_CARD_SHINHAN = 705;

    public static final int TYPE_ANTI_VIRUS_AHNLAB = 801;
    public static final int TYPE_ANTI_VIRUS_DROIDX = 802;
    public static final int TYPE_ANTI_VIRUS_ANSIM = 803;

    public static final int TYPE_COPY_ADDRESS = 900;

    public static final int TYPE_HOTEL_TORSARIX = 1000;

    /**
     * Returns the empty string only when parsing or lookup throws. An absent parameter yields
     * whatever getQueryParameter gives, which is null.
     */
    public static String getArgument(String url, String argument) {
        String value = "";

        try {
            value = Uri.parse(url).getQueryParameter(argument);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static String getDeleteUid(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("uid");
    }

    public static String getPackageName(String url) {
        String[] array = url.split(";");

        for (String item : array) {
            if (item.startsWith("package=")) {
                return item.split("=")[1];
            }
        }

        return "";
    }

    public static String getTitle(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("item_name");
    }

    public static int getType(String url) {
        Logger2.debug("url:" + url);

        // These prefix checks run on the raw string, before any URI parsing.
        if (url.startsWith("ahnlabv3mobileplus:")) {
            return TYPE_ANTI_VIRUS_AHNLAB;
        } else if (url.startsWith("droidxantivirusweb:")) {
            return TYPE_ANTI_VIRUS_DROIDX;
        } else if (url.startsWith("mpocket.online.ansimclick")) {
            return TYPE_ANTI_VIRUS_ANSIM;
        } else if (url.startsWith("hanaansim")) {
            return TYPE_CARD_HANA;
        } else if (url.startsWith("intent:hdcardappcardansimclick:")) {
            // This prefix does not return directly. The marker is cut out so the string reads as a
            // plain intent: URL, which then goes through the later checks and, unless one of them
            // matches first, ends at TYPE_SCHEME_INTENT.
            url = url.replace(":hdcardappcardansimclick:", ":");
        } else if (url.startsWith("shinhan-sr-ansimclick:")) {
            return TYPE_CARD_SHINHAN;
        } else if (url.startsWith("smshinhanansimclick:")) {
            return TYPE_CARD_SHINHAN;
        }

        Uri uri = Uri.parse(url);

        // Query parameters win over the host: a linktype of in or out, in any case, decides the
        // code whatever the host is.
        if ("in".equalsIgnoreCase(uri.getQueryParameter("linktype"))) {
            return TYPE_EVENT_IN;
        } else if ("out".equalsIgnoreCase(uri.getQueryParameter("linktype"))) {
            return TYPE_EVENT_OUT;
        }

        if ("member.login.form".equalsIgnoreCase(uri.getQueryParameter("pn"))) {
            return TYPE_LOGIN;
        }

        String host = uri.getHost();

        // product_view URLs are told apart by their type parameter. An unknown or missing type
        // gives TYPE_OTHER without reaching the later checks.
        if ("product_view".equals(host)) {
            String type = uri.getQueryParameter("type");
            if ("image_on".equalsIgnoreCase(type)) {
                return TYPE_IMAGE_ON;
            } else if ("image_off".equalsIgnoreCase(type)) {
                return TYPE_IMAGE_OFF;
            } else if ("pop_price_on".equalsIgnoreCase(type)) {
                return TYPE_POP_DATE_PRICE_ON;
            } else if ("pop_price_off".equalsIgnoreCase(type)) {
                return TYPE_POP_DATE_PRICE_OFF;
            } else if ("calendar".equalsIgnoreCase(type)) {
                return TYPE_CALENDAR_LOAD;
            }

            return TYPE_OTHER;
        } else if ("checkindate".equals(host)) {
            return TYPE_CHECK_IN;
        } else if ("checkoutdate".equals(host)) {
            return TYPE_CHECK_OUT;
        } else if ("room".equals(host)) {
            return TYPE_ROOM;
        } else if ("room_add".equals(host)) {
            return TYPE_ROOM_ADD;
        } else if ("del_room".equals(host)) {
            return TYPE_DEL_ROOM;
        } else if ("del_room_add".equals(host)) {
            return TYPE_DEL_ROOM_ADD;
        } else if ("login_success".equals(host)) {
            return TYPE_LOGIN_SUCCESS;
        } else if ("standby".equals(host)) {
            return TYPE_STANDBY;
        } else if ("soldout".equals(host)) {
            return TYPE_SOLDOUT;
        } else if ("booking_order_list".equals(host)) {
            return TYPE_BOOKING_ORDER_LIST;
        } else if ("booking".equals(host)) {
            return TYPE_BOOKING;
        } else if ("map".equals(host)) {
            return TYPE_MAP_VIEW;
        } else if ("kcp_pay".equalsIgnoreCase(host)) {
            return TYPE_KCP_PAY;
        } else if ("card_pay".equalsIgnoreCase(host)) {
            return TYPE_CARD_PAY;
        } else if ("clipboard".equalsIgnoreCase(host)) {
            return TYPE_COPY_ADDRESS;
        } else if ("go_home".equals(host)) {
            if ("join".equals(uri.getQueryParameter("type"))) {
                return TYPE_LOGIN_JOIN;
            } else if ("mod".equals(uri.getQueryParameter("type"))) {
                return TYPE_LOGIN_MODIFY;
            } else if ("pay".equals(uri.getQueryParameter("type"))) {
                return TYPE_PURCHASE_PAY;
            }
        } else if ("no_list".equalsIgnoreCase(host)) {
            return TYPE_NO_LIST;
        } else if ("hotel.travel-deals.example".equalsIgnoreCase(host)) {
            return TYPE_HOTEL_TORSARIX;
        }

        // These match anywhere in the URL, path or query. Order matters: a review list URL that
        // also contains "booking" still gets TYPE_BOOKING_REVIEW because its check comes first.
        if (url.contains("product.view")) {
            return TYPE_PRODUCT_VIEW;
        } else if (url.contains("/hotel/hotelReviewList.st")) {
            return TYPE_BOOKING_REVIEW;
        } else if (url.contains("booking")) {
            return TYPE_BOOKING_COM;
        } else if (url.contains("shop.cart.pro.php")) {
            return TYPE_PURCHASE;
        } else if (url.contains("shop.order.form")) {
            return TYPE_PURCHASE_ORDER;
        } else if (url.contains("pension.shop.order.validate.php")) {
            return TYPE_PURCHASE_PENTION;
        }

        // Schemes are checked last. An http or https URL whose host is a substring of
        // ServerUrls.HOST_URL gives TYPE_NONE; any other URL gets TYPE_OTHER.
        String scheme = uri.getScheme();

        if ("market".equals(scheme)) {
            return TYPE_SCHEME_MARKET;
        } else if ("intent".equalsIgnoreCase(scheme)) {
            return TYPE_SCHEME_INTENT;
        } else if ("vguardend".equalsIgnoreCase(scheme)) {
            return TYPE_VGUARD_END;
        } else if ("paypin".equalsIgnoreCase(scheme)) {
            return TYPE_PAY_PIN;
        } else if ("samsungpay".equalsIgnoreCase(scheme)) {
            return TYPE_CARD_SAMSUNG_PAY;
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            if (ServerUrls.HOST_URL.contains(host)) {
                return TYPE_NONE;
            }
        }

        return TYPE_OTHER;
    }

    public static void parse(Object object, String url) {
        Field[] fieldList = object.getClass().getDeclaredFields();
        Uri uri = Uri.parse(url);

        for (Field field : fieldList) {
            String name = field.getName();

            // Skips names starting with "this", such as the this$0 reference an inner class holds
            // to its outer instance.
            if (name.startsWith("this")) {
                continue;
            }

            Class<?> type = field.getType();
            String value = uri.getQueryParameter(name);

            Logger2.debug(name + "=" + value);

            // A missing or empty parameter leaves the field as it was. Field types other than the
            // ones handled below are ignored.
            if (!TextUtils.isEmpty(value)) {
                // Each set has its own try, so a failed number parse, or a field that is not
                // accessible (setAccessible is never called), only prints a stack trace. That
                // field stays unchanged and the remaining fields are still processed.
                if (type.equals(String.class)) {
                    try {
                        field.set(object, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type.equals(int.class) || type.equals(Integer.class)) {
                    try {
                        field.set(object, Integer.parseInt(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type.equals(long.class) || type.equals(Long.class)) {
                    try {
                        field.set(object, Long.parseLong(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
                    try {
                        // parseBoolean gives true only for "true" in any letter case; any other
                        // text sets false.
                        field.set(object, Boolean.parseBoolean(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type.equals(double.class) || type.equals(Double.class)) {
                    try {
                        field.set(object, Double.parseDouble(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type.equals(float.class) || type.equals(Float.class)) {
                    try {
                        field.set(object, Float.parseFloat(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces existing check_in and check_out values and appends any that are missing. Values go
     * in unencoded. The first parameter is split off after the '?' like the others, and the '?'
     * stays before it.
     */
    public static String replaceCheckInOut(String url, String checkIn, String checkOut) {
        // Example: "a?b=1" with x and y becomes "a?&b=1" and splits into "a?" and "b=1". After the
        // appends it ends as "a?b=1&check_in=x&check_out=y". Without a '?', array[0] is everything
        // up to the first '&'.
        StringBuffer sb = new StringBuffer();
        String[] array = url.replaceFirst("\\?", "?&").split("[&]");
        sb.append(array[0]);

        for (int i = 1; i < array.length; i++) {
            if (array[i].startsWith("check_in=")) {
                sb.append("&check_in=");
                sb.append(checkIn);
            } else if (array[i].startsWith("check_out=")) {
                sb.append("&check_out=");
                sb.append(checkOut);
            } else {
                sb.append("&");
                sb.append(array[i]);
            }
        }

        String replaceUrl = sb.toString();

        // The test runs on the whole rebuilt string, path included. Any occurrence of check_in,
        // even inside another parameter's name or value, stops the append.
        if (!replaceUrl.contains("check_in")) {
            sb.append("&check_in=");
            sb.append(checkIn);
        }

        if (!replaceUrl.contains("check_out")) {
            sb.append("&check_out=");
            sb.append(checkOut);
        }

        return sb.toString().replaceFirst("\\?&", "?");
    }

    /**
     * Same steps as replaceCheckInOut for the names checkIn and checkOut; any occurrence of those
     * texts in the rebuilt URL stops the append.
     */
    public static String replaceCheckInOut2(String url, String checkIn, String checkOut) {
        StringBuffer sb = new StringBuffer();
        String[] array = url.replaceFirst("\\?", "?&").split("[&]");
        sb.append(array[0]);

        for (int i = 1; i < array.length; i++) {
            if (array[i].startsWith("checkIn=")) {
                sb.append("&checkIn=");
                sb.append(checkIn);
            } else if (array[i].startsWith("checkOut=")) {
                sb.append("&checkOut=");
                sb.append(checkOut);
            } else {
                sb.append("&");
                sb.append(array[i]);
            }
        }

        String replaceUrl = sb.toString();

        if (!replaceUrl.contains("checkIn")) {
            sb.append("&checkIn=");
            sb.append(checkIn);
        }

        if (!replaceUrl.contains("checkOut")) {
            sb.append("&checkOut=");
            sb.append(checkOut);
        }

        return sb.toString().replaceFirst("\\?&", "?");
    }

    /**
     * Behaves exactly like replaceCheckInOut2.
     */
    public static String replaceCheckInOutForBooing(String url, String checkIn, String checkOut) {
        StringBuffer sb = new StringBuffer();
        String[] array = url.replaceFirst("\\?", "?&").split("[&]");
        sb.append(array[0]);

        for (int i = 1; i < array.length; i++) {
            if (array[i].startsWith("checkIn=")) {
                sb.append("&checkIn=");
                sb.append(checkIn);
            } else if (array[i].startsWith("checkOut=")) {
                sb.append("&checkOut=");
                sb.append(checkOut);
            } else {
                sb.append("&");
                sb.append(array[i]);
            }
        }

        String replaceUrl = sb.toString();

        if (!replaceUrl.contains("checkIn")) {
            sb.append("&checkIn=");
            sb.append(checkIn);
        }

        if (!replaceUrl.contains("checkOut")) {
            sb.append("&checkOut=");
            sb.append(checkOut);
        }

        return sb.toString().replaceFirst("\\?&", "?");
    }

    /**
     * Same rebuild for one parameter: an existing future_date= value is replaced. Otherwise
     * future_date is appended, unless that text already appears anywhere in the URL.
     */
    public static String replaceFutureDate(String url, String date) {
        StringBuffer sb = new StringBuffer();
        String[] array = url.replaceFirst("\\?", "?&").split("[&]");
        sb.append(array[0]);

        for (int i = 1; i < array.length; i++) {
            if (array[i].startsWith("future_date=")) {
                sb.append("&future_date=");
                sb.append(date);
            } else {
                sb.append("&");
                sb.append(array[i]);
            }
        }

        String replaceUrl = sb.toString();

        if (!replaceUrl.contains("future_date")) {
            sb.append("&future_date=");
            sb.append(date);
        }

        return sb.toString().replaceFirst("\\?&", "?");
    }
}
