/*
 * Receives the result of a delete request sent by OptionChangeListener, keeping the listener, list
 * position and item of the removed entry. On status 1 it posts RemoveItemRunnable to the UI
 * thread; on any status it clears panelOpen so another delete can be sent.
 */
package com.torsarix.android.views.detail;

import com.torsarix.android.views.detail.model.CartItem;

import app.log.Logger2;
import app.network.NetworkTask;
import app.network.ResponseListener;

/***
 * 상세/장바구니 내 항목 삭제에 대한 처리
 */
class DeleteResponseHandler implements ResponseListener {

    final OptionChangeListener listener;
    final int position;
    final CartItem item;

    DeleteResponseHandler(OptionChangeListener listener, int position, CartItem item) {
        this.listener = listener;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onNetworkFinished(NetworkTask task, int status, Object obj) {
        Logger2.debug("status:" + status);

        if (status == 1) {
            listener.detailViews.activity.runOnUiThread(new RemoveItemRunnable(this));
        }

        // Cleared right after posting, so it can already be false before RemoveItemRunnable runs.
        listener.detailViews.activity.panelOpen = false;
    }
}
