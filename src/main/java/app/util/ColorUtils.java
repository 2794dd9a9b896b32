/*
 * Builds a "#" color string by putting a two-digit hex alpha, derived from a 0–100 opacity, in
 * front of the color digits.
 */
package app.util;

public class ColorUtils {
    public static String getColorString(String alpha, String color) {
        StringBuffer buf = new StringBuffer().append("#").append(getOpacity(alpha)).append(
                color.replace("#", ""));
        return buf.toString();
    }

    /**
     * opacity = [0 ~ 100]
     */
    public static String getOpacity(String opacity) {
        // Scales by 256/100: 50 gives 128, which is "80", and 100 gives 256, which is clamped to
        // ff; non-numeric input throws NumberFormatException.
        int alfa = (Integer.parseInt(opacity) * 256) / 100;
        // 두 자리 16진수를 넘지 않도록 제한
        alfa = Math.min(alfa, 255);
        return String.format("%02x", alfa);
    }
}
