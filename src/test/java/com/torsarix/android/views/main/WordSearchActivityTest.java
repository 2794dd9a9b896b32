/*
 * Checks WordSearchActivity and WordSearchCursorAdapter under Robolectric, with a StandInServer
 * shared by the class. Text typed in the name or address box is sent as a search of that type, the
 * answer fills that tab's result list, and matched words are marked with colour or bold spans that
 * the tests read back from freshly built rows. Opening a result writes it to the front of a JSON
 * history in the SEARCHHISTORY preferences, which also hold ADDRESSHISTORY, and the history test
 * seeds, reorders and deletes those entries. The last test drives the adapter alone over a row
 * stored in SearchWordStore.
 */
package com.torsarix.android.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.apps.database.SearchWordStore;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.detail.WorldDetailActivity;
import com.torsarix.android.views.main.adapter.WordSearchCursorAdapter;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.booking.model.ProductItem;
import app.hotel.model.search.SearchItem;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.MainLooper;

/** Word search: the two tabs against the stand-in server, the history and the keyword marking. */
@RunWith(RobolectricTestRunner.class)
public class WordSearchActivityTest {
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
    public void setUp() {
        Fresh.app();
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
    }

    /**
     * Both history keys, SEARCHHISTORY and ADDRESSHISTORY, live in this one preferences file.
     */
    private static SharedPreferences history() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SEARCHHISTORY", Context.MODE_PRIVATE);
    }

    /**
     * Asks the adapter for a new row with no recycled view, so its text and spans reflect the
     * adapter's state at the moment of the call.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The position doubles as the row id.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /**
     * Casts to Spanned, so it fails with ClassCastException when the name was set without marks;
     * the unmarked case is therefore checked with instanceof instead.
     */
    private static Spanned name(View row) {
        return (Spanned) ((TextView) row.findViewById(R.id.tv_item_word_search_name)).getText();
    }

    @Test
    public void typedWordsAreSearchedShownMarkedAndOpened() throws Exception {
        final WordSearchActivity activity = Robolectric.buildActivity(WordSearchActivity.class).setup().get();
        final ListView names = activity.findViewById(R.id.lv_word_search_result_name);

        ((EditText) activity.findViewById(R.id.et_word_search_input_name)).setText("리버");
        MainLooper.until("name results", () -> names.getAdapter().getCount() == 3);
        // The query holds the typed word percent-encoded as UTF-8.
        assertTrue(server.calls().toString().contains("search_type=name&search_word=%EB%A6%AC%EB%B2%84"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_result).getVisibility());
        Spanned first = name(row(names, 0));
        assertEquals("홍대 리버뷰 호텔", first.toString());
        // In the name the typed two letters start at index 3, after a two-letter word and a space,
        // so the black span runs from 3 to 5, end exclusive.
        ForegroundColorSpan black = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xff000000, black.getForegroundColor());
        assertEquals(3, first.getSpanStart(black));
        assertEquals(5, first.getSpanEnd(black));

        click(names, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("INTENT_URL").startsWith("https://service.shop.example/m/?pn=product.view&pcode=20101&item_name="));
        assertEquals("ST", detail.getStringExtra("INTENT_SERVICE_TYPE"));
        // Opening a result saves it first in SEARCHHISTORY as a JSON object carrying its pcode.
        assertEquals("20101", new JSONArray(history().getString("SEARCHHISTORY", "")).getJSONObject(0).getString("pcode"));

        // Emptying the box brings the history back.
        ((EditText) activity.findViewById(R.id.et_word_search_input_name)).setText("");
        // Clearing the box swaps the result panel back for the history panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_history).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_result).getVisibility());

        // The address tab: two letters at least, the address marked in grey; the name tab is left as it was.
        activity.findViewById(R.id.rl_word_search_type_address).performClick();
        final ListView addresses = activity.findViewById(R.id.lv_word_search_result_address);
        EditText address = activity.findViewById(R.id.et_word_search_input_address);
        // Address searches are counted from here because the server log grows across tests.
        long sent = server.calls().stream().filter(c -> c.contains("search_type=address")).count();
        // One letter is typed and left for 1.2 s before the second; exactly one more address call
        // after both shows the one-letter text was never sent.
        address.setText("해");
        Thread.sleep(1200);
        address.setText("해운");
        MainLooper.until("address results", () -> addresses.getAdapter().getCount() == 3);
        assertEquals(sent + 1, server.calls().stream().filter(c -> c.contains("search_type=address")).count());
        TextView shown = row(addresses, 0).findViewById(R.id.tv_item_word_search_address);
        Spanned marked = (Spanned) shown.getText();
        assertEquals("부산광역시 해운대구 우동 1411", marked.toString());
        ForegroundColorSpan grey = marked.getSpans(0, marked.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xff666666, grey.getForegroundColor());
        // The grey mark starts at index 6: the first word of the address has five characters and
        // then a space, so the two typed letters begin at 6.
        assertEquals(6, marked.getSpanStart(grey));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_history).getVisibility());
        // Switching back to the name tab shows its input box again.
        activity.findViewById(R.id.rl_word_search_type_name).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_word_search_input_name_box).getVisibility());
    }

    @Test
    public void aSearchTypedBeforeTheTabChangesKeepsItsOwnBox() throws Exception {
        WordSearchActivity activity = Robolectric.buildActivity(WordSearchActivity.class).setup().get();
        ListView names = activity.findViewById(R.id.lv_word_search_result_name);
        ListView addresses = activity.findViewById(R.id.lv_word_search_result_address);
        ((EditText) activity.findViewById(R.id.et_word_search_input_name)).setText("리버");
        // The tab is changed before the name answer arrives; the results must still land in the
        // name list.
        activity.findViewById(R.id.rl_word_search_type_address).performClick();
        MainLooper.until("name results", () -> names.getAdapter().getCount() == 3);
        assertTrue(server.calls().toString().contains("search_type=name&search_word=%EB%A6%AC%EB%B2%84"));

        ((EditText) activity.findViewById(R.id.et_word_search_input_address)).setText("해운");
        // The same case the other way round: the address answer fills the address list, and the
        // name list keeps its earlier first row.
        activity.findViewById(R.id.rl_word_search_type_name).performClick();
        MainLooper.until("address results", () -> addresses.getAdapter().getCount() == 3);
        assertTrue(server.calls().toString().contains("search_type=address&search_word=%ED%95%B4%EC%9A%B4"));
        assertEquals("홍대 리버뷰 호텔", name(row(names, 0)).toString());
    }

    @Test
    public void historyKeepsTheLastOpenedFirstAndDeletes() throws Exception {
        // Three name entries and one address entry are seeded before the activity starts, so it
        // loads them as its history.
        history().edit().putString("SEARCHHISTORY", "[" + entry("A1", "ST") + "," + entry("B2", "EX") + "," + entry("C3", "ST") + "]")
                .putString("ADDRESSHISTORY", "[" + entry("D4", "ST") + "]").commit();
        WordSearchActivity activity = Robolectric.buildActivity(WordSearchActivity.class).setup().get();
        ListView names = activity.findViewById(R.id.lv_word_search_history_name);
        assertEquals(3, names.getAdapter().getCount());
        // Row 0 is the first stored entry; entry() builds each product name from a fixed prefix
        // and the pcode.
        assertEquals("상품 A1", ((TextView) row(names, 0).findViewById(R.id.tv_item_word_search_name)).getText().toString());

        // Opening B2 moves it to the front; a type other than ST/DDNAYO/BK opens the world detail with its parameters.
        click(names, 1);
        // INTENT_PARAMS parses back into a ProductItem whose app_link and product_name are those
        // of B2.
        Intent world = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorldDetailActivity.class.getName(), world.getComponent().getClassName());
        ProductItem params = new ProductItem(world.getStringExtra("INTENT_PARAMS"));
        assertEquals("https://example/B2", params.app_link);
        assertEquals("상품 B2", params.product_name);
        // Moving B2 to the front turns [A1, B2, C3] into [B2, A1, C3].
        assertEquals("[B2, A1, C3]", pcodes(history().getString("SEARCHHISTORY", "")));

        // The x button of a row deletes that entry; the list is rebuilt from the new order.
        View x = row(names, 2).findViewById(R.id.xbutton);
        // Row 2 is now C3; removing it leaves [B2, A1] and two rows.
        assertEquals(View.VISIBLE, x.getVisibility());
        x.performClick();
        assertEquals("[B2, A1]", pcodes(history().getString("SEARCHHISTORY", "")));
        assertEquals(2, names.getAdapter().getCount());

        // The delete handlers take a View and are called here with null; each removes only its own
        // key, so the address history [D4] survives the name delete.
        activity.deleteHistoryAll(null);
        assertEquals(0, names.getAdapter().getCount());
        assertFalse(history().contains("SEARCHHISTORY"));
        assertEquals("[D4]", pcodes(history().getString("ADDRESSHISTORY", "")));
        activity.deleteAHistoryAll(null);
        assertFalse(history().contains("ADDRESSHISTORY"));
    }

    @Test
    public void keywordTokensAreMarkedWhereTheyFirstStandIgnoringCase() {
        ArrayList<SearchItem> items = new ArrayList<>();
        // One stored item whose name contains Seoul once and whose address contains it twice, so
        // marking of a first occurrence can be told apart.
        SearchItem item = new SearchItem();
        item.product_name = "Seoul Station Hotel";
        item.address = "Seoul, Jung-gu Seoul";
        item.price = "120000";
        item.is_soldout = "N";
        items.add(item);
        // The false flag matches getCursorList(false) below, so the adapter's cursor reads the
        // item just stored.
        SearchWordStore.setData(items, false, "2024-01-01 00:00:00");
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        WordSearchCursorAdapter adapter = new WordSearchCursorAdapter(RuntimeEnvironment.getApplication(), SearchWordStore.getCursorList(false));
        list.setAdapter(adapter);

        // In name mode (false) each token found is bolded at its first place, ignoring case: seoul
        // at 0 to 5, HOT inside Hotel at 14 to 17, and xyz nowhere, which gives two spans.
        adapter.set("seoul HOT xyz", false);
        View view = row(list, 0);
        Spanned marked = name(view);
        StyleSpan[] bold = marked.getSpans(0, marked.length(), StyleSpan.class);
        assertEquals(2, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("Seoul|Hot", marked.subSequence(marked.getSpanStart(bold[0]), marked.getSpanEnd(bold[0])) + "|"
                + marked.subSequence(marked.getSpanStart(bold[1]), marked.getSpanEnd(bold[1])));
        // The price 120000 is shown with a thousands separator, as 120,000.
        assertEquals("120,000", ((TextView) view.findViewById(R.id.tv_item_word_search_price)).getText().toString());

        // In address mode (true) the name is set without spans, and the address gets one grey mark
        // at 0 even though Seoul occurs twice in it.
        adapter.set("seoul", true);
        view = row(list, 0);
        assertFalse(((TextView) view.findViewById(R.id.tv_item_word_search_name)).getText() instanceof Spanned);
        Spanned address = (Spanned) ((TextView) view.findViewById(R.id.tv_item_word_search_address)).getText();
        ForegroundColorSpan[] grey = address.getSpans(0, address.length(), ForegroundColorSpan.class);
        assertEquals(1, grey.length);
        assertEquals(0, address.getSpanStart(grey[0]));
    }

    /**
     * Builds one history entry as JSON text; only pcode and service type vary, and the address,
     * product name and app_link each end in the pcode.
     */
    private static String entry(String pcode, String type) {
        return "{\"address\":\"주소 " + pcode + "\",\"is_soldout\":\"N\",\"service_type\":\"" + type + "\",\"is_stay\":\"Y\",\"pcode\":\""
                + pcode + "\",\"price\":\"1000\",\"product_name\":\"상품 " + pcode + "\",\"main_img\":\"\",\"app_link\":\"https://example/" + pcode + "\"}";
    }

    /**
     * Lists the pcode values of a stored history in order, in ArrayList.toString form such as [B2,
     * A1].
     */
    private static String pcodes(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            codes.add(array.getJSONObject(i).getString("pcode"));
        }
        return codes.toString();
    }
}
