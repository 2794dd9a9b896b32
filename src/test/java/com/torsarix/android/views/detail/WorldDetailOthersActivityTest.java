/*
 * Covers WorldDetailOthersActivity, reached the same way the app reaches it: setup opens
 * WorldDetailActivity, feeds its client a link to another hotel, and builds this screen from the
 * intent that produces. The tests drive the screen's client directly and check what it keeps in
 * step: the popup title for each page, a back history of URLs paired with their titles, and recent
 * hotels saved to HotelRepository from cookies and from scraped list HTML. They also check the
 * current search, which the reset screen edits and later hotel links inherit. Tracker hits from
 * the app's APP_TRACKER are read back to check the event label a link sends.
 */
package com.torsarix.android.views.detail;

import static com.torsarix.android.views.detail.WorldDetailActivityTest.PAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.common.CalendarActivity;
import com.torsarix.android.views.common.WorldMapActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import app.booking.model.HotelBookingParams;
import app.booking.model.ProductItem;
import app.data.HotelRepository;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.OverseasHotel;

/** WorldDetailOthersActivity as WorldDetailActivity opens it for another hotel's link on its page. */
@RunWith(RobolectricTestRunner.class)
public class WorldDetailOthersActivityTest {
    private static StandInServer server;
    private WorldDetailOthersActivity activity;
    private KScrollWebView web;
    private WebViewClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void open() throws Exception {
        Fresh.app();
        WorldDetailActivity detail = Robolectric.buildActivity(WorldDetailActivity.class,
                OverseasHotel.detailIntent(OverseasHotel.product())).setup().get();
        KScrollWebView page = detail.findViewById(R.id.kswv_world_detail);
        // Routes hotel 823456, Namba Riverside, through the detail screen, so this screen starts
        // on that hotel with its decoded name as the title, which several tests rely on.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, hotel("823456", "Namba%20Riverside"));
        Intent intent = OverseasHotel.next(detail, WorldDetailOthersActivity.class);
        // Built from the forwarded intent rather than by hand, so its extras are exactly what
        // WorldDetailActivity writes.
        activity = Robolectric.buildActivity(WorldDetailOthersActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.kswv_world_detail);
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * Builds a hotel detail URL with fixed dates, two adults and an empty child count. A null name
     * leaves out hotelName, so tests can see how the screen titles a link that has none.
     */
    private static String hotel(String id, String name) {
        return PAGES + "hotelDetail.st?hotelId=" + id + (name == null ? "" : "&hotelName=" + name)
                + "&checkIn=2026-06-10&checkOut=2026-06-12&adultNum=2&childNum=";
    }

    /**
     * Reads tv_popup_title, the view whose text these tests treat as this screen's title.
     */
    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_popup_title)).getText().toString();
    }

    @Test
    public void recentHotelsFromTheCookiesAndTheListAreStored() {
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("Namba Riverside", title());
        // The cookie value is JSON whose url field is itself a JSON string, so its quotes are
        // escaped twice. Storing Sathorn Sky under 834567 shows that both levels are parsed and
        // the name is percent-decoded.
        CookieManager.getInstance().setCookie(url, "recent_0={\"hotelName\":\"Sathorn%20Sky\",\"url\":"
                + "\"{\\\"hotelName\\\":\\\"Sathorn%20Sky\\\",\\\"hotelId\\\":\\\"834567\\\"}\"}");
        // The recent-hotel cookies are read when the page finishes, so storing happens only after
        // this call.
        client.onPageFinished(web, url);
        assertEquals("Sathorn Sky", HotelRepository.getInstance().get("834567").hotelName);

        // The scraped entry's onclick sets location.href to a hotel URL. The hotel's id and name
        // are taken from that URL and stored as well.
        web.processHTML("<html><body><dl class=\"detail\" onclick=\"location.href='" + hotel("845678", "My%20Khe")
                + "'\"><dt>My Khe</dt></dl></body></html>");
        assertEquals("My Khe", HotelRepository.getInstance().get("845678").hotelName);
    }

    @Test
    public void singleHotelLinksLoadWithTheirTitle() {
        client.shouldOverrideUrlLoading(web, hotel("812345", "Shinjuku%20Grand"));
        assertEquals(hotel("812345", "Shinjuku%20Grand"), shadowOf(web).getLastLoadedUrl());
        assertEquals("Shinjuku Grand", title());

        // Two links without names: the first returns to 823456, the second to 812345. The second
        // is still titled Shinjuku Grand, so a name-less link to a hotel seen before reuses its
        // earlier name.
        client.shouldOverrideUrlLoading(web, hotel("823456", null));
        client.shouldOverrideUrlLoading(web, hotel("812345", null));
        assertEquals(hotel("812345", null), shadowOf(web).getLastLoadedUrl());
        assertEquals("Shinjuku Grand", title());
        List<Map<String, String>> hits = ((TorsaRixApp) activity.getApplication()).getTracker(TrackerType.APP_TRACKER).getSentHits();
        // The newest hit belongs to the latest link, and its label is the lately-detail action
        // string.
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals(activity.getString(R.string.analytics_action_lately_detail_lately), hit.get("label"));
    }

    @Test
    public void aLinkWithoutHotelIdLoadsAsARecentHotel() {
        // A link with no hotelId still loads, and its title falls back to the fixed text used for
        // unnamed recent hotels.
        String link = PAGES + "hotelDetail.st?checkIn=2026-06-10&checkOut=2026-06-12";
        client.shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals("최근 확인한 숙소", title());
    }

    @Test
    public void resetReloadsTheHotelLastOpened() {
        client.shouldOverrideUrlLoading(web, hotel("812345", "Shinjuku%20Grand"));
        client.shouldOverrideUrlLoading(web, "torsarix://booking.com?type=reset");
        // The reset screen receives the current search as INTENT_PARAMS. That search follows the
        // hotel last opened, 812345 with its decoded name, not the one the screen started on.
        HotelBookingParams reset = new HotelBookingParams(shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("INTENT_PARAMS"));
        assertEquals("812345/Shinjuku Grand", reset.hotelId + "/" + reset.hotelName);
    }

    @Test
    public void backWalksTheHistoryWithItsTitles() {
        String first = shadowOf(web).getLastLoadedUrl();
        // Scrapes the first page so that its link text can title the search list opened next.
        client.onPageFinished(web, first);
        web.processHTML("<html><body><a href=\"#\">Osaka hotels</a></body></html>");
        // Here a search-list link loads in place and takes the scraped title, unlike on
        // WorldDetailActivity, where it starts BookingComActivity.
        client.shouldOverrideUrlLoading(web, PAGES + "hotelSearchList.st?destId=-240905");
        assertEquals("Osaka hotels", title());
        client.shouldOverrideUrlLoading(web, hotel("845678", null));
        assertEquals("최근 확인한 숙소", title());
        client.shouldOverrideUrlLoading(web, hotel("812345", "Shinjuku%20Grand"));

        // Each back press reloads the previous URL with the title it had when first shown. With
        // four entries, three presses return to the first page, and only the fourth press, with
        // one entry left, finishes the screen.
        activity.onBackPressed();
        assertEquals(hotel("845678", null), shadowOf(web).getLastLoadedUrl());
        assertEquals("최근 확인한 숙소", title());
        activity.onBackPressed();
        assertEquals(PAGES + "hotelSearchList.st?destId=-240905", shadowOf(web).getLastLoadedUrl());
        assertEquals("Osaka hotels", title());
        activity.onBackPressed();
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchResetChangesTheSearchOfThePages() {
        // Reset opens WorldDetailResetActivity for result with code 5101. The test builds that
        // screen from the same intent to play the user's part.
        client.shouldOverrideUrlLoading(web, "torsarix://booking.com?type=reset");
        ShadowActivity.IntentForResult reset = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5101, reset.requestCode);
        WorldDetailResetActivity screen = Robolectric.buildActivity(WorldDetailResetActivity.class, reset.intent).setup().get();
        TextView rooms = screen.findViewById(R.id.tv_world_detail_reset_contents_room);
        TextView adults = screen.findViewById(R.id.tv_world_detail_reset_contents_adult);
        TextView children = screen.findViewById(R.id.tv_world_detail_reset_contents_child);
        // The passed search has two adults, so two presses down showing 1 means adults stop at
        // one. Rooms end at one and children at zero after their single press down.
        screen.findViewById(R.id.iv_world_detail_reset_contents_room_down).performClick();
        screen.findViewById(R.id.iv_world_detail_reset_contents_adult_down).performClick();
        screen.findViewById(R.id.iv_world_detail_reset_contents_adult_down).performClick();
        screen.findViewById(R.id.iv_world_detail_reset_contents_child_down).performClick();
        assertEquals("1/1/0", rooms.getText() + "/" + adults.getText() + "/" + children.getText());
        // One press up on each counter then gives 2/2/1.
        screen.findViewById(R.id.iv_world_detail_reset_contents_room_up).performClick();
        screen.findViewById(R.id.iv_world_detail_reset_contents_adult_up).performClick();
        screen.findViewById(R.id.iv_world_detail_reset_contents_child_up).performClick();
        assertEquals("2/2/1", rooms.getText() + "/" + adults.getText() + "/" + children.getText());

        // Check-in opens CalendarActivity with code 4000, distinct from the 5101 the parent used
        // for this screen.
        screen.findViewById(R.id.rl_check_in).performClick();
        ShadowActivity.IntentForResult calendar = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CalendarActivity.class.getName(), calendar.intent.getComponent().getClassName());
        assertEquals(4000, calendar.requestCode);
        shadowOf(screen).receiveResult(calendar.intent, Activity.RESULT_OK,
                new Intent().putExtra("CHECK_IN", "2026-07-01").putExtra("CHECK_OUT", "2026-07-04").putExtra("DAYS_COUNT", 3));
        // Search finishes the reset screen with a result. The next step passes it back to the
        // parent by hand because the two activities were built separately.
        screen.findViewById(R.id.rl_world_detail_reset_search).performClick();
        assertTrue(screen.isFinishing());

        shadowOf(activity).receiveResult(reset.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        HotelBookingParams reloaded = new HotelBookingParams("", shadowOf(web).getLastLoadedUrl());
        // The reloaded page keeps hotel 823456 but takes the new dates and the one child.
        assertEquals("823456/2026-07-01/2026-07-04/1", reloaded.hotelId + "/" + reloaded.checkIn + "/" + reloaded.checkOut + "/" + reloaded.childNum);
        // A later hotel link is rewritten to carry the new search dates rather than those in the
        // link.
        client.shouldOverrideUrlLoading(web, hotel("812345", "Shinjuku%20Grand"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAGES + "hotelDetail.st?hotelId=812345&checkIn=2026-07-01&checkOut=2026-07-04&"));
    }

    @Test
    public void mapOpensWithTheHotelName() {
        String map = PAGES + "hotelShowMap.st?hotelIds=823456&checkIn=2026-06-10&checkOut=2026-06-12";
        // A map link starts WorldMapActivity with a ProductItem in INTENT_PARAMS carrying the
        // current hotel's decoded name, and the map screen built from it shows that name.
        client.shouldOverrideUrlLoading(web, map);
        Intent intent = OverseasHotel.next(activity, WorldMapActivity.class);
        assertEquals("Namba Riverside", new ProductItem(intent.getStringExtra("INTENT_PARAMS")).product_name);
        WorldMapActivity screen = Robolectric.buildActivity(WorldMapActivity.class, intent).setup().get();
        assertEquals("Namba Riverside", ((TextView) screen.findViewById(R.id.tv_map_info_title)).getText().toString());
    }
}
