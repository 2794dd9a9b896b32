/*
 * Customer-center menu screen whose navigation bar closes it and whose rows each start another
 * screen. One row opens a messenger URI with ACTION_VIEW, and another asks for confirmation in a
 * dialog before opening the phone dialer. Three rows open CommonViewActivity with the same four
 * extras, differing only in type code, title and ServiceUrls address. onStart and onStop report
 * the activity to Google Analytics.
 */
package com.torsarix.android.views.sidemenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.torsarix.android.R;
import com.torsarix.android.apps.common.ServiceUrls;
import com.torsarix.android.views.common.CommonViewActivity;
import com.torsarix.android.views.widget.STNaviView;

public class CustomerCenterActivity extends Activity {
	public STNaviView stnv_customer_center_top;
	
	private RelativeLayout cacaoLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout contactLayout;

	private RelativeLayout notiPersonalLayout;
	private RelativeLayout notiUseLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_center);

		stnv_customer_center_top = (STNaviView) findViewById(R.id.stnv_customer_center_top);
		// In POPUP style, any click on the bar simply finishes this activity.
		stnv_customer_center_top.init(STNaviView.POPUP,
				"고객센터");
		stnv_customer_center_top
				.setOnClickListener(new STNaviView.OnNaviClickListener() {

					@Override
					public void onClicked(View v, int viewType, int clickType) {
						finish();
					}

				});
		
		cacaoLayout = (RelativeLayout)findViewById(R.id.rl_customer_center_cacao);
		cacaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW lets whichever installed app handles this URI open it; there is no
                // chooser or fallback here.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://goto.kakao.com/@예시몰"));
                startActivity(intent);
            }
        });
		
		
		phoneLayout =  (RelativeLayout)findViewById(R.id.rl_customer_center_phone);
		phoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Confirms first, because tapping the row would otherwise switch straight to the
				// dialer.
				AlertDialog.Builder builder = new AlertDialog.Builder(CustomerCenterActivity.this);
		        builder.setTitle(R.string.setting_customer_center_call_title);
		        builder.setMessage(R.string.setting_customer_center_call_message); // Dialog 본문 설정
		        builder.setNegativeButton(R.string.setting_customer_center_call_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss(); // Dialog 닫기
		            }
		        });
		        builder.setPositiveButton(R.string.setting_customer_center_call_call, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss(); // Dialog 닫기
		                try {
		                    // ACTION_DIAL only opens the dialer with the number filled in; the
		                    // user still places the call.
		                    Intent intent = new Intent(Intent.ACTION_DIAL);
		                    intent.setData(Uri.parse("tel:07000000000"));
		                    startActivity(intent);
		                } catch (Exception err) {
		                	err.printStackTrace();
		                    Toast.makeText(CustomerCenterActivity.this, "전화통화가 가능한지 확인 하세요.",
		                            Toast.LENGTH_SHORT).show();
		                }
		            }
		        });
		        AlertDialog alertDemo = builder.create(); // alert 생성
		        alertDemo.show(); // alert 화면에 보여주기
			}
		});
		
		contactLayout = (RelativeLayout)findViewById(R.id.rl_customer_center_contact);
		contactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                // All three CommonViewActivity launches send INTENT_TYPE, INTENT_TITLE, INTENT_URL
                // and INTENT_LOGIN set to false. Here the type is 6100 and the URL is
                // ServiceUrls.CONTACT.
                Intent intent = new Intent(CustomerCenterActivity.this, CommonViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("INTENT_TYPE", 6100);
                intent.putExtra("INTENT_TITLE", "제휴문의");
                intent.putExtra("INTENT_URL", ServiceUrls.CONTACT);
                intent.putExtra("INTENT_LOGIN", false);
                startActivity(intent);

			}
		});

        notiPersonalLayout =(RelativeLayout)findViewById(R.id.rl_customer_center_noti_persional);
        notiPersonalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerCenterActivity.this, CommonViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 6101 paired with ServiceUrls.NOTI_PERSIONAL.
                intent.putExtra("INTENT_TYPE", 6101);
                intent.putExtra("INTENT_TITLE", "개인정보취급방침");
                intent.putExtra("INTENT_URL", ServiceUrls.NOTI_PERSIONAL);
                intent.putExtra("INTENT_LOGIN", false);
                startActivity(intent);
            }
        });

        notiUseLayout = (RelativeLayout)findViewById(R.id.rl_customer_center_noti_use);
        notiUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerCenterActivity.this, CommonViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 6102 paired with ServiceUrls.NOTI_USE.
                intent.putExtra("INTENT_TYPE", 6102);
                intent.putExtra("INTENT_TITLE", "이용약관");
                intent.putExtra("INTENT_URL", ServiceUrls.NOTI_USE);
                intent.putExtra("INTENT_LOGIN", false);
                startActivity(intent);
            }
        });
		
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
	
	@Override
	protected void onStart() {
		super.onStart();
		// Report the activity start to Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Matches reportActivityStart in onStart, so analytics sees each visible period as a
		// start/stop pair.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
}
