/*
 * Stores server version data in PreferenceStore and derives the update state of the installed
 * version from it. set saves the server response. check compares the local version with the oldest
 * allowed and newest versions and returns NONE, UPDATE, FORCE or EXPIRED. setUnSelect records that
 * the user postponed the newest version, which suppresses an optional update for seven days; clear
 * resets that choice. All version comparisons in check go through compare, which reads each dotted
 * part as a number.
 */
package app.data;

import app.base.PreferenceStore;
import app.booking.model.TodayHotConfig;
import app.booking.model.VersionInfo;
import app.data.response.VersionResponse;
import app.log.Logger2;

public final class VersionManager {

    public static final int NONE = 0;
    public static final int UPDATE = 1;
    public static final int FORCE = 2;
    public static final int EXPIRED = -1;

    public static int check() {
        // "VERSION_LOCAL" is read here but never written by this class, so "2.6.0" applies until
        // other code stores it.
        String local = PreferenceStore.getInstance().getString("VERSION_LOCAL", "2.6.0");
        Logger2.debug("localVersion:"+local);
        VersionInfo version = getVersion();

        int result = NONE;
        // EXPIRED wins over every other result once the oldest allowed version is above the local
        // one.
        if (compare(version.android_ver_old, local) > 0) {
            result = EXPIRED;   // 이 버전으로는 더 이상 서비스 이용이 불가능
        } else if (compare(version.android_ver_now, local) > 0) {
            String continueVersion = PreferenceStore.getInstance().getString("VERSION_CONTINUE", "");
            long cmp = System.currentTimeMillis();       // 현재시간 millisecond
            // With no stored postponement time, this equals the current time, so the elapsed time
            // is 0.
            long now = PreferenceStore.getInstance().getLong("VERSION_DELAY_TIME", System.currentTimeMillis());
            // The result is UPDATE unless this exact newest version was postponed less than 7 days
            // ago; 7 days is 604,800,000 ms, which fits in an int. Example: 2.8.1 postponed 3 days
            // ago stays NONE, and after 8 days it becomes UPDATE.
            if (!version.android_ver_now.equals(continueVersion) || ((cmp - now) >= (1000 * 60 * 60 * 24 * 7))) {
                result = UPDATE;    // 선택업데이트 : 7일이상 경과한  업데이트
            }
            // "Y" in any case forces the update even when the user has postponed it.
            if ("Y".equalsIgnoreCase(version.android_update)) {
                result = FORCE;     // 강제업데이트
            }
        }
        return result;
    }

    /**
     * Compares dotted versions part by part as numbers, so "2.10.0" is above "2.9.0".
     */
    public static int compare(String a, String b) {
        // The split is on a literal dot. Missing parts count as 0, so "2.8" equals "2.8.0", and a
        // non-numeric part throws NumberFormatException. Example: "2.10.0" against "2.9.1" returns
        // 1 at the second part.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    public static void checkUnSelect() {
        String local = PreferenceStore.getInstance().getString("VERSION_LOCAL", "2.6.0");
        Logger2.debug("localVersion:"+local);
        VersionInfo version = getVersion();

        // Plain string equality is used here, so "2.8" and "2.8.0" count as different.
        if (local.equals(version.android_ver_now)) {
            clear();
        } else {
            setUnSelect(version);
        }
    }

    public static void clear() {
        PreferenceStore.getInstance().putString("VERSION_CONTINUE", "");
        // After clearing, the stored version never matches and the elapsed time is measured from
        // 0, so check reports UPDATE again.
        PreferenceStore.getInstance().putLong("VERSION_DELAY_TIME", 0);
    }

    public static String getLocal() {
        return PreferenceStore.getInstance().getString("VERSION_LOCAL", "2.6.0");
    }

    public static TodayHotConfig getTodayHot() {
        TodayHotConfig config = new TodayHotConfig();
        config.android_todayhot_open = PreferenceStore.getInstance().getString("TODAY_HOT_OEPN", "Y");
        config.android_todayhot_menu = PreferenceStore.getInstance().getString("TODAY_HOT_MENU", "Y");
        return config;
    }

    public static String getUpdateMessage() {
        // Turns literal backslash-n pairs from the server message into real line breaks.
        return PreferenceStore.getInstance().getString("VERSION_UPDATE_MSG", "").replace("\\n", "\n");
    }

    public static VersionInfo getVersion() {
        VersionInfo version = new VersionInfo();
        version.android_ver_now = PreferenceStore.getInstance().getString("VERSION_NEW", "2.8.1");
        version.android_ver_old = PreferenceStore.getInstance().getString("VERSION_OLD", "2.8.1");
        version.android_update = PreferenceStore.getInstance().getString("VERSION_FORCE", "N");
        return version;
    }

    public static boolean isShowPopup() {
        boolean isNotView = PreferenceStore.getInstance().getBoolean("VERSION_VIEW_POPUP", true);
        String localVersion = PreferenceStore.getInstance().getString("VERSION_LOCAL", "2.6.0");
        // True only when the local version already equals the newest one and the popup flag has
        // not been set to false.
        return localVersion.equals(getVersion().android_ver_now) && isNotView;
    }

    public static void set(VersionResponse info) {
        PreferenceStore.getInstance().putString("VERSION_NEW", info.version.android_ver_now);
        PreferenceStore.getInstance().putString("VERSION_OLD", info.version.android_ver_old);
        PreferenceStore.getInstance().putString("VERSION_FORCE", info.version.android_update);
        // The version fields are always overwritten, while the today-hot settings and update
        // message are kept unless the response includes them.
        if ((info.todayhot_info != null)) {
            PreferenceStore.getInstance().putString("TODAY_HOT_OEPN", info.todayhot_info.android_todayhot_open);
            PreferenceStore.getInstance().putString("TODAY_HOT_MENU", info.todayhot_info.android_todayhot_menu);
        }
        if (info.info_update_msg != null) {
            PreferenceStore.getInstance().putString("VERSION_UPDATE_MSG", info.info_update_msg.android_update_msg);
        }
    }

    public static void setShowPopup(boolean isNotView) {
        PreferenceStore.getInstance().putBoolean("VERSION_VIEW_POPUP", isNotView);
    }

    public static void setUnSelect() {
        VersionInfo version = getVersion();
        setUnSelect(version);
    }

    public static void setUnSelect(VersionInfo version) {
        PreferenceStore.getInstance().putString("VERSION_CONTINUE", version.android_ver_now);
        // This timestamp starts the seven-day postponement that check measures.
        PreferenceStore.getInstance().putLong("VERSION_DELAY_TIME", System.currentTimeMillis());
    }
}
