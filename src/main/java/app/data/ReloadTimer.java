/*
 * Keeps a shared static map from tab index to the System.currentTimeMillis value of that tab's
 * last recorded load.
 */
package app.data;

import android.util.SparseLongArray;

/**
 * 메인 화면 탭마다 목록을 마지막으로 받은 시각.
 */
public class ReloadTimer {
    private static final SparseLongArray loadTimes = new SparseLongArray();

    /**
     * index 탭의 목록을 방금 받았다고 기록한다.
     */
    public static void reset(int index) {
        loadTimes.put(index, System.currentTimeMillis());
    }
}
