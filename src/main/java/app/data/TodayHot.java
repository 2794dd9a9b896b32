/*
 * Decides whether the "today hot" item should be shown by comparing the current hour and the
 * stored dismissal hour against the standby work hours, then falling back to a stored flag.
 */
package app.data;

import app.base.PreferenceStore;
import app.codec.DateUtil;
import app.data.response.WorkTime;
import app.log.Logger2;

public class TodayHot {

    /**
     * @return  false=다음 시작 시간일때 true로 설정하고,  true=최초 한번 체크하면 끝
     */
    public static boolean isShow() {
        String now = DateUtil.getCurrentDateTime("H");     // 11, 12, 20
        // When no dismissal hour has been stored, the current hour is used in its place.
        String showTime = PreferenceStore.getInstance().getString("TODAY_HOT_SHOW_TIME", now);
        Logger2.error("now:"+now+", showTime:"+showTime);
        // 노출시간 체크
        WorkTime workTime = StandbyTime.get();
        // With the defaults start 6 and stop 0, at hour 10 a stored hour of 0 returns true, while
        // a stored hour of 12 falls through to the flag. Before 6, for example at hour 3, a stored
        // hour of 6 or later returns true.
        if (Integer.parseInt(now) >= Integer.parseInt(workTime.work_start)) {
            if (Integer.parseInt(showTime) <= Integer.parseInt(workTime.work_stop)) {
                return true;
            }
        } else {
            if (Integer.parseInt(showTime) >= Integer.parseInt(workTime.work_start)) {
                return true;
            }
        }
        return PreferenceStore.getInstance().getBoolean("TODAY_HOT_IS_SHOW", true);
    }

    /**
     * false 설정시 다음 시작할때 다시 체크하고, true 설정하면 모두 종료
     */
    public static void setShow(boolean isShow) {
        // Passing false also records the current hour as the dismissal hour that isShow compares
        // against; true only sets the flag.
        PreferenceStore.getInstance().putBoolean("TODAY_HOT_IS_SHOW", isShow);
        if (!isShow) {
            String showTime = DateUtil.getCurrentDateTime("H");     // 11, 12, 20
            Logger2.error("showTime:"+showTime);
            PreferenceStore.getInstance().putString("TODAY_HOT_SHOW_TIME", showTime);
        }
    }
}
