/*
 * Stores itself in a static field in onCreate so static code can reach the application and its
 * context. It then opens the named preference store and writes the current version under
 * VERSION_LOCAL, in that order. Analytics trackers are built lazily, one per TrackerType, and are
 * cached in a map guarded by the instance lock.
 */
package com.torsarix.android.apps.common;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import app.base.BaseApplication;
import app.base.PreferenceStore;
import app.codec.PackageUtils;

/**
 * 앱의 Application. 모든 저장소가 쓰는 PreferenceStore 를 먼저 만들고, 설치된 버전을 VersionManager 가 읽도록 기록한다.
 */
public class TorsaRixApp extends BaseApplication {

    private static TorsaRixApp instance;

    /** 앱이 화면 앞에 있는지. 각 화면의 onResume / onPause 가 바꾼다. */
    public static boolean isAct = false;

    private static long showTime;

    private final HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    public static TorsaRixApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Throws a NullPointerException if it is called before onCreate has assigned instance.
        return instance.getApplicationContext();
    }

    /**
     * 앱이 시작된 시각을 기록한다.
     */
    public static void setShowTime() {
        showTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This must run before the version write below, which reaches the store through the
        // no-argument getInstance.
        PreferenceStore.getInstance(this, "TORSARIX_PREFS");
        PreferenceStore.getInstance().putString("VERSION_LOCAL", PackageUtils.getVersion(this));
    }

    /**
     * synchronized so that two threads asking for the same type at once cannot both create and
     * store a tracker.
     */
    public synchronized Tracker getTracker(TrackerType type) {
        Tracker tracker = trackers.get(type);
        if (tracker == null) {
            // All types share PROPERTY_ID, so different types differ only as separate tracker
            // objects.
            tracker = GoogleAnalytics.getInstance(this).newTracker(ServerUrls.PROPERTY_ID);
            trackers.put(type, tracker);
        }
        return tracker;
    }
}
