/*
 * Starts the guest options screen with 2 rooms, 2 adults and 1 child. It presses each minus button
 * one or two times more than needed and checks that the counts stop at 1 room, 1 adult and 0
 * children. It then adds two children and checks that the search button returns all three counts
 * as strings with RESULT_OK.
 */
package com.torsarix.android.views.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Fresh;

@RunWith(RobolectricTestRunner.class)
public class LocationWorldOptionActivityTest {
    private TorsaRixApp app;

    @Before
    public void setUp() {
        app = Fresh.app();
    }

    /**
     * Clicks the same view the given number of times in a row; a tap past a limit is expected to
     * change nothing.
     */
    private static void tap(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) screen.findViewById(id).performClick();
    }

    @Test
    public void countsStopAtOneRoomOneAdultAndNoChild() {
        Intent intent = new Intent(app, LocationWorldOptionActivity.class)
                .putExtra("LOCATION_OPTIONS_ROOM", "2")
                .putExtra("LOCATION_OPTIONS_ADULT", "2")
                .putExtra("LOCATION_OPTIONS_CHILD", "1");
        LocationWorldOptionActivity screen = Robolectric.buildActivity(LocationWorldOptionActivity.class, intent).setup().get();

        // From 2, three taps would reach -1 without a floor; 1 is expected.
        tap(screen, R.id.iv_location_world_contents_room_down, 3);
        tap(screen, R.id.iv_location_world_contents_adult_down, 3);
        // From 1, three taps would reach -2; 0 is expected.
        tap(screen, R.id.iv_location_world_contents_child_down, 3);
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_location_world_contents_room)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_location_world_contents_adult)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.tv_location_world_contents_child)).getText().toString());

        // From 0, two taps give 2, returned alongside the floored room and adult counts.
        tap(screen, R.id.iv_location_world_contents_child_up, 2);
        screen.findViewById(R.id.rl_location_world_search).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1", result.getStringExtra("LOCATION_OPTIONS_ROOM"));
        assertEquals("1", result.getStringExtra("LOCATION_OPTIONS_ADULT"));
        assertEquals("2", result.getStringExtra("LOCATION_OPTIONS_CHILD"));
    }
}
