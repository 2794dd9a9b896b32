/*
 * Stores server-provided working hours in PreferenceStore and reports whether the stored server
 * time's hour falls in the standby window, meaning at or after the stop hour and before the start
 * hour.
 */
package app.data;

import app.base.PreferenceStore;
import app.codec.DateUtil;
import app.data.response.WorkTime;

public final class StandbyTime {

    /**
     * 대기시간일 때, true
     */
    public static boolean check() {
        WorkTime workTime = get();
        // The stored strings must be whole hour numbers; anything else throws
        // NumberFormatException.
        int work_start = Integer.parseInt(workTime.work_start);
        int work_stop = Integer.parseInt(workTime.work_stop);
        // The hour is taken from the stored server time (expected as "yyyy-MM-dd HH:mm:ss"), not
        // from the device clock.
        int now = Integer.parseInt(DateUtil.getDate("H", "yyyy-MM-dd HH:mm:ss", workTime.server_time));
        // With the defaults start 6 and stop 0, hours 0 through 5 are standby: hour 3 gives true
        // and hour 6 gives false.
        if (now < work_start && now >= work_stop) {
            return true;
        }
        return false;
    }

    /**
     * 대기시간 리턴
     */
    public static WorkTime get() {
        // When nothing has been stored, the server time is the current device date-time, the start
        // hour is "6" and the stop hour is "0".
        WorkTime workTime = new WorkTime();
        workTime.server_time = PreferenceStore.getInstance().getString("STANDBY_SERVER_TIME"
                , DateUtil.getCurrentDateTime());
        workTime.work_start = PreferenceStore.getInstance().getString("STANDBY_WORK_START", "6");
        workTime.work_stop = PreferenceStore.getInstance().getString("STANDBY_WORK_STOP", "0");

        return workTime;
    }

    /**
     * 대기 시간 설정
     */
    public static void set(WorkTime workTime) {
        PreferenceStore.getInstance().putString("STANDBY_SERVER_TIME", workTime.server_time);
        PreferenceStore.getInstance().putString("STANDBY_WORK_START", workTime.work_start);
        PreferenceStore.getInstance().putString("STANDBY_WORK_STOP", workTime.work_stop);
    }
}
