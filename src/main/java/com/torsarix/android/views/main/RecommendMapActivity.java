/*
 * Fetches a list of location-based ProductSummary items around a coordinate passed in the intent,
 * shows them in a ViewPager, and marks the current page's item on a Google map with a labeled,
 * bouncing marker framed together with the starting point. onCreate reads the coordinate, then
 * starts the asynchronous map load and the network request together. When the response arrives, a
 * main-thread runnable installs the pager adapter and highlights the first item, or parks itself
 * in pendingResults for onMapReady if the map is not ready. Each later page change removes the old
 * highlight, adds a new one, refits the camera and restarts the bounce, sharing selectedMarker,
 * animationRunnable and currentIndex.
 */
package com.torsarix.android.views.main;

import static com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds;
import static com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom;
import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap;
import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.torsarix.android.R;
import com.torsarix.android.views.main.adapter.RecommendPagerAdapter;
import com.torsarix.android.views.widget.STNaviView;

import app.api.request.LocationRequest;
import app.booking.model.ProductSummary;
import app.data.MapManager;
import app.data.request.ListRequest;
import app.data.response.CategoryResponse;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

import java.util.ArrayList;

public class RecommendMapActivity extends FragmentActivity implements OnMapReadyCallback {

    private Context context;
    /**
     * The coordinate from the intent; it places the user's own marker, is sent as the request
     * origin, and is one of the two points every camera bounds is built from.
     */
    private LatLng centerLatLng;
    private GoogleMap googleMap;
    private ArrayList<ProductSummary> recommendList;
    /**
     * Built in onCreate right after setContentView, because its constructor looks views up with
     * findViewById.
     */
    private RecommendViews viewsHolder;
    private RecommendPagerAdapter recommendAdapter;
    /**
     * Index of the page the arrows step from; the arrow handlers change it before moving the
     * pager, and onPageSelected overwrites it with the page actually shown, so swipes keep it in
     * step.
     */
    private int currentIndex = 0;
    /**
     * Created while the activity is constructed on the main thread, so its posts, including every
     * animation frame, run on the main looper.
     */
    private Handler handler = new Handler();
    /**
     * The bounce animator most recently posted; kept so a new highlight can cancel its pending
     * frames before starting another.
     */
    private Runnable animationRunnable;
    /**
     * The highlight marker for the current page; it is removed and replaced on each page change,
     * while the user's own marker added in onMapReady is never stored here.
     */
    private Marker selectedMarker;
    /**
     * The results that arrived before the map was ready; onMapReady shows them.
     */
    private Runnable pendingResults;
    /**
     * Padding in pixels kept between the fitted bounds and each edge of the map view.
     */
    private int mapPadding = 250;

    /**
     * Looks up the pager, top bar and arrow views and wires their listeners; as an inner class its
     * handlers read and write the activity's list, map and marker fields directly.
     */
    private class RecommendViews {
        public STNaviView stnv_recommend_map_top;
        public RelativeLayout rl_item_recommend_left;
        public RelativeLayout rl_item_recommend_right;
        public ViewPager vp_recommend_map_contents;

        public RecommendViews() {
            stnv_recommend_map_top = (STNaviView) findViewById(R.id.stnv_recommend_map_top);
            stnv_recommend_map_top.init(STNaviView.DEFAULT, "근처숙소");
            stnv_recommend_map_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View v, int viewType, int clickType) {
                    RecommendMapActivity.this.finish();
                }
            });
            rl_item_recommend_left = (RelativeLayout) findViewById(R.id.rl_item_recommend_left);
            rl_item_recommend_left.setVisibility(View.INVISIBLE);
            // The left arrow starts invisible since the pager opens on the first page;
            // onPageSelected manages both arrows afterwards.
            rl_item_recommend_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Stepping back from 0 gives -1, which is clamped so the pager is never asked
                    // for a negative page.
                    currentIndex -= 1;
                    if (currentIndex < 0) {
                        currentIndex = 0;
                    }
                    vp_recommend_map_contents.setCurrentItem(currentIndex);
                }
            });
            rl_item_recommend_right = (RelativeLayout) findViewById(R.id.rl_item_recommend_right);
            rl_item_recommend_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With 4 items and currentIndex 3, the step gives 4, which the check below
                    // pulls back to 3, so the pager stays on the last page.
                    currentIndex += 1;
                    // clamp to the last page of the list
                    if (currentIndex >= (recommendList.size() - 1)) {
                        currentIndex = recommendList.size() - 1;
                    }
                    vp_recommend_map_contents.setCurrentItem(currentIndex);
                }
            });
            // Assigned after the arrow listeners that use it; that order works because those
            // handlers read it only when clicked.
            vp_recommend_map_contents = (ViewPager) findViewById(R.id.vp_recommend_map_contents);
            vp_recommend_map_contents.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Drops the previous highlight before the new one is added, so only one
                    // labeled item marker is on the map at a time.
                    selectedMarker.remove();
                    currentIndex = position;
                    // The arrows are hidden at either end of the list and both are shown for any
                    // page in between; the arrow toward the other end shows again at either end.
                    if (position == 0) {
                        rl_item_recommend_left.setVisibility(View.INVISIBLE);
                        rl_item_recommend_right.setVisibility(View.VISIBLE);
                    } else if (position == recommendList.size() - 1) {
                        rl_item_recommend_right.setVisibility(View.INVISIBLE);
                        rl_item_recommend_left.setVisibility(View.VISIBLE);
                    } else {
                        rl_item_recommend_left.setVisibility(View.VISIBLE);
                        rl_item_recommend_right.setVisibility(View.VISIBLE);
                    }
                    ProductSummary summary = recommendList.get(position);
                    // Coordinates are held as strings on the summary and are turned into doubles
                    // by MapManager before building the position.
                    double latitude = MapManager.parseLatLng(summary.latitude);
                    double longitude = MapManager.parseLatLng(summary.longitude);
                    Logger2.error("name:" + summary.product_name + ", latitude:" + latitude + ", longitude: " + longitude);
                    LatLng itemPosition = new LatLng(latitude, longitude);

                    // Draws the product name on the selected background drawable; the getDrawable
                    // overload that takes a theme needs API 21, hence the version branch.
                    IconGenerator iconFactory = new IconGenerator(context);

                    if (Build.VERSION.SDK_INT < 21) {
                        iconFactory.setBackground(context.getResources().getDrawable(R.drawable.map_name_selcet));
                    } else {
                        iconFactory.setBackground(context.getResources().getDrawable(R.drawable.map_name_selcet, context.getTheme()));
                    }
                    iconFactory.setTextAppearance(R.style.map_name_on);

                    Bitmap btnIcon = iconFactory.makeIcon(summary.product_name);
                    MarkerOptions mo = new MarkerOptions()
                            .icon(fromBitmap(btnIcon))
                            .position(itemPosition);
                    selectedMarker = googleMap.addMarker(mo);

                    LatLng center = centerLatLng;
                    // These four lines take the min and max of each axis so southwest really lies
                    // south and west of northeast, whichever side the item is on; with start
                    // (37.50, 127.00) and item (37.48, 127.03) they give s 37.48, n 37.50, w
                    // 127.00, e 127.03.
                    double s = center.latitude > itemPosition.latitude ? itemPosition.latitude : center.latitude;
                    double n = center.latitude > itemPosition.latitude ? center.latitude : itemPosition.latitude;
                    double w = center.longitude > itemPosition.longitude ? itemPosition.longitude : center.longitude;
                    double e = center.longitude > itemPosition.longitude ? center.longitude : itemPosition.longitude;

                    LatLng southwest = new LatLng(s, w); //남서
                    LatLng northeast = new LatLng(n, e); //북동

                    LatLngBounds bounds = new LatLngBounds(southwest, northeast);
                    // Moves without animating, so the camera frames both the start point and the
                    // item with mapPadding around them.
                    googleMap.moveCamera(newLatLngBounds(bounds, mapPadding));

                    final long start = SystemClock.uptimeMillis();
                    // Cancels the queued frames of the previous animator, which would otherwise
                    // keep reposting itself and moving the marker just removed above.
                    handler.removeCallbacks(animationRunnable);
                    animationRunnable = new MarkerBounceAnimator(start, 1500L, selectedMarker, handler);
                    handler.post(animationRunnable);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_map);
        // The application context serves the icon generator and resource lookups here and in the
        // page listener.
        context = getApplicationContext();

        // The coordinate falls back to 37 and 132 when an extra is missing.
        double latitude = getIntent().getDoubleExtra("LATITUDE", 37);
        double longitude = getIntent().getDoubleExtra("LONGITUDE", 132);
        centerLatLng = new LatLng(latitude, longitude);
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.f_recommend_map);
        // The map loads asynchronously and calls onMapReady later, possibly after the network
        // response below.
        mapFragment.getMapAsync(this);
        // Starts as an empty list so the view handlers see a non-null list before the response
        // replaces it.
        recommendList = new ArrayList<>();
        viewsHolder = new RecommendViews();
        ListRequest request = new ListRequest();
        // Concatenating with an empty string sends the doubles in Double.toString form, for
        // example 37.5 becomes "37.5".
        request.latitude = latitude + "";
        request.longitude = longitude + "";
        request.distance = "5";
        request.menu_type = "SC";
        LocationRequest lr = new LocationRequest(new ResponseListener() {
            @Override
            public void onNetworkFinished(NetworkTask task, int requestId, Object response) {
                // Only request id 1 is handled; a response with any other id is ignored.
                switch (requestId) {
                    case 1:
                        CategoryResponse c = (CategoryResponse) response;
                        recommendList = c.location_based;
                        // The adapter's arrow callback moves the pager to the given position,
                        // which then fires onPageSelected just as a swipe would.
                        recommendAdapter = new RecommendPagerAdapter(context, recommendList);
                        recommendAdapter.setOnArrowClickListener(new RecommendPagerAdapter.OnArrowClickListener() {
                            @Override
                            public void onClicked(int position) {
                                viewsHolder.vp_recommend_map_contents.setCurrentItem(position);
                            }
                        });
                        // The map and views are touched only inside this runnable, on the main
                        // thread, whichever thread delivered the response.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pages and markers wait for the map, which loads on its own.
                                if (googleMap == null) {
                                    // this is the runnable itself, so onMapReady reruns the whole
                                    // block once googleMap is set.
                                    pendingResults = this;
                                    return;
                                }
                                // The steps below repeat the page listener's work for page 0,
                                // since that listener runs only when the page changes.
                                viewsHolder.vp_recommend_map_contents.setAdapter(recommendAdapter);
                                // Highlights the first result right after the adapter is set; with
                                // nothing nearby only the user's own marker stays.
                                if (recommendList.isEmpty()) return;
                                ProductSummary summary = recommendList.get(0);
                                double latitude = MapManager.parseLatLng(summary.latitude);
                                double longitude = MapManager.parseLatLng(summary.longitude);
                                Logger2.error("name:" + summary.product_name + ", latitude:" + latitude + ", longitude: " + longitude);
                                LatLng position = new LatLng(latitude, longitude);
                                IconGenerator iconFactory = new IconGenerator(context);

                                if (Build.VERSION.SDK_INT < 21) {
                                    iconFactory.setBackground(context.getResources().getDrawable(R.drawable.map_name_selcet));
                                } else {
                                    iconFactory.setBackground(context.getResources().getDrawable(R.drawable.map_name_selcet, context.getTheme()));
                                }
                                iconFactory.setTextAppearance(R.style.map_name_on);
                                Bitmap btnIcon = iconFactory.makeIcon(summary.product_name);
                                MarkerOptions mo = new MarkerOptions()
                                        .icon(fromBitmap(btnIcon))
                                        .position(position);
                                selectedMarker = googleMap.addMarker(mo);

                                LatLng center = centerLatLng;
                                double s = center.latitude > position.latitude ? position.latitude : center.latitude;
                                double n = center.latitude > position.latitude ? center.latitude : position.latitude;
                                double w = center.longitude > position.longitude ? position.longitude : center.longitude;
                                double e = center.longitude > position.longitude ? center.longitude : position.longitude;

                                LatLng southwest = new LatLng(s, w); //남서
                                LatLng northeast = new LatLng(n, e); //북동

                                LatLngBounds bounds = new LatLngBounds(southwest, northeast);
                                // This replaces the zoom-16 view set in onMapReady, so with any
                                // result the camera fits the start point and the first item
                                // instead.
                                googleMap.moveCamera(newLatLngBounds(bounds, mapPadding));

                                final long start = SystemClock.uptimeMillis();
                                handler.removeCallbacks(animationRunnable);
                                animationRunnable = new MarkerBounceAnimator(start, 1500L, selectedMarker, handler);
                                handler.post(animationRunnable);
                            }
                        });

                        break;
                }
            }
        });
        lr.setData(request);
        // Queues the request on the shared dispatcher; the listener above runs when it finishes.
        RequestDispatcher.getInstance().add(lr);
    }

    /**
     * Drives one marker's bounce by reposting itself through the handler, each frame computing the
     * anchor from the time elapsed since startTime.
     */
    private static class MarkerBounceAnimator implements Runnable {

        private final long startTime;
        private final long duration;
        private final Marker marker;
        private final Interpolator interpolator;
        private final Handler handler;

        private MarkerBounceAnimator(long startTime, long duration, Marker marker, Handler handler) {
            this.startTime = startTime;
            this.duration = duration;
            this.marker = marker;
            this.handler = handler;
            interpolator = new BounceInterpolator();
        }

        @Override
        public void run() {
            // Uses the same uptime clock the caller read for startTime, so elapsed starts near 0.
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // At elapsed 0 the interpolation is 0 and t is 1; as elapsed nears duration the bounce
            // curve nears 1 and t falls toward 0, and max keeps t from going negative, which ends
            // the reposting.
            float t = Math.max(1 - interpolator.getInterpolation((float) elapsed / duration), 0);
            // The vertical anchor is 1.2t + 1: at t 1 it is 2.2, drawing the marker above its
            // point, and at t 0 it is 1, leaving the icon's bottom edge on the point, always
            // centered horizontally.
            marker.setAnchor(0.5f, 1.2f * t + 1);

            // Post again 16ms later.
            if (t > 0.0) {
                handler.postDelayed(this, 16);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored first so the pending runnable, and any response arriving later, sees a non-null
        // map.
        googleMap = map;
        // Add a marker at the current location and move the camera
        MarkerOptions mo = new MarkerOptions()
                .icon(fromResource(R.drawable.target_location))
                .position(centerLatLng)
                .title("내위치");
        googleMap.addMarker(mo);
        googleMap.moveCamera(newLatLngZoom(centerLatLng, 16));
        // Runs the parked response handling after the own marker and default camera, so its bounds
        // move is the one that stays.
        if (pendingResults != null) {
            pendingResults.run();
        }
    }
}
