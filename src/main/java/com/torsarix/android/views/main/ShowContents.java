/*
 * Fills one KoreaPage slot on the UI thread with a parsed product-list response posted by
 * ContentsCallback. It sets the banners, sub-category chips, calendar and products, and hands the
 * filled view to the adapter. It then stores the search as that slot's entry in requests, hides
 * the progress, and shows the pager and drawer. On the first load it also finishes the intro
 * screen.
 */
package com.torsarix.android.views.main;

import android.view.View;

import app.data.ReloadTimer;
import app.booking.model.ProductSearch;
import app.util.CalendarDate;

import com.torsarix.android.views.intro.IntroActivity;

class ShowContents implements Runnable {
    final ContentsCallback contentsCallback;
    final ProductSearch search;

    ShowContents(ContentsCallback _contentsCallback, ProductSearch _search) {
        contentsCallback = _contentsCallback;
        search = _search;
    }

    @Override
    public void run() {
        final MainActivity.KoreaContentsView contentsView = contentsCallback.koreaPage.contentsViews.get(contentsCallback.index);
        contentsView.setBanner(search.banner_list.item_list);
        contentsView.setSubCategory(contentsCallback.index, search.sub_cate_list, search.sub_cate);
        // The dates the list was asked for: a calendar_type of "2" shows future_date, and "1" the
        // check-in/check-out range. Any other value, null included, hides the calendar.
        if ("2".equals(search.calendar_type)) {
            contentsView.setCalendar(new CalendarDate("yyyy-MM-dd", search.future_date));
        } else if ("1".equals(search.calendar_type)) {
            contentsView.setCalendar(new CalendarDate("yyyy-MM-dd", search.check_in), new CalendarDate("yyyy-MM-dd", search.check_out));
        } else {
            contentsView.stciov_korea_contents_calendar.setVisibility(View.GONE);
        }
        contentsView.setProductList(search.product_list);
        contentsCallback.koreaPage.kpAdapter.changeData(contentsCallback.index, contentsView);
        // The pager is moved only when this slot is still the current page, so a late response for
        // another slot leaves the pager where it is.
        if (contentsCallback.koreaPage.currentIndex == contentsCallback.index) {
            contentsCallback.koreaPage.kvp_main_korea_contents.setCurrentItem(contentsCallback.index);
        }
        // Marks this search as loaded and makes it the slot's entry in requests.
        // SubCategorySelectListener reads that entry back and edits it on the next chip tap.
        search.isReload = false;
        ReloadTimer.reset(contentsCallback.index);
        contentsCallback.koreaPage.mainActivity.requests.set(contentsCallback.index, search);
        contentsCallback.koreaPage.mainActivity.bottomBar.pb_contents_progress.setVisibility(View.GONE);
        contentsCallback.koreaPage.kvp_main_korea_contents.setVisibility(View.VISIBLE);
        contentsCallback.koreaPage.mainActivity.drawerLayout.setVisibility(View.VISIBLE);
        // introShown lets this run once per activity. Any exception from finishing the intro is
        // caught and ignored, so the display still completes.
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
