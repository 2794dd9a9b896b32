/*
 * Keeps searched destinations as SuggestionItems. insert first deletes any row with the same label
 * and then adds a new one, so a repeated search gets the newest _id. getList reads the items back
 * by descending _id, rebuilding each one from its stored parameter alone.
 */
package com.torsarix.android.apps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.booking.model.SuggestionItem;

/**
 * 해외 목적지 검색 기록. 최근 것이 앞에 오고, 같은 이름은 한 번만 남는다.
 */
public class SearchHistoryDao {

    public static ArrayList<SuggestionItem> getList(Context context) {
        SQLiteDatabase db = TorsaRixDbHelper.getInstance(context).getReadableDatabase();
        ArrayList<SuggestionItem> items = new ArrayList<>();
        // Only sh_item is selected, so it is column 0 below; there is no limit, and the whole
        // history is returned.
        Cursor cursor = db.query(SearchHistoryContract.TABLE, new String[] { "sh_item" }, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                items.add(new SuggestionItem(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public static void insert(Context context, SuggestionItem item) {
        // Deleting first keeps one row per label and moves a repeat to the top; e.g. searching A,
        // B, then A again lists A before B.
        delete(context, item.getLabel());
        ContentValues values = new ContentValues();
        values.put("sh_label", item.getLabel());
        values.put("sh_item", item.getParameter());
        TorsaRixDbHelper.getInstance(context).getWritableDatabase().insert(SearchHistoryContract.TABLE, null, values);
    }

    public static void delete(Context context, String label) {
        TorsaRixDbHelper.getInstance(context).getWritableDatabase()
                .delete(SearchHistoryContract.TABLE, "sh_label=?", new String[] { label });
    }
}
