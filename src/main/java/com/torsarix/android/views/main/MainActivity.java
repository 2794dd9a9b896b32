/*
 * Builds the main screen from inner helpers that onCreate creates in a fixed order: BottomBar
 * first, because the others reach its progress bar, then SideMenu, KoreaPage and MapPage, and only
 * then koreaPage.init. The requests list and KoreaPage's contentsViews and categories run in
 * parallel: slot i of each belongs to category i, and every index used by loads, paging, the map
 * and calendar results points into all three. A load sends a paged request through
 * RequestDispatcher, and a city change in onActivityResult fetches the categories again and
 * rebuilds every slot. Results from the screens started for a result are routed by request code in
 * onActivityResult.
 */
package com.torsarix.android.views.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.push.PushItem;
import com.torsarix.android.apps.push.PushMessage;
import com.torsarix.android.views.common.CalendarActivity;
import com.torsarix.android.views.common.CommonViewActivity;
import com.torsarix.android.views.common.ReservationCalendarActivity;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.detail.WorldDetailActivity;
import com.torsarix.android.views.main.adapter.MainAdapter;
import com.torsarix.android.views.main.adapter.MapItemAdapter;
import com.torsarix.android.views.main.adapter.RootPagerAdapter;
import com.torsarix.android.views.sidemenu.CustomerCenterActivity;
import com.torsarix.android.views.sidemenu.LoginActivity;
import com.torsarix.android.views.sidemenu.OrderCheckActivity;
import com.torsarix.android.views.sidemenu.SettingActivity;
import com.torsarix.android.views.widget.KCategoryView;
import com.torsarix.android.views.widget.KSubCategoryView;
import com.torsarix.android.views.widget.KViewPager;
import com.torsarix.android.views.widget.STBannerView;
import com.torsarix.android.views.widget.STSwipeRefreshLayout;
import com.torsarix.android.views.widget.carlendar.STCheckInOutView;
import com.torsarix.android.views.widget.cardview.EndlessScrollListener;
import com.torsarix.android.views.widget.cardview.KRecyclerView;

import app.api.request.CategoryRenewRequest;
import app.api.request.LocationRequest;
import app.api.request.ProductListRequest;
import app.base.BackPressExit;
import app.booking.model.BannerLink;
import app.booking.model.CategoryInfo;
import app.booking.model.ProductInfo;
import app.booking.model.ProductItem;
import app.booking.model.ProductMarker;
import app.booking.model.ProductSearch;
import app.booking.model.SubCategory;
import app.data.AnalyticsTracker;
import app.data.CalendarDateCache;
import app.data.CategoryCache;
import app.data.LocationCache;
import app.data.LocationController;
import app.data.MapManager;
import app.data.TodayHot;
import app.data.UserSession;
import app.data.VersionManager;
import app.data.request.ListRequest;
import app.data.request.PagedListRequest;
import app.data.response.CategoryResponse;
import app.data.response.ProductListResponse;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;
import app.util.CalendarDate;

import java.util.ArrayList;

/**
 * Main screen: one page per category of the current city (CategoryCache), each with a banner,
 * sub-category chips, an optional date header and the product list. The list results are applied
 * by ContentsCallback, ShowContents and ShowEmptyContents; the first one finishes IntroActivity.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Request codes of the screens started for a result. 4004 (the location settings opened by
     * LocationAgreeListener and SubCategoryAgreeListener) and 4000-4003 (LocationActivity's own)
     * are taken.
     */
    private static final int REQUEST_LOCATION = 5000;
    private static final int REQUEST_TODAY_HOT = 5001;
    private static final int REQUEST_RECOMMEND_GPS = 5002;
    private static final int REQUEST_MAP_GPS = 5003;
    private static final int REQUEST_CALENDAR = 5004;
    /**
     * Kept apart from REQUEST_CALENDAR because onActivityResult reads a single FUTURE_DAY extra
     * for it instead of CHECK_IN and CHECK_OUT.
     */
    private static final int REQUEST_CALENDAR_FUTUREDAY = 5005;

    /**
     * The helpers read this at event time, never in their constructors, so creating them before it
     * exists is fine.
     */
    KoreaPage koreaPage;
    /**
     * One ProductSearch per category slot, replaced by the search of each list result.
     */
    ArrayList<Object> requests;
    /**
     * KoreaPage.load and MapPage.load both show its progress bar, so it must exist before any
     * load.
     */
    BottomBar bottomBar;
    /**
     * The whole screen below the progress bar; hidden until the first list result arrives.
     */
    View drawerLayout;
    boolean introShown = false;

    private SideMenu sideMenu;
    private BackPressExit backPressExit;
    private MapPage mapPage;

    /**
     * The progress bar, the to-top button and the bottom navigation, with one click listener that
     * dispatches on the view id.
     */
    class BottomBar implements View.OnClickListener {
        ProgressBar pb_contents_progress;
        RelativeLayout rl_main_plotting_top;
        RelativeLayout rl_main_bottom_bar;

        BottomBar() {
            // findViewById works only after setContentView, which is why onCreate builds every
            // helper after setting the layout.
            pb_contents_progress = (ProgressBar) findViewById(R.id.pb_contents_progress);
            rl_main_plotting_top = (RelativeLayout) findViewById(R.id.rl_main_plotting_top);
            rl_main_plotting_top.setOnClickListener(this);
            rl_main_bottom_bar = (RelativeLayout) findViewById(R.id.rl_main_bottom_bar);
            findViewById(R.id.rl_main_bottom_bar_korea).setOnClickListener(this);
            findViewById(R.id.rl_main_bottom_bar_world).setOnClickListener(this);
            findViewById(R.id.rl_main_bottom_bar_recommend).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_main_plotting_top:
                    rl_main_plotting_top.setVisibility(View.GONE);
                    // Only the current slot's list scrolls; the other pages keep their positions.
                    koreaPage.contentsViews.get(koreaPage.currentIndex).krv_korea_contents_list.scrollToPosition(0);
                    break;
                case R.id.rl_main_bottom_bar_korea:
                    // 0 and 1 are passed on as LOCATION_TYPE; see openLocation.
                    openLocation(0);
                    break;
                case R.id.rl_main_bottom_bar_world:
                    openLocation(1);
                    break;
                case R.id.rl_main_bottom_bar_recommend:
                    openRecommend();
                    break;
            }
        }
    }

    /**
     * Top bar (menu, city, today-hot, search) and the side menu panel.
     */
    private class SideMenu implements View.OnClickListener {
        TextView tv_main_top_city;
        RelativeLayout rl_main_side_menu;
        RelativeLayout rl_main_side_menu_login;

        SideMenu() {
            tv_main_top_city = (TextView) findViewById(R.id.tv_main_top_city);
            findViewById(R.id.rl_main_top_menu).setOnClickListener(this);
            findViewById(R.id.rl_main_top_search).setOnClickListener(this);
            View rl_main_top_today_hot = findViewById(R.id.rl_main_top_today_hot);
            rl_main_top_today_hot.setOnClickListener(this);
            // The server's todayhot menu flag decides whether the today-hot button is offered.
            rl_main_top_today_hot.setVisibility(
                    "Y".equalsIgnoreCase(VersionManager.getTodayHot().android_todayhot_menu) ? View.VISIBLE : View.GONE);

            rl_main_side_menu = (RelativeLayout) findViewById(R.id.rl_main_side_menu);
            rl_main_side_menu.setOnClickListener(this);
            rl_main_side_menu_login = (RelativeLayout) findViewById(R.id.rl_main_side_menu_login);
            rl_main_side_menu_login.setOnClickListener(this);
            findViewById(R.id.rl_main_side_menu_order).setOnClickListener(this);
            findViewById(R.id.rl_main_side_menu_customer).setOnClickListener(this);
            findViewById(R.id.rl_main_side_menu_setting).setOnClickListener(this);
        }

        /**
         * Shows the current city and offers login only while logged out.
         */
        void refresh() {
            // refresh runs on every onResume and right after a city is chosen in onActivityResult.
            tv_main_top_city.setText(LocationCache.get().city_name);
            rl_main_side_menu_login.setVisibility(UserSession.getsInstance().isLogOn() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.rl_main_top_menu:
                    // Opening does not toggle. Only the back key, the dim background or a row
                    // closes the menu.
                    rl_main_side_menu.setVisibility(View.VISIBLE);
                    return;
                case R.id.rl_main_top_search:
                    startActivity(new Intent(MainActivity.this, WordSearchActivity.class));
                    return;
                case R.id.rl_main_top_today_hot:
                    startActivityForResult(new Intent(MainActivity.this, TodayHotActivity.class), REQUEST_TODAY_HOT);
                    return;
                case R.id.rl_main_side_menu_login:
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("INTENT_TYPE", false);
                    break;
                case R.id.rl_main_side_menu_order:
                    intent = new Intent(MainActivity.this, OrderCheckActivity.class);
                    break;
                case R.id.rl_main_side_menu_customer:
                    intent = new Intent(MainActivity.this, CustomerCenterActivity.class);
                    break;
                case R.id.rl_main_side_menu_setting:
                    intent = new Intent(MainActivity.this, SettingActivity.class);
                    break;
            }
            // The dim background and every menu row close the menu.
            rl_main_side_menu.setVisibility(View.GONE);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Category tabs, sort bar and the pager of category pages.
     */
    class KoreaPage implements KCategoryView.CategorySelectListener, ViewPager.OnPageChangeListener, View.OnClickListener {
        MainActivity mainActivity = MainActivity.this;
        /**
         * In the same order as requests and contentsViews, and as the tabs given to setData.
         */
        ArrayList<CategoryInfo> categories;
        ArrayList<KoreaContentsView> contentsViews;
        int currentIndex = 0;
        RootPagerAdapter kpAdapter;
        KViewPager kvp_main_korea_contents;
        KCategoryView kcv_main_category;
        TextView[] sortViews;
        /**
         * 0 default order, 1 nearest (needs location), 2 cheapest, 3 dearest; see ProductSearch.
         */
        int sort = 0;

        KoreaPage() {
            kcv_main_category = (KCategoryView) findViewById(R.id.kcv_main_category);
            // The arrows must be set before any tab is added (see KCategoryView).
            kcv_main_category.setSideView((ImageView) findViewById(R.id.iv_main_category_left),
                    (ImageView) findViewById(R.id.iv_main_category_right));
            kcv_main_category.setSelectListener(this);

            kvp_main_korea_contents = (KViewPager) findViewById(R.id.kvp_main_korea_contents);
            kvp_main_korea_contents.addOnPageChangeListener(this);

            sortViews = new TextView[]{(TextView) findViewById(R.id.tv_main_sort_0), (TextView) findViewById(R.id.tv_main_sort_1),
                    (TextView) findViewById(R.id.tv_main_sort_2), (TextView) findViewById(R.id.tv_main_sort_3)};
            // Each button's tag is its sort value, which onClick reads back.
            for (int i = 0; i < sortViews.length; i++) {
                sortViews[i].setTag(i);
                sortViews[i].setOnClickListener(this);
            }
        }

        /**
         * Builds one page and one search per category of the current city, then shows and loads the
         * last selected category.
         */
        void init() {
            // On a rebuild after a city change, the old pages' banners stop flipping before the
            // pages are dropped.
            if (contentsViews != null) {
                for (KoreaContentsView view : contentsViews) {
                    view.stbv_korea_contents_banner.setAutoFliffingEnable(false);
                }
            }
            categories = CategoryCache.get();
            // requests and contentsViews are replaced together so that their indices stay aligned
            // with categories.
            requests = new ArrayList<>();
            contentsViews = new ArrayList<>();
            String cuid = LocationCache.get().cuid;
            for (CategoryInfo info : categories) {
                final ProductSearch search = new ProductSearch();
                search.cate_code = info.cate_code;
                search.cuid = cuid;
                search.calendar_type = info.calendar_type;
                // The callback writes only to the search it captured, so a date change lands on
                // that category's slot whatever page is current.
                CalendarDateCache.listen(info.calendar_type, info.cate_code, new CalendarDateCache.DateCallback() {
                    @Override
                    public void onDate(int type, String categoryCode, String checkIn, String checkOut, String futureDate) {
                        search.check_in = checkIn;
                        search.check_out = checkOut;
                        search.future_date = futureDate;
                    }
                });
                requests.add(search);
                // One page per category, at the same index as its search.
                contentsViews.add(new KoreaContentsView());
            }
            kpAdapter = new RootPagerAdapter(MainActivity.this, contentsViews);
            kvp_main_korea_contents.setAdapter(kpAdapter);
            kcv_main_category.setData(categories);

            // The starting slot comes from CategoryCache. The jump is not animated, and select
            // then decides whether that slot loads.
            currentIndex = CategoryCache.getNewIndex(categories);
            kvp_main_korea_contents.setCurrentItem(currentIndex, false);
            select(currentIndex);
        }

        /**
         * Makes slot index current; a slot that has not been loaded yet (or must be reloaded) is
         * loaded.
         */
        void select(int index) {
            currentIndex = index;
            kcv_main_category.setSelectItem(index);
            // Every selection stores the chosen category's code in CategoryCache.
            CategoryCache.setCategoryId(categories.get(index).cate_code);
            if (((ProductSearch) requests.get(index)).isReload) {
                load(index);
            }
        }

        /**
         * Sends the first page of slot index with the current sort. Sort 1 waits for location
         * consent and a position fix (LocationAgreeListener); the result goes to ContentsCallback.
         */
        void load(int index) {
            ProductSearch search = (ProductSearch) requests.get(index);
            // The page-wide sort is copied in at send time, so a slot loaded later picks up
            // whatever sort is current.
            search.sort = sort;
            search.isReload = true;
            // The reply handlers hide the bar again, or onActivityResult hides it when GPS stays
            // off.
            bottomBar.pb_contents_progress.setVisibility(View.VISIBLE);
            // ContentsCallback gets the slot index and its search, so the reply goes to that slot
            // even if the user has swiped to another page.
            ProductListRequest listRequest = new ProductListRequest(new ContentsCallback(this, index, search));
            // The no-argument getRequest builds the first page; loadMore asks for later pages with
            // getRequest(page).
            PagedListRequest request = search.getRequest();
            if (sort == 1) {
                // LocationAgreeListener receives both the request data and the list request and
                // sends them itself once a position is known.
                LocationController.checkUserAgree(MainActivity.this, new LocationAgreeListener(this, request, listRequest));
            } else {
                listRequest.setData(request);
                RequestDispatcher.getInstance().add(listRequest);
            }
        }

        @Override
        public void onSelect(View v, int pos, CategoryInfo gi) {
            // Moving the pager is enough, because onPageSelected then calls select, so tab taps
            // and swipes meet in one place.
            kvp_main_korea_contents.setCurrentItem(pos);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The guard skips a page that select has already handled, such as init's jump to the
            // slot it selects right after.
            if (position != currentIndex) {
                select(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * A sort button: every slot is reloaded with the new order, the current one at once.
         */
        @Override
        public void onClick(View v) {
            // The tags set in the constructor run from 0 to 3, the sort codes listed on sort.
            sort = (Integer) v.getTag();
            for (TextView tv : sortViews) {
                // Bold marks the chosen button and resets the other three to normal.
                tv.setTypeface(null, tv == v ? Typeface.BOLD : Typeface.NORMAL);
            }
            // With every slot marked, each other page reloads in the new order when it is next
            // selected.
            for (Object search : requests) {
                ((ProductSearch) search).isReload = true;
            }
            // Only the visible slot is sent now.
            load(currentIndex);
        }
    }

    /**
     * One category page.
     */
    public class KoreaContentsView implements MainAdapter.OnItemClickListener {
        MainActivity mainActivity = MainActivity.this;
        public View rootView;
        STBannerView stbv_korea_contents_banner;
        KSubCategoryView ksv_korea_contents_sub_category;
        STCheckInOutView stciov_korea_contents_calendar;
        STSwipeRefreshLayout srl_korea_contents_refresh;
        KRecyclerView krv_korea_contents_list;
        MainAdapter adapter;
        EndlessScrollListener scrollListener;

        KoreaContentsView() {
            // Inflated without a parent; the pager adapter gets these root views through
            // contentsViews.
            rootView = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_korea_contents, null);
            stbv_korea_contents_banner = (STBannerView) rootView.findViewById(R.id.stbv_korea_contents_banner);
            stbv_korea_contents_banner.setOnSelectListener(new STBannerView.OnBannerSelectListener() {
                @Override
                public void onSelect(View bannerView, int index, BannerLink banner) {
                    openBanner(index, banner);
                }
            });
            ksv_korea_contents_sub_category = (KSubCategoryView) rootView.findViewById(R.id.ksv_korea_contents_sub_category);
            stciov_korea_contents_calendar = (STCheckInOutView) rootView.findViewById(R.id.stciov_korea_contents_calendar);
            stciov_korea_contents_calendar.setOnInOutClickListener(new STCheckInOutView.OnInOutClickListener() {
                @Override
                public void onClicked(View view, int source, CalendarDate checkIn, CalendarDate checkOut) {
                    // The calendar of the page's calendar_type ("2" one date, "1" a range), from the dates shown.
                    Intent intent;
                    if ("2".equals(((ProductSearch) requests.get(koreaPage.currentIndex)).calendar_type)) {
                        intent = new Intent(MainActivity.this, ReservationCalendarActivity.class);
                        // In single-date mode the view reports its one date as checkIn. The pick
                        // comes back under the same FUTURE_DAY key.
                        intent.putExtra("FUTURE_DAY", checkIn.toString());
                        startActivityForResult(intent, REQUEST_CALENDAR_FUTUREDAY);
                    } else {
                        intent = new Intent(MainActivity.this, CalendarActivity.class);
                        intent.putExtra("TWO_HOUR_TODAY", true);
                        intent.putExtra("CHECK_IN", checkIn.toString());
                        intent.putExtra("CHECK_OUT", checkOut.toString());
                        startActivityForResult(intent, REQUEST_CALENDAR);
                    }
                }
            });

            srl_korea_contents_refresh = (STSwipeRefreshLayout) rootView.findViewById(R.id.srl_korea_contents_refresh);
            srl_korea_contents_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner stops at once; the progress bar shows the reload.
                    srl_korea_contents_refresh.setRefreshing(false);
                    // A pull always reloads the current slot's first page with the current sort.
                    koreaPage.load(koreaPage.currentIndex);
                }
            });

            krv_korea_contents_list = (KRecyclerView) rootView.findViewById(R.id.krv_korea_contents_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this);
            krv_korea_contents_list.setLayoutManager(layoutManager);
            // 1 is the starting page handed to EndlessScrollListener; resetData starts it again
            // for each new list.
            scrollListener = new EndlessScrollListener(1, layoutManager) {
                @Override
                public void onLoadMore(int page) {
                    loadMore(page);
                }
            };
            krv_korea_contents_list.addOnScrollListener(scrollListener);
            krv_korea_contents_list.setOnScrollStateListener(new KRecyclerView.ScrollStateListener() {
                @Override
                public void onScrollState(int state, int scrollValue) {
                    // The bottom bar hides while scrolling down and comes back on scrolling up.
                    if (state == KRecyclerView.SCROLL_UP) {
                        bottomBar.rl_main_bottom_bar.setVisibility(View.VISIBLE);
                    } else if (state == KRecyclerView.SCROLL_DOWN) {
                        bottomBar.rl_main_bottom_bar.setVisibility(View.GONE);
                    }
                }
            });
        }

        void setBanner(ArrayList<BannerLink> items) {
            stbv_korea_contents_banner.setData(items);
            // STBannerView makes a page only for a banner with an image.
            boolean shown = false;
            for (BannerLink banner : items) {
                // One banner with an image is enough; e.g. images "", null and "a.png" show the
                // view with flipping on.
                shown |= !TextUtils.isEmpty(banner.image);
            }
            stbv_korea_contents_banner.setVisibility(shown ? View.VISIBLE : View.GONE);
            stbv_korea_contents_banner.setAutoFliffingEnable(shown);
        }

        void setSubCategory(int index, ArrayList<SubCategory> list, String code) {
            ksv_korea_contents_sub_category.setData(list);
            // An empty list hides the chips and skips selecting code.
            ksv_korea_contents_sub_category.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            if (!list.isEmpty()) {
                ksv_korea_contents_sub_category.setSelect(code);
            }
            // Each call sets a new listener bound to this page, replacing any earlier one.
            ksv_korea_contents_sub_category.setSelectListener(new SubCategorySelectListener(this));
        }

        /**
         * Single-date mode (calendar_type "2").
         */
        void setCalendar(CalendarDate day) {
            stciov_korea_contents_calendar.setMode(STCheckInOutView.MODE_FUTURE);
            stciov_korea_contents_calendar.setDate("MM-dd", day);
            stciov_korea_contents_calendar.setVisibility(View.VISIBLE);
        }

        /**
         * Check-in/check-out mode (calendar_type "1").
         */
        void setCalendar(CalendarDate checkIn, CalendarDate checkOut) {
            stciov_korea_contents_calendar.setMode(STCheckInOutView.MODE_NOMAL);
            stciov_korea_contents_calendar.setDate("MM-dd", checkIn, checkOut, true);
            stciov_korea_contents_calendar.setVisibility(View.VISIBLE);
        }

        /**
         * A new adapter over list (held by reference, so ProductSearch.add grows it), and paging
         * starts again.
         */
        void setProductList(ArrayList<ProductInfo> list) {
            adapter = new MainAdapter(MainActivity.this, list, R.layout.layout_card_main_view);
            adapter.setOnShowViewTypeListener(new MainAdapter.OnShowViewTypeListener() {
                @Override
                public void onShowType(int type, int position) {
                    // "To top" is offered once the list is scrolled past its first cards.
                    if (type == 1) {
                        // Positions 0 and 1 hide the button, and 2 or more show it.
                        bottomBar.rl_main_plotting_top.setVisibility(position < 2 ? View.GONE : View.VISIBLE);
                    }
                }
            });
            krv_korea_contents_list.setAdapter(adapter);
            krv_korea_contents_list.setOnItemClickListener(this);
            // Paging restarts with the new list, so loadMore counts from the first page again.
            scrollListener.resetData();
        }

        /**
         * Goes back to the top with paging state cleared, keeping the current adapter and data.
         */
        void resetRecyclerView() {
            krv_korea_contents_list.scrollToPosition(0);
            scrollListener.resetData();
        }

        /**
         * Appends the next page of this slot while the server says there is one.
         */
        void loadMore(int page) {
            // The slot is found from this view's position in contentsViews, so a page loads into
            // its own search even when it isn't the current one.
            final ProductSearch search = (ProductSearch) requests.get(koreaPage.contentsViews.indexOf(this));
            // next_list_yn comes from the latest reply; any other value, null included, stops
            // paging.
            if (!"Y".equalsIgnoreCase(search.next_list_yn)) {
                return;
            }
            ProductListRequest listRequest = new ProductListRequest(new ResponseListener() {
                @Override
                public void onNetworkFinished(NetworkTask task, int status, final Object data) {
                    // Only status 1 appends; any other status leaves the list as it is.
                    if (status == 1) {
                        // The list and the adapter are changed on the UI thread, where the
                        // adapter's data must change.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // search.add grows the same list the adapter holds, so
                                // notifyDataSetChanged is enough and no new adapter is needed.
                                search.add((ProductListResponse) data);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            listRequest.setData(search.getRequest(page));
            RequestDispatcher.getInstance().add(listRequest);
        }

        @Override
        public void onItemClicked(CardView cv, int position, ProductInfo item) {
            // ST and DDNAYO cards open the web detail by app_link; the match is exact and
            // case-sensitive.
            if ("ST".equals(item.service_type) || "DDNAYO".equals(item.service_type)) {
                Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                intent.putExtra("INTENT_URL", item.app_link);
                intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                startActivity(intent);
            } else {
                // Any other service type, null included, goes to the world detail.
                onWorldItemClicked(cv, position, item);
            }
        }

        @Override
        public void onWorldItemClicked(View v, int position, ProductInfo item) {
            Intent intent = new Intent(MainActivity.this, WorldDetailActivity.class);
            // ProductItem wraps the card's ProductInfo to build the parameter string that
            // WorldDetailActivity reads.
            intent.putExtra("INTENT_PARAMS", new ProductItem(item).getParameter());
            startActivity(intent);
        }
    }

    /**
     * The product map of the current category and city (MapManager) over the pages, with its list
     * (MapItemAdapter), shown and hidden by the top bar's map button. A pin or a row selects the
     * product on both; a tap on the selected row opens it. "내위치" shows the products within
     * 5 km of the device instead, with the distance of each.
     */
    class MapPage implements OnMapReadyCallback, View.OnClickListener, MapManager.ItemClickListener,
            MapManager.ClusterClickListener, MapItemAdapter.ItemClickListener {
        /**
         * MapManager is a single shared instance, so its current, my and userPosition state lasts
         * across loads and is reset in load.
         */
        MapManager mapManager = MapManager.getInstance();
        RelativeLayout rl_main_map;
        RecyclerView rv_main_map_list;

        MapPage() {
            rl_main_map = (RelativeLayout) findViewById(R.id.rl_main_map);
            rv_main_map_list = (RecyclerView) findViewById(R.id.rv_main_map_list);
            rv_main_map_list.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
            findViewById(R.id.rl_main_top_map).setOnClickListener(this);
            findViewById(R.id.rl_main_map_my_position).setOnClickListener(this);
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.f_main_map)).getMapAsync(this);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            mapManager.init(googleMap);
            mapManager.setOnItemClickListener(this);
            mapManager.setOnClusterClickListener(this);
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    mapManager.setMarkerClick(marker);
                    // Returning true consumes the tap, so the map's default camera move and info
                    // window don't run, and MapManager alone handles the selection.
                    return true;
                }
            });
            // The clusters follow the zoom.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    mapManager.setCamaraPosition(position);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The my-position button always locates. The map button toggles the map and loads the
            // whole city each time the map opens.
            if (v.getId() == R.id.rl_main_map_my_position) {
                locate();
            } else if (rl_main_map.getVisibility() == View.VISIBLE) {
                rl_main_map.setVisibility(View.GONE);
            } else {
                rl_main_map.setVisibility(View.VISIBLE);
                load(null);
            }
        }

        /**
         * The device position (consent and GPS first) becomes my position, and the products
         * around it are loaded.
         */
        void locate() {
            LocationController.checkUserAgree(MainActivity.this, new LocationController.AgreeListener() {
                @Override
                public void onAgree(boolean agreed) {
                    LocationController controller = LocationController.getInstance();
                    // REQUEST_MAP_GPS ties this check to onActivityResult, which calls locate
                    // again once GPS is on.
                    if (agreed && controller.isGpsOn(MainActivity.this, REQUEST_MAP_GPS)) {
                        controller.start(new LocationController.LocationCallback() {
                            @Override
                            public boolean onGetLocation(Location location, double latitude, double longitude) {
                                // The position is stored before loading, so drawPin after the
                                // reply places my pin there.
                                mapManager.my.position = new LatLng(latitude, longitude);
                                load(mapManager.my.position);
                                return false;
                            }
                        });
                    }
                }
            });
        }

        /**
         * Pins and rows for the products of the current category and city, the camera on the
         * city's bounds (map_bounds.json); with near, the products within 5 km of it (the
         * ListRequest distance, drawn as the circle) and the camera there.
         */
        void load(LatLng near) {
            final ProductSearch search = (ProductSearch) requests.get(koreaPage.currentIndex);
            mapManager.clearAll();
            // Clearing the pins and the selection first keeps a previous category's or position's
            // products out of the new set.
            mapManager.current.reset();
            mapManager.initCurrent(search.cuid);
            ListRequest filter = new ListRequest();
            filter.cate_code = search.cate_code;
            filter.cuid = search.cuid;
            filter.check_in = search.check_in;
            filter.check_out = search.check_out;
            // The filter copies the slot's category, city and dates, so the map shows what that
            // page lists.
            filter.future_date = search.future_date;
            // This is set on every load, so a city load after a position load clears it.
            mapManager.userPosition.isLocalSerarch = near != null;
            if (near != null) {
                mapManager.userPosition.set(near);
                // A position search sends coordinates as strings instead of the city id; e.g.
                // 37.5, 127.0 become "37.5" and "127.0".
                filter.cuid = "";
                filter.latitude = "" + near.latitude;
                filter.longitude = "" + near.longitude;
            }
            mapManager.move(false);
            bottomBar.pb_contents_progress.setVisibility(View.VISIBLE);
            LocationRequest request = new LocationRequest(new ResponseListener() {
                @Override
                public void onNetworkFinished(NetworkTask task, final int status, final Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomBar.pb_contents_progress.setVisibility(View.GONE);
                            // On any other status the pins stay cleared, but my pin, the circle
                            // and the list are still redrawn.
                            if (status == 1) {
                                mapManager.setData((CategoryResponse) data, search.calendar_type);
                            }
                            mapManager.my.drawPin();
                            mapManager.userPosition.drawCircle(true);
                            // Each reply builds a new adapter over MapManager's items and replaces
                            // the old one.
                            MapItemAdapter adapter = new MapItemAdapter(MainActivity.this, mapManager.getMapItems());
                            adapter.setOnItemClickListener(MapPage.this);
                            rv_main_map_list.setAdapter(adapter);
                        }
                    });
                }
            });
            request.setData(filter);
            RequestDispatcher.getInstance().add(request);
        }

        /**
         * A pin: MapManager has made its product current.
         */
        @Override
        public void onItemClicked(Marker marker, ProductMarker product) {
            showSelected(product);
        }

        /**
         * A cluster: MapManager has set the camera target one zoom level closer.
         */
        @Override
        public void onClusterClicked(Cluster<ProductMarker> cluster) {
            mapManager.move();
        }

        /**
         * A row: the selected one opens its product once its detail is in; another is selected.
         */
        @Override
        public void onItemClicked(int type, int position, ProductMarker product) {
            // A row that isn't current, or whose detail hasn't arrived, is only selected. E.g.
            // tapping row 2 while row 0 is current selects row 2, and a later tap on row 2 opens
            // it once hasDetail is true.
            if (position != mapManager.current.index || !product.hasDetail) {
                mapManager.setCurrentData(product);
                showSelected(product);
                return;
            }
            Intent intent;
            // Case is ignored here, so st or ddnayo also open the web detail.
            if ("ST".equalsIgnoreCase(product.product.service_type) || "DDNAYO".equalsIgnoreCase(product.product.service_type)) {
                intent = new Intent(MainActivity.this, DetailActivity.class);
                intent.putExtra("INTENT_URL", product.getUrl());
                intent.putExtra("INTENT_SERVICE_TYPE", product.product.service_type);
            } else {
                intent = new Intent(MainActivity.this, WorldDetailActivity.class);
                intent.putExtra("INTENT_PARAMS", product.getParameter());
            }
            startActivity(intent);
        }

        /**
         * The camera goes to the current product, its pin is marked (the previous one unmarked)
         * and bounces, and the list shows its row.
         */
        void showSelected(ProductMarker product) {
            mapManager.move();
            mapManager.changeMarker();
            Marker marker = mapManager.findMarker(product);
            if (marker != null) {
                mapManager.animationPinBounce(marker, 1500);
            }
            // Scrolls the horizontal list until the row at product.index is in view.
            rv_main_map_list.scrollToPosition(product.index);
        }
    }

    /**
     * A banner opens its page: "_blank" in the browser, otherwise in the app's event web view.
     */
    private void openBanner(int index, BannerLink banner) {
        // index is the banner's position, sent as a string label along with the banner's url.
        AnalyticsTracker.sendEventPromotionClick("메인 배너", "배너 선택", "" + index, banner.url);
        Intent intent;
        if ("_blank".equals(banner.target)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url));
        } else {
            intent = new Intent(this, CommonViewActivity.class);
            intent.putExtra("INTENT_TYPE", 6003);
            intent.putExtra("INTENT_TITLE", "이벤트");
            intent.putExtra("INTENT_URL", banner.url);
        }
        startActivity(intent);
    }

    /**
     * type 0 opens the domestic region list, any other value the world tab.
     */
    private void openLocation(int type) {
        Intent intent = new Intent(this, LocationActivity.class);
        intent.putExtra("LOCATION_TYPE", type);
        // The result comes back under REQUEST_LOCATION, where only LOCATION_TYPE 0 changes the
        // city.
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * Nearby products on the map around the device position (consent and GPS first).
     */
    private void openRecommend() {
        LocationController.checkUserAgree(this, new LocationController.AgreeListener() {
            @Override
            public void onAgree(boolean agreed) {
                LocationController controller = LocationController.getInstance();
                // REQUEST_RECOMMEND_GPS brings the GPS settings result back to onActivityResult,
                // which calls openRecommend again once GPS is on.
                if (agreed && controller.isGpsOn(MainActivity.this, REQUEST_RECOMMEND_GPS)) {
                    controller.start(new LocationController.LocationCallback() {
                        @Override
                        public boolean onGetLocation(Location location, double latitude, double longitude) {
                            // Each location reported by the controller opens the recommend map at
                            // that latitude and longitude.
                            Intent intent = new Intent(MainActivity.this, RecommendMapActivity.class);
                            intent.putExtra("LATITUDE", latitude);
                            intent.putExtra("LONGITUDE", longitude);
                            startActivity(intent);
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * MAIN_ACTION 3000 (a tapped push) and 3003 (a shared link) open the product they carry; 2000
     * or none is a plain start.
     */
    private void handleAction(Intent intent) {
        int action = intent.getIntExtra("MAIN_ACTION", 2000);
        String param = intent.getStringExtra("INTENT_PARAMS");
        Intent detail = new Intent(this, DetailActivity.class);
        detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (action == 3000) {
            AnalyticsTracker.sendPushPromotionClick(param);
            // PushMessage parses the param string; a push_type other than product only records the
            // click.
            PushMessage message = new PushMessage(param);
            // A product push carries the product page URL in pcode, as ShowPushActivity opens it.
            if ("product".equalsIgnoreCase(message.push_type)) {
                detail.putExtra("INTENT_URL", message.pcode);
                startActivity(detail);
            }
        } else if (action == 3003) {
            // PushItem builds the product URL from the shared parameters on top of
            // ProductUrls.SHARE.
            detail.putExtra("INTENT_URL", new PushItem(param).getUrl(ServerUrls.ProductUrls.SHARE));
            startActivity(detail);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.rl_main_drawer);
        bottomBar = new BottomBar();
        sideMenu = new SideMenu();
        koreaPage = new KoreaPage();
        mapPage = new MapPage();
        backPressExit = new BackPressExit(this, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.");

        // init comes last because it loads through bottomBar and fills requests, which the other
        // helpers read.
        koreaPage.init();

        // The pages are built before a launch action runs, so any detail screen opens over a ready
        // main screen.
        handleAction(getIntent());
        // Today-hot opens by itself only on a plain start, and only when TodayHot.isShow allows it
        // and the server's open flag is Y; a push or a shared link skips it.
        if (getIntent().getIntExtra("MAIN_ACTION", 2000) == 2000
                && TodayHot.isShow() && "Y".equalsIgnoreCase(VersionManager.getTodayHot().android_todayhot_open)) {
            startActivityForResult(new Intent(this, TodayHotActivity.class), REQUEST_TODAY_HOT);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, so later reads see the newest action instead of the
        // one that launched the screen.
        setIntent(intent);
        handleAction(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4004:
                // Back from the location settings a sort-1 load opened: the pending load of the
                // current slot (its search already holds a chosen sub-category) is sent again.
                if (LocationController.getInstance().isGpsOn()) {
                    koreaPage.load(koreaPage.currentIndex);
                } else {
                    // With GPS still off, the nearest-first load never goes out, so only the
                    // progress bar is hidden.
                    bottomBar.pb_contents_progress.setVisibility(View.GONE);
                }
                break;
            case REQUEST_RECOMMEND_GPS:
                if (LocationController.getInstance().isGpsOn()) {
                    // The recommend flow starts again from the consent check now that GPS is on.
                    openRecommend();
                }
                break;
            case REQUEST_MAP_GPS:
                if (LocationController.getInstance().isGpsOn()) {
                    mapPage.locate();
                }
                break;
            case REQUEST_CALENDAR:
            case REQUEST_CALENDAR_FUTUREDAY:
                // The chosen dates are kept for the category and the current page is loaded with them.
                if (resultCode == RESULT_OK) {
                    ProductSearch search = (ProductSearch) requests.get(koreaPage.currentIndex);
                    if (requestCode == REQUEST_CALENDAR) {
                        search.check_in = data.getStringExtra("CHECK_IN");
                        search.check_out = data.getStringExtra("CHECK_OUT");
                        // The pick is stored under the category code in CalendarDateCache, so it
                        // belongs to that category and not to the slot index.
                        CalendarDateCache.set(search.cate_code, search.check_in, search.check_out);
                    } else {
                        search.future_date = data.getStringExtra("FUTURE_DAY");
                        CalendarDateCache.set(search.cate_code, search.future_date);
                    }
                    // The current slot reloads with the new dates and the current sort.
                    koreaPage.load(koreaPage.currentIndex);
                }
                break;
            case REQUEST_LOCATION:
                // LOCATION_TYPE 1 means the world search ended on the booking screen; the
                // domestic pages stay as they are.
                if (resultCode == RESULT_OK && data.getIntExtra("LOCATION_TYPE", 0) == 0) {
                    String cuid = data.getStringExtra("LOCATION_CUID");
                    // LocationCache is updated first so that the refresh below shows the new city
                    // name.
                    LocationCache.set(cuid, data.getStringExtra("LOCATION_CITY"));
                    sideMenu.refresh();
                    bottomBar.pb_contents_progress.setVisibility(View.VISIBLE);
                    // The new city's categories replace the cached ones, then every page is rebuilt.
                    CategoryRenewRequest request = new CategoryRenewRequest(new ResponseListener() {
                        @Override
                        public void onNetworkFinished(NetworkTask task, int status, Object result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // init runs whatever the status, so on failure the pages are
                                    // rebuilt from the categories already cached.
                                    koreaPage.init();
                                }
                            });
                        }
                    });
                    // The request carries only the new city id.
                    request.setData(cuid);
                    RequestDispatcher.getInstance().add(request);
                }
                break;
            case REQUEST_TODAY_HOT:
                // The today-hot bottom bar mirrors this one: 0 korea, 1 world, 3 recommend.
                if (resultCode == RESULT_OK) {
                    // A missing extra reads as 0, which opens the domestic list.
                    int type = data.getIntExtra("TODAY_HOT_RET_TYPE", 0);
                    if (type == 3) {
                        openRecommend();
                    } else {
                        // 0 and 1 go straight to openLocation as LOCATION_TYPE.
                        openLocation(type);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side menu; BackPressExit sees the press only while the menu is
        // closed.
        if (sideMenu.rl_main_side_menu.getVisibility() == View.VISIBLE) {
            sideMenu.rl_main_side_menu.setVisibility(View.GONE);
        } else {
            backPressExit.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TorsaRixApp.isAct = true;
        // Login and city are refreshed each time the screen returns, e.g. after LoginActivity or a
        // city change.
        sideMenu.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TorsaRixApp.isAct = false;
    }

    @Override
    protected void onDestroy() {
        // Banner flipping stops on every page before the activity is destroyed, so no page keeps
        // flipping after it.
        for (KoreaContentsView view : koreaPage.contentsViews) {
            view.stbv_korea_contents_banner.setAutoFliffingEnable(false);
        }
        super.onDestroy();
    }
}
