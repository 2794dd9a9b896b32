/*
 * Reads two device facts through Android services: the ANDROID_ID secure setting, sent to the
 * server as the device id, and whether the screen is interactive.
 */
package app.lib.core.base.util;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 단말 정보. 서버에 보내는 device id 는 모든 요청에서 같은 값이어야 한다.
 */
public class DeviceUtil {

    /**
     * ANDROID_ID 를 device id 로 쓴다.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A null PowerManager reads as screen off instead of throwing.
        return pm != null && pm.isInteractive();
    }
}
