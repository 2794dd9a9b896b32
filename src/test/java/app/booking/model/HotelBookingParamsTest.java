/*
 * Covers both directions of the hotel search: fields to page URLs, and page URLs back to fields.
 * Each URL is the fixed host plus a page path plus a shared query. The map page names its id
 * parameter hotelIds, and the room list adds a night count computed from the two dates.
 */
package app.booking.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hotel search as the overseas pages carry it in their URLs. */
@RunWith(RobolectricTestRunner.class)
public class HotelBookingParamsTest {
    static final String HOST = "https://service.hotelapp.example:8443";

    @Test
    public void buildsThePageUrlsOfASearch() {
        HotelBookingParams search = new HotelBookingParams();
        search.hotelId = "812345";
        search.checkIn = "2026-01-30";
        search.checkOut = "2026-03-02";
        // Unset fields take defaults here: adultNum is 2 and childNum is empty.
        String query = "812345&checkIn=2026-01-30&checkOut=2026-03-02&adultNum=2&childNum=";
        assertEquals(HOST + "/hotel/hotelDetail.st?hotelId=" + query, search.getUrl("/hotel/hotelDetail.st"));
        assertEquals(HOST + "/hotel/hotelShowMap.st?hotelIds=" + query, search.getUrl("/hotel/hotelShowMap.st"));
        // Nights come from the dates: 2026-01-30 to 2026-02-28 is 29 nights, and two more into
        // March gives 31.
        assertEquals(HOST + "/hotel/roomList.st?hotelId=" + query + "&nights=31", search.getUrl("/hotel/roomList.st"));
        search.childNum = "1";
        search.checkOut = "2026-02-02";
        // With no path, getUrl builds the room list page; 2026-01-30 to 2026-02-02 gives nights=3.
        assertEquals(HOST + "/hotel/roomList.st?hotelId=812345&checkIn=2026-01-30&checkOut=2026-02-02&adultNum=2&childNum=1&nights=3",
                search.getUrl());
    }

    @Test
    public void readsTheSearchFromAPageUrl() {
        // The percent-encoded hotelName in the URL is decoded and wins over the title argument.
        HotelBookingParams named = new HotelBookingParams("목록 제목",
                HOST + "/hotel/hotelDetail.st?hotelId=823456&hotelName=%EB%82%9C%EB%B0%94&checkIn=2026-06-10&checkOut=2026-06-12&adultNum=3&childNum=");
        // Absent roomNum defaults to 1, and the empty childNum reads back as 0.
        assertEquals("난바|823456|2026-06-10|2026-06-12|1|3|0", named.hotelName + "|" + named.hotelId + "|" + named.checkIn + "|"
                + named.checkOut + "|" + named.roomNum + "|" + named.adultNum + "|" + named.childNum);
        // With no hotelName in the URL, the title argument becomes the name, and the map page's
        // hotelIds is read as the hotel id.
        HotelBookingParams map = new HotelBookingParams("목록 제목", HOST + "/hotel/hotelShowMap.st?hotelIds=834567&childNum=2");
        assertEquals("목록 제목|834567|2", map.hotelName + "|" + map.hotelId + "|" + map.childNum);

        // Rebuilding from getParameter must give an equal parameter string, so that form
        // round-trips without loss.
        HotelBookingParams copy = new HotelBookingParams(named.getParameter());
        assertEquals(named.getParameter(), copy.getParameter());
    }
}
