/*
 * Holds an ordered list of CartItem entries and a running totalPrice. The add, delete, clear and
 * set methods keep totalPrice equal to the sum of the items' totalPrice. Items are reached either
 * by list index or by the uid of the room or add-on they wrap.
 */
package com.torsarix.android.views.detail.model;

import java.util.ArrayList;

public class Cart {

	private long totalPrice = 0;
	/**
	 * gets() returns this same list, so edits made through it do not change totalPrice until one
	 * of the set methods re-sums it.
	 */
	private ArrayList<CartItem> items;

	public Cart() {
		items = new ArrayList<CartItem>();
	}

	public void add(CartItem item) {
		items.add(item);
		totalPrice += item.totalPrice;
	}

	public void clear() {
		totalPrice = 0;
		items.clear();
	}

	public void delete(int index) {
		CartItem item = items.remove(index);
		totalPrice -= item.totalPrice;
	}
	
	/**
	 * Only the first item whose uid matches is removed. The immediate return keeps the for-each
	 * loop from going on over the list it has just changed. Items that are not rooms must have
	 * roomAdd set.
	 */
	public void delete(String uid) {
		for (CartItem item : items) {
			if (item.dataType == CartItem.TYPE_ROOM) {
				if (item.room.uid.equals(uid)) {
					totalPrice -= item.totalPrice;
					items.remove(item);
					return;
				}
			} else { // CartItem.TYPE_ROOM_ADD
				if (item.roomAdd.uid.equals(uid)) {
					totalPrice -= item.totalPrice;
					items.remove(item);
					return;
				}
			}
		}
	}

	public CartItem get(int index) {
		return items.get(index);
	}
	
	public CartItem get(String uid) {
		for (CartItem item : items) {
			if (item.dataType == CartItem.TYPE_ROOM) {
				if (item.room.uid.equals(uid)) {
					return item;
				}
			} else { // CartItem.TYPE_ROOM_ADD
				if (item.roomAdd.uid.equals(uid)) {
					return item;
				}
			}
		}
		return null;
	}

	public long getTotalPrice() {
		return totalPrice;
	}

	public ArrayList<CartItem> gets() {
		return items;
	}

	public boolean hasRoom() {
		int roomCnt = 0;
		for (CartItem item : items) {
			if (item.dataType == CartItem.TYPE_ROOM)
				roomCnt += 1;
		}
		return roomCnt != 0;
	}

	public void set(int index, CartItem item) {
		items.set(index, item);
		
		totalPrice = 0;
		for (CartItem item2 : items) {
			totalPrice += item2.totalPrice;
		}
	}

	public void set(ArrayList<CartItem> items) {
		this.items = items;
		
		totalPrice = 0;
		for (CartItem item : items) {
			totalPrice += item.totalPrice;
		}
	}

	public int size() {
		return items.size();
	}

}
