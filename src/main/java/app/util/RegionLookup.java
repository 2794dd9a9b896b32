/*
 * Resolves a Korean address to a region name and cuid. GEO lists fifteen regions in a fixed order,
 * and KEY maps a Seoul district name or a two-character province prefix to an index into GEO. The
 * order of GEO must therefore match the numbers stored in KEY. get splits the address on spaces
 * and chooses which word to look up.
 */
package app.util;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegionLookup {

    public static class RegionInfo {
        public String name = "";
        public String cuid = "";

        public RegionInfo(String name, String cuid) {
            this.name = name;
            this.cuid = cuid;
        }
    }

    /**
     * Position matters: KEY stores indexes into this list, so reordering or inserting entries
     * shifts every mapping.
     */
    public static final ArrayList<RegionInfo> GEO = new ArrayList<RegionInfo>();
    public static final Map<String, Integer> KEY = new HashMap<>();

    static {
        GEO.add(new RegionInfo("강남, 삼성, 잠실, 강동", "426"));
        GEO.add(new RegionInfo("서초, 교대, 양재, 사당", "427"));
        GEO.add(new RegionInfo("중구, 명동, 이태원, 용산", "428"));
        GEO.add(new RegionInfo("종로, 인사동, 동대문, 성북", "429"));
        GEO.add(new RegionInfo("강서, 영등포, 여의도, 구로", "430"));
        GEO.add(new RegionInfo("홍대, 마포, 상암, 서대문", "431"));
        GEO.add(new RegionInfo("건대, 왕십리, 강변, 청량리", "432"));
        GEO.add(new RegionInfo("부산", "14"));
        GEO.add(new RegionInfo("제주", "19"));
        GEO.add(new RegionInfo("경기", "8"));
        GEO.add(new RegionInfo("인천", "10"));
        GEO.add(new RegionInfo("강원", "13"));
        GEO.add(new RegionInfo("경상", "17"));
        GEO.add(new RegionInfo("전라", "18"));
        GEO.add(new RegionInfo("충청", "12"));
    }

    static {
        // 서울특별시: all 25 districts, each with the nearest region of GEO
        KEY.put("강남구",  0);
        KEY.put("송파구",  0);
        KEY.put("강동구",  0);
        KEY.put("서초구",  1);
        KEY.put("동작구",  1);
        KEY.put("관악구",  1);
        KEY.put("중구",  2);
        KEY.put("용산구",  2);
        KEY.put("종로구",  3);
        KEY.put("성북구",  3);
        KEY.put("강북구",  3);
        KEY.put("도봉구",  3);
        KEY.put("노원구",  3);
        KEY.put("강서구",  4);
        KEY.put("영등포구",  4);
        KEY.put("구로구",  4);
        KEY.put("금천구",  4);
        KEY.put("양천구",  4);
        KEY.put("마포구",  5);
        KEY.put("서대문구",  5);
        KEY.put("은평구",  5);
        KEY.put("광진구",  6);
        KEY.put("성동구",  6);
        KEY.put("동대문구",  6);
        KEY.put("중랑구",  6);
    }

    static {
        // 서울 외 지역
        KEY.put("부산", 7);
        KEY.put("제주", 8);
        KEY.put("경기", 9);
        KEY.put("인천", 10);
        KEY.put("강원", 11);
        KEY.put("경상",  12);
        KEY.put("경북",  12);
        KEY.put("경남",  12);
        KEY.put("대구",  12);
        KEY.put("울산",  12);
        KEY.put("전라",  13);
        KEY.put("전북",  13);
        KEY.put("전남",  13);
        KEY.put("광주",  13);
        KEY.put("충청",  14);
        KEY.put("충북",  14);
        KEY.put("충남",  14);
        KEY.put("대전",  14);
        KEY.put("세종",  14);
    }

    /**
     * For "서울특별시 마포구 ..." the first word starts with 서울, so the second word 마포구 gives 5 and cuid
     * "431"; for "경기도 성남시" the first two characters 경기 give 9 and cuid "8".
     */
    public static RegionInfo get(String address) {
        String[] split = address.split("[ ]");

        if(split[0].startsWith("서울")) {   // 서울특별시
            // A district missing from KEY makes get return null, and unboxing it to int throws
            // NullPointerException; an address without a space throws
            // ArrayIndexOutOfBoundsException on split[1].
            int idx = KEY.get(split[1]);
            RegionInfo e = GEO.get(idx);
            Logger2.error("name:"+e.name+", cuid:"+e.cuid);
            return e;
        } else {
            // Only the first two characters are used, so 경상북도 and 대구광역시 both reach index 12; a
            // first word shorter than two characters throws StringIndexOutOfBoundsException.
            int idx = KEY.get(split[0].substring(0,2));
            RegionInfo e = GEO.get(idx);
            Logger2.error("name:"+e.name+", cuid:"+e.cuid);
            return e;
        }
    }
}
