/*
 * Shows the detail_error_1000 string as a short toast on the detail activity, reached through the
 * callback's listener; UpdateCountCallback posts it to the UI thread for status 1000.
 */
package com.torsarix.android.views.detail;

import android.widget.Toast;

import com.torsarix.android.R;

/***
 * 에러 토스트에 대한 runnable
 */
class ErrorToastRunnable implements Runnable {

    final UpdateCountCallback callback;

    ErrorToastRunnable(UpdateCountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.listener.detailViews.activity, R.string.detail_error_1000, Toast.LENGTH_SHORT).show();
    }
}
