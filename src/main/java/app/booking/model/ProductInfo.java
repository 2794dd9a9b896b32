/*
 * Holds one product listing's display and pricing fields as strings and converts them to and from
 * JSON. The JSON constructor reads the same 28 keys that getParameter writes, so a string from
 * getParameter rebuilds an object with equal fields.
 */
package app.booking.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {
	/**
	 * service_type defaults to ST, the same default SearchItem uses.
	 */
	public String service_type = "ST";
	public String pcode = "";
	public String product_name = "";
	/**
	 * price starts as the string Y rather than an amount. It is replaced only when the JSON
	 * constructor reaches the price key.
	 */
	public String price = "Y";
	public String is_soldout = "";        //매진여부
	public String app_link = "";
	public String main_image = "";
	public String room_price_link = "";
	public String promotion = "";
	public String cate_desc = "";
	public String type_desc = "";
	public String type_color = "";
	public String comment = "";
	public String p_latitude = "";
	public String p_longitude = "";
	public String location = "";            //거리 distance
	public String address = "";            //대표 지번 주소
	public String id = "";
	public String pro_idx = "";
	public String is_stay = "";
	public String reviewScore = "";
	public String reviewScoreText = "";
	public String reviewCount = "";
	/**
	 * pubPrice and dis_rate are both kept as text, and nothing here computes one from the other.
	 */
	public String pubPrice = "";            //정가
	public String dis_rate = "";            //할인율
	public String booking_class = "";
	public String smart_price_yn = "N"; 	//스마트 프라이스  사용여부 Y:사용
	public String smart_price_url = ""; 	//스마트 프라이스 url

	public ProductInfo() {
	}

	public ProductInfo(String params) {
		try {
			// An absent key throws at its getString, so fields read before it keep their JSON
			// values and all later ones keep their defaults; invalid JSON leaves every default.
			// For example, JSON lacking promotion fills only service_type through room_price_link.
			JSONObject jobj = new JSONObject(params);

			service_type = jobj.getString("service_type");
			pcode = jobj.getString("pcode");
			product_name = jobj.getString("product_name");
			price = jobj.getString("price");
			is_soldout = jobj.getString("is_soldout");
			app_link = jobj.getString("app_link");
			main_image = jobj.getString("main_image");
			room_price_link = jobj.getString("room_price_link");
			promotion = jobj.getString("promotion");
			cate_desc = jobj.getString("cate_desc");
			type_desc = jobj.getString("type_desc");
			type_color = jobj.getString("type_color");
			comment = jobj.getString("comment");
			p_latitude = jobj.getString("p_latitude");
			p_longitude = jobj.getString("p_longitude");
			location = jobj.getString("location");
			address = jobj.getString("address");
			id = jobj.getString("id");
			pro_idx = jobj.getString("pro_idx");
			is_stay = jobj.getString("is_stay");
			reviewScore = jobj.getString("reviewScore");
			reviewScoreText = jobj.getString("reviewScoreText");
			reviewCount = jobj.getString("reviewCount");
			pubPrice = jobj.getString("pubPrice");
			dis_rate = jobj.getString("dis_rate");
			booking_class = jobj.getString("booking_class");
			smart_price_yn = jobj.getString("smart_price_yn");
			smart_price_url = jobj.getString("smart_price_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On failure this returns an empty string, unlike HotelBookingParams, which returns {}.
	 * Passing that empty string to the JSON constructor fails at parsing and leaves all defaults.
	 */
	public String getParameter() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("service_type", service_type);
			jobj.put("pcode", pcode);
			jobj.put("product_name", product_name);
			jobj.put("price", price);
			jobj.put("is_soldout", is_soldout);
			jobj.put("app_link", app_link);
			jobj.put("main_image", main_image);
			jobj.put("room_price_link", room_price_link);
			jobj.put("promotion", promotion);
			jobj.put("cate_desc", cate_desc);
			jobj.put("type_desc", type_desc);
			jobj.put("type_color", type_color);
			jobj.put("comment", comment);
			jobj.put("p_latitude", p_latitude);
			jobj.put("p_longitude", p_longitude);
			jobj.put("location", location);
			jobj.put("address", address);
			jobj.put("id", id);
			jobj.put("pro_idx", pro_idx);
			jobj.put("is_stay", is_stay);
			jobj.put("reviewScore", reviewScore);
			jobj.put("reviewScoreText", reviewScoreText);
			jobj.put("reviewCount", reviewCount);
			jobj.put("pubPrice", pubPrice);
			jobj.put("dis_rate", dis_rate);
			jobj.put("booking_class", booking_class);
			jobj.put("smart_price_yn", smart_price_yn);
			jobj.put("smart_price_url", smart_price_url);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return jobj.toString();
	}
}
