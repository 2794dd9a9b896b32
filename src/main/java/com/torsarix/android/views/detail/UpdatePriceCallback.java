/*
 * Handles the price-update response: only status 1 is acted on, posting UpdatePriceRunnable with
 * the response to the UI thread; any other status, including 1000, shows nothing.
 */
package com.torsarix.android.views.detail;

import app.log.Logger2;
import app.network.NetworkTask;
import app.network.ResponseListener;

/***
 * 가격 변동에 대한 콜백 처리
 */
class UpdatePriceCallback implements ResponseListener {

    final OptionChangeListener listener;
    final int position;

    UpdatePriceCallback(OptionChangeListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onNetworkFinished(NetworkTask task, int status, Object obj) {
        Logger2.debug("status:" + status);

        if (status == 1) {
            listener.detailViews.activity.runOnUiThread(new UpdatePriceRunnable(this, obj));
        }
    }
}
