/*
 * Lets the user pick a destination from search history or from server suggestions, and returns the
 * pick to the caller. Each text change restarts a one-second timer. When the timer fires, a city
 * search request runs off the main thread, and its result replaces the list through runOnUiThread.
 * Clearing the text empties the list, and the clear button reloads history. Tapping a row saves it
 * to history and finishes with the label, type and id as result extras.
 */
package com.torsarix.android.views.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.apps.database.SearchHistoryDao;
import com.torsarix.android.views.common.autocomplete.AutoCompleteAdapter;
import com.torsarix.android.views.widget.STNaviView;

import app.api.request.CitySearchRequest;
import app.booking.model.SuggestionItem;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoCompleteActivity extends Activity
{
	private AutoCompleteViews views;
	private AutoCompleteAdapter adapter;
	/**
	 * Debounce timer for searches; onDestroy cancels it so no search fires after the screen
	 * closes.
	 */
	private Timer searchTimer;
	/**
	 * Keys typed less than 1000 ms apart lead to one request, for the full text, 1000 ms after the
	 * last key.
	 */
	private long searchDelayMs = 1000l;
	/**
	 * True while the list shows history rather than search results. The clear button sets it back
	 * to true, and it becomes false whenever a search result or empty text updates the list.
	 */
	private boolean shouldReloadList = true;
	private ArrayList<SuggestionItem> items;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_complete);
		context = getApplicationContext();

		Tracker tracker = ((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER);
		tracker.setScreenName(getResources().getString(R.string.analytics_screen_search_dest));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		views = new AutoCompleteViews();
		views.init();

		searchTimer = new Timer();
		items = new ArrayList<>();
		items = SearchHistoryDao.getList(context);

		adapter = new AutoCompleteAdapter(context, items);
		views.lv_auto_complete.setAdapter(adapter);

		views.lv_auto_complete.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l)
			{
				Logger2.e("item:" + items.get(i).label + ", type:" + items.get(i).dest_type + ", dest_id:" + items.get(i).dest_id);
				// When history is on screen, the list is reread from the store before row i is
				// read, so the picked entry comes from stored history.
				if (shouldReloadList) {
					items = SearchHistoryDao.getList(context);
					Logger2.e("item:" + items.get(i).label + ", " + i);
				}
				// The picked item is written to search history, then its label, type and id go
				// back in the result.
				SearchHistoryDao.insert(context, items.get(i));
				Intent resultIntent = new Intent();
				resultIntent.putExtra("LOCATION_LABEL", items.get(i).getLabel());
				resultIntent.putExtra("LOCATION_DEST_TYPE", items.get(i).dest_type);
				resultIntent.putExtra("LOCATION_DEST_ID", items.get(i).dest_id);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		String name = getIntent().getStringExtra("NAME");
		// A NAME equal to the fixed label below leaves the field empty; any other non-empty name
		// is shown with the cursor after its last character.
		if (!TextUtils.isEmpty(name))
		{
			if ("목적지검색".equals(name))
			{
				name = "";
				views.et_auto_complete.setText(name);
			} else
			{
				// The text watcher is already attached by views.init(), so setting a non-empty
				// name here starts a search for it after the delay.
				views.et_auto_complete.setText(name);
				views.et_auto_complete.setSelection(name.length());
			}
		}
	}

	@Override protected void onDestroy()
	{
		if (searchTimer != null)
		{
			searchTimer.cancel();
			searchTimer = null;
		}
		super.onDestroy();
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

	private class AutoCompleteViews
	{
		public STNaviView stnv_auto_complete_top;
		public ImageView iv_auto_complete_search_clear;
		public EditText et_auto_complete;
		public ListView lv_auto_complete;
		public ProgressBar pb_auto_complete_progress;

		/**
		 * Must run after setContentView, since every field is looked up in the inflated layout.
		 */
		public AutoCompleteViews()
		{
			stnv_auto_complete_top = (STNaviView) findViewById(R.id.stnv_auto_complete_top);
			iv_auto_complete_search_clear = (ImageView) findViewById(R.id.iv_auto_complete_search_clear);
			et_auto_complete = (EditText) findViewById(R.id.et_auto_complete);
			lv_auto_complete = (ListView) findViewById(R.id.lv_auto_complete);
			pb_auto_complete_progress = (ProgressBar) findViewById(R.id.pb_auto_complete_progress);
		}

		public void init()
		{
			stnv_auto_complete_top.init(STNaviView.POPUP, "목적지 선택");
			stnv_auto_complete_top.setOnClickListener(new STNaviView.OnNaviClickListener()
			{
				@Override
				public void onClicked(View v, int viewType, int clickType)
				{
					finish();
				}
			});
			iv_auto_complete_search_clear.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					et_auto_complete.setText("");
					items = SearchHistoryDao.getList(context);
					adapter.set(items, "");
					shouldReloadList = true;
				}
			});
			et_auto_complete.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_auto_complete, 0);

			lv_auto_complete.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_auto_complete.getWindowToken(), 0);
					// Returning false lets the list still scroll and handle clicks after the
					// keyboard is hidden.
					return false;
				}
			});
			et_auto_complete.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Consuming Done stops the field's default Done handling; other actions are
					// not consumed.
					return actionId == EditorInfo.IME_ACTION_DONE;
				}
			});

			et_auto_complete.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, 0);

					// Returning true consumes every touch, so taps on the field only show the
					// keyboard and never move the cursor or select text.
					return true;
				}
			});

			et_auto_complete.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(final CharSequence s, int start, int before, int count)
				{
					Log.e("AutoComplete-Changed", "s:" + s);
					// Any pending search is cancelled first, so only the text after the last
					// change within the delay is searched.
					if (searchTimer != null)
					{
						searchTimer.cancel();
					}
					if (TextUtils.isEmpty(s))
					{
						// Empty text shows an empty list; the adapter's type is set to true here
						// and to false for search results.
						items.clear();
						adapter.set(items, s.toString());
						adapter.setType(true);
						shouldReloadList = false;
					} else
					{
						// A cancelled Timer cannot schedule again, so each search gets a new one.
						searchTimer = new Timer();

						searchTimer.schedule(new TimerTask()
						{
							@Override
							public void run() {
								// The TimerTask runs on the timer's own thread, so view changes
								// are posted to the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pb_auto_complete_progress.setVisibility(View.VISIBLE);
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(et_auto_complete, 0);
									}
								});

								CitySearchRequest request = new CitySearchRequest(new ResponseListener() {
									@Override
									public void onNetworkFinished(NetworkTask task, int status, Object o) {

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												pb_auto_complete_progress.setVisibility(View.GONE);
												InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.showSoftInput(et_auto_complete, 0);
											}
										});

										// Status 1 carries the suggestion list; any other status
										// shows an empty list for the same query.
										if (status == 1) {
											items = (ArrayList<SuggestionItem>) o;

											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													adapter.set(items, s.toString());
													adapter.setType(false);
													shouldReloadList = false;
												}
											});

										}else {
											items.clear();

											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													adapter.set(items, s.toString());
													adapter.setType(false);
													shouldReloadList = false;
												}
											});

										}

									}
								});
								// The query is the text as of this change, trimmed, so leading or
								// trailing spaces do not change it.
								request.setData(s.toString().trim());
								RequestDispatcher.getInstance().add(request);
							}
						}, searchDelayMs);
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

		}
	}
}
