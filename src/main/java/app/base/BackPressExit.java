/*
 * Turns the back key into a two-press exit for one activity: a first press shows a short toast and
 * opens a time window, and a second press inside it finishes the activity. The activity must
 * forward its own back presses to onBackPressed.
 */
package app.base;

import android.app.Activity;
import android.widget.Toast;

import app.log.Logger2;

public class BackPressExit {

    private long lastBackPressTime = 0L; // 첫번째 백버튼 클릭 시간
    private long exitDelay = 2000L; // BackKey 종료 지연 시간 (2초)

    private Activity activity = null;
    private int toastResId = 0;
    private Toast toast;
    private String toastText = "";

    public BackPressExit(Activity activity) {
        this.activity = activity;
    }

    public BackPressExit(Activity activity, int resId) {
        this.activity = activity;
        this.toastResId = resId;
    }

    public BackPressExit(Activity activity, int resId, long delayTime) {
        this.activity = activity;
        this.exitDelay = delayTime;
        this.toastResId = resId;
    }

    public BackPressExit(Activity activity, long delayTime) {
        this.activity = activity;
        this.exitDelay = delayTime;
    }

    public BackPressExit(Activity activity, String text) {
        this.activity = activity;
        this.toastText = text;
    }

    public BackPressExit(Activity activity, String text, long delayTime) {
        this.activity = activity;
        this.exitDelay = delayTime;
        this.toastText = text;
    }

    public void onBackPressed() {
        // With the 2000 ms default, a press at 10000 shows the toast and records 10000, a press at
        // 11500 (not past 12000) finishes, and one at 12500 shows the toast again. Since the time
        // starts at 0, a first press always lands here.
        if (System.currentTimeMillis() > lastBackPressTime + exitDelay) {
            lastBackPressTime = System.currentTimeMillis();
            Logger2.d("mDelayTime:" + lastBackPressTime);
            // A resource id of 0 means none was given, so the text is used, which stays empty
            // unless a String constructor set it.
            if (toastResId == 0) {
                toast = Toast.makeText(activity, toastText, Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(activity, toastResId, Toast.LENGTH_SHORT);
            }
            toast.show();
            return;
        }
        if (System.currentTimeMillis() <= lastBackPressTime + exitDelay) {
            Logger2.d("mDelayTime:" + lastBackPressTime);
            activity.finish();
            toast.cancel();
        }
    }
}
