/*
 * Binds search suggestion items into rows of the item_auto_complete layout, each showing a type
 * icon, a title with the typed keyword colored, an optional description and, when enabled, a
 * delete button. The base ViewHolderAdapter inflates the layout named by getInflateLayoutResource,
 * builds a ViewHolder through createHolder and calls bindView for each row. The caller supplies
 * the data and the keyword together through set(items, keyword), and picks whether the delete
 * button shows with setType. A delete tap removes the label from SearchHistoryDao, reloads the
 * whole list from it and refreshes the rows.
 */
package com.torsarix.android.views.common.autocomplete;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torsarix.android.R;
import com.torsarix.android.apps.database.SearchHistoryDao;
import com.torsarix.android.libkevin.widget.adapter.ViewHolderAdapter;

import app.booking.model.SuggestionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 자동 완성 adapter
 *
 */

public class AutoCompleteAdapter extends ViewHolderAdapter<AutoCompleteAdapter.ViewHolder, SuggestionItem> {
    /**
     * Shared static lookup from a two-letter suggestion type to its drawable; a value of 0 leaves
     * the icon invisible in bindView. Every type that bindView looks up must be a key here,
     * because the result is unboxed straight into an int.
     */
    public static final Map<String, Integer> iconMap = new HashMap<>();

    /**
     * Whether bindView shows the delete button; true until setType(false) is called.
     */
    private boolean showDelete = true;

    /**
     * Text to highlight in titles; it starts empty so trim and indexOf work before the first
     * set(items, keyword).
     */
    private String keyword = "";

    static {
        iconMap.put("", 0);
        iconMap.put("ai", R.drawable.ac_ai);
        iconMap.put("ci", R.drawable.ac_ci);
        iconMap.put("co", R.drawable.ac_co);
        iconMap.put("di", R.drawable.ac_di);
        iconMap.put("ho", R.drawable.ac_ho);
        iconMap.put("la", R.drawable.ac_la);
        iconMap.put("lo", R.drawable.ac_lo);
        iconMap.put("re", R.drawable.ac_re);
    }

    public AutoCompleteAdapter(Context context, ArrayList<SuggestionItem> dataSet) {
        super(context, dataSet);
    }

    @Override
    protected ViewHolder createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void bindView(ViewHolder holder, SuggestionItem item, int position, ViewGroup parent) {
        // Fills a missing type from the first two characters of dest_type and stores it on the
        // item, so later binds of the same item skip this step.
        if (TextUtils.isEmpty(item.type) && !TextUtils.isEmpty(item.dest_type)) {
            item.type = item.dest_type.substring(0, 2);
        }

        int typeRes = iconMap.get(item.type);

        if (typeRes > 0) {
            holder.iv_item_auto_complete_icon.setVisibility(View.VISIBLE);
            holder.iv_item_auto_complete_icon.setImageResource(typeRes);
        } else {
            holder.iv_item_auto_complete_icon.setVisibility(View.INVISIBLE);
        }

        if (TextUtils.isEmpty(item.getLabelDescription())) {
            holder.tv_item_auto_complete_description.setVisibility(View.GONE);
        } else {
            holder.tv_item_auto_complete_description.setVisibility(View.VISIBLE);
            holder.tv_item_auto_complete_description.setText(item.getLabelDescription());
        }

        try {
            // 검색어 부분 색상 강조
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(item.getLabel());
            // The first occurrence of the trimmed keyword is matched; for label "Central Park" and
            // keyword " Park ", startPos is 8 and the span covers 8 to 12.
            int startPos = item.getLabel().indexOf(keyword.trim());
            spanText.setSpan(new ForegroundColorSpan(0xFFFF5500), startPos, startPos+keyword.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.tv_item_auto_complete_title.setText(spanText);
        } catch (Exception e) {
            // Reached when setSpan rejects the range, for example startPos -1 because the label
            // lacks the keyword (matching is case-sensitive); the row then shows the trimmed label
            // without color.
            e.printStackTrace();
            holder.tv_item_auto_complete_title.setText(item.label.trim());
        }

        if (showDelete) {
            // The delete icon is tinted with color_888 on every bind.
            holder.iv_item_auto_complete_delete_icon.setColorFilter(ContextCompat.getColor(holder.iv_item_auto_complete_delete.getContext(), R.color.color_888));
            holder.iv_item_auto_complete_delete.setVisibility(View.VISIBLE);
            // The row's item is stored as the tag, and the click handler reads it back from the
            // clicked view.
            holder.iv_item_auto_complete_delete.setTag(item);
            holder.iv_item_auto_complete_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SuggestionItem item = (SuggestionItem) view.getTag();
                    // Deletes the history entry by label, then replaces the data with the full
                    // list from SearchHistoryDao through the one-argument set, so the stored
                    // keyword stays as it was.
                    SearchHistoryDao.delete(view.getContext(), item.getLabel());
                    set(SearchHistoryDao.getList(view.getContext()));
                    AutoCompleteAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            holder.iv_item_auto_complete_delete.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getInflateLayoutResource() {
        return R.layout.item_auto_complete;
    }

    /**
     * Replaces the data and stores the keyword that later binds highlight in each title.
     */
    public void set(ArrayList<SuggestionItem> items, String keyword) {
        super.set(items);
        this.keyword = keyword;
    }

    /**
     * Turns the delete button on or off for rows bound after this call.
     */
    public void setType(boolean showDelete) {
        this.showDelete = showDelete;
    }



    /**
     * Holds the row's views, looked up once when the holder is created so bindView only reads
     * these fields.
     */
    public class ViewHolder {
        public TextView tv_item_auto_complete_title;
        public TextView tv_item_auto_complete_description;
        public ImageView iv_item_auto_complete_icon;
        public RelativeLayout iv_item_auto_complete_delete;
        public ImageView iv_item_auto_complete_delete_icon;
        public ViewHolder(View view) {
            tv_item_auto_complete_title = view.findViewById(R.id.tv_item_auto_complete_title);
            tv_item_auto_complete_description = view.findViewById(R.id.tv_item_auto_complete_description);
            iv_item_auto_complete_icon = view.findViewById(R.id.iv_item_auto_complete_icon);
            iv_item_auto_complete_delete = view.findViewById(R.id.iv_item_auto_complete_delete);
            iv_item_auto_complete_delete_icon = view.findViewById(R.id.iv_item_auto_complete_delete_icon);
        }
    }

}
