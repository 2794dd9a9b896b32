// Stand-in for Google Maps' Marker (play-services-maps): a marker placed on a GoogleMap stand-in;
// remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> map;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;

    /** Made by GoogleMap.addMarker; map is the map's own list of markers. */
    public Marker(Collection<Marker> map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void remove() {
        map.remove(this);
    }

    /** Read-back: the marker's current image. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Read-back: the title it was made with. */
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Marker{" + position + ", title=" + title + ", anchor=(" + anchorU + "," + anchorV + ")}";
    }
}
