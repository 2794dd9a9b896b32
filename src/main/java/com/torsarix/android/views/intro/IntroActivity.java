/*
 * Runs the app's startup chain, then routes the user onward. onCreate sets logging and server
 * settings from the admin values and starts a background network check. It also records any
 * incoming VIEW link in kakaoInfo or PUSH intent in pushInfo. The requests then run in order:
 * CategoryAllRequest, a version check, CategoryRenewRequest for the cached city, and
 * LoginEtcRequest, with every answer arriving in onNetworkFinished and told apart by request
 * class. After the last one succeeds, the user goes to GuideActivity on first load, to
 * SplashActivity when StandbyTime.check() is true, or to MainActivity otherwise. Each failure
 * shows a dialog whose retry restarts the chain from CategoryAllRequest.
 */
package com.torsarix.android.views.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.apps.database.AdminDao;
import com.torsarix.android.apps.database.AdminValues;
import com.torsarix.android.apps.push.PushItem;
import com.torsarix.android.apps.push.PushMessage;
import com.torsarix.android.views.detail.DetailActivity;
import com.torsarix.android.views.main.MainActivity;

import app.api.request.CategoryAllRequest;
import app.api.request.CategoryRenewRequest;
import app.api.request.LoginEtcRequest;
import app.booking.model.CityInfo;
import app.codec.PackageUtils;
import app.data.LocationCache;
import app.data.StandbyTime;
import app.data.UserSession;
import app.data.VersionManager;
import app.base.PreferenceStore;
import app.log.Logger2;
import app.net.wifi.NetworkUtil;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

public class IntroActivity extends Activity implements ResponseListener {
    
    /**
     * Application context, used by the two popups to read string resources and the package name;
     * assigned in onCreate before initConfig starts any work.
     */
    private Context appContext;
    
    /**
     * Looked up in initConfig, so it is null until then; shown while a request is in flight and
     * hidden before every dialog.
     */
    private ProgressBar progressBar;
    
    public static IntroActivity mActivity;
    
    /**
     * Built from the INTENT_PARAMS extra of a PUSH intent; goMain checks it before kakaoInfo.
     */
    private PushMessage    pushInfo;
    /**
     * Built from the query parameters of a VIEW link; goMain forwards its parameter when pushInfo
     * is null.
     */
    private PushItem  kakaoInfo;
    
    /**
     * Started on a new Thread by initConfig, so the network check runs off the main thread.
     * Online, it queues the first request of the chain; offline, it posts a retry-or-close dialog
     * to the UI thread.
     */
    private Runnable networkTask = new Runnable() {
        
        @Override
        public void run() {
            // An offline device never queues a request here; the user gets the disconnected dialog
            // instead.
            if (NetworkUtil.getInstance(IntroActivity.this).canUseNetwork()) {
                CategoryAllRequest networkTask = new CategoryAllRequest(IntroActivity.this);
                RequestDispatcher.getInstance().add(networkTask);
            } else {
                // This Runnable runs on a plain Thread, so the dialog must be built and shown
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // A shared link opened straight in DetailActivity has already finished this screen.
                        if (isFinishing()) return;
                        progressBar.setVisibility(View.GONE);
                        
                        Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setTitle("알림");
                        builder.setMessage(R.string.network_error_disconnected);
                        builder.setNegativeButton(R.string.network_close, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setPositiveButton(R.string.network_retry, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry queues CategoryAllRequest straight away without repeating
                                // the canUseNetwork check, so a failure now comes back through
                                // onNetworkFinished as code -2 or another code.
                                progressBar.setVisibility(View.VISIBLE);
                                CategoryAllRequest networkTask = new CategoryAllRequest(IntroActivity.this);
                                RequestDispatcher.getInstance().add(networkTask);
                                dialog.dismiss();
                            }
                        });
                        // Back and outside touches cannot dismiss the dialog, so the user must
                        // choose retry or close.
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        }
    };
    
    /**
     * Must run after setContentView because it looks up the progress bar. It fills the static
     * ServerUrls fields before the background thread at its end queues any request.
     */
    private void initConfig() {
        AdminValues values = AdminDao.getValues(this);
        // All five log levels follow the single isDebug flag together.
        Logger2.ENABLE_D = values.isDebug;
        Logger2.ENABLE_E = values.isDebug;
        Logger2.ENABLE_V = values.isDebug;
        Logger2.ENABLE_I = values.isDebug;
        Logger2.ENABLE_W = values.isDebug;
        
        // isTest picks the property id and isRealServer picks the host on their own, so any of the
        // four combinations can occur.
        if (values.isTest) {
            ServerUrls.PROPERTY_ID = "YOUR_TEST_PROPERTY_ID";
        } else {
            ServerUrls.PROPERTY_ID = "YOUR_PROPERTY_ID";
        }
        
        // The real server gets isSSL true and an https host; every other case gets isSSL false and
        // a plain http development host.
        if (values.isRealServer) {
            ServerUrls.isSSL = true;
            ServerUrls.HOST_URL = "https://service.shop.example";
        } else {
            ServerUrls.isSSL = false;
            ServerUrls.HOST_URL = "http://dev.shop.example";
        }
        ServerUrls.isMapUpdate = values.isMapUpdate;
        
        progressBar = (ProgressBar)findViewById(R.id.pb_intro_progress);
        progressBar.setVisibility(View.VISIBLE);
        // From here on, progress continues only through onNetworkFinished callbacks or dialog
        // buttons.
        new Thread(networkTask).start();
    }
    
    /**
     * Second step of the chain. It runs after the version check passes, or after the user skips an
     * optional update. It sends the cuid of the cached CityInfo with CategoryRenewRequest.
     */
    public void goCagetory() {
        // 도시 조회
        CityInfo city = LocationCache.get();
        String cityCode = city.cuid;
        CategoryRenewRequest networkTask = new CategoryRenewRequest(IntroActivity.this);
        networkTask.setData(cityCode);
        RequestDispatcher.getInstance().add(networkTask);
    }
    
    /**
     * First-run destination. The intro finishes, so it is not left under the guide.
     */
    public void goGuide() {
        Intent i = new Intent(this, GuideActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
    
    /**
     * Third step, queued only after CategoryRenewRequest answers with code 1.
     */
    public void goLoginEtc() {
        LoginEtcRequest networkTask = new LoginEtcRequest(IntroActivity.this);
        RequestDispatcher.getInstance().add(networkTask);
    }
    
    /**
     * Final destination for a normal start. MAIN_ACTION tells MainActivity where the launch came
     * from: 3000 for a push with its parameter, 3003 for a shared link with its parameter, and
     * 2000 when neither was recorded.
     */
    public void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // pushInfo is tested first. onCreate sets at most one of the two, so the else-if branch
        // covers only a recorded link.
        if (pushInfo != null || kakaoInfo != null) {
            String param = null;
            if (pushInfo != null) {
                Logger2.e("mPushVO != null");
                intent.putExtra("MAIN_ACTION", 3000);
                param = pushInfo.getParameter();
                intent.putExtra("INTENT_PARAMS", param);
            } else if (kakaoInfo != null) {
                Logger2.e("mKakaoVO != null");
                intent.putExtra("MAIN_ACTION", 3003);
                param = kakaoInfo.getParameter();
                intent.putExtra("INTENT_PARAMS", param);
            }
        } else {
            Logger2.e("mPushVO == null && mKakaoVO == null");
            intent.putExtra("MAIN_ACTION", 2000);
        }
        startActivity(intent);
    }
    
    /**
     * Destination when StandbyTime.check() reports a standby period; the intro finishes behind it.
     */
    public void goSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    
    /**
     * Order matters here. setContentView must come before initConfig so the progress bar can be
     * found, and initConfig already starts the network thread before the intent is parsed. Both
     * info fields are therefore set while the first request may still be in flight; goMain reads
     * them only after three successful responses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        mActivity = this;
        TorsaRixApp.getInstance();
        TorsaRixApp.setShowTime();
        appContext = getApplicationContext();
        initConfig();
        Intent intent = getIntent();
        String action = intent.getAction();
        Logger2.e("action:"+action);
        // Both fields are cleared first, so only the branch taken below leaves one of them set.
        pushInfo = null;
        kakaoInfo = null;
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            Logger2.d("URI:" + uri.toString());
            // A go_home link needs all three parameters non-empty. For example, pcode=10 with
            // item_name and main_img present yields a kakaoInfo, while a missing main_img leaves
            // both fields null and goMain sends MAIN_ACTION 2000.
            if ("go_home".equalsIgnoreCase(uri.getHost())) {
                String pcode = uri.getQueryParameter("pcode");
                String name = uri.getQueryParameter("item_name");
                String img = uri.getQueryParameter("main_img");
                if (!TextUtils.isEmpty(pcode) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(img)) {
                    kakaoInfo = new PushItem();
                    kakaoInfo.pcode = pcode;
                    Logger2.d("pCode:" + kakaoInfo.pcode);
                    kakaoInfo.item_name = name;
                    Logger2.d("ItemName:" + kakaoInfo.item_name);
                    kakaoInfo.main_img = img;
                    Logger2.d("main_img:" + kakaoInfo.main_img);
                }
            } else {
                // Links with any other host always build kakaoInfo, even when parameters are
                // absent; getQueryParameter then yields null for those fields.
                kakaoInfo = new PushItem();
                kakaoInfo.pcode = uri.getQueryParameter("pcode");
                Logger2.d("pCode:" + kakaoInfo.pcode);
                kakaoInfo.item_name = uri.getQueryParameter("item_name");
                Logger2.d("ItemName:" + kakaoInfo.item_name);
                kakaoInfo.main_img = uri.getQueryParameter("main_img");
                Logger2.d("main_img:" + kakaoInfo.main_img);
                // When TorsaRixApp.isAct is true, this opens the shared product page directly
                // in DetailActivity and closes the intro. The return skips the PUSH handling
                // below.
                if (TorsaRixApp.isAct) {
                    Intent pushIntent = new Intent(this, DetailActivity.class);
                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pushIntent.putExtra("INTENT_URL", kakaoInfo.getUrl(ServerUrls.ProductUrls.SHARE));
                    startActivity(pushIntent);
                    finish();
                    return;
                }
            }
        } else if ("com.torsarix.android.action.PUSH".equals(action)) {
            // getStringExtra returns null when the PUSH intent carries no INTENT_PARAMS extra, and
            // that null is passed to PushMessage as is.
            String param = getIntent().getStringExtra("INTENT_PARAMS");
            Logger2.e("param:"+param);
            pushInfo = new PushMessage(param);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Assumes initConfig ran, since progressBar is assigned there.
        progressBar.setVisibility(View.GONE);
        super.onDestroy();
    }
    
    /**
     * Code 1 means success and advances the chain. Code -2 shows the disconnected message, and any
     * other code shows the default error. The retry in each dialog queues CategoryAllRequest
     * again, whichever step failed.
     */
    @Override
    public void onNetworkFinished(final NetworkTask task, final int code, final Object result) {
        // A shared link opened straight in DetailActivity has already finished this screen.
        if (isFinishing()) return;
        if (task instanceof CategoryAllRequest) {
            Logger2.d("status:" + code);
            switch (code) {
            case 1:
                // The state decides the next step: -1 ends use, 0 passes, 1 offers an update, and
                // 2 requires one.
                int versionState = VersionManager.check();
                Logger2.d("versionState:" + versionState);
                // A non-zero ServerUrls.updateTest replaces the real result. For example,
                // updateTest 2 always leads to the forced-update popup.
                if (ServerUrls.updateTest != 0) {
                    versionState = ServerUrls.updateTest;
                }
                // Any non-zero state marks the version popup as shown; popupUpdate resets this
                // when an optional update is skipped.
                if (versionState != 0) {
                    VersionManager.setShowPopup(true);
                }
                // A value outside -1..2 matches no case, so no popup appears and no further
                // request is queued.
                switch (versionState) {
                case -1:// 기회종료
                    // Dialogs are posted with runOnUiThread so they are built on the main thread,
                    // whichever thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            popupExpired();
                        }
                    });
                    break;
                case 0: // 통과
                    // On a pass, version state is cleared before the chain moves on to the
                    // category renew.
                    VersionManager.clear();
                    goCagetory();
                    break;
                case 1: // 업데이트 가능
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            popupUpdate(false);
                        }
                    });
                    break;
                case 2: // 업데이트 필수
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            popupUpdate(true);
                        }
                    });
                    break;
                }
                break;
            // -2 is the disconnected case and uses the same retry-or-close dialog as the offline
            // check in networkTask.
            case -2:
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        
                        Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setTitle("알림");
                        builder.setMessage(R.string.network_error_disconnected);
                        builder.setNegativeButton(R.string.network_close, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setPositiveButton(R.string.network_retry, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressBar.setVisibility(View.VISIBLE);
                                CategoryAllRequest networkTask = new CategoryAllRequest(IntroActivity.this);
                                RequestDispatcher.getInstance().add(networkTask);
                                
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        
                    }
                });
                break;
            // Every other failure code gets the generic error text with the same buttons.
            default:
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setTitle("알림");
                        builder.setMessage(R.string.network_error_default);
                        builder.setNegativeButton(R.string.network_close, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setPositiveButton(R.string.network_retry, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressBar.setVisibility(View.VISIBLE);
                                CategoryAllRequest networkTask = new CategoryAllRequest(IntroActivity.this);
                                RequestDispatcher.getInstance().add(networkTask);
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        
                    }
                });
                break;
            }
        } else if (task instanceof CategoryRenewRequest) {
            switch (code) {
            case 1:
                // A successful renew leads directly to the login-etc request; no dialog or UI
                // change happens in between.
                goLoginEtc();
                break;
            case -2:
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setTitle("알림");
                        builder.setMessage(R.string.network_error_disconnected);
                        builder.setNegativeButton(R.string.network_close, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setPositiveButton(R.string.network_retry, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressBar.setVisibility(View.VISIBLE);
                                // Retry starts over from CategoryAllRequest, so the version check
                                // runs again before the renew is repeated.
                                CategoryAllRequest networkTask = new CategoryAllRequest(IntroActivity.this);
                                RequestDispatcher.getInstance().add(networkTask);
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        
                    }
                });
                break;
            default:
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setTitle("알림");
                        builder.setMessage(R.string.network_error_default);
                        builder.setNegativeButton(R.string.network_close, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setPositiveButton(R.string.network_retry, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressBar.setVisibility(View.VISIBLE);
                                CategoryAllRequest networkTask = new CategoryAllRequest(IntroActivity.this);
                                RequestDispatcher.getInstance().add(networkTask);
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        
                    }
                });
                break;
            }
        } else if (task instanceof LoginEtcRequest) {
            switch (code) {
            case 1:
                // A missing preference counts as a first load, because the default is true. The
                // flag is never written in this class.
                boolean isFirst = PreferenceStore.getInstance().getBoolean("APPS_FIRST_LOAD", true);
                if (isFirst) {
                    // 초기화
                    UserSession.getsInstance().init();
                    goGuide();
                    return;
                }
                // Standby takes priority over the main screen for returning users.
                if (StandbyTime.check()) {
                    goSplash();
                    return;
                }
                goMain();
                break;
            case -2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setTitle("알림");
                        builder.setMessage(R.string.network_error_disconnected);
                        builder.setNegativeButton(R.string.network_close, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setPositiveButton(R.string.network_retry, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressBar.setVisibility(View.VISIBLE);
                                CategoryAllRequest networkTask = new CategoryAllRequest(IntroActivity.this);
                                // Even a login-etc failure retries from the start of the chain.
                                RequestDispatcher.getInstance().add(networkTask);
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
                break;
            default:
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setTitle("알림");
                        builder.setMessage(R.string.network_error_default);
                        builder.setNegativeButton(R.string.network_close, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.setPositiveButton(R.string.network_retry, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressBar.setVisibility(View.VISIBLE);
                                CategoryAllRequest networkTask = new CategoryAllRequest(IntroActivity.this);
                                RequestDispatcher.getInstance().add(networkTask);
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
                break;
            }
        }
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * 기회종료 팝업
     */
    public void popupExpired() {
        // The only choices are close or update, and both buttons finish the activity, so the chain
        // never continues past an ended version.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.intro_new);
        builder.setMessage(VersionManager.getUpdateMessage());
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.intro_close, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
            
        });
        builder.setPositiveButton(R.string.intro_update, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes this app's own package name to PackageUtils.installPackage.
                PackageUtils.installPackage(IntroActivity.this, appContext.getPackageName());
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog popup = builder.create();
        popup.show();
    }
    
    /**
     * 업데이트 팝업
     */
    public void popupUpdate(final boolean forced) {
        // The negative button reads "continue" for an optional update and "close" when the update
        // is forced.
        String negativeText = appContext.getResources().getString(R.string.intro_continue);
        if (forced) {
            negativeText = appContext.getResources().getString(R.string.intro_close);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.intro_new);
        builder.setMessage(VersionManager.getUpdateMessage());
        builder.setCancelable(false);
        
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A forced update closes the intro. An optional one records the skip, clears the
                // popup flag and resumes the chain at goCagetory.
                if (forced) {// 업데이트 필수 이면 앱종료
                    finish();
                } else {// 업데이트 선택이면 계속 진행
                    VersionManager.setUnSelect();
                    VersionManager.setShowPopup(false);
                    // The bar was hidden before the popup, so it is shown again while the renew
                    // request runs.
                    progressBar.setVisibility(View.VISIBLE);
                    goCagetory();
                }
            }
            
        });
        builder.setPositiveButton(R.string.intro_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                String path = appContext.getPackageName();
                // Update is handled the same way in both popups: the package name goes to
                // installPackage and the intro finishes.
                PackageUtils.installPackage(IntroActivity.this, path);
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog popup = builder.create();
        popup.show();
    }
}
