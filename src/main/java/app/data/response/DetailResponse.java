/*
 * Holds a product detail reply; location_based_detail stays null until a product item is assigned,
 * so readers must check it before use.
 */
package app.data.response;

import app.booking.model.ProductItem;

public class DetailResponse {
	public String result = "";
	public String code = "";
	public String msg = "";

	public String pcode = "";
	public String check_in = "";
	public String check_out = "";
	public String future_date = "";
	public String latitude = "";
	public String longitude = "";
	public int total_cnt = 0;
	public String distance = "10km";

	public ProductItem location_based_detail = null;
}
