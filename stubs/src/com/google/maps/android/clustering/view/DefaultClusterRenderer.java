// Stand-in for android-maps-utils' DefaultClusterRenderer: puts the clusters the ClusterManager
// made on the map, a cluster of 4 or more items as one marker showing its size and any smaller
// group as one marker per item, and remembers which marker stands for which cluster or item.
// Subclasses style the markers through the onBefore...Rendered hooks.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {

    private static final int MIN_CLUSTER_SIZE = 4;

    private final GoogleMap map;
    private final IconGenerator iconGenerator;
    private final Map<Marker, T> itemMarkers = new LinkedHashMap<>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new LinkedHashMap<>();

    /**
     * clusterManager is ignored here, while the library's renderer takes its marker collections
     * from it.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
        this.iconGenerator = new IconGenerator(context);
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // This draws the exact size as bare text. The library's renderer rounds large sizes down
        // to buckets such as "20+" and draws them on a colored circle.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    /** Called by the ClusterManager: replaces the markers drawn before with markers for these clusters. */
    public void onClustersChanged(Collection<Cluster<T>> clusters) {
        // Every call drops all markers and adds new ones at once on the calling thread, while the
        // library reuses markers, renders off the main thread and animates changes.
        for (Marker marker : new ArrayList<>(itemMarkers.keySet())) {
            marker.remove();
        }
        for (Marker marker : new ArrayList<>(clusterMarkers.keySet())) {
            marker.remove();
        }
        itemMarkers.clear();
        clusterMarkers.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterMarkers.put(map.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    itemMarkers.put(map.addMarker(options), item);
                }
            }
        }
    }

    /** The markers of items drawn on their own. */
    public Collection<Marker> getItemMarkers() {
        return itemMarkers.keySet();
    }

    /** The item a marker stands for, or null. */
    public T getClusterItem(Marker marker) {
        return itemMarkers.get(marker);
    }

    /** The cluster a marker stands for, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return clusterMarkers.get(marker);
    }
}
