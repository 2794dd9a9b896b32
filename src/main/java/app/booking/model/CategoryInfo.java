package app.booking.model;

/**
 * Category entry; service type defaults to "ST" and calendar type to "0".
 */
public class CategoryInfo
{
    public String cate_service_type = "ST"; // 서비스 구분
    public String cate_code = ""; // 카테고리 코드
    public String cate_name = ""; // 카테고리 명
    public String page_img = ""; // 이미지 URL
    public String pmage_url = ""; // 이미지 링크 URL
    public String calendar_type = "0"; // 연박 달력 유형 구분

    public CategoryInfo()
    {
    }
}
