/*
 * Handles a tap on a sub-category chip by editing the current page's stored ProductSearch in
 * mainActivity.requests and requesting page 1 of the list again. The answer comes back through
 * SubCategoryResponseListener. With sort 1 the request waits for location consent and a fix, via
 * SubCategoryAgreeListener and SubCategoryLocationListener; otherwise it is dispatched at once.
 */
package com.torsarix.android.views.main;

import android.view.View;

import app.api.request.ProductListRequest;
import app.data.LocationController;
import app.booking.model.ProductSearch;
import app.booking.model.SubCategory;
import app.log.Logger2;
import app.network.RequestDispatcher;

import com.torsarix.android.views.widget.KSubCategoryView;

class SubCategorySelectListener implements KSubCategoryView.SubCategorySelectListener {
    final MainActivity.KoreaContentsView koreaContentsView;

    SubCategorySelectListener(MainActivity.KoreaContentsView _koreaContentsView) {
        koreaContentsView = _koreaContentsView;
    }

    @Override
    public void onSelect(View v, int index, SubCategory subCategory) {
        Logger2.error("index" + index + ", currentIndex" +
                koreaContentsView.mainActivity.koreaPage.currentIndex +
                ", sub_name" + subCategory.sub_name + ", code:" + subCategory.sub_cate);
        koreaContentsView.resetRecyclerView();
        // The search is read at currentIndex, not at this view's own slot. It is edited in place,
        // so the stored request changes before any response arrives.
        final ProductSearch search =
                (ProductSearch) koreaContentsView.mainActivity.requests.get(koreaContentsView.mainActivity.koreaPage.currentIndex);
        koreaContentsView.mainActivity.bottomBar.pb_contents_progress.setVisibility(View.VISIBLE);
        ProductListRequest listRequest =
                new ProductListRequest(new SubCategoryResponseListener(this));
        search.sub_cate = subCategory.sub_cate;
        search.sort = koreaContentsView.mainActivity.koreaPage.sort;
        // Page is set to "1" so the newly chosen sub-category starts its list from the top.
        search.page = "1";
        if (koreaContentsView.mainActivity.koreaPage.sort == 1) {
            search.isReload = true;
            LocationController.checkUserAgree(koreaContentsView.mainActivity,
                    new SubCategoryAgreeListener(this, search, listRequest));
        } else {
            listRequest.setData(search.getRequest());
            RequestDispatcher.getInstance().add(listRequest);
        }
    }
}
