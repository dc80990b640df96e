/*
 * Shows the result of a payment response on the reservation screen. onCreate loads the layout,
 * creates an IWXAPI and hands it the launching intent, and onNewIntent does the same for later
 * intents. The callback onResp then rewrites the two result text views with success or failure
 * strings. The back button and the hardware back key both go through returnHomePage, which opens
 * XstabActivity with fixed extras and closes this screen.
 */
package com.solravik.xs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.ui.XstabActivity;
import com.solravik.xs.util.BitmapUtil;
import com.solravik.xs.util.ScreenManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * 预订返回
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "com.solravik.activity.wxapi.WXPayEntryActivity";

	private IWXAPI api;

	private LinearLayout hotelReservationLayout;// 预定结果整个布局
	private LinearLayout lineReserveTop;// 预定顶部线隐藏
	private LinearLayout lineReserveMid;// 预定中间线隐藏

	private TextView hotelReservationSuccessTv;// 顶部预定文字显示
	private TextView tvHotelSucc;// 底部预定文字显示
	private Button btnShareFriends;// 分享好友
	private Button backHomeBtn;
	private Intent mIntent;// intent

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_reservation);

		// handleIntent runs before initView, so weixinpaysucc and weixinpayfail look up their text
		// views themselves and do not depend on fields set in initView; setContentView above must
		// come first so those lookups find the views.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it instead of the one that first
		// launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests are ignored; only responses change the screen.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: WeChat pay command type
		if (resp.getType() == 5) {
			// Only errCode 0 counts as success; every other code shows the failure text.
			if (resp.errCode == 0) {
				weixinpaysucc();
			} else {
				weixinpayfail();
			}
		} else {
			// Any response of another type is also shown as a failure.
			weixinpayfail();
		}

	}

	/**
	 * Only the success path records an analytics event; the failure path sends none.
	 */
	private void weixinpaysucc() {
		MobclickAgent.onEvent(this, "WeixinPaySuccess");
		hotelReservationSuccessTv = (TextView) findViewById(R.id.hotel_reservation_success);
		tvHotelSucc = (TextView) findViewById(R.id.hotel_reservation_succ);
		hotelReservationSuccessTv.setText(getString(R.string.weixin_reservation_success));
		tvHotelSucc.setText(getString(R.string.send_sms_to_user));
	}

	private void weixinpayfail() {

		hotelReservationSuccessTv = (TextView) findViewById(R.id.hotel_reservation_success);
		tvHotelSucc = (TextView) findViewById(R.id.hotel_reservation_succ);
		hotelReservationSuccessTv.setText(getString(R.string.weixin_reservation_fail));
		tvHotelSucc.setText(getString(R.string.weixin_reservation_ff));
	}

	private void initView() {
		hotelReservationLayout = (LinearLayout) findViewById(R.id.hotel_reservation_layout);
		lineReserveTop = (LinearLayout) findViewById(R.id.line_reserve_top);
		lineReserveMid = (LinearLayout) findViewById(R.id.line_reserve_mid);
		// Both divider layouts are hidden on every launch, whatever the result.
		lineReserveTop.setVisibility(View.GONE);
		lineReserveMid.setVisibility(View.GONE);

		hotelReservationLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));
		hotelReservationSuccessTv = (TextView) findViewById(R.id.hotel_reservation_success);
		tvHotelSucc = (TextView) findViewById(R.id.hotel_reservation_succ);

		backHomeBtn = (Button) findViewById(R.id.back_home_btn);
		backHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnHomePage();
			}
		});

		btnShareFriends = (Button) findViewById(R.id.btn_order_share);
		// This handler only logs an analytics event and starts no share action.
		btnShareFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(WXPayEntryActivity.this, "ShareNew");
			}
		});

		mIntent = getIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final boolean result;
		switch (keyCode) {
		// Returning true stops the default back handling, so the back key takes the same home path
		// as the button.
		case KeyEvent.KEYCODE_BACK:
			returnHomePage();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void returnHomePage() {
		{
			mIntent = new Intent(WXPayEntryActivity.this, XstabActivity.class);

			Bundle extras = new Bundle();
			extras.putString("hotelName", "");
			// When openLocationDefault is set, the city name stays empty; otherwise the localized
			// beijing string is sent. cityId and provinceId are "1" in both cases.
			if (App.openLocationDefault)
			{
				extras.putString("cityName", "");
			}
			else
			{
				extras.putString("cityName", getString(R.string.beijing));
			}
			extras.putString("cityId", "1");
			extras.putString("provinceId", "1");

			mIntent.putExtras(extras);

			startActivity(mIntent);
		}
		// startActivity is called before finish and the ScreenManager call, so the home screen
		// launch is issued before this screen closes.
		finish();
		ScreenManager.getScreenManager().exitAllActivity();
	}

	@Override
	protected void onDestroy(){

		super.onDestroy();
	}

}
