/*
 * Backs a list of word-search results held in items, filled by addItem from JSON objects and
 * emptied by clear. getView inflates a new row on every call, ignoring convertView, hides the
 * price row, shows the x button tagged with the product's pcode and shows the stay icon only when
 * is_stay is "Y". Neither addItem nor clear notifies the list, so callers must call
 * notifyDataSetChanged afterwards. The Context arguments are unused; the inflater comes from the
 * parent's context.
 */
package com.torsarix.android.views.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.android.R;

import app.hotel.model.search.SearchItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class WordSearchAdapter extends BaseAdapter {

    /**
     * Owned by this adapter and starts empty; its order is the row order.
     */
    private ArrayList<SearchItem> items = new ArrayList();

    public WordSearchAdapter() {
    }

    public void setmContext(Context mContext) {
    }

    public WordSearchAdapter(Context mContext) {
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids change whenever items are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated against parent with attachToRoot false, so the row gets the parent's layout
        // params without being added to it.
        View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_word_search, parent, false);
        ImageView stay_iv = (ImageView) view.findViewById(R.id.iv_item_word_search_stay_icon);
        TextView price_tv = (TextView) view.findViewById(R.id.tv_item_word_search_price);
        TextView address_tv = (TextView) view.findViewById(R.id.tv_item_word_search_address);
        TextView name_tv = (TextView) view.findViewById(R.id.tv_item_word_search_name);
        RelativeLayout price_rl = (RelativeLayout) view.findViewById(R.id.rl_item_word_search_price);
        RelativeLayout sold_out_rl = (RelativeLayout) view.findViewById(R.id.rl_item_word_search_sold_out);
        ImageButton xbutton = (ImageButton) view.findViewById(R.id.xbutton);
        price_rl.setVisibility(View.GONE);
        xbutton.setVisibility(View.VISIBLE);
        SearchItem searchItem = this.items.get(position);
        // The x button carries the row's pcode as its tag.
        xbutton.setTag(searchItem.pcode);
        if ("Y".equalsIgnoreCase(searchItem.is_stay)) {
            stay_iv.setVisibility(View.VISIBLE);
        } else {
            stay_iv.setVisibility(View.GONE);
        }
        name_tv.setText(searchItem.product_name);
        address_tv.setText(searchItem.address);
        return view;
    }

    /**
     * Builds a SearchItem from the JSON object and appends it, so rows appear in the order added.
     */
    public void addItem(JSONObject jsondata) {
        SearchItem item = new SearchItem(jsondata);
        this.items.add(item);
    }

    public void clear() {
        this.items.clear();
    }
}
