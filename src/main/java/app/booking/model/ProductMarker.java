/*
 * Map marker for one product. It carries the search query fields it inherits, a ProductSummary
 * shown on the map, and a ProductDetail filled in later. The clustering library reads its position
 * through getPosition, and setHeader copies a list response's header into the query fields.
 * getParameter merges summary and detail into the same JSON keys ProductItem reads, with the app
 * link rewritten for the current check-in and check-out.
 */
package app.booking.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.MapManager;
import app.data.response.CategoryResponse;
import app.util.UrlParser;

public class ProductMarker extends HotelSearchQuery implements ClusterItem
{
    public int index = 0;
    public boolean hasDetail = false;
    public String calendar_type = "0";
    public boolean isSelected = false;
    public ProductSummary product = null;
    public LatLng location = null;

    public ProductDetail detail = null;

    /**
     * The summary's string coordinates are parsed once here through MapManager.parseLatLng, so
     * later edits to item.latitude or item.longitude do not move the marker. detail starts empty
     * so that getParameter and getUrl can run before any detail arrives.
     */
    public ProductMarker(int index, String category, ProductSummary item)
    {
        this.index = index;
        cate_code = category;

        product = item;

        double lat = MapManager.parseLatLng(item.latitude);
        double lng = MapManager.parseLatLng(item.longitude);
        location = new LatLng(lat, lng);
        detail = new ProductDetail();
    }

    public String getParameter()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("service_type", product.service_type);
            object.put("pcode", product.pcode);
            object.put("product_name", product.product_name);
            object.put("price", product.price);
            // Overwrites detail.app_link with the date-rewritten URL before writing it out. The
            // stored link therefore changes as a side effect of serializing, and a later call
            // feeds the already rewritten link back into getUrl.
            detail.app_link = getUrl();
            object.put("app_link", detail.app_link);
            object.put("main_image", product.main_image);
            object.put("type_desc", detail.type_desc);
            object.put("type_color", detail.type_color);
            object.put("comment", detail.comment);
            object.put("latitude", product.latitude);
            object.put("longitude", product.longitude);
            object.put("address", product.address);
            object.put("id", product.id);
            object.put("pro_idx", product.pro_idx);
            object.put("is_stay", detail.is_stay);
            object.put("reviewScore", product.reviewScore);
            object.put("reviewScoreText", product.reviewScoreText);
            object.put("reviewCount", detail.reviewCount);
            object.put("pubPrice", product.pubPrice);
            object.put("dis_rate", product.dis_rate);
            object.put("booking_class", product.booking_class);
            return object.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the position of ClusterItem.
     */
    @Override
    public LatLng getPosition()
    {
        return location;
    }

    public String getUrl()
    {
        // Service types "ST" and "DDNAYO", in any letter case, go through
        // UrlParser.replaceCheckInOut. Any other type, including an empty one, goes through
        // replaceCheckInOutForBooing. Both get the inherited check_in and check_out.
        if("ST".equalsIgnoreCase(product.service_type) || "DDNAYO".equalsIgnoreCase(product.service_type))
        {
            return UrlParser.replaceCheckInOut(detail.app_link, check_in, check_out);
        }
        else
        {
            return UrlParser.replaceCheckInOutForBooing(detail.app_link, check_in, check_out);
        }
    }

    /**
     * True until something sets hasDetail, so a new marker reports that its detail is still
     * loading.
     */
    public boolean isLoadingDetail()
    {
        return hasDetail != true;
    }

    public void setHeader(CategoryResponse data)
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
        total_cnt = data.total_cnt;
        distance = data.distance;
    }

    public static class ProductDetail
    {
        public String app_link = ""; // 앱 링크 URL
        public String type_desc = ""; // 할인율 등
        public String type_color = ""; // 할인율 등 배경 컬러
        public String comment = ""; // 상품 설명 OR 이벤트 문구
        public String is_stay = ""; // 숙박(예약) 여부
        public String reviewCount = ""; // "리뷰 총 개수"

        public ProductDetail()
        {
        }
    }

}
