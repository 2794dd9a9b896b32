/*
 * Runs MainActivity's product map against StandInServer data. setUp renews the categories for cuid
 * "6" and requires reply code 1. openMap waits for the first list, switches to the map and waits
 * for its rows. Tests then compare GoogleMap markers, camera and circles with MapManager's
 * ProductMarker items and the RecyclerView rows. MapManager is a singleton that map and list
 * share, so each item supplies both a product's location and its row index. Markers are matched to
 * products by exact position and to states by icon resource id.
 */
package com.torsarix.android.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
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

import java.util.ArrayList;
import java.util.List;

import app.api.request.CategoryRenewRequest;
import app.base.PreferenceStore;
import app.booking.model.ProductMarker;
import app.data.MapManager;
import app.network.RequestDispatcher;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.MainLooper;
import testsupport.Result;

/** The main screen's product map: MapManager's pins and MapItemAdapter's rows for the current category and city. */
@RunWith(RobolectricTestRunner.class)
public class MainMapTest {
    /**
     * Compared with marker icons' getResourceId: PIN for a plain pin, PIN_SELECTED for the
     * selected one and MY_PIN for the user's own position. They must equal the ids the R class
     * generates for those drawables.
     */
    private static final int PIN = 2131231000;
    private static final int PIN_SELECTED = 2131231001;
    private static final int MY_PIN = 2131231117;
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Fresh.app();
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
        // What IntroActivity leaves behind: the categories of the city (서울, cuid 6).
        Result categories = new Result();
        CategoryRenewRequest request = new CategoryRenewRequest(categories);
        request.setData("6");
        RequestDispatcher.getInstance().add(request);
        // Fails setUp unless the reply code is 1; await blocks until the reply is delivered.
        assertEquals(1, categories.await().code);
    }

    private static MainActivity openMap() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("MAIN_ACTION", 2000)).setup().get();
        // A visible drawer is the sign that the first list has loaded. Only then does the top map
        // button switch to map mode, and the helper waits until the map list's adapter has rows.
        MainLooper.until("first list", () -> main.findViewById(R.id.rl_main_drawer).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.rl_main_top_map).performClick();
        final RecyclerView rows = main.findViewById(R.id.rv_main_map_list);
        MainLooper.until("map rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * Searches MapManager's current items by pcode and fails with the pcode as the message when it
     * is missing.
     */
    private static ProductMarker item(String pcode) {
        for (ProductMarker item : MapManager.getInstance().getMapItems()) {
            if (item.product.pcode.equals(pcode)) return item;
        }
        throw new AssertionError(pcode);
    }

    /**
     * LatLng.equals compares coordinates exactly, so only markers placed at the product's stored
     * location match. The list is empty when none do, and get(0) then throws.
     */
    private static List<Marker> at(GoogleMap map, LatLng position) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(position)) found.add(marker);
        }
        return found;
    }

    @Test
    public void pinsAndRowsOfTheCityCategorySelectTogetherAndOpenTheProduct() throws Exception {
        final MainActivity main = openMap();
        GoogleMap map = MainLooper.map(main, R.id.f_main_map);
        final RecyclerView rows = main.findViewById(R.id.rv_main_map_list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_map).getVisibility());
        // The map list is a location_based request for category 2 in cuid 6.
        assertTrue(server.calls().toString().contains("type=location_based&check_in="));
        assertTrue(server.calls().toString().contains("&cate_code=2&cuid=6&"));
        // The five hotels of 서울, one pin each, the camera on 서울's bounds from map_bounds.json.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals(11f, map.getCameraPosition().zoom, 0);
        assertEquals(new LatLng(37.5665, 126.978), map.getCameraPosition().target);
        assertEquals(5, map.getMarkers().size());
        for (Marker marker : map.getMarkers()) assertEquals(PIN, marker.getIcon().getResourceId());

        // A pin: selected on the map (camera on it, close in) and its row shown in the list.
        final ProductMarker insadong = item("20104");
        // tap returns true when the click is handled. The pin then turns selected, the camera
        // centres on it at zoom 17.5, and the list scrolls so the product's row is first visible.
        assertTrue(map.tap(at(map, insadong.location).get(0)));
        assertEquals(PIN_SELECTED, at(map, insadong.location).get(0).getIcon().getResourceId());
        assertEquals(insadong.location, map.getCameraPosition().target);
        assertEquals(17.5f, map.getCameraPosition().zoom, 0);
        MainLooper.until("row of the pin", () ->
                ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition() == insadong.index);
        // The product detail loads asynchronously and sets hasDetail, and only then does the row's
        // type label fill in. The distance stays hidden because no own position is known.
        MainLooper.until("detail of the row", () -> insadong.hasDetail);
        View row = rows.findViewHolderForAdapterPosition(insadong.index).itemView;
        assertEquals("인사동 한옥 부티크", ((TextView) row.findViewById(R.id.tv_item_korea_map_torsarix_title)).getText().toString());
        MainLooper.until("type from the detail", () ->
                "단독특가".equals(((TextView) row.findViewById(R.id.tv_item_korea_map_torsarix_accommondation)).getText().toString()));
        assertEquals(View.GONE, row.findViewById(R.id.tv_item_korea_map_torsarix_distance).getVisibility());

        // Another row: its pin becomes the selected one, the first goes back to a plain pin.
        ProductMarker myeongdong = item("20103");
        // findViewHolderForAdapterPosition is null until the row is laid out, so the test scrolls
        // and then waits for it. Clicking the row moves the selected icon from the first pin to
        // this one and recentres the camera.
        rows.scrollToPosition(myeongdong.index);
        MainLooper.until("row bound", () -> rows.findViewHolderForAdapterPosition(myeongdong.index) != null);
        rows.findViewHolderForAdapterPosition(myeongdong.index).itemView.performClick();
        assertEquals(PIN_SELECTED, at(map, myeongdong.location).get(0).getIcon().getResourceId());
        assertEquals(PIN, at(map, insadong.location).get(0).getIcon().getResourceId());
        assertEquals(myeongdong.location, map.getCameraPosition().target);

        // A tap on the selected row opens the product with the page's dates.
        MainLooper.until("detail of the row", () -> myeongdong.hasDetail);
        // A second click on the row that is already selected opens the product. Other activities
        // may have been started earlier, so intents are skipped until one for DetailActivity. Its
        // URL must carry pcode 20103 and the marker's own check_in.
        rows.findViewHolderForAdapterPosition(myeongdong.index).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        while (detail != null && !DetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("ST", detail.getStringExtra("INTENT_SERVICE_TYPE"));
        assertTrue(detail.getStringExtra("INTENT_URL"), detail.getStringExtra("INTENT_URL")
                .matches("https://service\\.shop\\.example/m/\\?pn=product\\.view&pcode=20103&.*&check_in=" + myeongdong.check_in + "&check_out=.*"));

        // The same top button toggles the map off again.
        main.findViewById(R.id.rl_main_top_map).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_map).getVisibility());
    }

    @Test
    public void myPositionShowsItsPinCircleAndTheDistanceOfEachProductWithin5Km() throws Exception {
        // Permission, stored consent, GPS enabled and a last known fix at the city centre that the
        // first test's camera targets.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceStore.getInstance().putBoolean("GPS_USER_AGREE", true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = openMap();
        GoogleMap map = MainLooper.map(main, R.id.f_main_map);
        final RecyclerView rows = main.findViewById(R.id.rv_main_map_list);
        // The my-position button asks for products within distance 5 with an empty cuid and the
        // fix's coordinates, and three come back.
        main.findViewById(R.id.rl_main_map_my_position).performClick();
        MainLooper.until("products near me", () -> rows.getAdapter().getItemCount() == 3);
        assertTrue(server.calls().toString().contains("&cuid=&sub_cate=&distance=5&service_type=&menu_type=&latitude=37.5665&longitude=126.978"));

        LatLng me = new LatLng(37.5665, 126.978);
        // The own pin sits at the fix. A 5000 m circle, the 5 km of the request, is centred there,
        // with the camera on it at zoom 12.
        assertEquals(MY_PIN, at(map, me).get(0).getIcon().getResourceId());
        CircleOptions circle = map.getCircles().get(0);
        assertEquals(me, circle.getCenter());
        assertEquals(5000, circle.getRadius(), 0);
        assertEquals(me, map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0);

        MainLooper.until("first row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        TextView distance = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_korea_map_torsarix_distance);
        assertEquals(View.VISIBLE, distance.getVisibility());
        // The row's text equals MapManager's own getDistance for that product. From the fix to
        // 37.5609,126.9855 is about 0.0056° north (≈623 m) and 0.0075° east (≈662 m), roughly 910
        // m, so it is shown in metres with three digits.
        assertEquals(MapManager.getInstance().my.getDistance("37.5609", "126.9855"), distance.getText().toString());
        assertTrue(distance.getText().toString().matches("\\d{3}m"));
    }
}
