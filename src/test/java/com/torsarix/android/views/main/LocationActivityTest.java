/*
 * Drives LocationActivity with Robolectric, either built directly or reached through
 * MainActivity's buttons. Each step clicks a view, takes the intent that was started for a result,
 * and hands a result back with receiveResult, so a chain of screens runs without real navigation.
 * Replies come from one StandInServer shared by the whole class, and its calls() log shows which
 * requests went out. setUp resets the app and the static ServerUrls before every test. Background
 * work is awaited with waitFor, which polls a condition while it drains the main looper.
 */
package com.torsarix.android.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.views.common.AutoCompleteActivity;
import com.torsarix.android.views.common.CalendarActivity;
import com.torsarix.android.views.common.LocationWorldOptionActivity;
import com.torsarix.android.views.widget.favorate.City;
import com.torsarix.android.views.widget.favorate.CityAdapter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.api.request.CategoryRenewRequest;
import app.base.PreferenceStore;
import app.data.LocationCache;
import app.data.LocationController;
import app.network.RequestDispatcher;
import app.util.CalendarDate;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.Result;

/**
 * Region and destination picking, from MainActivity's buttons through LocationActivity and the
 * screens it opens, against the stand-in server. A tall screen lets the lists lay out every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class LocationActivityTest {
    /**
     * Static and shared by every test in the class, so its call log can hold requests from earlier
     * tests. Assertions therefore look for a matching entry with contains or anyMatch, never for a
     * position in the log.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before the first test, so every test reaches the same server and the same
        // data.
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Fresh.app();
        // ServerUrls fields are static, so they are set again before each test. This also undoes
        // the failed-lookup test, which changes HOST_URL partway through.
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
    }

    /**
     * Polls done until it returns true, and throws AssertionError if that takes longer than 20 s
     * of wall-clock time. Each round advances the main looper by 20 ms, which runs posted
     * callbacks and delays that have come due, then sleeps 50 ms so network threads can progress.
     * Without the idle, replies posted back to the main thread would never run while the test
     * thread waits.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search through view and its descendants, in child order. It returns the first
     * TextView whose trimmed text equals text exactly, or null when none does. A partial match
     * never counts.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the nearest view with a click listener, or the list row, that holds the text. */
    static void tap(View root, String text) {
        // The text must be on screen: if withText returns null, the loop below fails with an
        // exception. The loop climbs ancestors until one has a click listener or sits directly in
        // an AdapterView, which makes it a list row.
        View view = withText(root, text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        // A listener means a plain click. Otherwise the view is a row, so performItemClick is used
        // with the row's position to reach the list's OnItemClickListener.
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        // Drains the main looper so whatever the click causes is visible to the very next
        // assertion: a started activity, a dialog or finish().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The id must name a TextView; any other view type fails with ClassCastException.
     */
    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** MainActivity with the categories of the cached city, as IntroActivity leaves it. */
    private MainActivity main() throws Exception {
        // Blocks on await() until the dispatcher delivers the renewal for LocationCache's current
        // cuid. Only then is the activity built, so its setup already has the categories.
        Result renewed = new Result();
        CategoryRenewRequest renew = new CategoryRenewRequest(renewed);
        renew.setData(LocationCache.get().cuid);
        RequestDispatcher.getInstance().add(renew);
        renewed.await();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fails if the intent targets any class other than type. The activity is then built from that
     * same intent, so it sees the extras the caller put in.
     */
    private static <T extends Activity> T open(Class<T> type, ShadowActivity.IntentForResult started) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    @Test
    public void domesticRegionPickReturnsToMainWhichReloadsThatCity() throws Exception {
        MainActivity main = main();
        // The domestic button starts LocationActivity for a result with request code 5000.
        // started.intent is later given back to receiveResult so MainActivity recognises its own
        // request.
        main.findViewById(R.id.rl_main_bottom_bar_korea).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5000, started.requestCode);
        LocationActivity location = open(LocationActivity.class, started);

        RecyclerView list = location.findViewById(R.id.lv_location_korea_contents_recyclelist);
        // Rows arrive from the server asynchronously, so the row's label is polled before it is
        // tapped.
        waitFor(() -> withText(list, "서초, 교대, 양재, 사당") != null);
        tap(list, "서초, 교대, 양재, 사당");

        // A domestic pick finishes at once with RESULT_OK and the region's cuid in LOCATION_CUID.
        assertTrue(location.isFinishing());
        ShadowActivity shadow = shadowOf(location);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("427", result.getStringExtra("LOCATION_CUID"));

        // MainActivity handles the result by renewing categories for cuid 427, storing it in
        // LocationCache, loading product_list with that cuid and showing the region's label at the
        // top. The waits cover the two network round trips.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(() -> server.calls().contains("lo_cate_renew?type=lo_cate_renew&cuid=427"));
        assertEquals("427", LocationCache.get().cuid);
        waitFor(() -> server.calls().stream().anyMatch(c -> c.startsWith("product_list?") && c.contains("&cuid=427&")));
        assertEquals("서초, 교대, 양재, 사당", ((TextView) main.findViewById(R.id.tv_main_top_city)).getText().toString());
    }

    @Test
    public void currentLocationAsksConsentOpensGpsSettingsAndReturnsTheRegionOfTheFix() throws Exception {
        // The permission is granted but both providers are off, so the "here" button has to go
        // through the location settings screen. GPS_USER_AGREE is not stored, so a consent dialog
        // appears first.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager platform = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(platform).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("LOCATION_TYPE", 0)).setup().get();

        location.findViewById(R.id.rl_location_korea_contents_here).performClick();
        // Accepting consent makes the activity start the settings screen; idle lets that start
        // happen before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(location).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // 4004 is the request code whose result makes the activity check the providers again.
        assertEquals(4004, settings.requestCode);

        // Acts as if the user turned GPS on in settings, leaving a last known fix. The settings
        // screen comes back with RESULT_CANCELED, and the flow still goes on, so the activity
        // decides by provider state, not by the result code.
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5563);
        fix.setLongitude(126.922);
        shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(location).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        // The fix is sent to coord_to_address exactly as given. The reply's cuid and region label
        // are returned with LOCATION_TYPE 0.
        waitFor(location::isFinishing);
        assertTrue(server.calls().contains("coord_to_address?type=coord_to_address&latitude=37.5563&longitude=126.922"));
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        Intent result = shadowOf(location).getResultIntent();
        assertEquals(0, result.getIntExtra("LOCATION_TYPE", -1));
        assertEquals("431", result.getStringExtra("LOCATION_CUID"));
        assertEquals("홍대, 마포, 상암, 서대문", result.getStringExtra("LOCATION_CITY"));
    }

    @Test
    public void aFailedAddressLookupAfterTheGpsSettingsEndsTheProgressWithAMessage() throws Exception {
        // Consent is stored in advance, so the "here" click goes straight to the settings screen
        // without any dialog.
        PreferenceStore.getInstance().putBoolean("GPS_USER_AGREE", true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager platform = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is switched off here. The network provider keeps Robolectric's default state.
        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("LOCATION_TYPE", 0)).setup().get();
        location.findViewById(R.id.rl_location_korea_contents_here).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(location).getNextStartedActivityForResult();

        shadowOf(platform).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5563);
        fix.setLongitude(126.922);
        shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // HOST_URL is changed only after the activity is built, so only the coordinate lookup
        // fails. setUp restores it for the next test.
        ServerUrls.HOST_URL = "http://127.0.0.1:1";
        shadowOf(location).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        // The progress bar goes back to GONE even on failure, the activity stays open, and the
        // failure text is the alert's title.
        waitFor(() -> location.findViewById(R.id.pb_progress).getVisibility() == View.GONE);
        assertFalse(location.isFinishing());
        assertEquals("위치를 조회하는데 실패하였습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aFixNearTheLastOneReusesItsAddressWithoutAsking() throws Exception {
        // what an earlier lookup leaves: the consent, its fix and the address of that fix
        PreferenceStore.getInstance().putBoolean("GPS_USER_AGREE", true);
        // Seeds LocationController with the earlier fix and its address. The new fix is 0.0001°
        // off on each axis, about 11 m north and 9 m east at this latitude.
        LocationController.isLoadReverseGeoCoord(35.1631, 129.1635);
        LocationController.setAddress("부산광역시 해운대구 우동");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.1632);
        fix.setLongitude(129.1636);
        // Only the last known GPS location is set. Providers keep their defaults, and the fix is
        // read directly.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("LOCATION_TYPE", 0)).setup().get();

        // The click finishes synchronously: the stored address maps to cuid 14 with no network
        // call and no waitFor.
        location.findViewById(R.id.rl_location_korea_contents_here).performClick();

        assertTrue(location.isFinishing());
        assertEquals("14", shadowOf(location).getResultIntent().getStringExtra("LOCATION_CUID"));
        // No request carries the new latitude, so the stored address was reused instead of asking
        // the server.
        assertFalse(server.calls().stream().anyMatch(c -> c.contains("latitude=35.1632")));
    }

    @Test
    public void worldTopTenAndFavouriteCitiesOpenTheBookingPage() throws Exception {
        // LOCATION_TYPE 1 opens the world tab, which loads the top-ten list and the favourites.
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("LOCATION_TYPE", 1)).setup().get();
        ViewGroup slot = location.findViewById(R.id.rl_location_world_contents_top10_1);
        // Each numbered slot is a container that gets one child when the list arrives, so the
        // first slot's child count is the readiness signal.
        waitFor(() -> slot.getChildCount() == 1);
        assertEquals("오사카", ((TextView) slot.findViewById(R.id.tv_item_top10_kor)).getText().toString());
        assertEquals("25", ((TextView) slot.findViewById(R.id.tv_item_top10_favorate)).getText().toString());
        // the style's font_size_per "Y" gives the % sign the label's size (14sp)
        assertEquals(14f * location.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) slot.findViewById(R.id.tv_item_top10_favorate_rate)).getTextSize(), 0.01f);
        // Slot 9 is filled as well, so at least nine entries were laid out.
        assertEquals(1, ((ViewGroup) location.findViewById(R.id.rl_location_world_contents_top10_9)).getChildCount());

        // Tapping the slot's child opens the booking page with request code 4003 and the city id,
        // bounded by & on both sides. A canceled return leaves LocationActivity open with its
        // label still in the window.
        slot.getChildAt(0).performClick();
        ShadowActivity.IntentForResult booking = shadowOf(location).getNextStartedActivityForResult();
        assertEquals(4003, booking.requestCode);
        assertTrue(booking.intent.getStringExtra("INTENT_URL").contains("&city=-240905&"));
        shadowOf(location).receiveResult(booking.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(withText(location.getWindow().getDecorView(), "해외"));

        // the destination search starts from the chosen name
        location.findViewById(R.id.tv_location_world_contents_word_search_word).performClick();
        // The destination search is started with the name picked from the top-ten slot as NAME.
        assertEquals("오사카", shadowOf(location).getNextStartedActivityForResult().intent.getStringExtra("NAME"));

        // Tapping the country group loads its cities asynchronously. Tapping a city then opens the
        // booking page with that city's id.
        View favourites = location.findViewById(R.id.wflv_location_world_favorate_view);
        tap(favourites, "일본");
        waitFor(() -> withText(favourites, "후쿠오카") != null);
        tap(favourites, "후쿠오카");
        booking = shadowOf(location).getNextStartedActivityForResult();
        assertEquals(4003, booking.requestCode);
        assertTrue(booking.intent.getStringExtra("INTENT_URL").contains("&city=-230949&"));

        // RESULT_OK from the booking page finishes LocationActivity and passes LOCATION_TYPE 1 on
        // to its caller.
        shadowOf(location).receiveResult(booking.intent, Activity.RESULT_OK, new Intent().putExtra("LOCATION_TYPE", 1));
        assertTrue(location.isFinishing());
        assertEquals(1, shadowOf(location).getResultIntent().getIntExtra("LOCATION_TYPE", -1));
    }

    @Test
    public void aCityCellKeepsItsBorderOnlyWhileItsCityIsSelected() {
        // The first city is selected and the second is not. Cell 0 gets a border background, and
        // the same cell reused for city 1 must lose it. This shows getView resets the background
        // on recycled views instead of only setting it.
        ArrayList<City> cities = new ArrayList<>();
        cities.add(new City());
        cities.add(new City());
        cities.get(0).isSelected = true;
        CityAdapter adapter = new CityAdapter(RuntimeEnvironment.getApplication(), 0, cities);
        View cell = adapter.getView(0, null, null);
        assertNotNull(cell.findViewById(R.id.rl_item_favorate_city).getBackground());
        // The adapter reuses the convertView it is given instead of inflating a new one.
        assertSame(cell, adapter.getView(1, cell, null));
        assertNull(cell.findViewById(R.id.rl_item_favorate_city).getBackground());
    }

    @Test
    public void worldSearchCarriesDatesGuestsAndDestinationToTheBookingPage() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.rl_main_bottom_bar_world).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LocationActivity location = open(LocationActivity.class, started);

        // Check-in opens CalendarActivity with request code 4000 and today's CalendarDate string
        // as CHECK_IN.
        location.findViewById(R.id.rl_check_in).performClick();
        ShadowActivity.IntentForResult calendar = shadowOf(location).getNextStartedActivityForResult();
        assertEquals(CalendarActivity.class.getName(), calendar.intent.getComponent().getClassName());
        assertEquals(4000, calendar.requestCode);
        assertEquals(new CalendarDate().toString(), calendar.intent.getStringExtra("CHECK_IN"));
        shadowOf(location).receiveResult(calendar.intent, Activity.RESULT_OK,
                new Intent().putExtra("CHECK_IN", "2027-01-30").putExtra("CHECK_OUT", "2027-02-02"));
        // Only the month-day part of check-in is shown. The two days returned span three nights,
        // shown as "3박".
        assertEquals("01-30", shown(location, R.id.tv_check_in_date));
        assertEquals("3박", shown(location, R.id.tv_check_days));

        location.findViewById(R.id.rl_location_world_contents_user_search_data).performClick();
        started = shadowOf(location).getNextStartedActivityForResult();
        assertEquals(4002, started.requestCode);
        // Each up button adds one. Adults shown as 3 and the URL's no_rooms=2, group_adults=3,
        // group_children=1 mean the defaults were 1 room, 2 adults and 0 children. The options
        // screen's own result code and intent are handed back.
        LocationWorldOptionActivity options = open(LocationWorldOptionActivity.class, started);
        options.findViewById(R.id.iv_location_world_contents_room_up).performClick();
        options.findViewById(R.id.iv_location_world_contents_adult_up).performClick();
        options.findViewById(R.id.iv_location_world_contents_child_up).performClick();
        options.findViewById(R.id.rl_location_world_search).performClick();
        shadowOf(location).receiveResult(started.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        assertEquals("3", shown(location, R.id.tv_location_world_contents_user_search_data_adult_count));

        location.findViewById(R.id.tv_location_world_contents_word_search_word).performClick();
        started = shadowOf(location).getNextStartedActivityForResult();
        assertEquals(4001, started.requestCode);
        AutoCompleteActivity search = open(AutoCompleteActivity.class, started);
        ((EditText) search.findViewById(R.id.et_auto_complete)).setText("오사");
        // Typing starts an autocomplete request with the text sent as percent-escaped UTF-8. The
        // test waits for the suggestion row, then taps it.
        View list = search.findViewById(R.id.lv_auto_complete);
        waitFor(() -> withText(list, "오사카") != null);
        assertTrue(server.calls().contains("autocomplete?searchName=%EC%98%A4%EC%82%AC"));
        tap(list, "오사카");
        shadowOf(location).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("오사카", shown(location, R.id.tv_location_world_contents_word_search_word));

        // The search button builds the booking URL from every choice. Each part is checked
        // together with its & neighbours so that a longer value containing it cannot pass.
        location.findViewById(R.id.rl_location_world_contents_user_search_button).performClick();
        started = shadowOf(location).getNextStartedActivityForResult();
        assertEquals(4003, started.requestCode);
        String url = started.intent.getStringExtra("INTENT_URL");
        for (String part : new String[] {"&city=-240905&", "&ci_date=2027-01-30&", "&co_date=2027-02-02&",
                "&no_rooms=2&", "&group_adults=3&", "&group_children=1&", "&class_interval=3&"}) {
            assertTrue(url + " lacks " + part, url.contains(part));
        }
        // BookingComActivity loads exactly that URL in its WebView. Its close button sets a result
        // that makes LocationActivity finish with RESULT_OK.
        BookingComActivity booking = open(BookingComActivity.class, started);
        assertEquals(url, shadowOf((WebView) booking.findViewById(R.id.kswv_booking_com_webview)).getLastLoadedUrl());
        booking.findViewById(R.id.tv_booking_com_bottom_close).performClick();
        shadowOf(location).receiveResult(started.intent, shadowOf(booking).getResultCode(), shadowOf(booking).getResultIntent());

        assertTrue(location.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        // A freshly built intent to LocationActivity is enough, because Robolectric matches it to
        // the earlier startActivityForResult by filterEquals. After handling it, LocationCache
        // holds cuid "6".
        shadowOf(main).receiveResult(new Intent(main, LocationActivity.class), Activity.RESULT_OK, shadowOf(location).getResultIntent());
        assertEquals("6", LocationCache.get().cuid);
    }
}
