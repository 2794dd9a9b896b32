/*
 * Holds one page of a product list reply: search fields, paging fields, sub-category and product
 * lists, and an optional banner list.
 */
package app.data.response;

import app.booking.model.ProductInfo;
import app.booking.model.SubCategory;

import java.util.ArrayList;

public class ProductListResponse {
	public String result = "";
	public String code = "";
	public String api_version = "";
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
	public String sub_cate = "";
	public int total_cnt = 0; // 검색결과 전체 호텔수
	public String page = "1";
	public String page_size = "20";
	/**
	 * next_list_yn and next_list are plain fields; nothing here derives them from page, page_size
	 * or total_cnt.
	 */
	public String next_list_yn = "Y";
	public String next_list = "";
	public String calendar_type = "0";

	public ArrayList<SubCategory> sub_cate_list = new ArrayList<SubCategory>();
	public ArrayList<ProductInfo> product_list = new ArrayList<ProductInfo>();
	/**
	 * Not initialized, so it is null unless assigned, unlike the two lists above.
	 */
	public ItemListResponse banner_list;

	/**
	 * Appends without changing total_cnt, which has to be set on its own.
	 */
	public void add_product_list(ProductInfo info) {
		product_list.add(info);
	}

	public void add_sub_cate_list(SubCategory info) {
		sub_cate_list.add(info);
	}
}
