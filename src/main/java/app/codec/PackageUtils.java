package app.codec;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.log.Logger2;

import java.util.List;

/**
 * packageName 相關處理
 */
public class PackageUtils {

    /**
     * 啟動指定套件
     *
     * @param context
     * @param packageName
     */
    public static void executePackage(Context context, String packageName) {
        // The launch intent is null when the package is not installed or has no launcher activity;
        // then nothing is started.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }

    /**
     * 取得應用程序版本號
     *
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        // Stays empty when the package lookup fails; versionName itself may be null.
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * 開啟Google Play商店
     *
     * @param context
     * @param packageName
     */
    public static void goGooglePlay(Context context, String packageName){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme is handled by an installed store app; if none resolves it,
        // startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }

    /**
     * 安裝
     *
     * @param context
     * @param packageName
     */
    public static void installPackage(Context context, String packageName) {
            Uri marketUri = Uri.parse( "market://details?id=" + packageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            context.startActivity(marketIntent);
    }

    /**
     * 判斷是否有安裝過
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isInstalledPackage(Context context, String packageName) {
        PackageManager pacakgeManager = context.getPackageManager();
        PackageInfo info = null;
        try  {
            // Only whether the lookup succeeds matters; NameNotFoundException means not installed.
            info = pacakgeManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException  e) {
            e.printStackTrace();
            return false;
        }
        return info != null;
    }

    /**
     * 判斷packageName 是否正在執行
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            Logger2.d("processName:" + runningAppProcessInfo.processName);
            // Matches process names, which equal the package name only for the main process; a
            // process with a ":suffix" name does not match.
            if(packageName.equals(runningAppProcessInfo.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 未安裝時轉向Google Play
     *
     * @param context
     * @param packageName
     */
    public static void runApplication(Context context, String packageName) {
        PackageManager packageManger = context.getPackageManager();
        boolean isInstalledPackage = false;
        PackageInfo info = null;
        try  {
            info = packageManger.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalledPackage = info != null;
        } catch (PackageManager.NameNotFoundException  e) {
            e.printStackTrace();
        }
        Intent launchIntent;
        // Installed packages are launched directly; otherwise the store page for the package is
        // opened. An installed package without a launcher activity has no launch intent and
        // nothing is started.
        if(isInstalledPackage) {
            launchIntent = packageManger.getLaunchIntentForPackage(packageName);
        } else {
            Uri marketUri = Uri.parse("market://details?id=" + packageName);
            launchIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        }
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }
}
