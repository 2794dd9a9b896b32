// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics): hands out trackers and
// records which activities reported themselves started and not yet stopped.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<String> startedActivities = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public synchronized void reportActivityStart(Activity activity) {
        startedActivities.add(activity.getClass().getName());
    }

    public synchronized void reportActivityStop(Activity activity) {
        startedActivities.remove(activity.getClass().getName());
    }
}
