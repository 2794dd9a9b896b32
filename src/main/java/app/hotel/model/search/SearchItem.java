/*
 * Holds one search hit's nine display fields. They are loaded from a cursor row with sw_-prefixed
 * columns or from JSON, and written back to JSON with the unprefixed keys the JSON constructor
 * reads. getUrl appends the item's code, image, name and type as a query to a URL the caller
 * supplies.
 */
package app.hotel.model.search;

import android.database.Cursor;

import app.net.query.QueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem {
	public String service_type = "ST";
	public String pcode = "";
	public String product_name = "";
	public String price = "";
	public String is_soldout = "";                            //매진여부
	public String app_link = "";
	public String main_img = "";
	public String address = "";
	public String is_stay = "";
	/**
	 * Set only by the cursor constructor, so it is null for items built any other way. This class
	 * never closes it.
	 */
	public Cursor mCursor;

	public SearchItem() {
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must position the cursor first.
	 */
	public SearchItem(Cursor cursor) {
		mCursor = cursor;

		address = cursor.getString(cursor.getColumnIndex("sw_address"));
		is_soldout = cursor.getString(cursor.getColumnIndex("sw_is_soldout"));
		service_type = cursor.getString(cursor.getColumnIndex("sw_service_type"));
		is_stay = cursor.getString(cursor.getColumnIndex("sw_is_stay"));
		pcode = cursor.getString(cursor.getColumnIndex("sw_pcode"));
		price = cursor.getString(cursor.getColumnIndex("sw_price"));
		product_name = cursor.getString(cursor.getColumnIndex("sw_product_name"));
		main_img = cursor.getString(cursor.getColumnIndex("sw_main_img"));
		app_link = cursor.getString(cursor.getColumnIndex("sw_app_link"));
	}

	/**
	 * A missing key stops reading at that point, and the fields after it keep their defaults.
	 */
	public SearchItem(JSONObject params) {
		try {
			address = params.getString("address");
			is_soldout = params.getString("is_soldout");
			service_type = params.getString("service_type");
			is_stay = params.getString("is_stay");
			pcode = params.getString("pcode");
			price = params.getString("price");
			product_name = params.getString("product_name");
			main_img = params.getString("main_img");
			app_link = params.getString("app_link");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a JSONException the partly filled object is still returned rather than null.
	 */
	public JSONObject getJSONObject() {
		JSONObject rtn = new JSONObject();

		try {
			rtn.put("address", address);
			rtn.put("is_soldout", is_soldout);
			rtn.put("service_type", service_type);
			rtn.put("is_stay", is_stay);
			rtn.put("pcode", pcode);
			rtn.put("price", price);
			rtn.put("product_name", product_name);
			rtn.put("main_img", main_img);
			rtn.put("app_link", app_link);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rtn;
	}

	public String getUrl(String url) {
		// product_name is sent under the item_name key.
		return url + QueryBuilder.getInstance()//
				.add("pcode", pcode)//
				.add("main_img", main_img)//
				.add("item_name", product_name)//
				.add("service_type", service_type)//
				.buildAddAMP();
	}

	public Cursor getmCursor() {
		return mCursor;
	}
}
