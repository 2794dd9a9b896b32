/*
 * Shows a six-page swipeable tutorial and then sends the user on to the main flow or a booking
 * screen. onCreate logs an analytics screen view and fills a ViewFlipper with one ImageView per
 * imgArray drawable. Every touch on the flipper goes to a GestureDetector, whose
 * SwipeGestureListener flips pages on a horizontal fling. It then repaints the page dots and the
 * booking button's style for the page now shown. The first button clears the first-load flag and
 * opens the splash or main activity, finishing this one; the second opens booking.
 */
package com.torsarix.android.views.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.main.BookingComActivity;
import com.torsarix.android.views.main.MainActivity;

import app.base.PreferenceStore;
import app.data.StandbyTime;
import app.log.Logger2;

public class GuideActivity extends Activity {

	private ProgressBar progressBar;
	private RelativeLayout todayPresentsButton;
	private RelativeLayout outboundReserveButton;
	private TextView outboundReserveText;
	private ViewFlipper viewFlipper;

	private Context ctx;
	/**
	 * Page order of the flipper: index i here becomes displayed child i, and the dot logic in
	 * onFling assumes children 0 to 5.
	 */
	private int[] imgArray = new int[] {
		R.drawable.tu_01,
		R.drawable.tu_02,
		R.drawable.tu_03,
		R.drawable.tu_04,
		R.drawable.tu_05,
		R.drawable.tu_06
	};

	private GestureDetector gestureDetector;

	/**
	 * dotN marks displayed child N-1.
	 */
	private ImageView dot1, dot2, dot3, dot4, dot5, dot6;

	/**
	 * Unlike goMain and goSplash this does not call finish, so the tutorial stays alive behind the
	 * booking screen.
	 */
	public void goBooking() {
		Intent i = new Intent(GuideActivity.this, BookingComActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a new
	 * one, and finish drops the tutorial from the back stack.
	 */
	public void goMain() {
		Intent i = new Intent(GuideActivity.this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("MAIN_ACTION", 2000);
		startActivity(i);
		finish();
	}

	public void goSplash() {
		Intent i = new Intent(GuideActivity.this, SplashActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		ctx = this;

		TorsaRixApp application = (TorsaRixApp) getApplication();
		Tracker t = application.getTracker(TrackerType.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.analytics_screen_guide));
		t.send(new HitBuilders.ScreenViewBuilder().build());

		gestureDetector = new GestureDetector(this, new SwipeGestureListener());
		gestureDetector.setIsLongpressEnabled(true);

		progressBar = (ProgressBar) findViewById(R.id.pb_guide_progress);

		todayPresentsButton = (RelativeLayout) findViewById(R.id.rll_today_presents);
		todayPresentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preference is written before either screen starts, so it is already false
				// when that screen runs. StandbyTime.check() returning true picks the splash;
				// otherwise the main activity opens.
				progressBar.setVisibility(View.VISIBLE);
				PreferenceStore.getInstance().putBoolean("APPS_FIRST_LOAD", false);
				if (StandbyTime.check()) {
					goSplash();
				} else {
					goMain();
				}
			}
		});

		outboundReserveButton = (RelativeLayout) findViewById(R.id.rll_outbound_reserve);
		outboundReserveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBooking();
			}
		});
		outboundReserveText = (TextView) findViewById(R.id.tv_outbound_reserve);

		dot1 = (ImageView) findViewById(R.id.iv_dot_1);
		dot2 = (ImageView) findViewById(R.id.iv_dot_2);
		dot3 = (ImageView) findViewById(R.id.iv_dot_3);
		dot4 = (ImageView) findViewById(R.id.iv_dot_4);
		dot5 = (ImageView) findViewById(R.id.iv_dot_5);
		dot6 = (ImageView) findViewById(R.id.iv_dot_6);

		viewFlipper = (ViewFlipper) findViewById(R.id.vf_guide);
		// Each drawable becomes the background of a new ImageView in array order, so the flipper
		// holds exactly imgArray.length children.
		for (int i = 0; i < imgArray.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(imgArray[i]);
			viewFlipper.addView(iv);
		}

		// Returning true claims the whole touch stream, so the detector receives the down, move
		// and up events it needs to recognise a fling.
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger2.debug("");
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		progressBar.setVisibility(View.GONE);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * reportActivityStart here and reportActivityStop in onStop bracket the visible period for
	 * Google Analytics activity tracking.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// for Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		// for Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	private class SwipeGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			Logger2.debug("");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			Logger2.debug("===================================================================");
			try {
				// A fling counts when the finger travels more than 200 px horizontally and the x
				// speed exceeds 200 px/s. Moving right to left from x 600 to 350 (250 px) shows
				// the next page, and left to right shows the previous one. ViewFlipper wraps, so
				// "next" from page 5 returns to page 0.
				if (e1.getX() - e2.getX() > 200 && Math.abs(velocityX) > 200) {
					Logger2.debug("showNext");
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.left_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.left_out));
					viewFlipper.showNext();
				} else if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 200) {
					Logger2.debug("showPrevious");
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.right_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.right_out));
					viewFlipper.showPrevious();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Page 0 uses the white button style with white text and the first dot set. Other
			// pages use the point style with dark text and the second dot set.
			if (viewFlipper.getDisplayedChild() == 0) {

				outboundReserveButton.setBackgroundResource(R.drawable.btn_whitetuto_de);
				outboundReserveText.setTextColor(Color.WHITE);

				dot1.setImageResource(R.drawable.tu_dot1_on);
				dot2.setImageResource(R.drawable.tu_dot1_off);
				dot3.setImageResource(R.drawable.tu_dot1_off);
				dot4.setImageResource(R.drawable.tu_dot1_off);
				dot5.setImageResource(R.drawable.tu_dot1_off);
				dot6.setImageResource(R.drawable.tu_dot1_off);

			} else {
				outboundReserveButton.setBackgroundResource(R.drawable.btn_pointuto_de);
				outboundReserveText.setTextColor(Color.rgb(30, 38, 61));
				switch (viewFlipper.getDisplayedChild()) {
				// Page 5 sets all six dots and returns early. Pages 1 to 4 set dots 1 to 5 and
				// leave dot6 to the line after the switch. Default is reached only for an index
				// outside 1 to 5, which six pages never give.
				case 5:
					dot1.setImageResource(R.drawable.tu_dot2_off);
					dot2.setImageResource(R.drawable.tu_dot2_off);
					dot3.setImageResource(R.drawable.tu_dot2_off);
					dot4.setImageResource(R.drawable.tu_dot2_off);
					dot5.setImageResource(R.drawable.tu_dot2_off);
					dot6.setImageResource(R.drawable.tu_dot2_on);
					return false;
				case 4:
					dot1.setImageResource(R.drawable.tu_dot2_off);
					dot2.setImageResource(R.drawable.tu_dot2_off);
					dot3.setImageResource(R.drawable.tu_dot2_off);
					dot4.setImageResource(R.drawable.tu_dot2_off);
					dot5.setImageResource(R.drawable.tu_dot2_on);
					break;
				case 3:
					dot1.setImageResource(R.drawable.tu_dot2_off);
					dot2.setImageResource(R.drawable.tu_dot2_off);
					dot3.setImageResource(R.drawable.tu_dot2_off);
					dot4.setImageResource(R.drawable.tu_dot2_on);
					dot5.setImageResource(R.drawable.tu_dot2_off);
					break;
				case 2:
					dot1.setImageResource(R.drawable.tu_dot2_off);
					dot2.setImageResource(R.drawable.tu_dot2_off);
					dot3.setImageResource(R.drawable.tu_dot2_on);
					dot4.setImageResource(R.drawable.tu_dot2_off);
					dot5.setImageResource(R.drawable.tu_dot2_off);
					break;
				case 1:
					dot1.setImageResource(R.drawable.tu_dot2_off);
					dot2.setImageResource(R.drawable.tu_dot2_on);
					dot3.setImageResource(R.drawable.tu_dot2_off);
					dot4.setImageResource(R.drawable.tu_dot2_off);
					dot5.setImageResource(R.drawable.tu_dot2_off);
					break;
				default:
					return false;
				}
				dot6.setImageResource(R.drawable.tu_dot2_off);
			}
			// False is returned in every case; onTouch already returns true for the flipper, so
			// this value does not change touch handling.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Logger2.debug("");

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Logger2.debug("");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Logger2.debug("");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Logger2.debug("");
			return false;
		}

	}

}
