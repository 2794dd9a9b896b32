/*
 * Runs on the UI thread after a successful delete and brings the purchase panel in line with the
 * shortened cart list. It removes the entry at the handler's position, then either refreshes the
 * total, the list and the web page's selection while rooms remain, or unselects everything in the
 * page and clears the list when none remain. With exactly one entry left it swaps the list for a
 * single summary row. The panel closes only when the list ends up empty.
 */
package com.torsarix.android.views.detail;

import android.text.TextUtils;
import android.view.View;

import com.torsarix.android.views.detail.model.CartItem;

import app.util.CalendarDate;
import app.log.Logger2;
import app.codec.DateUtil;
import app.codec.StringUtils;

/**
 * 객실 선택 제거에 대한 내용
 */

class RemoveItemRunnable implements Runnable {

    final DeleteResponseHandler handler;

    RemoveItemRunnable(DeleteResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Removes first, so hasRoom, the sizes and the totals below all describe the list without
        // the deleted entry.
        handler.listener.detailViews.itemVOs.delete(handler.position);

        // 1개라도 선택 데이터가 있는 경우
        if (handler.listener.detailViews.itemVOs.hasRoom()) {
            // Recomputes the stored total from the remaining entries and shows it formatted.
            handler.listener.detailViews.totalPrice = handler.listener.detailViews.activity.views.itemVOs.getTotalPrice();

            Logger2.debug("totalPrice:" + handler.listener.detailViews.totalPrice);

            handler.listener.detailViews.activity.views.tv_detail_purchase_data_total_price.setText(StringUtils.toNumFormat(handler.listener.detailViews.totalPrice));

            handler.listener.detailViews.mDetailAdapter.notifyDataSetChanged();

            // Tells the page to unselect the removed entry: a room (dataType 0) passes room.inx
            // with an empty flag, any other type passes roomAdd.inx with 'Y'.
            if (handler.item.dataType == 0) {
                handler.listener.detailViews.activity.views.wv_detail.loadUrl("javascript:app_option_select_del(" + handler.item.room.inx +",'')");
            } else {
                handler.listener.detailViews.activity.views.wv_detail.loadUrl("javascript:app_option_select_del(" + handler.item.roomAdd.inx +",'Y')");
            }

            // Any remaining entry keeps the panel open through the return below; an empty list
            // falls through to the closing steps.
            if (handler.listener.detailViews.itemVOs.size() != 0) {
                // With one entry left, the list view is hidden and the summary row is filled from
                // that entry instead.
                if (handler.listener.detailViews.itemVOs.size() == 1) {
                    // 선택 영역.

                    handler.listener.detailViews.lv_detail_purchase_list.setVisibility(View.GONE);
                    handler.listener.detailViews.rl_detail_purchase_data.setVisibility(View.VISIBLE);

                    CartItem item = handler.listener.detailViews.itemVOs.get(0);

                    Logger2.error("item.dataType:" + item.dataType);

                    if (item.dataType == 0) {
                        // A date range shows when either check-in or check-out is set, each
                        // reformatted by DateUtil with the two patterns and joined with " ~ ";
                        // otherwise a single future_date shows with its weekday, and with neither
                        // the date line is hidden.
                        if (!TextUtils.isEmpty(item.room.check_in) || !TextUtils.isEmpty(item.room.check_out)) {
                            handler.listener.detailViews.tv_detail_purchase_data_date.setVisibility(View.VISIBLE);
                            String check_in = DateUtil.getDate("yyyy.MM.dd", "yyyy-MM-dd", item.room.check_in);
                            String check_out = DateUtil.getDate("yyyy.MM.dd", "yyyy-MM-dd", item.room.check_out);
                            String date = check_in + " ~ " + check_out;
                            handler.listener.detailViews.tv_detail_purchase_data_date.setText(date);
                        } else if (!TextUtils.isEmpty(item.room.future_date)) {
                            handler.listener.detailViews.tv_detail_purchase_data_date.setVisibility(View.VISIBLE);

                            CalendarDate calendar = new CalendarDate("yyyy-MM-dd", item.room.future_date);
                            handler.listener.detailViews.tv_detail_purchase_data_date.setText(calendar.toString("yyyy.MM.dd(E)"));
                        } else {
                            handler.listener.detailViews.tv_detail_purchase_data_date.setVisibility(View.GONE);
                        }
                    } else {
                        handler.listener.detailViews.tv_detail_purchase_data_date.setVisibility(View.GONE);

                    }

                    Logger2.error("item.stay_days:" + item.room.stay_days);

                    // Nights appear only for a room with non-zero stay_days and both dates set;
                    // stay_days 2 shows "2 박".
                    if (item.dataType == 0 && item.room.stay_days != 0 && !TextUtils.isEmpty(item.room.check_in) && !TextUtils.isEmpty(item.room.check_out)) {
                        handler.listener.detailViews.tv_detail_purchase_data_sleep.setVisibility(View.VISIBLE);
                        handler.listener.detailViews.tv_detail_purchase_data_sleep.setText(item.room.stay_days + " 박");
                    } else {
                        handler.listener.detailViews.tv_detail_purchase_data_sleep.setVisibility(View.GONE);
                    }


                    // Title and count come from the sole entry, while the price shown is the list
                    // total.
                    handler.listener.detailViews.tv_detail_purchase_data_title.setText(handler.listener.detailViews.itemVOs.get(0).title);
                    handler.listener.detailViews.tv_detail_purchase_data_count.setText(handler.listener.detailViews.itemVOs.get(0).count + "");
                    handler.listener.detailViews.tv_detail_purchase_data_price.setText(StringUtils.toNumFormat(handler.listener.detailViews.itemVOs.getTotalPrice()));
                }
                // 항목이 남아 있으면 구매 패널을 닫지 않는다.
                return;
            }
        } else {
            // 선택 데이터가 없으면 데이터 초기화.
            // remove all items.
            handler.listener.detailViews.totalPrice = 0;
            // No room is left, so the page is told to unselect the removed item (a room, or an
            // add-on when only add-ons were left) and every add-on still listed. The loop must run
            // before clear().
            handler.listener.detailViews.activity.views.wv_detail.loadUrl("javascript:app_option_select_del(" + (handler.item.dataType == 0 ? handler.item.room.inx + ",''" : handler.item.roomAdd.inx + ",'Y'") + ")");
            for (CartItem addItem : handler.listener.detailViews.itemVOs.gets()) {
                handler.listener.detailViews.activity.views.wv_detail.loadUrl("javascript:app_option_select_del(" + addItem.roomAdd.inx +",'Y')");
            }
            handler.listener.detailViews.itemVOs.clear();
        }

        // Reached when no rooms remained or the list became empty: hides the dim layer and the
        // contents and marks the panel closed.
        handler.listener.detailViews.rl_detail_purchase_dim.setVisibility(View.GONE);
        handler.listener.detailViews.rl_detail_purchase_contents.setVisibility(View.GONE);
        handler.listener.detailViews.isOpen = false;
    }
}
