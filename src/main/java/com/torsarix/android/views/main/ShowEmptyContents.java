/*
 * Clears one KoreaPage slot on the UI thread when ContentsCallback gets a status other than 1 or
 * 2. The product list is emptied and the adapter updated, while the banners, chips, calendar and
 * requests entry stay as they were. It ends with the same progress, pager, drawer and intro
 * handling as ShowContents.
 */
package com.torsarix.android.views.main;

import android.view.View;

import app.data.ReloadTimer;

import com.torsarix.android.views.intro.IntroActivity;

import java.util.ArrayList;

class ShowEmptyContents implements Runnable {
    final ContentsCallback contentsCallback;

    ShowEmptyContents(ContentsCallback _contentsCallback) {
        contentsCallback = _contentsCallback;
    }

    @Override
    public void run() {
        MainActivity.KoreaContentsView contentsView = contentsCallback.koreaPage.contentsViews.get(contentsCallback.index);
        contentsView.setProductList(new ArrayList<>());
        contentsCallback.koreaPage.kpAdapter.changeData(contentsCallback.index, contentsView);
        if (contentsCallback.koreaPage.currentIndex == contentsCallback.index) {
            contentsCallback.koreaPage.kvp_main_korea_contents.setCurrentItem(contentsCallback.index);
        }
        ReloadTimer.reset(contentsCallback.index);
        // Here the flag is cleared on the query that was sent, because no parsed search exists on
        // this path.
        contentsCallback.search.isReload = false;
        contentsCallback.koreaPage.mainActivity.bottomBar.rl_main_plotting_top.setVisibility(View.GONE);
        contentsCallback.koreaPage.mainActivity.bottomBar.pb_contents_progress.setVisibility(View.GONE);
        contentsCallback.koreaPage.kvp_main_korea_contents.setVisibility(View.VISIBLE);
        contentsCallback.koreaPage.mainActivity.drawerLayout.setVisibility(View.VISIBLE);
        if (!contentsCallback.koreaPage.mainActivity.introShown) {
            contentsCallback.koreaPage.mainActivity.introShown = true;
            try {
                if (IntroActivity.mActivity != null) {
                    IntroActivity.mActivity.finish();
                }
            } catch (Exception e) {
            }
        }
    }
}
