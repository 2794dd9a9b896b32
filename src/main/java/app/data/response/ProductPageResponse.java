/*
 * Holds one page of a product reply with a grade field, paging fields, and products appended
 * through add_product_list.
 */
package app.data.response;

import app.booking.model.TodayHotProduct;

import java.util.ArrayList;

public class ProductPageResponse {
    public String result = "";
    public String code = "";
    public String api_version = "";
    public String msg = "";

    public String grade = "";

    public int total_cnt = 0; // 검색결과 전체 호텔수
    public String page = "1";
    public String page_size = "20";
    /**
     * Defaults to "Y" until it is set.
     */
    public String next_list_yn = "Y";
    public String next_list = "";

    public ArrayList<TodayHotProduct> product_list = new ArrayList<>();

    public void add_product_list(TodayHotProduct info) {
        product_list.add(info);
    }
}
