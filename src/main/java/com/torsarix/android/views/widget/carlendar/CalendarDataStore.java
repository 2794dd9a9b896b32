/*
 * Keeps, per month position, a day list and the adapter that renders it, plus shared selection
 * fields (check-in, check-out, a count and a first-pick flag) that callers read and write
 * directly. put registers a list and its adapter under one key. clear walks every registered key,
 * resets the day types, then pushes each list back into its adapter and refreshes it.
 */
package com.torsarix.android.views.widget.carlendar;

import android.util.SparseArray;

import app.util.CalendarDate;

import java.util.ArrayList;

public class CalendarDataStore {
    public boolean isFirst = false;
    public int duringCount = 0;
    public CalendarDate checkInDay;
    public CalendarDate checkOutDay;
    public SparseArray<CalendarDayAdapter> adapterArray = new SparseArray<>();
    public SparseArray<ArrayList<CalendarDate>> dayArray = new SparseArray<>();

    public CalendarDataStore() {

    }

    public void clear() {
        for(int i = 0; i < adapterArray.size(); i++) {
            int key = adapterArray.keyAt(i);
            clear(key);
        }
    }

    public void clear(int position) {
        ArrayList<CalendarDate> items = dayArray.get(position);
        if (items != null) {
            for (CalendarDate day : items) {
                // reset every day except types 2 and 1
                if ((day.type != CalendarDate.TYPE_DISABLE)
                        && (day.type != CalendarDate.TYPE_BLANK)) {
                    day.type = CalendarDate.TYPE_NORMAL;
                }
            }

            // The adapter is looked up under the same key as the list, so clear(position) expects
            // put to have stored both.
            CalendarDayAdapter dayAdapter = adapterArray.get(position);
            dayAdapter.set(items);
            dayAdapter.notifyDataSetChanged();
        }
    }

    public void put(int position, CalendarDayAdapter adapter, ArrayList<CalendarDate> dayList) {
        adapterArray.put(position, adapter);
        dayArray.put(position, dayList);
    }
}
