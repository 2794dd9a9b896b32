/*
 * Sends the product-list request that LocationAgreeListener prepared once a location fix arrives.
 * The coordinates are written as strings into the shared PagedListRequest, which is then attached
 * to the ProductListRequest and queued on RequestDispatcher.
 */
package com.torsarix.android.views.main;

import android.location.Location;

import app.data.LocationController;
import app.log.Logger2;
import app.network.RequestDispatcher;

class LocationResultListener implements LocationController.LocationCallback {
    final LocationAgreeListener locationAgreeListener;

    LocationResultListener(LocationAgreeListener _locationAgreeListener) {
        locationAgreeListener = _locationAgreeListener;
    }

    @Override
    public boolean onGetLocation(Location location, double latitude, double longitude) {
        Logger2.error("Latitude:" + latitude + ", Longitude:" + longitude);
        // Concatenating with an empty string gives Double.toString's form, so 37.5 becomes "37.5".
        locationAgreeListener.request.latitude = "" + latitude;
        locationAgreeListener.request.longitude = "" + longitude;
        locationAgreeListener.listRequest.setData(locationAgreeListener.request);
        RequestDispatcher.getInstance().add(locationAgreeListener.listRequest);
        return false;
    }
}
