/*
 * Holds the state of one category product listing: the header a list response returns, the
 * accumulated products, and local settings such as sort and the reload and date flags. The data
 * constructor takes a first response whole, and add merges each later page into it. The getRequest
 * methods turn the current fields back into a PagedListRequest for the next call, mapping sort
 * onto the server's sort fields.
 */
package app.booking.model;

import java.util.ArrayList;

import app.data.request.PagedListRequest;
import app.data.response.ItemListResponse;
import app.data.response.ProductListResponse;
import app.log.Logger2;

public class ProductSearch
{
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
    /**
     * page and page_size mirror the last response; none of the request builders read them.
     */
    public String page = "1";
    public String page_size = "20";
    public String next_list_yn = "N";
    public String next_list = "N";

    public String calendar_type = "0";
    public int total_cnt = 0;
    public ItemListResponse banner_list = null;
    public ArrayList<SubCategory> sub_cate_list = null;
    public ArrayList<ProductInfo> product_list = null;

    /**
     * Local parameter setting
     */
    public boolean isReload = true;
    public boolean isDateSet = false;
    public int sort = 0;

    /**
     * Creates empty lists and a banner holder so that add can append before any response has been
     * taken.
     */
    public ProductSearch()
    {
        sub_cate_list = new ArrayList<>();
        banner_list = new ItemListResponse();
        product_list = new ArrayList<>();
    }

    /**
     * Takes the response's list objects by reference, not by copy. A later add therefore appends
     * into the same product_list that this response holds.
     */
    public ProductSearch(ProductListResponse data)
    {
        cate_code = data.cate_code;
        cuid = data.cuid;
        cate_name = data.cate_name;
        lo_name = data.lo_name;
        check_in = data.check_in;
        check_out = data.check_out;
        future_date = data.future_date;
        latitude = data.latitude;
        longitude = data.longitude;
        calendar_type = data.calendar_type;
        total_cnt = data.total_cnt;
        page = data.page;
        page_size = data.page_size;
        next_list_yn = data.next_list_yn;
        next_list = data.next_list;
        banner_list = data.banner_list;
        sub_cate_list = data.sub_cate_list;
        product_list = data.product_list;
        sub_cate = data.sub_cate;
    }

    /**
     * Merges a further page. Header fields are replaced with the new response's values and its
     * products are appended after the existing ones. banner_list and sub_cate_list keep what was
     * set before.
     */
    public void add(ProductListResponse data)
    {
        cate_code = data.cate_code;
        cuid = data.cuid;
        cate_name = data.cate_name;
        lo_name = data.lo_name;
        check_in = data.check_in;
        check_out = data.check_out;
        future_date = data.future_date;
        latitude = data.latitude;
        longitude = data.longitude;
        calendar_type = data.calendar_type;
        total_cnt = data.total_cnt;
        page = data.page;
        page_size = data.page_size;
        next_list_yn = data.next_list_yn;
        next_list = data.next_list;
        product_list.addAll(data.product_list);
        sub_cate = data.sub_cate;
    }

    /**
     * Builds a first-page request of 20 items whatever page and page_size hold, so it restarts the
     * list with the current filters and sort.
     */
    public PagedListRequest getRequest()
    {
        PagedListRequest request = new PagedListRequest();
        request.cate_code = cate_code;
        request.cuid = cuid;
        request.check_in = check_in;
        request.check_out = check_out;
        request.future_date = future_date;

        // sort 0 sends empty sort fields, 1 nearest first, 2 cheapest first and 3 most expensive
        // first. Any other value leaves both fields unset by this method.
        switch (sort)
        {
            case 0:
                request.list_sort = ""; // 오름/내림차순 정렬 ("desc": 내림차순, "asc": 오름차순)
                request.list_sort_type = ""; // 오름/내림 정렬 타입 ("location": 거리순, "price": 가격순)
                break;
            case 1:
                request.list_sort = "asc";
                request.list_sort_type = "location";
                break;
            case 2:
                request.list_sort = "asc";
                request.list_sort_type = "price";
                break;
            case 3:
                request.list_sort = "desc";
                request.list_sort_type = "price";
                break;
        }
        request.sub_cate = sub_cate;
        request.page = "1";
        request.page_size = "20";
        request.latitude = latitude;
        request.longitude = longitude;
        return request;
    }

    /**
     * Same request as getRequest() but for the given page. For example, page 3 is sent as "3",
     * with the page size still "20".
     */
    public PagedListRequest getRequest(int page)
    {
        PagedListRequest request = new PagedListRequest();
        request.cate_code = cate_code;
        request.cuid = cuid;
        request.check_in = check_in;
        request.check_out = check_out;
        request.future_date = future_date;

        switch (sort)
        {
            case 0:
                request.list_sort = ""; // 오름/내림차순 정렬 ("desc": 내림차순, "asc": 오름차순)
                request.list_sort_type = ""; // 오름/내림 정렬 타입 ("location": 거리순, "price": 가격순)
                break;
            case 1:
                request.list_sort = "asc";
                request.list_sort_type = "location";
                break;
            case 2:
                request.list_sort = "asc";
                request.list_sort_type = "price";
                break;
            case 3:
                request.list_sort = "desc";
                request.list_sort_type = "price";
                break;
        }
        request.sub_cate = sub_cate;
        request.page = "" + page;
        request.page_size = "20";
        request.latitude = latitude;
        request.longitude = longitude;
        return request;
    }

    /**
     * Request for a map view: always page "1" with the caller's page size, and empty sort fields
     * whatever sort holds. For example, pageSize 300 sends "300".
     */
    public PagedListRequest getRequestForMap(int pageSize)
    {
        PagedListRequest request = new PagedListRequest();
        request.cate_code = cate_code;
        request.cuid = cuid;
        request.check_in = check_in;
        request.check_out = check_out;
        request.future_date = future_date;
        request.list_sort = ""; // 오름/내림차순 정렬 ("desc": 내림차순, "asc": 오름차순)
        request.list_sort_type = ""; // 오름/내림 정렬 타입 ("location": 거리순, "price": 가격순)
        request.sub_cate = sub_cate;
        request.page = "1";
        request.page_size = "" + pageSize;
        request.latitude = latitude;
        request.longitude = longitude;

        return request;
    }

    /**
     * Logs a separator line, then the date and sub-category fields under the given tag, through
     * Logger2.e.
     */
    public void toPrintDate(String tag)
    {
        Logger2.e("====================================================");
        Logger2.e("[" + tag + "]" + "check_in:" + check_in
                  + ", check_out:" + check_out
                  + ", future_date:" + future_date
                  + ", sub_cate:" + sub_cate);
    }

}
