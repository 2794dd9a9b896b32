/*
 * Grid adapter for the cities of one country. Each cell shows the Korean name with the English
 * name in parentheses, plus a border when the city is selected. A click clears every selection in
 * FavorateStore, marks this city selected and its country open, then reports the choice through
 * CitySelectListener. Selection state therefore lives on the shared store objects, not in the
 * adapter.
 */
package com.torsarix.android.views.widget.favorate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.adapter.ViewHolderAdapter;

import java.util.ArrayList;

public class CityAdapter extends ViewHolderAdapter<CityAdapter.CityHolder, City> {
    private CitySelectListener listener;
    /**
     * Position of this adapter's country in FavorateStore; the click handler uses it to find the
     * Country to reopen, so it must match the list the items came from.
     */
    private int countryIndex = 0;

    public CityAdapter(Context context, int index, ArrayList<City> items) {
        super(context, items);
        this.countryIndex = index;
    }

    @Override
    protected CityHolder createHolder(View v) {
        return new CityHolder(v);
    }

    @Override
    protected void bindView(CityHolder holder, final City city, final int position,
                            ViewGroup vg) {
        holder.tv_item_favorate_city_name.setText(city.name_kor);
        holder.tv_item_favorate_city_name_eng.setText("(" + city.name_eng +")");

        if (city.isSelected) {
            holder.rl_item_favorate_city.setBackgroundResource(R.drawable.rect_border);
        } else {
            // Resource 0 clears the border, which a recycled view may still carry from a selected
            // city.
            holder.rl_item_favorate_city.setBackgroundResource(0);
        }

        holder.rl_item_favorate_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing first leaves at most one city selected and one country open across the
                // whole store before this city is set.
                FavorateStore.getInstance().resetSelection();

                Country country = FavorateStore.getInstance().getCountry(countryIndex);
                country.isOpen = true;
                city.isSelected = true;

                if (listener != null)
                    listener.onSelected(CityAdapter.this, countryIndex, country, position, city);
            }
        });
    }

    @Override
    protected int getInflateLayoutResource() {
        return R.layout.item_world_favorate_city;
    }

    public void setListener(CitySelectListener listener) {
        this.listener = listener;
    }

    public class CityHolder {
        public RelativeLayout rl_item_favorate_city;
        public TextView tv_item_favorate_city_name;
        public TextView tv_item_favorate_city_name_eng;
        public RelativeLayout rl_item_favorate_city_bottom_bar;

        public CityHolder(View v) {
            rl_item_favorate_city = (RelativeLayout) v.findViewById(R.id.rl_item_favorate_city);
            tv_item_favorate_city_name = (TextView) v.findViewById(R.id.tv_item_favorate_city_name);
            tv_item_favorate_city_name_eng = (TextView) v.findViewById(R.id.tv_item_favorate_city_name_eng);
            rl_item_favorate_city_bottom_bar = (RelativeLayout) v.findViewById(R.id.rl_item_favorate_city_bottom_bar);
        }
    }
}
