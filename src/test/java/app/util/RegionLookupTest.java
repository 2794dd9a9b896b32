/*
 * Checks RegionLookup.get, which maps a Korean address to a region with a cuid and a name. In
 * Seoul the district picks the region; anywhere else only the province or city at the start of the
 * address counts, even when its district shares a name with one in Seoul.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionLookupTest {

    private static String cuid(String address) {
        return RegionLookup.get(address).cuid;
    }

    @Test
    public void seoulGoesByDistrictElsewhereByProvince() {
        assertEquals("홍대, 마포, 상암, 서대문", RegionLookup.get("서울특별시 마포구 서교동").name);
        assertEquals("431", cuid("서울특별시 마포구 서교동"));
        assertEquals("426", cuid("서울특별시 송파구 잠실동"));
        // The short form of Seoul's name is matched as well as the full official form.
        assertEquals("428", cuid("서울 중구 명동"));
        // outside Seoul the district does not count: 대구's 중구 is 경상
        assertEquals("17", cuid("대구광역시 중구 동인동"));
        assertEquals("17", cuid("경상북도 경주시"));
        assertEquals("18", cuid("전라남도 여수시"));
        assertEquals("12", cuid("세종특별자치시 한누리대로"));
        assertEquals("19", cuid("제주특별자치도 서귀포시 중문동"));
        assertEquals("8", cuid("경기도 수원시 팔달구"));
    }

    @Test
    public void seoulDistrictsInTheNorthAndSouthwestHaveANearbyRegion() {
        // These districts map to neighbouring regions, and the three of them land in three
        // different regions.
        assertEquals("429", cuid("서울특별시 노원구 상계동"));
        assertEquals("431", cuid("서울특별시 은평구 불광동"));
        assertEquals("427", cuid("서울특별시 관악구 봉천동"));
    }
}
