package com.torsarix.android.views.detail.model;

public class RoomInfo {
	/**
	 * May hold "title|sub title"; CartItem splits it at the first '|'.
	 */
	public String name = "";
	// 객실명
	public long price = 0;
	// 1박요금
	public String code = "";
	// 상품코드
	public String uid = "";
	// 객실 코드
	public String sc_type = "";
	public String sc_date = "";
	public String sc_week = "";
	public String add_option = "";
	// 옵션
	public String pouid = "";
	// 상품UID
	public int cnt = 0;
	// 선택수, 수량
	public String check_in = "";
	// 입소일
	public String check_out = "";
	// 퇴소일
	public int stay_days= 0;
	// 숙박일수	stay_days
	public String date_list = "";
	// 날짜 목록
	public int stay_max_cnt = 0;
	/**
	 * Parsed as yyyy-MM-dd for display, and only when check_in and check_out are both empty.
	 */
	public String future_date = "";
	// 객실 예약 날짜
	public String type = "";
	// 객실 / 부가 옵션
	public int inx = 0;
	// 카트 고유번호
}
