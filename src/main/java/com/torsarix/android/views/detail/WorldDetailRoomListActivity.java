/*
 * Shows a hotel room list page in a WebView and sends the user on to other screens when links are
 * tapped. onCreate records an analytics screen view, then builds RoomListViews and runs its init()
 * to wire the WebView, and only then loads the URL taken from the launching intent.
 * RoomListWebClient decides where each tapped link goes: room detail links and booking links each
 * open another activity with their own analytics event, and any other link loads in this same
 * WebView. The activity closes itself when the page reaches the app's finish URL. It also closes
 * when the top bar is tapped, or when the user declines an SSL prompt.
 */
package com.torsarix.android.views.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.purchase.WorldPurchaseActivity;
import com.torsarix.android.views.widget.STNaviView;

import app.base.PreferenceStore;
import app.log.Logger2;

public class WorldDetailRoomListActivity extends Activity {
	private RoomListViews views;
	
	/**
	 * Filled from the intent extras in onCreate. title is passed on to every activity opened from
	 * shouldOverrideUrlLoading.
	 */
	private String url = "";
	/**
	 * The default is always replaced in onCreate. getStringExtra returns null if INTENT_TITLE is
	 * missing, so the field can end up null.
	 */
	private String title = "해외호텔";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_world_detail);
		
		TorsaRixApp application = (TorsaRixApp) getApplication();
		// One screen-view hit is sent for each activity creation, not for each page loaded inside
		// the WebView.
		Tracker mTracker = application.getTracker(TrackerType.APP_TRACKER);
		// 트래킹 설정
		mTracker.setScreenName(getResources().getString(R.string.analytics_screen_room));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// views must be assigned before init() runs because the chrome client and web client read
		// views.pb_world_detail_progress from this field. The clients are attached before loadUrl
		// so that the first page already goes through them.
		views = new RoomListViews();
		views.init();
		
		title = getIntent().getStringExtra("INTENT_TITLE");
		views.stnv_world_detail_top.set(title);
		
		url = getIntent().getStringExtra("INTENT_URL");
		views.kswv_world_detail.loadUrl(url);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees the activity's visible
		// period.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Holds the layout's views, looked up once in the constructor; callbacks must not be attached
	 * until init() is called.
	 */
	private class RoomListViews {
		public STNaviView stnv_world_detail_top;
		public KScrollWebView kswv_world_detail;
		public ProgressBar pb_world_detail_progress;
		
		public RoomListViews() {
			stnv_world_detail_top = (STNaviView) findViewById(R.id.stnv_world_detail_top);
			// Starts with an empty title; onCreate sets the real one after init().
			stnv_world_detail_top.init(STNaviView.DEFAULT, "");
			stnv_world_detail_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
				@Override public void onClicked(View view, int viewType, int clickType) {
					// Any click on the navigation bar closes the activity, whatever its viewType
					// or clickType.
					finish();
				}
			});
			
			kswv_world_detail = (KScrollWebView) findViewById(R.id.kswv_world_detail);
			pb_world_detail_progress = (ProgressBar) findViewById(R.id.pb_world_detail_progress);
		}
		
		public void init() {
			kswv_world_detail.setOnLongClickListener(new View.OnLongClickListener() {
				@Override public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the WebView's default long-press
					// handling such as text selection never starts.
					return true;
				}
			});
			kswv_world_detail.setWebViewClient(new RoomListWebClient());
			
			WebSettings webSettings = kswv_world_detail.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(false);
			
			// With false only the in-memory cache is cleared, not the files on disk.
			kswv_world_detail.clearCache(false);
			kswv_world_detail.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	        // setMixedContentMode exists only from API 21, hence the version check.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	        }
			
			kswv_world_detail.setWebChromeClient(new WebChromeClient() {
				@Override public void onProgressChanged(WebView view, int newProgress) {
					// Hides the bar once loading reaches 100. onPageStarted shows it again, so it
					// shows and hides once for each page.
					if (newProgress >= 100) {
						views.pb_world_detail_progress.setVisibility(View.GONE);
					}
				}
				// Returning true tells the WebView the alert is handled. The script waits until
				// result.confirm() runs, and the dialog cannot be cancelled, so the OK button is
				// the only way to release it.
				@Override public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					Logger2.error("message:" + message);
	                new AlertDialog.Builder(view.getContext())
	                	.setTitle("하루호텔 x 부킹닷컴")
	                	.setMessage(message)
	                	.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
	                		@Override public void onClick(DialogInterface dialog, int which) {
	                			result.confirm();
	                		}
	                	})
	                	.setCancelable(false)
	                	.create()
	                	.show();
	                return true;
				}
				// Yes calls result.confirm(), so the script's confirm() returns true. No calls
				// result.cancel(), so it returns false. Because the dialog cannot be cancelled,
				// exactly one of them is always called.
				@Override public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
	                Logger2.debug("message:" + message);
					new AlertDialog.Builder(view.getContext())
						.setTitle("하루호텔 x 부킹닷컴")
						.setMessage(message)
						.setPositiveButton("네", new DialogInterface.OnClickListener() {
						    @Override public void onClick(DialogInterface dialog, int which) {
						    	result.confirm();
						    }
						})
						.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
						    @Override public void onClick(DialogInterface dialog, int which) {
						    	result.cancel();
						    }
						})
						.setCancelable(false)
						.create()
	                	.show();
					return true;
	            }
			});
		}
	}
	
	public class RoomListWebClient extends WebViewClient {
		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			views.pb_world_detail_progress.setVisibility(View.VISIBLE);
		}
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger2.debug("URL:" + url);
            // The page signals that it is done by navigating to the app's custom finish URL,
            // compared without regard to case.
            if ("haruhotel://finish".equalsIgnoreCase(url)) {
            	finish();
            }
        }
        /**
         * This is the older error callback, used before API 23; the overload below handles newer
         * devices. Both check the failing URL because the custom finish URL cannot load, so it may
         * arrive as an error rather than in onPageFinished.
         */
        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.debug("getErrorCode:" + errorCode);
            Logger2.debug("getDescription:" + description);
            Logger2.debug("request.getUrl():" + failingUrl);
            if ("haruhotel://finish".equalsIgnoreCase(failingUrl)) {
            	finish();
            }
        }
        @Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger2.debug("getErrorCode:" + error.getErrorCode());
            Logger2.debug("getDescription:" + error.getDescription());
            Logger2.debug("request.getUrl():" + request.getUrl().toString());
            if ("haruhotel://finish".equalsIgnoreCase(request.getUrl().toString())) {
            	finish();
            }
		}
        @Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Only logs; the load goes on and the activity stays open.
            Logger2.debug("errorResponse:" + errorResponse.toString());
		}
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Logger2.debug("getErrorCode:" + error.getPrimaryError());
            Logger2.debug("getDescription:" + error.toString());
            Logger2.debug("SslError:", SslError.class, "", error.getPrimaryError());
            {
            	new AlertDialog.Builder(view.getContext())
            		.setTitle("인증서 확인")
            		.setMessage("하루호텔의 보안 인증서를 사용하시겠습니까?")
            		.setPositiveButton("동의함", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
	                		handler.proceed();
	                		PreferenceStore.getInstance().putBoolean("SSL_AGREE", true);
							dialog.dismiss();
						}
            		})
            		.setNegativeButton("동의안함", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
	                		handler.cancel();
	                		finish();
							dialog.dismiss();
						}
            		})
            		.setCancelable(false)
            		.create()
            		.show();
            }
        }
		@Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Adds nothing; every request is served by the WebView as usual.
            return super.shouldInterceptRequest(view, request);
        }
        @Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug("URL:" + url);
        	Intent intent;
            if (url.contains("roomDetail.st")) {
    			TorsaRixApp application = (TorsaRixApp) getApplication();
    			Tracker mTracker = application.getTracker(TrackerType.APP_TRACKER);
    			mTracker.send(new HitBuilders.EventBuilder()
    				.setCategory(getResources().getString(R.string.analytics_screen_room))
    				.setAction("select")
    				.setLabel(getResources().getString(R.string.analytics_action_room_detail))
    				.build());
            	intent = new Intent(WorldDetailRoomListActivity.this, WorldDetailRoomActivity.class);
            } else if (url.startsWith("https://secure.booking.com/book.html?")) {
    			TorsaRixApp application = (TorsaRixApp) getApplication();
    			Tracker mTracker = application.getTracker(TrackerType.APP_TRACKER);
    			mTracker.send(new HitBuilders.EventBuilder()
    				.setCategory(getResources().getString(R.string.analytics_screen_room))
    				.setAction("select")
    				.setLabel(getResources().getString(R.string.analytics_action_room_reservation))
    				.build());
            	intent = new Intent(WorldDetailRoomListActivity.this, WorldPurchaseActivity.class);
            } else {
            	// Loads the link in this same view; returning true stops a second, default load of
            	// the same URL.
            	view.loadUrl(url);
            	return true;
            }
        	// Both activity branches receive the tapped URL and the current title under the same
        	// extra keys this activity reads in onCreate.
        	intent.putExtra("INTENT_URL", url);
        	intent.putExtra("INTENT_TITLE", title);
        	startActivity(intent);
            return true; 
        }
	}
}
