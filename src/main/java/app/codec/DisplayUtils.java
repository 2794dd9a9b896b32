/*
 * Converts between density-independent units and pixels using the context's display metrics, and
 * derives scaled sizes from window and bitmap dimensions with integer arithmetic. The dp/px pair
 * scales by the horizontal physical dpi over 160, while the other converters use the logical
 * density factor.
 */
package app.codec;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 單位轉換,螢幕相關處理
 */
public class DisplayUtils {
    public static int dpToPx(Context context, int dp) {
        // For example, xdpi 320 gives a factor of 2, so 10 dp becomes 20 px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    public static float fromPixel(Context context, float pixel) {
        DisplayMetrics DM = context.getResources().getDisplayMetrics();
        return pixel / DM.density;
    }
    public static int pxToDp(Context context, int px) {
        return Math.round(px / (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * 計算高
     * @param winHeight
     * @param bmpWidth
     * @param bmpHeight
     * @return
     */
    public static int resizeHeight(int winHeight, int bmpWidth, int bmpHeight) {
        // Integer division truncates: a window of 1000 and a bitmap of 400 by 200 gives 400 * 800
        // / 1000 = 320.
        return (bmpWidth*(winHeight-bmpHeight))/winHeight;
    }

    public static int resizeWidth(int winWidth, int bmpWidth, int bmpHeight) {
        return winWidth*(bmpWidth-bmpHeight)/bmpWidth;
    }

    public static int toDip(Context context, float pixel) {
        // Adding 0.5 before the cast rounds non-negative results to the nearest whole number.
        return (int)(pixel / context.getResources().getDisplayMetrics().density + 0.5f);
    }
    public static float toPixel(Context context, float dip) {
        DisplayMetrics DM = context.getResources().getDisplayMetrics();
        return dip * DM.density;
    }
    public static float toPixel2(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
