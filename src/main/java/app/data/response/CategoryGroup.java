/*
 * Holds a category group reply; the constructor creates the category list, so add_category and get
 * work right away.
 */
package app.data.response;

import app.booking.model.CategoryInfo;

import java.util.ArrayList;

public class CategoryGroup {
	public String result = "";
	public String code = "";
	public String msg = "";

	public String cuid = "";
	public String lo_name = "";
	public ArrayList<CategoryInfo> category = null;

	public CategoryGroup() {
		category = new ArrayList<CategoryInfo>();
	}

	public void add_category(CategoryInfo info) {
		this.category.add(info);
	}

	/**
	 * Indexes the list directly, so an index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public CategoryInfo get(int i) {
		return this.category.get(i);
	}
}
