/*
 * Exercises TodayHotActivity together with MainActivity under Robolectric, against a StandInServer
 * shared by the class. Before each test the app is reset, pointed at a plain-http host, and a
 * category request is sent through RequestDispatcher and awaited, so the screens start with
 * categories in place. The first test follows the whole round trip: the main screen opens the hot
 * list for a result, the list loads, refreshes, scrolls and opens a detail, and its bottom bar
 * finishes it with a result that the main screen turns into a location screen. The second checks
 * that the bottom bar label stops changing once the screen is destroyed.
 */
package com.torsarix.android.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.views.detail.DetailActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import app.api.request.CategoryRenewRequest;
import app.base.PreferenceStore;
import app.data.UserSession;
import app.network.RequestDispatcher;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.MainLooper;
import testsupport.Result;

/** Today's hot deals, opened from the main screen for a result that the main screen acts on. */
@RunWith(RobolectricTestRunner.class)
public class TodayHotActivityTest {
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
        // The Result is handed to the request and blocks in await() until it is answered; a code
        // of 1 is required before any test body runs.
        Result categories = new Result();
        CategoryRenewRequest request = new CategoryRenewRequest(categories);
        request.setData("6");
        RequestDispatcher.getInstance().add(request);
        assertEquals(1, categories.await().code);
    }

    /**
     * Counts recorded calls whose text starts with the type and a question mark, so only requests
     * sent under that name count, not calls that merely mention it in their query.
     */
    private static long calls(String type) {
        return server.calls().stream().filter(c -> c.startsWith(type + "?")).count();
    }

    @Test
    public void hotCardsForTheMemberRefreshOpenAndReturnToTheMainScreen() throws Exception {
        // A premium member is logged in, which the premium price block checked on the first card
        // depends on.
        UserSession.getsInstance().set("tx1002", "s1", "Premium");
        // Today-hot preferences are set before the main screen is built; TODAY_HOT_IS_SHOW is read
        // again after the hot screen returns.
        PreferenceStore.getInstance().putBoolean("TODAY_HOT_IS_SHOW", false);
        PreferenceStore.getInstance().putString("TODAY_HOT_SHOW_TIME", "99");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("MAIN_ACTION", 2000)).setup().get();
        main.findViewById(R.id.rl_main_top_today_hot).performClick();
        // The top button starts the hot list for a result; its intent and request code are kept,
        // both to build the hot screen and to hand its result back later.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5001, opened.requestCode);

        // The server log grows across tests, so calls are counted from here: one on open and one
        // on refresh give sent + 2.
        long sent = calls("today_hot");
        final TodayHotActivity hot = Robolectric.buildActivity(TodayHotActivity.class, opened.intent).setup().get();
        final RecyclerView cards = hot.findViewById(R.id.krv_today_hot_contents_list);
        // The seven products flagged today_hot, and the footer.
        MainLooper.until("cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 8);
        assertTrue(server.calls().toString().contains("type=today_hot&user_id=tx1002"));
        assertEquals(View.GONE, hot.findViewById(R.id.pb_contents_progress).getVisibility());
        MainLooper.until("first card", () -> cards.findViewHolderForAdapterPosition(0) != null);
        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        // A premium member's card shows the premium price block.
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_product_contents_premium_bottom).getVisibility());

        // Pull to refresh sends the request again and rebuilds the list.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        RecyclerView.Adapter before = cards.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(hot.findViewById(R.id.srl_today_hot_contents_refresh))).onRefresh();
        // A rebuilt list gets a new adapter, so waiting for a different instance that again has
        // eight items shows the refresh has landed.
        MainLooper.until("refreshed cards", () -> cards.getAdapter() != before && cards.getAdapter().getItemCount() == 8);
        assertEquals(sent + 2, calls("today_hot"));

        // To top: the button goes and the list is back at its first card.
        cards.scrollToPosition(6);
        // Scrolling to card 6 brings up the to-top button; its click must hide it and lay out card
        // 0 again.
        MainLooper.until("to-top button", () -> hot.findViewById(R.id.rl_today_hot_plotting_top).getVisibility() == View.VISIBLE);
        hot.findViewById(R.id.rl_today_hot_plotting_top).performClick();
        MainLooper.until("back at the top", () -> hot.findViewById(R.id.rl_today_hot_plotting_top).getVisibility() == View.GONE
                && cards.findViewHolderForAdapterPosition(0) != null);

        // The first card is product 20101 with service type ST, passed to DetailActivity as
        // INTENT_URL and INTENT_SERVICE_TYPE.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_card_view).performClick();
        Intent detail = shadowOf(hot).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("INTENT_URL").startsWith("https://service.shop.example/m/?pn=product.view&pcode=20101&item_name="));
        assertEquals("ST", detail.getStringExtra("INTENT_SERVICE_TYPE"));

        // The bottom bar's korea button: the main screen opens the domestic region list.
        hot.findViewById(R.id.rl_today_hot_bottom_bar_korea).performClick();
        // The korea button finishes the screen with RESULT_OK and TODAY_HOT_RET_TYPE 0; the
        // default of -1 would reveal a missing extra.
        assertTrue(hot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hot).getResultCode());
        assertEquals(0, shadowOf(hot).getResultIntent().getIntExtra("TODAY_HOT_RET_TYPE", -1));
        assertFalse(PreferenceStore.getInstance().getBoolean("TODAY_HOT_IS_SHOW", true));
        // receiveResult feeds that result to the main screen under the original intent, as Android
        // does on return; the main screen must then start LocationActivity with LOCATION_TYPE 0.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(hot).getResultIntent());
        ShadowActivity.IntentForResult location = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), location.intent.getComponent().getClassName());
        assertEquals(0, location.intent.getIntExtra("LOCATION_TYPE", -1));
    }

    @Test
    public void theBottomBarLabelStopsTurningOnceTheScreenIsGone() throws Exception {
        // Built without an intent and taken straight through setup, since only the label matters
        // here.
        ActivityController<TodayHotActivity> controller = Robolectric.buildActivity(TodayHotActivity.class).setup();
        TextView label = controller.get().findViewById(R.id.tv_today_hot_bottom_bar_recommend);
        // The label changes on its own; waiting for this exact text, spaces included, ties the
        // final check to a known value.
        MainLooper.until("the label turns", () -> label.getText().toString().equals(" 지금여기 "));
        controller.pause().stop().destroy();
        // For 2.5 s of wall time the main looper runs its due tasks every 50 ms, so any label
        // change still scheduled after destroy would alter the text checked below.
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(" 지금여기 ", label.getText().toString());
    }
}
