/*
 * Holds a category reply with its search fields and a list of nearby product summaries, filled one
 * at a time through add_location_based.
 */
package app.data.response;

import app.booking.model.ProductSummary;

import java.util.ArrayList;

public class CategoryResponse {
	public String result = "";
	public String code = "";
	public String msg = "";
	public String cate_code = "";
	public String cuid = "";
	public String cate_name = "";
	public String lo_name = "";
	public String check_in = "";
	public String check_out = "";
	public String future_date = "";
	public String latitude = "";
	public String longitude = "";
	public int total_cnt = 0;
	/**
	 * Unlike the bare number in ListRequest's distance, this default carries its unit inside the
	 * string.
	 */
	public String distance = "10km";

	public ArrayList<ProductSummary> location_based = new ArrayList<ProductSummary>();

	public void add_location_based(ProductSummary info) {
		location_based.add(info);
	}
}
