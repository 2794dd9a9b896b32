/*
 * Holds the query fields for a list request as public strings with defaults, so an unset field is
 * sent as an empty string rather than null.
 */
package app.data.request;

public class ListRequest {
    public String cate_code = "2"; // 대분류값
    public String cuid = "";
    public String check_in = ""; // 체크인 날짜
    public String check_out = ""; // 체크아웃 날짜
    public String future_date = "";
    public String sub_cate = "";

    public String distance = "5";
    public String latitude = ""; // 위도
    public String longitude = ""; // 경도
	public String service_type = "";
	public String menu_type = "";
}
