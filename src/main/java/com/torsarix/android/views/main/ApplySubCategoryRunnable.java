package com.torsarix.android.views.main;

import android.view.View;

import app.data.ReloadTimer;
import app.booking.model.ProductSearch;

/**
 * Works on whichever slot is current when it runs, not the slot selected when the request was
 * sent. Banners, sub-categories and the calendar are left unchanged.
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
        MainActivity.KoreaContentsView contentsView = koreaPage.contentsViews.get(koreaPage.currentIndex);
        contentsView.setProductList(search.product_list);
        // The returned search replaces the requests entry, so the next selection builds on the
        // server's parameters.
        search.isReload = false;
        ReloadTimer.reset(responseListener.selectListener.koreaContentsView.mainActivity.koreaPage.currentIndex);
        responseListener.selectListener.koreaContentsView.mainActivity.requests.
                set(responseListener.selectListener.koreaContentsView.mainActivity.koreaPage.currentIndex, search);
        responseListener.selectListener.koreaContentsView.mainActivity.bottomBar.pb_contents_progress.setVisibility(View.GONE);
    }
}
