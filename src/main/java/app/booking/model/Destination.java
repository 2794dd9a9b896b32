package app.booking.model;

/**
 * dis_rate_style stays null unless it is set, so check it before reading badge styling.
 */
public class Destination
{
    public String dest_id = "";
    public String dest_type = "";
    public String name_kor = "";
    public String name_eng = "";
    public String image = "";
    public String index = "0";
    public String dis_rate = "0";
    public BadgeStyle dis_rate_style = null;

    /**
     * All style values are strings; the default background is white with dark text.
     */
    public static class BadgeStyle
    {
        // 배경 사이즈
        public String bg_width = ""; // 배경 너비
        public String bg_height = ""; // 배경 높이
        public String bg_opacity = ""; // 배경 투명도

        // 배경 색상
        public String bg_color = "#ffffff"; // 배경 색상

        // 글자 스타일
        public String font_family = ""; // 폰트
        public String font_style = "";
        public String font_color = "#333333"; // 글자 색상
        public String font_size = "";
        public String font_size_per = "Y";   // 텍스트 사이즈 퍼센트 적용 사용여부


        public BadgeStyle()
        {
        }
    }
}
