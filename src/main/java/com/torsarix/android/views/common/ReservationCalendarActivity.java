/*
 * Lets the user pick one date on a calendar and returns it to the caller. onCreate reads MAX_MONTH
 * (default 11) and a FUTURE_DAY in yyyy-MM-dd form from the intent, and shows that date as the
 * starting selection. The calendar's first-select callback replaces futureDay each time the user
 * taps a day. Tapping the select bar logs an analytics event and finishes with RESULT_OK and the
 * date formatted back as yyyy-MM-dd. The navigation bar finishes without setting a result, so the
 * caller gets the default cancel.
 */
package com.torsarix.android.views.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.widget.STNaviView;
import com.torsarix.android.views.widget.carlendar.STCalendarView;
import com.torsarix.android.views.widget.carlendar.OnDateSelectListener;

import app.log.Logger2;
import app.util.CalendarDate;

public class ReservationCalendarActivity extends Activity implements View.OnClickListener {

    private CalendarViews views;
    /**
     * The date handed back to the caller. It is seeded from the intent in onCreate, so a result
     * exists even if the user never taps a day.
     */
    private CalendarDate  futureDay;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_calendar_dates_select : {
                Tracker tracker = ((TorsaRixApp)getApplication()).getTracker(TrackerType.APP_TRACKER);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.analytics_screen_calendar_reservation))
                        .setAction("select")
                        .setLabel(getResources().getString(R.string.analytics_action_calendar_stay))
                        .build());

                Intent intent = new Intent();
                // Formatted with the same pattern used to parse the incoming extra, so the caller
                // can pass the result straight back in on the next launch.
                intent.putExtra("FUTURE_DAY",  futureDay.toString("yyyy-MM-dd"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            } break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_calendar);
        Tracker tracker = ((TorsaRixApp)getApplication()).getTracker(TrackerType.APP_TRACKER);
        tracker.setScreenName(getResources().getString(R.string.analytics_screen_calendar_reservation));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // CalendarViews looks up views in its constructor, so it has to be created after
        // setContentView.
        views = new CalendarViews();
        views.stcv_calendar.setOnCalendarSelectDataListener(new OnDateSelectListener() {
            @Override
            public void onSelected(CalendarDate startDate, CalendarDate endDate, int lastWeekPosition) {

            }

            @Override
            public void onFirstSelect(CalendarDate startDate) {
                // Each tap overwrites the result, so the last day tapped before the select bar
                // wins.
                futureDay = new CalendarDate(startDate.getDate());
                Logger2.e("future day:" + startDate.toString());
            }
        });

        // When the caller sends no MAX_MONTH, the calendar allows 11 months.
        int maxMonth = getIntent().getIntExtra("MAX_MONTH", 11);
        views.stcv_calendar.setMaxMonth(maxMonth);

        String future = getIntent().getStringExtra("FUTURE_DAY");
        Logger2.e("future:"+ future);
        // The extra must be in yyyy-MM-dd form to be parsed into the initial date.
        futureDay   = new CalendarDate("yyyy-MM-dd",  future);
        Logger2.e("futureDay:" + futureDay.toString());
        views.stcv_calendar.setDate(futureDay);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private class CalendarViews {
        public STNaviView       stnv_calendar_top;
        public RelativeLayout   rl_calendar_dates_select;
        public STCalendarView   stcv_calendar;

        public CalendarViews() {
            stnv_calendar_top = (STNaviView) findViewById(R.id.stnv_calendar_top);
            // Popup-style bar with a fixed title. Any click on it finishes without a result.
            stnv_calendar_top.init(STNaviView.POPUP, "사전예약 날짜선택");
            stnv_calendar_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View v, int viewType, int clickType) {
                    finish();
                }
            });

            rl_calendar_dates_select = (RelativeLayout)findViewById(R.id.rl_calendar_dates_select);
            // The activity's onClick picks this view out by its id.
            rl_calendar_dates_select.setOnClickListener(ReservationCalendarActivity.this);
            stcv_calendar = (STCalendarView) findViewById(R.id.stcv_calendar);
        }
    }
}
