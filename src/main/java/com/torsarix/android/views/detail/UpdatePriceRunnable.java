/*
 * Applies a successful price-update response on the UI thread in the same steps as the count
 * update: the first update_cnt entry supplies count and price for the entry at the callback's
 * position, then the adapter list and the displayed total are refreshed.
 */
package com.torsarix.android.views.detail;

import com.torsarix.android.views.detail.model.CartItem;

import app.data.request.UpdateRequest;
import app.log.Logger2;
import app.codec.StringUtils;

/***
 * 가격에 대한 변동이 일어났을 경우 runnable
 */

class UpdatePriceRunnable implements Runnable {

    final UpdatePriceCallback callback;
    final Object response;

    UpdatePriceRunnable(UpdatePriceCallback callback, Object obj) {
        this.callback = callback;
        this.response = obj;
    }

    @Override
    public void run() {
        UpdateRequest update = (UpdateRequest)response;
        CartItem item = callback.listener.detailViews.activity.views.itemVOs.get(callback.position);
        // Both count and price are taken from the response, with cnt parsed from text by
        // Integer.parseInt.
        item.count = Integer.parseInt(update.update_cnt.get(0).cnt);
        item.totalPrice = update.update_cnt.get(0).price;
        callback.listener.detailViews.activity.views.itemVOs.set(callback.position, item);
        callback.listener.detailViews.activity.views.mDetailAdapter.setItems(callback.listener.detailViews.activity.views.itemVOs.gets());
        // Computed after set and setItems so the shown total reflects the updated entry.
        callback.listener.detailViews.totalPrice = callback.listener.detailViews.activity.views.itemVOs.getTotalPrice();

        Logger2.debug("totalPrice:" + callback.listener.detailViews.totalPrice);

        callback.listener.detailViews.activity.views.tv_detail_purchase_data_total_price.setText(StringUtils.toNumFormat(callback.listener.detailViews.totalPrice));
    }
}
