/*
 * Plain holder for a sub_cate and sub_name pair, both empty by default.
 */
package app.booking.model;

public class SubCategory {
	public String sub_cate = "";
	public String sub_name = "";
}
