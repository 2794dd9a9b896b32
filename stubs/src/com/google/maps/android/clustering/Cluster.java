// Stand-in for android-maps-utils' Cluster: items grouped together, placed at their mean position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Cluster<T extends ClusterItem> {

    private final List<T> items;
    private final LatLng position;

    Cluster(List<T> items) {
        this.items = new ArrayList<>(items);
        double latitude = 0;
        double longitude = 0;
        for (T item : items) {
            latitude += item.getPosition().latitude;
            longitude += item.getPosition().longitude;
        }
        // This is the plain mean of the items' coordinates, where the library takes it from the
        // clustering algorithm; an empty list makes it NaN.
        this.position = new LatLng(latitude / items.size(), longitude / items.size());
    }

    public LatLng getPosition() {
        return position;
    }

    public Collection<T> getItems() {
        return Collections.unmodifiableList(items);
    }

    public int getSize() {
        return items.size();
    }
}
