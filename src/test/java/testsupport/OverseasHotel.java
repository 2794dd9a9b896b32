/*
 * Finds an overseas product by sending the same list request the main list sends to the dev host
 * and taking the first suitable item. detailIntent builds the intent that opens that item in
 * WorldDetailActivity. next checks that a screen started the expected activity and hands back its
 * intent.
 */
package testsupport;

import android.app.Activity;
import android.content.Intent;

import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.views.detail.WorldDetailActivity;

import org.robolectric.RuntimeEnvironment;

import app.api.request.ProductListRequest;
import app.booking.model.ProductInfo;
import app.booking.model.ProductItem;
import app.data.request.PagedListRequest;
import app.data.response.ProductListResponse;
import app.network.RequestDispatcher;

import static org.robolectric.Shadows.shadowOf;

/** The first overseas product of the main list's request, and MainActivity.onWorldItemClicked's Intent for it. */
public final class OverseasHotel {

    public static ProductInfo product() throws Exception {
        // The host is set here too, so this works even in a test that has not pointed the app at
        // the dev host.
        ServerUrls.HOST_URL = "http://dev.shop.example";
        ServerUrls.isSSL = false;
        PagedListRequest filter = new PagedListRequest();
        filter.cuid = "";
        // A page of up to 100 items, so a suitable product is likely on the first page.
        filter.page_size = "100";
        Result result = new Result();
        ProductListRequest request = new ProductListRequest(result);
        request.setData(filter);
        RequestDispatcher.getInstance().add(request);
        for (ProductInfo item : ((ProductListResponse) result.await().data).product_list) {
            // The first item whose service_type is neither "ST" nor "DDNAYO" is taken.
            if (!"ST".equals(item.service_type) && !"DDNAYO".equals(item.service_type)) {
                return item;
            }
        }
        // Only the first page is searched; if none of its items fits, the test stops here.
        throw new AssertionError("no overseas product");
    }

    public static Intent detailIntent(ProductInfo item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorldDetailActivity.class);
        // The item travels as ProductItem's parameter under "INTENT_PARAMS".
        intent.putExtra("INTENT_PARAMS", new ProductItem(item).getParameter());
        return intent;
    }

    /** The next activity the screen started, checked to be of the given class. */
    public static Intent next(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails both when nothing was started (the message then reads "started null") and when
        // another class was started. The intent is removed from Robolectric's list either way.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return intent;
    }
}
