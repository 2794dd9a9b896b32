/*
 * Exercises MainActivity's domestic category pages and the screens they open. setUp renews the
 * categories for LocationCache's cuid, and main() builds the activity and waits until its drawer
 * is shown. Tests read MainActivity's fields (koreaPage, requests, bottomBar) to get the current
 * category's ProductSearch and compare it with the product_list calls the server logged. Some
 * tests change server.data() in place and put it back afterwards, because the server and its data
 * are shared by every test in the class.
 */
package com.torsarix.android.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.views.common.CalendarActivity;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.detail.WorldDetailActivity;
import com.torsarix.android.views.intro.IntroActivity;
import com.torsarix.android.views.sidemenu.LoginActivity;
import com.torsarix.android.views.sidemenu.SettingActivity;
import com.torsarix.android.views.widget.KCategoryView;
import com.torsarix.android.views.widget.cardview.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.api.request.CategoryRenewRequest;
import app.booking.model.ProductInfo;
import app.booking.model.ProductSearch;
import app.base.PreferenceStore;
import app.data.CalendarDateCache;
import app.data.LocationCache;
import app.network.RequestDispatcher;
import app.util.CalendarDate;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.Result;
import testsupport.Screens;

/** The main screen: category pages with their product lists, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Fresh.app();
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
        renew(LocationCache.get().cuid);
    }

    /**
     * Blocks until the reply arrives but does not check its code.
     */
    private static void renew(String cuid) throws Exception {
        Result result = new Result();
        CategoryRenewRequest request = new CategoryRenewRequest(result);
        request.setData(cuid);
        RequestDispatcher.getInstance().add(request);
        result.await();
    }

    private static MainActivity main() throws Exception {
        Intent intent = new Intent().putExtra("MAIN_ACTION", 2000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A shown drawer is taken as the sign that the first list has been handled.
        Screens.until(() -> main.drawerLayout.isShown());
        return main;
    }

    private static List<ProductInfo> shown(MainActivity main) {
        // requests is indexed like the category tabs, so currentIndex picks the current category's
        // ProductSearch.
        return ((ProductSearch) main.requests.get(main.koreaPage.currentIndex)).product_list;
    }

    /**
     * Scans the log newest first for a call whose path is type followed by '?'. It returns "" when
     * there is none, so a contains check on it simply fails.
     */
    private static String lastCall(String type) {
        List<String> calls = server.calls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(type + "?")) return calls.get(i);
        }
        return "";
    }

    @Test
    public void theCurrentCategoryOfTheCityIsLoadedAndTheIntroClosed() throws Exception {
        // Only created, never set up, and registered in the static mActivity. MainActivity
        // finishes it once the main screen loads.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).get();
        IntroActivity.mActivity = intro;
        MainActivity main = main();

        assertEquals("호텔", main.koreaPage.categories.get(main.koreaPage.currentIndex).cate_name);
        assertTrue(lastCall("product_list").contains("cate_code=2&cuid=6"));
        assertTrue(shown(main).size() >= 5);
        for (ProductInfo product : shown(main)) {
            // Only ST products must have an address starting with the city's name; other service
            // types are not checked.
            assertTrue(product.address, !"ST".equals(product.service_type) || product.address.startsWith("서울"));
        }
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aSubCategoryReloadsTheListAndAnEmptyOneClearsIt() throws Exception {
        MainActivity main = main();
        MainActivity.KoreaContentsView page = main.koreaPage.contentsViews.get(main.koreaPage.currentIndex);
        // Child 0 of the sub-category view holds the chips, and chip 0 requests sub_cate 21. The
        // progress check compares with 0, which is View.VISIBLE, so the wait lasts until the
        // progress bar is hidden.
        ViewGroup chips = (ViewGroup) page.ksv_korea_contents_sub_category.getChildAt(0);
        chips.getChildAt(0).performClick();
        Screens.until(() -> lastCall("product_list").contains("sub_cate=21") && main.bottomBar.pb_contents_progress.getVisibility() != 0);
        // The adapter holds one item beyond the products.
        assertEquals(shown(main).size() + 1, page.adapter.getItemCount());

        assertTrue(shown(main).size() > 0);
        for (ProductInfo product : shown(main)) {
            assertTrue(product.product_name, product.product_name.contains("스위트") || product.product_name.contains("호텔"));
        }
        // Moves products of sub_cate 23 to 29 so the third chip's request finds no products,
        // leaving only the adapter's extra item. They are moved back afterwards.
        JSONArray products = server.data().getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if ("23".equals(product.optString("sub_cate"))) product.put("sub_cate", "29");
        }
        chips.getChildAt(2).performClick();
        Screens.until(() -> page.adapter.getItemCount() == 1);
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if ("29".equals(product.optString("sub_cate"))) product.put("sub_cate", "23");
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Adds 25 copies of the first product with new pcode and name. The first page then holds
        // 20, so page 2 has something to return. The finally block removes the copies so later
        // tests see the original data.
        JSONArray products = server.data().getJSONArray("products");
        JSONObject model = products.getJSONObject(0);
        int before = products.length();
        for (int i = 0; i < 25; i++) {
            products.put(new JSONObject(model.toString()).put("pcode", "299" + i).put("name", "추가 호텔 " + i));
        }
        try {
            MainActivity main = main();
            assertEquals(20, shown(main).size());
            MainActivity.KoreaContentsView page = main.koreaPage.contentsViews.get(main.koreaPage.currentIndex);
            page.krv_korea_contents_list.scrollToPosition(19);
            // Called directly with a downward dy of 500 so the listener sees a scroll toward the
            // end and asks for the next page.
            page.scrollListener.onScrolled(page.krv_korea_contents_list, 0, 500);
            Screens.until(() -> shown(main).size() > 20);
            assertTrue(lastCall("product_list").contains("page=2"));
        } finally {
            while (products.length() > before) products.remove(products.length() - 1);
        }
    }

    @Test
    public void newCategoryTabsStartFromTheFirst() throws Exception {
        MainActivity main = main();
        KCategoryView tabs = main.findViewById(R.id.kcv_main_category);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // Tapping the third tab makes it current. Setting the same data again puts the current
        // index back to 0.
        assertEquals(2, tabs.getCurrentIndex());
        tabs.setData(tabs.getData());
        assertEquals(0, tabs.getCurrentIndex());
    }

    @Test
    public void aPageReplacedInThePagerIsShownInsteadOfTheOldOne() throws Exception {
        MainActivity main = main();
        int index = main.koreaPage.currentIndex;
        View old = main.koreaPage.contentsViews.get(index).rootView;
        // Replacing a page's view in the pager adapter must attach the new root to the pager and
        // detach the old one.
        MainActivity.KoreaContentsView fresh = main.new KoreaContentsView();
        main.koreaPage.kpAdapter.changeData(index, fresh);
        assertSame(main.koreaPage.kvp_main_korea_contents, fresh.rootView.getParent());
        assertNull(old.getParent());
    }

    @Test
    public void afterAResetPagingStartsAgainFromTheFirstPageIndex() {
        // A standalone one-item list with threshold 0. The first scroll asks for page 1, and after
        // resetData the count starts over, so the next scroll asks for page 1 again instead of 2.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager layout = new LinearLayoutManager(RuntimeEnvironment.getApplication());
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return new RecyclerView.ViewHolder(new View(parent.getContext())) {}; }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
            public int getItemCount() { return 1; }
        });
        List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(0, layout) {
            public void onLoadMore(int page) { pages.add(page); }
        };
        listener.onScrolled(list, 0, 10);
        listener.resetData();
        listener.onScrolled(list, 0, 10);
        assertEquals("[1, 1]", pages.toString());
    }

    @Test
    public void theNearestSortAsksConsentAndSendsThePosition() throws Exception {
        // simulateLocation gives the provider a fix at these coordinates. With no stored consent,
        // the nearest sort shows a dialog, and accepting stores GPS_USER_AGREE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5006);
        here.setLongitude(127.0366);
        shadowOf(locations).simulateLocation(here);

        MainActivity main = main();
        main.findViewById(R.id.tv_main_sort_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> lastCall("product_list").contains("list_sort_type=location")
                && main.bottomBar.pb_contents_progress.getVisibility() != 0);

        // The position is sent with the location sort, and the product nearest to it comes first.
        assertTrue(lastCall("product_list").contains("latitude=37.5006&longitude=127.0366"));
        assertEquals("강남 파크 스위트", shown(main).get(0).product_name);
        assertTrue(PreferenceStore.getInstance().getBoolean("GPS_USER_AGREE", false));
    }

    @Test
    public void refusingTheNearestSortOrAChipUnderItEndsTheProgress() throws Exception {
        // Refusing consent must hide the progress bar again. A chip under the location sort asks
        // again, and refusing there hides it too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = main();
        main.findViewById(R.id.tv_main_sort_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.bottomBar.pb_contents_progress.getVisibility());

        MainActivity.KoreaContentsView page = main.koreaPage.contentsViews.get(main.koreaPage.currentIndex);
        ((ViewGroup) page.ksv_korea_contents_sub_category.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.bottomBar.pb_contents_progress.getVisibility());
    }

    @Test
    public void productsMenusAndBarsOpenTheirScreens() throws Exception {
        MainActivity main = main();
        // MainActivity starts TodayHotActivity on its own at startup. Taking it off the queue
        // first means later getNextStartedActivity calls see only the screens the test opens.
        assertEquals(TodayHotActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        List<String> opened = new ArrayList<>();

        MainActivity.KoreaContentsView page = main.koreaPage.contentsViews.get(main.koreaPage.currentIndex);
        ProductInfo domestic = shown(main).get(0);
        // A domestic product opens DetailActivity with its app_link as INTENT_URL. Service type
        // "BK" opens WorldDetailActivity instead.
        page.onItemClicked(null, 0, domestic);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(domestic.app_link, detail.getStringExtra("INTENT_URL"));
        ProductInfo overseas = new ProductInfo();
        overseas.service_type = "BK";
        overseas.app_link = "https://service.hotelapp.example:8443/hotel/hotelDetail.st?hotelId=812345";
        page.onItemClicked(null, 0, overseas);
        assertEquals(WorldDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        int[] buttons = {R.id.rl_main_bottom_bar_korea, R.id.rl_main_top_search, R.id.rl_main_side_menu_login,
                R.id.rl_main_side_menu_order, R.id.rl_main_side_menu_customer, R.id.rl_main_side_menu_setting};
        // Each button starts exactly one activity, and their short class names are collected in
        // click order.
        for (int id : buttons) {
            main.findViewById(id).performClick();
            opened.add(shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals("[.views.main.LocationActivity, .views.main.WordSearchActivity, .views.sidemenu.LoginActivity, "
                + ".views.sidemenu.OrderCheckActivity, .views.sidemenu.CustomerCenterActivity, .views.sidemenu.SettingActivity]",
                opened.toString());
    }

    @Test
    public void aRangePickedInTheHotelHeaderIsRequestedShownAndKeptAfterARestart() throws Exception {
        MainActivity main = main();
        // in and out are today plus 3 and plus 5 days in CalendarDate's yyyy-MM-dd form, so
        // substring(5) leaves the MM-dd shown in the header.
        String today = new CalendarDate().toString(), in = new CalendarDate(new CalendarDate(), 3).toString(),
                out = new CalendarDate(new CalendarDate(), 5).toString();
        main.koreaPage.contentsViews.get(0).rootView.findViewById(R.id.rl_check_in).performClick();
        Intent calendar = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CalendarActivity.class.getName() + " " + today, calendar.getComponent().getClassName() + " " + calendar.getStringExtra("CHECK_IN"));
        shadowOf(main).receiveResult(calendar, android.app.Activity.RESULT_OK, new Intent().putExtra("CHECK_IN", in).putExtra("CHECK_OUT", out));
        Screens.until(() -> lastCall("product_list").contains("cate_code=2&cuid=6&check_in=" + in + "&check_out=" + out + "&")
                && main.bottomBar.pb_contents_progress.getVisibility() != 0);
        assertEquals(in.substring(5) + " " + out.substring(5), header(main));

        // After a restart, the new MainActivity still requests and shows the picked range, so the
        // range is stored beyond the activity.
        Fresh.restart();
        MainActivity again = main();
        assertTrue(lastCall("product_list").contains("&check_in=" + in + "&check_out=" + out + "&"));
        assertEquals(in.substring(5) + " " + out.substring(5), header(again));
    }

    @Test
    public void aStoredDayStillAheadIsKeptAndAPassedOneBecomesToday() throws Exception {
        String today = new CalendarDate().toString(), later = new CalendarDate(new CalendarDate(), 3).toString();
        // Stores one day 3 days ahead under key "4" and one 3 days past under key "5". The
        // searches with calendar_type "2" are expected in that order: the future day is kept and
        // the past one becomes today.
        CalendarDateCache.set("4", later);
        CalendarDateCache.set("5", new CalendarDate(new CalendarDate(), -3).toString());
        List<String> days = new ArrayList<>();
        for (Object search : main().requests) {
            if ("2".equals(((ProductSearch) search).calendar_type)) days.add(((ProductSearch) search).future_date);
        }
        assertEquals("[" + later + ", " + today + "]", days.toString());
    }

    private static String header(MainActivity main) {
        // Reads the check-in and check-out labels of page 0, joined by a space.
        View page = main.koreaPage.contentsViews.get(0).rootView;
        return ((TextView) page.findViewById(R.id.tv_check_in_date)).getText() + " " + ((TextView) page.findViewById(R.id.tv_check_out_date)).getText();
    }
}
