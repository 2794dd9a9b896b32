/*
 * Flat, string-only product record for listings. It is filled from a ProductInfo, from a JSON
 * string, or left at its defaults, and getParameter turns it back into JSON. getParameter writes
 * exactly the keys the JSON constructor reads, so its output rebuilds an equal item.
 * ProductMarker.getParameter writes the same key set, so a marker's output can be read here too.
 */
package app.booking.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItem
{
    public String service_type = "ST"; // 서비스 구분
    public String pcode = ""; // 상품 코드
    public String product_name = ""; // 상품 명
    public String price = "Y";
    public String app_link = ""; // 앱 링크 URL
    public String main_image = ""; // 이미지 URL
    public String type_desc = ""; // 할인율 등
    public String type_color = ""; // 할인율 등 배경 컬러
    public String comment = ""; // 상품 설명 OR 이벤트 문구
    public String latitude = ""; // 지도 좌표 정보
    public String longitude = ""; // 지도 좌표 정보
    public String address = "";
    public String id = ""; // 업체 레이블 ID
    public String pro_idx = ""; // 업체 ID
    public String is_stay = ""; // 숙박(예약) 여부
    public String reviewScore = ""; // 평점
    public String reviewScoreText = ""; // "평점 단어"
    public String reviewCount = ""; // "리뷰 총 개수"
    public String pubPrice = "";
    public String dis_rate = ""; // 할인 퍼센트
    public String booking_class = "";

    public ProductItem()
    {
    }

    /**
     * Copies each field one to one, except that the coordinates come from ProductInfo's p_latitude
     * and p_longitude.
     */
    public ProductItem(ProductInfo item)
    {
        service_type = item.service_type;
        pcode = item.pcode;
        product_name = item.product_name;
        price = item.price;
        app_link = item.app_link;
        main_image = item.main_image;
        type_desc = item.type_desc;
        type_color = item.type_color;
        comment = item.comment;
        latitude = item.p_latitude;
        longitude = item.p_longitude;
        address = item.address;
        id = item.id;
        pro_idx = item.pro_idx;
        is_stay = item.is_stay;
        reviewScore = item.reviewScore;
        reviewScoreText = item.reviewScoreText;
        reviewCount = item.reviewCount;
        pubPrice = item.pubPrice;
        dis_rate = item.dis_rate;
        booking_class = item.booking_class;
    }

    /**
     * Parses the keys in field order. getString throws on a missing key and the catch only prints
     * the trace, so every field from that key on keeps its default while earlier ones stay set. An
     * unparseable string leaves the whole item at its defaults.
     */
    public ProductItem(String json)
    {
        try
        {
            JSONObject object = new JSONObject(json);
            service_type = object.getString("service_type");
            pcode = object.getString("pcode");
            product_name = object.getString("product_name");
            price = object.getString("price");
            app_link = object.getString("app_link");
            main_image = object.getString("main_image");
            type_desc = object.getString("type_desc");
            type_color = object.getString("type_color");
            comment = object.getString("comment");
            latitude = object.getString("latitude");
            longitude = object.getString("longitude");
            address = object.getString("address");
            id = object.getString("id");
            pro_idx = object.getString("pro_idx");
            is_stay = object.getString("is_stay");
            reviewScore = object.getString("reviewScore");
            reviewScoreText = object.getString("reviewScoreText");
            reviewCount = object.getString("reviewCount");
            pubPrice = object.getString("pubPrice");
            dis_rate = object.getString("dis_rate");
            booking_class = object.getString("booking_class");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSONObject with one string entry per field, each under the field's own name, and
     * returns its text.
     */
    public String getParameter()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("service_type", service_type);
            object.put("pcode", pcode);
            object.put("product_name", product_name);
            object.put("price", price);
            object.put("app_link", app_link);
            object.put("main_image", main_image);
            object.put("type_desc", type_desc);
            object.put("type_color", type_color);
            object.put("comment", comment);
            object.put("latitude", latitude);
            object.put("longitude", longitude);
            object.put("address", address);
            object.put("id", id);
            object.put("pro_idx", pro_idx);
            object.put("is_stay", is_stay);
            object.put("reviewScore", reviewScore);
            object.put("reviewScoreText", reviewScoreText);
            object.put("reviewCount", reviewCount);
            object.put("pubPrice", pubPrice);
            object.put("dis_rate", dis_rate);
            object.put("booking_class", booking_class);
            return object.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Callers get "" rather than null or partial JSON, so an empty result means
            // serialization failed.
            return "";
        }
    }

}
