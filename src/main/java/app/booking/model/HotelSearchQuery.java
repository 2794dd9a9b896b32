/*
 * Plain holder of search query strings, all empty by default except distance at 10km, plus
 * total_cnt starting at zero.
 */
package app.booking.model;

public class HotelSearchQuery {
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
	public String distance = "10km";
}
