/*
 * Strips every non-digit character from text, and splits a string of exactly eight digits into two
 * groups of four.
 */
package app.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigitUtils {
    public static String getOnlyDigit(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        Matcher matcher = Pattern.compile("[^\\d]").matcher(text);
        while (matcher.find()) {
            matcher.appendReplacement(sb, "");
        }
        matcher.appendTail(sb);

        // When no digits are found, the original text comes back rather than an empty string:
        // "ab-12" gives "12", but "abc" gives "abc".
        if (TextUtils.isEmpty(sb.toString())) {
            return text;
        }

        return sb.toString();
    }

    public static String makeOrderNumber(String digit) {
        // Only a string of exactly eight digits changes: "12345678" becomes "1234-5678".
        if (Pattern.matches("(\\d{4})(\\d{4})", digit)) {
            digit = digit.replaceAll("(\\d{4})(\\d{4})", "$1-$2");
        }

        return digit;
    }
}
