/*
 * Holds the query fields for a paged list request; beside the ListRequest fields it carries sort
 * fields and page strings, and defaults cuid to "6".
 */
package app.data.request;

public class PagedListRequest {
    public String cate_code = "2"; // 대분류값
    public String cuid = "6";
    public String check_in = ""; // 체크인 날짜
    public String check_out = ""; // 체크아웃 날짜
    public String future_date = "";

	public String list_sort = "";
	public String list_sort_type = "";
	public String sub_cate = "";

	public String page = "1";		// default 1
	public String page_size = "20";	// default 20

	public String latitude = "";
	public String longitude = "";
}
