/*
 * Tests the pure rules that startup depends on: version comparison against server values, the
 * seven-day snooze on optional updates, the standby window from server time, and picking the
 * category tab. Helpers store server responses through each class's static set and then call
 * check, so every case starts from a fresh app.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.base.PreferenceStore;
import app.booking.model.CategoryInfo;
import app.booking.model.VersionInfo;
import app.data.response.VersionResponse;
import app.data.response.WorkTime;
import testsupport.Fresh;

/** The rules the startup chain and the main screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartupRulesTest {

    @Before
    public void setUp() {
        Fresh.app();
    }

    /**
     * Stores the local version, hands the server's current and oldest versions and force flag to
     * VersionManager, and returns its verdict.
     */
    private static int check(String local, String now, String old, String force) {
        PreferenceStore.getInstance().putString("VERSION_LOCAL", local);
        VersionResponse response = new VersionResponse();
        response.version = new VersionInfo();
        response.version.android_ver_now = now;
        response.version.android_ver_old = old;
        response.version.android_update = force;
        VersionManager.set(response);
        return VersionManager.check();
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertEquals(VersionManager.NONE, check("2.10.0", "2.10.0", "2.9.0", "N"));
        // Numeric comparison matters: as plain strings 2.9.0 would sort after 2.10.0. A local
        // version below the oldest supported one is EXPIRED.
        assertEquals(VersionManager.EXPIRED, check("2.9.0", "2.10.0", "2.10.0", "N"));
        assertEquals(VersionManager.UPDATE, check("2.9.0", "2.10.0", "2.9.0", "N"));
        // A force flag of Y turns an ordinary update into FORCE.
        assertEquals(VersionManager.FORCE, check("2.9.0", "2.10.0", "2.9.0", "Y"));
    }

    @Test
    public void aSkippedUpdateIsOfferedAgainAfterSevenDays() {
        check("2.6.0", "2.7.0", "2.5.0", "N");
        // After the user skips, check stays NONE while the skip is recent.
        VersionManager.setUnSelect();
        assertEquals(VersionManager.NONE, VersionManager.check());

        // Moving the stored skip time eight days back passes the seven-day limit, so the update is
        // offered again.
        PreferenceStore.getInstance().putLong("VERSION_DELAY_TIME", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        assertEquals(VersionManager.UPDATE, VersionManager.check());
        // A forced update ignores the skip time.
        assertEquals(VersionManager.FORCE, check("2.6.0", "2.7.0", "2.5.0", "Y"));
    }

    private static boolean standby(String serverTime, String start, String stop) {
        WorkTime times = new WorkTime();
        times.server_time = serverTime;
        times.work_start = start;
        times.work_stop = stop;
        StandbyTime.set(times);
        return StandbyTime.check();
    }

    @Test
    public void standbyHoursRunFromStopUpToStart() {
        // With stop 0 and start 6, standby covers 00:00:00 up to 05:59:59, and 06:00:00 already
        // falls outside it.
        assertTrue(standby("2026-12-15 00:00:00", "6", "0"));
        assertTrue(standby("2026-12-15 05:59:59", "6", "0"));
        assertFalse(standby("2026-12-15 06:00:00", "6", "0"));
        assertFalse(standby("2026-12-15 10:00:00", "6", "0"));
        // When start equals stop the window is empty, so it is never standby.
        assertFalse(standby("2026-12-15 03:00:00", "0", "0"));
    }

    @Test
    public void theStoredCategoryPicksTheTabAndAnUnknownOneTheFirst() {
        ArrayList<CategoryInfo> categories = new ArrayList<>();
        for (String code : new String[] {"2", "4", "5"}) {
            CategoryInfo info = new CategoryInfo();
            info.cate_code = code;
            categories.add(info);
        }
        // With no stored category the first tab, index 0, is chosen.
        assertEquals(0, CategoryCache.getNewIndex(categories));
        CategoryCache.setCategoryId("5");
        assertEquals(2, CategoryCache.getNewIndex(categories));
        CategoryCache.setCategoryId("9");
        // A stored code missing from the list falls back to index 0.
        assertEquals(0, CategoryCache.getNewIndex(categories));
    }
}
