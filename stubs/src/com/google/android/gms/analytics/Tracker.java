// Stand-in for Google Analytics' Tracker (play-services-analytics): adds the tracker's own fields
// (tracking id, screen name, client id) to each hit and keeps every sent hit, in order, for reading back.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private String clientId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The hit is only kept in memory, unlike the library's send, which dispatches it to Google
     * Analytics.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("trackingId", trackingId);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        if (clientId != null) {
            hit.put("clientId", clientId);
        }
        hit.putAll(params);
        sentHits.add(Collections.unmodifiableMap(hit));
    }

    /** Read-back: every hit sent through this tracker, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
