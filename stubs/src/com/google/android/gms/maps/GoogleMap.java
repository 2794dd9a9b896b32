// Stand-in for Google Maps' GoogleMap (play-services-maps). No map is drawn: the markers, circles
// and camera are kept as state that a run can read back (getMarkers, getCircles, getCameraPosition).
// The camera-change listener hears each move as soon as the camera is there; tap(marker) is a tap
// on a marker as the map view reports it, to the marker-click listener.
// Fitting bounds uses the map view's size (the screen's size while the view is not laid out) and
// the Web Mercator projection, where the world is 256 dp wide at zoom 0.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    /** view is the map's view (SupportMapFragment's), whose size bounds are fitted into. */
    public GoogleMap(View view) {
        this.view = view;
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing here, whereas the real GoogleMap.addCircle returns a Circle object that can
     * later be changed or removed.
     */
    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.bounds != null ? fit(update.bounds, update.padding) : new CameraPosition(update.target, clampZoom(update.zoom));
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** A tap on one of the map's markers; true when the listener took it. */
    public boolean tap(Marker marker) {
        return markers.contains(marker) && markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Moves at once: there are no animation frames to show. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** Read-back: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Read-back: the circles on the map, in the order they were added. */
    public List<CircleOptions> getCircles() {
        return new ArrayList<>(circles);
    }

    private CameraPosition fit(LatLngBounds bounds, int padding) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // With a view that is not laid out, this stub falls back to the screen's size. The real
        // map instead throws IllegalStateException when a bounds update without an explicit width
        // and height is used before layout.
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        double freeWidth = Math.max(1, width - 2 * padding) / metrics.density;
        double freeHeight = Math.max(1, height - 2 * padding) / metrics.density;

        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        if (east < west) {
            east += 1; // the bounds cross the 180th meridian
        }
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);

        double zoom = MAX_ZOOM;
        if (east > west) {
            zoom = Math.min(zoom, log2(freeWidth / ((east - west) * 256)));
        }
        if (south > north) {
            zoom = Math.min(zoom, log2(freeHeight / ((south - north) * 256)));
        }
        double centerX = (west + east) / 2;
        if (centerX >= 1) {
            centerX -= 1;
        }
        double centerLng = centerX * 360 - 180;
        double centerLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (north + south) / 2))));
        return new CameraPosition(new LatLng(centerLat, centerLng), clampZoom((float) zoom));
    }

    /** Longitude to the world's x in [0, 1). */
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to the world's y in [0, 1], 0 at the top. */
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }
}
