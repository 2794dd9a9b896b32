/*
 * Builds CustomerCenterActivity before each test and clicks its rows, checking the intent each one
 * starts. The chat-channel row opens an ACTION_VIEW link. The phone row first shows a confirmation
 * dialog and dials only after the positive button. Three information rows open CommonViewActivity
 * with a title, a URL, a type number and a login flag.
 */
package com.torsarix.android.views.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServiceUrls;
import com.torsarix.android.views.common.CommonViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomerCenterActivityTest {
    private CustomerCenterActivity screen;

    /** CustomerCenterActivity as MainActivity's side menu opens it. */
    @Before
    public void setUp() throws Exception {
        Screens.fresh();
        screen = Robolectric.buildActivity(CustomerCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerCenterActivity.class)).setup().get();
    }

    @Test
    public void kakaoChannelOpensInItsViewer() {
        screen.findViewById(R.id.rl_customer_center_cacao).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://goto.kakao.com/@예시몰", next.getDataString());
    }

    @Test
    public void callAsksFirstThenDials() {
        screen.findViewById(R.id.rl_customer_center_phone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.setting_customer_center_call_message), shadowOf(dialog).getMessage().toString());
        // The row click alone starts nothing; dialing waits for the positive button.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's click handler run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        assertEquals("tel:07000000000", next.getDataString());
    }

    @Test
    public void thePagesOpenInCommonView() {
        int[] rows = {R.id.rl_customer_center_contact, R.id.rl_customer_center_noti_persional, R.id.rl_customer_center_noti_use};
        String[] titles = {"제휴문의", "개인정보취급방침", "이용약관"};
        String[] urls = {ServiceUrls.CONTACT, ServiceUrls.NOTI_PERSIONAL, ServiceUrls.NOTI_USE};
        // Rows, titles and URLs are parallel arrays read by the same index. INTENT_TYPE runs 6100,
        // 6101 and 6102 in row order. The default of true passed to getBooleanExtra means the
        // false read back was set by the screen.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(CommonViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(titles[i], next.getStringExtra("INTENT_TITLE"));
            assertEquals(urls[i], next.getStringExtra("INTENT_URL"));
            assertEquals(6100 + i, next.getIntExtra("INTENT_TYPE", 0));
            assertFalse(next.getBooleanExtra("INTENT_LOGIN", true));
        }
    }
}
