/*
 * Tests that the repository parses a raw cookie header, reads only the recent-hotel cookies' JSON,
 * and keys rows by hotel id. A later cookie for the same id replaces the stored row instead of
 * adding a second one.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Fresh;

/** Recently viewed hotels, read from the hotel pages' cookies and kept one row per hotel id. */
@RunWith(RobolectricTestRunner.class)
public class HotelRepositoryTest {

    @Before
    public void setUp() {
        Fresh.app();
    }

    /**
     * Builds a cookie value whose url field is itself a JSON object escaped into a string; the
     * hotel id is only in that inner object, and the name appears at both levels.
     */
    private static String cookie(String name, String id) {
        return "{\"hotelName\":\"" + name + "\",\"url\":\"{\\\"hotelName\\\":\\\"" + name + "\\\",\\\"hotelId\\\":\\\"" + id
                + "\\\",\\\"checkIn\\\":\\\"2026-06-10\\\"}\"}";
    }

    @Test
    public void cookiesOfViewedHotelsAreStoredOncePerHotel() {
        HotelRepository repository = HotelRepository.getInstance();
        // The JSESSIONID pair sits beside the recent cookies, and the names are form-encoded:
        // percent escapes and '+' both have to decode.
        repository.parse("JSESSIONID=abc; recent_0=" + cookie("%EB%82%9C%EB%B0%94", "823456") + "; recent_1=" + cookie("Sathorn+Sky", "834567"));
        assertEquals("난바", repository.get("823456").hotelName);
        assertEquals("Sathorn Sky", repository.get("834567").hotelName);

        // Same hotel id with a new name; %20 decodes to a space.
        repository.parse("recent_0=" + cookie("Namba%20Riverside", "823456"));
        assertEquals("Namba Riverside", repository.get("823456").hotelName);
        // An id that no cookie carried gives null, not an empty row.
        assertNull(repository.get("812345"));
    }
}
