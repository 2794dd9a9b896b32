/*
 * Keeps recent search results in the "search_word" table, split by a sw_type of "A" for internal
 * users and "N" for others. setData replaces all rows of one type inside a transaction, and
 * getCursorList reads back the rows of that type, both through the shared TorsaRixDbHelper
 * singleton.
 */
package com.torsarix.android.apps.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsarix.android.apps.common.TorsaRixApp;

import app.hotel.model.search.SearchItem;

import java.util.ArrayList;

public class SearchWordStore {


    /**
     * 이전 검색어 호출
     */
    public static Cursor getCursorList (boolean bIsInternalUser) {
        // Returns a cursor over the rows of the caller's type, already on its first row when there
        // is one. An empty result still comes back as the open cursor, and the result is null only
        // if the query threw.
        SQLiteDatabase db = TorsaRixDbHelper.getInstance(TorsaRixApp.getContext()).getReadableDatabase();

        Cursor cursor = null;

        try {
            String admin = bIsInternalUser ? "A":"N";

            cursor = db.query(
                    "search_word",
                    null,
                    "sw_type=?",
                    new String[] { admin },
                    null,
                    null,
                    null
            );

            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }


    /**
     * 검색어 내용 저장
     */
    public static void setData(ArrayList<SearchItem> swItems, boolean bIsInternalUser, String searchDate) {

        SQLiteDatabase db = TorsaRixDbHelper.getInstance(TorsaRixApp.getContext()).getWritableDatabase();

        try {

            // The delete and all inserts commit together. If any step throws, endTransaction runs
            // without setTransactionSuccessful, so the old rows of this type stay and the
            // exception reaches the caller.
            db.beginTransaction();

            String admin = bIsInternalUser ? "A":"N";

            // remove the previously saved words of this type
            db.delete("search_word", "sw_type=?", new String[] { admin });

            // generate row...
            for(SearchItem swItem : swItems) {
                ContentValues values = new ContentValues();

                values.put("sw_type", admin);
                values.put("sw_date", searchDate);
                values.put("sw_address", swItem.address);
                values.put("sw_is_soldout", swItem.is_soldout);
                values.put("sw_service_type", swItem.service_type);
                values.put("sw_is_stay", swItem.is_stay);
                values.put("sw_pcode", swItem.pcode);
                values.put("sw_price", swItem.price);
                values.put("sw_product_name", swItem.product_name);
                values.put("sw_main_img", swItem.main_img);
                // Concatenation with an empty string stores the text form of app_link, whatever
                // its type.
                values.put("sw_app_link", "" + swItem.app_link);


                db.insert("search_word", null, values);
            }


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
