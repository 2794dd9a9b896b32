/*
 * Wraps either a RoomInfo or an AddOnInfo as one cart line, copying its display text, count, count
 * limit and unit price and deriving the line total; dataType records which source is set.
 */
package com.torsarix.android.views.detail.model;

public class CartItem {

	public static final int TYPE_ROOM = 0;
	public static final int TYPE_ROOM_ADD = 1;

	public String title = "";
	public String sub_title = "";
	public int count = 1;
	public int maxCount = 0;
	public long price = 0;
	public long totalPrice = 0;
	public RoomInfo room;
	public AddOnInfo roomAdd;

	public int dataType = TYPE_ROOM;

	public CartItem() {
		super();
	}

	public CartItem(RoomInfo room) {
		setData(room);
	}

	public CartItem(AddOnInfo roomAdd) {
		setData(roomAdd);
	}

	public boolean isRoom() {
		return dataType == TYPE_ROOM;
	}

	public void setData(RoomInfo room) {
		dataType = TYPE_ROOM;
		this.room = room;

		int length = room.name.length();

		// name is "title|sub title"
		int offset = 0;
		// A name such as "Deluxe|Ocean view" splits at the first '|' into title "Deluxe" and
		// sub_title "Ocean view"; with no '|' the whole name becomes the title.
		int index = room.name.indexOf('|', offset);
		if (index != -1 && index < length) {
			title = room.name.substring(offset, index);
			sub_title = room.name.substring(index + 1);
		} else {
			title = room.name;
			sub_title = "";
		}

		count = room.cnt;
		maxCount = room.stay_max_cnt;
		price = room.price;
		// For a new item totalPrice starts at 0, so a price of 50000 with cnt 2 gives 100000.
		totalPrice += (room.price * room.cnt);
	}

	public void setData(AddOnInfo roomAdd) {
		dataType = TYPE_ROOM_ADD;
		this.roomAdd = roomAdd;

		title = roomAdd.name;
		sub_title = roomAdd.name2;
		count = roomAdd.cnt;
		maxCount = roomAdd.stay_max_cnt;
		price = roomAdd.price;
		totalPrice += (roomAdd.price * roomAdd.cnt);
	}

}
