/*
 * One country entry: names, an image name, its cities, the CityAdapter that shows them, and
 * whether its city grid is expanded.
 */
package com.torsarix.android.views.widget.favorate;

import java.util.ArrayList;

public class Country {
    public String name_kor = "";
    public String name_eng = "";
    public String image = "";
    public ArrayList<City> cities = null;

    public CityAdapter adapter = null;

    public boolean isOpen = false;

    public Country() {
        this.cities = new ArrayList<City>();
    }

    public void addCities(City city) {
        cities.add(city);
    }

    public City get(int index) {
        return cities.get(index);
    }
}
