/*
 * Shows share options for one product and lets the user send it by text message or as a Kakao feed
 * message. onCreate reads the product code and image path from the launching intent, wires the
 * buttons through ShareButtons, then queues a ShareRequest whose callback stores the returned
 * ShareInfo and, on the UI thread, hides the progress bar and clears isCanFinish. The click
 * handler reads that shared state: the SMS option needs mInfo and the Kakao option needs the flag
 * cleared. The order in onCreate matters, because ShareButtons looks up views set by
 * setContentView and the callback uses mButtons.
 */
package com.torsarix.android.views.detail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.SocialObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.AppConstants;
import com.torsarix.android.apps.common.ServerUrls;

import app.data.AnalyticsTracker;
import app.api.request.ShareRequest;
import app.log.Logger2;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

import java.text.DecimalFormat;

public class ShareActivity extends Activity {

	/**
	 * Tag for the Log.i call in the SMS branch.
	 */
	private String logTag = "ShareActivity";

	/**
	 * Set by the request callback only when errorCode is 1, so it stays null after a failed
	 * request.
	 */
	private ShareRequest.ShareInfo mInfo;
	/**
	 * Created in onCreate right after the layout is set; the request callback reaches the progress
	 * bar through it.
	 */
	private ShareButtons         mButtons;
    // true while the share info is still being loaded
    private boolean              isCanFinish = true;

    /**
     * Replaced in onCreate by the "CODE" extra, which is sent as the request data and put into the
     * Kakao launch parameters.
     */
    private String productCode = "";
    /**
     * Replaced in onCreate by the "IMAGE" extra, which is appended to AppConstants.LINK_URL for
     * the Kakao image.
     */
    private String imgPath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

        AnalyticsTracker.sendScreen(R.string.analytics_screen_share);

		// Must come after setContentView, since the constructor calls findViewById, and before the
		// request is queued, since the callback uses it.
		mButtons = new ShareButtons();

        Intent intent =  getIntent();
        productCode = intent.getStringExtra("CODE");
        imgPath = intent.getStringExtra("IMAGE");

        // Reset before the request so the Kakao button stays inactive until the callback runs.
        isCanFinish = true;

        ShareRequest request = new ShareRequest(this, new ResponseListener() {
            @Override
            public void onNetworkFinished(NetworkTask task, int errorCode, Object data) {

                // errorCode 1 marks success, and only then is data cast to ShareInfo.
                if (errorCode == 1) {

                    mInfo = (ShareRequest.ShareInfo) data;
                    Logger2.d("name:" + mInfo.name);
                    Logger2.d("price:" + mInfo.price);
                    // The server message uses '#' as a line break; the Kakao description applies
                    // the same replacement.
                    Logger2.d("msg:" + mInfo.msg.replace("#", "\n"));
                }

                // Views are changed on the UI thread only, and this runs for every errorCode, so
                // the spinner hides once the request ends either way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isCanFinish = false;
                        mButtons.pb_share_progress.setVisibility(View.GONE);
                    }
                });
            }
        });

        // The product code is the request's payload; the dispatcher runs it and calls the listener
        // above.
        request.setData(productCode);
        RequestDispatcher.getInstance().add(request);
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees this screen's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

	/**
	 * Looks up the option rows and the progress bar, and handles every click for them.
	 */
	private class ShareButtons implements View.OnClickListener {
		public RelativeLayout rl_share_top_close;
		public RelativeLayout rl_share_content_sms;
		public RelativeLayout rl_share_content_kakao;
		public RelativeLayout rl_share_content_facebook;
        public ProgressBar pb_share_progress;


		public ShareButtons() {
			rl_share_top_close       = (RelativeLayout) ShareActivity.this.findViewById(R.id.rl_share_top_close);
			rl_share_content_sms      = (RelativeLayout) ShareActivity.this.findViewById(R.id.rl_share_content_sms);
			rl_share_content_kakao    = (RelativeLayout) ShareActivity.this.findViewById(R.id.rl_share_content_kakao);
			rl_share_content_facebook = (RelativeLayout) ShareActivity.this.findViewById(R.id.rl_share_content_facebook);
            pb_share_progress = (ProgressBar)ShareActivity.this.findViewById(R.id.pb_share_progress);

			rl_share_top_close.setOnClickListener(this);
			rl_share_content_sms.setOnClickListener(this);
			rl_share_content_kakao.setOnClickListener(this);
			rl_share_content_facebook.setOnClickListener(this);

            // Stays visible until the request callback hides it.
            pb_share_progress.setVisibility(View.VISIBLE);

            // The Facebook row is hidden, and its click case does nothing.
            rl_share_content_facebook.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_share_top_close:
					ShareActivity.this.finish();
					break;
				case R.id.rl_share_content_sms:
                        // Without share info there is nothing to put in the message, so the click
                        // is ignored.
                        if (mInfo == null) {
                            break;
                        }

                        try {
                            String price = "";

                            // An empty price leaves price as "", so the message shows empty
                            // brackets.
                            if(mInfo.price.isEmpty() != true){

                                 // Groups digits by thousands, so 1234567 becomes "1,234,567"; a price
                                 // that is not a whole int is shown as the server sent it.
                                 DecimalFormat formatter = new DecimalFormat("###,###");

                                 try {
                                     // "12900" gives "12,900"; "12,900" or "2147483648", which is
                                     // beyond int range, throws and is shown as sent.
                                     int priceNumber = Integer.parseInt(mInfo.price);


                                     price = formatter.format(priceNumber);
                                 } catch (NumberFormatException e) {
                                     price = mInfo.price;
                                 }

                            }

                            // The message embeds the product name and formatted price in brackets,
                            // followed by a product link.
                            String msg = "[오늘의특가]\n오늘의 할인을 내일로 미루지 마!\n지금만 [" + mInfo.name + "][" + price +"]원에 살수 있대~~";

                            msg += "\n\n친구가 추천하는 상품확인 >> \n" + "http://home.shop.example/app.php";

                            try {
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                // SMS apps read the text from "sms_body", other apps from
                                // EXTRA_TEXT; the chooser lists every app that handles text/plain.
                                sendIntent.putExtra("sms_body", msg);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                                sendIntent.setType("text/plain");
                                // The chooser is titled with the app name.
                                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));

                                // The screen closes once the chooser has been launched.
                                ShareActivity.this.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }catch (ActivityNotFoundException a){
                            Log.i(logTag, "Sms Error ____ " + a);
                        }

					break;
				case R.id.rl_share_content_kakao:
                    // Only after the request callback has cleared the flag.
                    if (isCanFinish != true) {
                        try {
                            String url = AppConstants.LINK_URL + imgPath;

                            // Builds a feed whose content has the product name as its title, the
                            // image URL drawn at 341 by 227, the server message as its description
                            // and a link to ServerUrls.HOST_URL. The social counts are fixed at
                            // 10, 20, 30 and 40, and one button carries the product code, image
                            // path and name as launch parameters for the Android and iOS apps.
                            FeedTemplate params = FeedTemplate
                                    .newBuilder(ContentObject.newBuilder(
                                            mInfo.name,
                                            url,
                                            LinkObject
                                                    .newBuilder()
                                                    .setWebUrl(ServerUrls.HOST_URL)
                                                    .setMobileWebUrl(ServerUrls.HOST_URL)
                                                    .build())
                                            .setImageHeight(227)
                                            .setImageWidth(341)
                                            .setDescrption(mInfo.msg.replace("#", "\n"))
                                            .build())
                                    .setSocial(SocialObject.newBuilder().setLikeCount(10).setCommentCount(20)
                                            .setSharedCount(30).setViewCount(40).build())
                                    .addButton(new ButtonObject("앱으로 이동", LinkObject.newBuilder()
                                            .setWebUrl(ServerUrls.HOST_URL)
                                            .setMobileWebUrl(ServerUrls.HOST_URL)
                                            .setAndroidExecutionParams("pcode=" + productCode + "&main_img=" + imgPath + "&item_name=" + mInfo.name)
                                            .setIosExecutionParams("pn=product.view&pcode=" + productCode + "&main_img=" + imgPath + "&item_name=" + mInfo.name)
                                            .build()))
                                    .build();

                            // The send runs asynchronously. Failures are only logged, success does
                            // nothing, and unlike the SMS option the screen stays open.
                            KakaoLinkService.getInstance().sendDefault(ShareActivity.this, params, new ResponseCallback<KakaoLinkResponse>() {
                                @Override
                                public void onFailure(ErrorResult errorResult) {
                                    Logger.e(errorResult.toString());
                                }

                                @Override
                                public void onSuccess(KakaoLinkResponse result) {
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

					break;
				case R.id.rl_share_content_facebook:
					break;
			}
		}
	}
}
