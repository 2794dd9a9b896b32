/*
 * Routes the response to a sub-category request back to the UI thread for the page whose chip was
 * tapped. Status 1 is parsed into a new ProductSearch and applied by ApplySubCategoryRunnable, and
 * status 2 posts ClearSubCategoryRunnable. Any other status posts nothing from here and leaves the
 * progress indicator as it is.
 */
package com.torsarix.android.views.main;

import app.data.response.ProductListResponse;
import app.booking.model.ProductSearch;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.ResponseListener;

class SubCategoryResponseListener implements ResponseListener {
    final SubCategorySelectListener selectListener;

    SubCategoryResponseListener(SubCategorySelectListener _selectListener) {
        selectListener = _selectListener;
    }

    @Override
    public void onNetworkFinished(NetworkTask task, int status, Object data) {
        if (status == 1) {
            ProductListResponse response =
                    (ProductListResponse) data;
            final ProductSearch search =
                    new ProductSearch(response);
            Logger2.error("sub_cate:" + search.sub_cate);
            selectListener.koreaContentsView.mainActivity.runOnUiThread(new ApplySubCategoryRunnable(this, search));
        } else if (status == 2) {
            selectListener.koreaContentsView.mainActivity.runOnUiThread(new ClearSubCategoryRunnable(this));
        }
    }
}
