package app.booking.model;

/**
 * Product data shown in lists and on the map. app_link, comment, is_stay and reviewCount are held
 * in ProductMarker.ProductDetail instead.
 */
public class ProductSummary
{
    public String service_type = "ST"; // 서비스 구분
    public String pcode = ""; // 상품 코드
    public String product_name = ""; // 상품 명
    public String main_image = ""; // 이미지 URL
    public String price = "";
    public String latitude = ""; // 지도 좌표 정보
    public String longitude = ""; // 지도 좌표 정보
    public String location = "";
    public String address = "";
    public String id = ""; // 업체 레이블 ID
    public String pro_idx = ""; // 업체 ID
    public String booking_class = "";
    public String reviewScore = ""; // 평점
    public String reviewScoreText = ""; // "평점 단어"
    public String reviewCount = ""; // "리뷰 총 개수"
    public String pubPrice = "";
    public String dis_rate = ""; // 할인 퍼센트

    public ProductSummary()
    {
    }

}
