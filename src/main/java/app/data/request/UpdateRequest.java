/*
 * Collects count-update items in update_cnt, kept in the order they are passed to addUpdate_cnt.
 */
package app.data.request;

import java.util.ArrayList;

public class UpdateRequest {

	/**
	 * One entry per changed item; cnt is a string while price is a long.
	 */
	static public class UpdateItem {
		public String type_val = "";
		public long price = 0l;
		public String code = "";
		public String uid = "";
		public String pouid = "";
		public String cnt = "";
	}

	public ArrayList<UpdateItem> update_cnt = new ArrayList<>();

	public void addUpdate_cnt(UpdateItem updateItem) {
		update_cnt.add(updateItem);
	}

}
