/*
 * Builds Google Analytics hits and sends each one through the app tracker, fetched from the
 * application singleton on every call. Event methods chain category, action and label, plus an
 * optional value, onto an EventBuilder. The promotion methods also attach a Promotion, and click
 * hits add a "click" ProductAction. The push methods first read the title and product code from a
 * JSON payload. The screen methods and sendUserId set a field on the tracker before sending, so
 * that field stays on the shared tracker for later hits.
 */
package app.data;

import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker
{
	public static void sendEvent(String category, String action,
		String label)
	{
		HitBuilders.HitBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action)
			.setLabel(label);
		Tracker tracker = TorsaRixApp.getInstance().getTracker(
			TrackerType.APP_TRACKER);
		tracker.send(builder.build());
	}

	public static void sendEvent(String category, String action,
		String label, long value)
	{
		HitBuilders.HitBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action)
			.setLabel(label).setValue(value);
		Tracker tracker = TorsaRixApp.getInstance().getTracker(
			TrackerType.APP_TRACKER);
		tracker.send(builder.build());
	}

	public static void sendEventPromotionClick(
		String category, String action, String id, String name)
	{
		Promotion promotion = new Promotion().setId(id).setName(name);
		ProductAction productAction = new ProductAction("click");

		// The label is the promotion name, so the same string is sent both as the promotion name
		// and as the event label.
		HitBuilders.HitBuilder builder = new HitBuilders.EventBuilder().addPromotion(promotion)
			.setProductAction(productAction).setCategory(category)
			.setAction(action).setLabel(name);
		Tracker tracker = TorsaRixApp.getInstance().getTracker(
			TrackerType.APP_TRACKER);
		tracker.send(builder.build());
	}

	public static void sendPushPromotionClick(String desc)
	{
		String title = "";
		String pcode = "";
		try {
			// A non-JSON desc or a missing key throws JSONException, which is caught so the hit is
			// still sent. If title is missing, both fields stay empty; if only pcode is missing,
			// the title is kept.
			JSONObject json = new JSONObject(desc);
			title = json.getString("title");
			// The pcode entry is itself a URI, and only its pcode query parameter is kept. For
			// example, a value ending in ?pcode=123 gives 123. Without that parameter,
			// getQueryParameter returns null and the promotion id is null.
			pcode = Uri.parse(json.getString("pcode"))
				.getQueryParameter("pcode");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String category = "푸쉬";
		String action = "푸쉬 상품확인하기";
		String label = title;

		Promotion promotion = new Promotion().setId(pcode)
			.setName(title);
		ProductAction productAction = new ProductAction("click");

		HitBuilders.HitBuilder builder = new HitBuilders.EventBuilder().addPromotion(promotion)
			.setProductAction(productAction).setCategory(category)
			.setAction(action).setLabel(label);
		Tracker tracker = TorsaRixApp.getInstance().getTracker(
			TrackerType.APP_TRACKER);
		tracker.send(builder.build());
	}

	public static void sendPushPromotionImpression(String desc)
	{
		String title = "";
		String pcode = "";
		try {
			JSONObject json = new JSONObject(desc);
			title = json.getString("title");
			pcode = Uri.parse(json.getString("pcode"))
				.getQueryParameter("pcode");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String category = "푸쉬";
		String action = "푸쉬 노출";
		String label = title;

		// No ProductAction is attached here, unlike the click hit, so this event records the
		// promotion without a click action.
		Promotion promotion = new Promotion().setId(pcode)
			.setName(title);

		HitBuilders.HitBuilder builder = new HitBuilders.EventBuilder().addPromotion(promotion)
			.setCategory(category).setAction(action).setLabel(label);
		Tracker tracker = TorsaRixApp.getInstance().getTracker(
			TrackerType.APP_TRACKER);
		tracker.send(builder.build());
	}

	public static void sendScreen(int screenNameResId)
	{
		Tracker tracker = TorsaRixApp.getInstance().getTracker(
			TrackerType.APP_TRACKER);
		// The resource id is turned into text through the app context before it becomes the screen
		// name.
		tracker.setScreenName(TorsaRixApp.getContext()
			.getResources().getString(screenNameResId));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void sendScreen(String screenName)
	{
		Tracker tracker = TorsaRixApp.getInstance().getTracker(
			TrackerType.APP_TRACKER);
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void sendUserId(String userId, boolean isAutoLogin)
	{
		Tracker tracker = TorsaRixApp.getInstance().getTracker(
			TrackerType.APP_TRACKER);

		// The client id stays set on the shared tracker, so this and later hits sent through it
		// carry userId.
		tracker.setClientId(userId);

		String category = "로그인";
		// isAutoLogin true records the login as automatic.
		String action = isAutoLogin ? "자동로그인" : "로그인";

		tracker.send(new HitBuilders.EventBuilder().setCategory(category)
			.setAction(action).build());

	}
}
