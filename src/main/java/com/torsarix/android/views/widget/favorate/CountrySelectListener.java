/*
 * Callback reporting a country row tap and whether that country is now open.
 */
package com.torsarix.android.views.widget.favorate;

public interface CountrySelectListener {
    void onSelected(CountryAdapter adapter, int countryIndex, Country country, boolean isOpen);
}
