package app.booking.model;

/**
 * Region entry; main_yn defaults to "Y".
 */
public class CityInfo
{
    public String city_name = ""; // 지역 명
    public String cuid = ""; // 지역 코드
    public String main_yn = "Y"; // 대표 목적지 설정 여부

    public CityInfo()
    {
    }
}
