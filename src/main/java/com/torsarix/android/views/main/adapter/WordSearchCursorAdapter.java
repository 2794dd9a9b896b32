/*
 * Binds cursor rows of search results to the word-search row layout by overriding the layout,
 * holder-creation and binding hooks of CursorViewHolderAdapter. Each bind turns the current cursor
 * row into a SearchItem, toggles the stay icon and the price or sold-out block, and bolds the
 * keyword words found in either the name or the address. set() stores the keyword and the field to
 * highlight. Both are read at bind time, so rows already bound keep their old styling until they
 * are bound again.
 */
package com.torsarix.android.views.main.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.StringUtils;
import app.hotel.model.search.SearchItem;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.adapter.CursorViewHolderAdapter;

public class WordSearchCursorAdapter extends CursorViewHolderAdapter<WordSearchCursorAdapter.ViewHolder> {

    /**
     * Empty by default; an empty keyword yields one empty token, which matches at index 0 with
     * length 0, so nothing visible is styled.
     */
    private String keyword = "";
    /**
     * false highlights the product name in black; true highlights the address in dark grey
     * instead, and the other field is shown plain.
     */
    private boolean highlightAddress = false;

    public WordSearchCursorAdapter(Context context, Cursor c) {
        super(context, c, true);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_word_search;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    @Override
    protected ViewHolder createHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void bindHolder(ViewHolder holder, Cursor cursor) {
        SearchItem item = new SearchItem(cursor);
        // The whole SearchItem is kept on the row view as its tag so it can be recovered from the
        // view.
        holder.view_item_word_search.setTag(item);

        if ("Y".equalsIgnoreCase(item.is_stay)) {
            holder.iv_item_word_search_stay_icon.setVisibility(View.VISIBLE);
        } else {
            holder.iv_item_word_search_stay_icon.setVisibility(View.GONE);
        }

        // 호텔명, 주소 하이라이팅
        String buString;
        Spannable buSpannable;
        if (highlightAddress) {
            holder.tv_item_word_search_name.setText(item.product_name);

            // 주소의 키워드를 회색으로 하이라이트
            buString = item.address;
            buSpannable = Spannable.Factory.getInstance().newSpannable(buString);

            // Matching ignores case by uppercasing both the keyword and the text; positions found
            // in the uppercased copy are applied to the original-case spannable.
            String needle = keyword.trim().toUpperCase();

            // 키워드를 공백을 기준으로 쪼갬
            String[] tokens = needle.split("[ ]");

            buString = buString.toUpperCase();
            // Consecutive spaces in the keyword produce empty tokens, which match at 0 with length
            // 0 and style nothing.
            int start = 0;
            int token_len = 0;

            // 쪼개진 키워드를 1개씩 처리하면서 조건에 맞으면 하이라이트 처리
            for(String token : tokens) {
                // Only the first occurrence of each token is styled. Example: keyword "seoul
                // hotel" and address "Seoul, Jung-gu" give tokens "SEOUL" and "HOTEL"; "SEOUL" is
                // found at 0, so characters 0 to 5 turn grey and bold, and "HOTEL" is not found
                // and skipped.
                start = buString.indexOf(token);
                if(start == -1)
                    continue;

                token_len = token.length();
                buSpannable.setSpan(new ForegroundColorSpan(0xff666666), start, (start + token_len), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                buSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, (start + token_len), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            holder.tv_item_word_search_address.setText(buSpannable);
        } else {
            holder.tv_item_word_search_address.setText(item.address);

            // 호텔명의 키워드를 검은색으로 하이라이트
            buString = item.product_name;
            buSpannable = Spannable.Factory.getInstance().newSpannable(buString);

            String needle = keyword.trim().toUpperCase();

            // 키워드를 공백을 기준으로 쪼갬
            String[] tokens = needle.split("[ ]");

            // Same token matching as the address branch, applied to the product name with black
            // text.
            buString = buString.toUpperCase();
            int start = 0;
            int token_len = 0;

            // 쪼개진 키워드를 1개씩 처리하면서 조건에 맞으면 하이라이트 처리
            for(String token : tokens) {
                start = buString.indexOf(token);
                if(start == -1)
                    continue;

                token_len = token.length();
                buSpannable.setSpan(new ForegroundColorSpan(0xff000000), start, (start + token_len), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                buSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, (start + token_len), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            holder.tv_item_word_search_name.setText(buSpannable);
        }

        // Sold-out rows hide the price block entirely; otherwise the price is number-formatted and
        // shown.
        if ("Y".equalsIgnoreCase(item.is_soldout)) {
            holder.rl_item_word_search_price.setVisibility(View.GONE);
            holder.rl_item_word_search_sold_out.setVisibility(View.VISIBLE);
        } else {
            holder.rl_item_word_search_price.setVisibility(View.VISIBLE);
            holder.rl_item_word_search_sold_out.setVisibility(View.GONE);

            holder.tv_item_word_search_price.setText(StringUtils.toNumFormat(item.price));
        }
    }

    /**
     * Call this before the list is bound or refreshed; a null keyword would fail on trim() at the
     * next bind.
     */
    public void set(String keyword, boolean highlightAddress) {
        this.keyword = keyword;
        this.highlightAddress = highlightAddress;
    }

    /**
     * Looks up each child view once when a row is created, so binding does not search the view
     * tree again.
     */
    public class ViewHolder {
        public View view_item_word_search;
        public ImageView iv_item_word_search_stay_icon;
        public TextView tv_item_word_search_price;
        public TextView tv_item_word_search_address;
        public TextView tv_item_word_search_name;
        public RelativeLayout rl_item_word_search_price;
        public RelativeLayout rl_item_word_search_sold_out;

        public ViewHolder(View v) {
            // 뷰 홀더의 뷰 패턴 정의
            view_item_word_search = v.findViewById(R.id.view_item_word_search);

            iv_item_word_search_stay_icon = (ImageView) v.findViewById(R.id.iv_item_word_search_stay_icon);

            tv_item_word_search_price = (TextView) v.findViewById(R.id.tv_item_word_search_price);
            tv_item_word_search_address = (TextView) v.findViewById(R.id.tv_item_word_search_address);
            tv_item_word_search_name = (TextView) v.findViewById(R.id.tv_item_word_search_name);

            rl_item_word_search_price = (RelativeLayout) v.findViewById(R.id.rl_item_word_search_price);
            rl_item_word_search_sold_out = (RelativeLayout) v.findViewById(R.id.rl_item_word_search_sold_out);
        }
    }
}
