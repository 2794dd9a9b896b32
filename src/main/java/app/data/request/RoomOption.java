/*
 * Builds one option entry from a cart item, copying fields from its room when isRoom() is true and
 * otherwise from its roomAdd.
 */
package app.data.request;

import com.torsarix.android.views.detail.model.CartItem;

public class RoomOption {
	public String code = "";
	public String uid = "";
	public String add_option = "";
	public String pouid = "";
	public int cnt = 0;
	public String date_list = "";
	public String sc_type = "";
	public String st_type = "";

	public RoomOption(CartItem item) {
		if(item.isRoom()) {
			this.code = item.room.code;
			this.uid = item.room.uid;
			this.add_option = item.room.add_option;
			this.pouid = item.room.pouid;
			cnt = item.count;

			date_list = item.room.date_list;
			// Swaps every "|" for "#", so "a|b" becomes "a#b".
			date_list = date_list.replace("|", "#");
			sc_type = item.room.sc_type;
			st_type = item.room.type;
		} else {
			this.code = item.roomAdd.code;
			this.uid = item.roomAdd.uid;
			this.add_option = item.roomAdd.add_option;
			this.pouid = item.roomAdd.pouid;
			cnt = item.count;

			// Entries built from roomAdd carry no dates or types, so these stay empty strings.
			date_list = "";
			sc_type = "";
			st_type = "";
		}
	}
}
