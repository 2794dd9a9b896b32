/*
 * Drives one cart row through its minus, plus and close buttons and checks which clicks reach the
 * count listener. The row starts at a count of one with a maximum of two. Plus is reported as mode
 * 0, minus as mode 1 and close as mode 2. Minus at one is dropped without a toast, and plus at the
 * maximum shows the limit toast instead of reporting.
 */
package com.torsarix.android.views.detail.purchase;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import com.torsarix.android.R;
import com.torsarix.android.views.detail.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

/** A cart row's count limits: + stops at the row's maximum, − at one. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAdapterTest {

    @Test
    public void countButtonsStayWithinOneAndTheMaximum() {
        AddOnInfo info = new AddOnInfo();
        info.cnt = 1;
        // A ceiling of two lets both bounds be reached with a single step from the starting count.
        info.stay_max_cnt = 2;
        CartItem item = new CartItem(info);
        ArrayList<CartItem> items = new ArrayList<>();
        items.add(item);
        PurchaseAdapter adapter = new PurchaseAdapter(RuntimeEnvironment.getApplication(), items);
        List<String> asked = new ArrayList<>();
        // The listener only records mode@position and never changes the item, so the count moves
        // only where the test sets it.
        adapter.setCountChangeListener((view, mode, cartItem, position) -> asked.add(mode + "@" + position));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        // At count one, minus is refused silently, while plus is allowed and reported as 0@0.
        row.findViewById(R.id.iv_item_detail_purchase_minus).performClick();
        row.findViewById(R.id.iv_item_detail_purchase_pluse).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // getView is called again with no convertView so a fresh row is bound to the new count of
        // two.
        item.count = 2;
        row = adapter.getView(0, null, parent);
        // Plus at the maximum of two is refused with the limit toast and no listener call.
        row.findViewById(R.id.iv_item_detail_purchase_pluse).performClick();
        assertEquals("더 이상 추가할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.iv_item_detail_purchase_minus).performClick();
        row.findViewById(R.id.iv_item_detail_purchase_close).performClick();
        // Five clicks give three reports: plus at one, minus at two and close. The two refused
        // clicks add nothing.
        assertEquals("[0@0, 1@0, 2@0]", asked.toString());
    }
}
