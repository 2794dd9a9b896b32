/*
 * Lets the user change a hotel search's stay dates and its room, adult and child counts, then
 * hands the edited parameters back to the screen that opened it. onCreate rebuilds a
 * HotelBookingParams from the "INTENT_PARAMS" string extra, binds the views through ResetViews and
 * fills them from it. The shared params field is then changed in two places: onActivityResult
 * writes the dates picked in CalendarActivity, and the search button copies the three counter
 * texts into it. The search button returns params, serialized by getParameter(), under the same
 * key with RESULT_OK. Back navigation finishes without setting a result.
 */
package com.torsarix.android.views.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.common.CalendarActivity;
import com.torsarix.android.views.widget.STNaviView;
import com.torsarix.android.views.widget.carlendar.STCheckInOutView;

import app.util.CalendarDate;
import app.booking.model.HotelBookingParams;
import app.log.Logger2;

public class WorldDetailResetActivity extends Activity {

    /**
     * Shared by onCreate, onActivityResult and the search button; dates are held as "yyyy-MM-dd"
     * strings and the counts as strings, which is why they go straight into setText and
     * CalendarDate below.
     */
    private HotelBookingParams params;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger2.error("requestCode:" + requestCode);
        // Only request code 4000 is handled, the code the check-in/out view uses to start
        // CalendarActivity; any other code does nothing here.
        switch(requestCode){
            case 4000 : {
                // A canceled picker leaves params and the shown dates as they were.
                if( resultCode == Activity.RESULT_OK ){
                    // The picker returns the dates under the same keys it was started with, and
                    // they replace the stored ones before the view is redrawn from them.
                    params.checkIn = intent.getStringExtra("CHECK_IN");
                    params.checkOut = intent.getStringExtra("CHECK_OUT");

                    CalendarDate checkInDate = new CalendarDate("yyyy-MM-dd", params.checkIn);
                    CalendarDate checkOutDate = new CalendarDate("yyyy-MM-dd", params.checkOut);
                    // Dates are parsed as full "yyyy-MM-dd" but shown only as month and day, the
                    // same display used in onCreate.
                    views.stciov_world_detail_reset_calendar.setDate("MM-dd", checkInDate, checkOutDate, true);

                }
                break;
            }
        }
    }

    /**
     * Looks up every view and wires its listener in the constructor, calling the activity's
     * findViewById, so it must be built after setContentView. The counts live only in the
     * TextViews until the search button reads them.
     */
    private class ResetViews{
        public STNaviView stnv_world_detail_reset_top;
        public STCheckInOutView stciov_world_detail_reset_calendar;
        public RelativeLayout rl_world_detail_reset_search;
        public TextView tv_world_detail_reset_contents_room;
        public ImageView iv_world_detail_reset_contents_room_down;
        public ImageView iv_world_detail_reset_contents_room_up;

        public TextView tv_world_detail_reset_contents_adult;
        public ImageView iv_world_detail_reset_contents_adult_down;
        public ImageView iv_world_detail_reset_contents_adult_up;

        public TextView tv_world_detail_reset_contents_child;
        public ImageView iv_world_detail_reset_contents_child_down;
        public ImageView iv_world_detail_reset_contents_child_up;

        public ResetViews(){
            // STNaviView
            stnv_world_detail_reset_top = findViewById(R.id.stnv_world_detail_reset_top);
            stnv_world_detail_reset_top.init(STNaviView.DEFAULT, "숙박선택정보");
            stnv_world_detail_reset_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View view, int viewType, int clickType) {
                    // No setResult is called, so the caller gets RESULT_CANCELED and keeps its own
                    // parameters.
                    finish();
                }
            });

            // STCheckInOutView
            stciov_world_detail_reset_calendar = findViewById(R.id.stciov_world_detail_reset_calendar);
            stciov_world_detail_reset_calendar.setMode(STCheckInOutView.MODE_NOMAL);
            stciov_world_detail_reset_calendar.setOnInOutClickListener(new STCheckInOutView.OnInOutClickListener() {
                @Override
                public void onClicked(View view, int index, CalendarDate startDate, CalendarDate endDate) {
                    // The index and dates passed to this listener are not used; the calendar is
                    // started with the current params dates so it can show them, and the pick
                    // comes back through onActivityResult with code 4000.
                    Intent intent = new Intent(WorldDetailResetActivity.this, CalendarActivity.class);
                    intent.putExtra("CHECK_IN", params.checkIn);
                    intent.putExtra("CHECK_OUT", params.checkOut);
                    startActivityForResult(intent, 4000);
                }
            });

            // RelativeLayout
            rl_world_detail_reset_search = findViewById(R.id.rl_world_detail_reset_search);
            rl_world_detail_reset_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Counts are read from the displayed text rather than separate fields, so what
                    // is returned is exactly what the user sees, for example "2" rooms.
                    params.roomNum = tv_world_detail_reset_contents_room.getText().toString();
                    params.adultNum = tv_world_detail_reset_contents_adult.getText().toString();
                    params.childNum = tv_world_detail_reset_contents_child.getText().toString();

                    // The whole params goes back as one string, including any dates already
                    // updated by onActivityResult, under the key this screen received it with.
                    intent.putExtra("INTENT_PARAMS", params.getParameter());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });


            // TextView
            tv_world_detail_reset_contents_room = findViewById(R.id.tv_world_detail_reset_contents_room);
            iv_world_detail_reset_contents_room_down = findViewById(R.id.iv_world_detail_reset_contents_room_down);
            iv_world_detail_reset_contents_room_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each counter parses its own text, so the text must always hold a decimal
                    // integer; it starts as the params value set in onCreate and only these
                    // buttons change it.
                    int i = Integer.parseInt(tv_world_detail_reset_contents_room.getText().toString());
                    // Rooms never go below 1: at "1" a down press is ignored, at "3" it shows "2".
                    if( i > 1 ){
                        tv_world_detail_reset_contents_room.setText("" + (i - 1));
                    }
                }
            });
            iv_world_detail_reset_contents_room_up = findViewById(R.id.iv_world_detail_reset_contents_room_up);
            iv_world_detail_reset_contents_room_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = Integer.parseInt(tv_world_detail_reset_contents_room.getText().toString());
                    // Up has no upper bound; each press adds one.
                    tv_world_detail_reset_contents_room.setText("" + (i + 1));
                }
            });

            tv_world_detail_reset_contents_adult = findViewById(R.id.tv_world_detail_reset_contents_adult);
            iv_world_detail_reset_contents_adult_down = findViewById(R.id.iv_world_detail_reset_contents_adult_down);
            iv_world_detail_reset_contents_adult_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = Integer.parseInt(tv_world_detail_reset_contents_adult.getText().toString());
                    // Adults also stop at 1, so a search always has at least one adult.
                    if( i > 1 ){
                        tv_world_detail_reset_contents_adult.setText("" + (i - 1));
                    }
                }
            });
            iv_world_detail_reset_contents_adult_up = findViewById(R.id.iv_world_detail_reset_contents_adult_up);
            iv_world_detail_reset_contents_adult_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = Integer.parseInt(tv_world_detail_reset_contents_adult.getText().toString());
                    tv_world_detail_reset_contents_adult.setText("" + (i + 1));
                }
            });

            tv_world_detail_reset_contents_child = findViewById(R.id.tv_world_detail_reset_contents_child);
            iv_world_detail_reset_contents_child_down = findViewById(R.id.iv_world_detail_reset_contents_child_down);
            iv_world_detail_reset_contents_child_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = Integer.parseInt(tv_world_detail_reset_contents_child.getText().toString());
                    // Children may go down to 0, unlike rooms and adults.
                    if( i > 0 ){
                        tv_world_detail_reset_contents_child.setText("" + (i - 1));
                    }
                }
            });
            iv_world_detail_reset_contents_child_up = findViewById(R.id.iv_world_detail_reset_contents_child_up);
            iv_world_detail_reset_contents_child_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = Integer.parseInt(tv_world_detail_reset_contents_child.getText().toString());
                    tv_world_detail_reset_contents_child.setText("" + (i + 1));
                }
            });

        }
    }
    /**
     * Created in onCreate and read by onActivityResult to redraw the dates.
     */
    private ResetViews views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_detail_reset);

        // Obtain the shared Tracker instance.
        TorsaRixApp application = (TorsaRixApp) getApplication();
        Tracker mTracker = application.getTracker(TrackerType.APP_TRACKER);
        mTracker.setScreenName(getResources().getString(R.string.analytics_screen_reset));
        // One screen-view hit is sent per onCreate, so a recreated activity sends another.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // This runs before params is assigned, which works because the listeners read params only
        // when clicked.
        views = new ResetViews();

        Intent intent = getIntent();
        String param = intent.getStringExtra("INTENT_PARAMS");
        // The caller must pass its parameters as the string this constructor parses; the views
        // below are filled from the resulting fields.
        params = new HotelBookingParams(param);

        CalendarDate checkInDate = new CalendarDate("yyyy-MM-dd", params.checkIn);
        CalendarDate checkOutDate = new CalendarDate("yyyy-MM-dd", params.checkOut);
        views.stciov_world_detail_reset_calendar.setDate("MM-dd", checkInDate, checkOutDate, true);

        views.tv_world_detail_reset_contents_room.setText(params.roomNum);
        views.tv_world_detail_reset_contents_adult.setText(params.adultNum);
        views.tv_world_detail_reset_contents_child.setText(params.childNum);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
