/*
 * Receives the product-list response for one slot of KoreaPage and moves it to the UI thread.
 * Status 1 or 2 is parsed into a new ProductSearch and shown by ShowContents; any other status
 * posts ShowEmptyContents. index selects the slot in contentsViews and in mainActivity.requests.
 */
package com.torsarix.android.views.main;

import app.data.response.ProductListResponse;
import app.booking.model.ProductSearch;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.ResponseListener;

class ContentsCallback implements ResponseListener {
    final MainActivity.KoreaPage koreaPage;
    final int index;
    /**
     * The query as it was sent. Only ShowEmptyContents reads it, to clear its isReload flag.
     */
    final ProductSearch search;

    ContentsCallback(MainActivity.KoreaPage _koreaPage, int _index, ProductSearch _search) {
        koreaPage = _koreaPage;
        index = _index;
        search = _search;
    }

    @Override
    public void onNetworkFinished(NetworkTask task, int status, Object data) {
        Logger2.error("status:" + status);
        if (status == 1 || status == 2) {
            ProductListResponse response =
                    (ProductListResponse) data;
            final ProductSearch parsed =
                    new ProductSearch(response);
            Logger2.error("sub_cate:" + parsed.sub_cate);
            koreaPage.mainActivity.runOnUiThread(new ShowContents(this, parsed));
        } else {
            koreaPage.mainActivity.runOnUiThread(new ShowEmptyContents(this));
        }
    }
}
