/*
 * Stores the admin settings as a single row whose _id is always 1. init inserts the defaults of a
 * fresh AdminValues when the table is created, getValues maps that row's columns back onto an
 * AdminValues, and update overwrites the row in place. Both writers go through toContentValues,
 * which stores the booleans as 1 or 0, so the columns written are always the columns read back.
 */
package com.torsarix.android.apps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * admin_values 테이블의 한 줄(_id 1)을 읽고 쓴다.
 */
public class AdminDao {

    /**
     * 테이블을 만들 때 기본 줄을 넣는다. onCreate / onUpgrade 안에서 받은 db 로 쓴다.
     */
    public static void init(SQLiteDatabase db) {
        // The defaults come from the AdminValues field initializers: real server on, all other
        // flags off, and empty strings.
        ContentValues values = toContentValues(new AdminValues());
        values.put("_id", 1);
        db.insert(AdminValuesContract.TABLE, null, values);
    }

    public static AdminValues getValues(Context context) {
        SQLiteDatabase db = TorsaRixDbHelper.getInstance(context).getReadableDatabase();
        // Starting from defaults means a missing row still yields a complete object rather than
        // null.
        AdminValues values = new AdminValues();
        Cursor cursor = db.query(AdminValuesContract.TABLE, null, "_id=?", new String[] { "1" }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // Only an exact 1 reads as true; any other stored number becomes false.
                values.isDebug = cursor.getInt(cursor.getColumnIndex("is_debug")) == 1;
                values.isTest = cursor.getInt(cursor.getColumnIndex("is_test")) == 1;
                values.isRealServer = cursor.getInt(cursor.getColumnIndex("is_real_server")) == 1;
                values.isMapUpdate = cursor.getInt(cursor.getColumnIndex("is_map_update")) == 1;
                values.push_key = cursor.getString(cursor.getColumnIndex("push_key"));
                values.version = cursor.getString(cursor.getColumnIndex("version"));
                values.sub_version = cursor.getString(cursor.getColumnIndex("sub_version"));
            }
        } finally {
            // Closed in finally, so the cursor is released even if a column lookup throws.
            cursor.close();
        }
        return values;
    }

    public static void update(Context context, AdminValues values) {
        SQLiteDatabase db = TorsaRixDbHelper.getInstance(context).getWritableDatabase();
        // The update touches only _id 1, so if init never inserted that row, nothing is written.
        db.update(AdminValuesContract.TABLE, toContentValues(values), "_id=?", new String[] { "1" });
    }

    private static ContentValues toContentValues(AdminValues values) {
        ContentValues cv = new ContentValues();
        cv.put("is_debug", values.isDebug ? 1 : 0);
        cv.put("is_test", values.isTest ? 1 : 0);
        cv.put("is_real_server", values.isRealServer ? 1 : 0);
        cv.put("is_map_update", values.isMapUpdate ? 1 : 0);
        // Strings are put as they are, so a null field is stored as SQL NULL.
        cv.put("push_key", values.push_key);
        cv.put("version", values.version);
        cv.put("sub_version", values.sub_version);
        return cv;
    }
}
