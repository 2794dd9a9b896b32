package com.torsarix.android.views.detail.model;

/**
 * CartItem copies name, name2, price, cnt and stay_max_cnt; stay_max_cnt becomes the count limit.
 */
public class AddOnInfo {
	public String name = "";
	// 금액명
	public String name2 = "";
	// 금액명 아래 작은 글씨
	public long price = 0;
	public String code = "";
	// 상품코드
	public String uid = "";
	// 상품UID
	public String add_option = "";
	// 옵션
	public String pouid = "";
	// 상품UID
	public int cnt = 0;
	// 선택수
	public int stay_max_cnt = 0;
	// 일행수
	public int inx = 0;
	// 카트 고유번호
}
