/*
 * Shows either a check-in/check-out pair with a night count or a single future date, chosen by
 * setMode, and reports taps on those boxes to an OnInOutClickListener. setMode must be called
 * first: it inflates the layout for the mode, builds the matching holder of views and resets the
 * stored dates. The setDate, setStyle, setMargin and setCheckOutSelect calls then write into those
 * views. The setDate overloads copy the given dates into fields, update the labels, the today
 * marker and an optional night count, and catch and log errors from the view updates.
 */
package com.torsarix.android.views.widget.carlendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.android.R;
import app.util.CalendarDate;
import app.codec.DisplayUtils;
import app.log.Logger2;

public class STCheckInOutView extends LinearLayout {
    private String TAG = "STCheckInOutView";

    private Context context;

    /**
     * Source codes passed to OnInOutClickListener.onClicked, telling which box was tapped.
     */
    public static final int CLICK_IN = 1;
    public static final int CLICK_OUT = 2;
    public static final int CLICK_FUTURE = 3;

    public static final int SELECT_TODAY = 1;
    public static final int SELECT_FUTURE = 2;

    public static final int MODE_NOMAL = 0;
    public static final int MODE_FUTURE = 1;

    /**
     * Indexed by mode: MODE_NOMAL (0) inflates the check-in/out layout, MODE_FUTURE (1) the
     * single-date layout.
     */
    public static final int[] RES_IDS = {
            R.layout.view_check_inout,
            R.layout.view_future_date
    };

    private int mode = MODE_NOMAL;

    private CalendarDate checkInDate;
    private CalendarDate checkOutDate;
    private CalendarDate futureDate;
    /**
     * setMode builds only the holder for the current mode; the other keeps whatever an earlier
     * setMode assigned, or null.
     */
    private CheckInOutViews checkInOutViews;
    private FutureDateViews futureDateViews;

    private OnInOutClickListener clickListener;

    public STCheckInOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The three getters call toString on the stored date, so setMode or a setDate call must have
     * assigned it first.
     */
    public String getCheckInDate() {
        return checkInDate.toString();
    }

    public String getCheckOutDate() {
        return checkOutDate.toString();
    }

    public String getFutureDate() {
        return futureDate.toString();
    }

    /**
     * Swaps which of the two check-out panels is visible; exactly one is shown after the call.
     */
    public void setCheckOutSelect(boolean showSelect) {
        if (showSelect) {
            checkInOutViews.rl_check_out_date_select.setVisibility(VISIBLE);
            checkInOutViews.rl_check_out_date_data.setVisibility(GONE);
        }
        else {
            checkInOutViews.rl_check_out_date_select.setVisibility(GONE);
            checkInOutViews.rl_check_out_date_data.setVisibility(VISIBLE);
        }
    }

    /**
     * Re-renders the stored check-in and check-out with the MM-dd pattern and the night count. The
     * 4-argument setDate builds new objects from its inputs first, so passing the fields
     * themselves works.
     */
    public void setDate() {
        this.setDate("MM-dd", checkInDate, checkOutDate, true);
        this.invalidate();
    }

    public void setDate(String pattern, CalendarDate date) {
        // Compared with the new future date to decide whether the today label shows.
        CalendarDate toDay = new CalendarDate(true);

        try {
            if (date != null) {
                // Stores a new CalendarDate built from the given date's value rather than the
                // caller's object.
                futureDate = new CalendarDate(date.getDate());

                if (toDay.equals(futureDate)) {
                    futureDateViews.tv_future_date_today.setVisibility(VISIBLE);
                }
                else {
                    futureDateViews.tv_future_date_today.setVisibility(GONE);
                }

                futureDateViews.tv_future_date.setText(futureDate.toString(pattern));
                futureDateViews.tv_future_date_week.setText(futureDate.toString("(E)"));
            }
            else {
                // A null date resets the field to a default CalendarDate but leaves the text views
                // showing the previous date.
                futureDate = new CalendarDate();
            }
        }
        catch(Exception e) { Log.e(TAG, "setDate Error ___ " + e); }

        this.invalidate();
    }

    public void setDate(String pattern, CalendarDate checkIn, CalendarDate checkOut, boolean showDays) {
        // Unlike the 5-argument overload, today here is the no-argument CalendarDate, compared
        // against the stored copy.
        CalendarDate toDay = new CalendarDate();

        // These are built before the try block, so a null checkIn or checkOut throws to the caller
        // instead of being logged.
        this.checkInDate = new CalendarDate(checkIn.getDate());
        this.checkOutDate = new CalendarDate(checkOut.getDate());

        try {
            if (toDay.equals(this.checkInDate)) {
                checkInOutViews.rl_check_in_date_two_hours.setVisibility(View.GONE);
                checkInOutViews.rl_check_in_date_data.setVisibility(View.VISIBLE);
                checkInOutViews.tv_check_in_date_today.setVisibility(VISIBLE);
            }
            else {
                // For a day other than today, only the label is hidden and rl_check_in_date is
                // shown; the two-hour and data panels keep their current visibility.
                checkInOutViews.tv_check_in_date_today.setVisibility(GONE);
                checkInOutViews.rl_check_in_date.setVisibility(VISIBLE);
            }

            checkInOutViews.tv_check_in_date.setText(this.checkInDate.toString(pattern));
            checkInOutViews.tv_check_in_date_week.setText(this.checkInDate.toString("(E)"));

            checkInOutViews.tv_check_out_date.setText(this.checkOutDate.toString(pattern));
            checkInOutViews.tv_check_out_date_week.setText(this.checkOutDate.toString("(E)"));

            if (showDays) {
                checkInOutViews.tv_check_days.setVisibility(VISIBLE);

                // The count comes from CalendarDate.getDuringDayCount and is shown with the 박
                // suffix appended, so a count of 3 reads "3박".
                int days = CalendarDate.getDuringDayCount(this.checkInDate, this.checkOutDate);
                checkInOutViews.tv_check_days.setText(days + "박");
            }
            else {
                checkInOutViews.tv_check_days.setVisibility(GONE);
            }
        }
        catch(Exception e) { Log.e(TAG, "setDate Error ___ " + e); }

        this.invalidate();
    }

    /**
     * Works like the 4-argument version, but the check-in box has three states: a two-hour panel,
     * dates with a today label, or dates without it.
     */
    public void setDate(String pattern, CalendarDate checkIn, CalendarDate checkOut, boolean showDays, boolean twoHourFlag) {
        // twoHourFlag also chooses how today is built, so both the comparison and the two-hour
        // check depend on it.
        CalendarDate toDay = new CalendarDate(twoHourFlag);
        CalendarDate emptyDate = new CalendarDate();

        // Runs outside the try block and calls toString on both arguments.
        Logger2.error("toDay:" + toDay.toString() + ", checkIn:" + checkIn.toString() + ", checkOut:" + checkOut.toString());

        this.checkInDate = new CalendarDate(checkIn.getDate());
        this.checkOutDate = new CalendarDate(checkOut.getDate());

        try {
            // Compared with the caller's checkIn object, not the stored copy.
            if (toDay.equals(checkIn) == true) {
                // The two-hour panel replaces the date text only when
                // CalendarDate.isTwoHourToday() is true and the caller passed the flag. Otherwise
                // today shows dates with the today label.
                if (CalendarDate.isTwoHourToday() == true && twoHourFlag == true) {
                    checkInOutViews.rl_check_in_date_two_hours.setVisibility(View.VISIBLE);
                    checkInOutViews.rl_check_in_date_data.setVisibility(View.GONE);
                }
                else {
                    checkInOutViews.rl_check_in_date_two_hours.setVisibility(View.GONE);
                    checkInOutViews.rl_check_in_date_data.setVisibility(View.VISIBLE);
                    checkInOutViews.tv_check_in_date_today.setVisibility(VISIBLE);
                }
            }
            else if (emptyDate.equals(checkIn) == false) {
                // A check-in that is neither today nor equal to a default CalendarDate shows dates
                // without the today label.
                checkInOutViews.rl_check_in_date_two_hours.setVisibility(View.GONE);
                checkInOutViews.tv_check_in_date_today.setVisibility(GONE);
                checkInOutViews.rl_check_in_date_data.setVisibility(VISIBLE);
            }
            else {
                // A check-in equal to a default CalendarDate but not to today still shows the
                // today label.
                checkInOutViews.rl_check_in_date_two_hours.setVisibility(View.GONE);
                checkInOutViews.rl_check_in_date_data.setVisibility(VISIBLE);
                checkInOutViews.tv_check_in_date_today.setVisibility(VISIBLE);
            }

            checkInOutViews.tv_check_in_date.setText(this.checkInDate.toString(pattern));
            checkInOutViews.tv_check_in_date_week.setText(this.checkInDate.toString("(E)"));

            checkInOutViews.tv_check_out_date.setText(this.checkOutDate.toString(pattern));
            checkInOutViews.tv_check_out_date_week.setText(this.checkOutDate.toString("(E)"));

            if (showDays) {
                checkInOutViews.tv_check_days.setVisibility(VISIBLE);

                int days = CalendarDate.getDuringDayCount(this.checkInDate, this.checkOutDate);
                checkInOutViews.tv_check_days.setText(days + "박");
            }
            else {
                checkInOutViews.tv_check_days.setVisibility(GONE);
            }
        }
        catch(Exception e) { Log.e(TAG, "setDate Error ___ " + e); }

        this.invalidate();
    }

    public void setDate(String pattern, String title, CalendarDate date) {
        // The title is set outside any try block, so this overload needs MODE_FUTURE to have been
        // set up.
        futureDateViews.tv_future_date_title.setText(title);
        setDate(pattern, date);
    }

    public void setDate(boolean twoHourFlag) {
        // With the flag set, both dates are rebuilt from CalendarDate(true) before rendering;
        // without it, the stored dates are rendered as they are.
        if (twoHourFlag) {
            checkInDate = new CalendarDate(true);
            checkOutDate = new CalendarDate(checkInDate, 1);
        }

        this.setDate("MM-dd", checkInDate, checkOutDate, true, twoHourFlag);
        this.invalidate();
    }

    /**
     * Arguments are in dp and converted to pixels. Inner values become the left and right margins
     * of the check-in layer, outer values those of the check-out layer, with top and bottom set to
     * 0.
     */
    public void setMargin(int innerLeft, int innerRight, int outerLeft, int outerRight) {
        int paddingLeft = DisplayUtils.dpToPx(this.context, innerLeft);
        int paddingRight = DisplayUtils.dpToPx(this.context, innerRight);
        try {
            // The cast expects RelativeLayout params on the layer; any exception is logged. Each
            // layer has its own try, so a failure on one does not skip the other.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) checkInOutViews.rl_check_in_layer.getLayoutParams();
            layoutParams.setMargins(paddingLeft, 0, paddingRight, 0);
            checkInOutViews.rl_check_in_layer.setLayoutParams(layoutParams);
        } catch (Exception e) { Log.e(TAG, "setMargin Error ___ " + e); }

        paddingLeft = DisplayUtils.dpToPx(this.context, outerLeft);
        paddingRight = DisplayUtils.dpToPx(this.context, outerRight);
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) checkInOutViews.rl_check_out_layer.getLayoutParams();
            layoutParams.setMargins(paddingLeft, 0, paddingRight, 0);
            checkInOutViews.rl_check_out_layer.setLayoutParams(layoutParams);
        } catch (Exception e) { Log.e(TAG, "setMargin Error ___ " + e); }
    }

    public void setMode(int mode) {
        // Clears the previous layout so that after a mode switch only one inflated layout remains
        // as a child.
        this.removeAllViews();
        this.mode = mode;

        // mode indexes RES_IDS directly, so only MODE_NOMAL and MODE_FUTURE are accepted; any
        // other value throws ArrayIndexOutOfBoundsException.
        View layout = LayoutInflater.from(this.context).inflate(RES_IDS[mode], null);

        if (this.mode == MODE_NOMAL) {
            // Switching to MODE_NOMAL resets the pair: check-in to a default CalendarDate and
            // check-out derived from it with CalendarDate(checkInDate, 1).
            this.checkInDate = new CalendarDate();
            this.checkOutDate = new CalendarDate(checkInDate, 1);
            this.checkInOutViews = new CheckInOutViews(layout);
        }
        else {
            this.futureDate = new CalendarDate();
            this.futureDateViews = new FutureDateViews(layout);
        }

        this.addView(layout);
    }

    public void setOnInOutClickListener(OnInOutClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Shows or hides the arrow beside each box; it needs the MODE_NOMAL holder.
     */
    public void setStyle(boolean checkIn, boolean checkOut) {
        if (checkIn) checkInOutViews.iv_check_in_arrow.setVisibility(VISIBLE);
        else checkInOutViews.iv_check_in_arrow.setVisibility(GONE);

        if (checkOut) checkInOutViews.iv_check_out_arrow.setVisibility(VISIBLE);
        else checkInOutViews.iv_check_out_arrow.setVisibility(GONE);
    }

    /**
     * Only updates the stored dates for the current mode; nothing on screen changes until a
     * setDate call renders them.
     */
    public void setTwoHourToday() {
        if (mode == MODE_NOMAL) {
            checkInDate = new CalendarDate(true);
            checkOutDate = new CalendarDate(checkInDate, 1);
        }
        else {
            futureDate = new CalendarDate(true);
        }
    }

    /**
     * source is one of CLICK_IN, CLICK_OUT or CLICK_FUTURE; for CLICK_FUTURE the first date is the
     * future date and checkOut is null.
     */
    public interface OnInOutClickListener {
        void onClicked(View view, int source, CalendarDate checkIn, CalendarDate checkOut);
    }

    /**
     * Looks up every view of the check-in/out layout once and wires the two boxes to the click
     * listener.
     */
    private class CheckInOutViews {
        public RelativeLayout rl_check_in;
        public RelativeLayout rl_check_in_layer;
        public RelativeLayout rl_check_in_date_two_hours;
        public RelativeLayout rl_check_in_date_data;
        public RelativeLayout rl_check_in_date;
        public TextView tv_check_in_title;
        public TextView tv_check_in_date_today;
        public TextView tv_check_in_date;
        public TextView tv_check_in_date_week;
        public ImageView iv_check_in_arrow;

        public RelativeLayout rl_check_out;
        public RelativeLayout rl_check_out_layer;
        public RelativeLayout rl_check_out_date_select;
        public RelativeLayout rl_check_out_date_data;
        public RelativeLayout rl_check_out_title;
        public TextView tv_check_out_title;
        public TextView tv_check_out_date;
        public TextView tv_check_out_date_week;
        public ImageView iv_check_out_arrow;

        public TextView tv_check_days;

        public CheckInOutViews(View view) {
            rl_check_in = (RelativeLayout) view.findViewById(R.id.rl_check_in);
            rl_check_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener and both dates are read from the outer view at tap time, so a
                    // listener set or dates changed after setMode are still used.
                    if (clickListener != null) {
                        Logger2.error("CLICK_IN=checkIn:" + checkInDate + ", checkOut:" + checkOutDate);
                        clickListener.onClicked(view, CLICK_IN, checkInDate, checkOutDate);
                    }
                }
            });
            rl_check_in_layer = (RelativeLayout) view.findViewById(R.id.rl_check_in_layer);
            rl_check_in_date_two_hours = (RelativeLayout) view.findViewById(R.id.rl_check_in_date_two_hours);
            rl_check_in_date_data = (RelativeLayout) view.findViewById(R.id.rl_check_in_date_data);
            rl_check_in_date = (RelativeLayout) view.findViewById(R.id.rl_check_in_date);
            tv_check_in_title = (TextView) view.findViewById(R.id.tv_check_in_title);
            tv_check_in_date_today = (TextView) view.findViewById(R.id.tv_check_in_date_today);
            tv_check_in_date = (TextView) view.findViewById(R.id.tv_check_in_date);
            tv_check_in_date_week = (TextView) view.findViewById(R.id.tv_check_in_date_week);
            iv_check_in_arrow = (ImageView) view.findViewById(R.id.iv_check_in_arrow);

            rl_check_out = (RelativeLayout) view.findViewById(R.id.rl_check_out);
            rl_check_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        Logger2.error("CLICK_OUT=checkIn:" + checkInDate + ", checkOut:" + checkOutDate);
                        clickListener.onClicked(view, CLICK_OUT, checkInDate, checkOutDate);
                    }
                }
            });
            rl_check_out_layer = (RelativeLayout) view.findViewById(R.id.rl_check_out_layer);
            rl_check_out_date_select = (RelativeLayout) view.findViewById(R.id.rl_check_out_date_select);
            rl_check_out_date_data = (RelativeLayout) view.findViewById(R.id.rl_check_out_date_data);
            rl_check_out_title = (RelativeLayout) view.findViewById(R.id.rl_check_out_title);
            tv_check_out_title = (TextView) view.findViewById(R.id.tv_check_out_title);
            tv_check_out_date = (TextView) view.findViewById(R.id.tv_check_out_date);
            tv_check_out_date_week = (TextView) view.findViewById(R.id.tv_check_out_date_week);
            iv_check_out_arrow = (ImageView) view.findViewById(R.id.iv_check_out_arrow);

            tv_check_days = (TextView) view.findViewById(R.id.tv_check_days);
        }
    }

    /**
     * Holds the single-date layout's views; tapping its box reports CLICK_FUTURE with the current
     * futureDate.
     */
    private class FutureDateViews {
        public RelativeLayout rl_future_date;
        public TextView tv_future_date_title;
        public TextView tv_future_date_today;
        public TextView tv_future_date;
        public TextView tv_future_date_week;

        public FutureDateViews(View view) {
            rl_future_date = (RelativeLayout) view.findViewById(R.id.rl_future_date);
            rl_future_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClicked(view, CLICK_FUTURE, futureDate, null);
                    }
                }
            });

            tv_future_date_title = (TextView) view.findViewById(R.id.tv_future_date_title);
            tv_future_date_today = (TextView) view.findViewById(R.id.tv_future_date_today);
            tv_future_date = (TextView) view.findViewById(R.id.tv_future_date);
            tv_future_date_week = (TextView) view.findViewById(R.id.tv_future_date_week);
        }
    }
}
