/*
 * Keeps the chosen city as two preference strings, its cuid and display name, and rebuilds a
 * CityInfo from them on each get. check refreshes both stored values from a server list when that
 * list holds a city with the stored cuid.
 */
package app.data;

import app.base.PreferenceStore;
import app.booking.model.CityInfo;
import app.data.response.LocationResponse;

public final class LocationCache
{
	public static void set(String cuid, String cityName)
	{
		PreferenceStore store = PreferenceStore.getInstance();

		store.putString("LOCATION_CUID", cuid);
		store.putString("LOCATION_CITY_NAME", cityName);
	}
	
	public static void set(CityInfo location)
	{
		PreferenceStore store = PreferenceStore.getInstance();

		store.putString("LOCATION_CUID", location.cuid);
		store.putString("LOCATION_CITY_NAME", location.city_name);
	}

	public static CityInfo get()
	{
		PreferenceStore store = PreferenceStore.getInstance();

		CityInfo city = new CityInfo();
		// When nothing is saved, the defaults are cuid "6" and a fixed Korean city name.
		city.cuid = store.getString("LOCATION_CUID", "6");
		city.city_name = store.getString("LOCATION_CITY_NAME", "서울 전체");

		return city;
	}

	public static void check(LocationResponse response)
	{
		CityInfo current = get();
		// The first city with a matching cuid replaces both stored values. If none matches, the
		// stored city is kept.
		for (CityInfo city : response.location)
		{
			if (city.cuid.equals(current.cuid))
			{
				set(city);
				break;
			}
		}
	}
}
