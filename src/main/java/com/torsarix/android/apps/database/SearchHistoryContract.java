/*
 * Rows are kept in _id order, and sh_label is the column that duplicates are matched on.
 */
package com.torsarix.android.apps.database;

/**
 * v3: 해외 목적지 검색 기록 (SearchHistoryDao).
 */
public class SearchHistoryContract {
    public static final String TABLE = "search_history";
    public static final String CREATE = "CREATE TABLE " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "sh_label TEXT, "
            + "sh_item TEXT)";
}
