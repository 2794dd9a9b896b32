/*
 * Keys the Application's tracker cache; with a single constant, at most one tracker is ever built.
 */
package com.torsarix.android.apps.common;

/**
 * 앱에서 쓰는 Analytics tracker 종류.
 */
public enum TrackerType {
    APP_TRACKER
}
