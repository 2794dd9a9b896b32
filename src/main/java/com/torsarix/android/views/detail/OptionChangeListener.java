/*
 * Turns a purchase adapter change event into a network request: the type picks the request mode
 * and the response handler, each request gets a RoomOption built from the item plus the activity
 * cookies, and RequestDispatcher sends it. The handlers keep this listener and the position so
 * their runnables can reach the detail views later.
 */
package com.torsarix.android.views.detail;

import android.view.View;

import com.torsarix.android.views.detail.model.CartItem;
import com.torsarix.android.views.detail.purchase.PurchaseAdapter;

import app.api.request.UpdateCountRequest;
import app.data.request.RoomOption;
import app.network.RequestDispatcher;

/***
 * 옵션 변경(수량, 가격, 삭제)에 대한 요청 처리
 */
class OptionChangeListener implements PurchaseAdapter.OnCountChangeListener {

    final DetailActivity.DetailViews detailViews;

    OptionChangeListener(DetailActivity.DetailViews detailViews, DetailActivity detailActivity) {
        this.detailViews = detailViews;
    }

    @Override
    public void onChange(View anchor, int type, CartItem item, int position) {
        // Type 0 uses the count callback, 1 the price callback and 2 the delete handler; any other
        // type sends nothing.
        switch (type) {
            case 0:
                UpdateCountRequest updateCountRequest = new UpdateCountRequest(new UpdateCountCallback(this, position));
                updateCountRequest.setMode(0, new RoomOption(item), detailViews.activity.cookies);
                RequestDispatcher.getInstance().add(updateCountRequest);
                break;
            case 1:
                UpdateCountRequest updatePriceRequest = new UpdateCountRequest(new UpdatePriceCallback(this, position));
                updatePriceRequest.setMode(1, new RoomOption(item), detailViews.activity.cookies);
                RequestDispatcher.getInstance().add(updatePriceRequest);
                break;
            case 2:
                // Only deletes are guarded: while panelOpen is true a second delete is dropped,
                // and DeleteResponseHandler sets it back to false when the response arrives.
                if (detailViews.activity.panelOpen) return;

                detailViews.activity.panelOpen = true;

                UpdateCountRequest deleteRequest = new UpdateCountRequest(new DeleteResponseHandler(this, position, item));
                deleteRequest.setMode(2, new RoomOption(item), detailViews.activity.cookies);
                RequestDispatcher.getInstance().add(deleteRequest);
                break;
        }

    }
}
