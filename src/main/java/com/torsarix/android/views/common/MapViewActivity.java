/*
 * Shows one place on a Google map. It reads a title and a code from the launching intent, starts
 * loading the map fragment, and at the same time sends a request that returns the place's
 * coordinates. The map and the coordinates can arrive in either order. Both paths write shared
 * fields on the main thread, and whichever finishes second adds the pin marker and moves the
 * camera to zoom 16. The top navigation bar only closes the screen, and start and stop are
 * reported to Google Analytics.
 */
package com.torsarix.android.views.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torsarix.android.R;
import com.torsarix.android.views.widget.STNaviView;

import app.api.request.LatitudeRequest;
import app.booking.model.ApiResult;
import app.data.MapManager;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

public class MapViewActivity extends FragmentActivity implements OnMapReadyCallback {

    private String title  = "";
    private String pcode = "";

    /**
     * Coordinates from the request. They stay null until the response is applied, and onMapReady
     * checks this to decide whether it can place the marker yet.
     */
    private LatLng location;
    /**
     * Set only by onMapReady. While it is null the map is not ready, and the response handler
     * leaves marker placement to onMapReady.
     */
    private GoogleMap map;

    private STNaviView naviView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        getApplicationContext();
        title   = getIntent().getStringExtra("INTENT_TITLE");
        TextView tvAdminLocation = (TextView) findViewById(R.id.tv_map_view_admin_location);
        naviView = (STNaviView) findViewById(R.id.stnv_map_view_top);
        naviView.init(STNaviView.POPUP, title);
        // Any click on the navigation bar, whatever its view or click type, finishes the activity.
        naviView.setOnClickListener(new STNaviView.OnNaviClickListener() {
            @Override
            public void onClicked(View v, int viewType, int clickType) {
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.f_recommend_map);
        // The map arrives later through onMapReady, which may run before or after the coordinates
        // response.
        mapFragment.getMapAsync(this);

        pcode = getIntent().getStringExtra("INTENT_PCODE");
        LatitudeRequest latitudeRequest = new LatitudeRequest(new ResponseListener() {
            @Override
            public void onNetworkFinished(NetworkTask task, int what, Object result) {
                // Only a what value of 1 is handled. Any other result is dropped, and the map then
                // stays without a marker.
                if (what == 1) {
                    final ApiResult apiResult = (ApiResult) result;

                    // GoogleMap calls such as addMarker and moveCamera must be made on the main
                    // thread, and the listener's thread is not assumed here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the main thread, as onMapReady reads it; before the map is
                            // ready, onMapReady places the marker.
                            location = new LatLng(MapManager.parseLatLng(apiResult.latitude), MapManager.parseLatLng(apiResult.longitude));
                            if (map == null) {
                                return;
                            }
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(MapManager.PinIconFactory.PIN_SELECT))
                                    .position(location)
                                    .title(title);
                            map.addMarker(markerOptions);
                            // Zoom 16 matches onMapReady, so the view is the same whichever path
                            // places the marker.
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16.0f));
                        }
                    });
                }
            }
        });
        // The code from the intent is the request's only input. The request is queued here and
        // answered through the listener above.
        latitudeRequest.setData(pcode);
        RequestDispatcher.getInstance().add(latitudeRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // If the response arrived first, the marker is placed now; otherwise the response handler
        // places it once map is set.
        if (location != null) {
            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(MapManager.PinIconFactory.PIN_SELECT)).position(location).title(title));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16.0f));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees the screen's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
