/*
 * Single shared holder of the country and city data that the adapters display. load reads
 * world_favorate_cities.json from assets and fills the CountryList through BeanJson. It then gives
 * each Country a CityAdapter tagged with its index. The adapters and listeners afterwards read and
 * change the isOpen and isSelected flags on these shared objects.
 */
package com.torsarix.android.views.widget.favorate;

import android.content.Context;

import app.codec.FileUtils;
import app.net.query.BeanJson;
import app.log.Logger2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavorateStore {
    private static volatile FavorateStore instance = null;
    private String jsonText = "";

    private CountryList countries = new CountryList();

    private FavorateStore() {
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static FavorateStore getInstance() {
        if (instance == null) {
            synchronized (FavorateStore.class) {
                instance = new FavorateStore();
            }
        }

        return instance;
    }

    public CountryList get() {
        return countries;
    }

    public ArrayList<City> getCities(int index) {
        return countries.countries.get(index).cities;
    }

    public City getCity(int countryIndex, int cityIndex) {
        return countries.countries.get(countryIndex).cities.get(cityIndex);
    }

    public Country getCountry(int index) {
        return countries.countries.get(index);
    }

    /**
     * Scans countries, then cities, in order and returns the Korean name of the first selected
     * city, or an empty string when none is selected.
     */
    public String getCurrentSelectedCity() {
        for (int loop = 0; loop < countries.countries.size(); loop++) {
            Country country = countries.countries.get(loop);
            for (int loop2 = 0; loop2 < country.cities.size(); loop2++) {
                City city = country.cities.get(loop2);
                if (city.isSelected) {
                    return city.name_kor;
                }
            }
        }

        return "";
    }

    public void load(Context context) {
        jsonText = FileUtils.readAssetText(context, "world_favorate_cities.json");

        countries.countries.clear();

        try {
            JSONObject json = new JSONObject(jsonText);
            BeanJson.parse(countries, json);

            Logger2.e("countries.size:" + countries.countries.size());
            for (int loop = 0; loop < countries.countries.size(); loop++) {
                Country country = countries.countries.get(loop);
                // The index passed here is what CityAdapter uses to look this country up again on
                // a click.
                country.adapter = new CityAdapter(context, loop, country.cities);

                Logger2.e("name_kor:" + countries.countries.get(loop).name_kor);
            }
        } catch (JSONException e) {
            // On a parse failure the stack trace is printed and the adapter loop is skipped,
            // leaving country.adapter null for anything already added to the list.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetSelection() {
        for (int loop = 0; loop < countries.countries.size(); loop++) {
            Country country = countries.countries.get(loop);

            country.isOpen = false;
            for (int loop2 = 0; loop2 < country.cities.size(); loop2++) {
                City city = country.cities.get(loop2);
                city.isSelected = false;
            }
        }
    }

}
