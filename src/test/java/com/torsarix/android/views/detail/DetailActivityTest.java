package com.torsarix.android.views.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.common.CalendarActivity;
import com.torsarix.android.views.common.MapViewActivity;
import com.torsarix.android.views.common.ReservationCalendarActivity;
import com.torsarix.android.views.intro.SplashActivity;
import com.torsarix.android.views.purchase.PurchaseActivity;
import com.torsarix.android.views.sidemenu.LoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.api.request.ProductListRequest;
import app.booking.model.ProductInfo;
import app.data.request.PagedListRequest;
import app.data.response.ProductListResponse;
import app.network.RequestDispatcher;
import app.util.CalendarDate;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.MainLoop;
import testsupport.Result;

/** The domestic product screen, opened as a product tap on the main list opens it. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    static final String ROOM = "torsarix://room?name=스탠다드 더블#2인 기준&price=178000&code=20101&uid=2010101&cnt=1"
            + "&check_in=2026-03-02&check_out=2026-03-04&stay_days=2&date_list=2026-03-02#2026-03-03&stay_max_cnt=5&inx=1";
    static final String BREAKFAST = "torsarix://room_add?name=조식 뷔페(1인)&price=25000&code=20101&uid=90101&add_option=Y"
            + "&pouid=90101&cnt=1&stay_max_cnt=3&inx=2";
    static final String BED = "torsarix://room_add?name=엑스트라 베드&price=30000&code=20101&uid=90102&add_option=Y"
            + "&pouid=90102&cnt=1&stay_max_cnt=1&inx=3";

    static StandInServer server;
    DetailActivity a;
    String link;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Fresh.app();
        MainLoop.devHost();
    }

    /** The Intent MainActivity.onItemClicked builds for this product of the stand-in's list. */
    static Intent productTap(String pcode) throws Exception {
        Result result = new Result();
        ProductListRequest request = new ProductListRequest(result);
        request.setData(new PagedListRequest());
        RequestDispatcher.getInstance().add(request);
        for (ProductInfo item : ((ProductListResponse) result.await().data).product_list) {
            if (pcode.equals(item.pcode)) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
                intent.putExtra("INTENT_URL", item.app_link);
                intent.putExtra("INTENT_SERVICE_TYPE", item.service_type);
                return intent;
            }
        }
        throw new AssertionError(pcode);
    }

    void open(String pcode) throws Exception {
        Intent tap = productTap(pcode);
        link = tap.getStringExtra("INTENT_URL");
        a = Robolectric.buildActivity(DetailActivity.class, tap).setup().get();
    }

    /** The page navigating to url. */
    void page(String url) {
        assertTrue(shadowOf(a.views.wv_detail).getWebViewClient().shouldOverrideUrlLoading(a.views.wv_detail, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String loaded() {
        return shadowOf(a.views.wv_detail).getLastLoadedUrl();
    }

    int wishIcon() {
        return shadowOf(((ImageView) a.findViewById(R.id.iv_detail_wish)).getDrawable()).getCreatedFromResId();
    }

    List<Map<String, String>> hits() {
        return ((TorsaRixApp) a.getApplication()).getTracker(TrackerType.APP_TRACKER).getSentHits();
    }

    boolean called(String start) {
        for (String call : server.calls()) if (call.startsWith(start) || call.contains(start)) return true;
        return false;
    }

    /** Clicks a button of a cart row, as the list binds it. */
    void row(int position, int button) {
        View row = a.views.mDetailAdapter.getView(position, null, a.views.lv_detail_purchase_list);
        row.findViewById(button).performClick();
    }

    void roomInPanel() throws Exception {
        page(ROOM);
        MainLoop.until(() -> a.views.isOpen && a.views.iv_detail_add_order.getVisibility() == View.GONE);
    }

    void buy() {
        a.views.rl_detail_purchase_button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheProductPageWithAnalyticsAndTheViewedPing() throws Exception {
        open("20101");
        assertEquals("https://service.shop.example/m/?pn=product.view&pcode=20101", loaded());
        assertEquals(R.drawable.topbar_ic_wishlist_dis, wishIcon());
        List<Map<String, String>> hits = hits();
        assertEquals("click", hits.get(0).get("productAction"));
        assertEquals("detail", hits.get(1).get("productAction"));
        assertEquals("20101", hits.get(1).get("product1.id"));
        assertEquals(a.getString(R.string.analytics_screen_korea_detail), hits.get(1).get("screenName"));
        MainLoop.until(() -> called("push_product?") && called("pcode=20101&user_id="));
    }

    @Test
    public void wishStatusAndToggleWhenLoggedIn() throws Exception {
        MainLoop.login("minji.kim@example.com", "minji1234");
        open("20104");
        MainLoop.until(() -> wishIcon() == R.drawable.topbar_ic_wishlist_active);
        assertTrue(called("pcode=20104&user_id=tx1001"));

        a.findViewById(R.id.rl_detail_wish).performClick();
        MainLoop.until(() -> wishIcon() == R.drawable.topbar_ic_wishlist_dis);
        assertEquals("찜에서 삭제되었습니다.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_detail_wish).performClick();
        MainLoop.until(() -> wishIcon() == R.drawable.topbar_ic_wishlist_active);
    }

    @Test
    public void wishWhenLoggedOutOpensLoginFirst() throws Exception {
        open("20101");
        a.findViewById(R.id.rl_detail_wish).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertFalse(login.intent.getBooleanExtra("INTENT_TYPE", true));
        assertEquals(1002, login.requestCode);
    }

    @Test
    public void roomsAndAddOnsFillTheCartAndRowsChangeCountsOnTheServer() throws Exception {
        open("20101");
        page(ROOM.replace("cnt=1&", "cnt=1000&").replace("stay_max_cnt=5", "stay_max_cnt=2000"));
        MainLoop.until(() -> a.views.isOpen);
        assertEquals("스탠다드 더블", a.views.tv_detail_purchase_data_title.getText().toString());
        assertEquals("2026.03.02 ~ 2026.03.04", a.views.tv_detail_purchase_data_date.getText().toString());
        assertEquals("2 박", a.views.tv_detail_purchase_data_sleep.getText().toString());
        page(BREAKFAST);
        a.onBackPressed();
        a.views.rl_detail_purchase_button.performClick();
        assertEquals(View.VISIBLE, a.views.lv_detail_purchase_list.getVisibility());
        assertEquals("178,025,000", a.views.tv_detail_purchase_data_total_price.getText().toString());

        row(1, R.id.iv_item_detail_purchase_pluse);
        MainLoop.until(() -> "178,050,000".equals(a.views.tv_detail_purchase_data_total_price.getText().toString()));
        assertEquals(2, a.views.itemVOs.get(1).count);
        row(1, R.id.iv_item_detail_purchase_minus);
        MainLoop.until(() -> "178,025,000".equals(a.views.tv_detail_purchase_data_total_price.getText().toString()));

        row(0, R.id.iv_item_detail_purchase_pluse);
        MainLoop.until(() -> a.getString(R.string.detail_error_1000).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(called("type_val=up&code=20101&uid=2010101&add_option=&pouid=&cnt=1000"));
        assertEquals(1000, a.views.itemVOs.get(0).count);

        page("torsarix://del_room_add?uid=90101");
        assertEquals(1, a.views.itemVOs.size());
    }

    @Test
    public void deletingRowsEmptiesACartOfAddOnsAndUnselectsThemInThePage() throws Exception {
        open("20101");
        page(BREAKFAST);
        page(BED);
        a.views.rl_detail_purchase_button.performClick();
        row(0, R.id.iv_item_detail_purchase_close);
        MainLoop.until(() -> a.views.itemVOs.size() == 0);
        assertTrue(called("type_val=del&code=20101&uid=90101"));
        assertEquals("javascript:app_option_select_del(3,'Y')", loaded());
        assertFalse(a.views.isOpen);
        assertEquals(View.GONE, a.views.rl_detail_purchase_contents.getVisibility());
    }

    @Test
    public void buyWhenLoggedInConfirmsAndSubmitsTheRoom() throws Exception {
        MainLoop.login("minji.kim@example.com", "minji1234");
        open("20101");
        roomInPanel();
        buy();
        assertEquals("javascript:app_submit('20101','order', 'YES', '2026-03-02', '2026-03-04')", loaded());
    }

    @Test
    public void buyWhenLoggedOutLogsInFirstAndThenSubmits() throws Exception {
        open("20101");
        roomInPanel();
        buy();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(login.intent.getBooleanExtra("INTENT_TYPE", false));
        assertEquals(5200, login.requestCode);
        MainLoop.login("minji.kim@example.com", "minji1234");
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:app_submit('20101','order', 'YES', '2026-03-02', '2026-03-04')", loaded());
    }

    @Test
    public void cartPageOpensPurchaseAndItsResultEndsOrResetsTheCart() throws Exception {
        open("20101");
        page("torsarix://room?name=자유이용권&price=49000&code=20101&uid=2010101&cnt=1&future_date=2026-03-05&stay_max_cnt=9&inx=1");
        String cart = "https://service.shop.example/shop/shop.cart.pro.php?mode=order";
        page(cart);
        ShadowActivity.IntentForResult purchase = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), purchase.intent.getComponent().getClassName());
        assertEquals(cart + "&future_date=2026-03-05", purchase.intent.getStringExtra("INTENT_URL"));

        shadowOf(a).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, a.views.itemVOs.size());
        assertEquals(link, loaded());
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(purchase.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void soldOutBlocksBuyingAndSharing() throws Exception {
        open("20101");
        page("torsarix://soldout");
        assertEquals("SOLD OUT", a.views.tv_detail_purchase_button.getText().toString());
        a.views.rl_detail_purchase_button.performClick();
        assertFalse(a.views.isOpen);
        a.findViewById(R.id.rl_detail_share).performClick();
        assertEquals("품절된 상품은 공유할 수 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void datesComeFromTheCalendarsAndReloadThePage() throws Exception {
        open("20101");
        String in = new CalendarDate(java.util.Calendar.DAY_OF_YEAR, 3).toString();
        String out = new CalendarDate(java.util.Calendar.DAY_OF_YEAR, 5).toString();
        page("torsarix://product_view?type=calendar&check_in=" + in + "&check_out=" + out);
        ShadowActivity.IntentForResult range = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5001, range.requestCode);
        assertEquals(11, range.intent.getIntExtra("MAX_MONTH", 0));
        assertTrue(range.intent.getBooleanExtra("TWO_HOUR_TODAY", false));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, range.intent).setup().get();
        calendar.findViewById(R.id.rl_calendar_dates_select).performClick();
        shadowOf(a).receiveResult(range.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        assertEquals(link + "&check_in=" + in + "&check_out=" + out, loaded());

        page("torsarix://product_view?type=calendar&future_date=" + in);
        ShadowActivity.IntentForResult day = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ReservationCalendarActivity.class.getName(), day.intent.getComponent().getClassName());
        assertEquals(5002, day.requestCode);
        assertEquals(in, day.intent.getStringExtra("FUTURE_DAY"));
        shadowOf(a).receiveResult(day.intent, Activity.RESULT_OK, new Intent().putExtra("FUTURE_DAY", out));
        assertEquals(link + "&check_in=" + in + "&check_out=" + out + "&future_date=" + out, loaded());
    }

    @Test
    public void mapOpensTheProductMap() throws Exception {
        open("20101");
        page("torsarix://map");
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("20101", map.getStringExtra("INTENT_PCODE"));
        assertTrue(map.hasExtra("INTENT_TITLE"));
    }

    @Test
    public void standbyGoesToTheSplashAndClipboardCopies() throws Exception {
        open("20101");
        page("torsarix://clipboard?text=서울특별시 마포구 서교동&msg=주소를 복사했습니다.");
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("서울특별시 마포구 서교동", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("주소를 복사했습니다.", ShadowToast.getTextOfLatestToast());

        page("torsarix://standby");
        Intent splash = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(a.isFinishing());
    }

    @Test
    public void anotherProductsLinkSwitchesInPlace() throws Exception {
        open("20101");
        roomInPanel();
        String other = "https://service.shop.example/m/?pn=product.view&pcode=20102&item_name=강남 파크 스위트&cuid=426";
        page(other);
        assertEquals(other, loaded());
        assertEquals("강남 파크 스위트", ((TextView) a.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals(0, a.views.itemVOs.size());
        List<Map<String, String>> hits = hits();
        assertEquals("20102", hits.get(hits.size() - 1).get("product1.id"));
        MainLoop.until(() -> called("pcode=20102&user_id="));
    }

    @Test
    public void backClosesImagesThenDatePricesThenThePanelThenTheScreen() throws Exception {
        open("20101");
        page("torsarix://product_view?type=image_on");
        assertEquals(View.GONE, a.views.stnv_detail_top.getVisibility());
        a.onBackPressed();
        assertEquals("javascript:close_android()", loaded());
        assertEquals(View.VISIBLE, a.views.stnv_detail_top.getVisibility());
        page("torsarix://product_view?type=pop_price_on");
        assertEquals(View.GONE, a.views.rl_detail_purchase_button.getVisibility());
        a.onBackPressed();
        assertEquals("javascript:close_android_dateprice()", loaded());
        roomInPanel();
        a.onBackPressed();
        assertFalse(a.views.isOpen);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
