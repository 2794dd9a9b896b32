/*
 * Lets the user pick check-in and check-out dates on a calendar and returns them. The starting
 * range and options come from intent extras. The calendar view reports a first tap and a finished
 * range through its listener, which keeps the check-in/out header and the confirm bar in step.
 * Tapping the confirm bar reads the range from the calendar and finishes with the dates and the
 * night count.
 */
package com.torsarix.android.views.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.widget.STNaviView;
import com.torsarix.android.views.widget.carlendar.OnDateSelectListener;
import com.torsarix.android.views.widget.carlendar.STCalendarView;
import com.torsarix.android.views.widget.carlendar.STCheckInOutView;

import app.log.Logger2;
import app.util.CalendarDate;

public class CalendarActivity extends Activity implements View.OnClickListener
{
	private CalendarViews views;
	private CalendarDate checkInDate;
	private CalendarDate checkOutDate;
	/**
	 * False unless the caller sets TWO_HOUR_TODAY; it is passed to the header and to the
	 * calendar's month limit.
	 */
	private boolean twoHourToday = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		Tracker tracker = ((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER);
		tracker.setScreenName(getResources().getString(R.string.analytics_screen_calendar));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		twoHourToday = getIntent().getBooleanExtra("TWO_HOUR_TODAY", false);
		views = new CalendarViews();
		views.stcv_calendar.setOnCalendarSelectDataListener(new OnDateSelectListener()
		{
			@Override
			public void onFirstSelect(CalendarDate checkIn)
			{
				// After the first tap only check-in is chosen. The confirm bar is hidden, and the
				// header shows the new check-in with the previous check-out while it waits for the
				// check-out tap.
				views.rl_calendar_dates_select.setVisibility(View.GONE);
				views.stciov_date.setCheckOutSelect(true);
				Logger2.e("checkIn:" + checkIn + ", checkOut:" + checkOutDate);
				views.stciov_date.setDate("MM-dd", checkIn, checkOutDate, false, twoHourToday);
			}
			@Override
			public void onSelected(CalendarDate startDate, CalendarDate endDate, int countOfDays)
			{
				// A full range shows the confirm bar, with the night count followed by a fixed
				// label.
				views.rl_calendar_dates_select.setVisibility(View.VISIBLE);
				views.tv_calendar_dates_select_days.setText(countOfDays + "박 확인");
				Logger2.e("checkIn:" + startDate + ", checkOut:" + endDate);
				views.stciov_date.setDate("MM-dd", startDate, endDate, false, twoHourToday);
				views.stciov_date.setCheckOutSelect(false);
			}
		});
		// Defaults to 11 when the caller passes no MAX_MONTH.
		int maxMonth = getIntent().getIntExtra("MAX_MONTH", 11);
		views.stcv_calendar.setMaxMonth(twoHourToday,maxMonth);
		String checkIn = getIntent().getStringExtra("CHECK_IN");
		String checkOut = getIntent().getStringExtra("CHECK_OUT");

		Logger2.e("checkIn:" + checkIn + ", checkOut:" + checkOut);

		// CHECK_IN and CHECK_OUT arrive as yyyy-MM-dd, the same form this screen returns, so a
		// caller can pass the previous result back unchanged.
		checkInDate = new CalendarDate("yyyy-MM-dd",checkIn);
		checkOutDate = new CalendarDate("yyyy-MM-dd",checkOut);
		// The night count shown before any tap comes from the range that was passed in.
		int countOfDays = CalendarDate.getDuringDayCount(checkInDate, checkOutDate);
		views.tv_calendar_dates_select_days.setText(countOfDays + "박 확인");
		views.stciov_date.setDate("MM-dd", checkInDate, checkOutDate, false, twoHourToday);
		views.stcv_calendar.setDate(checkInDate, checkOutDate);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rl_calendar_dates_select:
				// The result is taken from the calendar view, not from the fields set in onCreate,
				// so it reflects the range the user picked.
				checkInDate = views.stcv_calendar.getCheckInDate();
				checkOutDate = views.stcv_calendar.getCheckOutDate();
				int countOfDays = CalendarDate.getDuringDayCount(checkInDate, checkOutDate);
				Intent resultIntent = new Intent();
				resultIntent.putExtra("CHECK_IN", checkInDate.toString("yyyy-MM-dd"));
				resultIntent.putExtra("CHECK_OUT", checkOutDate.toString("yyyy-MM-dd"));
				// DAYS_COUNT is computed by getDuringDayCount from the same two dates.
				resultIntent.putExtra("DAYS_COUNT", countOfDays);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
				break;
		}
	}

	private class CalendarViews
	{
		public STNaviView stnv_calendar_top;
		public STCalendarView stcv_calendar;
		public STCheckInOutView stciov_date;
		public RelativeLayout rl_calendar_dates_select;
		public TextView tv_calendar_dates_select_days;

		/**
		 * Runs inside onCreate after setContentView and after twoHourToday is read; the confirm
		 * bar routes its clicks to the activity's onClick.
		 */
		public CalendarViews()
		{
			stnv_calendar_top = (STNaviView) findViewById(R.id.stnv_calendar_top);
			stnv_calendar_top.init(STNaviView.POPUP, "체크인/체크아웃");
			stnv_calendar_top.setOnClickListener(new STNaviView.OnNaviClickListener()
			{
				@Override
				public void onClicked(View v, int viewType, int clickType)
				{
					finish();
				}
			});

			rl_calendar_dates_select = (RelativeLayout) findViewById(R.id.rl_calendar_dates_select);
			rl_calendar_dates_select.setOnClickListener(CalendarActivity.this);
			tv_calendar_dates_select_days = (TextView) findViewById(R.id.tv_calendar_dates_select_days);

			stciov_date = (STCheckInOutView) findViewById(R.id.stciov_date);
			stciov_date.setMode(STCheckInOutView.MODE_NOMAL);
			stciov_date.setStyle(false, false);
			if (twoHourToday)
			{
				stciov_date.setTwoHourToday();
			}
			stcv_calendar = (STCalendarView) findViewById(R.id.stcv_calendar);
		}
	}
}
