/*
 * Shows search results that arrive as JSON objects in a list. Each object is wrapped in a
 * SearchItem and appended to an in-memory list, which backs the count, item lookup and row views
 * of this adapter. Each row uses the word-search layout with the price area hidden and an X button
 * shown, whose tag holds the item's pcode.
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

import app.hotel.model.search.SearchItem;

import com.torsarix.android.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonItemListAdapter extends BaseAdapter {

	public JsonItemListAdapter() {

	}

	public JsonItemListAdapter(Context context) {
	}

	/**
	 * Rows appear in insertion order; clear() empties the list and nothing else removes items.
	 */
	private ArrayList<SearchItem> items = new ArrayList<>();

	public void addItem(JSONObject obj) {
		SearchItem item = new SearchItem(obj);
		items.add(item);
	}

	public void setmContext(Context context) {
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so it does not stay with an item across clear() and
		// re-adding.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		LayoutInflater mInflater = (LayoutInflater) viewgroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; the recycled view passed in is not reused.
		View listview = mInflater.inflate(R.layout.item_word_search, viewgroup, false);

		ImageView iv_item_word_search_stay_icon = (ImageView) listview.findViewById(R.id.iv_item_word_search_stay_icon);
		TextView tv_item_word_search_price = (TextView) listview.findViewById(R.id.tv_item_word_search_price);
		TextView tv_item_word_search_address = (TextView) listview.findViewById(R.id.tv_item_word_search_address);
		TextView tv_item_word_search_name = (TextView) listview.findViewById(R.id.tv_item_word_search_name);
		RelativeLayout rl_item_word_search_price = (RelativeLayout) listview.findViewById(R.id.rl_item_word_search_price);
		RelativeLayout rl_item_word_search_sold_out = (RelativeLayout) listview.findViewById(R.id.rl_item_word_search_sold_out);

		ImageButton xButton = (ImageButton) listview.findViewById(R.id.xbutton);
		rl_item_word_search_price.setVisibility(View.GONE);
		xButton.setVisibility(View.VISIBLE);

		SearchItem item = items.get(i);
		// The product code is stored on the button as its tag so it can be read back from the
		// clicked view.
		xButton.setTag(item.pcode);

		// The stay icon shows only when is_stay equals "Y" in any letter case; null or any other
		// value hides it.
		if ("Y".equalsIgnoreCase(item.is_stay)) {
			iv_item_word_search_stay_icon.setVisibility(View.VISIBLE);
		} else {
			iv_item_word_search_stay_icon.setVisibility(View.GONE);
		}
		tv_item_word_search_name.setText(item.product_name);
		tv_item_word_search_address.setText(item.address);

		return listview;
	}

}
