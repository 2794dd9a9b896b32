/*
 * Shows a received push message on its own screen, also over the lock screen, and lets the user
 * open the pushed product. onCreate records a screen view, clears the app's notifications and
 * hands the launching intent to PushContentsHolder, which parses the JSON extra "INTENT_PARAMS"
 * into a PushMessage and fills the views. onNewIntent feeds later intents through the same holder,
 * so a new push replaces what is shown.
 */
package com.torsarix.android.apps.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.detail.DetailActivity;

import app.log.Logger2;

public class ShowPushActivity extends Activity {
    private PushContentsHolder pushHolder;
    /**
     * One span object is shared by every instance and reused on each init call.
     */
    private static final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_push);

        // Get tracker.
        Tracker t = ((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER);
        t.setScreenName(getResources().getString(R.string.analytics_screen_push));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        //on lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one that opened
        // this screen.
        notificationManager.cancelAll();

        // The holder's fields call findViewById as it is built, so it must be created after
        // setContentView.
        pushHolder = new PushContentsHolder();
        pushHolder.init(getIntent());
    }

    /**
     * Binds the layout's views once, then resets their text and click action from each intent
     * passed to init.
     */
    private class PushContentsHolder {
        public LinearLayout ll_push_contents_price = (LinearLayout) findViewById(R.id.ll_push_contents_price);
        public TextView tv_push_contents_usp = (TextView) findViewById(R.id.tv_push_contents_usp);
        public TextView tv_push_contents_title = (TextView) findViewById(R.id.tv_push_contents_title);
        public TextView tv_push_contents_price_org = (TextView) findViewById(R.id.tv_push_contents_price_org);
        public TextView tv_push_contents_price = (TextView) findViewById(R.id.tv_push_contents_price);
        public TextView tv_push_contents_price_hidden = (TextView) findViewById(R.id.tv_push_contents_price_hidden);
        public Button bt_push_close;
        public Button bt_push_contents_detail;

        public PushContentsHolder() {
            bt_push_close = (Button) findViewById(R.id.bt_push_close);
            bt_push_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    return;
                }
            });
            bt_push_contents_detail = (Button) findViewById(R.id.bt_push_contents_detail);
        }

        public void init(Intent intent) {
            String param = intent.getStringExtra("INTENT_PARAMS");
            Logger2.debug("param:" + param);
            // finish only requests closing, so the code below still runs. PushMessage catches the
            // parse failure and its fields stay empty.
            if (TextUtils.isEmpty(param)) {
                finish();
            }

            final PushMessage message = new PushMessage(param);
            tv_push_contents_usp.setText(message.contents);
            tv_push_contents_title.setText(message.title);

            if ("product".equalsIgnoreCase(message.push_type)) {
                bt_push_contents_detail.setText("자세히 보기");
                ll_push_contents_price.setVisibility(View.VISIBLE);
                final String priceOrg = message.price_org;
                // BufferType.SPANNABLE makes getText return a Spannable, so the cast below holds.
                // The span covers the whole price, for example 0 to 6 for "10,000".
                tv_push_contents_price_org.setText(priceOrg, TextView.BufferType.SPANNABLE);
                Spannable spannable =(Spannable) tv_push_contents_price_org.getText();
                spannable.setSpan(strikethroughSpan, 0, priceOrg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv_push_contents_price.setText(message.price_p);
            } else {
                ll_push_contents_price.setVisibility(View.GONE);
                bt_push_contents_detail.setText("확인");
            }
            // Each init sets a new listener that captures that call's message, so the button acts
            // on the latest push.
            bt_push_contents_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if ("product".equalsIgnoreCase(message.push_type)) {
                        Intent intent = new Intent(ShowPushActivity.this, DetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // pcode here includes the "&item_name=..." suffix that PushMessage
                        // appended when parsing.
                        intent.putExtra("INTENT_URL", message.pcode);
                        startActivity(intent);
                    }
                    // Runs for every push type, so for a non-product push the button only closes
                    // the screen.
                    finish();

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the push now shown.
        setIntent(intent);
        pushHolder.init(intent);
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
        // Analytics activity tracking is started here and stopped in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
