/*
 * Checks the autocomplete screen in its empty-name state, where it lists saved search history.
 * Rows appear newest first. A row's delete icon removes the entry from both the list and the
 * database. Picking a row returns that destination as the result and moves it to the top of the
 * history.
 */
package com.torsarix.android.views.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.database.SearchHistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.booking.model.SuggestionItem;
import testsupport.Fresh;

@RunWith(RobolectricTestRunner.class)
public class AutoCompleteActivityTest {
    private TorsaRixApp app;

    @Before
    public void setUp() {
        app = Fresh.app();
    }

    /**
     * Sets only label, dest_id and dest_type, the three fields a pick later returns as
     * LOCATION_LABEL, LOCATION_DEST_ID and LOCATION_DEST_TYPE.
     */
    private static SuggestionItem city(String label, String id) {
        SuggestionItem item = new SuggestionItem();
        item.label = label;
        item.dest_id = id;
        item.dest_type = "city";
        return item;
    }

    /**
     * Reads the attached child rows, not the adapter, so a row counts only after the list has laid
     * it out; that is why the main looper is idled before each call.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_auto_complete_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void historyShowsLatestFirstDeletesARowAndAPickFromItMovesToTheFront() {
        // Inserted oldest to newest, so Taipei is expected at the top and Tokyo at the bottom.
        SearchHistoryDao.insert(app, city("Tokyo, Japan", "-246227"));
        SearchHistoryDao.insert(app, city("Osaka, Japan", "-240905"));
        SearchHistoryDao.insert(app, city("Taipei, Taiwan", "-2637882"));
        // what LocationActivity sends while no destination is chosen
        Intent intent = new Intent(app, AutoCompleteActivity.class).putExtra("NAME", "");
        AutoCompleteActivity screen = Robolectric.buildActivity(AutoCompleteActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_auto_complete);
        shadowOf(Looper.getMainLooper()).idle();
        // Labels are saved with a country after the comma, but each row's title is expected to
        // show only the city part.
        assertEquals(List.of("Taipei", "Osaka", "Tokyo"), titles(list));

        // Row 1 is Osaka, the middle entry.
        list.getChildAt(1).findViewById(R.id.iv_item_auto_complete_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Taipei", "Tokyo"), titles(list));
        assertEquals(2, SearchHistoryDao.getList(app).size());

        // After the delete, position 1 holds Tokyo, the oldest entry.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Tokyo", result.getStringExtra("LOCATION_LABEL"));
        assertEquals("-246227", result.getStringExtra("LOCATION_DEST_ID"));
        assertEquals("city", result.getStringExtra("LOCATION_DEST_TYPE"));
        // The pick moves Tokyo ahead of the newer Taipei in the stored history.
        assertEquals("Tokyo", SearchHistoryDao.getList(app).get(0).getLabel());
    }
}
