/*
 * Lists cities for a location picker: main cities (main_yn "Y") get the location_korea_city style,
 * and all others get the sub style and an indented name. The overrides give the ViewHolderAdapter
 * base the row layout, the holder and the per-row binding. setSelection stores one cuid and
 * redraws every row, so only the row whose cuid equals it shows the down arrow.
 */
package com.torsarix.android.views.main.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.adapter.ViewHolderAdapter;

import app.booking.model.CityInfo;
import app.log.Logger2;

import java.util.ArrayList;

public class LocationAdapter extends ViewHolderAdapter<LocationAdapter.ViewHolder, CityInfo> {
	
	public class ViewHolder {
		public View rootView;
		public TextView tv_item_area;
		public RelativeLayout rl_item_area_arrow_down;
		
		public ViewHolder(View rootView) {
			this.rootView 	= rootView;
			
			this.tv_item_area 				= (TextView) rootView.findViewById(R.id.tv_item_area);
			this.rl_item_area_arrow_down	= (RelativeLayout) rootView.findViewById(R.id.rl_item_area_arrow_down);
		}
	}
	
	private Context context;
	private String selectedCuid	= "";

	public LocationAdapter(Context context,ArrayList<CityInfo> datas) {
		super(context, datas);
		this.context = context;
	}

	@Override
	protected ViewHolder createHolder(View convertView) {
		return new ViewHolder(convertView);
	}

	@Override
	protected void bindView(ViewHolder viewHolder, CityInfo item, int position, ViewGroup parent) {
		// Case-insensitive, so "y" also counts; a null main_yn is treated as a sub city, since
		// equalsIgnoreCase returns false for null.
		if ("Y".equalsIgnoreCase(item.main_yn)) {
			// The single-argument setTextAppearance exists only from API 23, so SDK_INT above 22
			// picks it and older devices use the Context overload.
			if(Build.VERSION.SDK_INT>22) {
				viewHolder.tv_item_area.setTextAppearance(R.style.location_korea_city);
			} else {
				viewHolder.tv_item_area.setTextAppearance(context, R.style.location_korea_city);
			}viewHolder.tv_item_area.setText(item.city_name);

		} else {
			if(Build.VERSION.SDK_INT>22) {
				viewHolder.tv_item_area.setTextAppearance(R.style.location_korea_city_sub);
			} else {
				viewHolder.tv_item_area.setTextAppearance(context, R.style.location_korea_city_sub);
			}
			// Five leading spaces indent sub-city names under the main cities.
			viewHolder.tv_item_area.setText("     " + item.city_name);
		}
		
		Logger2.e("city_name"+item.city_name+", "+item.cuid);
		// equals is called on selectedCuid, so setSelection must not be given null; a row with a
		// null cuid is never selected.
		boolean selected	= selectedCuid.equals(item.cuid);
		viewHolder.rl_item_area_arrow_down.setVisibility(selected?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	protected int getInflateLayoutResource() {
		return R.layout.item_location_korea;
	}
	
	/**
	 * Rebinds all rows, so the arrow moves from the old selection to the new one in a single call.
	 */
	public void setSelection(String cuid) {
		this.selectedCuid	= cuid;
		notifyDataSetChanged();
	}

}
