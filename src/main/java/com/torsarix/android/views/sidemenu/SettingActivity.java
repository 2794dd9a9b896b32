/*
 * Settings screen for login status, the push notification switch and the app version. onCreate
 * fills the views from UserSession, PushSettings and VersionManager and wires their click
 * handlers. The push switch only flips a local flag, and nothing is sent while the screen is open.
 * Back, the navigation bar and the update link all close through preFinish, which compares the
 * flag with the value read at start. If they differ, it fetches the Firebase token and posts the
 * new setting before finishing. The login and member edit screens are started for a result and
 * refresh the header when they return RESULT_OK.
 */
package com.torsarix.android.views.sidemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.views.widget.STNaviView;

import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;
import app.base.PreferenceStore;
import app.lib.core.base.util.DeviceUtil;
import app.codec.PackageUtils;
import app.data.AnalyticsTracker;
import app.data.PushSettings;
import app.data.UserSession;
import app.data.VersionManager;
import app.booking.model.VersionInfo;
import app.api.request.LogoutRequest;
import app.api.request.PushSettingRequest;

public class SettingActivity extends Activity {

    /**
     * isOn is the switch state shown on screen. It starts true, is set from PushSettings in
     * onCreate, and is the value preFinish sends.
     */
    private class Views {
        public TextView tv_setting_login_info_name;
        public ImageView iv_setting_login_info_change;
        public RelativeLayout rl_setting_logout;
        public ImageView iv_setting_alarm_content_onoff;
        public TextView tv_setting_version_current_value;
        public TextView tv_setting_version_new_value;
        public TextView tv_setting_version_new_update;
        public ProgressBar pb_setting_progress;
        public boolean isOn = true;

        public Views() {
            tv_setting_login_info_name = (TextView) findViewById(R.id.tv_setting_login_info_name);
            iv_setting_login_info_change = (ImageView) findViewById(R.id.iv_setting_login_info_change);

            rl_setting_logout = (RelativeLayout) findViewById(R.id.rl_setting_logout);

            iv_setting_alarm_content_onoff = (ImageView) findViewById(R.id.iv_setting_alarm_content_onoff);

            tv_setting_version_current_value = (TextView) findViewById(R.id.tv_setting_version_current_value);
            // Version text is black when ServerUrls.isSSL is true and red otherwise.
            tv_setting_version_current_value.setTextColor(ServerUrls.isSSL ? Color.BLACK : Color.RED);
            tv_setting_version_new_value = (TextView) findViewById(R.id.tv_setting_version_new_value);
            tv_setting_version_new_update = (TextView) findViewById(R.id.tv_setting_version_new_update);

            pb_setting_progress = (ProgressBar) findViewById(R.id.pb_setting_progress);
        }
    }

    private Views views;
    /**
     * Push setting as read at start. It is never updated afterwards, so preFinish spots a change
     * by comparing it with views.isOn; toggling twice returns to the start value and sends
     * nothing.
     */
    private boolean usePush = true;
    private STNaviView naviView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2000 comes back from the member edit screen and 5200 from the login screen; both refresh
        // the header as logged in. Other codes, or a result other than RESULT_OK, leave the header
        // unchanged.
        if ((requestCode == 2000 || requestCode == 5200) && resultCode == RESULT_OK) {
            UserSession userSession = UserSession.getsInstance();
            String userName = userSession.getUserName();
            views.tv_setting_login_info_name.setText(userName);
            views.iv_setting_login_info_change.setImageResource(R.drawable.btn_modify);
            views.rl_setting_logout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        preFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AnalyticsTracker.sendScreen(R.string.analytics_screen_setting);

        naviView = (STNaviView) findViewById(R.id.stnv_setting_top);
        naviView.init(STNaviView.POPUP, "설정");
        naviView.setOnClickListener(new STNaviView.OnNaviClickListener() {
            @Override
            public void onClicked(View v, int viewType, int clickType) {
                preFinish();
            }
        });

        views = new Views();

        // The switch image and isOn start from the stored setting, so they match usePush and
        // preFinish sees no change until the user taps.
        usePush = PushSettings.isUse();
        Logger2.e("mOldUsePush:" + usePush);
        if (usePush) {
            views.iv_setting_alarm_content_onoff.setImageResource(R.drawable.setting_on);
            views.isOn = true;
        } else {
            views.iv_setting_alarm_content_onoff.setImageResource(R.drawable.setting_off);
            views.isOn = false;
        }

        views.iv_setting_alarm_content_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image and isOn change here; nothing is stored or sent until preFinish.
                if (views.isOn) {
                    views.iv_setting_alarm_content_onoff.setImageResource(R.drawable.setting_off);
                    views.isOn = false;
                } else {
                    views.iv_setting_alarm_content_onoff.setImageResource(R.drawable.setting_on);
                    views.isOn = true;
                }
            }
        });

        if (UserSession.getsInstance().isLogOn()) {
            UserSession userSession = UserSession.getsInstance();
            String userName = userSession.getUserName();
            // A logged-in user with an empty or null name gets a prompt to set one instead of a
            // blank header.
            if (TextUtils.isEmpty(userName)) {
                views.tv_setting_login_info_name.setText("이름을 설정하세요");
            } else {
                views.tv_setting_login_info_name.setText(userName);
            }
            views.iv_setting_login_info_change.setImageResource(R.drawable.btn_modify);
            views.rl_setting_logout.setVisibility(View.VISIBLE);
        } else {
            views.tv_setting_login_info_name.setText("로그인이 필요합니다.");
            views.iv_setting_login_info_change.setImageResource(R.drawable.btn_login);
            views.rl_setting_logout.setVisibility(View.GONE);
        }

        views.iv_setting_login_info_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goLogOn;
                int requestCode;
                // Login state is checked at click time, not at creation, so a login that happened
                // since onCreate sends the user to member edit.
                if (UserSession.getsInstance().isLogOn()) {
                    goLogOn = new Intent(SettingActivity.this, LogOnActivity.class);
                    goLogOn.putExtra("INTENT_TYPE", 1);
                    goLogOn.putExtra("INTENT_TITLE", "회원정보 수정");
                    goLogOn.putExtra("INTENT_URL", ServerUrls.MemberUrls.MODIFY);
                    requestCode = 2000;
                } else {
                    goLogOn = new Intent(SettingActivity.this, LoginActivity.class);
                    goLogOn.putExtra("INTENT_TYPE", false);
                    requestCode = 5200;
                }
                startActivityForResult(goLogOn, requestCode);
            }
        });

        views.rl_setting_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle("로그아웃 확인")
                        .setMessage("로그아웃 하시겠습니까?")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The header switches to logged out at once, before the server
                                // answers. The listener only logs, so the outcome of the logout
                                // request never changes the screen.
                                views.tv_setting_login_info_name.setText("로그인이 필요합니다.");
                                views.iv_setting_login_info_change.setImageResource(R.drawable.btn_login);
                                views.rl_setting_logout.setVisibility(View.GONE);
                                LogoutRequest request = new LogoutRequest(SettingActivity.this, new ResponseListener() {

                                    @Override
                                    public void onNetworkFinished(NetworkTask task, int returnCode, Object response) {
                                        Logger2.d("");
                                    }
                                });
                                // The cookie is read before logout() runs, so the request carries
                                // the cookie of the session being ended, whatever logout() does to
                                // it.
                                request.setCookie(UserSession.getsInstance().getCookie());
                                UserSession.getsInstance().logout();
                                RequestDispatcher.getInstance().add(request);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // The local version goes in the current field and the server's android_ver_now in the new
        // field. The update link is shown only when compare returns a positive value for the
        // server version against the local one.
        String currentVesion = VersionManager.getLocal();
        VersionInfo v = VersionManager.getVersion();
        views.tv_setting_version_current_value.setText(currentVesion);
        views.tv_setting_version_new_value.setText(v.android_ver_now);
        if (VersionManager.compare(v.android_ver_now, currentVesion) > 0) {
            views.tv_setting_version_new_update.setVisibility(View.VISIBLE);
            views.tv_setting_version_new_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String packageName = SettingActivity.this.getPackageName();
                    Logger2.d("packageName:" + packageName);
                    // Starts the install for this app's own package name, then closes through
                    // preFinish so a pending push change is still sent.
                    PackageUtils.installPackage(SettingActivity.this, packageName);
                    preFinish();
                }
            });
        } else {
            views.tv_setting_version_new_update.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the changed push setting to the server before closing; closes at once when nothing changed.
     */
    public void preFinish() {
        // Example: push was on at start (usePush true) and the user switched it off (isOn false).
        // The values differ, so the spinner shows and the new setting is sent, and the activity
        // finishes only from the callbacks below.
        if (usePush != views.isOn) {
            views.pb_setting_progress.setVisibility(View.VISIBLE);
            try {

                String deviceId = DeviceUtil.getDeviceId(this);
                // The token fetch is asynchronous; until onComplete runs, the screen stays open
                // with the spinner showing.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure nothing is sent and the screen closes; the stored
                        // PushSettings value keeps its old state.
                        if (!task.isSuccessful()) {
                            Log.w(SettingActivity.class.getSimpleName(), "getInstanceId failed", task.getException());
                            views.pb_setting_progress.setVisibility(View.GONE);
                            SettingActivity.this.finish();
                            return;
                        }

                        final String token = task.getResult().getToken();
                        Logger2.e("registrationId received");
                        PushSettingRequest request = new PushSettingRequest(new ResponseListener() {

                            @Override
                            public void onNetworkFinished(NetworkTask task, int returnCode, Object response) {
                                Logger2.e("status:" + returnCode);
                                // returnCode 1 counts as success: the token is saved and the
                                // server's returned Boolean becomes the stored setting. Any other
                                // code leaves both unchanged, but the screen still closes.
                                if (returnCode == 1) {
                                    PreferenceStore.getInstance().putString("PUSH_DEVICE_TOKEN", token);
                                    Boolean pushUse = (Boolean) response;
                                    PushSettings.setUse(pushUse);
                                    Logger2.e("KEY_PUSH_USE:" + pushUse.booleanValue());
                                }
                                // View changes and finish are posted to the UI thread because this
                                // listener is a network callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        views.pb_setting_progress.setVisibility(View.GONE);
                                        SettingActivity.this.finish();
                                    }
                                });
                            }
                        });
                        // Sends the on-screen isOn value together with the device id and the fresh
                        // token.
                        request.setData(deviceId, token, views.isOn);
                        RequestDispatcher.getInstance().add(request);
                    }
                });

            } catch (Exception e) {
                // Only exceptions thrown while starting the request land here, such as from
                // getDeviceId. The spinner is hidden and the activity stays open.
                views.pb_setting_progress.setVisibility(View.GONE);
            }
        } else {
            // Nothing changed, so the screen closes without a network call.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same start and stop analytics pairing as the order screen, spread across onStart and
        // onStop.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
