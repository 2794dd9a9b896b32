/*
 * Receives Firebase pushes and new device tokens. onMessageReceived takes a JSON object named
 * "default" from the data payload, or else from the notification body. It shows that object as an
 * in-app screen when the screen is on and TorsaRixApp.isAct is true, and otherwise as a system
 * notification. Both paths parse it into a PushMessage and pass its parameter as INTENT_PARAMS.
 * New tokens go to the server.
 */
package com.torsarix.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.database.AdminDao;
import com.torsarix.android.apps.database.AdminValues;
import com.torsarix.android.apps.push.PushMessage;
import com.torsarix.android.apps.push.ShowPushActivity;
import com.torsarix.android.views.intro.IntroActivity;

import app.api.request.PushSettingRequest;
import app.base.PreferenceStore;
import app.lib.core.base.util.DeviceUtil;
import app.data.PushSettings;
import app.data.VersionManager;
import app.log.Logger2;
import app.net.query.JsonUtil;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
	/**
	 * Starts the in-app push screen; if parsing fails, the message is left as newly constructed
	 * and the screen is still started.
	 */
	private void showPushActivity(String json) {
		PushMessage message = new PushMessage();
		try {
			JsonUtil.parse(message, json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent activityIntent = new Intent(FirebaseMessagingService.this, ShowPushActivity.class);
		// A service has no activity task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activityIntent.putExtra("INTENT_PARAMS", message.getParameter());
		startActivity(activityIntent);
	}

	private void showNotification(String json) {
		// 푸시 상세화면에서 노출할 값 세팅
		PushMessage message = new PushMessage();
		try {
			JsonUtil.parse(message, json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tapping the notification opens IntroActivity with a fixed action, MAIN_ACTION 3000 and
		// the push parameter; CLEAR_TOP closes any activities above an IntroActivity already in
		// the task.
		Intent intent = new Intent(this, IntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("com.torsarix.android.action.PUSH");
		intent.putExtra("MAIN_ACTION", 3000);
		intent.putExtra("INTENT_PARAMS", message.getParameter());
		// FLAG_ONE_SHOT lets this tap intent be sent only once. FLAG_UPDATE_CURRENT puts this push's
		// extras into a still pending one (the notification it replaces); from target SDK 31 one
		// of FLAG_IMMUTABLE / FLAG_MUTABLE is required, or getActivity throws.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Vibration timing in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
		long[] pattern = {0L, 1000L, 500L, 1000L};


		String CHANNEL_ID = "Torsarix_channel";
		String CHANNEL_Name = "App Notifications";
		String description = "";
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android 8.0 (API 26); creating one whose id already exists
		// keeps the importance, light and vibration settings it already has.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_Name, importance);
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			mChannel.setLightColor(getColor(R.color.color_app_icon));
			mChannel.setVibrationPattern(pattern);
			mChannel.enableVibration(true);
			notificationManager.createNotificationChannel(mChannel);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
			notificationChannel.canBypassDnd();
		}

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
		// setDefaults(DEFAULT_ALL) turns on every default flag (sound, vibration, lights). setSound then
		// names the default notification sound explicitly.
		notificationBuilder
				.setAutoCancel(true)
				.setContentTitle(message.title)
				.setContentText(message.contents)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setSound(soundUri)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_app_icon_special)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);

		// The fixed id 1000 makes each new push replace the previous notification instead of
		// adding another.
		notificationManager.notify(1000 /* ID of notification */, notificationBuilder.build());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Stays null when parsing fails or "default" is missing, and the message is then dropped.
		JSONObject jsonObject = null;
		if (remoteMessage.getData().size() > 0) {
			try {
				// Parses the string form of the data map and takes its "default" object.
				jsonObject = new JSONObject(remoteMessage.getData().toString()).getJSONObject("default");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (jsonObject == null)
				return;
			boolean isScreenOn = DeviceUtil.isScreenOn(TorsaRixApp.getContext());
			if (isScreenOn && TorsaRixApp.isAct){
				// 사용중
				showPushActivity(jsonObject.toString());
			}else {
				// 사용중아님
				showNotification(jsonObject.toString());
			}

		} else if (remoteMessage.getNotification() != null) {
			// Without a data payload, the notification body itself must be the JSON text holding
			// "default"; messages with neither part are ignored.
			try {
				jsonObject = new JSONObject(remoteMessage.getNotification().getBody()).getJSONObject("default");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (jsonObject == null)
				return;
			boolean isScreenOn = DeviceUtil.isScreenOn(TorsaRixApp.getContext());
			if (isScreenOn && TorsaRixApp.isAct){
				// 사용중
				showPushActivity(jsonObject.toString());
			}else {
				// 사용중아님
				showNotification(jsonObject.toString());
			}
		}
	}

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		registerPushToken(s);
	}

	/**
	 * Sends the token with the device id and the current push-on setting; the callback runs when
	 * the request finishes.
	 */
	private void registerPushToken(final String token) {
		try {
			final Context context = TorsaRixApp.getContext();
			PushSettingRequest request = new PushSettingRequest(new ResponseListener() {
				@Override
				public void onNetworkFinished(NetworkTask task, int status, Object o) {
					Logger2.e("status:" + status);
					// Only status 1 saves anything; on any other status the token is not stored
					// locally.
					if (status == 1) {
						PreferenceStore.getInstance().putString("PUSH_DEVICE_TOKEN", token);
						// On success the response object is read as a Boolean push-on flag, which
						// overwrites the local setting.
						boolean isPushUse = (Boolean) o;
						PushSettings.setUse(isPushUse);
						Logger2.e("KEY_PUSH_USE:" + isPushUse);

						// Also records the token, the local app version and the fixed sub-version
						// in the admin values row.
						AdminValues values = AdminDao.getValues(context);
						values.push_key = token;
						values.version = VersionManager.getLocal();
						values.sub_version = "release";
						AdminDao.update(context, values);
					}
				}
			});
			String uuid = DeviceUtil.getDeviceId(context);
			Logger2.e("uuid:" + uuid);
			request.setData(uuid, token, PushSettings.isUse());
			RequestDispatcher.getInstance().add(request);
		} catch (Exception e) {
			Log.i("Registration Error", e.getMessage());
		}
	}
}
