/*
 * Wraps a java.util.Calendar and copies its year, month (1–12), day and day of week into public
 * int fields. Every constructor first sets the calendar and then calls init to make that copy.
 * Static helpers build month lists, month keys (year * 100 + month), first and last days of a
 * month and day counts between dates. They do this by creating new instances from shifted Calendar
 * copies, so the instance passed in is never changed. Comparisons and formatting read the wrapped
 * calendar, time of day included, while equality reads only the copied fields.
 */
package app.util;

import app.log.Logger2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarDate {
    /**
     * Codes that can be stored in the type field through setType; nothing in this class reads them
     * back.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_BLANK = 1;
    public static final int TYPE_DISABLE = 2;

    public static final int TYPE_TODAY = 100;
    public static final int TYPE_CHECK_IN = 101;
    public static final int TYPE_CHECK_BETWWEEN = 102;
    public static final int TYPE_CHECK_OUT = 103;

    public static final int TYPE_CHECK_IN_CMPL = 104;
    public static final int TYPE_CHECK_OUT_CMPL = 105;

    public static final int TYPE_DAY = 200;
    public static final int TYPE_MONTH = 201;
    public static final int TYPE_YEAR = 202;

    /**
     * Holds the real date. The public fields below are copies of it, so writing to them does not
     * move the calendar, and getDate, comparisons and formatting do not see such writes.
     */
    private Calendar calendar = Calendar.getInstance();

    public int year = 1970;
    public int month = 1;
    public int day = 1;
    /**
     * Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday.
     */
    public int week = 0;

    public int type = 0;

    public CalendarDate() {
        calendar.setTime(new Date());
        init();
    }

    /**
     * ymd is a month key in the form year * 100 + month, as getMonthKey returns, so 202403 gives 1
     * March 2024. Only year, month and day are set, so the time of day stays the moment of
     * construction.
     */
    public CalendarDate(int ymd) {
        calendar.set(ymd / 100, (ymd % 100) - 1, 1);
        init();
    }

    /**
     * type is a Calendar field constant, not one of the TYPE_ codes: (Calendar.DAY_OF_YEAR, 1)
     * gives tomorrow and (Calendar.MONTH, -1) a month ago, both at the current time of day.
     */
    public CalendarDate(int type, int value) {
        calendar.setTime(new Date());
        calendar.add(type, value);
        init();
    }

    public CalendarDate(int year, int month, int day) {
        calendar.set(year, month - 1, day);
        init();
    }

    /**
     * Copies the other instance's date, so the source is not changed. afterDay may be negative and
     * crosses month and year ends, e.g. 31 December plus 1 gives 1 January.
     */
    public CalendarDate(CalendarDate calendarDate, int afterDay) {
        calendar.setTime(calendarDate.getDate());
        calendar.add(Calendar.DAY_OF_YEAR, afterDay);
        init();
    }

    /**
     * If the text does not match the pattern, the instance silently falls back to now.
     */
    public CalendarDate(String format, String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());

        try {
            calendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            calendar.setTime(new Date());
        }

        init();
    }

    public CalendarDate(Date date) {
        calendar.setTime(date);
        init();
    }

    public CalendarDate(boolean isToday) {
        calendar.setTime(new Date());
        // before 2 a.m. the previous day is still used
        if (isToday && Integer.parseInt(new SimpleDateFormat("H", Locale.getDefault())
                .format(System.currentTimeMillis())) < 2) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        init();
    }

    /**
     * Same hour check as the boolean constructor: true from 0:00 to 1:59 local time. The hour is
     * also written to the log at error level.
     */
    public static boolean isTwoHourToday() {
        SimpleDateFormat toDay = new SimpleDateFormat("H", Locale.getDefault());
        String today = toDay.format(System.currentTimeMillis());
        int hour = Integer.parseInt(today);
        Logger2.error("hour:" + hour);

        return (hour < 2);
    }

    public static CalendarDate add(CalendarDate from, CalendarDate to) {
        return null;
    }

    /**
     * Returns basic itself followed by the next countOfCalendar - 1 months. Each one is basic's
     * date plus i months, so a day past a month's end is clamped rather than carried: 31 January
     * 2024 gives 29 February and then 31 March. A count of 1 or less yields only basic.
     */
    public static ArrayList<CalendarDate> getCalendars(CalendarDate basic, int countOfCalendar) {
        ArrayList<CalendarDate> calendarList = new ArrayList<>();
        calendarList.add(basic);

        for (int i = 1; i < countOfCalendar; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(basic.getDate());
            calendar.add(Calendar.MONTH, i);

            CalendarDate item = new CalendarDate(calendar.getTime());
            calendarList.add(item);
        }

        return calendarList;
    }

    /**
     * Unlike getCalendars, the loop runs through i == countOfCalendar, so the list holds basic's
     * key plus countOfCalendar following keys: 202411 with 2 gives 202411, 202412, 202501.
     */
    public static ArrayList<Integer> getCalendarsMonthKeys(CalendarDate basic, int countOfCalendar) {
        ArrayList<Integer> calendarList = new ArrayList<>();
        calendarList.add(basic.getMonthKey());

        for (int i = 1; i <= countOfCalendar; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(basic.getDate());
            calendar.add(Calendar.MONTH, i);

            CalendarDate item = new CalendarDate(calendar.getTime());
            calendarList.add(item.getMonthKey());
        }

        return calendarList;
    }

    public static Date getDate(String format, String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Date();
    }

    /**
     * mmCount is the month distance, e.g. 2 from January to March. Within one month the result is
     * the plain day difference. Across months it adds the days left in the first month, the full
     * lengths of the months in between, the days before the second date, and one for the step into
     * the second month. Example: 30 January to 2 March 2023 gives 1 + 28 + 1 + 1 = 31.
     */
    public static int getDuringDayCount(CalendarDate calendar1, CalendarDate calendar2) {
        int mmCount = (calendar2.year - calendar1.year) * 12 + (calendar2.month - calendar1.month);
        int count = 0;

        if (mmCount == 0) {
            return calendar2.day - calendar1.day;
        }

        for (int i = 1; i < mmCount; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(calendar1.getDate());
            calendar.add(Calendar.MONTH, i);

            CalendarDate item = new CalendarDate(calendar.getTime());
            count += item.getMaxDayCount();
        }

        return calendar1.getAfterDayCount() + count + calendar2.getBeforDayCount() + 1;
    }

    public static int getDuringDayCount(String format, String date1, String date2) {
        CalendarDate calendar1 = new CalendarDate(format, date1);
        CalendarDate calendar2 = new CalendarDate(format, date2);

        return getDuringDayCount(calendar1, calendar2);
    }

    /**
     * Lists only the month keys strictly between the two months: 202401 and 202404 give 202402 and
     * 202403, while adjacent or equal months give an empty list.
     */
    public static ArrayList<Integer> getDuringKeys(CalendarDate calendar1, CalendarDate calendar2) {
        ArrayList<Integer> objList = new ArrayList<>();
        int mmCount = (calendar2.year - calendar1.year) * 12 + (calendar2.month - calendar1.month);

        for (int i = 1; i < mmCount; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(calendar1.getDate());
            calendar.add(Calendar.MONTH, i);

            CalendarDate item = new CalendarDate(calendar.getTime());
            objList.add(item.getMonthKey());
        }

        return objList;
    }

    public static CalendarDate getFirstDay(int ymd) {
        return new CalendarDate(ymd);
    }

    public static CalendarDate getFirstDay(CalendarDate calendarDate) {
        return new CalendarDate(calendarDate.year, calendarDate.month, 1);
    }

    /**
     * getActualMaximum gives the month's real length, so 202402 yields 29 February 2024 and 202302
     * yields 28 February 2023.
     */
    public static CalendarDate getLastDay(int ymd) {
        CalendarDate firstDay = new CalendarDate(ymd);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstDay.getDate());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        return new CalendarDate(calendar.getTime());
    }

    public static CalendarDate getLastDay(CalendarDate calendarDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendarDate.getDate());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        return new CalendarDate(calendar.getTime());
    }

    public static String toString(String format, int ymd) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        CalendarDate calendarDate = new CalendarDate(ymd);

        return simpleDateFormat.format(calendarDate.getDate());
    }

    /**
     * Compares full instants, time of day included, so two instances on the same date can still
     * differ.
     */
    public boolean after(CalendarDate calendarDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendarDate.getDate());

        return this.calendar.after(calendar);
    }

    /**
     * The text is parsed as yyyy-MM-dd at midnight, so any later time on that same date counts as
     * after it. Text that cannot be parsed gives false.
     */
    public boolean after(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return this.calendar.after(calendar);
    }

    public boolean before(CalendarDate calendarDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendarDate.getDate());

        return this.calendar.before(calendar);
    }

    public boolean before(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return this.calendar.before(calendar);
    }

    /**
     * Overloads rather than overrides Object.equals, so collections do not use it. Only the
     * calendar date is compared; time of day and type are ignored.
     */
    public boolean equals(CalendarDate calendarDate) {
        return this.year == calendarDate.year &&
                this.month == calendarDate.month &&
                this.day == calendarDate.day;
    }

    public boolean equalsMonth(CalendarDate calendarDate) {
        return this.year == calendarDate.year &&
                this.month == calendarDate.month;
    }

    /**
     * Days left in the month after this one: 30 January gives 31 - 30 = 1.
     */
    public int getAfterDayCount() {
        return calendar.getActualMaximum(Calendar.DATE) - day;
    }

    public long getBaseTime() {
        return calendar.getTimeInMillis();
    }

    /**
     * Days in the month before this one: the 2nd gives 1.
     */
    public int getBeforDayCount() {
        return (day - 1);
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public int getMaxDayCount() {
        return calendar.getActualMaximum(Calendar.DATE);
    }

    /**
     * 2024 and March give 202403, the encoding that the int constructor and getFirstDay(int) read
     * back.
     */
    public int getMonthKey() {
        return (year * 100) + month;
    }

    /**
     * Works on a clone, so this date is not changed. hour_of_day is the 0-23 hour.
     */
    public Date getTime(int plus_day, int hour_of_day, int minute, int second) {
        Calendar calendar = (Calendar) this.calendar.clone();
        calendar.add(Calendar.DAY_OF_YEAR, plus_day);
        calendar.set(Calendar.HOUR_OF_DAY, hour_of_day);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        return calendar.getTime();
    }

    /**
     * Must run after every change to calendar, or the public fields go stale. The +1 turns
     * Calendar's 0-based month into 1–12.
     */
    public void init() {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.week = calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Matches on year and day of year only, so any time today counts.
     */
    public boolean isToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        return this.calendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && this.calendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return toString("yyyy-MM-dd");
    }

    public String toString(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(calendar.getTime());
    }
}
