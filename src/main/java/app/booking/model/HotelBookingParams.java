/*
 * Carries one hotel booking query as strings, filled from JSON, a cursor row or an event URL.
 * getParameter writes the seven JSON keys that the JSON constructor reads, and getContentValues
 * writes the two columns that the cursor constructor reads, so each pair round-trips. The getUrl
 * methods build a service URL from the fields and add a nights count computed from the dates.
 */
package app.booking.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CalendarDate;
import app.log.Logger2;
import app.net.query.QueryBuilder;

public class HotelBookingParams {

	public String hotelName = "";
	public String hotelId = "";
	public String checkIn = "";
	public String checkOut = "";
	public String roomNum = "1";
	public String adultNum = "2";
	public String childNum = "0";

	public HotelBookingParams() {
	}

	public HotelBookingParams(String params) {
		Logger2.error("params:" + params);
		try {
			// Keys are read in order and a missing key throws, so fields before it keep their
			// parsed values and the rest keep their defaults. For example, JSON without checkOut
			// sets only hotelName, hotelId and checkIn.
			JSONObject jobj = new JSONObject(params);
			hotelName = jobj.getString("hotelName");
			hotelId = jobj.getString("hotelId");
			checkIn = jobj.getString("checkIn");
			checkOut = jobj.getString("checkOut");
			roomNum = jobj.getString("roomNum");
			adultNum = jobj.getString("adultNum");
			childNum = jobj.getString("childNum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public HotelBookingParams(Cursor c) {
		hotelId = c.getString(c.getColumnIndex("key_hotel_id"));
		hotelName = c.getString(c.getColumnIndex("key_hotel_name"));
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("key_hotel_id", hotelId);
		cv.put("key_hotel_name", hotelName);

		return cv;
	}

	public HotelBookingParams(String hotelName, String eventUrl) {
		this.hotelName = hotelName;
		Uri uri = Uri.parse(eventUrl);

		// This assigns the parameter, not the field. The field takes the URL's hotelName only when
		// it is non-empty; otherwise it keeps the name passed in.
		hotelName = uri.getQueryParameter("hotelName");
		if (!TextUtils.isEmpty(hotelName)) {
			this.hotelName = hotelName;
		}

		hotelId = uri.getQueryParameter("hotelId");
		Logger2.error("hotelId:" + hotelId);
		if (TextUtils.isEmpty(hotelId)) {
			hotelId = uri.getQueryParameter("hotelIds");
			Logger2.error("hotelIds:hotelId:" + hotelId);
		}
		// Uri.getQueryParameter returns null for an absent key, so checkIn, checkOut and adultNum
		// can end up null. Only childNum falls back to 0, and roomNum stays 1.
		checkIn = uri.getQueryParameter("checkIn");
		checkOut = uri.getQueryParameter("checkOut");
		adultNum = uri.getQueryParameter("adultNum");
		childNum = uri.getQueryParameter("childNum");
		if (TextUtils.isEmpty(childNum)) {
			childNum = "0";
		}
	}

	public String getParameter() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("hotelName", hotelName);
			jobj.put("hotelId", hotelId);
			jobj.put("checkIn", checkIn);
			jobj.put("checkOut", checkOut);
			jobj.put("roomNum", roomNum);
			jobj.put("adultNum", adultNum);
			jobj.put("childNum", childNum);
		} catch (JSONException e) {
			e.printStackTrace();
			return "{}";
		}
		return jobj.toString();
	}

	/**
	 * Integer.parseInt throws NumberFormatException on null or non-numeric text, as with an
	 * adultNum absent from an event URL.
	 */
	public int getAdultNum() {
		return Integer.parseInt(adultNum);
	}

	public int getChildNum() {
		return Integer.parseInt(childNum);
	}

	public int getRoomNum() {
		return Integer.parseInt(roomNum);
	}

	public String getUrl(String host) {
		StringBuffer sb = new StringBuffer();
		sb.append("https://service.hotelapp.example:8443");
		sb.append(host);
		// the map page takes a list parameter, the others a single hotel id
		boolean isHotelList = "/hotel/hotelShowMap.st".equals(host);
		sb.append("?");
		sb.append(isHotelList ? "hotelIds=" : "hotelId=");
		sb.append(hotelId);
		sb.append("&");
		sb.append("checkIn=");
		sb.append(checkIn);
		sb.append("&");
		sb.append("checkOut=");
		sb.append(checkOut);
		sb.append("&");
		sb.append("adultNum=");
		sb.append(adultNum);
		sb.append("&");
		sb.append("childNum=");
		// A child count of 0 is sent as an empty value: childNum 0 yields childNum= while 2 yields
		// childNum=2.
		sb.append("0".equals(childNum) ? "" : childNum);
		boolean isRoomList = "/hotel/roomList.st".equals(host);
		if (isRoomList) {
			int nights = CalendarDate.getDuringDayCount("yyyy-MM-dd", checkIn, checkOut);
			sb.append("&");
			sb.append("nights=");
			sb.append(nights);
		}
		boolean isHotelDetail = "/hotel/hotelDetail.st".equals(host);
		if (isHotelDetail) {

		}
		return sb.toString();
	}

	/**
	 * Always builds the room-list URL through QueryBuilder. It applies the same childNum rule and
	 * nights count as getUrl(host) does for that path.
	 */
	public String getUrl() {
		return "https://service.hotelapp.example:8443/hotel/roomList.st?" + QueryBuilder.getInstance()//
				.add("hotelId", hotelId)//
				.add("checkIn", checkIn)//
				.add("checkOut", checkOut)//
				.add("adultNum", adultNum)//
				.add("childNum", "0".equals(childNum) ? "" : childNum)//
				.add("nights", "" + CalendarDate.getDuringDayCount("yyyy-MM-dd", checkIn, checkOut))//
				.build();
	}
}
