/*
 * Opens the app's SQLite database through one shared helper and builds its schema by running
 * numbered steps in order. migrate runs each step whose version is above oldVersion, so a new
 * install (onCreate passes 1) runs every step, while an upgrade from 4 runs only the v5 and v6
 * steps.
 */
package com.torsarix.android.apps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TorsaRixDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "torsarix.db";
	private static final int DB_VERSION = 6;

	private static TorsaRixDbHelper instance = null;

	private TorsaRixDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	private void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {

		//---------- migration logic ----------//
		if(oldVersion < 2) {
			db.execSQL(HotelDetailContract.CREATE);
		}

		//--- v3
		if(oldVersion < 3) {
			db.execSQL("DROP TABLE IF EXISTS search_history");
			db.execSQL(SearchHistoryContract.CREATE);
		}

		//--- v5 Add table...
		if(oldVersion < 5) {
			db.execSQL("DROP TABLE IF EXISTS admin_values");
			db.execSQL(AdminValuesContract.CREATE);
			AdminDao.init(db);
		}

        //--- v6 Add table...
        if(oldVersion < 6) {
            db.execSQL("DROP TABLE IF EXISTS search_word");
            db.execSQL(SearchWordContract.CREATE);
        }
	}

	/**
	 * The first Context passed is kept for the app's lifetime; later calls return the same helper
	 * and ignore their argument.
	 */
	public static synchronized TorsaRixDbHelper getInstance(Context ctx) {
		if (instance == null)
			instance = new TorsaRixDbHelper(ctx);

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		migrate(db, 1, DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		migrate(db, oldVersion, newVersion);
	}

}
