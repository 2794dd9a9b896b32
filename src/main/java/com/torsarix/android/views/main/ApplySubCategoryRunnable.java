package com.torsarix.android.views.main;

import android.view.View;

import app.data.ReloadTimer;
import app.booking.model.ProductSearch;

/**
 * Works on the slot whose sub-category was tapped. Banners, sub-categories and the calendar are
 * left unchanged.
 */
class ApplySubCategoryRunnable implements Runnable {
    final SubCategoryResponseListener responseListener;
    final ProductSearch search;

    ApplySubCategoryRunnable(SubCategoryResponseListener _responseListener, ProductSearch _search) {
        responseListener = _responseListener;
        search = _search;
    }

    @Override
    public void run() {
        MainActivity.KoreaPage koreaPage = responseListener.selectListener.koreaContentsView.mainActivity.koreaPage;
        // The page whose chip was tapped, even if another page is current by now.
        MainActivity.KoreaContentsView contentsView = responseListener.selectListener.koreaContentsView;
        int index = koreaPage.contentsViews.indexOf(contentsView);
        contentsView.setProductList(search.product_list);
        // The returned search replaces the requests entry, so the next selection builds on the
        // server's parameters.
        search.isReload = false;
        ReloadTimer.reset(index);
        responseListener.selectListener.koreaContentsView.mainActivity.requests.
                set(index, search);
        responseListener.selectListener.koreaContentsView.mainActivity.bottomBar.pb_contents_progress.setVisibility(View.GONE);
    }
}
