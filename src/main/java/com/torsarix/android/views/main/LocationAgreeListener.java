package com.torsarix.android.views.main;

import android.view.View;

import app.api.request.ProductListRequest;
import app.data.request.PagedListRequest;
import app.data.LocationController;

/**
 * Sends the page request with the device coordinates once the user has answered the location
 * consent prompt.
 */
class LocationAgreeListener implements LocationController.AgreeListener {
    final MainActivity.KoreaPage koreaPage;
    final PagedListRequest request;
    final ProductListRequest listRequest;

    LocationAgreeListener(MainActivity.KoreaPage _koreaPage, PagedListRequest _request, ProductListRequest _listRequest) {
        koreaPage = _koreaPage;
        request = _request;
        listRequest = _listRequest;
    }

    @Override
    public void onAgree(boolean agreed) {
        // If consent is refused or isGpsOn returns false, no request is sent from here. A refusal
        // hides the progress shown by load; the location settings' result (4004) does so for GPS.
        if (agreed) {
            LocationController controller = LocationController.getInstance();
            if (controller.isGpsOn(koreaPage.mainActivity, 4004)) {
                controller.start(new LocationResultListener(this));
            }
        } else {
            koreaPage.mainActivity.bottomBar.pb_contents_progress.setVisibility(View.GONE);
        }
    }
}
