/*
 * Handles the count-update response: status 1 posts UpdateCountRunnable with the response to the
 * UI thread, status 1000 posts ErrorToastRunnable, and any other status is ignored. The stored
 * position tells the runnable which cart entry to update.
 */
package com.torsarix.android.views.detail;

import app.log.Logger2;
import app.network.NetworkTask;
import app.network.ResponseListener;

/****
 * 개수 업데이트에 대한 콜백 처리
 */
class UpdateCountCallback implements ResponseListener {

    final OptionChangeListener listener;
    final int position;

    UpdateCountCallback(OptionChangeListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onNetworkFinished(NetworkTask task, int status, Object obj) {
        Logger2.debug("status:" + status);
        switch(status) {
            case 1:
                // 성공.
                listener.detailViews.activity.runOnUiThread(new UpdateCountRunnable(this, obj));
                break;
            case 1000:
                // error
                listener.detailViews.activity.runOnUiThread(new ErrorToastRunnable(this));
                break;
        }
    }
}
