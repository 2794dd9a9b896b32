// Stand-in for android-maps-utils' ClusterItem: a thing with a place on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();
}
