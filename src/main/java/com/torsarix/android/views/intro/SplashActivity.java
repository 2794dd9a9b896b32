/*
 * Shows a waiting screen with a countdown to the server's work start time, then opens MainActivity
 * when it reaches zero. A StandbyRequest fetches server time and work hours. Its listener computes
 * remainingMillis and starts a one-second Timer task that decrements the value and updates the
 * clock on the UI thread. The timer field is shared by that listener, the ticking task and
 * onDestroy; a null timer means the screen is gone. The screen also offers a booking page and an
 * order lookup by code.
 */
package com.torsarix.android.views.intro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.torsarix.android.R;
import com.torsarix.android.views.main.BookingComActivity;
import com.torsarix.android.views.main.MainActivity;
import com.torsarix.android.views.sidemenu.OrderResultActivity;

import app.data.AnalyticsTracker;
import app.data.response.WorkTime;
import app.api.request.StandbyRequest;
import app.codec.DateUtil;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    /**
     * Created in onCreate before the request is dispatched, and set to null in onDestroy; the
     * listener tests it to ignore answers that arrive after destruction.
     */
    private Timer timer;
    /**
     * Written on the Timer thread and read on the UI thread.
     */
    private long remainingMillis = 0L;
    
    private SplashViews views;
    
    /**
     * Back closes every activity in this task's affinity and then ends the process, instead of
     * returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityCompat.finishAffinity(this);
        System.exit(0);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AnalyticsTracker.sendScreen(R.string.analytics_screen_splash);
        
        // Built after setContentView because its constructor looks up the views.
        views = new SplashViews();
        StandbyRequest standbyRequest = new StandbyRequest(new ResponseListener() {
            
            @Override
            public void onNetworkFinished(final NetworkTask task, final int code, final Object result) {
                // Only code 1 is handled. On any other code the clock stays at "--:--:--" and
                // there is no retry. A screen already destroyed (timer null) takes no answer.
                if (code == 1 && timer != null) {
                    WorkTime workTime = (WorkTime)result;
                    
                    Logger2.e("local_time:" + DateUtil.getCurrentDateTime());
                    Logger2.e("server_time:" + workTime.server_time);
                    Logger2.e("work_start:" + workTime.work_start);
                    Logger2.e("work_stop:" + workTime.work_stop);
                    
                    // work_start is a whole number of hours, converted to milliseconds; for
                    // example, "9" gives 32,400,000.
                    long startTime = Long.parseLong(workTime.work_start) * 3600 * 1000;
                    long serverTime = DateUtil.toMillTime("yyyy-MM-dd HH:mm:ss", workTime.server_time);
                    // Remaining time is today's base from server_time, plus startTime, minus the
                    // server clock. For example, a server clock 2,400,000 ms short of base +
                    // startTime leaves 2,400,000 ms (40 minutes) to count down.
                    remainingMillis = DateUtil.getTodayBaseTime(workTime.server_time) + startTime - serverTime;
                    // If the start time has already passed, the countdown is skipped and the main
                    // screen opens at once.
                    if (remainingMillis <= 0) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        return;
                    } else {
                        // The first tick comes one second after scheduling, then one every second.
                        timer.scheduleAtFixedRate(new TimerTask() {
                            
                            @Override
                            public void run() {
                                remainingMillis = remainingMillis - 1000L;
                                
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        // Below one second, the countdown stops. For example,
                                        // 2,500 ms gives 1,500 at the first tick and is shown; at
                                        // the second tick it drops to 500, so the timer is
                                        // cancelled, 00:00:00 turns red and MainActivity opens.
                                        if (remainingMillis < 1000L) {
                                            timer.cancel();
                                            views.tv_splash_time.setText("00:00:00");
                                            views.tv_splash_time.setTextColor(Color.RED);
                                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                            
                                        } else {
                                            // 9시간 보정
                                            String date = DateUtil.getDate("HH:mm:ss", remainingMillis - 32400000L);
                                            views.tv_splash_time.setText(date);
                                        }
                                    }
                                });
                            }
                        }, 1000L, 1000L);
                    }
                }
            }
        });
        // The timer exists before the request is queued, so the listener's null check accepts a
        // response however fast it comes back.
        timer = new Timer();
        RequestDispatcher.getInstance().add(standbyRequest);
        
        
        // Placeholder shown until the first tick or until a response arrives; a non-success code
        // leaves it in place.
        views.tv_splash_time.setText("--:--:--");
    }
    
    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks. Setting the field to null makes a late StandbyRequest
        // answer skip its work.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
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
    
    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are reported in onStart and onStop as a pair.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    public class SplashViews {
        public TextView    tv_splash_time;
        public TextView    tv_splash_booking;
        public TextView    tv_splash_confirm;
        public EditText    et_splash_code;
        
        /**
         * Clearing focus on the code field and making the clock focusable means the screen does
         * not open with the field focused.
         */
        public SplashViews() {
            
            et_splash_code = (EditText)findViewById(R.id.et_splash_code);
            et_splash_code.clearFocus();
            tv_splash_time = (TextView)findViewById(R.id.tv_splash_time);
            tv_splash_time.setFocusable(true);
            
            tv_splash_booking = (TextView)findViewById(R.id.tv_splash_booking);
            tv_splash_booking.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SplashActivity.this, BookingComActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            
            tv_splash_confirm = (TextView)findViewById(R.id.tv_splash_confirm);
            tv_splash_confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty order code does nothing; any other text is sent as ORDER_NUM
                    // unchecked.
                    String code = et_splash_code.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        return;
                    }
                    Intent intent = new Intent(SplashActivity.this, OrderResultActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // INTENT_TYPE 0 together with ORDER_NUM is what OrderResultActivity receives for this
                    // lookup.
                    intent.putExtra("INTENT_TYPE", 0);
                    intent.putExtra("ORDER_NUM", code);
                    startActivity(intent);
                    
                }
            });
            
        }
    }
}
