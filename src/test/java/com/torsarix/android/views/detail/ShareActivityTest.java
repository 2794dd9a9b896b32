package com.torsarix.android.views.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.kakao.kakaolink.v2.KakaoLinkService;
import com.torsarix.android.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.Fresh;
import testsupport.MainLoop;

/** Sharing a product, opened from the product screen's share button. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    static StandInServer server;
    ShareActivity share;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openFromTheProduct() throws Exception {
        Fresh.app();
        MainLoop.devHost();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, DetailActivityTest.productTap("20101")).setup().get();
        detail.findViewById(R.id.rl_detail_share).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals("20101", intent.getStringExtra("CODE"));
        share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        MainLoop.until(() -> share.findViewById(R.id.pb_share_progress).getVisibility() == View.GONE);
    }

    @Test
    public void smsSendsTheProductsNameAndPriceThroughTheChooser() {
        share.findViewById(R.id.rl_share_content_sms).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra("sms_body").contains("지금만 [홍대 리버뷰 호텔][89,000]원에 살수 있대~~"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void kakaoSendsAFeedWithTheProductsMessage() throws Exception {
        share.findViewById(R.id.rl_share_content_kakao).performClick();
        JSONObject sent = KakaoLinkService.getInstance().getLastSentTemplate().toJson();
        JSONObject content = sent.getJSONObject("content");
        assertEquals("홍대 리버뷰 호텔", content.getString("title"));
        assertEquals("홍대 리버뷰 호텔\n홍대입구역 도보 3분, 루프탑 라운지\n89,000원", content.getString("description"));
        String params = sent.getJSONArray("buttons").getJSONObject(0).getJSONObject("link").getString("android_execution_params");
        assertTrue(params, params.startsWith("pcode=20101&"));
    }
}
