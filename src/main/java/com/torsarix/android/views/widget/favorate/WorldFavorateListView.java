/*
 * ListView of countries that builds its CountryAdapter in setData and passes the given
 * CitySelectListener through to the city grids. When a country opens, it logs the index. After 100
 * ms it sends an analytics event with the country's Korean name and moves the selection to the
 * position one past that country's index.
 */
package com.torsarix.android.views.widget.favorate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.data.AnalyticsTracker;
import app.log.Logger2;

public class WorldFavorateListView extends ListView {
    private Context context;
    private CountryList countryList;
    private CountryAdapter countryAdapter;
    private CitySelectListener citySelectListener;

    public WorldFavorateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean canUseAdapter() {
        return countryAdapter != null;
    }

    /**
     * Requires setData first, since countryAdapter is null until then; canUseAdapter reports
     * whether it has been set.
     */
    public void resetSelection() {
        countryAdapter.resetSelection();
    }

    public void setData(final CountryList countries, CitySelectListener listener) {
        this.countryList = countries;
        this.citySelectListener = listener;

        countryAdapter = new CountryAdapter(context, countries);
        countryAdapter.setOnCitySelectListener(listener);
        countryAdapter.setOnCountrySelectListener(new CountrySelectListener() {
            @Override
            public void onSelected(CountryAdapter adapter, final int countryIndex, final Country country, final boolean isOpen) {
                Logger2.e("countryIndex:" + countryIndex);
                // The delay makes this run after CountryAdapter's notifyDataSetChanged, which is
                // called once this callback returns; closing a country triggers neither the event
                // nor the selection.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isOpen) {
                            AnalyticsTracker.sendEvent("해외 인기여행지 국가선택", country.name_kor, "");

                            setSelection(countryIndex + 1);
                        }
                    }
                }, 100);
            }
        });

        setAdapter(countryAdapter);
    }
}
