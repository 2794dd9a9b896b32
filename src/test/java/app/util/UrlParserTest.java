/*
 * Checks UrlParser.getType, which maps a URL to a numeric link type, and the helpers that put
 * check-in, check-out and future-date parameters into product URLs. getType compares against
 * ServerUrls.HOST_URL, so the dev host is set first. The same path gets type 0 on that host and
 * 500 on a foreign host. The date helpers replace an existing parameter's value in place, whether
 * it follows '?' or '&', and append a missing one at the end.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.torsarix.android.apps.common.ServerUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Link types the screens' tests don't reach, and dates rewritten in a product URL. */
@RunWith(RobolectricTestRunner.class)
public class UrlParserTest {

    @Test
    public void linksAreTypedByPrefixLinktypeHostPathAndScheme() {
        ServerUrls.HOST_URL = "http://dev.shop.example";
        // Each case reads "expected type, a space, the URL", and no URL contains a space.
        String[] cases = {"4 x://del_room?uid=1", "501 x://kcp_pay", "500 x://product_view?type=x", "705 smshinhanansimclick://p",
                "502 x://card_pay?r=1", "801 ahnlabv3mobileplus://run", "300 market://details?id=a", "204 x://booking_order_list",
                "0 http://dev.shop.example/m/?pn=board.list", "500 https://other.example.com/?pn=board.list"};
        for (String c : cases) {
            String[] typeAndUrl = c.split(" ");
            // The case string serves as the assertion message, so a failure names both the URL and
            // the expected type.
            assertEquals(c, Integer.parseInt(typeAndUrl[0]), UrlParser.getType(typeAndUrl[1]));
        }
    }

    @Test
    public void datesAreReplacedWhereTheyAreAndAddedWhereNot() {
        String url = "https://service.shop.example/m/?pn=product.view&pcode=20101";
        String dated = UrlParser.replaceCheckInOut(url, "2026-03-02", "2026-03-04");
        assertEquals(url + "&check_in=2026-03-02&check_out=2026-03-04", dated);
        // Applied to its own output, the helper replaces both values rather than appending a
        // second pair.
        assertEquals(url + "&check_in=2026-04-01&check_out=2026-04-03", UrlParser.replaceCheckInOut(dated, "2026-04-01", "2026-04-03"));
        assertEquals(url + "&future_date=2026-05-06", UrlParser.replaceFutureDate(url + "&future_date=2026-05-05", "2026-05-06"));
        assertEquals(url + "&checkIn=2026-04-01&checkOut=2026-04-02",
                UrlParser.replaceCheckInOut2(url + "&checkIn=2026-03-02&checkOut=2026-03-04", "2026-04-01", "2026-04-02"));
    }

    @Test
    public void aDateThatIsTheFirstParameterIsReplacedToo() {
        String path = "https://service.shop.example/hotel/view";
        // check_in is the first parameter and is replaced where it stands. check_out is absent, so
        // it is appended after pcode.
        assertEquals(path + "?check_in=2026-04-01&pcode=1&check_out=2026-04-03",
                UrlParser.replaceCheckInOut(path + "?check_in=2026-03-02&pcode=1", "2026-04-01", "2026-04-03"));
        assertEquals(path + "?checkIn=2026-04-01&checkOut=2026-04-02",
                UrlParser.replaceCheckInOut2(path + "?checkIn=2026-03-02&checkOut=2026-03-04", "2026-04-01", "2026-04-02"));
        assertEquals(path + "?checkIn=2026-04-01&checkOut=2026-04-02",
                UrlParser.replaceCheckInOutForBooing(path + "?checkIn=2026-03-02&checkOut=2026-03-04", "2026-04-01", "2026-04-02"));
        assertEquals(path + "?future_date=2026-05-06", UrlParser.replaceFutureDate(path + "?future_date=2026-05-05", "2026-05-06"));
    }
}
