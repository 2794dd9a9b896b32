/*
 * Checks the back stack of the recently viewed hotel screen. Each put pushes a URL, and type and
 * title set later belong to the newest entry. A hotelId query parameter gives the entry its hotel
 * id and the hotel type. goBack pops the top and returns the entry beneath it, and the first entry
 * is never popped.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The back history of the recently-viewed hotel screen. */
@RunWith(RobolectricTestRunner.class)
public class UrlHistoryTest {

    @Test
    public void goesBackToEarlierPagesWithTheirTypeAndTitle() {
        // The start URL is the first entry, so there is nothing to go back to yet.
        UrlHistory history = new UrlHistory("https://h.example/hotel/hotelDetail.st?hotelId=1");
        assertFalse(history.isBack());
        history.put("https://h.example/hotel/hotelSearchList.st?destId=-240905");
        history.setType(UrlHistory.TYPE_LIST);
        history.setTitle("Osaka hotels");
        // A list URL has no hotelId parameter, so its id is null.
        assertNull(history.get().hotelId);
        history.put("https://h.example/hotel/hotelDetail.st?hotelId=2");
        assertEquals("2", history.get().hotelId);
        // The type comes from the URL itself, with no setType call.
        assertEquals(UrlHistory.TYPE_HOTEL, history.get().type);

        assertTrue(history.isBack());
        UrlHistory.Entry list = history.goBack();
        assertEquals("https://h.example/hotel/hotelSearchList.st?destId=-240905", list.url);
        assertEquals(UrlHistory.TYPE_LIST, list.type);
        assertEquals("Osaka hotels", list.title);
        // A second goBack reaches the start entry, and its hotel id still comes from its URL.
        assertEquals("1", history.goBack().hotelId);
        assertFalse(history.isBack());
        // The start entry stays, so size ends at 1 and isBack is false.
        assertEquals(1, history.size());
    }
}
