/*
 * Adapter that puts each String item into the TextView of an item_calendar_week row. Its overrides
 * give ViewHolderAdapter three things: the layout to inflate, a WeekHolder built from each
 * inflated view, and the binding step that sets the text.
 */
package com.torsarix.android.views.widget.carlendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.adapter.ViewHolderAdapter;

import java.util.ArrayList;

/**
 * Filename : CalendarWeekAdapter.java
 * Function : 달력 속에서의 주(Row)
 */
public class CalendarWeekAdapter extends ViewHolderAdapter<CalendarWeekAdapter.WeekHolder, String> {

    public CalendarWeekAdapter(Context context, ArrayList<String> items) {
        super(context, items);
    }

    @Override
    protected WeekHolder createHolder(View v) {
        return new WeekHolder(v);
    }

    @Override
    protected void bindView(WeekHolder holder, String item, int position, ViewGroup vg) {
        holder.rl_item_calendar_week.setText(item);
    }

    @Override
    protected int getInflateLayoutResource() {
        return R.layout.item_calendar_week;
    }

    /**
     * Keeps the single TextView found when the view is inflated, so bindView only sets its text.
     */
    public class WeekHolder {
        public TextView rl_item_calendar_week;
        public WeekHolder(View v) {
            rl_item_calendar_week = (TextView)v.findViewById(R.id.rl_item_calendar_week);
        }
    }
}
