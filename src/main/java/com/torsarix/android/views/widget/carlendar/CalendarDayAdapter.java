/*
 * Binds each day of a month grid to a cell: a tappable box with the day number, plus left and
 * right half panels. The day's type sets the text color, a round selection drawable on the number,
 * and which halves get the selection color. This lets a check-in, the days between and a check-out
 * form one continuous band. Taps go to the listener set with setListener, which also receives this
 * adapter so it can tell which month was tapped.
 */
package com.torsarix.android.views.widget.carlendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.adapter.ViewHolderAdapter;
import app.util.CalendarDate;

import java.util.ArrayList;

public class CalendarDayAdapter extends ViewHolderAdapter<CalendarDayAdapter.CalendarDayHolder, CalendarDate> {
    /**
     * Null until setListener is called; until then taps are ignored.
     */
    private OnDayClickListener dayListener;

    public CalendarDayAdapter(Context context, ArrayList<CalendarDate> dayList) {
        super(context, dayList);
    }

    @Override
    protected CalendarDayHolder createHolder(View view) { return new CalendarDayHolder(view); }

    @Override
    protected void bindView(CalendarDayHolder viewHolder, final CalendarDate date, int position, ViewGroup parent) {
        // type 1 cells show no day number and are not clickable
        if (date.type != CalendarDate.TYPE_BLANK) {
            viewHolder.rl_item_calendar_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dayListener != null) {
                        // date.type is read when the tap happens, not when the cell was bound, so
                        // the listener sees the type as it stands after any later change to the
                        // item.
                        dayListener.onSelected(CalendarDayAdapter.this, date, date.type);
                    }
                }
            });

            viewHolder.tv_item_calendar_day.setText("" + date.day);

            // Not every case sets all three of text color, number background and half panels.
            // DISABLE keeps the number's drawable, TODAY sets only the drawable and CHECK_BETWWEEN
            // only the panels, so untouched properties stay as the holder last showed them.
            switch (date.type) {
                case CalendarDate.TYPE_NORMAL:
                    viewHolder.tv_item_calendar_day.setTextColor(Color.BLACK);
                    viewHolder.tv_item_calendar_day.setBackgroundResource(0);
                    viewHolder.setBackgroundColor(CalendarDayHolder.BG_NONE);
                    break;

                case CalendarDate.TYPE_DISABLE:
                    viewHolder.tv_item_calendar_day.setTextColor(Color.LTGRAY);
                    viewHolder.setBackgroundColor(CalendarDayHolder.BG_NONE);
                    break;

                case CalendarDate.TYPE_TODAY:
                    viewHolder.tv_item_calendar_day.setBackgroundResource(R.drawable.calendar_day_selected);
                    break;

                case CalendarDate.TYPE_CHECK_IN:
                case CalendarDate.TYPE_CHECK_OUT:
                    viewHolder.tv_item_calendar_day.setBackgroundResource(R.drawable.calendar_day_selected);
                    viewHolder.tv_item_calendar_day.setTextColor(Color.WHITE);
                    viewHolder.setBackgroundColor(CalendarDayHolder.BG_NONE);
                    break;

                // Days inside the range get no drawable on the number, only both half panels in
                // the selection color.
                case CalendarDate.TYPE_CHECK_BETWWEEN:
                    viewHolder.setBackgroundColor(CalendarDayHolder.BG_CENTER);
                    break;

                // Check-in of a complete range: the right half is shaded so the band runs on
                // toward the following days.
                case CalendarDate.TYPE_CHECK_IN_CMPL:
                    viewHolder.tv_item_calendar_day.setBackgroundResource(R.drawable.calendar_day_selected);
                    viewHolder.tv_item_calendar_day.setTextColor(Color.WHITE);

                    viewHolder.setBackgroundColor(CalendarDayHolder.BG_LEFT);
                    break;

                // Check-out of a complete range: the left half is shaded so the band joins the
                // preceding days.
                case CalendarDate.TYPE_CHECK_OUT_CMPL:
                    viewHolder.tv_item_calendar_day.setBackgroundResource(R.drawable.calendar_day_selected);
                    viewHolder.tv_item_calendar_day.setTextColor(Color.WHITE);

                    viewHolder.setBackgroundColor(CalendarDayHolder.BG_RIGHT);
                    break;

                default:
                    break;
            }
        }
        else {
            // Only the text is reset here; colors, drawables, panels and any click listener stay
            // as they were on this holder.
            viewHolder.tv_item_calendar_day.setText("");
        }
    }

    @Override
    protected int getInflateLayoutResource() {
        return R.layout.item_calendar_day;
    }

    public void setListener(OnDayClickListener listener) { dayListener = listener; }

    /**
     * Holds the cell's views, looked up once per inflated item; setBackgroundColor colors the left
     * and right half panels to draw the range band across cells.
     */
    public class CalendarDayHolder {
        public static final int BG_NONE = 0;
        public static final int BG_LEFT = 1;
        public static final int BG_CENTER = 2;
        public static final int BG_RIGHT = 3;

        public RelativeLayout rl_item_calendar_box;
        public TextView tv_item_calendar_day;
        public RelativeLayout rl_item_calendar_box_left;
        public RelativeLayout rl_item_calendar_box_right;

        public CalendarDayHolder(View view) {
            rl_item_calendar_box = (RelativeLayout) view.findViewById(R.id.rl_item_calendar_box);
            tv_item_calendar_day = (TextView) view.findViewById(R.id.tv_item_calendar_day);

            rl_item_calendar_box_left = (RelativeLayout) view.findViewById(R.id.rl_item_calendar_box_left);
            rl_item_calendar_box_right = (RelativeLayout) view.findViewById(R.id.rl_item_calendar_box_right);
        }

        /**
         * Maps a BG_ value to the colors of the two halves: NONE leaves both plain, LEFT shades
         * the right half, CENTER shades both and RIGHT shades the left half; any other value
         * changes nothing.
         */
        public void setBackgroundColor(int bgType) {
            switch(bgType) {
                case BG_NONE:
                    rl_item_calendar_box_left.setBackgroundResource(R.color.calendar_background);
                    rl_item_calendar_box_right.setBackgroundResource(R.color.calendar_background);
                    break;

                case BG_LEFT:
                    rl_item_calendar_box_left.setBackgroundResource(R.color.calendar_background);
                    rl_item_calendar_box_right.setBackgroundResource(R.color.calendar_select);
                    break;

                case BG_CENTER:
                    rl_item_calendar_box_left.setBackgroundResource(R.color.calendar_select);
                    rl_item_calendar_box_right.setBackgroundResource(R.color.calendar_select);
                    break;

                case BG_RIGHT:
                    rl_item_calendar_box_left.setBackgroundResource(R.color.calendar_select);
                    rl_item_calendar_box_right.setBackgroundResource(R.color.calendar_background);
                    break;
            }
        }
    }
}
