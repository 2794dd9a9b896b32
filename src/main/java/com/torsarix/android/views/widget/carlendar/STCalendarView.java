/*
 * A ListView of month blocks used as a date picker for a single date or a check-in/check-out
 * range. setMaxMonth builds the months and registers each month's day list and day adapter in a
 * CalendarDataStore under its month key. That method must run before any date is set or tapped.
 * Day taps come back through onSelected, which either marks one date or runs a two-tap
 * check-in/check-out sequence. duringDays rewrites day types across the affected months and
 * refreshes their adapters. The setDate methods apply a date programmatically and scroll to its
 * month.
 */
package com.torsarix.android.views.widget.carlendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import app.log.Logger2;
import app.util.CalendarDate;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class STCalendarView extends ListView implements OnDayClickListener {
    private CalendarMonthAdapter monthAdapter; // main adapter
    private ArrayList<CalendarMonthData> months;
    /**
     * Holds the day lists and day adapters by month key, together with the current check-in,
     * check-out, pending flag and night count.
     */
    private CalendarDataStore dateStore;
    /**
     * Seven weekday labels starting with Sunday, shared by every month's CalendarWeekAdapter.
     */
    private static final ArrayList<String> WEEK_NAMES = new ArrayList<String>();
    private OnDateSelectListener selectionListener;
    private Context context;
    /**
     * Set only by the setDate variants; when true, each tap marks one check-in date and no range
     * is built.
     */
    private boolean isSingleDate = false;

    public STCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        dateStore = new CalendarDataStore();
        months = new ArrayList<>();
        monthAdapter = new CalendarMonthAdapter(context, months);
        setAdapter(monthAdapter);
    }

    static {
        WEEK_NAMES.add("일");
        WEEK_NAMES.add("월");
        WEEK_NAMES.add("화");
        WEEK_NAMES.add("수");
        WEEK_NAMES.add("목");
        WEEK_NAMES.add("금");
        WEEK_NAMES.add("토");
    }

    @SuppressWarnings("ConstantConditions")
    public int duringDays(final CalendarDate checkInDate, final CalendarDate checkOutDate) {

        int checkInKey;
        int checkOutKey;

        if (checkInDate == null || checkOutDate == null) {
            return 0;
        }

        checkInKey = checkInDate.getMonthKey();
        checkOutKey = checkOutDate.getMonthKey();

        // 체크인, 체크아웃 날짜가 같은달
        if (checkInKey == checkOutKey) {
            ArrayList<CalendarDate> days = dateStore.dayArray.get(checkInKey);
            if (days != null) {
                for (CalendarDate date : days) {
                    if (date.type == CalendarDate.TYPE_DISABLE
                            || date.type == CalendarDate.TYPE_BLANK) {
                        // 이미 추가한 블럭은 그대로 둔다
                    } else {
                        // 체크인 이면
                        if (date.equals(checkInDate)) {
                            date.type = CalendarDate.TYPE_CHECK_IN_CMPL;
                        } else if (date.equals(checkOutDate)) { // 체크아웃 이면
                            date.type = CalendarDate.TYPE_CHECK_OUT_CMPL;
                        } else if (date.after(checkInDate) && date.before(checkOutDate)) { // 숙박일수 이면
                            date.type = CalendarDate.TYPE_CHECK_BETWWEEN;
                        }
                    }
                }

                // The adapter is assumed present wherever a day list is, since setMaxMonth
                // registers both in one put.
                CalendarDayAdapter dayAdapter = dateStore.adapterArray.get(checkInKey);
                dayAdapter.set(days);
                dayAdapter.notifyDataSetChanged();
            } else {
                Logger2.error("checkInKey is NULL");
            }
        } else { // 서로 다른달
            // Middle months are marked first; if the keys include the first or last month, those
            // are rewritten below, so their endpoint marks take effect last.
            ArrayList<Integer> monthKeys = CalendarDate.getDuringKeys(checkInDate, checkOutDate);

            // 중간 달
            for (int i : monthKeys) {
                ArrayList<CalendarDate> daysArray = dateStore.dayArray.get(i);
                // Months outside the range built by setMaxMonth are skipped.
                if (daysArray == null) continue;
                for (CalendarDate date : daysArray) {
                    if (date.type == CalendarDate.TYPE_DISABLE || date.type == CalendarDate.TYPE_BLANK) {
                        // 이미 추가한 블럭은 그대로 둔다
                    } else {
                        date.type = CalendarDate.TYPE_CHECK_BETWWEEN;
                    }
                }

                CalendarDayAdapter dayAdapter = dateStore.adapterArray.get(i);
                dayAdapter.set(daysArray);
                dayAdapter.notifyDataSetChanged();
            }

            // 첫달
            ArrayList<CalendarDate> firstArray = dateStore.dayArray.get(checkInKey);
            if (firstArray != null) {
                for (CalendarDate date : firstArray) {
                    if (date.type == CalendarDate.TYPE_DISABLE || date.type == CalendarDate.TYPE_BLANK) {
                        // 이미 추가한 블럭은 그대로 둔다
                    } else {
                        // 체크인 칸이면
                        if (date.equals(checkInDate)) {
                            date.type = CalendarDate.TYPE_CHECK_IN_CMPL;
                        } else { // 숙박일수 칸이면
                            // The check-out falls in a later month, so every selectable day after
                            // check-in in this month is inside the stay.
                            if (date.after(checkInDate)) {
                                date.type = CalendarDate.TYPE_CHECK_BETWWEEN;
                            }
                        }
                    }
                }

                CalendarDayAdapter dayAdapter = dateStore.adapterArray.get(checkInKey);
                dayAdapter.set(firstArray);
                dayAdapter.notifyDataSetChanged();
            }

            // 마지막달
            ArrayList<CalendarDate> lastArray = dateStore.dayArray.get(checkOutKey);
            if (lastArray != null) {
                for (CalendarDate date : lastArray) {
                    if (date.type == CalendarDate.TYPE_DISABLE || date.type == CalendarDate.TYPE_BLANK) {
                        // 이미 추가한 블럭은 그대로 둔다
                    } else {
                        // 숙박일수 칸이면
                        if (date.before(checkOutDate)) {
                            date.type = CalendarDate.TYPE_CHECK_BETWWEEN;
                        } else if (date.equals(checkOutDate)) { // 체크아웃 칸이면
                            date.type = CalendarDate.TYPE_CHECK_OUT_CMPL;
                        }
                    }
                }

                CalendarDayAdapter dayAdapter = dateStore.adapterArray.get(checkOutKey);
                dayAdapter.set(lastArray);
                dayAdapter.notifyDataSetChanged();
            }
        }

        return 0;
    }

    /**
     * Marks only the cell equal to the date, with TYPE_CHECK_OUT; no other cell is cleared or
     * changed.
     */
    public void duringDays(final CalendarDate date) {
        if (date == null) return;

        int checkInKey = date.getMonthKey();

        ArrayList<CalendarDate> days = dateStore.dayArray.get(checkInKey);
        if (days != null) {
            for (CalendarDate d : days) {
                if (d.type == CalendarDate.TYPE_DISABLE
                        || d.type == CalendarDate.TYPE_BLANK) {
                    // 이미 추가한 블럭은 그대로 둔다
                } else {
                    // 선택한 날짜이면
                    if (d.equals(date)) {
                        d.type = CalendarDate.TYPE_CHECK_OUT;
                    }
                }
            }

            CalendarDayAdapter dayAdapter = dateStore.adapterArray.get(checkInKey);
            dayAdapter.set(days);
            dayAdapter.notifyDataSetChanged();
        } else {
            Logger2.error("checkInKey is NULL");
        }
    }

    public CalendarDate getCheckInDate() {
        return dateStore.checkInDay;
    }

    public CalendarDate getCheckOutDate() {
        return dateStore.checkOutDay;
    }

    @Override
    public void onSelected(CalendarDayAdapter adapter, final CalendarDate date, final int type) {
        // Taps on disabled days are ignored in both modes.
        if (type == CalendarDate.TYPE_DISABLE) return;

        if(isSingleDate) {
            // Single mode passes the tapped cell object itself to the listener and leaves the
            // stored check-in and pending flag as they are.
            dateStore.clear();
            date.setType(CalendarDate.TYPE_CHECK_IN);
            adapter.notifyDataSetChanged();
            if (selectionListener != null) selectionListener.onFirstSelect(date);
        } else {
            // isFirst is true while a check-in is waiting for its check-out. The first tap sets
            // the check-in. A second tap on the same day is ignored. A second tap on an earlier
            // day restarts with that day as check-in. A later day completes the range and clears
            // the flag.
            if (!dateStore.isFirst) { // 첫번째 선택
                dateStore.clear();
                date.setType(CalendarDate.TYPE_CHECK_IN);
                adapter.notifyDataSetChanged();

                // A new CalendarDate is built from the tapped date, so the store keeps an object
                // separate from the cell whose type is changed.
                dateStore.checkInDay = new CalendarDate(date.getDate());
                dateStore.isFirst = true;

                if (selectionListener != null) selectionListener.onFirstSelect(dateStore.checkInDay);
            } else { // 두번째 선택
                if (date.equals(dateStore.checkInDay)) return; // 첫선택과 같은 날짜 선택할때 무시

                if (date.before(dateStore.checkInDay)) { // 선책한 날짜가 이전 날짜이면 새로 설정
                    dateStore.clear();

                    date.setType(CalendarDate.TYPE_CHECK_IN);
                    adapter.notifyDataSetChanged();

                    dateStore.checkInDay = new CalendarDate(date.getDate());
                    dateStore.isFirst = true;

                    if (selectionListener != null) selectionListener.onFirstSelect(dateStore.checkInDay);
                } else {
                    dateStore.checkOutDay = new CalendarDate(date.getDate());
                    date.setType(CalendarDate.TYPE_CHECK_OUT);

                    // 기간 표시
                    adapter.notifyDataSetChanged();

                    // 기간내 날짜 처리
                    duringDays(dateStore.checkInDay, dateStore.checkOutDay);

                    dateStore.isFirst = false;
                    dateStore.duringCount = CalendarDate.getDuringDayCount(dateStore.checkInDay, dateStore.checkOutDay);

                    if (selectionListener != null)
                        selectionListener.onSelected(dateStore.checkInDay, dateStore.checkOutDay, dateStore.duringCount);
                }
            }
        }
    }

    /**
     * Sets single mode so later taps also mark single dates, then scrolls to the position of the
     * date's month in dayArray. That position lines up with the months list because both are
     * filled in the same setMaxMonth loop.
     */
    public void setDate(final CalendarDate date) {
        isSingleDate = true;
        duringDays(date);

        invalidate();
        setSelection(dateStore.dayArray.indexOfKey(date.getMonthKey()));
    }

    /**
     * Sets the range without changing the pending-tap flag and without notifying the selection
     * listener.
     */
    public void setDate(final CalendarDate checkInDate, final CalendarDate checkOutDate) {
        isSingleDate = false;
        dateStore.checkInDay = new CalendarDate(checkInDate.getDate());
        dateStore.checkOutDay = new CalendarDate(checkOutDate.getDate());

        // 기간내 날짜 처리
        duringDays(dateStore.checkInDay, dateStore.checkOutDay);

        dateStore.duringCount = CalendarDate.getDuringDayCount(dateStore.checkInDay, dateStore.checkOutDay);

        invalidate();
        setSelection(dateStore.dayArray.indexOfKey(checkInDate.getMonthKey()));
    }

    /**
     * Builds maxCount months starting from a new CalendarDate(), with days set up for future dates
     * only. Every day adapter reports taps back to this view. Each call appends more months; it
     * does not replace the existing ones.
     */
    public void setMaxMonth(int maxCount){
        CalendarDate startDate = new CalendarDate();

        ArrayList<Integer> duringKeys = CalendarDate.getCalendarsMonthKeys(startDate, maxCount);
        for (int duringKey : duringKeys) {
            CalendarMonthData monthData = new CalendarMonthData();
            monthData.title = CalendarDate.toString("yyyy년 M월", duringKey);
            monthData.setDaysForFuture(duringKey);
            monthData.weekAdapter = new CalendarWeekAdapter(context, WEEK_NAMES);
            monthData.dayAdapter = new CalendarDayAdapter(context, monthData.dayArray);
            monthData.dayAdapter.setListener(this);

            dateStore.put(duringKey, monthData.dayAdapter, monthData.dayArray);

            months.add(monthData);
        }

        monthAdapter.notifyDataSetChanged();
    }

    public void setMaxMonth(boolean isOnlyFuture, int maxCount){
        // Like the other overload, but both the starting date and how the days are set up depend
        // on isOnlyFuture.
        ArrayList<Integer> duringKeys = CalendarDate.getCalendarsMonthKeys(new CalendarDate(isOnlyFuture), maxCount);
        for (int duringKey : duringKeys) {
            CalendarMonthData monthData = new CalendarMonthData();
            monthData.title = CalendarDate.toString("yyyy년 M월", duringKey);
            monthData.setDays(isOnlyFuture, duringKey);
            monthData.weekAdapter = new CalendarWeekAdapter(context, WEEK_NAMES);
            monthData.dayAdapter = new CalendarDayAdapter(context, monthData.dayArray);
            monthData.dayAdapter.setListener(this);

            dateStore.put(duringKey, monthData.dayAdapter, monthData.dayArray);

            months.add(monthData);
        }

        monthAdapter.notifyDataSetChanged();
    }

    /**
     * Receives onFirstSelect after a check-in tap, and onSelected with check-in, check-out and
     * night count after a completed range.
     */
    public void setOnCalendarSelectDataListener(OnDateSelectListener selectionListener){
        this.selectionListener = selectionListener;
    }
}
