/*
 * Ordered holder of Country entries with index access; getCity and getCountry throw
 * IndexOutOfBoundsException for indices outside the lists.
 */
package com.torsarix.android.views.widget.favorate;

import java.util.ArrayList;

public class CountryList {
    public ArrayList<Country> countries = new ArrayList<Country>();

    public void addCountries(Country country) {
        countries.add(country);
    }

    public City getCity(int countryIndex, int cityIndex) {
        return countries.get(countryIndex).cities.get(cityIndex);
    }

    public Country getCountry(int index) {
        return countries.get(index);
    }

    public int size() {
        return countries.size();
    }
}
