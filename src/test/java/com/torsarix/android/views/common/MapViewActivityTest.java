/*
 * Starts the map screen with the title and product code that the detail screen's map link sends,
 * then waits for the product's marker. It checks the marker's place, title and icon, a camera
 * centred on it at zoom 16, and that a recorded server call asked for the latitude with that
 * pcode.
 */
package com.torsarix.android.views.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testsupport.Fresh;
import testsupport.MainLooper;

/** The product's place on the map, from the detail screen's map link. */
@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theDetailsMapLinkShowsTheProductAtZoom16() throws Exception {
        Fresh.app();
        // Set before the activity is built so its request goes over plain http to the dev host.
        // These are static fields, so the values stay for later tests in the same process.
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
        // As DetailActivity's map link starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("INTENT_TITLE", "명동 시티 호텔");
        intent.putExtra("INTENT_PCODE", "20103");
        MapViewActivity activity = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        final GoogleMap map = MainLooper.map(activity, R.id.f_recommend_map);
        // The marker follows the latitude request, so the test polls until exactly one is shown
        // instead of asserting at once.
        MainLooper.until("product marker", () -> map.getMarkers().size() == 1);
        Marker marker = map.getMarkers().get(0);
        assertEquals(new LatLng(37.5609, 126.9855), marker.getPosition());
        assertEquals("명동 시티 호텔", marker.getTitle());
        assertEquals(2131231001, marker.getIcon().getResourceId());
        // The camera target equals the marker's position, so the map is centred on the product.
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
        // Matches the query text among the recorded calls, so the request is known to have named
        // this product.
        assertTrue(server.calls().toString().contains("type=get_latitude&pcode=20103"));
    }
}
