/*
 * The UNIQUE constraint on the hotel id column is what lets a replace-on-conflict insert overwrite
 * an earlier visit.
 */
package com.torsarix.android.apps.database;

/**
 * v2: 최근 본 해외 호텔 (HotelDetailDao).
 */
public class HotelDetailContract {
    public static final String TABLE = "hotel_detail";
    public static final String CREATE = "CREATE TABLE " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "key_hotel_id TEXT UNIQUE, "
            + "key_hotel_name TEXT)";
}
