/*
 * List adapter with one row per Country, showing the image, the names and an embedded
 * WorldFavorateGridView of its cities. Tapping a row toggles that country open, closing all others
 * first so at most one is open. It then notifies CountrySelectListener with the new state and
 * rebinds the list. The city grids reuse each Country's own CityAdapter, which must already exist,
 * and receive this adapter's CitySelectListener on every bind.
 */
package com.torsarix.android.views.widget.favorate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.adapter.ViewHolderAdapter;

public class CountryAdapter extends ViewHolderAdapter<CountryAdapter.CountryHolder, Country> {
    private Context context;
    private CountryList countryList;
    private CitySelectListener citySelectListener;
    private CountrySelectListener countrySelectListener;

    public CountryAdapter(Context context, CountryList countryList) {
        super(context, countryList.countries);
        this.context = context;
        this.countryList = countryList;
    }

    @Override
    protected CountryHolder createHolder(View v) {
        return new CountryHolder(v);
    }

    @Override
    protected void bindView(CountryHolder holder, final Country country, final int position, ViewGroup vg) {
        // The image string is looked up as a drawable name in this package; getIdentifier returns
        // 0 when no such drawable exists.
        int imageResId = context.getResources().getIdentifier(country.image, "drawable", context.getPackageName());
        holder.kiv_item_favorate_country.setImageResource(imageResId);
        holder.tv_item_favorate_country_name_kor.setText(country.name_kor);
        holder.tv_item_favorate_country_name_eng.setText(country.name_eng);

        // country.adapter stays null until FavorateStore.load assigns it. The listener is
        // reapplied on each bind, so a later setOnCitySelectListener takes effect at the next
        // redraw.
        country.adapter.setListener(citySelectListener);
        holder.wfgv_item_favorate_cities.setAdapter(country.adapter);
        // Visibility is set on every bind because row views are recycled across countries.
        holder.wfgv_item_favorate_cities.setVisibility(country.isOpen ? View.VISIBLE : View.GONE);

        holder.rl_item_favorate_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (country.isOpen) {
                    country.isOpen = false;
                } else {
                    for (int loop = 0; loop < countryList.size(); loop++) {
                        // This local shadows the clicked country; after the loop, country again
                        // means the tapped row, which is then opened.
                        Country country = countryList.getCountry(loop);
                        country.isOpen = false;
                    }
                    country.isOpen = true;
                }

                if (countrySelectListener != null)
                    countrySelectListener.onSelected(CountryAdapter.this, position, country, country.isOpen);

                // Runs after the listener, so the callback sees the new isOpen before the rows are
                // rebound.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getInflateLayoutResource() {
        return R.layout.item_world_favorate_cities;
    }

    /**
     * Clears every open flag and city selection the same way FavorateStore.resetSelection does,
     * then redraws the rows.
     */
    public void resetSelection() {
        for (int loop = 0; loop < countryList.size(); loop++) {
            Country country = countryList.getCountry(loop);

            country.isOpen = false;
            for (int loop2 = 0; loop2 < country.cities.size(); loop2++) {
                City city = country.cities.get(loop2);
                city.isSelected = false;
            }
        }

        notifyDataSetChanged();
    }

    public void setOnCitySelectListener(CitySelectListener citySelectListener) {
        this.citySelectListener = citySelectListener;
    }

    public void setOnCountrySelectListener(CountrySelectListener countrySelectListener) {
        this.countrySelectListener = countrySelectListener;
    }

    public class CountryHolder {
        public RelativeLayout rl_item_favorate_country;
        public ImageView kiv_item_favorate_country;
        public TextView tv_item_favorate_country_name_kor;
        public TextView tv_item_favorate_country_name_eng;

        public WorldFavorateGridView wfgv_item_favorate_cities;

        public CountryHolder(View v) {
            rl_item_favorate_country = (RelativeLayout) v.findViewById(R.id.rl_item_favorate_country);
            kiv_item_favorate_country = (ImageView) v.findViewById(R.id.kiv_item_favorate_country);
            tv_item_favorate_country_name_kor = (TextView) v.findViewById(R.id.tv_item_favorate_country_name_kor);
            tv_item_favorate_country_name_eng = (TextView) v.findViewById(R.id.tv_item_favorate_country_name_eng);

            wfgv_item_favorate_cities = (WorldFavorateGridView) v.findViewById(R.id.wfgv_item_favorate_cities);
            wfgv_item_favorate_cities.setVisibility(View.GONE);
        }
    }
}
