/*
 * Carries a product search's fields and converts them to and from a JSON string; getParameter
 * writes the same seven keys that the String constructor reads back.
 */
package app.data.request;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest {
	public String cate_code = "2"; // 대분류값
	public String pcode = ""; // 상품코드
	public String check_in = ""; // 체크인 날짜
	public String check_out = ""; // 체크아웃 날짜
	public String future_date = "";
	public String id = "";
	public String service_type = "";

	public SearchRequest() {
	}

	public SearchRequest(String service_type, String pcode) {
		this.pcode = pcode;
		this.service_type = service_type;
	}

	/**
	 * getString throws on the first missing key, so fields read before it keep parsed values and
	 * the rest keep their defaults; the error is only printed.
	 */
	public SearchRequest(String param) {
		try {
			JSONObject jo = new JSONObject(param);
			cate_code = jo.getString("cate_code");
			pcode = jo.getString("pcode");
			check_in = jo.getString("check_in");
			check_out = jo.getString("check_out");
			future_date = jo.getString("future_date");
			id = jo.getString("id");
			service_type = jo.getString("service_type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getParameter() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("service_type", service_type);
			jo.put("pcode", pcode);
			jo.put("cate_code", cate_code);
			jo.put("check_in", check_in);
			jo.put("check_out", check_out);
			jo.put("future_date", future_date);
			jo.put("id", id);
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when a put throws, so callers get an empty string instead of JSON.
		return "";
	}
}
