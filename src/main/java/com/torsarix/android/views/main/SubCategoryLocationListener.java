/*
 * Completes a location-sorted sub-category tap. When the fix arrives, the coordinates are written
 * as strings into the ProductSearch edited by SubCategorySelectListener, a request body is built
 * from it with getRequest, and the ProductListRequest is queued on RequestDispatcher.
 */
package com.torsarix.android.views.main;

import android.location.Location;

import app.data.LocationController;
import app.log.Logger2;
import app.network.RequestDispatcher;

class SubCategoryLocationListener implements LocationController.LocationCallback {
    final SubCategoryAgreeListener agreeListener;

    SubCategoryLocationListener(SubCategoryAgreeListener _agreeListener) {
        agreeListener = _agreeListener;
    }

    @Override
    public boolean onGetLocation(Location location, double latitude, double longitude) {
        Logger2.error("Latitude:" + latitude + ", Longitude:" + longitude);
        // search is the object held in mainActivity.requests, so these coordinates remain there
        // for later taps.
        agreeListener.search.latitude = "" + latitude;
        agreeListener.search.longitude = "" + longitude;
        agreeListener.listRequest.setData(agreeListener.search.getRequest());
        RequestDispatcher.getInstance().add(agreeListener.listRequest);
        return false;
    }
}
