/*
 * Renders a list of months, each row showing a title, a weekday header grid and a day grid. The
 * row builds no content itself. It plugs in the text and the two adapters already held by that
 * month's CalendarMonthData, so changes made through those adapters show up in the grids.
 */
package com.torsarix.android.views.widget.carlendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.adapter.ViewHolderAdapter;

import java.util.ArrayList;

public class CalendarMonthAdapter extends ViewHolderAdapter<CalendarMonthAdapter.CalendarMonthHolder, CalendarMonthData> {
    public CalendarMonthAdapter(Context context, ArrayList<CalendarMonthData> dataList) {
        super(context, dataList);
    }

    @Override
    protected CalendarMonthHolder createHolder(View view) { return new CalendarMonthHolder(view); }

    @Override
    protected void bindView(CalendarMonthHolder viewHolder, CalendarMonthData data, int position, ViewGroup parent) {
        viewHolder.tv_item_calendar_title.setText(data.title);
        // Adapters are set on every bind, so each bound row shows the grids of the month passed
        // in.
        viewHolder.gv_item_calendar_week.setAdapter(data.weekAdapter);
        viewHolder.gv_item_calendar_days.setAdapter(data.dayAdapter);
    }

    @Override
    protected int getInflateLayoutResource() {
        return R.layout.item_calendar;
    }

    public class CalendarMonthHolder {
        public TextView tv_item_calendar_title;
        public GridView gv_item_calendar_week;
        public STCalendarGridView gv_item_calendar_days;

        public CalendarMonthHolder(View view) {
            tv_item_calendar_title = (TextView) view.findViewById(R.id.tv_item_calendar_title);
            gv_item_calendar_week = (GridView) view.findViewById(R.id.gv_item_calendar_week);

            gv_item_calendar_days = (STCalendarGridView) view.findViewById(R.id.gv_item_calendar_days);
            // Called once when the holder is created, not on each bind.
            gv_item_calendar_days.setExpanded(true);
        }
    }
}
