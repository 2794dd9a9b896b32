/*
 * Holds one product's fields as strings, prices and flags included, so readers must convert values
 * such as n_price or is_soldout themselves.
 */
package app.booking.model;

/**
 * Plain holder; every field defaults to "" so readers never see null.
 */
public class TodayHotProduct {
    public String pcode = "";
    public String product_name = "";
    public String n_price = "";
    public String p_price = "";
    public String is_soldout = "";
    public String app_link = "";
    public String main_image = "";
    public String comment = "";
    public String address = "";
    public String id = "";
    public String pro_idx = "";
    public String is_stay = "";
    public String pubPrice = "";            //정가
    public String dis_rate = "";            //할인율
}
