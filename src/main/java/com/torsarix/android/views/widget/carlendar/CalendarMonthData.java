/*
 * Builds the flat list of day cells for one month grid. Each call records the month key and clears
 * dayArray. It then adds TYPE_BLANK cells for the columns before day 1, followed by one cell per
 * day of the month. In the current month, days before today become TYPE_DISABLE and the rest
 * TYPE_NORMAL; in any other month every day is TYPE_NORMAL. The two public methods differ only in
 * how the CalendarDate for today is constructed.
 */
package com.torsarix.android.views.widget.carlendar;

import app.util.CalendarDate;

import java.util.ArrayList;

/**
 * Filename : CalendarMonthData.java
 * Function : 해당 달력을 만들기 위한 날짜 관련 데이터 구조를 생성
 */
public class CalendarMonthData {
    // Field
    // ===================================================================================================
    public CalendarWeekAdapter weekAdapter;
    public CalendarDayAdapter dayAdapter;
    public int monthKey = 0;
    public String title = "";
    /**
     * Cleared and refilled in place on every call, so anyone holding this list sees the new month;
     * the order is blank cells first, then day 1 upward.
     */
    public ArrayList<CalendarDate> dayArray = new ArrayList<>();

    //Public
    //===================================================================================================
    /**
     * monthKey 에 해당하는 달의 날짜 목록(dayArray)을 새로 채움
     */
    public void setDays(boolean isFuture, int monthKey) {
        this.monthKey = monthKey;
        dayArray.clear();
        CalendarDate firstDay = CalendarDate.getFirstDay(monthKey);
        CalendarDate lastDay = CalendarDate.getLastDay(monthKey);

        // 첫 주에서 1일 앞의 빈 칸
        if (firstDay.week != 1) {
            for (int i = 1; i < firstDay.week; i++) {
                CalendarDate tempDay = new CalendarDate();
                tempDay.setType(CalendarDate.TYPE_BLANK);
                dayArray.add(tempDay);
            }
        }

        CalendarDate today = new CalendarDate(isFuture);
        // 이번 달이면 오늘 이전 날짜는 type 2, 오늘부터는 type 0
        if (monthKey == today.getMonthKey()) {
            for (int i = 1; i < today.day; i++) {
                CalendarDate tempDay = new CalendarDate(firstDay.year, firstDay.month, i);
                tempDay.setType(CalendarDate.TYPE_DISABLE);
                dayArray.add(tempDay);
            }
            for (int i = today.day; i <= lastDay.day; i++) {
                CalendarDate tempDay = new CalendarDate(firstDay.year, firstDay.month, i);
                tempDay.setType(CalendarDate.TYPE_NORMAL);
                dayArray.add(tempDay);
            }
        } else {
            // Any other month, earlier or later, gets no disabled days; lastDay has the same year
            // and month as firstDay here.
            for (int i = 1; i <= lastDay.day; i++) {
                CalendarDate tempDay = new CalendarDate(lastDay.year, lastDay.month, i);
                tempDay.setType(CalendarDate.TYPE_NORMAL);
                dayArray.add(tempDay);
            }
        }
    }

    /**
     * monthKey 에 해당하는 달의 날짜 목록(dayArray)을 새로 채움
     */
    public void setDaysForFuture(int monthKey) {
        this.monthKey = monthKey;
        dayArray.clear();
        CalendarDate firstDay = CalendarDate.getFirstDay(monthKey);
        CalendarDate lastDay = CalendarDate.getLastDay(monthKey);

        // 첫 주에서 1일 앞의 빈 칸
        if (firstDay.week != 1) {
            for (int i = 1; i < firstDay.week; i++) {
                CalendarDate tempDay = new CalendarDate();
                tempDay.setType(CalendarDate.TYPE_BLANK);
                dayArray.add(tempDay);
            }
        }

        CalendarDate today = new CalendarDate();
        // 이번 달이면 오늘 이전 날짜는 type 2, 오늘부터는 type 0
        if (monthKey == today.getMonthKey()) {
            for (int i = 1; i < today.day; i++) {
                CalendarDate tempDay = new CalendarDate(firstDay.year, firstDay.month, i);
                tempDay.setType(CalendarDate.TYPE_DISABLE);
                dayArray.add(tempDay);
            }
            for (int i = today.day; i <= lastDay.day; i++) {
                CalendarDate tempDay = new CalendarDate(firstDay.year, firstDay.month, i);
                tempDay.setType(CalendarDate.TYPE_NORMAL);
                dayArray.add(tempDay);
            }
        } else {
            for (int i = 1; i <= lastDay.day; i++) {
                CalendarDate tempDay = new CalendarDate(lastDay.year, lastDay.month, i);
                tempDay.setType(CalendarDate.TYPE_NORMAL);
                dayArray.add(tempDay);
            }
        }
    }
}
