/*
 * Callback reporting which city, at which indices, was chosen in a CityAdapter.
 */
package com.torsarix.android.views.widget.favorate;

public interface CitySelectListener {
    void onSelected(CityAdapter adapter, int countryIndex, Country country, int cityIndex, City city);
}
