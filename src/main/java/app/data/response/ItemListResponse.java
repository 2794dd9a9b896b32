/*
 * Holds banner links and their count; add_item_list appends a link but leaves total_cnt unchanged.
 */
package app.data.response;

import app.booking.model.BannerLink;

import java.util.ArrayList;

public class ItemListResponse {
	public int total_cnt = 0;
	public ArrayList<BannerLink> item_list = new ArrayList<>();

	public void add_item_list(BannerLink info) {
		item_list.add(info);
	}
}
