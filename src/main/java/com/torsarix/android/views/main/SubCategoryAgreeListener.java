package com.torsarix.android.views.main;

import android.view.View;

import app.api.request.ProductListRequest;
import app.data.LocationController;
import app.booking.model.ProductSearch;

/**
 * Consent step for sort 1. It holds the search and request built at selection time until
 * coordinates arrive.
 */
class SubCategoryAgreeListener implements LocationController.AgreeListener {
    final ProductListRequest listRequest;
    final ProductSearch search;
    final SubCategorySelectListener selectListener;

    SubCategoryAgreeListener(SubCategorySelectListener _selectListener, ProductSearch _search,
                             ProductListRequest _listRequest) {
        selectListener = _selectListener;
        search = _search;
        listRequest = _listRequest;
    }

    @Override
    public void onAgree(boolean agreed) {
        // If consent is refused or isGpsOn returns false, the request stays unsent. A refusal hides
        // the progress shown on selection; the location settings' result (4004) does so for GPS.
        if (agreed) {
            LocationController controller = LocationController.getInstance();
            if (controller.isGpsOn(selectListener.koreaContentsView.mainActivity, 4004)) {
                controller.start(new SubCategoryLocationListener(this));
            }
        } else {
            selectListener.koreaContentsView.mainActivity.bottomBar.pb_contents_progress.setVisibility(View.GONE);
        }
    }
}
