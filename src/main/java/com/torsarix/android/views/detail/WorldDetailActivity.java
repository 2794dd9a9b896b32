/*
 * Shows one overseas hotel's detail page in a WebView and turns the page's links into navigation
 * across the app's other screens. onCreate reads a ProductItem from the launching intent, loads
 * its app link and keeps a HotelBookingParams built from the title and URL as the current search
 * state. The WebViewClient sends each clicked URL by its content to a map, room list, review list,
 * search list or another hotel's detail screen, or reloads it in place when it stays on the same
 * hotel. A custom-scheme link either opens the calendar, whose result in onActivityResult rebuilds
 * the URL with new dates and reloads, or offers a phone call. Every WebView callback reads and
 * writes the activity's url, title, searchParams and bookingComTitle fields, so those hold the
 * state of the page now shown.
 */
package com.torsarix.android.views.detail;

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
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.libkevin.widget.KScrollWebView;
import com.torsarix.android.views.common.CalendarActivity;
import com.torsarix.android.views.common.WorldMapActivity;
import com.torsarix.android.views.main.BookingComActivity;
import com.torsarix.android.views.widget.STNaviView;

import app.data.HotelRepository;
import app.booking.model.ProductItem;
import app.booking.model.HotelBookingParams;
import app.base.PreferenceStore;
import app.log.Logger2;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WorldDetailActivity extends Activity
{
	/**
	 * Built and initialised in onCreate before any URL is loaded, because the client callbacks
	 * reach the WebView and progress bar through this holder.
	 */
	private WorldDetailViews views;
	/**
	 * Current search state (hotel id, dates, guest counts); its hotelId decides whether a link
	 * stays in this screen, and its dates and guests are copied into another hotel's detail URL.
	 */
	private HotelBookingParams searchParams;
	/**
	 * Parsed from the INTENT_PARAMS extra; its getParameter() output is passed on to the map
	 * screen.
	 */
	private ProductItem intentParams;
	/**
	 * URL of the detail page loaded now; it changes only in onCreate and after a calendar result,
	 * not on in-page navigation.
	 */
	private String url = "";
	private String title = "해외호텔";
	/**
	 * Filled from the last loaded page and passed as the title of the search-list screen; stays
	 * empty until a page with a matching anchor finishes.
	 */
	private String bookingComTitle = "";
	
	/**
	 * Handles only request 5101, the calendar started by a reset link; any other code, or a
	 * cancelled calendar, leaves the page as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger2.error("requestCode:" + requestCode);

		if (requestCode == 5101 && resultCode == Activity.RESULT_OK) {
			// Rebuilds the params from the current title and URL, so hotel and guest values come
			// from the page in use and only the two dates are swapped in; data is assumed non-null
			// whenever the result is RESULT_OK.
			HotelBookingParams bookingParams = new HotelBookingParams(title, url);
			bookingParams.checkIn = data.getStringExtra("CHECK_IN");
			bookingParams.checkOut = data.getStringExtra("CHECK_OUT");

			Logger2.error("checkIn:" + bookingParams.checkIn + ", checkOut:" + bookingParams.checkOut);
			// The new URL and params replace the old ones before the reload, so later links
			// compare against the same hotel with the new dates.
			url = bookingParams.getUrl("/hotel/hotelDetail.st");
			searchParams = bookingParams;
			views.kswv_world_detail.loadUrl(url);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_world_detail);

		// Views must be found and the client attached before loadUrl, or the first page would load
		// without this activity's client and settings.
		views = new WorldDetailViews();
		views.init();

		String intentParam = getIntent().getStringExtra("INTENT_PARAMS");
		intentParams = new ProductItem(intentParam);
		url = intentParams.app_link;
		Logger2.error("mUrl:" + url);

		title = intentParams.product_name;
		Logger2.error("mTitle:" + title);

		// The hotelId parsed here is the one shouldOverrideUrlLoading compares each link against.
		searchParams = new HotelBookingParams(title, url);
		views.stnv_world_detail_top.set(title);

		views.kswv_world_detail.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Shared static flag, false while this screen is paused and set back to true in onResume.
		TorsaRixApp.isAct = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		TorsaRixApp.isAct = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Every callback here works on the activity's single WebView and its fields; the class holds
	 * no state of its own.
	 */
	public class WorldDetailWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			Logger2.debug("URL:" + url);

			// Pulls the whole page markup by running the given JavaScript expression, which is why
			// JavaScript is enabled in init.
			views.kswv_world_detail.getHtmlSource("'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'", new KScrollWebView.HtmlSourceListener() {
				@Override
				public void onGetHtml(String html) {
					Document doc = Jsoup.parse(html);
					// Anchors whose href is exactly "#" are taken; with several matches the loop
					// keeps the own text of the last one, and with none bookingComTitle keeps its
					// old value.
					Elements elements = doc.select("a[href=#]");
					for (Element element: elements) {
						bookingComTitle = element.ownText();
					}
				}
			});
			
			//finish
			if ("moonstay://finish".equalsIgnoreCase(url)) {
				WorldDetailActivity.this.finish();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Shown on every page start and hidden again by onProgressChanged when progress
			// reaches 100.
			views.pb_world_detail_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			Logger2.debug("getErrorCode:" + errorCode);
			Logger2.debug("getDescription:" + description);
			Logger2.debug("request.getUrl():" + failingUrl);

			//finish
			if ("moonstay://finish".equalsIgnoreCase(failingUrl)) {
				WorldDetailActivity.this.finish();
			}
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);

			Logger2.debug("getErrorCode:" + error.getErrorCode());
			Logger2.debug("getDescription:" + error.getDescription());
			Logger2.debug("request.getUrl():" + request.getUrl().toString());

			//finish
			if ("moonstay://finish".equalsIgnoreCase(request.getUrl().toString())) {
				WorldDetailActivity.this.finish();
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);

			Logger2.debug("errorResponse:" + errorResponse.toString());
		}

		/**
		 * Each SSL error opens a dialog that cannot be dismissed without a choice; until a button
		 * is pressed the handler is neither let through nor cancelled.
		 */
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			Logger2.debug("getErrorCode:" + error.getPrimaryError());
			Logger2.debug("getDescription:" + error.toString());

			Logger2.debug("SslError:", SslError.class, "", error.getPrimaryError());
			StringBuilder sb = new StringBuilder();
			// The message picked from the primary error is only logged; the dialog below always
			// shows its own fixed text.
			if (error != null) {
				switch (error.getPrimaryError()) {
					case SslError.SSL_NOTYETVALID:
						sb.append("이 사이트의 보안 인증서가 아직 유효하지 않습니다.\n");
						break;
					case SslError.SSL_EXPIRED:
						sb.append("이 사이트의  보안 인증서가 만료되었습니다.\n");
						break;
					case SslError.SSL_IDMISMATCH:
						sb.append("이 사이트의 보안 인증서 ID가 일치하지 않습니다.\n");
						break;
					case SslError.SSL_UNTRUSTED:
						sb.append("이 사이트의 이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n");
						break;
					default:
						sb.append("보안 인증서에 오류가 있습니다.\n");
						break;
				}
			}

			Logger2.debug(sb.toString());

			{
				new AlertDialog.Builder(view.getContext()).setTitle("인증서 확인").setMessage("문스테이의 보안 인증서를 사용하시겠습니까?").
					setPositiveButton("동의함", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.proceed();
							// Agreeing saves SSL_AGREE as true in the preference store; nothing in
							// this class reads it back.
							PreferenceStore.getInstance().putBoolean("SSL_AGREE", true);
							dialog.dismiss();
						}
					}).setNegativeButton("동의안함", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Refusing cancels the load and closes the whole screen rather than
							// leaving a half-loaded page.
							handler.cancel();
							WorldDetailActivity.this.finish();
							dialog.dismiss();
						}
					}).setCancelable(false).create().show();
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}

		/**
		 * Always returns true, so the WebView never follows a link by itself; the URL is only
		 * loaded here through view.loadUrl or opened in another activity. The contains checks run
		 * in order and the first match wins, e.g. a URL containing both hotelShowMap.st and
		 * roomList.st goes to the map.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
			Logger2.debug("URL:" + requestUrl);

			
			Intent intent = null;
			//지도 검색인 경우
			if (requestUrl.contains("hotelShowMap.st")) {
				intent = new Intent(WorldDetailActivity.this, WorldMapActivity.class);
				intent.putExtra("INTENT_PARAMS", intentParams.getParameter());
				intent.putExtra("INTENT_URL", requestUrl);
			} else if (requestUrl.contains("roomList.st")) {
				//객실선택
				intent = new Intent(WorldDetailActivity.this, WorldDetailRoomListActivity.class);
				intent.putExtra("INTENT_URL", requestUrl);
				intent.putExtra("INTENT_TITLE", title);
			} else if (requestUrl.contains("hotelReviewList.st")) {
				//리뷰보기
				intent = new Intent(WorldDetailActivity.this, WorldDetailRoomReviewActivity.class);
				intent.putExtra("INTENT_URL", requestUrl);
				intent.putExtra("INTENT_TITLE", title);
			} else if (requestUrl.contains("hotelSearchList.st") || requestUrl.contains("searchresults.ko.html")) {
				//booking.com
				intent = new Intent(WorldDetailActivity.this, BookingComActivity.class);
				intent.putExtra("INTENT_URL", requestUrl);
				intent.putExtra("INTENT_TITLE", bookingComTitle);
			} else {
				Uri uri = Uri.parse(requestUrl);
				String scheme = uri.getScheme();
			    String authority = uri.getHost();
			    String type = uri.getQueryParameter("type");
			    
			    // A custom-scheme link with a non-empty type is consumed here; a type other than
			    // reset or call does nothing, and an empty type falls through to the hotel-id
			    // check below.
			    if ("moonstay".equals(scheme) && 
			    		"booking.com".equals(authority) &&
			    		!TextUtils.isEmpty(type)) {
				    if ("reset".equals(type)) {
						// Dates for the calendar come from the current url, so the calendar opens
						// on the dates of the page shown.
						HotelBookingParams searchInfo = new HotelBookingParams(title, url);

						intent = new Intent(WorldDetailActivity.this.getApplicationContext(), CalendarActivity.class);
						intent.putExtra("CHECK_IN", searchInfo.checkIn);
						intent.putExtra("CHECK_OUT", searchInfo.checkOut);

						// The result comes back to onActivityResult under code 5101.
						startActivityForResult(intent, 5101);
					} else if ("call".equals(type)) {
								AlertDialog.Builder alertDlg = new AlertDialog.Builder(WorldDetailActivity.this);
								alertDlg.setMessage("제휴업체에서 제공하는 상담 전화로 연결됩니다.\n\n예약/취소 관련 문의가 가능합니다.");
								alertDlg.setCancelable(false);
								alertDlg.setNegativeButton("취소", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
			                    alertDlg.setPositiveButton("연결", new DialogInterface.OnClickListener() {
			                    	@Override
									public void onClick(DialogInterface dialog, int which) {
			                    		// Dialling can throw when no app handles ACTION_DIAL, so a
			                    		// failure shows a toast instead of crashing.
			                    		try {
			                    			Intent intent = new Intent(Intent.ACTION_DIAL);
	
	                                        intent.setData(Uri.parse("tel:02 555 0100"));
			                    			startActivity(intent);
			                    		} catch (Exception e) {
			                    			e.printStackTrace();
			                    			Toast.makeText(WorldDetailActivity.this, "전화통화가 가능한지 확인 하세요.", Toast.LENGTH_SHORT).show();
			                    		}
										
										dialog.dismiss();
									}
								});
			                    alertDlg.create().show();
					}
				    
					return true;
			     }
	
				// Params parsed from the clicked URL with an empty title, used only for their
				// hotel id and, if present, hotel name.
				HotelBookingParams newSearchParams = new HotelBookingParams("", requestUrl);
				Logger2.error("hotelId:" + searchParams.hotelId + ", " + newSearchParams.hotelId + ", hotelName:" + newSearchParams.hotelName);

				// A link with no hotel id, or with the same id as the current page, is loaded in
				// place; e.g. current id 100 and link id 100 stay here, link id 200 opens a new
				// screen.
				if (TextUtils.isEmpty(newSearchParams.hotelId) || searchParams.hotelId.equals(newSearchParams.hotelId)) {
					view.loadUrl(requestUrl);
					
					return true;
				} else {
					intent = new Intent(WorldDetailActivity.this, WorldDetailOthersActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						//hotel name이 없는 경우를 위한 처리
						if (TextUtils.isEmpty(newSearchParams.hotelName)) {
							HotelBookingParams tmpBookingParams = HotelRepository.getInstance().get(newSearchParams.hotelId);
							if (tmpBookingParams != null) {
								tmpBookingParams.checkIn = searchParams.checkIn;
								tmpBookingParams.checkOut = searchParams.checkOut;
								tmpBookingParams.adultNum = searchParams.adultNum;
								tmpBookingParams.childNum = searchParams.childNum;
								newSearchParams = tmpBookingParams;
							} else {
								newSearchParams.hotelName = "최근 확인한 숙소";
								newSearchParams.checkIn = searchParams.checkIn;
								newSearchParams.checkOut = searchParams.checkOut;
								newSearchParams.adultNum = searchParams.adultNum;
								newSearchParams.childNum = searchParams.childNum;
							}
						} else {
							newSearchParams.checkIn = searchParams.checkIn;
							newSearchParams.checkOut = searchParams.checkOut;
							newSearchParams.adultNum = searchParams.adultNum;
							newSearchParams.childNum = searchParams.childNum;
						}
					} catch (Exception e) {
						e.printStackTrace();
						newSearchParams.hotelName = "최근 확인한 숙소";
						newSearchParams.checkIn = searchParams.checkIn;
						newSearchParams.checkOut = searchParams.checkOut;
						newSearchParams.adultNum = searchParams.adultNum;
						newSearchParams.childNum = searchParams.childNum;
					}
					// Only the rebuilt detail URL plus the encoded hotel name is passed; every
					// branch above leaves intent set before the startActivity call below.
					intent.putExtra("INTENT_URL", newSearchParams.getUrl("/hotel/hotelDetail.st") + "&hotelName=" + Uri.encode(newSearchParams.hotelName));
				}
			}

			WorldDetailActivity.this.startActivity(intent);

			return true;
		}
	}
	
	/**
	 * Inner class so its listeners can reach the activity's fields and finish().
	 */
	private class WorldDetailViews
	{
		public STNaviView stnv_world_detail_top;
		public KScrollWebView kswv_world_detail;
		public ProgressBar pb_world_detail_progress;

		public WorldDetailViews() {
			stnv_world_detail_top = (STNaviView) findViewById(R.id.stnv_world_detail_top);
			stnv_world_detail_top.init(STNaviView.DEFAULT, "상세화면");
			// Any click on the navigation bar, whatever its view or click type, closes the screen.
			stnv_world_detail_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
				@Override
				public void onClicked(View v, int viewType, int clickType) {
					WorldDetailActivity.this.finish();
				}
			});

			kswv_world_detail = (KScrollWebView) findViewById(R.id.kswv_world_detail);
			// Returning true marks every long press as handled, so the WebView's own long-press
			// handling does not run.
			kswv_world_detail.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			pb_world_detail_progress = (ProgressBar) findViewById(R.id.pb_world_detail_progress);
		}

		public void init() {
			kswv_world_detail.setWebViewClient(new WorldDetailWebViewClient());

			WebSettings webSettings = kswv_world_detail.getSettings();
			// Needed for the markup script in onPageFinished and for the page's alert and confirm
			// dialogs handled below.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setAllowFileAccess(false);
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			// The argument false leaves the disk cache files in place.
			kswv_world_detail.clearCache(false);
			kswv_world_detail.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

			if (Build.VERSION.SDK_INT >= 19) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			if (Build.VERSION.SDK_INT >= 21) {
				// From API 21 a secure page may not load insecure subresources.
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}

			kswv_world_detail.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					Logger2.error("message:" + message);
					new AlertDialog.Builder(view.getContext())
						.setTitle("문스테이 x 부킹닷컴").setMessage(message).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(false).create().show();
					return true;
				}

				// 자바스크립트 Confirm을 처리
				@Override
				public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
					Logger2.debug("message:" + message);

					// A dialog that cannot be cancelled ensures the page always gets confirm or
					// cancel from one of the two buttons.
					new AlertDialog.Builder(view.getContext())
						.setTitle("문스테이 x 부킹닷컴").setMessage(message).setPositiveButton("네", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).setCancelable(false).create().show(); //안드로이드에서는 false면 취소가 안됨
					return true;
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Hides the bar only at full progress; lower values leave it as onPageStarted
					// set it.
					if (newProgress >= 100) {
						views.pb_world_detail_progress.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
