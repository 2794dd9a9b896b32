/*
 * Shows a product list fetched from the network, lets the user open a product's detail screen, and
 * closes itself with a result code saying which bottom-bar option was chosen. onCreate inflates
 * the layout, builds ContentsView to find and wire the views, then sends a TodayHotRequest
 * carrying the logged-on user id or an empty string. The response listener runs off the UI thread:
 * it stores the grade first, then posts setProductList to the UI thread, where the grade is passed
 * to a new adapter. Pull-to-refresh repeats the same request. A Timer alternates the recommend
 * label while the bottom bar is shown, and it is cancelled when the bar hides or the screen is
 * destroyed.
 */
package com.torsarix.android.views.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsarix.android.R;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.main.adapter.ProductListAdapter;
import com.torsarix.android.views.widget.cardview.KRecyclerView;
import com.torsarix.android.views.widget.cardview.KSmoothScrollManager;

import app.api.request.TodayHotRequest;
import app.data.response.ProductPageResponse;
import app.booking.model.TodayHotProduct;
import app.data.TodayHot;
import app.data.UserSession;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TodayHotActivity extends Activity {
    public static final int GRADE_NORMAL = 0;
    public static final int GRADE_PREMIUM = 1;
    public static final int GRADE_VVIP = 2;
    private ContentsView contentsView;
    /**
     * Set by each response: GRADE_PREMIUM when the response grade equals "Premium" in any letter
     * case, otherwise GRADE_NORMAL. It is read only when setProductList builds an adapter, so it
     * must be assigned before that call.
     */
    private int grade = GRADE_NORMAL;

    /**
     * Calls findViewById in its constructor, so it can only be built after setContentView has run.
     */
    private class ContentsView implements View.OnClickListener {
        public RelativeLayout rl_today_hot_top_close;
        public SwipeRefreshLayout srl_today_hot_contents_refresh;
        public KRecyclerView krv_today_hot_contents_list;
        public ProgressBar pb_contents_progress;
        public ProductListAdapter adapter;

        public RelativeLayout rl_today_hot_bottom_bar;

        public RelativeLayout rl_today_hot_bottom_bar_world;
        public RelativeLayout rl_today_hot_bottom_bar_korea;
        public RelativeLayout rl_today_hot_bottom_bar_recommend;
        public TextView tv_today_hot_bottom_bar_recommend;
        /**
         * Decides which of the two label texts the next timer tick shows. It is not reset when the
         * timer stops, so the alternation picks up where it left off.
         */
        public boolean isOne = true;
        /**
         * Non-null only while the label alternation is running. setVisibilityButtomBar and
         * onDestroy both null it after cancelling, so a later VISIBLE call can start a new one.
         */
        public Timer timer;

        public RelativeLayout rl_today_hot_plotting_top;

        public KSmoothScrollManager layoutManager;

        // Hides the "to top" button and scrolls the list back to the first item
        private Runnable scrollTopTask = new Runnable() {
            @Override
            public void run() {
                // The work is posted back to the UI thread because it changes views. As a result,
                // the 100 ms sleep below also runs on the UI thread, between hiding the button and
                // scrolling.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentsView.rl_today_hot_plotting_top.setVisibility(View.GONE);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        contentsView.krv_today_hot_contents_list.scrollToPosition(0);
                    }
                });
            }
        };


        public ContentsView() {
            rl_today_hot_top_close = (RelativeLayout) findViewById(R.id.rl_today_hot_top_close);
            rl_today_hot_top_close.setOnClickListener(this);

            srl_today_hot_contents_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_today_hot_contents_refresh);
            srl_today_hot_contents_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Stops the swipe spinner at once, before any data arrives; only the request's
                    // result updates the list.
                    srl_today_hot_contents_refresh.setRefreshing(false);

                    TodayHotRequest request = new TodayHotRequest(new ResponseListener() {
                        @Override
                        public void onNetworkFinished(NetworkTask task, int status, Object result) {
                            Logger2.error("status:" + status);
                            // A status of 1 means the result is a ProductPageResponse. Any other
                            // status shows an empty list on a white background.
                            if (status == 1) {
                                final ProductPageResponse response = (ProductPageResponse) result;
                                Logger2.error("grade:" + response.grade);
                                // The grade is stored before the UI update is posted, so the
                                // adapter created in setProductList sees this response's grade.
                                if ("Premium".equalsIgnoreCase(response.grade)) {
                                    grade = GRADE_PREMIUM;
                                } else {
                                    grade = GRADE_NORMAL;
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TodayHotActivity.this.contentsView.setProductList(response.product_list);
                                        // An alpha of 205 out of 255 gives a black background that
                                        // is about 80% opaque.
                                        TodayHotActivity.this.contentsView.krv_today_hot_contents_list.setBackgroundColor(Color.argb(205, 0, 0, 0));
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TodayHotActivity.this.contentsView.setProductList(new ArrayList<TodayHotProduct>());
                                        TodayHotActivity.this.contentsView.krv_today_hot_contents_list.setBackgroundColor(Color.WHITE);
                                    }
                                });
                            }
                        }
                    });
                    // Works like onCreate but without logging. A user who is not logged on sends
                    // an empty string as the id.
                    request.setData(UserSession.getsInstance().isLogOn() ? UserSession.getsInstance().getUserId() : "");
                    RequestDispatcher.getInstance().add(request);
                }
            });

            krv_today_hot_contents_list = (KRecyclerView) findViewById(R.id.krv_today_hot_contents_list);


            layoutManager = new KSmoothScrollManager(getApplicationContext());
            krv_today_hot_contents_list.setLayoutManager(layoutManager);
            krv_today_hot_contents_list.setItemAnimator(new DefaultItemAnimator());
            krv_today_hot_contents_list.setOnScrollStateListener(new KRecyclerView.ScrollStateListener() {
                @Override
                public void onScrollState(int scrollState, int dy) {
                    // Only values 2 and 4 change the UI: 2 shows the bottom bar and 4 hides it. A
                    // value of 1 is only logged, and any other value is ignored.
                    if (scrollState == 1) {
                        Logger2.error("SCROLL_BOTTOM");
                    } else if (scrollState == 2) {
                        contentsView.setVisibilityButtomBar(View.VISIBLE);
                    } else if (scrollState == 4) {
                        contentsView.setVisibilityButtomBar(View.GONE);
                    }
                }
            });

            rl_today_hot_bottom_bar = (RelativeLayout) findViewById(R.id.rl_today_hot_bottom_bar);

            rl_today_hot_bottom_bar_world = (RelativeLayout) findViewById(R.id.rl_today_hot_bottom_bar_world);
            rl_today_hot_bottom_bar_world.setOnClickListener(this);

            rl_today_hot_bottom_bar_korea = (RelativeLayout) findViewById(R.id.rl_today_hot_bottom_bar_korea);
            rl_today_hot_bottom_bar_korea.setOnClickListener(this);

            rl_today_hot_bottom_bar_recommend = (RelativeLayout) findViewById(R.id.rl_today_hot_bottom_bar_recommend);
            rl_today_hot_bottom_bar_recommend.setOnClickListener(this);

            tv_today_hot_bottom_bar_recommend = (TextView) findViewById(R.id.tv_today_hot_bottom_bar_recommend);

            rl_today_hot_plotting_top = (RelativeLayout) findViewById(R.id.rl_today_hot_plotting_top);
            // Starts hidden. The adapter's onShowType callback shows it later, once the list has
            // enough items.
            rl_today_hot_plotting_top.setVisibility(View.GONE);
            rl_today_hot_plotting_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scroll runs through a new thread that immediately posts back to the UI
                    // thread.
                    new Thread(scrollTopTask).start();
                }
            });

            pb_contents_progress = (ProgressBar) findViewById(R.id.pb_contents_progress);
            // Stays visible until the first response in onCreate hides it, whether the request
            // succeeded or failed.
            pb_contents_progress.setVisibility(View.VISIBLE);

            // Starts the label timer as soon as the screen is built; its first change comes after
            // 2000 ms.
            setVisibilityButtomBar(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            // Each handled case sets the result before close() finishes the activity, so the
            // caller receives it. The close button sends RESULT_CANCELED. The bottom-bar options
            // send RESULT_OK with TODAY_HOT_RET_TYPE set to 1 (world), 0 (korea) or 3 (recommend).
            switch (v.getId()) {
                case R.id.rl_today_hot_top_close:
                    setResult(RESULT_CANCELED);
                    break;
                case R.id.rl_today_hot_bottom_bar_world:
                    intent = new Intent();
                    intent.putExtra("TODAY_HOT_RET_TYPE", 1);
                    setResult(RESULT_OK, intent);
                    break;
                case R.id.rl_today_hot_bottom_bar_korea:
                    intent = new Intent();
                    intent.putExtra("TODAY_HOT_RET_TYPE", 0);
                    setResult(RESULT_OK, intent);
                    break;
                case R.id.rl_today_hot_bottom_bar_recommend:
                    intent = new Intent();
                    intent.putExtra("TODAY_HOT_RET_TYPE", 3);
                    setResult(RESULT_OK, intent);
                    break;
                // A click from any other view returns early and does not close the screen.
                default:
                    return;
            }

            close();
        }

        /**
         * Builds a new adapter on every call, capturing the current grade and list. A refresh
         * therefore replaces the adapter instead of updating the old one. An empty list still
         * installs an adapter, so the list view is always reset.
         */
        public void setProductList(ArrayList<TodayHotProduct> productList) {
            contentsView.adapter = new ProductListAdapter(TodayHotActivity.this, grade, productList, R.layout.layout_card_today_hot_view);

            contentsView.adapter.setOnShowViewTypeListener(new ProductListAdapter.OnShowViewTypeListener() {
                @Override
                public void onShowType(int viewType, int totalItemCount) {
                    // The top button is updated only for view types 0 and 1 and is shown only when
                    // there are at least two items. For example, 1 item hides it and 5 items show
                    // it. For view types above 1, the button stays as it is.
                    if (viewType <= 1) {
                        if (totalItemCount < 2) {
                            contentsView.rl_today_hot_plotting_top.setVisibility(View.GONE);
                        } else {
                            contentsView.rl_today_hot_plotting_top.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            contentsView.krv_today_hot_contents_list.setAdapter(contentsView.adapter);
            contentsView.krv_today_hot_contents_list.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(CardView cardView, int position, TodayHotProduct dataSet) {
                    Logger2.error("app_link:" + dataSet.app_link);

                    // Opens the detail screen for the tapped item, passing its app_link as
                    // INTENT_URL and a fixed service type of "ST".
                    Intent intent = new Intent(TodayHotActivity.this, DetailActivity.class);
                    intent.putExtra("INTENT_URL", dataSet.app_link);
                    intent.putExtra("INTENT_SERVICE_TYPE", "ST");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                }
            });
        }

        /**
         * Any value other than View.VISIBLE (GONE or INVISIBLE) stops the label timer. The bar's
         * own visibility is always set at the end, whichever branch ran.
         */
        public void setVisibilityButtomBar(int visibility) {
            if (visibility == View.VISIBLE) {
                // The null check keeps repeated VISIBLE calls, such as those from frequent scroll
                // events, from stacking extra timers.
                if (timer == null) {
                    // Alternates the recommend label text every two seconds
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Flips between the italic text and the normal text on each
                                    // tick, every 2000 ms.
                                    if (isOne) {
                                        tv_today_hot_bottom_bar_recommend.setTypeface(null, Typeface.ITALIC);
                                        tv_today_hot_bottom_bar_recommend.setText(" 지금여기 ");
                                        isOne = false;
                                    } else {
                                        tv_today_hot_bottom_bar_recommend.setTypeface(null, Typeface.NORMAL);
                                        tv_today_hot_bottom_bar_recommend.setText(" 근처숙소 ");
                                        isOne = true;
                                    }
                                }
                            });
                        }
                    }, 2000, 2000);
                }
            } else {
                // Cancelling stops further ticks, and clearing the field lets the next VISIBLE
                // call create a fresh Timer, since a cancelled Timer cannot be scheduled again.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            rl_today_hot_bottom_bar.setVisibility(visibility);
        }
    }


    /**
     * Every exit path goes through here, so the shared TodayHot show flag is cleared before the
     * activity finishes.
     */
    private void close() {
        TodayHot.setShow(false);
        finish();
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller gets Android's default RESULT_CANCELED with
        // no data.
        close();
    }

    @Override
    protected void onDestroy() {
        // The label timer's thread would otherwise keep posting to this closed screen.
        if (contentsView.timer != null) {
            contentsView.timer.cancel();
            contentsView.timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before ContentsView is built, because its constructor looks up views in this
        // layout.
        setContentView(R.layout.activity_today_hot);

        contentsView = new ContentsView();

        TodayHotRequest request = new TodayHotRequest(new ResponseListener() {
            @Override
            public void onNetworkFinished(NetworkTask task, int status, Object result) {
                Logger2.error("status:" + status);
                // Handles results the same way as the refresh listener, but also hides the
                // progress bar afterwards.
                if (status == 1) {
                    final ProductPageResponse response = (ProductPageResponse) result;
                    Logger2.error("grade:" + response.grade);
                    if ("Premium".equalsIgnoreCase(response.grade)) {
                        grade = GRADE_PREMIUM;
                    } else {
                        grade = GRADE_NORMAL;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TodayHotActivity.this.contentsView.setProductList(response.product_list);
                            TodayHotActivity.this.contentsView.krv_today_hot_contents_list.setBackgroundColor(Color.argb(205, 0, 0, 0));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TodayHotActivity.this.contentsView.setProductList(new ArrayList<TodayHotProduct>());
                            TodayHotActivity.this.contentsView.krv_today_hot_contents_list.setBackgroundColor(Color.WHITE);
                        }
                    });
                }

                // Runs for both success and failure, so the progress bar never stays up after the
                // first response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TodayHotActivity.this.contentsView.pb_contents_progress.setVisibility(View.GONE);
                    }
                });
            }
        });

        // An empty id is sent when the user is not logged on. The logged-on case also logs the id.
        String userId = "";
        if (UserSession.getsInstance().isLogOn()) {
            userId = UserSession.getsInstance().getUserId();
            Logger2.error("LogIn: true:" + userId);
        } else {
            Logger2.error("LogIn: false");
        }
        request.setData(userId);

        // The request runs asynchronously, and its listener does all later UI changes through
        // runOnUiThread.
        RequestDispatcher.getInstance().add(request);
    }
}
