/*
 * Starts the range picker and the single-day picker with the extras the product screen sends, and
 * taps day cells by binding each month grid's adapter views directly. Dates are built relative to
 * today, so the expected strings hold on any run date. The last test moves the default time zone
 * so that the local clock reads a chosen time and checks the two-hour-today rule both ways. It
 * restores the zone in finally because the default zone is shared by the whole process.
 */
package com.torsarix.android.views.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.views.widget.carlendar.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import app.util.CalendarDate;
import testsupport.*;

/** The two date pickers, started with the extras the product screen sends. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @Before
    public void setUp() {
        Fresh.app();
    }

    /**
     * Today shifted by fromToday days through CalendarDate's field-and-amount constructor;
     * negative values give past days, so day(-1) is yesterday.
     */
    static String day(int fromToday) {
        return new CalendarDate(Calendar.DAY_OF_YEAR, fromToday).toString();
    }

    static CalendarDate date(String text) {
        return new CalendarDate("yyyy-MM-dd", text);
    }

    /** Taps the day's cell as its month grid binds it; a day no month shows is not tapped. */
    static void tap(Activity a, String day) {
        STCalendarView calendar = a.findViewById(R.id.stcv_calendar);
        for (int m = 0; m < calendar.getAdapter().getCount(); m++) {
            CalendarMonthData month = (CalendarMonthData) calendar.getAdapter().getItem(m);
            for (int i = 0; i < month.dayArray.size(); i++) {
                // Every matching cell in every month page is clicked, leaving out cells whose type
                // is 1.
                if (month.dayArray.get(i).type != 1 && month.dayArray.get(i).equals(date(day))) {
                    // A null convertView makes the adapter bind a new row for position i, so no
                    // laid-out grid is needed to reach the cell's click.
                    month.dayAdapter.getView(i, null, calendar).findViewById(R.id.rl_item_calendar_box).performClick();
                }
            }
        }
    }

    /**
     * MAX_MONTH 11 is expected to give 12 month pages, as the first test checks.
     */
    static CalendarActivity range(boolean twoHourToday, String in, String out) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("TWO_HOUR_TODAY", twoHourToday).putExtra("MAX_MONTH", 11)
                .putExtra("CHECK_IN", in).putExtra("CHECK_OUT", out);
        return Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
    }

    @Test
    public void rangePickerReturnsTheDatesAndNights() {
        CalendarActivity a = range(false, day(3), day(5));
        TextView nights = a.findViewById(R.id.tv_calendar_dates_select_days);
        // Three to five days ahead is 5 - 3 = 2 nights, shown on the confirm label.
        assertEquals("2박 확인", nights.getText().toString());
        STCalendarView calendar = a.findViewById(R.id.stcv_calendar);
        assertEquals(12, calendar.getAdapter().getCount());
        tap(a, day(-1));
        tap(a, day(10));
        // These two taps must leave the confirm bar hidden, so no complete range is on offer at
        // this point.
        assertEquals(View.GONE, a.findViewById(R.id.rl_calendar_dates_select).getVisibility());
        tap(a, day(6));
        // Tapping day 6 twice must not settle a zero-night stay: the range still ends on day 40,
        // and 40 - 6 = 34 nights.
        tap(a, day(6));
        tap(a, day(40));
        assertEquals("34박 확인", nights.getText().toString());
        a.findViewById(R.id.rl_calendar_dates_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // CHECK_IN, CHECK_OUT and DAYS_COUNT are joined into one string so a single assertion
        // reports all three.
        assertEquals(day(6) + " " + day(40) + " 34", result.getStringExtra("CHECK_IN") + " " + result.getStringExtra("CHECK_OUT")
                + " " + result.getIntExtra("DAYS_COUNT", 0));
    }

    @Test
    public void futureDatePickerReturnsTheTappedDay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservationCalendarActivity.class)
                .putExtra("MAX_MONTH", 11).putExtra("FUTURE_DAY", day(3));
        ReservationCalendarActivity a = Robolectric.buildActivity(ReservationCalendarActivity.class, intent).setup().get();
        tap(a, day(7));
        a.findViewById(R.id.rl_calendar_dates_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(day(7), shadowOf(a).getResultIntent().getStringExtra("FUTURE_DAY"));
        // Hit 1 is expected to carry the reservation calendar's analytics screen as its category.
        assertEquals(a.getString(R.string.analytics_screen_calendar_reservation), MainLoop.hits(a).get(1).get("category"));
    }

    /** A zone whose clock now shows the given minutes after midnight. */
    static TimeZone zoneAt(long minutes) {
        long day = 24 * 3600000L;
        // System.currentTimeMillis() % day is the UTC time of day. For example, at 23:00 UTC with
        // minutes 90: (5,400,000 - 82,800,000 + 86,400,000) % 86,400,000 = 9,000,000 ms, which is
        // +2:30, and 23:00 + 2:30 is 01:30. Adding a day before % keeps the dividend non-negative,
        // since Java's % keeps the sign.
        long offset = (minutes * 60000L - System.currentTimeMillis() % day + day) % day;
        // Offsets of half a day or more are moved down a day, keeping the zone between -12h and
        // +12h. For example, +20h becomes -4h, which gives the same clock reading.
        return new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "at" + minutes);
    }

    /** Until 2 a.m. yesterday still counts as today, where the caller allows it. */
    @Test
    public void beforeTwoInTheMorningYesterdayIsStillToday() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // 12 * 60 minutes puts the local clock at noon, outside the early-morning window.
            TimeZone.setDefault(zoneAt(12 * 60));
            assertFalse(CalendarDate.isTwoHourToday());
            // 90 minutes is 01:30 local time, before 2 a.m., so yesterday still counts as today.
            TimeZone.setDefault(zoneAt(90));
            assertTrue(CalendarDate.isTwoHourToday());
            String yesterday = day(-1);
            CalendarActivity a = range(true, yesterday, day(0));
            // With TWO_HOUR_TODAY true the two-hours note is shown, and yesterday can be kept as
            // the check-in.
            assertEquals(View.VISIBLE, a.findViewById(R.id.rl_check_in_date_two_hours).getVisibility());
            tap(a, yesterday);
            tap(a, day(1));
            a.findViewById(R.id.rl_calendar_dates_select).performClick();
            assertEquals(yesterday, shadowOf(a).getResultIntent().getStringExtra("CHECK_IN"));

            // The same dates with the flag false keep the note hidden.
            CalendarActivity strict = range(false, yesterday, day(0));
            assertEquals(View.GONE, strict.findViewById(R.id.rl_check_in_date_two_hours).getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
