/*
 * Shows one product's detail page in a WebView and turns the page's link clicks into native
 * actions: DetailWebViewClient sorts each clicked URL with UrlParser, and room or add-on
 * selections go into a Cart that backs a slide-up purchase panel. Count changes and deletions in
 * that panel are sent to the server as UpdateCountRequest calls. When the server accepts a
 * deletion, the page is told through its app_option_select_del script. The fields currentUrl,
 * pcode, serviceType and soldOut are shared by the panel, the URL handler and onActivityResult,
 * which reloads the page with dates returned by the calendar screens. onCreate must run first: it
 * builds DetailViews, sets up the WebView, and sends the analytics hits, the wish status query and
 * the push request for the opening product.
 */
package com.torsarix.android.views.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.HitBuilders;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.MyPageUrls;
import com.torsarix.android.apps.common.TorsaRixApp;
import com.torsarix.android.apps.common.TrackerType;
import com.torsarix.android.views.common.CalendarActivity;
import com.torsarix.android.views.common.CommonViewActivity;
import com.torsarix.android.views.common.MapViewActivity;
import com.torsarix.android.views.common.ReservationCalendarActivity;
import com.torsarix.android.views.detail.model.AddOnInfo;
import com.torsarix.android.views.detail.model.Cart;
import com.torsarix.android.views.detail.model.CartItem;
import com.torsarix.android.views.detail.model.RoomInfo;
import com.torsarix.android.views.detail.purchase.PurchaseAdapter;
import com.torsarix.android.views.intro.SplashActivity;
import com.torsarix.android.views.main.BookingComActivity;
import com.torsarix.android.views.purchase.PurchaseActivity;
import com.torsarix.android.views.sidemenu.LoginActivity;
import com.torsarix.android.views.widget.STNaviView;

import app.api.request.PushProductRequest;
import app.api.request.SaveWishRequest;
import app.api.request.UpdateCountRequest;
import app.api.request.WishStatusRequest;
import app.data.request.RoomOption;
import app.data.request.SearchRequest;
import app.data.request.UpdateRequest;
import app.booking.model.HotelBookingParams;
import app.util.CalendarDate;
import app.util.UrlParser;
import app.data.UserSession;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;
import app.base.PreferenceStore;
import app.codec.DateUtil;
import app.lib.core.base.util.DeviceUtil;
import app.codec.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the state of the product currently shown. When the user follows a link to another product
 * inside the page, the default URL branch overwrites currentUrl, pcode, itemName and serviceType
 * instead of starting a new activity.
 */
public class DetailActivity extends Activity {
	/**
	 * Assigned in onCreate after setContentView. Every handler reaches the widgets and the cart
	 * through it, so none of them may run before onCreate has set it.
	 */
	DetailViews views;

	/**
	 * The same view as DetailViews.rl_detail_purchase_button. It is looked up early so its height
	 * can be set to zero for the BK service type before DetailViews is built.
	 */
	private RelativeLayout purchaseButtonLayout;

	/**
	 * URL of the page loaded for the current product. Calendar results rewrite its check-in,
	 * check-out or future_date parameters and reload it. The share and wish actions read pcode and
	 * main_img from it at click time.
	 */
	private String currentUrl = "";
	private String previousUrl = "";

	/**
	 * Cookie string captured from CookieManager after each page finishes loading. Every
	 * UpdateCountRequest sends it, so a count change made before the first page finishes carries
	 * the empty initial value.
	 */
	String cookies = "";

	/**
	 * Built in onCreate from serviceType and the opening pcode. The map branch reads its pcode,
	 * and following a link to another product does not rebuild it.
	 */
	private SearchRequest productInfo;
	private String itemName = "";
	/**
	 * ST or DDNAYO once onCreate has read the URL. DDNAYO turns off server count changes in the
	 * panel and shortens the calendar range from 11 months to 3.
	 */
	private String serviceType = "ST";

	/**
	 * Product code from the opening URL's pcode parameter. Each unclassified link's pcode is
	 * compared with it to tell a jump to another product from a link within this one.
	 */
	private String pcode = "";

	/**
	 * Set only by a TYPE_SOLDOUT link. It is cleared when new calendar dates reload the page or
	 * when an unclassified link is followed. While it is true, the purchase button shows SOLD OUT
	 * and ignores taps, and sharing is refused.
	 */
	private boolean soldOut = false;

	boolean panelOpen = false;

	/**
	 * True while the page shows an image full screen. onBackPressed then closes the image through
	 * the page script instead of leaving the screen.
	 */
	private boolean imageFullscreen = false;

	/**
	 * True while the page's date-price popup is open. Back closes the popup first, and the
	 * purchase button stays hidden until then.
	 */
	private boolean datePriceOpen = false;

	/**
	 * Binds the detail layout's widgets and owns the Cart behind the purchase panel. It is the
	 * click listener for the panel's close, minus, plus, dim, handle and purchase-button views,
	 * and onClick dispatches on the view id.
	 */
	class DetailViews implements View.OnClickListener {
		public ImageView iv_detail_add_order;

		public  WebView wv_detail;
		public  ProgressBar pb_detail_progress;
		public  RelativeLayout rl_detail_purchase;

		public  RelativeLayout rl_detail_purchase_dim;
		public  RelativeLayout rl_detail_purchase_contents;
		public  RelativeLayout rl_detail_purchase_handle;
		public  RelativeLayout rl_detail_purchase_data;
		public  RelativeLayout rl_detail_purchase_data_total;

		public TextView tv_detail_purchase_data_total_price;
		public TextView tv_detail_purchase_data_title;
		public TextView tv_detail_purchase_data_date;
		public TextView tv_detail_purchase_data_sleep;
		public ImageView iv_detail_purchase_data_minus;
		public TextView tv_detail_purchase_data_count;
		public ImageView iv_detail_purchase_data_pluse;
		public TextView tv_detail_purchase_data_price;

		public ImageView iv_detail_purchase_data_close;

		public  RelativeLayout rl_detail_purchase_button;
		public  RelativeLayout rl_detail_purchase_button_box;
		public TextView tv_detail_purchase_button;

		public  ListView lv_detail_purchase_list;

		public  PurchaseAdapter mDetailAdapter;

		/**
		 * Whether the purchase panel is expanded. A purchase-button tap opens the panel when
		 * closed, or asks to confirm the order when already open.
		 */
		public  boolean isOpen = false;
		/**
		 * Cached cart total. It is recomputed from itemVOs.getTotalPrice() after each accepted
		 * count change and shown in the total price text.
		 */
		public  long totalPrice = 0;

		/**
		 * Selected rooms and add-ons. Index 0 is the item that the single-item panel view, the
		 * close, minus and plus buttons, and the purchase submit all act on.
		 */
		public  Cart itemVOs;

		public STNaviView stnv_detail_top;

		final DetailActivity activity = DetailActivity.this;

		/**
		 * Must be called after setContentView, because every field comes from findViewById. type
		 * picks the navigation bar layout: DETAIL for ST, DETAIL_DDNAYO for anything else.
		 * onCreate initializes the bar again afterwards, this time with the title.
		 */
		public DetailViews(Context context, String type) {
			SaveWishRequest request = new SaveWishRequest(DetailActivity.this, new ResponseListener() {
				@Override
				public void onNetworkFinished(NetworkTask task, final int status,
									   final Object obj) {
					if (status == 1) {
						final String result = (String) obj;
						Logger2.d("result:" + result);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ("Y".equalsIgnoreCase(result)) {
									views.stnv_detail_top.setDetailWishImage(R.drawable.topbar_ic_wishlist_active);
								} else {
									views.stnv_detail_top.setDetailWishImage(R.drawable.topbar_ic_wishlist_dis);
								}
							}
						});
					}
				}
			});

			iv_detail_add_order = (ImageView) findViewById(R.id.iv_detail_add_order);

			stnv_detail_top = (STNaviView) findViewById(R.id.stnv_detail_top);
			if ("ST".equalsIgnoreCase(type)) {
				stnv_detail_top.init(STNaviView.DETAIL, "");
			} else {
				stnv_detail_top.init(STNaviView.DETAIL_DDNAYO, "");
			}
			// Top bar clicks. Back closes the activity. Share opens ShareActivity with the page's
			// pcode and main_img. Wish toggles the wish state, or asks for login first.
			stnv_detail_top.setOnClickListener(new STNaviView.OnNaviClickListener() {
				@Override
				public void onClicked(View v, int viewType, int clickType) {
					switch(clickType) {
						case STNaviView.CLICK_BACK:
							finish();

							break;
						case STNaviView.CLICK_SHARE:
							// A sold-out product cannot be shared, so a notice that back cannot
							// dismiss is shown instead of the share screen.
							if (soldOut) {
								// 품절 다이알로그
								new AlertDialog.Builder(v.getContext())
										.setTitle("알림")
										.setMessage("품절된 상품은 공유할 수 없습니다.")
										.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												dialog.dismiss();
											}
										})
										.setCancelable(false)
										.create()
										.show();
							} else {
								Intent intent = new Intent(DetailActivity.this, ShareActivity.class);
								intent.putExtra("CODE", UrlParser.getArgument(currentUrl, "pcode"));
								intent.putExtra("IMAGE", UrlParser.getArgument(currentUrl, "main_img"));
								startActivity(intent);
							}

							break;
						case STNaviView.CLICK_WISH:
							// The server answers with message text rather than a flag. The text's
							// opening words decide whether the icon turns active or disabled. Any
							// other reply leaves the icon unchanged but is still shown as a toast.
							if (UserSession.getsInstance().isLogOn()) {
								SaveWishRequest request = new SaveWishRequest(DetailActivity.this, new ResponseListener() {
									@Override
									public void onNetworkFinished(NetworkTask task, final int status,
															   final Object obj) {
										if (status == 1) {
											final String result = (String) obj;
											Logger2.d("result:" + result);

											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (result.startsWith("선택하신")) {
														stnv_detail_top.setDetailWishImage(R.drawable.topbar_ic_wishlist_active);
													} else if (result.startsWith("찜에서")) {
														stnv_detail_top.setDetailWishImage(R.drawable.topbar_ic_wishlist_dis);
													}

													Toast.makeText(DetailActivity.this, result, Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								});

								// pcode is read from currentUrl when the button is tapped, so
								// after a jump to another product the wish applies to the product
								// now shown.
								request.setData(UrlParser.getArgument(currentUrl, "pcode"), UserSession.getsInstance().getCookie());
								RequestDispatcher.getInstance().add(request);
							} else {
								Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
								intent.putExtra("INTENT_TYPE", false);
								// REQUEST_LOGIN has no case in onActivityResult, so after logging
								// in the user taps wish again to save it.
								startActivityForResult(intent, REQUEST_LOGIN);
							}

							break;
					}
				}
			});

			wv_detail = (WebView) findViewById(R.id.wv_detail);

			pb_detail_progress = (ProgressBar) findViewById(R.id.pb_detail_progress);
			// Stays visible until onProgressChanged reports a finished load.
			pb_detail_progress.setVisibility(View.VISIBLE);

			rl_detail_purchase_contents = (RelativeLayout) findViewById(R.id.rl_detail_purchase_contents);
			// The panel starts collapsed. It is expanded only by a purchase-button tap, or by a
			// timer after a room is selected.
			rl_detail_purchase_contents.setVisibility(View.GONE);

			rl_detail_purchase = (RelativeLayout) findViewById(R.id.rl_detail_purchase);
			// Setting a listener makes the view clickable, so taps on it are consumed instead of
			// reaching views beneath it, such as the dim layer that closes the panel.
			rl_detail_purchase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			rl_detail_purchase_dim = (RelativeLayout) findViewById(R.id.rl_detail_purchase_dim);
			rl_detail_purchase_dim.setOnClickListener(DetailViews.this);
			rl_detail_purchase_dim.setVisibility(View.GONE);

			rl_detail_purchase_data = (RelativeLayout) findViewById(R.id.rl_detail_purchase_data);
			rl_detail_purchase_data.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			rl_detail_purchase_data_total = (RelativeLayout) findViewById(R.id.rl_detail_purchase_data_total);
			rl_detail_purchase_data_total.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			tv_detail_purchase_data_total_price = (TextView) findViewById(R.id.tv_detail_purchase_data_total_price);
			tv_detail_purchase_data_title = (TextView) findViewById(R.id.tv_detail_purchase_data_title);
			tv_detail_purchase_data_sleep = (TextView) findViewById(R.id.tv_detail_purchase_data_sleep);
			tv_detail_purchase_data_date = (TextView) findViewById(R.id.tv_detail_purchase_data_date);
			iv_detail_purchase_data_minus = (ImageView) findViewById(R.id.iv_detail_purchase_data_minus);
			iv_detail_purchase_data_minus.setOnClickListener(DetailViews.this);
			tv_detail_purchase_data_count = (TextView) findViewById(R.id.tv_detail_purchase_data_count);
			iv_detail_purchase_data_pluse = (ImageView) findViewById(R.id.iv_detail_purchase_data_pluse);
			iv_detail_purchase_data_pluse.setOnClickListener(DetailViews.this);
			tv_detail_purchase_data_price = (TextView) findViewById(R.id.tv_detail_purchase_data_price);

			iv_detail_purchase_data_close = (ImageView) findViewById(R.id.iv_detail_purchase_data_close);
			iv_detail_purchase_data_close.setOnClickListener(DetailViews.this);

			rl_detail_purchase_button = (RelativeLayout) findViewById(R.id.rl_detail_purchase_button);
			// The button starts visible in its closed color. The open color is applied only while
			// the panel is expanded, and each collapse path sets the closed color again.
			rl_detail_purchase_button.setVisibility(View.VISIBLE);
			rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_close);
			rl_detail_purchase_button.setOnClickListener(DetailViews.this);

			rl_detail_purchase_button_box = (RelativeLayout) findViewById(R.id.rl_detail_purchase_button_box);
			tv_detail_purchase_button = (TextView) findViewById(R.id.tv_detail_purchase_button);

			rl_detail_purchase_handle = (RelativeLayout) findViewById(R.id.rl_detail_purchase_handle);
			rl_detail_purchase_handle.setOnClickListener(DetailViews.this);

			// The adapter gets itemVOs.gets() once here. Later changes pass a fresh list through
			// mDetailAdapter.set before the list is refreshed.
			itemVOs = new Cart();
			lv_detail_purchase_list = (ListView) findViewById(R.id.lv_detail_purchase_list);

			mDetailAdapter = new PurchaseAdapter(context, itemVOs.gets());
			// Count changes from rows in the multi-item list come back through this listener,
			// which acts on the tapped item rather than on index 0.
			mDetailAdapter.setCountChangeListener(new com.torsarix.android.views.detail.OptionChangeListener(this, DetailActivity.this));
			lv_detail_purchase_list.setAdapter(mDetailAdapter);
		}

		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			// Removes the first cart item. For DDNAYO only the page is told to drop the option,
			// with no server call. Otherwise the page and the cart change only after the server
			// answers with status 1.
			case R.id.iv_detail_purchase_data_close:
				if ("DDNAYO".equalsIgnoreCase(serviceType)) {
					// app_option_select_del takes the option's inx and a flag: an empty string for
					// a room (dataType 0) or 'Y' for an add-on. A room with inx 12 gives
					// app_option_select_del(12,'').
					views.wv_detail.loadUrl("javascript:app_option_select_del(" + (itemVOs.get(0).dataType == 0 ? itemVOs.get(0).room.inx + ",''" : itemVOs.get(0).roomAdd.inx + ",'Y'") + ")");

					// clear empties the whole cart, not just the first item.
					itemVOs.clear();

					rl_detail_purchase_dim.setVisibility(View.GONE);
					rl_detail_purchase_contents.setVisibility(View.GONE);
					setPurchaseButtonFromSoldout();
					rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_close);

					isOpen = false;
					return;
				}

				UpdateCountRequest deleteRequest = new UpdateCountRequest(new ResponseListener() {
					@Override
					public void onNetworkFinished(NetworkTask task, final int status,
												  Object obj) {
						Logger2.d("status:" + status);

						if (status == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (itemVOs.get(0).dataType == 0) {
										views.wv_detail.loadUrl("javascript:app_option_select_del(" + itemVOs.get(0).room.inx + ",'')");
									} else {
										views.wv_detail.loadUrl("javascript:app_option_select_del(" + itemVOs.get(0).roomAdd.inx + ",'Y')");
									}

									itemVOs.clear();

									rl_detail_purchase_dim.setVisibility(View.GONE);
									rl_detail_purchase_contents.setVisibility(View.GONE);
									rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_close);

									isOpen = false;
								}
							});
						}
					}
				});
				// The mode selects the server operation: 2 for deletion here, 1 for minus and 0
				// for plus. The RoomOption is built from the first cart item.
				deleteRequest.setMode(2, new RoomOption(itemVOs.get(0)), cookies);
				RequestDispatcher.getInstance().add(deleteRequest);

				break;

			case R.id.iv_detail_purchase_data_minus:
				// DDNAYO counts cannot be lowered, so this tap does nothing.
				if ("DDNAYO".equalsIgnoreCase(serviceType)) {
					return;
				}

				UpdateCountRequest minusRequest = new UpdateCountRequest(new ResponseListener() {
					@Override
					public void onNetworkFinished(NetworkTask task, final int status,
												  final Object obj) {
						Logger2.d("status:" + status);

						if (status == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// update_cnt[0] carries the new count as a string and the new
									// line price. The local item takes both, so the panel shows
									// the server's numbers rather than a local decrement. parseInt
									// throws if the count text is not numeric.
									UpdateRequest update = (UpdateRequest) obj;

									CartItem item = itemVOs.get(0);
									item.count = Integer.parseInt(update.update_cnt.get(0).cnt);
									item.totalPrice = update.update_cnt.get(0).price;

									// Stores the same object back at index 0 before getTotalPrice
									// sums the cart, so the total includes the new line price.
									itemVOs.set(0, item);

									tv_detail_purchase_data_count.setText("" + item.count);
									tv_detail_purchase_data_price.setText(StringUtils.toNumFormat(item.totalPrice));

									totalPrice = itemVOs.getTotalPrice();

									Logger2.d("totalPrice:" + totalPrice);

									tv_detail_purchase_data_total_price.setText(StringUtils.toNumFormat(totalPrice));
								}
							});
						}
					}
				});
				minusRequest.setMode(1, new RoomOption(itemVOs.get(0)), cookies);
				RequestDispatcher.getInstance().add(minusRequest);

				break;

			case R.id.iv_detail_purchase_data_pluse:
				if ("DDNAYO".equalsIgnoreCase(serviceType)) {
					// Raising a DDNAYO count is refused with the same message the server's status
					// 1000 produces.
					Toast.makeText(DetailActivity.this, R.string.detail_error_1000, Toast.LENGTH_SHORT).show();
					return;
				}

				UpdateCountRequest addRequest = new UpdateCountRequest(new ResponseListener() {
					@Override
					public void onNetworkFinished(NetworkTask task, final int status,
												  final Object obj) {
						Logger2.d("status:" + status);

						if (status == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UpdateRequest update = (UpdateRequest) obj;

									CartItem item = itemVOs.get(0);
									item.count = Integer.parseInt(update.update_cnt.get(0).cnt);
									item.totalPrice = update.update_cnt.get(0).price;

									Logger2.d("item.totalPrice:" + item.totalPrice);
									Logger2.d("item.count:" + item.count);

									itemVOs.set(0, item);

									tv_detail_purchase_data_count.setText("" + item.count);
									tv_detail_purchase_data_price.setText(StringUtils.toNumFormat(item.totalPrice));

									totalPrice = itemVOs.getTotalPrice();

									Logger2.d("totalPrice:" + totalPrice);

									tv_detail_purchase_data_total_price.setText(StringUtils.toNumFormat(totalPrice));
								}
							});
						} else if (status == 1000) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(DetailActivity.this, R.string.detail_error_1000, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
				addRequest.setMode(0, new RoomOption(itemVOs.get(0)), cookies);
				RequestDispatcher.getInstance().add(addRequest);

				break;

			// There is no break here, so a dim tap falls through and collapses the panel exactly
			// like a handle tap.
			case R.id.rl_detail_purchase_dim:
				Logger2.d("rl_detail_purchase_dim: CLICKED!!!!!!");
			case R.id.rl_detail_purchase_handle:
				isOpen = false;
				rl_detail_purchase_dim.setVisibility(View.GONE);
				rl_detail_purchase_contents.setVisibility(View.GONE);
				setPurchaseButtonFromSoldout();
				rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_close);

				break;

			case R.id.rl_detail_purchase_button:
				// A sold-out product cannot be bought, so the tap neither opens the panel nor asks
				// for confirmation.
				if (soldOut) {
					return;
				}

				// A tap with the panel already open asks for confirmation. If the user is logged
				// in, confirming submits the first cart item through the page's app_submit script.
				// Otherwise it opens login with REQUEST_LOGIN_AND_PURCHASE, whose result repeats
				// the same submit.
				if (isOpen) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                    builder.setTitle(R.string.detail_purchase_title);
                    builder.setMessage(R.string.detail_purchase_message);
					builder.setNegativeButton(R.string.detail_purchase_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.detail_purchase_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (UserSession.getsInstance().isLogOn()) {
                        		Logger2.d("__________________________________");

                        		// Only the first cart item's code and dates are submitted, even
                        		// when several items are selected.
                        		String pcode = itemVOs.get(0).room.code;
                        		String checkIn = itemVOs.get(0).room.check_in;
                        		String checkOut = itemVOs.get(0).room.check_out;

                        		// For pcode P1, check-in IN and check-out OUT this builds
                        		// javascript:app_submit('P1','order', 'YES', 'IN', 'OUT'). A null
                        		// date is appended as the text null inside its quotes.
                        		StringBuffer url = new StringBuffer();
                        		url.append("javascript:app_submit(");
								url.append("'");
                        		url.append(pcode);
								url.append("'");
                        		url.append(",'order', 'YES', ");
								url.append("'");
                        		url.append(checkIn);
								url.append("'");
                        		url.append(", ");
								url.append("'");
                        		url.append(checkOut);
								url.append("'");
                        		url.append(")");

                        		Logger2.e("D->P:" + url.toString());
                        		views.wv_detail.loadUrl(url.toString());

                        		Logger2.d("__________________________________");
                        	} else {
                        		Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
                        		intent.putExtra("INTENT_TYPE", true);
                        		startActivityForResult(intent, REQUEST_LOGIN_AND_PURCHASE);
                        	}

							// The dialog is dismissed after either path, including when the login
							// screen is opened.
							dialog.dismiss();
						}
                    });
                    builder.create().show();
				} else {
					// With items in the cart the tap opens the panel. One item shows the detailed
					// single-item block; two or more hide it and show the adapter list.
					if (itemVOs.size() > 0) {
						isOpen = true;
						rl_detail_purchase_dim.setVisibility(View.VISIBLE);
						rl_detail_purchase_contents.setVisibility(View.VISIBLE);
						setPurchaseButtonFromSoldout();
						rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_open);
						if(itemVOs.size()==1) {
							lv_detail_purchase_list.setVisibility(View.GONE);
							rl_detail_purchase_data.setVisibility(View.VISIBLE);

							CartItem item = itemVOs.get(0);

							Logger2.e("item.dataType:" + item.dataType);

							if (item.dataType == 0) {
								// Dates show when either check-in or check-out is set, converted
								// from yyyy-MM-dd to yyyy.MM.dd and joined with a tilde. Failing
								// that, a future_date is shown with its weekday. Add-ons never
								// show a date.
								if (!TextUtils.isEmpty(item.room.check_in)
										|| !TextUtils.isEmpty(item.room.check_out)) {
									tv_detail_purchase_data_date.setVisibility(View.VISIBLE);
									String mday = DateUtil.getDate("yyyy.MM.dd", "yyyy-MM-dd", item.room.check_in);
									String cday = DateUtil.getDate("yyyy.MM.dd", "yyyy-MM-dd", item.room.check_out);
									tv_detail_purchase_data_date.setText(mday + " ~ " + cday);
								} else if (!TextUtils.isEmpty(item.room.future_date)) {
									tv_detail_purchase_data_date.setVisibility(View.VISIBLE);
									CalendarDate calendarDate = new CalendarDate("yyyy-MM-dd", item.room.future_date);
									tv_detail_purchase_data_date.setText(calendarDate.toString("yyyy.MM.dd(E)"));
								} else {
									tv_detail_purchase_data_date.setVisibility(View.GONE);
								}
							} else {
								tv_detail_purchase_data_date.setVisibility(View.GONE);
							}

							// add-on items carry no room
							if (item.room != null) {
								Logger2.e("item.stay_days:" + item.room.stay_days);
							}

							// The nights label needs a room with nonzero stay_days and both dates
							// set; stay_days 2 shows "2 박". The dataType test is checked first, so
							// an add-on never reaches item.room.
							if (item.dataType == 0 && item.room.stay_days != 0 && !TextUtils.isEmpty(item.room.check_in) && !TextUtils.isEmpty(item.room.check_out)) {
								tv_detail_purchase_data_sleep.setVisibility(View.VISIBLE);
								tv_detail_purchase_data_sleep.setText(item.room.stay_days + " 박");
							} else {
								tv_detail_purchase_data_sleep.setVisibility(View.GONE);
							}

							tv_detail_purchase_data_title.setText(itemVOs.get(0).title);
							tv_detail_purchase_data_count.setText(itemVOs.get(0).count + "");
							// With a single item, the line price and the total below both come
							// from getTotalPrice.
							tv_detail_purchase_data_price.setText(StringUtils.toNumFormat(itemVOs.getTotalPrice()));
						} else {
							lv_detail_purchase_list.setVisibility(View.VISIBLE);
							rl_detail_purchase_data.setVisibility(View.GONE);

							mDetailAdapter.set(itemVOs.gets());
						}

						tv_detail_purchase_data_total_price.setText(StringUtils.toNumFormat(itemVOs.getTotalPrice()));
					} else {
						// Empty cart: the page scrolls toward its option list and the user is
						// asked to pick an option first.
						setPurchaseButtonFromSoldout();

						Uri uri = Uri.parse(currentUrl);
						String check_in  = uri.getQueryParameter("check_in");
						String check_out = uri.getQueryParameter("check_out");

						// The scroll target is given for a layout 1080 pixels wide and scaled to
						// the WebView width: 500, or 930 when the URL has both check_in and
						// check_out. A 720-pixel-wide view with dates scrolls to 720 * 930 / 1080
						// = 620.
						int scroll_y = 500;
						if (check_in != null && check_out != null) {
							scroll_y = 930;
						}

						Toast.makeText(DetailActivity.this, "구매하려는 상품을 선택해주세요.", Toast.LENGTH_SHORT).show();

						views.wv_detail.scrollTo(0, (views.wv_detail.getWidth() * scroll_y) / 1080);//for scale
					}
				}

				break;

			default:
				break;
			}
		}

		/**
		 * Restyles only the inner box and label. Callers set the outer button's open or closed
		 * color themselves, and must call this again whenever soldOut changes.
		 */
		public void setPurchaseButtonFromSoldout() {
			if (soldOut) {
				rl_detail_purchase_button_box.setBackgroundResource(R.drawable.btn_bg_gray);
				tv_detail_purchase_button.setText("SOLD OUT");
			} else {
				rl_detail_purchase_button_box.setBackgroundResource(R.drawable.btn_bg_blue);
				tv_detail_purchase_button.setText("구매하기");
			}
		}

		class OptionChangeListener {
			DetailActivity mActivity;

			OptionChangeListener(DetailActivity activity) {
				mActivity = activity;
			}

			public void onOptionAdd(CartItem item) {
				if ("DDNAYO".equalsIgnoreCase(serviceType)) {
					Toast.makeText(DetailActivity.this, R.string.detail_error_1000, Toast.LENGTH_SHORT).show();
				} else {
					UpdateCountRequest request = new UpdateCountRequest(new ResponseListener() {
						@Override
						public void onNetworkFinished(NetworkTask task, final int status,
													  final Object obj) {
							Logger2.d("status:" + status);

							switch (status) {
								case 1:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											UpdateRequest update = (UpdateRequest) obj;

											item.count = Integer
													.parseInt(update.update_cnt.get(0).cnt);
											item.totalPrice = update.update_cnt.get(0).price;

											Logger2.d("item.totalPrice:" + item.totalPrice);
											Logger2.d("item.count:" + item.count);

											itemVOs.set(itemVOs.gets().indexOf(item), item);

											tv_detail_purchase_data_count.setText(item.count + "");
											tv_detail_purchase_data_price.setText(StringUtils.toNumFormat(item.totalPrice));

											totalPrice = itemVOs.getTotalPrice();

											Logger2.d("totalPrice:" + totalPrice);

											tv_detail_purchase_data_total_price.setText(StringUtils.toNumFormat(totalPrice));
										}
									});

									break;

								case 1000:
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(DetailActivity.this, R.string.detail_error_1000, Toast.LENGTH_SHORT).show();
										}
									});

									break;
							}
						}
					});
					request.setMode(0, new RoomOption(item), cookies);
					RequestDispatcher.getInstance().add(request);
				}
			}

			public void onOptionMinus(CartItem item) {
				if ("DDNAYO".equalsIgnoreCase(serviceType)) {
					return;
				}

				UpdateCountRequest request = new UpdateCountRequest(new ResponseListener() {
					@Override
					public void onNetworkFinished(NetworkTask task, final int status,
												  final Object obj) {
						Logger2.d("status:" + status);

						switch (status) {
							case 1:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										UpdateRequest update = (UpdateRequest) obj;

										item.count = Integer
												.parseInt(update.update_cnt.get(0).cnt);
										item.totalPrice = update.update_cnt.get(0).price;

										itemVOs.set(itemVOs.gets().indexOf(item), item);

										tv_detail_purchase_data_count.setText(item.count + "");
										tv_detail_purchase_data_price.setText(StringUtils.toNumFormat(item.totalPrice));

										totalPrice = itemVOs.getTotalPrice();

										Logger2.d("totalPrice:" + totalPrice);

										tv_detail_purchase_data_total_price.setText(StringUtils.toNumFormat(totalPrice));
									}
								});

								break;
						}
					}
				});
				request.setMode(1, new RoomOption(item), cookies);
				RequestDispatcher.getInstance().add(request);
			}

			public void onDelete(final CartItem item) {
				UpdateCountRequest request = new UpdateCountRequest(new ResponseListener() {
					@Override
					public void onNetworkFinished(NetworkTask task, final int status,
												  Object obj) {
						Logger2.d("status:" + status);

						if (status == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (item.dataType == 0) {
										views.wv_detail.loadUrl("javascript:app_option_select_del(" + item.room.inx + ",'')");
									} else {
										views.wv_detail.loadUrl("javascript:app_option_select_del(" + item.roomAdd.inx + ",'Y')");
									}

									itemVOs.delete(itemVOs.gets().indexOf(item));

									rl_detail_purchase_dim.setVisibility(View.GONE);
									rl_detail_purchase_contents.setVisibility(View.GONE);
									rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_close);
									
									isOpen = false;
								}
							});
						}
					}
				});
				request.setMode(2, new RoomOption(item), cookies);
				RequestDispatcher.getInstance().add(request);
			}
		}
	}

	/**
	 * Request codes routed by onActivityResult. REQUEST_LOGIN is started by the wish button but
	 * has no case there.
	 */
	private static final int REQUEST_RESERVATION = 1003;
	private static final int REQUEST_LOGIN_AND_PURCHASE = 5200;
	private static final int REQUEST_LOGIN = 1002;
	private static final int REQUEST_CALENDAR = 5001;
	private static final int REQUEST_CALENDAR_FUTUREDAY = 5002;
	private static final int REQUEST_CALENDAR_BOOKINGCOM = 5101;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Login finished from the purchase confirmation. Now that a session exists, the
			// app_submit call for the first cart item is repeated.
			case REQUEST_LOGIN_AND_PURCHASE:
				if (resultCode == RESULT_OK) {
					Logger2.d("__________________________________");

					String pcode = views.itemVOs.get(0).room.code;
					String checkIn = views.itemVOs.get(0).room.check_in;
					String checkOut = views.itemVOs.get(0).room.check_out;

					StringBuffer url = new StringBuffer();
					url.append("javascript:app_submit(");
					url.append("'");
					url.append(pcode);
					url.append("'");
					url.append(",'order', 'YES', ");
					url.append("'");
					url.append(checkIn);
					url.append("'");
					url.append(", ");
					url.append("'");
					url.append(checkOut);
					url.append("'");
					url.append(")");

					Logger2.e("D->P:" + url.toString());
					views.wv_detail.loadUrl(url.toString());

					Logger2.d("__________________________________");
				}
				break;

			// RESULT_OK from the purchase screen closes this detail screen too. Any other result
			// empties the cart, collapses the panel and reloads currentUrl, so the page's selected
			// options match the empty cart.
			case REQUEST_RESERVATION:
				if (resultCode == RESULT_OK) {
					finish();
				} else {
					views.itemVOs.clear();
					views.rl_detail_purchase_dim.setVisibility(View.GONE);
					views.rl_detail_purchase_contents.setVisibility(View.GONE);
					views.setPurchaseButtonFromSoldout();
					views.rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_close);

					views.isOpen = false;

					views.wv_detail.loadUrl(currentUrl);
				}
				break;

			// Dates from the calendar opened by the booking reset link. Each step has its own
			// guard, so if reading the extras fails the reload still runs with whatever was read,
			// starting from empty strings.
			case REQUEST_CALENDAR_BOOKINGCOM:
				if (resultCode == RESULT_OK) {
					String checkInDate = "";
					String checkOutDate = "";
					try {
						checkInDate = data.getStringExtra("CHECK_IN");
						checkOutDate = data.getStringExtra("CHECK_OUT");

						Logger2.e("checkIn:" + checkInDate + ", checkOut:" + checkOutDate);
					} catch (Exception e) {
						// missing dates are passed on as read so far
					}

					try {
						currentUrl = UrlParser.replaceCheckInOut2(currentUrl, checkInDate, checkOutDate);

						Logger2.e("CARENDAR:" + currentUrl);
						views.wv_detail.loadUrl(currentUrl);

						// New dates can change availability, so soldOut is cleared. The page's
						// soldout link sets it again if needed.
						soldOut = false;
						views.setPurchaseButtonFromSoldout();
					} catch (Exception e) {
					}
				}

				break;

			// Range calendar result. The dates replace the check-in and check-out parameters of
			// currentUrl, which is then reloaded and remembered for later rewrites.
			case REQUEST_CALENDAR:
				if(resultCode == RESULT_OK) {
					Logger2.e("CARENDAR");

					String checkIn = data.getStringExtra("CHECK_IN");
					String checkOut = data.getStringExtra("CHECK_OUT");

					Logger2.e("checkIn:" + checkIn + ", checkOut:" + checkOut);

					currentUrl = UrlParser.replaceCheckInOut(currentUrl, checkIn, checkOut);

					Logger2.e("CARENDAR:" + currentUrl);
					views.wv_detail.loadUrl(currentUrl);

					soldOut = false;
					views.setPurchaseButtonFromSoldout();
				}

				break;

			// Single-day calendar result. The chosen day replaces future_date in currentUrl, and
			// the page is reloaded.
			case REQUEST_CALENDAR_FUTUREDAY:
				if(resultCode == RESULT_OK) {
					String futureDay = data.getStringExtra("FUTURE_DAY");

					Logger2.e("future_date:" + futureDay);

					currentUrl = UrlParser.replaceFutureDate(currentUrl, futureDay);

					Logger2.e("CARENDAR_FUTURE_DATE:" + currentUrl);
					views.wv_detail.loadUrl(currentUrl);

					soldOut = false;
					views.setPurchaseButtonFromSoldout();
				}

				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (imageFullscreen) {
			// The page closes its own image viewer through close_android(), and the native top bar
			// and purchase button are shown again.
			views.wv_detail.loadUrl("javascript:close_android()");
			views.stnv_detail_top.setVisibility(View.VISIBLE);
			views.rl_detail_purchase_button.setVisibility(View.VISIBLE);
			views.setPurchaseButtonFromSoldout();
			imageFullscreen = false;
		} else if (datePriceOpen) {
			views.wv_detail.loadUrl("javascript:close_android_dateprice()");
			datePriceOpen = false;
			views.rl_detail_purchase_button.setVisibility(View.VISIBLE);
			views.setPurchaseButtonFromSoldout();
		} else if (views.isOpen) {
			views.rl_detail_purchase_dim.setVisibility(View.GONE);
			views.rl_detail_purchase_contents.setVisibility(View.GONE);
			views.setPurchaseButtonFromSoldout();
			views.rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_close);

			views.isOpen = false;

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail);

		purchaseButtonLayout = (RelativeLayout)findViewById(R.id.rl_detail_purchase_button);

		// Cancels every notification this app has posted, each time a detail screen is created.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();

		// The intent's service type only decides the BK button collapse and the first bar layout.
		// It is overwritten below from the URL's service_type parameter.
		serviceType = getIntent().getStringExtra("INTENT_SERVICE_TYPE");
		Logger2.d("mServiceType:" + serviceType);

		if (TextUtils.isEmpty(serviceType)) {
			serviceType = "ST";
		}

		// For BK the purchase button gets zero height. This hides it in a way that the many
		// setVisibility(VISIBLE) calls elsewhere cannot undo.
		if (serviceType.equals("BK")) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) purchaseButtonLayout.getLayoutParams();
			layoutParams.height = 0;
			purchaseButtonLayout.setLayoutParams(layoutParams);
		}

		// Built after setContentView and after the BK adjustment, because its constructor looks up
		// the views and sets the button visible.
		views = new DetailViews(this, serviceType);

		views.wv_detail.setWebViewClient(new DetailWebViewClient());
		WebSettings webSettings = views.wv_detail.getSettings();
		// The page's scripts, and the javascript: calls this class makes into the page, need
		// JavaScript enabled.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);

		// clearCache(false) empties only the in-memory cache and keeps disk files. Loads then
		// follow the default cache policy.
		views.wv_detail.clearCache(false);
        views.wv_detail.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Mixed content mode exists from API 21. On older versions the platform default applies.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		String userAgent = views.wv_detail.getSettings().getUserAgentString();
		// Appends APP_ST_Android to the platform user agent, so every request from this WebView
		// carries that marker.
		views.wv_detail.getSettings().setUserAgentString(userAgent + " APP_ST_Android");

		// The page's JavaScript alerts and confirms become native dialogs that back cannot
		// dismiss, so the script's pending result is settled only by a dialog button.
		views.wv_detail.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, final String message,
                                     final JsResult result) {
				Logger2.d("message:" + message);

				new AlertDialog.Builder(view.getContext())
						.setTitle("세일투나잇")
		                .setMessage(message)
		                .setPositiveButton(R.string.btn_ok,  new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog,int which) {
		                    	if (message.startsWith("판매종료된")) {
		                    		views.wv_detail.loadUrl("torsarix://finish");
		                    	}

		                        // Releases the page's blocked alert call once the only button is
		                        // pressed.
		                        result.cancel();
		                    }
		                })
		                .setCancelable(false)
		                .create()
		                .show();

				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, final String message,
					final JsResult result) {
				Logger2.d("message:" + message);

                new AlertDialog.Builder(view.getContext())
                        .setTitle("세일투나잇")
                        .setMessage(message)
                        .setPositiveButton("네", new DialogInterface.OnClickListener() {
                        	public void onClick(DialogInterface dialog,int which) {
                        		result.confirm();
                            }
                        })
                        .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        	public void onClick(DialogInterface dialog,int which) {
                        		result.cancel();
                        	}
                        })
                        .setCancelable(false)
                        .create()
                        .show();

				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
			    // The bar is hidden at full progress and shown again by onPageStarted on the next
			    // load.
			    if (progress >= 100) {
			    	views.pb_detail_progress.setVisibility(View.GONE);
			    }
			}
		});

		// INTENT_URL must be present: the title, pcode, cuid and service_type are all read from
		// it.
		currentUrl = getIntent().getStringExtra("INTENT_URL");
		Logger2.d("url:" + currentUrl);

		itemName = UrlParser.getTitle(currentUrl);
		Logger2.d("URI:item_name:" + itemName);

		Uri uri = Uri.parse(currentUrl);

		pcode = uri.getQueryParameter("pcode");
		Logger2.d("pcode:" + pcode);

		String cuid = uri.getQueryParameter("cuid");
		Logger2.d("cuid:" + cuid);

		String serviceTypeParam = uri.getQueryParameter("service_type");
		Logger2.d("service_type:" + serviceTypeParam);

		// Any service_type other than DDNAYO, including a missing one, is treated as ST. This
		// replaces the intent's value, so BK does not survive past this point.
		if (TextUtils.isEmpty(serviceTypeParam)
				|| !"DDNAYO".equalsIgnoreCase(serviceTypeParam)) {
			serviceType = "ST";

			views.stnv_detail_top.init(STNaviView.DETAIL, itemName);
		} else {
			serviceType = "DDNAYO";

			views.stnv_detail_top.init(STNaviView.DETAIL_DDNAYO, itemName);
		}

		productInfo = new SearchRequest(serviceType, pcode);

		TorsaRixApp application = (TorsaRixApp) getApplication();
		Tracker appTracker;
		ProductAction action;
		Product builder;

		appTracker = application.getTracker(TrackerType.APP_TRACKER);

		// Two screen-view hits are sent for the same product, first with a click action and then a
		// detail action. Both are tagged with the domestic product list name and use cuid as the
		// category.
		builder = new Product()
				.setId(pcode)
				.setName(itemName)
				.setCategory(cuid);
		action = new ProductAction("click")
				.setProductActionList("국내상품 리스트");

		HitBuilders.HitBuilder hitBuilder = new HitBuilders.ScreenViewBuilder()
				.addProduct(builder)
				.setProductAction(action);
		appTracker.setScreenName(getResources().getString(R.string.analytics_screen_korea_detail));
		appTracker.send(hitBuilder.build());

		((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER);

		builder = new Product()
				.setId(pcode)
				.setName(itemName)
				.setCategory(cuid);
		action = new ProductAction("detail")
				.setProductActionList("국내상품 리스트");

		hitBuilder = new HitBuilders.ScreenViewBuilder()
				.addProduct(builder)
				.setProductAction(action);
		appTracker.setScreenName(getResources().getString(R.string.analytics_screen_korea_detail));
		appTracker.send(hitBuilder.build());

		// The page is loaded only after the service type and bar title are settled.
		views.wv_detail.loadUrl(currentUrl);

		String userId = "";

		// For a logged-in user the wish status is queried, and a reply of Y makes the icon active.
		// A guest's icon starts disabled without any request.
		if (UserSession.getsInstance().isLogOn()) {
			userId = UserSession.getsInstance().getUserId();

			WishStatusRequest request = new WishStatusRequest(this, new ResponseListener() {
				@Override
				public void onNetworkFinished(NetworkTask task, final int status,
						final Object obj) {
					if (status == 1) {
						final String result = (String) obj;
						Logger2.d("result:" + result);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ("Y".equalsIgnoreCase(result)) {
									views.stnv_detail_top.setDetailWishImage(R.drawable.topbar_ic_wishlist_active);
								} else {
									views.stnv_detail_top.setDetailWishImage(R.drawable.topbar_ic_wishlist_dis);
								}
							}
						});
					}
				}
			});

			request.setData(UrlParser.getArgument(currentUrl, "pcode"), UserSession.getsInstance().getCookie());
			RequestDispatcher.getInstance().add(request);
		} else {
			views.stnv_detail_top.setDetailWishImage(R.drawable.topbar_ic_wishlist_dis);
		}

		// Reports the viewed product with the device id and the user id, which stays empty for a
		// guest. The reply is only logged.
		PushProductRequest request = new PushProductRequest(new ResponseListener() {
			@Override
			public void onNetworkFinished(NetworkTask task, final int status,
					final Object obj) {
				final String result = (String) obj;
				Logger2.d("msg:" + result);
			}
		});
		request.setData(DeviceUtil.getDeviceId(this), pcode, userId);
		RequestDispatcher.getInstance().add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Marks the app as not in the foreground while this screen is paused; onResume sets it
		// back.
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

		// Lets the analytics library track this activity's visible period; onStop reports the
		// matching stop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	// 웹뷰에서 하이퍼링크 눌렀을 때 앱에서 처리하는 핸들러
	public class DetailWebViewClient extends WebViewClient {
		/**
		 * Every link is classified by UrlParser.getType and consumed here. The method always
		 * returns true, so the WebView never navigates by itself, and any in-page navigation goes
		 * through explicit loadUrl calls. Cases that break rather than return also refresh the
		 * adapter at the end.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger2.d("URL:" + url);

			int type = UrlParser.getType(url);
			switch (type) {
			// A hotel link opens BookingComActivity, with the search term from its ss parameter as
			// the title.
			case UrlParser.TYPE_HOTEL_TORSARIX:
				Logger2.e("TYPE_HOTEL_TORSARIX");

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(DetailActivity.this, BookingComActivity.class);
				intent.putExtra("INTENT_URL", url);
				intent.putExtra("INTENT_TITLE", uri.getQueryParameter("ss"));
				startActivity(intent);

				break;

			case UrlParser.TYPE_BOOKING_REVIEW:
				Logger2.d("TYPE_BOOKING_REVIEW");

				Intent reviewIntent = new Intent(DetailActivity.this, WorldDetailRoomReviewActivity.class);
				// NEW_TASK with CLEAR_TOP and SINGLE_TOP reuses an existing review screen instead
				// of stacking another copy.
				reviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				reviewIntent.putExtra("INTENT_TITLE", itemName);
				reviewIntent.putExtra("INTENT_URL", url);
				startActivity(reviewIntent);

				return true;

			// Add-on chosen on the page. A confirmation image shows for one second while the
			// add-on, parsed from the URL, is added to the cart. Unlike a room selection, this
			// does not open the panel.
			case UrlParser.TYPE_ROOM_ADD:
				Logger2.e("TYPE_ROOM_ADD");

				views.iv_detail_add_order.setVisibility(View.VISIBLE);
				// TimerTask runs on the Timer's own thread, so the view changes are posted back to
				// the UI thread.
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								views.iv_detail_add_order.setVisibility(View.GONE);
								views.setPurchaseButtonFromSoldout();
								views.rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_close);
							}
						});
					}
				}, 1000);

				AddOnInfo addOnInfo = new AddOnInfo();

				// UrlParser.parse fills the AddOnInfo fields from the URL's parameters before
				// CartItem wraps it.
				UrlParser.parse(addOnInfo, url);

				CartItem addOnItem = new CartItem(addOnInfo);
				views.itemVOs.add(addOnItem);

				views.mDetailAdapter.set(views.itemVOs.gets());

				break;

			case UrlParser.TYPE_DEL_ROOM_ADD:
				Logger2.e("TYPE_DEL_ROOM_ADD");

				// The page passes the removed option's uid in the URL, and the cart deletes the
				// matching item.
				String inx_a = UrlParser.getDeleteUid(url);
                views.itemVOs.delete(inx_a);

				views.mDetailAdapter.set(views.itemVOs.gets());

				break;

			case UrlParser.TYPE_ROOM:
				Logger2.e("TYPE_ROOM");

				views.iv_detail_add_order.setVisibility(View.VISIBLE);
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								views.iv_detail_add_order.setVisibility(View.GONE);
								views.rl_detail_purchase_button.setVisibility(View.VISIBLE);
								views.setPurchaseButtonFromSoldout();
								views.rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_close);
							}
						});
					}
				}, 1000);

				RoomInfo roomInfo = new RoomInfo();

				// Each '#' is replaced with '|' before parsing, so a '#' inside a value is not
				// read as the start of a URL fragment.
				UrlParser.parse(roomInfo, url.replace("#", "|"));

				CartItem cartItem = new CartItem(roomInfo);
				views.itemVOs.add(cartItem);

				// A second one-second timer opens the panel, but only when this room is the only
				// cart item. With more items, the user opens the list through the purchase button.
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if(views.itemVOs.size()==1) {
								views.isOpen = true ;
								views.rl_detail_purchase_dim.setVisibility(View.VISIBLE);
								views.rl_detail_purchase_contents.setVisibility(View.VISIBLE);
								views.setPurchaseButtonFromSoldout();
								views.rl_detail_purchase_button.setBackgroundResource(R.color.detail_purchase_button_bg_open);
								views.lv_detail_purchase_list.setVisibility(View.GONE);
								views.rl_detail_purchase_data.setVisibility(View.VISIBLE);

								CartItem item = views.itemVOs.get(0);

								Logger2.e("item.dataType:" + item.dataType);

								if (item.dataType == 0) {
									if (!TextUtils.isEmpty(item.room.check_in)
											|| !TextUtils.isEmpty(item.room.check_out)) {
										views.tv_detail_purchase_data_date.setVisibility(View.VISIBLE);
										String mday = DateUtil.getDate("yyyy.MM.dd", "yyyy-MM-dd", item.room.check_in);
										String cday = DateUtil.getDate("yyyy.MM.dd", "yyyy-MM-dd", item.room.check_out);
										views.tv_detail_purchase_data_date.setText(mday + " ~ " + cday);
									} else if (!TextUtils.isEmpty(item.room.future_date)) {
										views.tv_detail_purchase_data_date.setVisibility(View.VISIBLE);
										CalendarDate calendarDate = new CalendarDate("yyyy-MM-dd", item.room.future_date);
										views.tv_detail_purchase_data_date.setText(calendarDate.toString("yyyy.MM.dd(E)"));
									} else {
										views.tv_detail_purchase_data_date.setVisibility(View.GONE);
									}
								} else {
									views.tv_detail_purchase_data_date.setVisibility(View.GONE);
								}

								Logger2.e("item.stay_days:" + item.room.stay_days);

								if (item.dataType == 0 && item.room.stay_days != 0 && !TextUtils.isEmpty(item.room.check_in) && !TextUtils.isEmpty(item.room.check_out)) {
									views.tv_detail_purchase_data_sleep.setVisibility(View.VISIBLE);
									views.tv_detail_purchase_data_sleep.setText(item.room.stay_days + " 박");
								} else {
									views.tv_detail_purchase_data_sleep.setVisibility(View.GONE);
								}

								views.tv_detail_purchase_data_title.setText(views.itemVOs.get(0).title);
								views.tv_detail_purchase_data_count.setText(views.itemVOs.get(0).count + "");
								views.tv_detail_purchase_data_price.setText(StringUtils.toNumFormat(views.itemVOs.getTotalPrice()));
								views.tv_detail_purchase_data_total_price.setText(StringUtils.toNumFormat(views.itemVOs.getTotalPrice()));
								}
							}
						});
					}
				}, 1000);

				break;

			case UrlParser.TYPE_DEL_ROOM:
				Logger2.e("TYPE_DEL_ROOM");
				Logger2.e("TYPE_DEL_ROOM_ADD");

				String inx_r = UrlParser.getDeleteUid(url);
				views.itemVOs.delete(inx_r);

				views.mDetailAdapter.set(views.itemVOs.gets());

				break;

			case UrlParser.TYPE_MAP_VIEW:
				Logger2.d("TYPE_MAP_VIEW");

				// ST products use the native map with the pcode captured in onCreate. Other
				// products open a shared web view at MyPageUrls.DETAIL_MAP followed by the current
				// pcode.
				if ("ST".equalsIgnoreCase(serviceType)) {
					intent = new Intent(DetailActivity.this, MapViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("INTENT_TITLE", itemName);
					intent.putExtra("INTENT_PCODE", productInfo.pcode);
				} else {
					intent = new Intent(DetailActivity.this, CommonViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("INTENT_TYPE", 6005);
					intent.putExtra("INTENT_TITLE", itemName);
					intent.putExtra("INTENT_URL", MyPageUrls.DETAIL_MAP + pcode);
					intent.putExtra("INTENT_LOGIN", false);
				}

				startActivity(intent);

				return true;

			case UrlParser.TYPE_IMAGE_ON:
				Logger2.e("TYPE_IMAGE_ON");
				// Full-screen image: the top bar and purchase button are hidden until
				// TYPE_IMAGE_OFF or back restores them.
				imageFullscreen = true;

				views.stnv_detail_top.setVisibility(View.GONE);
				views.rl_detail_purchase_button.setVisibility(View.GONE);
				break;
			case UrlParser.TYPE_IMAGE_OFF:
				Logger2.e("TYPE_IMAGE_OFF");
				imageFullscreen = false;

				views.stnv_detail_top.setVisibility(View.VISIBLE);
				views.rl_detail_purchase_button.setVisibility(View.VISIBLE);
				views.setPurchaseButtonFromSoldout();
				break;

			case UrlParser.TYPE_POP_DATE_PRICE_ON:
				Logger2.e("TYPE_POP_DATE_PRICE_ON");
				// The purchase button stays hidden while the date-price popup is open, and back
				// closes the popup first.
				datePriceOpen = true;

				views.rl_detail_purchase_button.setVisibility(View.GONE);
				break;
			case UrlParser.TYPE_POP_DATE_PRICE_OFF:
				Logger2.e("TYPE_POP_DATE_PRICE_OFF");
				datePriceOpen = false;

				views.rl_detail_purchase_button.setVisibility(View.VISIBLE);
				views.setPurchaseButtonFromSoldout();
				break;

			// The page reports sold out. The panel closes and the button turns gray, but the cart
			// itself is kept.
			case UrlParser.TYPE_SOLDOUT:
				Logger2.e("TYPE_SOLDOUT");

				views.rl_detail_purchase_dim.setVisibility(View.GONE);
				views.rl_detail_purchase_contents.setVisibility(View.GONE);

				views.isOpen = false;

				soldOut = true;

				views.setPurchaseButtonFromSoldout();
				break;

			// Calendar link. With both check_in and check_out it opens a range calendar
			// (REQUEST_CALENDAR). Without them it opens a single-day calendar seeded with
			// future_date (REQUEST_CALENDAR_FUTUREDAY). ST allows 11 months ahead and DDNAYO 3.
			case UrlParser.TYPE_CALENDAR_LOAD:
				Logger2.e("TYPE_CALENDAR_LOAD");

				Uri calendarUri = Uri.parse(url);

				String checkInDate = calendarUri.getQueryParameter("check_in");
				String checkOutDate = calendarUri.getQueryParameter("check_out");

				if(TextUtils.isEmpty(checkInDate) || TextUtils.isEmpty(checkOutDate)) {
					String futureDay  = calendarUri.getQueryParameter("future_date");

					Intent reservationIntent = new Intent(DetailActivity.this, ReservationCalendarActivity.class);
					if ("ST".equalsIgnoreCase(serviceType)) {
						reservationIntent.putExtra("MAX_MONTH", 11);
					} else {
						reservationIntent.putExtra("MAX_MONTH", 3);
					}
					reservationIntent.putExtra("FUTURE_DAY", futureDay);

					startActivityForResult(reservationIntent, REQUEST_CALENDAR_FUTUREDAY);
				} else {
					Intent calendarIntent = new Intent(DetailActivity.this, CalendarActivity.class);
					calendarIntent.putExtra("TWO_HOUR_TODAY", true);
					if ("ST".equalsIgnoreCase(serviceType)) {
						calendarIntent.putExtra("MAX_MONTH", 11);
					} else {
						calendarIntent.putExtra("MAX_MONTH", 3);
					}
					calendarIntent.putExtra("CHECK_IN", checkInDate);
					calendarIntent.putExtra("CHECK_OUT", checkOutDate);

					startActivityForResult(calendarIntent, REQUEST_CALENDAR);
				}
				break;

			// There is no break here, so a pension purchase link falls through and is handled like
			// an ordinary purchase.
			case UrlParser.TYPE_PURCHASE_PENTION:
				Logger2.e("TYPE_PURCHASE_PENTION");

			case UrlParser.TYPE_PURCHASE:
				Logger2.e("TYPE_PURCHASE");

				intent = new Intent(DetailActivity.this, PurchaseActivity.class);

				// For ST, the first cart room's future_date is appended when set: link L becomes
				// L&future_date=D.
				if ("ST".equalsIgnoreCase(serviceType)) {
					String future_date = views.itemVOs.get(0).room.future_date;

					if (!TextUtils.isEmpty(future_date)) {
						url += "&future_date=" + future_date;
					}
				}

				intent.putExtra("INTENT_URL", url);

				// The purchase screen's result ends this screen on success, or resets the cart and
				// page otherwise.
				startActivityForResult(intent, REQUEST_RESERVATION);

				return true;

			case UrlParser.TYPE_STANDBY:
				Logger2.e("TYPE_STANDBY");

				// Standby restarts from the splash screen, clearing this screen and any above the
				// splash in the back stack.
				intent = new Intent(DetailActivity.this, SplashActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

				finish();

				return true;

			case UrlParser.TYPE_COPY_ADDRESS:
				Logger2.e("TYPE_COPY_ADDRESS");

				uri = Uri.parse(url);

				String text = uri.getQueryParameter("text");

				Logger2.e("addr:" + text);

				if (!TextUtils.isEmpty(text)) {
					// Before Honeycomb only the older text ClipboardManager exists; newer versions
					// use ClipData. The toast shows the page-supplied msg parameter.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(text);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

						ClipData clip = ClipData.newPlainText("Copied Text", text);

						clipboard.setPrimaryClip(clip);
					}

					String msg = uri.getQueryParameter("msg");

					Toast.makeText(DetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}

				break;

			case UrlParser.TYPE_OTHER:
				Logger2.e("TYPE_OTHER");

				// Any other external link is handed to whichever app handles ACTION_VIEW for it.
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);

				break;

			default:
				Logger2.e("default|TYPE_NONE");

				// Any unclassified link clears soldOut. It then either switches to another
				// product, starts the booking date reset, or loads the link in place. In every
				// case the cart is cleared afterwards.
				soldOut = false;
				views.setPurchaseButtonFromSoldout();

				uri = Uri.parse(url);

				String pcode_other = uri.getQueryParameter("pcode");

				Logger2.e("orig pcode:" + pcode + ", other:" + pcode_other);

				// 다른 상품의 링크를 눌렀을 경우
				if (!TextUtils.isEmpty(pcode_other) && !pcode.equals(pcode_other)) {
					// Switching product in place. The fields onCreate set up are derived again
					// from this link, the same analytics, wish and push requests are repeated, and
					// the link is loaded into the same WebView.
					currentUrl = url;

					// Here the title comes from the item_name parameter, not from
					// UrlParser.getTitle as in onCreate.
					itemName = uri.getQueryParameter("item_name");

					pcode = pcode_other;

					String cuid = uri.getQueryParameter("cuid");

					Logger2.e("cuid:" + cuid);

					serviceType = uri.getQueryParameter("service_type");

					Logger2.e("service_type:" + serviceType);

					if (TextUtils.isEmpty(serviceType)
							|| !"DDNAYO".equalsIgnoreCase(serviceType)) {
						serviceType = "ST";

						views.stnv_detail_top.init(STNaviView.DETAIL, itemName);
					} else {
						serviceType = "DDNAYO";

						views.stnv_detail_top.init(STNaviView.DETAIL_DDNAYO, itemName);
					}

					TorsaRixApp application = (TorsaRixApp) getApplication();
					Tracker appTracker;
					ProductAction action;
					Product builder;

					appTracker = application.getTracker(TrackerType.APP_TRACKER);

					builder = new Product()
							.setId(pcode)
							.setName(itemName)
							.setCategory(cuid);
					action = new ProductAction("click")
							.setProductActionList("국내상품 리스트");

					HitBuilders.HitBuilder hitBuilder = new HitBuilders.ScreenViewBuilder()
							.addProduct(builder)
							.setProductAction(action);
					appTracker.setScreenName(getResources().getString(R.string.analytics_screen_korea_detail));
					appTracker.send(hitBuilder.build());

					((TorsaRixApp) getApplication()).getTracker(TrackerType.APP_TRACKER);

					builder = new Product()
							.setId(pcode)
							.setName(itemName)
							.setCategory(cuid);
					action = new ProductAction("detail")
							.setProductActionList("국내상품 리스트");

					hitBuilder = new HitBuilders.ScreenViewBuilder()
							.addProduct(builder)
							.setProductAction(action);
					appTracker.setScreenName(getResources().getString(R.string.analytics_screen_korea_detail));
					appTracker.send(hitBuilder.build());

					view.loadUrl(currentUrl);

					String userId = "";

					if (UserSession.getsInstance().isLogOn()) {
						userId = UserSession.getsInstance().getUserId();

						WishStatusRequest request = new WishStatusRequest(DetailActivity.this, new ResponseListener() {
							@Override
							public void onNetworkFinished(NetworkTask task, final int status,
									final Object obj) {
								if (status == 1) {
									final String result = (String) obj;
									Logger2.d("result:" + result);

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if ("Y".equalsIgnoreCase(result)) {
												views.stnv_detail_top.setDetailWishImage(R.drawable.topbar_ic_wishlist_active);
											} else {
												views.stnv_detail_top.setDetailWishImage(R.drawable.topbar_ic_wishlist_dis);
											}
										}
									});
								}
							}
						});

						request.setData(UrlParser.getArgument(currentUrl, "pcode"), UserSession.getsInstance().getCookie());
						RequestDispatcher.getInstance().add(request);
					} else {
						views.stnv_detail_top.setDetailWishImage(R.drawable.topbar_ic_wishlist_dis);
					}

					PushProductRequest request = new PushProductRequest(new ResponseListener() {
						@Override
						public void onNetworkFinished(NetworkTask task, final int status,
								final Object obj) {
							final String result = (String) obj;
							Logger2.d("msg:" + result);
						}
					});

					request.setData(DeviceUtil.getDeviceId(DetailActivity.this), pcode, userId);
					RequestDispatcher.getInstance().add(request);
				} else {
					String scheme = uri.getScheme();
					String host = uri.getHost();
					String typeUri = uri.getQueryParameter("type");

					// An app-scheme booking link with type=reset reopens the range calendar,
					// seeded with dates parsed by HotelBookingParams. Other such links that have a
					// type do nothing. Every other link is loaded in place.
					if ("torsarix".equals(scheme)
							&& "booking.com".equals(host)
							&& !TextUtils.isEmpty(typeUri)) {
						if ("reset".equals(typeUri)) {
							String url_copy = currentUrl;

							// The previous page's URL is preferred as the date source, unless it
							// is empty or is itself a booking link.
							if (!previousUrl.isEmpty() && !previousUrl.startsWith("torsarix://booking")) {
								url_copy = previousUrl;
							}

							HotelBookingParams bookingParams = new HotelBookingParams(itemName, url_copy);

							String bookingCheckIn 	= bookingParams.checkIn;
							String bookingCheckOut 	= bookingParams.checkOut;

							Intent calendarIntent = new Intent(DetailActivity.this, CalendarActivity.class);
							calendarIntent.putExtra("TWO_HOUR_TODAY", true);
							if ("ST".equalsIgnoreCase(serviceType)) {
								calendarIntent.putExtra("MAX_MONTH", 11);
							} else {
								calendarIntent.putExtra("MAX_MONTH", 3);
							}
							calendarIntent.putExtra("CHECK_IN", bookingCheckIn);
							calendarIntent.putExtra("CHECK_OUT", bookingCheckOut);

							startActivityForResult(calendarIntent, REQUEST_CALENDAR_BOOKINGCOM);
						}
					} else {
						view.loadUrl(url);
					}
				}

				// Any unclassified link drops the selection, including a plain in-page load,
				// because the new page starts without selected options.
				views.itemVOs.clear();

				break;
			}

			// Refreshes the list after every case that breaks, since many of them change the cart.
			views.mDetailAdapter.notifyDataSetChanged();

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown again for each new load; onProgressChanged hides it.
			views.pb_detail_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger2.d("URL:" + url);

			if ("torsarix://finish".equalsIgnoreCase(url)) {
				finish();
			} else {
				// Cookies for the finished page's URL are kept for UpdateCountRequest. Only
				// whether any exist is logged.
				cookies = CookieManager.getInstance().getCookie(url);
				Logger2.d("cookies:" + (TextUtils.isEmpty(cookies) ? "none" : "present"));
			}
		}

		@Override
		public void onReceivedHttpError(WebView view,
                                        WebResourceRequest request, WebResourceResponse errorResponse) {
			// HTTP error responses are only logged; the page stays as the WebView rendered it.
			super.onReceivedHttpError(view, request, errorResponse);
			Logger2.d("errorResponse:" + errorResponse.toString());
		}

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The default handling cancels the load for any certificate error. The error is only
            // logged.
            super.onReceivedSslError(view, handler, error);
            Logger2.d("getErrorCode:" + error.getPrimaryError());
            Logger2.d("getDescription:" + error.toString());

            Logger2.d("SslError:", SslError.class, "",  error.getPrimaryError());
        }

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The int-code callback is the older form; the WebResourceRequest overload below is
			// delivered on API 23 and later. Both only log.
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
    }
}
