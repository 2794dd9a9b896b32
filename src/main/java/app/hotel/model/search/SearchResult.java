/*
 * Holds a search response's status strings, total count and list of SearchItem entries;
 * add_search_st appends to the list, which starts empty.
 */
package app.hotel.model.search;

import java.util.ArrayList;

public class SearchResult {
	public String result = "";
	public String code = "";
	public String api_version = "";
	public String msg = "";
	public int total_cnt = 0;
	public ArrayList<SearchItem> search_st = new ArrayList<SearchItem>();

	public void add_search_st(SearchItem item) {
		search_st.add(item);
	}
}
