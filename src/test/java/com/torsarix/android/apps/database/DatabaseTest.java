/*
 * Writes through the stores and data-access classes on the app database and reads the results
 * back. The tests cover search words kept per mode, admin settings that start at release defaults,
 * a search history that holds one entry per label with the newest first, and hotels upserted by
 * id. Each test takes its application from Fresh.app().
 */
package com.torsarix.android.apps.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.torsarix.android.apps.common.TorsaRixApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.booking.model.HotelBookingParams;
import app.booking.model.SuggestionItem;
import app.data.HotelRepository;
import app.hotel.model.search.SearchItem;
import testsupport.Fresh;

/** The stores and DAOs on the app's database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private TorsaRixApp app;

    @Before
    public void setUp() {
        app = Fresh.app();
    }

    /**
     * A search item with only pcode and a name built from it, which is all the store is given
     * here.
     */
    private static SearchItem item(String pcode) {
        SearchItem item = new SearchItem();
        item.pcode = pcode;
        item.product_name = "상품 " + pcode;
        return item;
    }

    @Test
    public void searchWordsAreKeptPerModeAndReplacedWhole() {
        // The boolean picks one of two lists that are kept apart. Two items go to the true list.
        // Of the two writes to the false list only the later one survives, so each write replaces
        // the whole list for its mode.
        SearchWordStore.setData(new ArrayList<>(Arrays.asList(item("A1"), item("A2"))), true, "20261215");
        SearchWordStore.setData(new ArrayList<>(Arrays.asList(item("N1"))), false, "20261215");
        SearchWordStore.setData(new ArrayList<>(Arrays.asList(item("N2"))), false, "20261216");

        Cursor address = SearchWordStore.getCursorList(true);
        assertEquals(2, address.getCount());
        // The cursor has an _id column, which Android's CursorAdapter requires.
        assertTrue(address.getColumnIndex("_id") >= 0);
        address.close();
        Cursor name = SearchWordStore.getCursorList(false);
        assertEquals(1, name.getCount());
        assertEquals("N2", name.getString(name.getColumnIndex("sw_pcode")));
        name.close();
    }

    @Test
    public void adminValuesStartAsTheReleaseDefaultsAndUpdate() {
        AdminValues values = AdminDao.getValues(app);
        assertTrue(values.isRealServer);
        assertFalse(values.isDebug);

        values.isRealServer = false;
        values.push_key = "token-1";
        AdminDao.update(app, values);

        AdminValues read = AdminDao.getValues(app);
        assertFalse(read.isRealServer);
        assertEquals("token-1", read.push_key);
    }

    private static SuggestionItem city(String label) {
        SuggestionItem item = new SuggestionItem();
        item.label = label;
        // dest_id takes the first two characters of the label, for example "To" from "Tokyo,
        // Japan", so the round trip of a second field can be checked.
        item.dest_id = label.substring(0, 2);
        return item;
    }

    @Test
    public void searchHistoryPutsTheNewestFirstOnceAndDeletesByLabel() {
        SearchHistoryDao.insert(app, city("Tokyo, Japan"));
        SearchHistoryDao.insert(app, city("Osaka, Japan"));
        // Inserting Tokyo a second time must not add a row. It moves Tokyo to the front instead,
        // giving Tokyo then Osaka.
        SearchHistoryDao.insert(app, city("Tokyo, Japan"));

        ArrayList<SuggestionItem> list = SearchHistoryDao.getList(app);
        assertEquals(2, list.size());
        // getLabel gives the part before the comma, "Tokyo" from "Tokyo, Japan".
        assertEquals("Tokyo", list.get(0).getLabel());
        assertEquals("To", list.get(0).dest_id);

        // Deletion matches the short label "Tokyo" and removes the entry stored under the full
        // label.
        SearchHistoryDao.delete(app, "Tokyo");
        assertEquals("Osaka", SearchHistoryDao.getList(app).get(0).getLabel());
        assertEquals(1, SearchHistoryDao.getList(app).size());
    }

    @Test
    public void recentHotelsAreUpsertedByHotelIdThroughTheRepository() {
        HotelRepository repository = HotelRepository.getInstance();
        HotelBookingParams hotel = new HotelBookingParams();
        hotel.hotelId = "100";
        hotel.hotelName = "Old name";
        // The same hotelId is put twice, and the later name must win in a single record. An id
        // that was never put reads back as null.
        repository.put(hotel);
        hotel.hotelName = "New name";
        repository.put(hotel);

        assertEquals("New name", repository.get("100").hotelName);
        assertNull(repository.get("200"));
    }
}
