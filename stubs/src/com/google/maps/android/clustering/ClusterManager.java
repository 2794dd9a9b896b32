// Stand-in for android-maps-utils' ClusterManager: groups its items on a grid of 100 dp cells at
// the map's zoom (Web Mercator, the world 256 dp wide at zoom 0), has the renderer put one marker
// per cluster or single item on the map, and turns a click on one of those markers into a call of
// the cluster or item click listener.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> {

    private static final double CELL_DP = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private int clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onClustersChanged(Collections.<Cluster<T>>emptyList());
        this.renderer = renderer;
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    public void cluster() {
        cluster(map.getCameraPosition().zoom);
    }

    /** Clusters again when the zoom level has changed since the last clustering. */
    public void onCameraChange(CameraPosition position) {
        // This stub reclusters only when the whole zoom level changes. The real ClusterManager
        // reclusters whenever the float zoom differs from the previous camera position's.
        if ((int) Math.floor(position.zoom) != clusteredZoom) {
            cluster(position.zoom);
        }
    }

    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        return false;
    }

    /** The markers of the items drawn on their own (not those of clusters). */
    public MarkerCollection getMarkerCollection() {
        return new MarkerCollection(renderer.getItemMarkers());
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    private void cluster(float zoom) {
        clusteredZoom = (int) Math.floor(zoom);
        // Items are cut into a fixed grid here, so an item just across a cell border is never
        // grouped with its neighbour. The real default algorithm instead groups the items that lie
        // within 100 dp of a seed item.
        double cells = 256 * Math.pow(2, clusteredZoom) / CELL_DP;
        Map<Long, List<T>> grid = new LinkedHashMap<>();
        for (T item : items) {
            double latitude = Math.max(-85.0511, Math.min(85.0511, item.getPosition().latitude));
            double sin = Math.sin(Math.toRadians(latitude));
            double x = (item.getPosition().longitude + 180) / 360;
            double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
            long key = ((long) Math.floor(x * cells) << 32) | (long) Math.floor(y * cells);
            List<T> cell = grid.get(key);
            if (cell == null) {
                cell = new ArrayList<>();
                grid.put(key, cell);
            }
            cell.add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (List<T> cell : grid.values()) {
            clusters.add(new Cluster<>(cell));
        }
        // Clusters are computed and rendered at once, on the calling thread. The real manager
        // computes clusters in a background task, and its renderer updates the markers later.
        renderer.onClustersChanged(clusters);
    }

    public static class MarkerCollection {

        private final Collection<Marker> markers;

        MarkerCollection(Collection<Marker> markers) {
            this.markers = markers;
        }

        public Collection<Marker> getMarkers() {
            return Collections.unmodifiableCollection(markers);
        }
    }

    public interface OnClusterClickListener<T extends ClusterItem> {

        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {

        boolean onClusterItemClick(T item);
    }
}
