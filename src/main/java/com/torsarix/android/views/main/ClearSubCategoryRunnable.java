/*
 * Empties the product list of the page whose sub-category chip was tapped, after a sub-category
 * request ends with status 2. SubCategoryResponseListener posts it to the UI thread.
 */
package com.torsarix.android.views.main;

import android.view.View;

import java.util.ArrayList;

class ClearSubCategoryRunnable implements Runnable {
    final SubCategoryResponseListener responseListener;

    ClearSubCategoryRunnable(SubCategoryResponseListener _responseListener) {
        responseListener = _responseListener;
    }

    @Override
    public void run() {
        // The page whose chip was tapped, even if another page is current by now.
        MainActivity.KoreaContentsView contentsView = responseListener.selectListener.koreaContentsView;
        contentsView.setProductList(new ArrayList<>());
        // Unlike ApplySubCategoryRunnable, this also hides the top plotting row and shows the
        // bottom bar. The progress indicator is hidden in both.
        responseListener.selectListener.koreaContentsView.mainActivity.bottomBar.rl_main_plotting_top.setVisibility(View.GONE);
        responseListener.selectListener.koreaContentsView.mainActivity.bottomBar.pb_contents_progress.setVisibility(View.GONE);
        responseListener.selectListener.koreaContentsView.mainActivity.bottomBar.rl_main_bottom_bar.setVisibility(View.VISIBLE);
    }
}
