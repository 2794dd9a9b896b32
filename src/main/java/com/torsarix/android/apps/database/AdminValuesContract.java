/*
 * Names the admin table and gives its CREATE statement. The flag columns are INTEGER and hold 1 or
 * 0, and _id is a plain key that AdminDao sets to 1 itself.
 */
package com.torsarix.android.apps.database;

/**
 * v5: 관리자 설정 한 줄 (AdminDao).
 */
public class AdminValuesContract {
    public static final String TABLE = "admin_values";
    public static final String CREATE = "CREATE TABLE " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY, "
            + "is_debug INTEGER, "
            + "is_test INTEGER, "
            + "is_real_server INTEGER, "
            + "is_map_update INTEGER, "
            + "push_key TEXT, "
            + "version TEXT, "
            + "sub_version TEXT)";
}
