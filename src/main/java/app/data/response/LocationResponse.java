/*
 * Holds the city list for region selection, created empty in the constructor and appended to
 * through add_location.
 */
package app.data.response;

import app.booking.model.CityInfo;

import java.util.ArrayList;

/**
 * 지역선택
 */
public class LocationResponse {
	public ArrayList<CityInfo> location = null;

	public LocationResponse() {
		location = new ArrayList<>();
	}

	public void add_location(CityInfo e) {
		location.add(e);
	}
}
