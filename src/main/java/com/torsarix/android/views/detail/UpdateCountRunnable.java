/*
 * Applies a successful count-update response on the UI thread. The first entry of update_cnt gives
 * the new count and price for the cart entry at the callback's position, the adapter receives the
 * refreshed list, and the total is recomputed and shown formatted.
 */
package com.torsarix.android.views.detail;

import com.torsarix.android.views.detail.model.CartItem;

import app.data.request.UpdateRequest;
import app.log.Logger2;
import app.codec.StringUtils;

/***
 * 개수 업데이트 runnable
 */
class UpdateCountRunnable implements Runnable {

    final UpdateCountCallback callback;
    final Object response;

    UpdateCountRunnable(UpdateCountCallback callback, Object obj) {
        this.callback = callback;
        this.response = obj;
    }

    @Override
    public void run() {
        UpdateRequest update = (UpdateRequest)response;
        CartItem item = callback.listener.detailViews.activity.views.itemVOs.get(callback.position);
        // cnt arrives as text and is parsed here; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which nothing here catches. Only the first update_cnt entry is
        // read.
        item.count = Integer.parseInt(update.update_cnt.get(0).cnt);
        item.totalPrice = update.update_cnt.get(0).price;
        Logger2.debug("item.totalPrice:" + item.totalPrice);
        Logger2.debug("item.count:" + item.count);
        callback.listener.detailViews.activity.views.itemVOs.set(callback.position, item);

        callback.listener.detailViews.activity.views.mDetailAdapter.setItems(callback.listener.detailViews.activity.views.itemVOs.gets());

        // The total is derived after the entry is written back, so it already includes the new
        // price.
        callback.listener.detailViews.totalPrice = callback.listener.detailViews.activity.views.itemVOs.getTotalPrice();

        Logger2.debug("totalPrice:" + callback.listener.detailViews.totalPrice);

        callback.listener.detailViews.activity.views.tv_detail_purchase_data_total_price.setText(StringUtils.toNumFormat(callback.listener.detailViews.totalPrice));
    }
}
