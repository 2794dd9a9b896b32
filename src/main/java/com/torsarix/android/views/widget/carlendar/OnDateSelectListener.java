/*
 * Callbacks for a first picked date and a finished check-in/check-out pair.
 */
package com.torsarix.android.views.widget.carlendar;

import app.util.CalendarDate;

public interface OnDateSelectListener {
    void onFirstSelect(CalendarDate date);
    void onSelected(CalendarDate checkIn, CalendarDate checkOut, int startPosition);
}
