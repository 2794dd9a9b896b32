package com.torsarix.android.views.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLoop.*;
import static testsupport.Screens.until;

import android.app.Activity;
import android.content.*;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.*;

import com.kakao.kakaolink.v2.KakaoLinkService;
import com.torsarix.android.R;
import com.torsarix.android.views.common.*;
import com.torsarix.android.views.detail.model.CartItem;
import com.torsarix.android.views.intro.SplashActivity;
import com.torsarix.android.views.purchase.PurchaseActivity;
import com.torsarix.android.views.sidemenu.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import java.util.*;

import app.api.request.ProductListRequest;
import app.booking.model.ProductInfo;
import app.data.request.PagedListRequest;
import app.data.response.ProductListResponse;
import app.network.RequestDispatcher;
import app.util.CalendarDate;
import standin.StandInServer;
import testsupport.*;

/** The domestic product screen, opened as a product tap on the main list opens it, and its share screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * A room pick as the page sends it: one room for two nights, max count 5 and option index inx
     * 1. The date list separates nights with #.
     */
    static final String ROOM = "x://room?name=Double#2p&price=178000&code=20101&uid=2010101&cnt=1&check_in=2026-03-02"
            + "&check_out=2026-03-04&stay_days=2&date_list=2026-03-02#2026-03-03&stay_max_cnt=5&inx=1";
    /**
     * An add-on with option index inx 2. Deleting it later loads app_option_select_del(2,'Y'), so
     * inx becomes the call's first argument.
     */
    static final String ADD_ON = "x://room_add?price=25000&code=20101&uid=90101&add_option=Y&pouid=90101&cnt=1&stay_max_cnt=3&inx=2";
    /**
     * The JavaScript call expected to submit the ROOM order for product 20101 with its check-in
     * and check-out.
     */
    static final String SUBMIT = "javascript:app_submit('20101','order', 'YES', '2026-03-02', '2026-03-04')";
    static StandInServer server;
    DetailActivity a;
    /**
     * The product address from the tap intent; the reload and reset checks compare against it.
     */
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
        devHost();
    }

    /** The Intent MainActivity.onItemClicked builds for this product of the stand-in's list. */
    static Intent productTap(String pcode) throws Exception {
        Result result = new Result();
        ProductListRequest request = new ProductListRequest(result);
        request.setData(new PagedListRequest());
        RequestDispatcher.getInstance().add(request);
        for (ProductInfo item : ((ProductListResponse) result.await().data).product_list) {
            if (pcode.equals(item.pcode)) {
                return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                        .putExtra("INTENT_URL", item.app_link).putExtra("INTENT_SERVICE_TYPE", item.service_type);
            }
        }
        throw new AssertionError(pcode);
    }

    void open(String pcode) throws Exception {
        Intent tap = productTap(pcode);
        link = tap.getStringExtra("INTENT_URL");
        a = Robolectric.buildActivity(DetailActivity.class, tap).setup().get();
    }

    void page(String url) {
        // Fails the test unless the page's client takes the link.
        assertTrue(route(a.views.wv_detail, url));
    }

    String loaded() {
        return MainLoop.loaded(a.views.wv_detail);
    }

    /**
     * The drawable resource the wish icon was made from, compared with the active and inactive
     * wish drawables.
     */
    int wishIcon() {
        return shadowOf(((ImageView) a.findViewById(R.id.iv_detail_wish)).getDrawable()).getCreatedFromResId();
    }

    boolean called(String part) {
        return server.calls().stream().anyMatch(call -> call.contains(part));
    }

    String total() {
        return a.views.tv_detail_purchase_data_total_price.getText().toString();
    }

    /** Clicks a button of a cart row, as the list binds it. */
    void row(int position, int button) {
        // A null convertView makes the adapter bind a new row for that position, so the click
        // reaches the row's listener without the list being laid out.
        a.views.mDetailAdapter.getView(position, null, a.views.lv_detail_purchase_list).findViewById(button).performClick();
    }

    void roomInPanel() throws Exception {
        page(ROOM);
        until(() -> a.views.isOpen && a.views.iv_detail_add_order.getVisibility() == View.GONE);
    }

    void buy() {
        // The purchase button asks for confirmation; the positive button goes on, and idle() runs
        // what that posts.
        a.views.rl_detail_purchase_button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    IntentForResult next(Class<?> screen) {
        // Takes the next screen started for a result and checks its class before a test reads its
        // extras and request code.
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    @Test
    public void opensThePageWithAnalyticsAndTheViewedPingAndAsksForLoginToWish() throws Exception {
        open("20101");
        // The loaded page adds item_name and main_img, both percent-encoded, to the product link.
        assertEquals("https://service.shop.example/m/?pn=product.view&pcode=20101&item_name=%ED%99%8D%EB%8C%80%20%EB%A6%AC%EB%B2%84%EB%B7%B0%20%ED%98%B8%ED%85%94"
                + "&main_img=%2Fupfiles%2Fproduct%2F20101_main.jpg", loaded());
        assertEquals("홍대 리버뷰 호텔", ((TextView) a.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals(R.drawable.topbar_ic_wishlist_dis, wishIcon());
        // The web view never allows http content inside the page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.views.wv_detail.getSettings().getMixedContentMode());
        List<Map<String, String>> hits = hits(a);
        // Hit 0 records the click, and hit 1 records the detail view of 20101 with its screen
        // name.
        assertEquals("[click, detail, 20101, 국내숙소 상세]", Arrays.asList(hits.get(0).get("productAction"), hits.get(1).get("productAction"),
                hits.get(1).get("product1.id"), hits.get(1).get("screenName")).toString());
        // Two pings follow the open: push_product with the device id, and the viewed-product call
        // with an empty user_id because no one is logged in.
        until(() -> called("push_product&device_id=") && called("pcode=20101&user_id="));

        a.findViewById(R.id.rl_detail_wish).performClick();
        IntentForResult login = next(LoginActivity.class);
        // Wishing while logged out opens login with INTENT_TYPE false and request code 1002;
        // buying uses true and 5200 instead.
        assertFalse(login.intent.getBooleanExtra("INTENT_TYPE", true));
        assertEquals(1002, login.requestCode);
    }

    @Test
    public void wishStatusAndToggleWhenLoggedIn() throws Exception {
        login();
        open("20104");
        // A logged-in user's wish status comes back from the server, so the active icon is
        // awaited; the viewed call now carries user id tx1001.
        until(() -> wishIcon() == R.drawable.topbar_ic_wishlist_active);
        until(() -> called("pcode=20104&user_id=tx1001"));
        // A tap on an active wish removes it, showing the inactive icon and a toast.
        a.findViewById(R.id.rl_detail_wish).performClick();
        until(() -> wishIcon() == R.drawable.topbar_ic_wishlist_dis);
        assertEquals("찜에서 삭제되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomsAndAddOnsFillTheCartAndRowsChangeCountsOnTheServer() throws Exception {
        open("20101");
        // The count is raised to 1000 and the limit to 2000, so the totals below are large: 1000 ×
        // 178,000 = 178,000,000.
        page(ROOM.replace("cnt=1&", "cnt=1000&").replace("max_cnt=5", "max_cnt=2000"));
        until(() -> a.views.isOpen);
        // The panel shows the room name, check-in ~ check-out with dots, and stay_days nights.
        assertEquals("Double 2026.03.02 ~ 2026.03.04 2 박", a.views.tv_detail_purchase_data_title.getText() + " "
                + a.views.tv_detail_purchase_data_date.getText() + " " + a.views.tv_detail_purchase_data_sleep.getText());
        page(ADD_ON);
        // Back closes the panel; the button opens it again with the cart list shown.
        a.onBackPressed();
        a.views.rl_detail_purchase_button.performClick();
        assertEquals(View.VISIBLE, a.views.lv_detail_purchase_list.getVisibility());
        // 178,000,000 for the rooms plus one add-on at 25,000 is 178,025,000.
        assertEquals("178,025,000", total());

        // The add-on row's plus adds 25,000 and its minus takes it off again; each total is
        // awaited because the change goes through the server.
        row(1, R.id.iv_item_detail_purchase_pluse);
        until(() -> "178,050,000".equals(total()));
        row(1, R.id.iv_item_detail_purchase_minus);
        until(() -> "178,025,000".equals(total()));
        // Plus on the room row, already at 1000, is expected to end in the detail_error_1000
        // toast, and the recorded call sends type_val=up with cnt=1000.
        row(0, R.id.iv_item_detail_purchase_pluse);
        until(() -> a.getString(R.string.detail_error_1000).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(called("type_val=up&code=20101&uid=2010101&add_option=&pouid=&cnt=1000"));

        // A del_room_add command removes the add-on by uid, leaving only the room.
        page("x://del_room_add?uid=90101");
        assertEquals(1, a.views.itemVOs.size());
    }

    @Test
    public void thePanelsOwnOptionListenerChangesAndDeletesOnlyTheItemItIsGiven() throws Exception {
        open("20101");
        roomInPanel();
        page(ADD_ON);
        CartItem room = a.views.itemVOs.get(0), addOn = a.views.itemVOs.get(1);
        // OptionChangeListener is an inner class of the views object and is created here directly
        // for the activity; each call must change only the CartItem it is given.
        DetailActivity.DetailViews.OptionChangeListener listener = a.views.new OptionChangeListener(a);
        listener.onOptionAdd(addOn);
        // Counts change after the server answers, so each one is awaited.
        until(() -> addOn.count == 2);
        listener.onOptionMinus(addOn);
        until(() -> addOn.count == 1);
        // The room must stay the same object at index 0, not a replaced or shifted entry.
        assertSame(room, a.views.itemVOs.get(0));
        listener.onDelete(addOn);
        until(() -> a.views.itemVOs.size() == 1);
        assertSame(room, a.views.itemVOs.get(0));
        // Deleting the add-on unselects it in the page with its inx, 2, and 'Y'.
        assertEquals("javascript:app_option_select_del(2,'Y')", loaded());
    }

    @Test
    public void deletingRowsEmptiesACartOfAddOnsAndUnselectsThemInThePage() throws Exception {
        open("20101");
        // With only an add-on in the cart, the button already shows the purchase data.
        page(ADD_ON);
        a.views.rl_detail_purchase_button.performClick();
        assertEquals(View.VISIBLE, a.views.rl_detail_purchase_data.getVisibility());
        a.onBackPressed();
        // A second add-on, with uid 90102 and inx 3.
        page(ADD_ON.replace("90101", "90102").replace("inx=2", "inx=3"));
        a.views.rl_detail_purchase_button.performClick();
        // One close on row 0 is expected to empty a cart of add-ons: the server gets a del for uid
        // 90101, and the last page call unselects inx 3.
        row(0, R.id.iv_item_detail_purchase_close);
        until(() -> a.views.itemVOs.size() == 0);
        assertTrue(called("type_val=del&code=20101&uid=90101"));
        assertEquals("javascript:app_option_select_del(3,'Y')", loaded());
        // With nothing left, the purchase contents are hidden.
        assertEquals(View.GONE, a.views.rl_detail_purchase_contents.getVisibility());
    }

    @Test
    public void buyConfirmsAndSubmitsTheRoomLoggingInFirstWhenNeeded() throws Exception {
        open("20101");
        roomInPanel();
        buy();
        IntentForResult login = next(LoginActivity.class);
        // Buying while logged out opens login with INTENT_TYPE true and request code 5200; after
        // RESULT_OK the order is submitted without a second tap.
        assertTrue(login.intent.getBooleanExtra("INTENT_TYPE", false));
        assertEquals(5200, login.requestCode);
        login();
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(SUBMIT, loaded());
        // The product page is loaded again, so the next check shows a fresh submit: once logged
        // in, buying submits at once with no login screen.
        a.views.wv_detail.loadUrl(link);
        buy();
        assertEquals(SUBMIT, loaded());
    }

    @Test
    public void cartPageOpensPurchaseAndItsResultEndsOrResetsTheCart() throws Exception {
        open("20101");
        // A room with future_date instead of check-in and check-out.
        page("x://room?price=49000&code=20101&uid=2010101&cnt=1&future_date=2026-03-05&inx=1");
        String cart = "https://service.shop.example/shop/shop.cart.pro.php?mode=order";
        page(cart);
        IntentForResult purchase = next(PurchaseActivity.class);
        // The cart page is not loaded here; it opens PurchaseActivity, and the room's future_date
        // is appended to its address.
        assertEquals(cart + "&future_date=2026-03-05", purchase.intent.getStringExtra("INTENT_URL"));
        // A cancelled purchase empties the cart and reloads the product link, keeping the screen
        // open.
        shadowOf(a).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, a.views.itemVOs.size());
        assertEquals(link, loaded());
        assertFalse(a.isFinishing());
        // The cart address is loaded first, so the next check can show that RESULT_OK finishes the
        // screen without loading anything else.
        a.views.wv_detail.loadUrl(cart);
        shadowOf(a).receiveResult(purchase.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(cart, loaded());
    }

    @Test
    public void soldOutBlocksBuyingAndSharing() throws Exception {
        open("20101");
        // After soldout, the button reads SOLD OUT and no longer opens the panel.
        page("x://soldout");
        assertEquals("SOLD OUT", a.views.tv_detail_purchase_button.getText().toString());
        a.views.rl_detail_purchase_button.performClick();
        assertFalse(a.views.isOpen);
        a.findViewById(R.id.rl_detail_share).performClick();
        // Sharing a sold-out product shows only a dialog, and no share screen starts.
        assertEquals("품절된 상품은 공유할 수 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void datesComeFromTheCalendarsAndReloadThePage() throws Exception {
        open("20101");
        String in = new CalendarDate(Calendar.DAY_OF_YEAR, 3).toString(), out = new CalendarDate(Calendar.DAY_OF_YEAR, 5).toString();
        // A calendar command with check_in and check_out opens the range picker with request code
        // 5001, MAX_MONTH 11 and TWO_HOUR_TODAY true.
        page("x://product_view?type=calendar&check_in=" + in + "&check_out=" + out);
        IntentForResult range = next(CalendarActivity.class);
        assertEquals(5001, range.requestCode);
        assertEquals(11, range.intent.getIntExtra("MAX_MONTH", 0));
        assertTrue(range.intent.getBooleanExtra("TWO_HOUR_TODAY", false));
        // The picker is run with that intent and confirmed unchanged, and its own result is handed
        // back.
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, range.intent).setup().get();
        calendar.findViewById(R.id.rl_calendar_dates_select).performClick();
        shadowOf(a).receiveResult(range.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        // The page reloads as the product link with check_in and check_out appended.
        assertEquals(link + "&check_in=" + in + "&check_out=" + out, loaded());

        // A future_date command opens the single-day picker with request code 5002 and that day as
        // FUTURE_DAY.
        page("x://product_view?type=calendar&future_date=" + in);
        IntentForResult day = next(ReservationCalendarActivity.class);
        assertEquals(5002, day.requestCode);
        assertEquals(in, day.intent.getStringExtra("FUTURE_DAY"));
        shadowOf(a).receiveResult(day.intent, Activity.RESULT_OK, new Intent().putExtra("FUTURE_DAY", out));
        // The new future_date is appended after the dates already added, so earlier query parts
        // are kept.
        assertEquals(link + "&check_in=" + in + "&check_out=" + out + "&future_date=" + out, loaded());
    }

    @Test
    public void mapClipboardAndStandbyCommands() throws Exception {
        open("20101");
        // map opens MapViewActivity with the product code, not for a result.
        page("x://map");
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("20101", map.getStringExtra("INTENT_PCODE"));
        // clipboard puts text on the system clipboard and toasts msg.
        page("x://clipboard?text=Mapo-gu&msg=copied");
        assertEquals("Mapo-gu", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
        // standby restarts from SplashActivity and finishes the screen.
        page("x://standby");
        assertEquals(SplashActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void anotherProductsLinkSwitchesInPlace() throws Exception {
        open("20101");
        roomInPanel();
        // A site link to another product replaces this one in place. It is loaded as given, the
        // title comes from item_name, the cart is cleared, and the analytics and viewed calls use
        // the new pcode.
        String other = "https://service.shop.example/m/?pn=product.view&pcode=20102&item_name=강남 파크 스위트&cuid=426";
        page(other);
        assertEquals(other, loaded());
        assertEquals("강남 파크 스위트", ((TextView) a.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals(0, a.views.itemVOs.size());
        assertEquals("20102", hits(a).get(hits(a).size() - 1).get("product1.id"));
        until(() -> called("pcode=20102&user_id="));
    }

    @Test
    public void backClosesImagesThenDatePricesThenThePanelThenTheScreen() throws Exception {
        open("20101");
        // Back closes layers one at a time, innermost first. It closes the image viewer by
        // close_android, then the date-price popup by close_android_dateprice, then the panel, and
        // only then the screen.
        page("x://product_view?type=image_on");
        // The image viewer hides the top bar; back shows it again.
        assertEquals(View.GONE, a.views.stnv_detail_top.getVisibility());
        a.onBackPressed();
        assertEquals("javascript:close_android()", loaded());
        assertEquals(View.VISIBLE, a.views.stnv_detail_top.getVisibility());
        page("x://product_view?type=pop_price_on");
        a.onBackPressed();
        assertEquals("javascript:close_android_dateprice()", loaded());
        roomInPanel();
        a.onBackPressed();
        assertFalse(a.views.isOpen || a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Opens product 20101, taps share and builds ShareActivity from the started intent; the hidden
     * progress bar marks its data as loaded.
     */
    ShareActivity share() throws Exception {
        open("20101");
        a.findViewById(R.id.rl_detail_share).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("20101", intent.getStringExtra("CODE"));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        until(() -> share.findViewById(R.id.pb_share_progress).getVisibility() == View.GONE);
        return share;
    }

    /** The text the share screen's SMS row hands to the chooser. */
    String smsShare() throws Exception {
        ShareActivity share = share();
        share.findViewById(R.id.rl_share_content_sms).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text goes out both as sms_body and as EXTRA_TEXT, and the share screen finishes
        // after handing it on.
        assertEquals(send.getStringExtra("sms_body"), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareBySmsSendsTheProductsNameAndPriceThroughTheChooser() throws Exception {
        // 89,000 is the product's normal price, grouped with a comma.
        assertTrue(smsShare().contains("지금만 [홍대 리버뷰 호텔][89,000]원에 살수 있대~~"));
        // The server's data is edited in place; before keeps a copy so it can be restored.
        JSONArray rooms = server.data().getJSONArray("products").getJSONObject(0).getJSONArray("rooms");
        String before = rooms.toString();
        try {
            // 3,000,000,000 is above the int maximum of 2,147,483,647, and the text is expected to
            // show it whole, as plain digits without grouping.
            for (int i = 0; i < rooms.length(); i++) rooms.getJSONObject(i).put("price", 3000000000L);
            assertTrue(smsShare().contains("[홍대 리버뷰 호텔][3000000000]원"));
        } finally {
            // Restores the rooms so later tests in the class see the original prices.
            server.data().getJSONArray("products").getJSONObject(0).put("rooms", new JSONArray(before));
        }
    }

    @Test
    public void shareByKakaoSendsAFeedWithTheProductsMessage() throws Exception {
        share().findViewById(R.id.rl_share_content_kakao).performClick();
        JSONObject sent = KakaoLinkService.getInstance().getLastSentTemplate().toJson(), content = sent.getJSONObject("content");
        assertEquals("홍대 리버뷰 호텔", content.getString("title"));
        // main_img is a site path, and the template's image URL is expected to prefix it with the
        // site's host.
        assertEquals("https://service.shop.example/upfiles/product/20101_main.jpg", content.getString("image_url"));
        // The description is the name, a subtitle line and the price, separated by newlines.
        assertEquals("홍대 리버뷰 호텔\n홍대입구역 도보 3분, 루프탑 라운지\n89,000원", content.getString("description"));
        String params = sent.getJSONArray("buttons").getJSONObject(0).getJSONObject("link").getString("android_execution_params");
        // The execution params start with pcode, then main_img and item_name.
        assertTrue(params, params.startsWith("pcode=20101&main_img=/upfiles/product/20101_main.jpg&item_name="));
    }
}
