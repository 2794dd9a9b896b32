/*
 * Lets the user set room, adult and child counts for a stay and hands them back to the caller.
 * onCreate fills the three counters from the LOCATION_OPTIONS_* extras. Each pair of down and up
 * buttons edits its counter's text directly, and the search row returns all three as strings with
 * RESULT_OK. Closing from the title bar finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.torsarix.android.views.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.widget.STNaviView;

public class LocationWorldOptionActivity extends Activity{

    /**
     * Binds the views and their click handlers, and is built in onCreate after setContentView. The
     * search handler reads TextView fields assigned further down in this constructor; that works
     * because no click can arrive before the constructor returns.
     */
    private class OptionViews {
        public STNaviView stnv_location_world_option_top;
        public RelativeLayout rl_location_world_search;

        public TextView tv_location_world_contents_room;
        public ImageView iv_location_world_contents_room_down;
        public ImageView iv_location_world_contents_room_up;

        public TextView tv_location_world_contents_adult;
        public ImageView iv_location_world_contents_adult_down;
        public ImageView iv_location_world_contents_adult_up;

        public TextView tv_location_world_contents_child;
        public ImageView iv_location_world_contents_child_down;
        public ImageView iv_location_world_contents_child_up;

        public OptionViews() {
            stnv_location_world_option_top = (STNaviView)findViewById(R.id.stnv_location_world_option_top);
            stnv_location_world_option_top.init(STNaviView.POPUP, "숙박 선택 정보");
            stnv_location_world_option_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
                @Override
                public void onClicked(View view, int viewType, int clickType) {
                    finish();
                }
            });

            rl_location_world_search = (RelativeLayout)findViewById(R.id.rl_location_world_search);
            rl_location_world_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counters are returned as the text currently shown, for example "2", "3"
                    // and "0", so the caller receives strings and must parse them itself.
                    Intent intent = new Intent();
                    intent.putExtra("LOCATION_OPTIONS_ROOM", tv_location_world_contents_room.getText().toString());
                    intent.putExtra("LOCATION_OPTIONS_ADULT", tv_location_world_contents_adult.getText().toString());
                    intent.putExtra("LOCATION_OPTIONS_CHILD", tv_location_world_contents_child.getText().toString());

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

            tv_location_world_contents_room = (TextView)findViewById(R.id.tv_location_world_contents_room);
            iv_location_world_contents_room_down = (ImageView)findViewById(R.id.iv_location_world_contents_room_down);
            iv_location_world_contents_room_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts exist only as TextView text and are parsed again on every click, so
                    // the text must always be a decimal integer or Integer.parseInt throws. Rooms
                    // never drop below 1: at 2 a click gives 1, and at 1 it stays 1.
                    int room =  Integer.parseInt(tv_location_world_contents_room.getText().toString());
                    if(room > 1) tv_location_world_contents_room.setText((room-1) + "");
                }
            });

            iv_location_world_contents_room_up = (ImageView)findViewById(R.id.iv_location_world_contents_room_up);
            iv_location_world_contents_room_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int room =  Integer.parseInt(tv_location_world_contents_room.getText().toString());
                    // Up buttons have no upper limit; each click adds one to whatever is shown.
                    tv_location_world_contents_room.setText((room+1) + "");
                }
            });

            tv_location_world_contents_adult = (TextView)findViewById(R.id.tv_location_world_contents_adult);
            iv_location_world_contents_adult_down = (ImageView)findViewById(R.id.iv_location_world_contents_adult_down);
            iv_location_world_contents_adult_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adult =  Integer.parseInt(tv_location_world_contents_adult.getText().toString());
                    // Adults share the room floor of 1.
                    if(adult > 1) tv_location_world_contents_adult.setText((adult-1) + "");
                }
            });

            iv_location_world_contents_adult_up = (ImageView)findViewById(R.id.iv_location_world_contents_adult_up);
            iv_location_world_contents_adult_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adult =  Integer.parseInt(tv_location_world_contents_adult.getText().toString());
                    tv_location_world_contents_adult.setText((adult+1) + "");
                }
            });

            tv_location_world_contents_child = (TextView)findViewById(R.id.tv_location_world_contents_child);
            iv_location_world_contents_child_down = (ImageView)findViewById(R.id.iv_location_world_contents_child_down);
            iv_location_world_contents_child_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int child =  Integer.parseInt(tv_location_world_contents_child.getText().toString());
                    // Children may reach 0: at 1 a click gives 0, and at 0 it stays 0.
                    if(child > 0) tv_location_world_contents_child.setText((child-1) + "");
                }
            });

            iv_location_world_contents_child_up = (ImageView)findViewById(R.id.iv_location_world_contents_child_up);
            iv_location_world_contents_child_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int child =  Integer.parseInt(tv_location_world_contents_child.getText().toString());
                    tv_location_world_contents_child.setText((child+1) + "");
                }
            });
        }
    }

    private OptionViews views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_world_option);

        // Sends the world-options screen view once each time the activity is created.
        Tracker tracker = ((TorsaRixApp)getApplication()).getTracker(TrackerType.APP_TRACKER);
        tracker.setScreenName(getResources().getString(R.string.analytics_screen_world_options));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        views = new OptionViews();

        // The caller must pass each extra as a decimal integer string, because the counter buttons
        // parse the shown text.
        String room = getIntent().getStringExtra("LOCATION_OPTIONS_ROOM");
        views.tv_location_world_contents_room.setText(room);

        String adult = getIntent().getStringExtra("LOCATION_OPTIONS_ADULT");
        views.tv_location_world_contents_adult.setText(adult);

        String child = getIntent().getStringExtra("LOCATION_OPTIONS_CHILD");
        views.tv_location_world_contents_child.setText(child);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports to Google Analytics that this screen has become visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
}
