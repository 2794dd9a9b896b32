/*
 * Lets the user choose a search location on one of two tabs and hands the choice back to the
 * calling screen through setResult. On tab 0, a region is picked by using the device's current
 * position, which is turned into an address and then, through RegionLookup, into a name and cuid
 * returned with LOCATION_TYPE 0. Tab 1 collects a destination, dates and room and guest counts
 * into the shared searchParams and opens BookingComActivity with request code 4003. An OK result
 * from that screen ends this one with LOCATION_TYPE 1. onCreate must set mActivity and the content
 * view before building the view holders, and onActivityResult routes every sub-screen's answer
 * back into searchParams and the header views.
 */
package com.torsarix.android.views.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.views.common.AutoCompleteActivity;
import com.torsarix.android.views.common.CalendarActivity;
import com.torsarix.android.views.common.LocationWorldOptionActivity;
import com.torsarix.android.views.main.adapter.LocationAdapter;
import com.torsarix.android.views.widget.STNaviView;
import com.torsarix.android.views.widget.carlendar.STCheckInOutView;
import com.torsarix.android.views.widget.favorate.CityAdapter;
import com.torsarix.android.views.widget.favorate.City;
import com.torsarix.android.views.widget.favorate.CitySelectListener;
import com.torsarix.android.views.widget.favorate.Country;
import com.torsarix.android.views.widget.favorate.FavorateStore;
import com.torsarix.android.views.widget.favorate.WorldFavorateListView;

import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;
import app.common.core.expandable.ExpandableAdapter;
import app.common.core.expandable.ExpandableChild;
import app.common.core.expandable.ExpandableGroup;
import app.data.AnalyticsTracker;
import app.data.LocationCache;
import app.data.LocationController;
import app.booking.model.CityInfo;
import app.booking.model.Destination;
import app.booking.model.SearchCriteria;
import app.api.request.CoordToAddressRequest;
import app.api.request.LocationNewsRequest;
import app.api.request.Top10Request;
import app.data.response.LocationResponse;
import app.data.response.Top10Response;
import app.util.CalendarDate;
import app.util.ColorUtils;
import app.util.RegionLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for choosing a location. The inner holder classes bind views and listeners, and the
 * activity keeps the state they share: searchParams, tabIndex and locationData. Codes 4000 to 4004
 * tie each launched screen to its case in onActivityResult.
 */
public class LocationActivity extends Activity {


    /**
     * Binds the title bar, progress bar and both tabs. Other holders and callbacks reach through
     * it to set the title or toggle the progress bar.
     */
    private TabHolder tabHolder;
    /**
     * Holds the recycler list of region groups and the current-location row for tab 0.
     */
    private KoreaContentsHolder koreaHolder;
    /**
     * Wraps the favourites list on tab 1. The header and footer views are added to that list in
     * onCreate.
     */
    private WorldFavorateHolder worldHolder;

    /**
     * Views inside the inflated world header: dates, destination word, guest counts and the search
     * button.
     */
    private HeaderHolder headerHolder;



    /**
     * World-tab search state shared by every path that opens BookingComActivity. The top-10 cards,
     * the favourite list, the 4001 result and the clear button write the destination. The 4000 and
     * 4002 results write dates and counts. getUrl() and getParameter() turn it into the intent
     * extras.
     */
    private SearchCriteria searchParams;
    /**
     * Kept in step with the shown tab on tab clicks and at startup. The location-news callback
     * reads it to decide whether to overwrite the title with the cached city.
     */
    private int             tabIndex = 0;               //if 0, korea, 1 world
    /**
     * Static reference set first thing in onCreate. KoreaContentsHolder's constructor and the
     * ExpandableAdapter use it as a Context, so it must be assigned before those run.
     */
    public static LocationActivity mActivity;

    /**
     * Application context, used for pre-API-23 text appearance, for inflating the top-10 cards and
     * for Glide loads.
     */
    private Context appContext;


    private LocationAdapter regionAdapter;

    /**
     * Filled from a successful LocationNewsRequest on a network callback and then read on the UI
     * thread to build the region groups. It stays null until that response arrives.
     */
    private LocationResponse locationData;

    /**
     * Builds the title bar and two tabs, and switches which content pane is visible. It must be
     * constructed after setContentView, because each view comes from the activity's findViewById.
     */
    private class TabHolder implements View.OnClickListener{
        public STNaviView           stnv_location_top;

        public ProgressBar          pb_progress;

        public RelativeLayout       rl_location_world_contents;
        public RelativeLayout       rl_location_korea_contents;

        public RelativeLayout       rl_location_tab_world;
        public ImageView            iv_location_tab_world_icon;
        public TextView             tv_location_tab_world;
        public RelativeLayout       rl_location_tab_world_underbar;

        public RelativeLayout       rl_location_tab_korea;
        public ImageView            iv_location_tab_korea_icon;
        public TextView             tv_location_tab_korea;
        public RelativeLayout       rl_location_tab_korea_underbar;

        /**
         * Any click on the navigation bar, whatever its view or click type, finishes the activity
         * without setting a result here.
         */
        public TabHolder(){
            stnv_location_top = (STNaviView)findViewById(R.id.stnv_location_top);
            stnv_location_top.init(STNaviView.DEFAULT, "");
            stnv_location_top.setOnClickListener(
                    new STNaviView.OnNaviClickListener(){
                        @Override
                        public void onClicked(View view, int viewType, int clickType) {
                            finish();
                        }
                    }
            );

            // Shared progress indicator. Both GPS lookup flows show it before starting and hide it
            // in each callback branch.
            pb_progress                     = (ProgressBar)findViewById(R.id.pb_progress);

            rl_location_world_contents       = (RelativeLayout)findViewById(R.id.rl_location_world_contents);
            rl_location_korea_contents       = (RelativeLayout)findViewById(R.id.rl_location_korea_contents);

            rl_location_tab_world           = (RelativeLayout)findViewById(R.id.rl_location_tab_world);
            rl_location_tab_world.setOnClickListener(this);
            iv_location_tab_world_icon      = (ImageView)findViewById(R.id.iv_location_tab_world_icon);
            tv_location_tab_world           = (TextView)findViewById(R.id.tv_location_tab_world);
            rl_location_tab_world_underbar  = (RelativeLayout)findViewById(R.id.rl_location_tab_world_underbar);
            rl_location_tab_korea           = (RelativeLayout)findViewById(R.id.rl_location_tab_korea);
            rl_location_tab_korea.setOnClickListener(this);
            iv_location_tab_korea_icon      = (ImageView)findViewById(R.id.iv_location_tab_korea_icon);
            tv_location_tab_korea           = (TextView)findViewById(R.id.tv_location_tab_korea);
            rl_location_tab_korea_underbar  = (RelativeLayout)findViewById(R.id.rl_location_tab_korea_underbar);
        }

        /**
         * Tapping a tab switches panes, updates tabIndex and resets the title. The korea tab takes
         * its title from LocationCache. The world tab uses the current destination label, or the
         * fixed "해외" text when no label is set.
         */
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                // Switches to tab 0 and titles the bar with the city stored in LocationCache, not
                // with anything chosen on this screen.
                case R.id.rl_location_tab_korea:
                    selectTab(0);
                    tabIndex = 0;
                    {
                        CityInfo info = LocationCache.get();
                        stnv_location_top.set(info.city_name);
                    }
                    break;

                // Switches to tab 1. An empty or null label (TextUtils.isEmpty covers both) falls
                // back to the fixed title.
                case R.id.rl_location_tab_world:
                    selectTab(1);
                    tabIndex = 1;
                    if(TextUtils.isEmpty(searchParams.label)){
                        stnv_location_top.set("해외");
                    }
                    else{
                        stnv_location_top.set(searchParams.label);
                    }
                    break;
            }
        }

        /**
         * Restyles both tabs for the chosen index. 0 selects the korea pane, and any other value
         * selects the world pane. Background, icon, text style, underbar and content visibility
         * are all set in every call, so no earlier state carries over.
         */
        public void selectTab(int _index){
            if(_index == 0){
                rl_location_tab_korea.setBackgroundResource(R.color.location_tab_on_bg);
                rl_location_tab_world.setBackgroundResource(R.color.location_tab_off_bg);

                iv_location_tab_korea_icon.setImageResource(R.drawable.location_tab_korea_on);
                iv_location_tab_world_icon.setImageResource(R.drawable.location_tab_world_off);

                // TextView.setTextAppearance(int) exists only from API 23. At API 22
                // (LOLLIPOP_MR1) and below, the older overload that takes a Context is used
                // instead.
                int currentapiVersion = Build.VERSION.SDK_INT;

                if (currentapiVersion <= Build.VERSION_CODES.LOLLIPOP_MR1){
                    tv_location_tab_korea.setTextAppearance(appContext, R.style.location_tab_on);
                    tv_location_tab_world.setTextAppearance(appContext, R.style.location_tab_off);
                }
                else{
                    tv_location_tab_korea.setTextAppearance(R.style.location_tab_on);
                    tv_location_tab_world.setTextAppearance(R.style.location_tab_off);
                }

                // The underbar is hidden under the selected tab and shown under the other one.
                // Exactly one content pane is visible, the other one is GONE.
                rl_location_tab_korea_underbar.setVisibility(View.INVISIBLE);
                rl_location_tab_world_underbar.setVisibility(View.VISIBLE);
                rl_location_korea_contents.setVisibility(View.VISIBLE);
                rl_location_world_contents.setVisibility(View.GONE);
            }
            else{
                rl_location_tab_korea.setBackgroundResource(R.color.location_tab_off_bg);
                rl_location_tab_world.setBackgroundResource(R.color.location_tab_on_bg);

                iv_location_tab_korea_icon.setImageResource(R.drawable.location_tab_korea_off);
                iv_location_tab_world_icon.setImageResource(R.drawable.location_tab_world_on);

                int currentapiVersion = Build.VERSION.SDK_INT;

                if (currentapiVersion <= Build.VERSION_CODES.LOLLIPOP_MR1){
                    tv_location_tab_korea.setTextAppearance(appContext, R.style.location_tab_off);
                    tv_location_tab_world.setTextAppearance(appContext, R.style.location_tab_on);
                }
                else{
                    tv_location_tab_korea.setTextAppearance(R.style.location_tab_off);
                    tv_location_tab_world.setTextAppearance(R.style.location_tab_on);
                }

                rl_location_tab_korea_underbar.setVisibility(View.VISIBLE);
                rl_location_tab_world_underbar.setVisibility(View.INVISIBLE);
                rl_location_korea_contents.setVisibility(View.GONE);
                rl_location_world_contents.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Drives tab 0. The 'here' row starts a GPS-based lookup that returns a region to the caller,
     * and recyclerView later receives the grouped region list built in onCreate's news callback.
     */
    private class KoreaContentsHolder implements AdapterView.OnItemClickListener{
        public RelativeLayout rl_location_korea_contents_here;
        public ListView lv_location_korea_contents_list;
        private ExpandableAdapter expandableAdapter;
        private RecyclerView recyclerView;

        /**
         * Runs from onCreate after mActivity is set, because the LinearLayoutManager below is
         * built with that static reference.
         */
        public KoreaContentsHolder(){
            rl_location_korea_contents_here = (RelativeLayout)findViewById(R.id.rl_location_korea_contents_here);
            // The current-location flow runs three gates in order: user consent through
            // checkUserAgree, then GPS availability, then a location fix. Nothing happens if
            // consent is refused or GPS is reported off.
            rl_location_korea_contents_here.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Kept as a final local so the failure alert built deep inside the
                            // network callback can use the activity as its Context.
                            final Context context = LocationActivity.this;
                            LocationController.checkUserAgree(context, new LocationController.AgreeListener() {
                                @Override
                                public void onAgree(boolean agreed) {
                                    if (agreed) {
                                        LocationController locationManager = LocationController.getInstance();
                                        // 4004 is also the case in onActivityResult that re-checks
                                        // isGpsOn() and repeats this same lookup. The two paths
                                        // must stay in step.
                                        if (locationManager.isGpsOn(LocationActivity.this, 4004)) {

                                            // Shown before the location request. Each branch of
                                            // the callback below hides it again through
                                            // runOnUiThread.
                                            tabHolder.pb_progress.setVisibility(View.VISIBLE);

                                            locationManager.start(
                                                    new LocationController.LocationCallback() {

                                                        @Override
                                                        public boolean onGetLocation(Location _location, double _latitude, double _longitude) {
                                                            Logger2.e("Latitude:" + _latitude + ", Longitude:" + _longitude);
                                                            // A fresh reverse geocode is requested when
                                                            // LocationController reports these coordinates need
                                                            // one, or when no address has been stored yet.
                                                            // Otherwise the stored address is reused and no
                                                            // network call is made.
                                                            boolean isCacheObsolete = LocationController.isLoadReverseGeoCoord(_latitude, _longitude);
                                                            String addressString = LocationController.getLastAddress();
                                                            // Either condition alone forces the network path.
                                                            // For example, coordinates that do not need a new
                                                            // lookup but an empty stored address still go to the
                                                            // server.
                                                            if( isCacheObsolete || TextUtils.isEmpty(addressString) ){

                                                                CoordToAddressRequest request = new CoordToAddressRequest(
                                                                        new ResponseListener() {

                                                                            @Override
                                                                            public void onNetworkFinished(NetworkTask _task, int _responseCode, Object _object) {
                                                                                // Response code 1 means success, and the payload is
                                                                                // then an address String. setAddress stores it, so
                                                                                // the next nearby fix can take the cached branch.
                                                                                if (_responseCode == 1) {
                                                                                    String address = (String)_object;
                                                                                    LocationController.setAddress(address);

                                                                                    // RegionLookup maps the address text to a region
                                                                                    // name and cuid. These are the two values the caller
                                                                                    // receives along with LOCATION_TYPE 0.
                                                                                    RegionLookup.RegionInfo lookup = RegionLookup.get(address);

                                                                                    Intent iReturn = new Intent();
                                                                                    iReturn.putExtra("LOCATION_TYPE", 0);
                                                                                    iReturn.putExtra("LOCATION_CITY", lookup.name);
                                                                                    iReturn.putExtra("LOCATION_CUID", lookup.cuid);
                                                                                    // The result is set before finish() so the caller
                                                                                    // gets it when this activity closes.
                                                                                    setResult(RESULT_OK, iReturn);
                                                                                    finish();

                                                                                    // View changes go through runOnUiThread so they run
                                                                                    // on the main thread whichever thread delivers the
                                                                                    // response.
                                                                                    runOnUiThread(new Runnable(){
                                                                                        @Override
                                                                                        public void run() {
                                                                                            tabHolder.pb_progress.setVisibility(View.GONE);
                                                                                        }
                                                                                    });

                                                                                } else {
                                                                                    // On any response code other than 1, the progress
                                                                                    // bar is hidden and an alert with one button that
                                                                                    // only dismisses it is shown. The user stays on this
                                                                                    // screen.
                                                                                    runOnUiThread(new Runnable(){
                                                                                        @Override
                                                                                        public void run() {
                                                                                            tabHolder.pb_progress.setVisibility(View.GONE);

                                                                                            // The activity context captured above is used,
                                                                                            // because an AlertDialog needs an activity-themed
                                                                                            // context, not the application one.
                                                                                            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
                                                                                            alert_confirm.setTitle("위치를 조회하는데 실패하였습니다.");
                                                                                            alert_confirm.setPositiveButton("확인",
                                                                                                    new DialogInterface.OnClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(
                                                                                                                DialogInterface dialog,
                                                                                                                int which) {

                                                                                                        }
                                                                                                    });

                                                                                            alert_confirm.create();

                                                                                            alert_confirm.show();
                                                                                        }
                                                                                    });
                                                                                }
                                                                            }
                                                                        }
                                                                );
                                                                // The coordinates must be set on the request before
                                                                // it is queued with the dispatcher.
                                                                request.setData(_latitude, _longitude);
                                                                RequestDispatcher.getInstance().add(request);

                                                            }
                                                            else{
                                                                // Cached path: the stored address goes through the
                                                                // same RegionLookup and result handling as the
                                                                // network path, with no request sent.
                                                                RegionLookup.RegionInfo lookup = RegionLookup.get(addressString);

                                                                Intent iReturn = new Intent();
                                                                iReturn.putExtra("LOCATION_TYPE", 0);
                                                                iReturn.putExtra("LOCATION_CITY", lookup.name);
                                                                iReturn.putExtra("LOCATION_CUID", lookup.cuid);
                                                                setResult(RESULT_OK, iReturn);
                                                                finish();

                                                                runOnUiThread(new Runnable(){
                                                                    @Override
                                                                    public void run() {
                                                                        tabHolder.pb_progress.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                            }

                                                            return false;
                                                        }
                                                    }
                                            );
                                        }
                                    }
                                }
                            });

                        }
                    }
            );

            // Vertical linear layout for the region groups. Its adapter is attached only after the
            // location-news response arrives.
            recyclerView = (RecyclerView)findViewById(R.id.lv_location_korea_contents_recyclelist);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,false));
        }

        @Override
        public void onItemClick(AdapterView<?> _parent, View _child, int _index, long _id) {
            CityInfo vo = locationData.location.get(_index);

            regionAdapter.setSelection(vo.cuid);

            Intent iReturn = new Intent();
            iReturn.putExtra("LOCATION_TYPE", 0);
            iReturn.putExtra("LOCATION_CITY", vo.city_name);
            iReturn.putExtra("LOCATION_CUID", vo.cuid);
            setResult(RESULT_OK, iReturn);
            finish();
        }
    }

    /**
     * Finds the favourites list view. onCreate then adds the header and footer and calls setData
     * on it.
     */
    private class WorldFavorateHolder{
        public WorldFavorateListView wflv_location_world_favorate_view;

        /**
         * Must run after setContentView, like the other holders.
         */
        public WorldFavorateHolder(){
            wflv_location_world_favorate_view = (WorldFavorateListView)findViewById(R.id.wflv_location_world_favorate_view);
        }
    }

    /**
     * Container ids for the top-10 cards, in display order. Card i of the response is placed into
     * container top10Ids[i], so the response may hold at most ten entries, or the index runs past
     * this array.
     */
    private static final int[] top10Ids = new int[] {
            R.id.rl_location_world_contents_top10_0,
            R.id.rl_location_world_contents_top10_1,
            R.id.rl_location_world_contents_top10_2,
            R.id.rl_location_world_contents_top10_3,
            R.id.rl_location_world_contents_top10_4,
            R.id.rl_location_world_contents_top10_5,
            R.id.rl_location_world_contents_top10_6,
            R.id.rl_location_world_contents_top10_7,
            R.id.rl_location_world_contents_top10_8,
            R.id.rl_location_world_contents_top10_9
    };
    /**
     * Keeps every card holder that the top-10 response created. Each holder is also the click
     * listener of its own card.
     */
    private ArrayList<Top10ItemHolder>  top10Items;
    /**
     * One top-10 card: it inflates item_top10, places it in its numbered container, styles its
     * rate badge from the Destination data and opens a booking search on click.
     */
    private class Top10ItemHolder implements View.OnClickListener{
        public int              index = 0;

        // child view
        public ImageView        iv_item_top10;

        public RelativeLayout   rl_item_top10_favorate_bg;

        public TextView         tv_item_top10_favorate;
        public TextView         tv_item_top10_favorate_rate;

        public TextView         tv_item_top10_kor;
        public TextView         tv_item_top10_eng;

        public View             rootView;


        /**
         * The index picks the container from top10Ids and is also stored as the card view's tag.
         */
        public Top10ItemHolder(int _index){
            index = _index;
            // The container comes from the activity layout, while the card's child views are
            // looked up on the freshly inflated rootView.
            RelativeLayout root = (RelativeLayout)findViewById(top10Ids[_index]);

            // Inflated without a parent and then added to the container below, so the card appears
            // inside its numbered slot.
            rootView = LayoutInflater.from(appContext).inflate(R.layout.item_top10, null);

            iv_item_top10               = (ImageView)rootView.findViewById(R.id.iv_item_top10);

            rl_item_top10_favorate_bg   = (RelativeLayout)rootView.findViewById(R.id.rl_item_top10_favorate_bg);
            tv_item_top10_favorate      = (TextView)rootView.findViewById(R.id.tv_item_top10_favorate);
            tv_item_top10_favorate_rate = (TextView)rootView.findViewById(R.id.tv_item_top10_favorate_rate);

            tv_item_top10_kor           = (TextView)rootView.findViewById(R.id.tv_item_top10_kor);
            tv_item_top10_eng           = (TextView)rootView.findViewById(R.id.tv_item_top10_eng);


            rootView.setOnClickListener(this);
            rootView.setTag(_index);
            root.addView(rootView);
        }

        /**
         * Set by setData, and read by onClick to fill searchParams. In onCreate, setData is called
         * right after construction, before the card can be tapped.
         */
        public Destination itemVO;
        /**
         * Loads the image, then styles the rate badge. The server's dis_rate_style wins when
         * present. Without it, the badge colours come from a fixed threshold check. The three
         * texts are set last, in every case.
         */
        public void setData(Destination _vo){
            itemVO = _vo;
            // Glide loads the image URL into the card, shows the placeholder until it arrives, and
            // with DiskCacheStrategy.ALL keeps both the original and the resized image in its disk
            // cache.
            Glide.with( appContext ).load(_vo.image).placeholder(R.drawable.top10_image_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_item_top10);
            // With no style from the server, the badge takes one of two fixed looks: red
            // background with white text, or white background with dark grey text.
            if( _vo.dis_rate_style == null ){
                String rate = "25";
                // This is a String comparison, so it is lexicographic, not numeric. "10" gives a
                // positive result because '2' > '1', so the badge is red. "30" and "25" both take
                // the white branch. "5" also takes the white branch, because '2' < '5', and "100"
                // turns red.
                if( rate.compareTo(_vo.dis_rate) > 0 ) {
                    String color = ColorUtils.getColorString("80", "#fc2c2b");
                    rl_item_top10_favorate_bg.setBackgroundColor(Color.parseColor(color));

                    tv_item_top10_favorate.setTextColor(Color.WHITE);
                    tv_item_top10_favorate_rate.setTextColor(Color.WHITE);
                }
                else{
                    // Same opacity value as the red branch. Only the base colour differs, and the
                    // text turns dark grey, rgb 51,51,51.
                    String color = ColorUtils.getColorString("80", "#ffffff");
                    rl_item_top10_favorate_bg.setBackgroundColor(Color.parseColor(color));

                    tv_item_top10_favorate.setTextColor(Color.rgb(51,51,51));
                    tv_item_top10_favorate_rate.setTextColor(Color.rgb(51,51,51));
                }
            } else {
                // The size is applied only when both width and height are non-empty. They are
                // parsed as plain integers into LayoutParams, which are in pixels, and a
                // non-numeric value makes parseInt throw.
                if( !TextUtils.isEmpty(_vo.dis_rate_style.bg_width) && !TextUtils.isEmpty(_vo.dis_rate_style.bg_height) ){
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rl_item_top10_favorate_bg.getLayoutParams();
                    lp.width = Integer.parseInt(_vo.dis_rate_style.bg_width);
                    lp.height = Integer.parseInt(_vo.dis_rate_style.bg_height);
                    rl_item_top10_favorate_bg.setLayoutParams(lp);
                }

                // ColorUtils merges the opacity and colour strings into one value for
                // Color.parseColor. Both parts are needed, or the background is left as the layout
                // defines it.
                if( !TextUtils.isEmpty(_vo.dis_rate_style.bg_opacity) && !TextUtils.isEmpty(_vo.dis_rate_style.bg_color) ){
                    String color = ColorUtils.getColorString(_vo.dis_rate_style.bg_opacity, _vo.dis_rate_style.bg_color);
                    rl_item_top10_favorate_bg.setBackgroundColor( Color.parseColor(color) );
                }

                // Both fields must be non-empty. type starts at 0 (NORMAL). font_family "bold"
                // sets 1 (BOLD). font_style "italic" then overwrites it with 2 (ITALIC). So "bold"
                // with "normal" gives 1, and "bold" with "italic" gives 2, since the second check
                // replaces the first.
                if( !TextUtils.isEmpty(_vo.dis_rate_style.font_family) && !TextUtils.isEmpty(_vo.dis_rate_style.font_style) ){
                    int type = 0;
                    type = "bold".equalsIgnoreCase(_vo.dis_rate_style.font_family) ? Typeface.BOLD :type;
                    type = "italic".equalsIgnoreCase(_vo.dis_rate_style.font_style) ? Typeface.ITALIC :type;

                    // Each case passes the same number as the matching Typeface constant (0
                    // NORMAL, 1 BOLD, 2 ITALIC, 3 BOLD_ITALIC). The null family keeps each
                    // TextView's default family and changes only its style.
                    switch(type){
                        case 0:
                            tv_item_top10_favorate.setTypeface(null, 0);
                            tv_item_top10_favorate_rate.setTypeface(null, 0);
                            break;
                        case 1:
                            tv_item_top10_favorate.setTypeface(null, 1);
                            tv_item_top10_favorate_rate.setTypeface(null, 1);
                            break;
                        case 2:
                            tv_item_top10_favorate.setTypeface(null, 2);
                            tv_item_top10_favorate_rate.setTypeface(null, 2);
                            break;
                        case 3:
                            tv_item_top10_favorate.setTypeface(null, 3);
                            tv_item_top10_favorate_rate.setTypeface(null, 3);
                            break;
                    }
                }

                // One colour string styles both the label and the rate text. It must be a format
                // that Color.parseColor accepts, or it throws.
                if( !TextUtils.isEmpty(_vo.dis_rate_style.font_color) ){
                    tv_item_top10_favorate.setTextColor(Color.parseColor(_vo.dis_rate_style.font_color));
                    tv_item_top10_favorate_rate.setTextColor(Color.parseColor(_vo.dis_rate_style.font_color));
                }

                // setTextSize(float) takes scaled pixels (sp). font_size sizes the label, and the
                // rate text too when the Y/N flag font_size_per is "Y".
                if( !TextUtils.isEmpty(_vo.dis_rate_style.font_size) ){
                    tv_item_top10_favorate.setTextSize( Float.parseFloat(_vo.dis_rate_style.font_size) );
                }

                if( "Y".equals(_vo.dis_rate_style.font_size_per) && !TextUtils.isEmpty(_vo.dis_rate_style.font_size) ){
                    tv_item_top10_favorate_rate.setTextSize( Float.parseFloat(_vo.dis_rate_style.font_size) );
                }

            }


            // The texts are set after all styling, in both branches.
            tv_item_top10_favorate.setText(_vo.dis_rate);
            tv_item_top10_kor.setText(_vo.name_kor);
            tv_item_top10_eng.setText(_vo.name_eng);
        }

        /**
         * Copies this card's destination into searchParams, leaving dates and guest counts as they
         * are. It shows the name in the header, records an analytics event and opens
         * BookingComActivity under code 4003, whose OK result ends this screen.
         */
        @Override
        public void onClick(View v) {
            // These three fields are the whole destination. getUrl() and getParameter() below read
            // them along with the rest of searchParams.
            searchParams.label      = itemVO.name_kor;
            searchParams.dest_type  = itemVO.dest_type;
            searchParams.dest_id    = itemVO.dest_id;

            // Keeps the header's destination word in step with searchParams, so the search button
            // sees a real destination and not the placeholder.
            headerHolder.tv_location_world_contents_word_search_word.setText(itemVO.name_kor);

            AnalyticsTracker.sendEvent("해외 인기여행지 도시선택", itemVO.name_kor, itemVO.dest_id);

            // Code 4003 is handled in onActivityResult. OK returns LOCATION_TYPE 1 to this
            // screen's caller, and any other result only resets the title.
            Intent iBookingCom = new Intent(LocationActivity.this, BookingComActivity.class);
            iBookingCom.putExtra("INTENT_URL", searchParams.getUrl());
            iBookingCom.putExtra("INTENT_PARAMS", searchParams.getParameter());
            startActivityForResult(iBookingCom, 4003);
        }
    }

    /**
     * Holds views of the world header, which is inflated in onCreate before it is attached to a
     * list. The lookups therefore go through the given header view rather than the activity.
     */
    private class HeaderHolder{
        public RelativeLayout       rl_location_world_contents_top10_title;
        public STCheckInOutView     stciov_location_world_contents_user_search_date;
        public TextView             tv_location_world_contents_word_search_word;
        public ImageView            iv_location_world_contents_word_search_clear;
        public RelativeLayout       rl_location_world_contents_user_search_data;
        public TextView             tv_location_world_contents_user_search_data_room_count;
        public TextView             tv_location_world_contents_user_search_data_adult_count;
        public TextView             tv_location_world_contents_user_search_data_child_count;
        public RelativeLayout       rl_location_world_contents_user_search_button;

        /**
         * Each listener set here launches a sub-screen with its own request code, and
         * onActivityResult writes the answer back into searchParams and these same views.
         */
        public HeaderHolder(View _headerView){
            rl_location_world_contents_top10_title = (RelativeLayout)_headerView.findViewById(R.id.rl_location_world_contents_top10_title);

            stciov_location_world_contents_user_search_date = (STCheckInOutView)_headerView.findViewById(R.id.stciov_location_world_contents_user_search_date);
            stciov_location_world_contents_user_search_date.setMode(0);
            stciov_location_world_contents_user_search_date.setMargin(25, 30, 25, 30);
            stciov_location_world_contents_user_search_date.setDate();
            // Tapping either date opens CalendarActivity with the current check-in and check-out
            // dates as strings, under code 4000. Case 4000 parses the returned dates as
            // yyyy-MM-dd.
            stciov_location_world_contents_user_search_date.setOnInOutClickListener(
                    new STCheckInOutView.OnInOutClickListener(){
                        @Override
                        public void onClicked(View view, int _columnIndex, CalendarDate _checkIn, CalendarDate _checkOut) {
                            Intent iCalendar = new Intent(LocationActivity.this, CalendarActivity.class);
                            iCalendar.putExtra("CHECK_IN", _checkIn.toString());
                            iCalendar.putExtra("CHECK_OUT", _checkOut.toString());
                            startActivityForResult(iCalendar, 4000);
                        }
                    }
            );

            // Tapping the destination word opens AutoCompleteActivity with the current label and
            // destination ids, under code 4001.
            tv_location_world_contents_word_search_word = (TextView)_headerView.findViewById(R.id.tv_location_world_contents_word_search_word);
            tv_location_world_contents_word_search_word.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The three extras let the autocomplete screen start from the current
                            // destination. Case 4001 replaces all three from its result.
                            Intent iAutoComplete = new Intent(LocationActivity.this, AutoCompleteActivity.class);
                            iAutoComplete.putExtra("NAME", searchParams.label);
                            iAutoComplete.putExtra("LOCATION_DEST_TYPE", searchParams.dest_type);
                            iAutoComplete.putExtra("LOCATION_DEST_ID", searchParams.dest_id);
                            startActivityForResult(iAutoComplete, 4001);
                        }
                    }
            );

            // The clear icon resets only what is shown: the placeholder text and the fixed title.
            // searchParams keeps its previous destination, and the search button then refuses to
            // search because the text equals the placeholder.
            iv_location_world_contents_word_search_clear = (ImageView)_headerView.findViewById(R.id.iv_location_world_contents_word_search_clear);
            iv_location_world_contents_word_search_clear.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // This exact placeholder string is compared in the search-button check
                            // below, so the two literals must match.
                            tv_location_world_contents_word_search_word.setText("목적지를 입력해 주세요.");
                            tabHolder.stnv_location_top.set("해외");
                        }
                    }
            );

            // Tapping the guest summary opens LocationWorldOptionActivity with the current room,
            // adult and child values, under code 4002.
            rl_location_world_contents_user_search_data = (RelativeLayout)_headerView.findViewById(R.id.rl_location_world_contents_user_search_data);
            rl_location_world_contents_user_search_data.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent iLocationOption = new Intent(LocationActivity.this, LocationWorldOptionActivity.class);
                            iLocationOption.putExtra("LOCATION_OPTIONS_ROOM", searchParams.no_rooms);
                            iLocationOption.putExtra("LOCATION_OPTIONS_ADULT", searchParams.group_adults);
                            iLocationOption.putExtra("LOCATION_OPTIONS_CHILD", searchParams.group_children);
                            startActivityForResult(iLocationOption, 4002);
                        }
                    }
            );
            tv_location_world_contents_user_search_data_room_count = (TextView)_headerView.findViewById(R.id.tv_location_world_contents_user_search_data_room_count);
            tv_location_world_contents_user_search_data_adult_count = (TextView)_headerView.findViewById(R.id.tv_location_world_contents_user_search_data_adult_count);
            tv_location_world_contents_user_search_data_child_count = (TextView)_headerView.findViewById(R.id.tv_location_world_contents_user_search_data_child_count);

            // The search button opens a booking search only when a destination word is shown.
            rl_location_world_contents_user_search_button = (RelativeLayout)_headerView.findViewById(R.id.rl_location_world_contents_user_search_button);
            rl_location_world_contents_user_search_button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The check uses the shown text, not searchParams.label. An empty text
                            // or the placeholder leads to a toast. For example, right after the
                            // clear icon is tapped, the text is the placeholder and no search
                            // starts.
                            String areaWord = tv_location_world_contents_word_search_word.getText().toString();
                            Logger2.e("areaWord:" + areaWord);
                            // Any other text passes. The request is then built entirely from
                            // searchParams, which the destination paths keep in step with this
                            // text.
                            if(TextUtils.isEmpty(areaWord) || "목적지를 입력해 주세요.".equals(areaWord)){
                                Toast.makeText(LocationActivity.this, "목적지를 입력하세요", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                AnalyticsTracker.sendEvent("해외 검색어선택", areaWord, searchParams.dest_id);

                                Intent iBookingCom = new Intent(LocationActivity.this, BookingComActivity.class);
                                iBookingCom.putExtra("INTENT_URL", searchParams.getUrl());
                                iBookingCom.putExtra("INTENT_PARAMS", searchParams.getParameter());
                                startActivityForResult(iBookingCom, 4003);
                            }
                        }
                    }
            );

        }
    }



    /**
     * Routes each sub-screen's answer by request code. 4000 dates, 4001 destination and 4002 guest
     * counts update searchParams and the header. 4003 ends or resets after the booking screen.
     * 4004 retries the GPS lookup after the location-settings round trip.
     */
    @Override
    protected void onActivityResult(int _requestCode, int _resultCode, Intent _intent) {
        Logger2.e("requestCode:" + _requestCode);
        switch(_requestCode){
            // On OK, both dates are parsed with the yyyy-MM-dd pattern into CalendarDate, stored
            // in searchParams, and shown in the header in MM-dd form.
            case 4000:
                if(_resultCode == RESULT_OK){
                    String check_in = _intent.getStringExtra("CHECK_IN");
                    String check_out = _intent.getStringExtra("CHECK_OUT");

                    // The strings must match yyyy-MM-dd, the same format this screen's calendar
                    // request expects back.
                    CalendarDate cdCheckIn = new CalendarDate("yyyy-MM-dd", check_in);
                    CalendarDate cdCheckOut = new CalendarDate("yyyy-MM-dd", check_out);

                    searchParams.setDate(cdCheckIn, cdCheckOut);

                    headerHolder.stciov_location_world_contents_user_search_date.setDate("MM-dd", cdCheckIn, cdCheckOut, true);
                }
                break;

            // On OK, the destination from autocomplete replaces the current one. The title and
            // header word change to the new label.
            case 4001:
                if(_resultCode == RESULT_OK){
                    // Only the destination changes; the chosen dates and room or guest counts stay.
                    searchParams.label = _intent.getStringExtra("LOCATION_LABEL");
                    searchParams.dest_id = _intent.getStringExtra("LOCATION_DEST_ID");
                    searchParams.dest_type = _intent.getStringExtra("LOCATION_DEST_TYPE");

                    tabHolder.stnv_location_top.set(searchParams.label);

                    // Clearing the favourite selection in both the store and the list view keeps
                    // any highlighted favourite from disagreeing with the typed destination.
                    FavorateStore.getInstance().resetSelection();
                    worldHolder.wflv_location_world_favorate_view.resetSelection();

                    headerHolder.tv_location_world_contents_word_search_word.setText(searchParams.label);
                }
                break;

            // On OK, room, adult and child values are each copied into searchParams and their
            // header text. They stay Strings throughout, with no parsing or range check here.
            case 4002:
                if(_resultCode == RESULT_OK){
                    String param = _intent.getStringExtra("LOCATION_OPTIONS_ROOM");
                    Logger2.e("param_room:" + param);
                    // If an extra is absent, getStringExtra returns null, and that null is stored
                    // and shown as is.
                    searchParams.no_rooms = param;
                    headerHolder.tv_location_world_contents_user_search_data_room_count.setText(param);

                    param = _intent.getStringExtra("LOCATION_OPTIONS_ADULT");
                    searchParams.group_adults = param;
                    headerHolder.tv_location_world_contents_user_search_data_adult_count.setText(param);

                    param = _intent.getStringExtra("LOCATION_OPTIONS_CHILD");
                    searchParams.group_children = param;
                    headerHolder.tv_location_world_contents_user_search_data_child_count.setText(param);
                }
                break;

            // OK from the booking screen ends this one with LOCATION_TYPE 1 and no city extras.
            // Any other result keeps the user here and resets the title to the fixed text.
            case 4003:
                if(_resultCode == RESULT_OK){
                    // Unlike the region results, no LOCATION_CITY or LOCATION_CUID is added for
                    // this type.
                    Intent iReturn = new Intent();
                    iReturn.putExtra("LOCATION_TYPE", 1);
                    setResult(RESULT_OK, iReturn);
                    finish();
                }
                else{
                    // Only the title is reset here. searchParams and the header word keep the last
                    // destination.
                    tabHolder.stnv_location_top.set("해외");
                }
                break;
            // The result code is only logged. The GPS state is read again, and when it is on, the
            // same lookup as the tap flow runs, without asking for consent again. If GPS is still
            // off, nothing more happens.
            case 4004:
                Logger2.e("resultCode:" + _resultCode);
                // Uses the no-argument check, so no further request code is involved and a second
                // refusal does not start another round trip.
                if (LocationController.getInstance().isGpsOn()) {

                    tabHolder.pb_progress.setVisibility(View.VISIBLE);

                    LocationController.getInstance().start(new LocationController.LocationCallback() {
                        @Override
                        public boolean onGetLocation(Location location, double latitude, double longitude) {
                            Logger2.e("Latitude:" + latitude + ", Longitude:" + longitude);
                            boolean isCacheObsolete = LocationController.isLoadReverseGeoCoord(latitude, longitude);
                            String addressString = LocationController.getLastAddress();
                            if (isCacheObsolete || TextUtils.isEmpty(addressString)) {
                                CoordToAddressRequest request = new CoordToAddressRequest(
                                        new ResponseListener() {

                                            @Override
                                            public void onNetworkFinished(NetworkTask task, int responseCode, Object object) {
                                                if (responseCode == 1) {
                                                    String address = (String) object;
                                                    LocationController.setAddress(address);

                                                    RegionLookup.RegionInfo lookup = RegionLookup.get(address);

                                                    Intent iReturn = new Intent();
                                                    iReturn.putExtra("LOCATION_TYPE", 0);
                                                    iReturn.putExtra("LOCATION_CITY", lookup.name);
                                                    iReturn.putExtra("LOCATION_CUID", lookup.cuid);
                                                    setResult(RESULT_OK, iReturn);
                                                    finish();

                                                    runOnUiThread(new Runnable(){
                                                        @Override
                                                        public void run() {
                                                            tabHolder.pb_progress.setVisibility(View.GONE);
                                                        }
                                                    });

                                                } else {
                                                    // As in the tap flow: the progress bar is hidden and a
                                                    // one-button alert is shown.
                                                    runOnUiThread(new Runnable(){
                                                        @Override
                                                        public void run() {
                                                            tabHolder.pb_progress.setVisibility(View.GONE);

                                                            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(LocationActivity.this);
                                                            alert_confirm.setTitle("위치를 조회하는데 실패하였습니다.");
                                                            alert_confirm.setPositiveButton("확인",
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {

                                                                        }
                                                                    });

                                                            alert_confirm.create();

                                                            alert_confirm.show();
                                                        }
                                                    });
                                                }

                                            }
                                        }
                                );
                                // As in the tap flow, the coordinates are attached before the
                                // request is queued.
                                request.setData(latitude, longitude);

                                RequestDispatcher.getInstance().add(request);

                            } else {
                                // Cached-address path. No request is sent, and the stored address
                                // is mapped through RegionLookup and returned with LOCATION_TYPE
                                // 0.
                                RegionLookup.RegionInfo lookup = RegionLookup.get(addressString);

                                Intent iReturn = new Intent();
                                iReturn.putExtra("LOCATION_TYPE", 0);
                                iReturn.putExtra("LOCATION_CITY", lookup.name);
                                iReturn.putExtra("LOCATION_CUID", lookup.cuid);
                                setResult(RESULT_OK, iReturn);
                                finish();

                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        tabHolder.pb_progress.setVisibility(View.GONE);
                                    }
                                });

                            }

                            return false;
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Setup order matters. mActivity and the content view come first. The favourites store is
     * loaded before the list reads it. The holders are built, the world header and footer are
     * attached, the starting tab is chosen, and then both network requests are queued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before KoreaContentsHolder is built, because its constructor and the later
        // ExpandableAdapter read this static field.
        mActivity = this;
        // All holder constructors look up views in this layout, so it must be set before them.
        setContentView(R.layout.activity_location);
        appContext = getApplicationContext();

        AnalyticsTracker.sendScreen(R.string.analytics_screen_location);


        // Loaded before setData below, which reads FavorateStore.getInstance().get().
        FavorateStore.getInstance().load(appContext);
        // A fresh criteria object for each launch. The world-tab paths fill it later.
        searchParams = new SearchCriteria();

        tabHolder = new TabHolder();
        koreaHolder = new KoreaContentsHolder();
        worldHolder = new WorldFavorateHolder();
        top10Items = new ArrayList<Top10ItemHolder>();

        // Inflated with the activity context so it gets the activity theme. HeaderHolder binds it
        // before it is added as the list header.
        View headerView = LayoutInflater.from( LocationActivity.this ).inflate(R.layout.layout_world_header, null);
        headerHolder = new HeaderHolder(headerView);
        worldHolder.wflv_location_world_favorate_view.addHeaderView(headerView);

        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_world_footer, null);
        worldHolder.wflv_location_world_favorate_view.addFooterView(footerView);

        // Picking a favourite city works like tapping a top-10 card. The destination goes into
        // searchParams and the header, an analytics event is sent, and BookingComActivity is
        // opened under code 4003.
        worldHolder.wflv_location_world_favorate_view.setData(FavorateStore.getInstance().get(),
                new CitySelectListener() {
                    @Override
                    public void onSelected(CityAdapter _adapter, int _countryPosition, Country _country,
                                           int _cityPosition, final City _city) {
                        // The change is posted with runOnUiThread, so views and
                        // startActivityForResult run on the main thread whichever thread calls
                        // onSelected.
                        LocationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchParams.label = _city.name_kor;
                                searchParams.dest_type = _city.dest_type;
                                searchParams.dest_id = _city.dest_id;
                                headerHolder.tv_location_world_contents_word_search_word.setText(_city.name_kor);
                                AnalyticsTracker.sendEvent("해외 인기여행지 도시선택", _city.name_kor, _city.dest_id);

                                Intent iBookingCom = new Intent(LocationActivity.this, BookingComActivity.class);
                                iBookingCom.putExtra("INTENT_URL", searchParams.getUrl());
                                iBookingCom.putExtra("INTENT_PARAMS", searchParams.getParameter());
                                startActivityForResult(iBookingCom, 4003);
                            }
                        });
                    }
                }
        );

        // The caller's LOCATION_TYPE picks the starting tab, 0 by default. tabIndex is set to
        // match so that later callbacks see the right tab.
        int tabType = getIntent().getIntExtra("LOCATION_TYPE", 0);
        tabIndex = tabType;
        tabHolder.selectTab(tabType);

        // The location-news response is a flat list of CityInfo. Entries with cuid below 100 start
        // a group, and the ones that follow are its children. The list is turned into expandable
        // groups, and the group holding the cached current city is expanded.
        LocationNewsRequest request = new LocationNewsRequest(new ResponseListener() {

            @Override
            public void onNetworkFinished(NetworkTask _task, int _responseCode,
                                          Object _object) {
                if (_responseCode == 1) {
                    // Stored before the UI runnable is posted. The runnable reads the field, not a
                    // captured local.
                    locationData = (LocationResponse) _object;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            final CityInfo myLocation = LocationCache.get();

                            final List<ExpandableGroup> groups =  new ArrayList<>();

                            String groupName = "";
                            List<ExpandableChild> childs = new ArrayList<>();
                            int index = 0;
                            int pos = 0;
                            // Walkthrough with cuids [5 "A", 101, 102, 7 "B", 201]: group A gets
                            // "A전체" (5), 101 and 102, then group B gets "B전체" (7) and 201. pos
                            // counts the groups started so far. If the cached city has cuid 201,
                            // index becomes 1 and group B is expanded. With no match, index stays
                            // 0. Any non-numeric cuid makes parseInt throw.
                            for( CityInfo vo : locationData.location ){
                                // cuid below 100 starts a new region group
                                if( Integer.parseInt(vo.cuid) < 100 ){
                                    // The previous group is added only once it has a name.
                                    // Children listed before the first group entry sit under the
                                    // empty name and are dropped when childs is replaced below.
                                    if (!groupName.isEmpty()){
                                        ExpandableGroup group = new ExpandableGroup(groupName, childs);
                                        groups.add(group);
                                    }

                                    childs = new ArrayList<>();
                                    String cuid = vo.cuid;
                                    String cityName = vo.city_name;

                                    // A name that already contains "전체" is cut to its first two
                                    // characters for the group title, so "XY전체" becomes "XY".
                                    groupName = vo.city_name;
                                    if( groupName.contains("전체")){
                                        groupName = groupName.substring(0, 2);
                                    }


                                    // The group entry itself also appears as the first child,
                                    // labelled with "전체" appended when the name lacks it, so "A"
                                    // becomes "A전체".
                                    if( !cityName.contains("전체") ){
                                        cityName += "전체";
                                    }

                                    // pos is bumped before the match test, so pos - 1 is the
                                    // zero-based index of the group being filled.
                                    ++pos;
                                    if( Integer.parseInt(myLocation.cuid) == Integer.parseInt(vo.cuid) ){
                                        index = pos - 1;
                                        ExpandableChild child = new ExpandableChild(cityName, vo.cuid, true);
                                        childs.add(child);
                                    }
                                    else{
                                        ExpandableChild child = new ExpandableChild(cityName, vo.cuid, false);
                                        childs.add(child);
                                    }
                                }
                                else{
                                    // A child matching the cached city is flagged as selected, and
                                    // its group index is recorded for expansion.
                                    if( Integer.parseInt(myLocation.cuid) == Integer.parseInt(vo.cuid) ){
                                        index = pos - 1;
                                        ExpandableChild child = new ExpandableChild(vo.city_name, vo.cuid, true);
                                        childs.add(child);
                                    }
                                    else{
                                        ExpandableChild child = new ExpandableChild(vo.city_name, vo.cuid, false);
                                        childs.add(child);
                                    }
                                }
                            }

                            // Adds the last group, which the loop adds only when the next group
                            // starts.
                            if (!groupName.isEmpty()){
                                ExpandableGroup group = new ExpandableGroup(groupName, childs);
                                groups.add(group);
                            }

                            // The adapter is created here, after the data arrives. Until then the
                            // recycler list has no adapter.
                            koreaHolder.expandableAdapter = new ExpandableAdapter<>(LocationActivity.mActivity, groups);

                            koreaHolder.expandableAdapter.setExpandCollapseListener(new ExpandableAdapter.ExpandCollapseListener() {
                                @Override
                                public void onListItemCollapsed(int _position) {
                                    ExpandableGroup group = groups.get(_position);
                                }

                                @Override
                                public void onListItemExpanded(int _position) {
                                    ExpandableGroup group = groups.get(_position);
                                }
                            });

                            koreaHolder.recyclerView.setAdapter(koreaHolder.expandableAdapter);

                            // Opens the group that holds the cached city, or the first group when
                            // none matched.
                            koreaHolder.expandableAdapter.expandParent(index);

                            // The title is changed only while tab 0 is shown, so a world title set
                            // meanwhile is left alone.
                            if(tabIndex == 0){
                                tabHolder.stnv_location_top.set(myLocation.city_name);
                            }

                        }
                    });
                }
            }

        });

        // On success, the top-10 title is shown and one card holder is created, filled and kept
        // for each entry in order. On failure, the title is hidden and no cards are built.
        Top10Request top10request = new Top10Request(new ResponseListener() {

            @Override
            public void onNetworkFinished(NetworkTask _task, int _responseCode,
                                          Object _object) {
                if(_responseCode == 1){
                    final Top10Response response = (Top10Response) _object;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            headerHolder.rl_location_world_contents_top10_title.setVisibility(View.VISIBLE);
                            // Each index i also picks the container top10Ids[i] inside
                            // Top10ItemHolder, so the count must not exceed that array's length.
                            int count = response.top10.size();
                            Logger2.e("count:" + count);
                            for( int i=0; i<count; i++ ){
                                Destination vo = response.top10.get(i);
                                Top10ItemHolder item = new Top10ItemHolder(i);
                                item.setData(vo);
                                top10Items.add(item);
                            }
                        }
                    });
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headerHolder.rl_location_world_contents_top10_title.setVisibility(View.GONE);
                        }
                    });
                }

            }
        });

        // Both requests are always queued. The one for the starting tab is queued first. The world
        // tab also gets the fixed title here.
        if(tabIndex == 0){
            RequestDispatcher.getInstance().add(request);
            RequestDispatcher.getInstance().add(top10request);
        }
        else{
            tabHolder.stnv_location_top.set("해외");
            RequestDispatcher.getInstance().add(top10request);
            RequestDispatcher.getInstance().add(request);
        }


        // Compares the new criteria's label with the store's selected city. When they differ and
        // the list can use its adapter, the favourite selection is cleared in both the store and
        // the list.
        boolean resetFavorate = !searchParams.label.equals(FavorateStore.getInstance().getCurrentSelectedCity());
        if( resetFavorate ){
            // The list view reports whether its adapter can be used. The reset is skipped
            // otherwise.
            if( worldHolder.wflv_location_world_favorate_view.canUseAdapter() ){
                FavorateStore.getInstance().resetSelection();
                worldHolder.wflv_location_world_favorate_view.resetSelection();
            }
        }

    }

    @Override
    protected void onPause() {
        // TorsaRixApp.isAct is cleared while this screen is paused.
        super.onPause();
        TorsaRixApp.isAct = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set again on every resume.
        TorsaRixApp.isAct = true;
    }

    @Override
    protected void onStart() {
        // The Google Analytics library's reportActivityStart and reportActivityStop calls are
        // paired with onStart and onStop for activity tracking.
        super.onStart();
        // GA
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Ends the Analytics activity report that onStart began.
        super.onStop();
        // GA
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
