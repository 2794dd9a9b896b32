/*
 * Drives RecommendMapActivity under Robolectric against a StandInServer started once for the
 * class. Each test starts the screen with a device position in the LATITUDE and LONGITUDE extras,
 * waits on the main looper for the nearby answer, and then checks the pager of products against
 * the map's markers. The map holds my position as its first marker and the product on the current
 * page as its second, so paging moves that second marker and the camera. One test holds the map
 * back until the answer has arrived, and one uses a position with nothing near it.
 */
package com.torsarix.android.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.views.detail.DetailActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import standin.StandInServer;
import testsupport.Fresh;
import testsupport.MainLooper;

/** The nearby map, as the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class RecommendMapActivityTest {
    /**
     * Shared by every test of the class, so the calls it records build up across them; the
     * assertions only search that log for a query text.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Before every test the app state is reset through Fresh.app() and ServerUrls is pointed at a
     * plain-http host, whose requests the server then records.
     */
    @Before
    public void setUp() {
        Fresh.app();
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
    }

    /**
     * Enforces the marker rule and returns the product marker: exactly two markers, the first
     * titled as my position and the second for the current page; any other count fails the test
     * here.
     */
    private static Marker selected(GoogleMap map) {
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals("내위치", markers.get(0).getTitle());
        return markers.get(1);
    }

    @Test
    public void nearbyProductsPageWithTheSelectedMarkerAndOpen() throws Exception {
        // As MainActivity.openRecommend starts it: the device position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendMapActivity.class)
                .putExtra("LATITUDE", 37.575).putExtra("LONGITUDE", 127.02);
        RecommendMapActivity activity = Robolectric.buildActivity(RecommendMapActivity.class, intent).setup().get();
        final ViewPager pager = activity.findViewById(R.id.vp_recommend_map_contents);
        // A set adapter is the sign that the nearby answer has been handled.
        MainLooper.until("nearby pages", () -> pager.getAdapter() != null);
        // The query carries the 5 km radius and the exact extras from the intent, 37.575 and
        // 127.02.
        assertTrue(server.calls().toString().contains("&distance=5&service_type=&menu_type=SC&latitude=37.575&longitude=127.02"));
        // The hotels within 5 km, nearest first: 인사동, 명동.
        assertEquals(2, pager.getAdapter().getCount());
        GoogleMap map = MainLooper.map(activity, R.id.f_recommend_map);
        // Page 0 is the nearest hotel, so its position is the selected marker when the screen
        // opens.
        assertEquals(new LatLng(37.5735, 126.986), selected(map).getPosition());
        assertEquals(new LatLng(37.575, 127.02), map.getMarkers().get(0).getPosition());

        // Swiping moves the selected marker and frames it with my position.
        pager.setCurrentItem(1);
        assertEquals(new LatLng(37.5609, 126.9855), selected(map).getPosition());
        LatLng center = map.getCameraPosition().target;
        // The camera target must fall strictly inside the box spanned by both markers, e.g.
        // latitude between 37.5609 and 37.575 and longitude between 126.9855 and 127.02, which
        // holds when the view frames both points.
        assertTrue(center.latitude > 37.5609 && center.latitude < 37.575 && center.longitude > 126.9855 && center.longitude < 127.02);
        // On the last of two pages the right arrow hides and the left one shows; a left click
        // steps back to page 0 and the two arrows swap.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_item_recommend_right).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_item_recommend_left).getVisibility());
        activity.findViewById(R.id.rl_item_recommend_left).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(new LatLng(37.5735, 126.986), selected(map).getPosition());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_item_recommend_left).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_item_recommend_right).getVisibility());

        // A page tap asks for the product's detail and opens it.
        pager.getChildAt(0).performClick();
        // The opening follows the detail request, so the test polls until a started activity is
        // queued instead of reading it at once.
        MainLooper.until("detail screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("INTENT_URL").startsWith("https://service.shop.example/m/?pn=product.view&pcode=20104&item_name="));
        // The detail request names the same pcode, 20104, as the URL handed to DetailActivity.
        assertTrue(server.calls().toString().contains("type=location_based_detail&pcode=20104"));
    }

    @Test
    public void resultsAnsweredBeforeTheMapIsReadyShowOnceItIsAndPagesJumpAhead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendMapActivity.class)
                .putExtra("LATITUDE", 37.55).putExtra("LONGITUDE", 126.96);
        // Only create() runs here, so the map fragment exists but the activity has not started
        // yet.
        ActivityController<RecommendMapActivity> controller = Robolectric.buildActivity(RecommendMapActivity.class, intent).create();
        // A slow map: its delivery is held back until the answer is in.
        Field handler = SupportMapFragment.class.getDeclaredField("handler");
        handler.setAccessible(true);
        SupportMapFragment fragment = (SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.f_recommend_map);
        ((Handler) handler.get(fragment)).removeCallbacksAndMessages(null);
        MainLooper.until("nearby answer", () -> server.calls().toString().contains("latitude=37.55&longitude=126.96"));
        // The extra pause lets the recorded answer be handled while the map is still missing.
        Thread.sleep(300);
        controller.start().resume().visible();
        RecommendMapActivity activity = controller.get();
        GoogleMap map = MainLooper.map(activity, R.id.f_recommend_map);
        // onMapReady is called by hand with the map, as the fragment would have done, so the
        // results already held are drawn at this point.
        activity.onMapReady(map);

        // 명동, 홍대, 인사동, 여의도 within 5 km, nearest first; the last one is reached in one jump.
        ViewPager pager = activity.findViewById(R.id.vp_recommend_map_contents);
        // At page 0 the pager holds the current page and its one neighbour, so two children mark
        // the first layout.
        MainLooper.until("first pages", () -> pager.getChildCount() == 2);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(new LatLng(37.5609, 126.9855), selected(map).getPosition());
        pager.setCurrentItem(3);
        // After the jump to page 3 all four pages are children of the pager.
        assertEquals(4, pager.getChildCount());
        assertEquals(new LatLng(37.5256, 126.9266), selected(map).getPosition());
    }

    @Test
    public void nothingNearbyLeavesOnlyMyPosition() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendMapActivity.class)
                .putExtra("LATITUDE", 36.0).putExtra("LONGITUDE", 131.0);
        RecommendMapActivity activity = Robolectric.buildActivity(RecommendMapActivity.class, intent).setup().get();
        final ViewPager pager = activity.findViewById(R.id.vp_recommend_map_contents);
        MainLooper.until("empty pager", () -> pager.getAdapter() != null);
        // With no product within 5 km the adapter is still set, with zero pages, and the map keeps
        // only the marker for my position.
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(1, MainLooper.map(activity, R.id.f_recommend_map).getMarkers().size());
    }
}
