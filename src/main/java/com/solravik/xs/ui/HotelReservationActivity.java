/*
 * Shows the confirmation screen for a finished hotel booking, filled from the launching intent's
 * extras and the app-wide check-in and departure dates. It also offers three actions: sharing,
 * adding the booking as a pass, and, on matching phones, adding it to a wallet app. Each upload
 * runs on a new thread (aliPassTask or samSungTask), stores its reply in a field and posts a code
 * to mHandler, which updates the UI on the main thread. The fields stop, extras and the two
 * loading dialogs are shared by the click handlers, the worker threads and the handler.
 * initAliPass or initSamsung must run before the matching task, because each task only reads the
 * object those methods build.
 */
package com.solravik.xs.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.AliPassNet;
import com.solravik.xs.net.SamsungWalletNet;
import com.solravik.xs.onekeyshare.OnekeyShare;
import com.solravik.xs.pojo.SolravikAlipass;
import com.solravik.xs.pojo.SamSungWallet;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.BitmapUtil;
import com.solravik.xs.util.DateUtil;
import com.solravik.xs.util.EventHandler;
import com.solravik.xs.util.NetworkManager;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.StringUtil;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 酒店预订成功界面
 */

public class HotelReservationActivity extends Activity implements OnClickListener {

	private static final String TAG = "HotelReservationActivity";

	private LinearLayout hotelReservationLayout;
	private TextView hotelReservationSuccessTv;
	private TextView bookHotelNameTv;
	private TextView bookHotelDateTv;
	private TextView bookHotelRoomTv;
	private TextView bookHotelPriceTv;
	private TextView checkInPeopleNameTv;
	private TextView checkInPeoplePhoneTv;
	private TextView checkInAddressTv;
	private TextView checkInPeopleSexTv;
	private TextView checkInTimeTv;
	private Button backHomeBtn, btnShareFriends, btnAddAliPass;

	private Intent mIntent;
	private Bundle extras;
	private SolravikAlipass solravikAlipass;
	private String ticketId;
	private SolravikLoadingDialog aliPassDialog;
	private SamsungWalletNet samsungNet;
	/**
	 * Set by closing or cancelling either loading dialog so that mHandler drops a late reply; each
	 * task clears it again when it starts.
	 */
	private boolean stop = false;
	private AliPassNet aliPassNet;
	/**
	 * Raw reply from the pass upload; mHandler treats exactly "T" as success and any other
	 * non-null text as failure.
	 */
	private String aliPassResult;
	private SamSungWallet samData;
	private String samsungResult;

	private Button btnAddSamsung;
	private SolravikLoadingDialog samDialog;
	/**
	 * Runs on the main thread and receives one of three codes from the worker threads: 1 for a
	 * pass reply, 2 for no network or a null reply from either upload, and 3 for a wallet reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (stop) {
				return;
			}
			switch (msg.what) {
			case 1:
				// Each case first dismisses whichever loading dialog is open, so the spinner never
				// stays up once a code arrives.
				closeProgress();
				if (aliPassResult.equals("T")) {
					EventHandler.showDialogNotDismiss(
							HotelReservationActivity.this,
							getString(R.string.tips),
							getString(R.string.alipass_add_success),
							R.drawable.infoicon);
				} else {
					EventHandler.showDialogNotDismiss(
							HotelReservationActivity.this,
							getString(R.string.tips),
							getString(R.string.alipass_add_failed),
							R.drawable.infoicon);
				}
				break;
			case 2:
				closeProgress();
				EventHandler.showDialogNotDismiss(HotelReservationActivity.this,
						getString(R.string.tips), getString(R.string.network_error),
						R.drawable.infoicon);
				break;
			case 3:
				closeProgress();
				try {
					Utility.log(TAG, samsungResult);
					// The wallet reply is JSON; only a "ticketId" key counts as success, and a
					// missing key or unparsable text both show the failure dialog.
					JSONObject json_result = new JSONObject(samsungResult);
					if (json_result.has("ticketId")) {
						String ticketId = json_result.getString("ticketId");
						// Saving the id under the order number lets init go straight to the view
						// button the next time this booking is opened.
						BaseFunction.SaveSamsungTicketId(HotelReservationActivity.this, extras.getString("ordernumber"),ticketId);
						EventHandler.showDialogNotDismiss(
								HotelReservationActivity.this,
								getString(R.string.tips),
								getString(R.string.samsung_add_success),
								R.drawable.infoicon);
						download_ticket(ticketId);
						// Rebinds the wallet button so that later taps open the ticket instead of
						// uploading it again.
						view_samsung(ticketId);
					} else {
						EventHandler.showDialogNotDismiss(
								HotelReservationActivity.this,
								getString(R.string.tips),
								getString(R.string.samsung_add_failed),
								R.drawable.infoicon);
					}
				} catch (Exception e) {
					Utility.log(TAG,e.toString());
					EventHandler.showDialogNotDismiss(
							HotelReservationActivity.this,
							getString(R.string.tips),
							getString(R.string.samsung_add_failed),
							R.drawable.infoicon);
				}
				break;
			}
		}
	};

	/**
	 * Worker-thread body: the reply is written to aliPassResult before the message is sent, so the
	 * handler reads a value that is already set.
	 */
	private Runnable aliPassTask = new Runnable() {
		public void run() {
			stop = false;
			if (aliPassNet == null) {
				aliPassNet = AliPassNet.getInstance();
			}
			// With no connection the upload is skipped and code 2 shows the network error.
			if (NetworkManager.noNetworking(HotelReservationActivity.this)) {
				mHandler.sendEmptyMessage(2);
			} else {

				aliPassResult = aliPassNet.sendAli(solravikAlipass);
				Utility.system(TAG, aliPassResult);
				if (aliPassResult == null) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}
	};
	/**
	 * Same flow as aliPassTask for the wallet upload, but a non-null reply is sent as code 3.
	 */
	private Runnable samSungTask = new Runnable() {
		public void run() {
			stop = false;
			if (samsungNet == null) {
				samsungNet = SamsungWalletNet.getInstance();
			}
			if (NetworkManager.noNetworking(HotelReservationActivity.this)) {
				mHandler.sendEmptyMessage(2);
			} else {
				samsungResult = samsungNet.sendSam(samData);
				Utility.system(TAG, samsungResult);
				if (samsungResult == null) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(3);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_reservation);
		Utility.log(TAG, "onCreate");
		// Registers this screen so that returnHomePage's exitAllActivity can close it along with
		// the rest of the stack.
		ScreenManager.getScreenManager().pushActivity(this);
		init();
	}

	private void init() {

		// The views are looked up first because the text filling below writes into them.
		initView();
		mIntent = getIntent();
		extras = mIntent.getExtras();
		try {
			hotelReservationSuccessTv.setText(String.format(
					getString(R.string.hotel_reservation_success),
					extras.getString("ordernumber")));
			bookHotelNameTv.setText(extras.getString("hotelname"));
			// The night count shown after the date range is the day difference between the
			// app-wide check-in and departure dates.
			int betweenDays = DateUtil.daysBetween(
					DateUtil.getCalendar(App.checkInDate),
					DateUtil.getCalendar(App.departureDate));
			bookHotelDateTv.setText(App.checkInDate
					+ getString(R.string.time_to_time)
					+ App.departureDate 
					+ String.format(
							getString(R.string.check_in_days),
							betweenDays));
			bookHotelRoomTv.setText(extras.getString("room") + "（"
					+ extras.getString("nights") + "）");
			bookHotelPriceTv.setText(extras.getString("price"));
			checkInPeopleNameTv.setText(extras.getString("name"));
			checkInPeoplePhoneTv.setText(extras.getString("phone"));
			checkInAddressTv.setText(extras.getString("address"));
			// "F" shows the female label and any other value shows the male one. A missing value
			// throws, which skips the check-in time below because it comes later in the same try.
			checkInPeopleSexTv
					.setText(extras.getString("sex").equals("F") ? getString(R.string.female): getString(R.string.man));
			checkInTimeTv.setText(extras.getString("checkintime"));
		} catch (Exception e1) {
			Utility.log(TAG,e1.getMessage());
		}

		btnAddSamsung = (Button)findViewById(R.id.btn_samsung);
		// The wallet button stays hidden unless the device model passes isBelongSamsung.
		btnAddSamsung.setVisibility(View.GONE);
		if(BaseFunction.isBelongSamsung(Build.MODEL)){	//判斷是否是三星手機
			btnAddSamsung.setVisibility(View.VISIBLE);
			if(BaseFunction.isPackageInstalled(this, "com.sec.android.wallet")){
				// An empty stored id means this order has not been uploaded, so the button starts
				// the upload; otherwise it only opens the existing ticket.
				ticketId = BaseFunction.GetSamsungTicketId(this,extras.getString("ordernumber"));
				if(ticketId.equals("")){
					btnAddSamsung.setBackgroundResource(R.drawable.xml_btn_sumsung_load);
					btnAddSamsung.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							initSamsung();
							showSamDialog();
						}
					});
				}else{
					view_samsung(ticketId);
				}
			}else{
				// The wallet app is missing, so the button offers a download. It uses the store
				// app's own link when that app is installed and a web store page otherwise.
				btnAddSamsung.setBackgroundResource(R.drawable.xml_btn_samsung_down);
				if(BaseFunction.isPackageInstalled(this, "com.sec.android.app.samsungapps")){
					btnAddSamsung.setOnClickListener(new OnClickListener(){

						public void onClick(View v) {
							Intent intent =new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet");
							intent.setData(content_url);
							startActivity(intent);
						}

					});
				}else{
					btnAddSamsung.setOnClickListener(new OnClickListener(){

						public void onClick(View v) {
							Intent intent =new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.sec.android.wallet");
							intent.setData(content_url);
							startActivity(intent);
						}

					});
				}
			}
		}
	}

	/** 下载Ticket */
	private void download_ticket(String ticketIdString) {

        // The explicit component sends the intent to the wallet app's ticket-download screen
        // rather than letting the system pick a handler.
        Intent intent = new Intent();
        intent.setComponent(
                new ComponentName("com.sec.android.wallet","com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity") 
        );
        intent.putExtra("TICKET_ID", ticketIdString);
        // The current time in milliseconds gives each request a distinct bounce value.
        intent.putExtra("BOUNCE_ID", ""+System.currentTimeMillis());
        intent.putExtra("RESULT_ACTION", "com.sample.partners.action.DOWNLOAD_TICKET_RESULT");

        startActivity(intent);

	}
	/** 查看Ticket */
	private void view_samsung(final String ticketIdStr) {
		// Swaps the button to its "view" look and replaces any earlier listener, so an upload can
		// no longer start from this button.
		btnAddSamsung.setBackgroundResource(R.drawable.xml_btn_samsung_view);
		btnAddSamsung.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setComponent(
						new ComponentName("com.sec.android.wallet","com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity") 
						);
				intent.putExtra("TICKET_ID", ticketIdStr);
				intent.putExtra("BOUNCE_ID", ""+System.currentTimeMillis());
				intent.putExtra("RESULT_ACTION", "com.sample.partners.action.VIEW_TICKET_RESULT");

				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the analytics call in onPause so that this screen's visible time is tracked.
		MobclickAgent.onResume(this);
		App.restart(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		TextView tv_head_title = (TextView) findViewById(R.id.ind_hotel_order)
				.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.hotel_reservation));
		hotelReservationLayout = (LinearLayout) findViewById(R.id.hotel_reservation_layout);
		hotelReservationLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));
		hotelReservationSuccessTv = (TextView) findViewById(R.id.hotel_reservation_success);
		bookHotelNameTv = (TextView) findViewById(R.id.book_hotel_name_tv);
		bookHotelDateTv = (TextView) findViewById(R.id.book_hotel_date_tv);
		bookHotelRoomTv = (TextView) findViewById(R.id.book_hotel_room_tv);
		bookHotelPriceTv = (TextView) findViewById(R.id.pay_at_hotel_tv);
		checkInPeopleNameTv = (TextView) findViewById(R.id.check_in_people_name_tv);
		checkInPeoplePhoneTv = (TextView) findViewById(R.id.check_in_people_phone_tv);
		checkInAddressTv = (TextView) findViewById(R.id.check_hotel_address_tv);
		checkInPeopleSexTv = (TextView) findViewById(R.id.check_in_people_sex_tv);
		checkInTimeTv = (TextView) findViewById(R.id.check_in_time_tv);
		backHomeBtn = (Button) findViewById(R.id.back_home_btn);
		backHomeBtn.setOnClickListener(this);

		btnAddAliPass = (Button) findViewById(R.id.btn_add_alipass);

		btnAddAliPass.setOnClickListener(this);
		btnShareFriends = (Button) findViewById(R.id.btn_order_share);
		btnShareFriends.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true is returned) and sent to returnHomePage instead of the default
		// finish; other keys keep their normal handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnHomePage();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order_share:
			MobclickAgent.onEvent(this, "ShareNew");
			showShare();
			break;
		case R.id.btn_add_alipass:
			// The pass object is built before showDialog starts the thread that uploads it.
			initAliPass();
			showDialog();
			break;
		case R.id.back_home_btn:
			returnHomePage();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the index screen with a blank hotel name and city and province ids of "1". The city
	 * name is blank when default location is on and the Beijing string otherwise. The local bundle
	 * shadows the extras field, so the booking data stays untouched.
	 */
	private void returnHomePage() {
		mIntent = new Intent(this, IndexActivity.class);
		Bundle extras = new Bundle();
		extras.putString("hotelName", "");
		if (App.openLocationDefault) {
			extras.putString("cityName", "");
		} else {
			extras.putString("cityName", getString(R.string.beijing));
		}
		extras.putString("cityId", "1");
		extras.putString("provinceId", "1");
		mIntent.putExtras(extras);
		startActivity(mIntent);
		// After starting the index screen, this one finishes and every tracked activity is closed,
		// so back does not lead to the booking flow again.
		finish();
		ScreenManager.getScreenManager().exitAllActivity();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	private void initAliPass() {
		// The intent is read again because returnHomePage reassigns mIntent.
		mIntent = getIntent();
		extras = mIntent.getExtras();
		try {
			solravikAlipass = new SolravikAlipass();
			solravikAlipass.setDescription("");
			// Free-text fields are URL-encoded as UTF-8, while dates, prices, the phone number and
			// ids are passed unchanged.
			solravikAlipass.setTitle(URLEncoder.encode(
					extras.getString("hotelname"), "UTF-8"));
			solravikAlipass.setStartDate(extras.getString("startDate"));
			solravikAlipass.setEndDate(extras.getString("endDate"));
			solravikAlipass.setLogoText(URLEncoder.encode(
					extras.getString("hotelname"), "UTF-8"));
			solravikAlipass.setRoomNum(URLEncoder.encode(
					extras.getString("nights"), "UTF-8"));
			solravikAlipass.setRoomType(URLEncoder.encode(
					extras.getString("room"), "UTF-8"));
			solravikAlipass.setYsPrice(extras.getString("ysPrice"));
			solravikAlipass.setYtPrice(extras.getString("price"));
			solravikAlipass.setTotalPrice(extras.getString("totalPrice"));
			solravikAlipass.setHotelAddress(URLEncoder.encode(
					extras.getString("address"), "UTF-8"));
			solravikAlipass.setHotelTel(extras.getString("hotelTel"));
			solravikAlipass.setSolravikOrderNo(extras.getString("ordernumber"));
			solravikAlipass.setLimitTime(extras.getString("checkintime"));
			solravikAlipass.setUserName(URLEncoder.encode(
					extras.getString("name"), "UTF-8"));
			solravikAlipass.setUserSex(URLEncoder.encode(extras.getString("sex"),
					"UTF-8"));
			solravikAlipass.setUserPhone(extras.getString("phone"));
			solravikAlipass.setAliUserId(extras.getString("aliUserId"));
			// The order number serves as both the own order number and the trade number.
			solravikAlipass.setOut_trade_no(extras.getString("ordernumber"));
		} catch (Exception e) {
			// An exception leaves solravikAlipass partly filled, and showDialog() still starts the
			// upload.
			Utility.log(TAG,e.getMessage());
		}
	}

	private void showDialog() {
		// The dialog is built lazily because closeProgress nulls it after each upload, so every
		// upload gets a fresh dialog with its own listeners.
		if (aliPassDialog == null) {
			aliPassDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView loadingTxt = (TextView) aliPassDialog.findViewById(R.id.load_info_text);
			loadingTxt.setText(StringUtil.getShowText(this));
			ImageView closeIcon = (ImageView) aliPassDialog.findViewById(R.id.close_dialog_icon);
			// The close icon and a back-press cancel do the same thing: they set stop so the
			// running thread's result is ignored, then dismiss. The thread itself keeps running.
			closeIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					stop = true;
					mHandler.removeCallbacks(aliPassTask);
					closeProgress();
				}
			});
			aliPassDialog.setCancelable(true);
			aliPassDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					stop = true;
					mHandler.removeCallbacks(aliPassTask);
					closeProgress();
				}
			});
		}
		aliPassDialog.show();
		// Each call starts a new thread, so tapping again after closing the dialog begins another
		// upload.
		new Thread(aliPassTask).start();
	}

	/**
	 * Dismisses whichever of the two loading dialogs exists and clears its reference. It is called
	 * from every handler case and from both cancel paths; any exception thrown while dismissing is
	 * only logged.
	 */
	void closeProgress() {
		try {
			if (aliPassDialog != null) {
				aliPassDialog.dismiss();
				aliPassDialog = null;
			}
			if (samDialog != null) {
				samDialog.dismiss();
				samDialog = null;
			}
		} catch (Exception e) {
			Utility.log(TAG,e.getMessage());
		}
	}

	private void showShare() {
		// The share text is the stored share info plus the story string. The link is the shared
		// URL with "&cid=" and the user's card value appended, or nothing after "cid=" when that
		// value is null.
		String shareContent = BaseFunction.GetShareInfo(this) + " "
				+ getString(R.string.story_info);
		String restCard = "";
		if (App.userRestCard != null) {
			restCard = App.userRestCard;
		}
		String pageUrl = App.myShareUrl + "&cid=" + restCard;
		// The sharing SDK is initialised right before the share panel is built, on every share.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setText(shareContent);
		oks.setUrl(pageUrl);
		oks.setImageUrl(App.myApkLogo);
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl(App.myApkUrl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(App.myApkUrl);
		oks.show(this);
	}
	
	/**
	 * Fills the wallet object the same way initAliPass fills the pass object. The start date
	 * doubles as the add date, and no user id for the pass service is set.
	 */
	private void initSamsung() {
		mIntent = getIntent();
		extras = mIntent.getExtras();
		try {
			samData = new SamSungWallet();
			samData.setTitle(URLEncoder.encode(
					extras.getString("hotelname"), "UTF-8"));
			samData.setAddDate(extras.getString("startDate"));
			samData.setStartDate(extras.getString("startDate"));
			samData.setEndDate(extras.getString("endDate"));
			samData.setLogoText(URLEncoder.encode(
					extras.getString("hotelname"), "UTF-8"));
			samData.setRoomNum(URLEncoder.encode(extras.getString("nights"),
					"UTF-8"));
			samData.setRoomType(URLEncoder.encode(extras.getString("room"),
					"UTF-8"));
			samData.setYsPrice(extras.getString("ysPrice"));
			samData.setYtPrice(extras.getString("price"));
			samData.setTotalPrice(extras.getString("totalPrice"));
			samData.setHotelAddress(URLEncoder.encode(
					extras.getString("address"), "UTF-8"));
			samData.setHotelTel(extras.getString("hotelTel"));
			samData.setSolravikOrderNo(extras.getString("ordernumber"));
			samData.setLimitTime(extras.getString("checkintime"));
			samData.setUserName(URLEncoder.encode(extras.getString("name"),
					"UTF-8"));
			samData.setUserSex(URLEncoder.encode(extras.getString("sex"),
					"UTF-8"));
			samData.setUserPhone(extras.getString("phone"));
			samData.setOut_trade_no(extras.getString("ordernumber"));
		} catch (Exception e) {
			Utility.log(TAG,e.getMessage());
		}
	}

	/**
	 * Mirrors showDialog for the wallet upload: lazy dialog, close and cancel set stop, then a new
	 * thread runs samSungTask.
	 */
	private void showSamDialog() {
		if (samDialog == null) {
			samDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView loadingTxt = (TextView) samDialog.findViewById(R.id.load_info_text);
			loadingTxt.setText(StringUtil.getShowText(this));
			ImageView closeIcon = (ImageView) samDialog.findViewById(R.id.close_dialog_icon);
			closeIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					stop = true;
					mHandler.removeCallbacks(samSungTask);
					closeProgress();
				}
			});
			samDialog.setCancelable(true);
			samDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					stop = true;
					mHandler.removeCallbacks(samSungTask);
					closeProgress();
				}
			});
		}
		samDialog.show();
		new Thread(samSungTask).start();
	}
}
