/*
 * Callback fired by CalendarDayAdapter when a non-blank day cell is tapped.
 */
package com.torsarix.android.views.widget.carlendar;

import app.util.CalendarDate;

public interface OnDayClickListener {
    void onSelected(CalendarDayAdapter adapter, CalendarDate day, int type);
}
