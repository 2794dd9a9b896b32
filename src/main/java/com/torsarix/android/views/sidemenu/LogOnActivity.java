/*
 * Shows a server-hosted member page in a WebView and turns some of the links it follows into
 * results for the calling screen. onCreate sets up the navigation bar, the WebView settings and
 * its JavaScript dialogs, and an analytics screen view, then loads the URL passed in the
 * INTENT_URL extra. LogOnWebClient checks each followed link with UrlParser. Login, join and
 * lookup types end the activity with RESULT_OK. A successful login first copies the member id and
 * session into UserSession and the WebView cookie store, and other links load in place. On API
 * levels up to Lollipop, CookieSyncManager is created in onCreate, started and stopped with resume
 * and pause, and flushed after each page finishes.
 */
package com.torsarix.android.views.sidemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.ServerUrls;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.intro.SplashActivity;
import com.torsarix.android.views.widget.STNaviView;

import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;
import app.base.PreferenceStore;
import app.booking.model.MemberProfile;
import app.api.request.NameRequest;
import app.data.AnalyticsTracker;
import app.data.UserSession;
import app.util.UrlParser;

public class LogOnActivity extends Activity {

	/** URL */
	private String url = ServerUrls.MemberUrls.LOGIN;

	/**
	 * Shown whenever a page starts loading and hidden once the chrome client reports progress 100,
	 * so it tracks each page rather than only the first.
	 */
	private ProgressBar progressBar;
	private STNaviView naviView;
	private WebView webView;

	/**
	 * Runs when the system instantiates the activity, before onCreate, so it touches no views: it
	 * queues a NameRequest carrying the session cookie on the shared RequestDispatcher.
	 */
	public LogOnActivity(){
		NameRequest request = new NameRequest(new ResponseListener() {
			@Override
			public void onNetworkFinished(NetworkTask networkTask, int status, Object result) {

				// Only status 1 counts as success; its result is cast to MemberProfile and stored
				// as the session user name, and any other status leaves UserSession unchanged.
				if(status == 1) {
					MemberProfile memberProfile = (MemberProfile) result;
					UserSession.getsInstance().setUserName(memberProfile);
				}
			}
		});
		request.setCookie(UserSession.getsInstance().getCookie());
		RequestDispatcher.getInstance().add(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logon);

		// CookieSyncManager must exist before getInstance is used in onResume, onPause and the web
		// client; above Lollipop CookieManager persists cookies itself, so every sync call in this
		// class is skipped there.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(this);
		}

		progressBar = (ProgressBar) findViewById(R.id.pb_logon_progress);
		// Visible from the start so the first load shows progress even before onPageStarted fires.
		progressBar.setVisibility(View.VISIBLE);

		naviView = (STNaviView) findViewById(R.id.stnv_logon_top);
		naviView.init(STNaviView.POPUP, "");
		// Any tap on the bar, whatever its view or click type, closes the screen without setting a
		// result, so the caller receives RESULT_CANCELED.
		naviView.setOnClickListener(new STNaviView.OnNaviClickListener() {
			@Override
			public void onClicked(View view, int viewType, int clickType) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.wv_logon);
		webView.setWebViewClient(new LogOnWebClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		// false clears only the in-memory cache and keeps disk files; LOAD_DEFAULT then lets
		// normal HTTP caching rules decide what is reused.
		webView.clearCache(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		String webAgent = webView.getSettings().getUserAgentString();
		// Appends a marker to the stock user agent so every request from this WebView carries it;
		// the leading space keeps it a separate token.
		String defaultAgent = webAgent + " APP_ST_Android";
		webView.getSettings().setUserAgentString(defaultAgent);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				Logger2.d("message:" + message);

				new AlertDialog.Builder(view.getContext())
						.setTitle("오늘특가")
						.setMessage(message)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				Logger2.d("message:" + message);

				new AlertDialog.Builder(view.getContext())
						.setTitle("오늘특가")
						.setMessage(message)
						.setPositiveButton("네", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only the final report hides the bar; onPageStarted shows it again for the next
				// page.
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				}
			}

		});

		//GA 로그 수집
		TorsaRixApp application = (TorsaRixApp) getApplication();
		Tracker tracker = application.getTracker(TrackerType.APP_TRACKER);
		// A missing extra reads as 0, so it and any value outside 0 to 3 report the login screen
		// name; for example INTENT_TYPE 2 reports analytics_screen_join.
		int intentType = getIntent().getIntExtra("INTENT_TYPE", 0);
		String screenName;
		switch (intentType) {
			case 0:
				screenName = getResources().getString(R.string.analytics_screen_login);
				break;
			case 1:
				screenName = getResources().getString(R.string.analytics_screen_modify);
				break;
			case 2:
				screenName = getResources().getString(R.string.analytics_screen_join);
				break;
			case 3:
				screenName = getResources().getString(R.string.login_id_passwd_find);
				break;
			default:
				screenName = getResources().getString(R.string.analytics_screen_login);
				break;
		}

		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		//네비바 타이틀 변경
		String title = getIntent().getStringExtra("INTENT_TITLE");
		naviView.set(title);

		// The field's LOGIN default is overwritten here before its only use, so the page shown
		// always comes from INTENT_URL; getStringExtra yields null when that extra is absent.
		url = getIntent().getStringExtra("INTENT_URL");
		Logger2.d("URL:" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Background syncing pauses and restarts with the activity's visibility; this relies on
		// createInstance having run in onCreate.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().startSync();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// reportActivityStart here and reportActivityStop in onStop must stay paired for Google
		// Analytics activity reporting.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * An inner, non-static class so its callbacks can reach the activity's progressBar, setResult
	 * and finish.
	 */
	public class LogOnWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			Logger2.d("URL:" + url);

			// Writes cookies the finished page set to persistent storage at once instead of
			// waiting for the next periodic sync.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.getInstance().sync();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger2.d("getErrorCode:" + errorCode);
			Logger2.d("getDescription:" + description);
			Logger2.d("request.getUrl():" + failingUrl);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			Logger2.d("getErrorCode:" + error.getErrorCode());
			Logger2.d("getDescription:" + error.getDescription());
			Logger2.d("request.getUrl():" + request.getUrl().toString());
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			Logger2.d("getErrorCode:" + errorResponse.getStatusCode());
			Logger2.d("getDescription:" + errorResponse.getReasonPhrase());

		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
			Logger2.d("getErrorCode:" + error.getPrimaryError());
			Logger2.d("getDescription:" + error.toString());
			Logger2.d("SslError:", SslError.class, "", error.getPrimaryError());

			// Every certificate error asks: an earlier consent lets no later error through.
			{
				// The blocked load waits until one button calls proceed or cancel, and the
				// non-cancelable dialog leaves the buttons as the only way out.
				new AlertDialog.Builder(view.getContext())
						.setTitle("인증서 확인")
						.setMessage("오늘특가의 보안 인증서를 사용하시겠습니까?")
						.setPositiveButton("동의함", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.proceed();
								PreferenceStore.getInstance().putBoolean("SSL_AGREE", true);
								dialog.dismiss();
							}
						})
						.setNegativeButton("동의안함", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Refusing cancels the blocked load and closes the whole screen,
								// not just the failing resource.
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
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Logger2.d("URL:" + url);

			// Asset pages are handed back to the WebView by returning false, before any rewriting
			// or classification.
			if(url.startsWith("file:///android_asset/")) {
				return false;
			}

			// Rewrites the mobile path form before classification; for example host/m/?pn=abc
			// becomes host/?_mobilemode=chk&pn=abc, and this rewritten string is what UrlParser
			// sees and the default case loads.
			if(url.contains("/m/?pn=")) {
				url = url.replace("/m/?pn=", "/?_mobilemode=chk&pn=");
			}

			int type = UrlParser.getType(url);
			switch (type) {
				// Join, login and ID/password lookup links end the screen at once with RESULT_OK,
				// and the link itself is never loaded.
				case UrlParser.TYPE_LOGIN_JOIN:
				case UrlParser.TYPE_LOGIN:
				case UrlParser.TYPE_LOGIN_FIND_IDPW:
					setResult(RESULT_OK);
					finish();
					return true;
				case UrlParser.TYPE_LOGIN_MODIFY:
					// Member edit links are not loaded either; the screen finishes only inside the
					// user-name callback, and every resultCode leads to RESULT_OK.
					UserSession.getsInstance()
							.setUserName(new UserSession.UserNameCallback() {
								@Override
								public void onFinished(int resultCode) {
									setResult(RESULT_OK);
									finish();
								}
							});
					return true;
				// Returning false after finish lets the WebView go on loading the URL it was
				// given, not the rewritten one. Meanwhile SplashActivity is brought to the front
				// with the activities above it cleared.
				case UrlParser.TYPE_STANDBY:
					// 스플래시 화면으로 돌아가 다시 시작
					Uri uri = Uri.parse(url);
					String serverTimeStr = uri.getQueryParameter("server_time");
					String workStartStr = uri.getQueryParameter("work_start");

					Intent intentSplash = new Intent(LogOnActivity.this, SplashActivity.class);
					intentSplash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentSplash);
					finish();
					return false;
				case UrlParser.TYPE_LOGIN_SUCCESS:
					Uri uriSuccess = Uri.parse(url);
					String memberId = uriSuccess.getQueryParameter("auth_memberid");
					String memberIdSess = uriSuccess.getQueryParameter("auth_memberid_sess");

					// Both query values must be non-empty to update the session; for example
					// auth_memberid=abc with an empty auth_memberid_sess goes to the else branch,
					// which still returns RESULT_OK.
					if (!TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(memberIdSess)) {

						AnalyticsTracker.sendUserId(memberId, false);
						UserSession.getsInstance().set(memberId, memberIdSess, "");

						// Each setCookie call adds one name=value pair for HOST_URL. Syncing on
						// old API levels and then reading the combined string back stores in
						// UserSession every cookie the WebView holds for that host, not only these
						// two.
						CookieManager.getInstance().setCookie(ServerUrls.HOST_URL, "auth_memberid=" + memberId);
						CookieManager.getInstance().setCookie(ServerUrls.HOST_URL, "auth_memberid_sess=" + memberIdSess);
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
							CookieSyncManager.getInstance().sync();
						}
						String cookies = CookieManager.getInstance().getCookie(ServerUrls.HOST_URL);
						UserSession.getsInstance().setCookies(cookies);

						// finish is deferred to the user-name callback so the result is returned
						// only after that request completes.
						UserSession.getsInstance()
								.setUserName(new UserSession.UserNameCallback() {

									@Override
									public void onFinished(int resultCode) {
										setResult(RESULT_OK);
										finish();
									}
								});
						return true;
					} else {
						setResult(RESULT_OK);
						finish();
						return true;
					}

				default:
					// Loads the possibly rewritten URL in place and returns true so the WebView
					// does not also load the original.
					view.loadUrl(url);
					return true;
			}
		}
	}
}
