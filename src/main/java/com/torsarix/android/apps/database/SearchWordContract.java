/*
 * Holds the CREATE statement for the product search results table. Every product field, price and
 * sold-out flag included, is stored as TEXT, so callers keep and parse strings.
 */
package com.torsarix.android.apps.database;

/**
 * v6: 상품 검색 결과 (SearchWordStore). CursorAdapter 가 쓰는 _id 가 있어야 한다.
 */
public class SearchWordContract {
    public static final String CREATE = "CREATE TABLE search_word ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "sw_type TEXT, "
            + "sw_date TEXT, "
            + "sw_address TEXT, "
            + "sw_is_soldout TEXT, "
            + "sw_service_type TEXT, "
            + "sw_is_stay TEXT, "
            + "sw_pcode TEXT, "
            + "sw_price TEXT, "
            + "sw_product_name TEXT, "
            + "sw_main_img TEXT, "
            + "sw_app_link TEXT)";
}
