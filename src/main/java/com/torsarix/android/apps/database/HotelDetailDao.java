/*
 * Reads and writes recently viewed hotels as HotelBookingParams, which maps a cursor row to an
 * object and an object to ContentValues. Lookups go by hotel id, and writes replace any row that
 * has the same id.
 */
package com.torsarix.android.apps.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsarix.android.apps.common.TorsaRixApp;

import java.util.ArrayList;

import app.booking.model.HotelBookingParams;

/**
 * 최근 본 해외 호텔. 호텔 id 가 같으면 덮어쓴다.
 * HotelRepository 는 context 없이 만들어질 수 있어 앱 context 를 쓴다.
 */
public class HotelDetailDao {

    public static HotelBookingParams get(Context context, String hotelId) {
        // A null id returns null at once, so the query never runs with a null selection argument.
        if (hotelId == null) {
            return null;
        }
        SQLiteDatabase db = TorsaRixDbHelper.getInstance(TorsaRixApp.getContext()).getReadableDatabase();
        Cursor cursor = db.query(HotelDetailContract.TABLE, null, "key_hotel_id=?", new String[] { hotelId }, null, null, null);
        try {
            // Only the first matching row is read; the UNIQUE column allows at most one.
            return cursor.moveToFirst() ? new HotelBookingParams(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public static void insert(Context context, HotelBookingParams hotel) {
        SQLiteDatabase db = TorsaRixDbHelper.getInstance(TorsaRixApp.getContext()).getWritableDatabase();
        // REPLACE deletes the old row and inserts a new one, so a revisited hotel gets a new,
        // higher _id.
        db.insertWithOnConflict(HotelDetailContract.TABLE, null, hotel.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void insert(Context context, ArrayList<HotelBookingParams> hotels) {
        // Each hotel is inserted one by one in list order; an empty list writes nothing.
        for (HotelBookingParams hotel : hotels) {
            insert(context, hotel);
        }
    }
}
