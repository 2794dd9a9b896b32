/*
 * Builds the overseas hotel detail screen from OverseasHotel's product, feeds its page client the
 * hotel map URL, and opens WorldMapActivity from the intent that produces. The map screen must
 * load that URL unchanged and fill its info card from the product: name, lit stars, address,
 * review score and text, and price. It must also keep later map URLs in its own view and finish
 * when its card opens the room list or when the product's app link is followed.
 */
package com.torsarix.android.views.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarix.android.R;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.detail.WorldDetailActivity;
import com.torsarix.android.views.detail.WorldDetailRoomListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.booking.model.ProductInfo;
import standin.StandInServer;
import testsupport.Fresh;
import testsupport.OverseasHotel;

/** WorldMapActivity as the hotel page opens it for its map link. */
@RunWith(RobolectricTestRunner.class)
public class WorldMapActivityTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Reads a TextView's text as a plain String for comparison.
     */
    private static String text(WorldMapActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheHotelCardWhoseTapOpensTheRooms() throws Exception {
        Fresh.app();
        ProductInfo product = OverseasHotel.product();
        WorldDetailActivity detail = Robolectric.buildActivity(WorldDetailActivity.class, OverseasHotel.detailIntent(product)).setup().get();
        KScrollWebView page = detail.findViewById(R.id.kswv_world_detail);
        // Carries the hotel id, check-in and check-out, two adults and an empty childNum; the room
        // list URL below is built from the same values.
        String url = "https://service.hotelapp.example:8443/hotel/hotelShowMap.st?hotelIds=" + product.id
                + "&checkIn=2026-06-10&checkOut=2026-06-13&adultNum=2&childNum=";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        // OverseasHotel.next gives the intent the detail screen started for WorldMapActivity.
        Intent intent = OverseasHotel.next(detail, WorldMapActivity.class);

        WorldMapActivity screen = Robolectric.buildActivity(WorldMapActivity.class, intent).setup().get();
        KScrollWebView web = screen.findViewById(R.id.kswv_map_view_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(product.product_name, text(screen, R.id.tv_map_info_title));
        // Star views in display order, so index i is star number i + 1.
        int[] stars = {R.id.iv_map_info_star_1, R.id.iv_map_info_star_2, R.id.iv_map_info_star_3, R.id.iv_map_info_star_4, R.id.iv_map_info_star_5};
        for (int i = 0; i < 5; i++) {
            ImageView star = screen.findViewById(stars[i]);
            // A star with no drawable counts as unlit.
            boolean lit = star.getDrawable() != null && shadowOf(star.getDrawable()).getCreatedFromResId() == 2131231014;
            // booking_class counts lit stars from the left: with "4", stars 0 to 3 are lit and
            // star 4 is not.
            assertEquals("star " + i, i < Integer.parseInt(product.booking_class), lit);
        }
        assertEquals(product.address, text(screen, R.id.tv_map_info_location));
        assertEquals(product.reviewScore, text(screen, R.id.tv_map_info_good_spot));
        // The review text is shown in parentheses after a leading space.
        assertEquals(" (" + product.reviewScoreText + ")", text(screen, R.id.tv_map_info_review));
        assertEquals(product.price, text(screen, R.id.tv_map_info_price));

        // A further map URL, here with a zoom added, loads in the same view instead of leaving the
        // screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&zoom=12");
        assertEquals(url + "&zoom=12", shadowOf(web).getLastLoadedUrl());
        screen.findViewById(R.id.rl_map_view_bottom_contents).performClick();
        Intent rooms = OverseasHotel.next(screen, WorldDetailRoomListActivity.class);
        // The room list uses roomList.st with hotelId in place of hotelIds and appends nights=3,
        // the nights between the URL's check-in and check-out.
        assertEquals("https://service.hotelapp.example:8443/hotel/roomList.st?hotelId=" + product.id
                + "&checkIn=2026-06-10&checkOut=2026-06-13&adultNum=2&childNum=&nights=3", rooms.getStringExtra("INTENT_URL"));
        assertEquals(product.product_name, rooms.getStringExtra("INTENT_TITLE"));
        // Opening the rooms also ends the map screen.
        assertTrue(screen.isFinishing());

        // A new screen is built from the same intent because the first one is finishing.
        screen = Robolectric.buildActivity(WorldMapActivity.class, intent).setup().get();
        web = screen.findViewById(R.id.kswv_map_view_webview);
        // The product's app link is not loaded in the map; it ends the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, product.app_link);
        assertTrue(screen.isFinishing());
    }
}
