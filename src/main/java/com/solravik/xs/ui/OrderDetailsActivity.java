/*
 * Shows one hotel order's details, either parsed at once from a JSON object passed in the intent
 * or fetched by mobile and order number on a worker thread. In the fetch path the worker stores
 * the response in orderDetails and posts a message, and mHandler parses it on the main thread and
 * passes it to setDetails. The shared flag stop lets a cancelled loading dialog make mHandler drop
 * late messages. On accepted device models a wallet button either adds the order as a ticket,
 * views a saved ticket, or opens a store page. Adding builds samData from orderDetails and sends
 * it on a worker thread, with the result handled by mHandler. Other buttons share the app, book
 * the same hotel again, or open the comment screen.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.solravik.xs.net.SamsungWalletNet;
import com.solravik.xs.net.UserMemberNet;
import com.solravik.xs.onekeyshare.OnekeyShare;
import com.solravik.xs.pojo.SamSungWallet;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.DateUtil;
import com.solravik.xs.util.EventHandler;
import com.solravik.xs.util.NetworkManager;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.StringUtil;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the share, order-again and comment buttons,
 * dispatched by view id in onClick. Other views get anonymous listeners.
 */
public class OrderDetailsActivity extends Activity implements OnClickListener {
	private final static String TAG = "OrderDetailsActivity";
	/**
	 * Message codes that the worker runnables post to mHandler; handleMessage switches on them.
	 */
	private static final int HANDLER_ORDER_DETAILS = 1;
	private static final int HANDLER_SAMSUNG = 3;
	private final static int HANDLER_NET_ERROR = 2;
	private LinearLayout orderDetailsLayout;
	private TextView orderNumTv;
	private TextView orderStatusTv;
	private TextView orderDepositTv;
	private TextView orderPayHotelTv;
	private TextView hotelNameTv;
	private TextView hotelRoomTv;
	private TextView hotelDateTv;
	private TextView hotelAddressTv;
    private TextView hotelContactTv;
    private LinearLayout hotelContactLayout;
    private TextView peopleNameTv;
	private TextView peopleGenderTv;
	private TextView peopleCheckTimeTv;
	private TextView peoplePhoneTv;
	private TextView tvIdate;
	private Button orderAgainBtn;
	private Button commentBtn;
	private SolravikLoadingDialog orderDialog;
	private String mobile;
	private String orderNum;
	private String hotelId = "";
	private Intent mIntent;
	private Bundle extras;
	/**
	 * Set to true when a loading dialog is closed or cancelled, which makes handleMessage ignore
	 * every message. Each runnable resets it to false when it starts.
	 */
	private boolean stop = false;
	/**
	 * Holds the intent's JSON object text in the direct path, or the raw server array in the fetch
	 * path. After a successful fetch it is replaced by the first object's text. Null after a fetch
	 * means a network failure. initSamsung and the comment screen read it.
	 */
	private String orderDetails = "[]";
	/**
	 * Raw reply from the wallet send, written by samSungTask and parsed in the HANDLER_SAMSUNG
	 * case.
	 */
	private String samsungResult;
	/**
	 * Taken from the intent. 0 selects the fetch path, and any other value means the data came
	 * with the intent. setDetails shows the comment button only for 1.
	 */
	private int type;
    private String cityId;
    private String cityName;
    private String provinceId;
    private String ticketId;
    private String hotelName;
    private String str_mx_ruzhu="";
    private int money_yhq=0;
    private int money_lijian=0;
    private int money_qxx=0;
	private Button btnShareFriends, btnAddSamsung;
	private SamsungWalletNet samsungNet;
	private SamSungWallet samData;
	private TextView tv_mingxi_gong,tv_mingxi_jian,tv_mingxi_fangfei,tv_mingxi_baoxian,tv_mingxi_qxx,
	tv_mingxi_qtx,tv_mingxi_youhui,tv_mingxi_lijian,tv_mingxi_yhq;
	private LinearLayout line_mx_bg,line_mx_top;
	private TextView tv_order_mx,tv_ord_mx,tv_mx_ruzhu,tv_mx_dd,tv_mx_zx,tv_mx_qxx;
	private LinearLayout line_mingxi_bx,line_mingxi_yh,line_mingxi_lijian,line_mingxi_yhq,line_mingxi_baoxian,line_mx_qxx;
	private SolravikLoadingDialog samDialog;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView adds content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
		Utility.log(TAG, "onCreate");
		ScreenManager.getScreenManager().pushActivity(this);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		/** 友盟 应用开头页面统计 */
		MobclickAgent.onResume(this);
	}

	/** call back method */
	@Override
	public void onPause() {
		super.onPause();
		/** 友盟 应用结尾页面统计 */
		MobclickAgent.onPause(this);
	}
	/**
	 * View lookups come before the data is loaded, because setDetails writes into these views. The
	 * wallet setup comes last, because it needs orderNum. In the fetch path orderNum comes from
	 * the extras; in the direct path setDetails sets it from OrderID.
	 */
	private void init() {
		View v_head = findViewById(R.id.ind_hotel_list);
		TextView tv_head_title=(TextView) v_head.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.hotel_order_details));
		ImageView imgBackT=(ImageView) v_head.findViewById(R.id.img_head_back);
		imgBackT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgBackT.setVisibility(View.VISIBLE);
		orderDetailsLayout = (LinearLayout) findViewById(R.id.order_details_layout);
		orderNumTv = (TextView) findViewById(R.id.order_details_order_num);
		orderStatusTv = (TextView) findViewById(R.id.order_details_order_status);
		orderDepositTv = (TextView) findViewById(R.id.order_details_order_deposit);
		orderPayHotelTv = (TextView) findViewById(R.id.order_details_order_pay_at_hotel);
		hotelNameTv = (TextView) findViewById(R.id.order_details_hotel_name);
		hotelRoomTv = (TextView) findViewById(R.id.order_details_hotel_room);
		hotelDateTv = (TextView) findViewById(R.id.order_details_hotel_date);
		hotelAddressTv = (TextView) findViewById(R.id.order_details_hotel_address);
        hotelContactTv = (TextView) findViewById(R.id.order_details_hotel_contact_phone);
        hotelContactLayout = (LinearLayout) findViewById(R.id.order_details_hotel_contact_phone_layout);
        // Hidden until setDetails finds a confirmed status and fills in the hotel phone.
        hotelContactLayout.setVisibility(View.GONE);
        peopleNameTv = (TextView) findViewById(R.id.order_details_check_in_name);
		peopleGenderTv = (TextView) findViewById(R.id.order_details_check_gender);
		peopleCheckTimeTv = (TextView) findViewById(R.id.order_details_check_time);
		peoplePhoneTv = (TextView) findViewById(R.id.order_details_check_phone);
		tvIdate=(TextView) findViewById(R.id.tv_ord_detail_idate);
		orderAgainBtn = (Button) findViewById(R.id.order_again_btn);
		orderAgainBtn.setOnClickListener(this);
		commentBtn = (Button) findViewById(R.id.order_comments_btn);
		commentBtn.setOnClickListener(this);
		tv_mingxi_gong=(TextView) findViewById(R.id.tv_mingxi_gong);
		tv_mingxi_jian=(TextView) findViewById(R.id.tv_mingxi_jian);
		tv_mingxi_fangfei=(TextView) findViewById(R.id.tv_mingxi_fangfei);
		tv_mingxi_baoxian=(TextView) findViewById(R.id.tv_mingxi_baoxian);
		tv_mingxi_qxx=(TextView) findViewById(R.id.tv_mingxi_qxx);
		tv_mingxi_qtx=(TextView) findViewById(R.id.tv_mingxi_qtx);
		tv_mingxi_youhui=(TextView) findViewById(R.id.tv_mingxi_youhui);
		tv_mingxi_lijian=(TextView) findViewById(R.id.tv_mingxi_lijian);
		tv_mingxi_yhq=(TextView) findViewById(R.id.tv_mingxi_yhq);
		line_mx_bg=(LinearLayout) findViewById(R.id.line_order_mx_bg);
		line_mx_top=(LinearLayout) findViewById(R.id.line_order_mx_top);
		tv_order_mx=(TextView) findViewById(R.id.tv_ord_detail_mx);//明细view
		tv_ord_mx=(TextView) findViewById(R.id.tv_ord_mx);//明细view
		line_mingxi_bx=(LinearLayout) findViewById(R.id.line_mingxi_bx);
		line_mingxi_yh=(LinearLayout) findViewById(R.id.line_mingxi_youhui);
		line_mingxi_baoxian=(LinearLayout) findViewById(R.id.line_mingxi_baoxian);
		line_mingxi_lijian=(LinearLayout) findViewById(R.id.line_mingxi_lijian);
		line_mingxi_yhq=(LinearLayout) findViewById(R.id.line_mingxi_yhq);
		// Both detail labels toggle the breakdown panel, and tapping the panel itself only hides
		// it.
		tv_order_mx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(line_mx_bg.getVisibility()==View.VISIBLE){
					line_mx_bg.setVisibility(View.GONE);
				}else{
					line_mx_bg.setVisibility(View.VISIBLE);
				}
			}
		});
		tv_ord_mx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(line_mx_bg.getVisibility()==View.VISIBLE){
					line_mx_bg.setVisibility(View.GONE);
				}else{
					line_mx_bg.setVisibility(View.VISIBLE);
				}
			}
		});
		line_mx_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				line_mx_bg.setVisibility(View.GONE);
			}
		});
		mIntent = getIntent();
		extras = mIntent.getExtras();
		// Bundle.getInt returns 0 for a missing key, so an intent without "type" takes the fetch
		// path.
		type = extras.getInt("type");
		if (type == 0) {
			mobile = extras.getString("mobile");
			orderNum = extras.getString("orderNum");
			// Only starts the fetch. The page is filled later, when mHandler receives
			// HANDLER_ORDER_DETAILS.
			showDialog();
		} else {
			try {
				// The extra must be one JSON object. A parse or missing-key error is only logged,
				// and the views keep whatever setDetails had written so far.
				orderDetails = extras.getString("data");
				Utility.log(TAG, orderDetails);
				setDetails(new JSONObject(orderDetails));
			} catch (JSONException e) {
				Utility.log(TAG, e.getMessage());
			}
		}
		btnShareFriends = (Button) findViewById(R.id.btn_order_share);
		btnShareFriends.setOnClickListener(this);
		/** 三星钱包 */
		btnAddSamsung = (Button) findViewById(R.id.btn_samsung);
		// Hidden by default. It only becomes visible when BaseFunction.isBelongSamsung accepts
		// Build.MODEL.
		btnAddSamsung.setVisibility(View.GONE);
		Utility.log(TAG, Build.MODEL);
		if (BaseFunction.isBelongSamsung(Build.MODEL)) {
			btnAddSamsung.setVisibility(View.VISIBLE);
			// There are three button states. With the wallet package installed and no saved
			// ticket, the button adds one. With a saved ticket, it views it. Without the package,
			// it opens a store page, through the store app's scheme if that package exists and
			// otherwise through a web URL.
			if (BaseFunction.isPackageInstalled(
					OrderDetailsActivity.this,
					"com.sec.android.wallet")) {
				ticketId = BaseFunction.GetSamsungTicketId(
						OrderDetailsActivity.this,
						orderNum);
				// An empty id means nothing is saved for this order number. The HANDLER_SAMSUNG
				// case stores one after a successful add, so the next visit goes to the view
				// branch.
				if (ticketId.equals("")) {
					btnAddSamsung
							.setBackgroundResource(R.drawable.xml_btn_sumsung_load);
					btnAddSamsung
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// initSamsung leaves samData null on any failure and has
									// already shown the failure dialog, so the check keeps the
									// loading dialog and send thread from starting.
									initSamsung();
									if (samData != null) {
										showSamDialog();
									}
								}
							});
				} else {
					view_samsung(ticketId);
				}
			} else // 三星钱包未安装
			{
				btnAddSamsung
						.setBackgroundResource(R.drawable.xml_btn_samsung_down);
				if (BaseFunction
						.isPackageInstalled(
								OrderDetailsActivity.this,
								"com.sec.android.app.samsungapps")) {
					btnAddSamsung
							.setOnClickListener(new OnClickListener() {// 三星应用市场
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											Uri content_url = Uri
													.parse("samsungapps://ProductDetail/com.sec.android.wallet");
											intent.setData(content_url);
											startActivity(intent);
										}
									});
				} else // 去google下载应用
				{
					btnAddSamsung
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri
											.parse("https://play.google.com/store/apps/details?id=com.sec.android.wallet");
									intent.setData(content_url);
									startActivity(intent);
								}
							});
				}
			}
		}
	}
	
	/**
	 * Opens the wallet's download screen explicitly by component for the given ticket id.
	 * BOUNCE_ID is the current time in milliseconds, so each request carries a different value.
	 * mHandler calls this right after saving a new ticket id.
	 */
	private void download_ticket(String ticketIdString) {// 将卡券下载到本地
		Intent intent = new Intent();
		intent
				.setComponent(new ComponentName("com.sec.android.wallet",
						"com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity"));
		intent.putExtra("TICKET_ID", ticketIdString);
		intent.putExtra("BOUNCE_ID", "" + System.currentTimeMillis());
		intent.putExtra("RESULT_ACTION",
				"com.sample.partners.action.DOWNLOAD_TICKET_RESULT");
		startActivity(intent);
	}

	/**
	 * Switches the button to its view state and replaces any add listener. After a successful add,
	 * later taps open the ticket instead of sending it again.
	 */
	private void view_samsung(final String ticketIdString) {// 查看卡券
		btnAddSamsung.setBackgroundResource(R.drawable.xml_btn_samsung_view);
		btnAddSamsung.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent
						.setComponent(new ComponentName(
								"com.sec.android.wallet",
								"com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity"));
				intent.putExtra("TICKET_ID", ticketIdString);
				intent.putExtra("BOUNCE_ID", "" + System.currentTimeMillis());
				intent.putExtra("RESULT_ACTION",
						"com.sample.partners.action.VIEW_TICKET_RESULT");
				startActivity(intent);
			}
		});
	}

	/**
	 * The main keys are read with getString and getInt, which throw JSONException when a key is
	 * missing; the rest of the method is then skipped. init only logs that exception, while
	 * mHandler shows an inquiry-error dialog. The price breakdown at the end is optional and has
	 * its own catch-all, so a fault there leaves the main fields shown.
	 */
	@SuppressWarnings("deprecation")
	private void setDetails(JSONObject data) throws JSONException {
		hotelId = data.getString("HotelID");
		hotelName=data.getString("HotelName");//酒店名称
        cityName=data.getString("CityName");//城市名称
        cityId=data.getString("CityId");//城市编号
        provinceId=data.getString("ProvinceId");//省编号
		// orderNum is overwritten here so that the wallet lookup in init and the ticket save in
		// mHandler use the server's order id.
		orderNum=data.getString("OrderID");
		orderNumTv.setText(data.getString("OrderID"));
		int status = data.getInt("Status");
        int procStatus = data.getInt("ProcStatus");
        // Status 1 with procStatus 1, 2, 4, 5, 6 or 36 shows confirmed and reveals the hotel
        // phone. Status 1 with any other procStatus shows to_confirm, status 0 or 2 shows
        // forpayment, and every other status shows cancelled. For example, status 1 with
        // procStatus 3 gives to_confirm, and the phone stays hidden.
        if (status == 1) {
			if (procStatus == 1 || procStatus == 4 || procStatus == 5 || procStatus == 6 || procStatus == 36 || procStatus == 2) {
				orderStatusTv.setText(getString(R.string.confirmed));
                hotelContactTv.setText(data.getString("HotelTel"));
                hotelContactLayout.setVisibility(View.VISIBLE);
            } else {
				orderStatusTv.setText(getString(R.string.to_confirm));
            }
		} else if (status == 0 || status == 2) {
			orderStatusTv.setText(getString(R.string.forpayment));
		} else {
			orderStatusTv.setText(getString(R.string.cancelled));
		}
		// getInt turns a fractional number into an int by dropping the fraction, so 199.5 would
		// show as ￥199.
		orderDepositTv.setText("￥"+data.getInt("Ysprice"));
		orderPayHotelTv.setText("￥"+data.getInt("Ddprice"));
		hotelNameTv.setText(data.getString("HotelName"));
		hotelRoomTv.setText(data.getString("HotelRoom"));
		String sDate = data.getString("Sdate1");
		String eDate = data.getString("Edate1");
		Calendar calS = DateUtil.getCalendar(sDate);
		Calendar calE = DateUtil.getCalendar(eDate);
		// Nights come from DateUtil.daysBetween on the two parsed dates. With 2 nights and
		// RoomCount "1", the text ends " , 共2晚×1间".
		int days = DateUtil.daysBetween(calS, calE);
		String str_date = DateUtil.getYueriDate(calS) + " - " + DateUtil.getYueriDate(calE)+" , 共"+days+"晚×"+data.getString("RoomCount")+"间";
		hotelDateTv.setText(str_date);
		hotelAddressTv.setText(data.getString("HotelAddress"));
		peopleNameTv.setText(data.getString("Contactor"));
		String gender = data.getString("Gender");
		// Only exactly "M" shows male; any other value, including an empty string, shows female.
		peopleGenderTv.setText(gender.equals("M") ? getString(R.string.man) : getString(R.string.female));
		// The latest arrival hour gets ":00" appended, so "18" shows as "18:00".
		peopleCheckTimeTv.setText(data.getString("Lastarrtime") + ":00");
		peoplePhoneTv.setText(data.getString("Mobile"));
		int isCanComment = data.getInt("IsCanComment");
		// The fetch path never shows the comment button. The direct path shows it only when
		// IsCanComment is 1.
		if (type == 1) {
			if (isCanComment == 1) {
				commentBtn.setVisibility(View.VISIBLE);
			} else {
				commentBtn.setVisibility(View.GONE);
			}
		} else {
			commentBtn.setVisibility(View.GONE);
		}
		tvIdate.setText(data.getString("Idate"));
		// Each breakdown key is checked with has. A missing key leaves that view as the layout
		// defined it, and any exception here is swallowed.
		try {
			tv_mingxi_gong.setText(days+getString(R.string.order_mingxi_wan));
			tv_mingxi_jian.setText(data.getString("RoomCount")+"间"+getString(R.string.order_mingxi_jian));
			if(data.has("RoomYSTotalPrice")){
				tv_mingxi_fangfei.setText("￥"+data.getInt("RoomYSTotalPrice"));
			}
			if(data.has("YouhuiPrice")){
				int youhuiprice=data.getInt("YouhuiPrice");
				tv_mingxi_youhui.setText("-￥"+youhuiprice);
				// A zero amount hides its row. The same line_mingxi_yh container later receives
				// the YouhuiDetail rows, so those rows are hidden too when the discount is 0.
				if(youhuiprice==0){
					line_mingxi_yh.setVisibility(View.GONE);
				}else{
					line_mingxi_yh.setVisibility(View.VISIBLE);
				}
			}
			if(data.has("InsurancePrice")){
				int insurancePrice=data.getInt("InsurancePrice");
				tv_mingxi_baoxian.setText("￥"+insurancePrice);
				if(insurancePrice==0){
					line_mingxi_baoxian.setVisibility(View.GONE);
				}else{
					line_mingxi_baoxian.setVisibility(View.VISIBLE);
				}
			}
			if(data.has("OrderDateDetail")){
				initMoney(data.getJSONArray("OrderDateDetail"));
			}
			if(data.has("InsuranceDetail")){
				initBx(data.getJSONArray("InsuranceDetail"));
			}
			if(data.has("YouhuiDetail")){
				initYh(data.getJSONArray("YouhuiDetail"));
			}
		} catch (Exception e) {
		}
	}
	
	/** 每日价格 */
	private void initMoney(JSONArray jsonArray){
		LinearLayout lineOrdAlert=(LinearLayout) findViewById(R.id.line_mingxi_money);
		try {
			lineOrdAlert.removeAllViews();
			if(jsonArray.length()>0)
			{
				for(int i=0;i<jsonArray.length();i++)
				{
					View view_ss = getLayoutInflater().inflate(R.layout.order_money_item, null);
					TextView tv_date=(TextView)view_ss.findViewById(R.id.tv_ord_money_date);
					TextView tv_detail=(TextView)view_ss.findViewById(R.id.tv_ord_money_detail);
					tv_date.setText(jsonArray.getJSONObject(i).getString("orderDate"));
					tv_detail.setText(jsonArray.getJSONObject(i).getString("detailDesc"));
					lineOrdAlert.addView(view_ss);
				}
			}
		} catch (Exception ex) {
		}
	}
	/** 意外险 */
	private void initBx(JSONArray jsonArray){
		LinearLayout lineOrdAlert=(LinearLayout) findViewById(R.id.line_mingxi_bx);
		try {
			lineOrdAlert.removeAllViews();
			if(jsonArray.length()>0)
			{
				for(int i=0;i<jsonArray.length();i++)
				{
					View view_ss = getLayoutInflater().inflate(R.layout.order_money_item, null);
					TextView tv_date=(TextView)view_ss.findViewById(R.id.tv_ord_money_date);
					TextView tv_detail=(TextView)view_ss.findViewById(R.id.tv_ord_money_detail);
					tv_date.setText(jsonArray.getJSONObject(i).getString("insuranceName"));
					tv_detail.setText(jsonArray.getJSONObject(i).getString("insuranceDesc"));
					lineOrdAlert.addView(view_ss);
				}
			}
		} catch (Exception ex) {
		}
	}
	/** 优惠明细 */
	private void initYh(JSONArray jsonArray){
		LinearLayout lineOrdAlert=(LinearLayout) findViewById(R.id.line_mingxi_yh);
		try {
			lineOrdAlert.removeAllViews();
			if(jsonArray.length()>0)
			{
				for(int i=0;i<jsonArray.length();i++)
				{
					View view_ss = getLayoutInflater().inflate(R.layout.order_money_item, null);
					TextView tv_date=(TextView)view_ss.findViewById(R.id.tv_ord_money_date);
					TextView tv_detail=(TextView)view_ss.findViewById(R.id.tv_ord_money_detail);
					tv_date.setText(jsonArray.getJSONObject(i).getString("youhuiName"));
					tv_detail.setText(jsonArray.getJSONObject(i).getString("youhuiDesc"));
					lineOrdAlert.addView(view_ss);
				}
			}
		} catch (Exception ex) {
		}
	}

	/** call back method */
	@Override
	public void onClick(View v) {

		// hotelId is still "" if no details were ever loaded, so order-again can start the detail
		// screen with an empty id.
		switch (v.getId()) {
		case R.id.btn_order_share:
			MobclickAgent.onEvent(this, "ShareNew");
			showShare();
			break;
		case R.id.order_again_btn:
			Intent intent = new Intent(OrderDetailsActivity.this,
					DetailActivity.class);
			intent.putExtra("hotelID", hotelId);
			startActivity(intent);
			break;
		case R.id.order_comments_btn:
			mIntent = new Intent(this, CommentActivity.class);
			// The comment button only appears in the direct path, so this reuses the incoming
			// extras with "data" holding the object text from the intent.
			extras.putString("data",orderDetails);
			mIntent.putExtras(extras);
			startActivity(mIntent);
			break;
		}

	}
	/** 会员非会员查询订单 */
	private void showDialog() {
		// The dialog is built once and reused until closeProgress nulls it. Closing or cancelling
		// it sets stop, so a reply arriving later is ignored. The activity then finishes, because
		// in this path it has nothing to show without the fetch.
		if (orderDialog == null) {
			orderDialog = new SolravikLoadingDialog(this,
					R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView loadingTxt = (TextView) orderDialog
					.findViewById(R.id.load_info_text);
			loadingTxt.setText(StringUtil.getShowText(this));
			ImageView closeIcon = (ImageView) orderDialog
					.findViewById(R.id.close_dialog_icon);
			closeIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stop = true;
					mHandler.removeCallbacks(nonMemberGetOrderInfo);
					closeProgress();
					finish();
				}
			});
			orderDialog.setCancelable(true);
			orderDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stop = true;
					mHandler.removeCallbacks(nonMemberGetOrderInfo);
					closeProgress();
					finish();
				}
			});
			orderDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});

		}
		orderDialog.show();
		// Every call starts a new worker thread, even when the dialog was reused.
		new Thread(nonMemberGetOrderInfo).start();
	}

	/**
	 * Both dialogs are nulled after dismissal, so the next showDialog or showSamDialog builds a
	 * fresh one with new listeners. Exceptions from dismiss are only logged.
	 */
	void closeProgress() {
		try {
			if (orderDialog != null) {
				orderDialog.dismiss();
				orderDialog = null;
			}
			if(samDialog!=null){
				samDialog.dismiss();
				samDialog = null;
			}
		} catch (Exception e) {
			Utility.log(TAG, e.getMessage());
		}
	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread. Its
	 * messages therefore run there, which lets it touch views and dialogs.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!stop) {
				switch (msg.what) {
				// This message carries both the error and the success path. A null response
				// means a network error. Otherwise the first element of the array is used, and
				// only "Result" true fills the page.
				case HANDLER_ORDER_DETAILS:
					closeProgress();
					if (orderDetails == null) {
						EventHandler
								.showDialog(
										OrderDetailsActivity.this,
										getString(R.string.tips),
										getString(R.string.network_error),
										R.drawable.infoicon);
					} else {
						try {
							JSONArray jsonArray = new JSONArray(
									orderDetails);
							// An empty array throws here, and the catch below shows the
							// inquiry-error dialog.
							JSONObject json = jsonArray
									.getJSONObject(0);
							boolean result = json.getBoolean("Result");
							if (result) {
								// Replaced with the single object's text, so initSamsung and the
								// comment screen parse an object rather than the array.
								orderDetails = json.toString();
								setDetails(json);
							} else {
								EventHandler
										.showDialog(
												OrderDetailsActivity.this,
												getString(R.string.tips),
												getString(R.string.non_member_order_inquires_error),
												R.drawable.infoicon);
							}
						} catch (Exception e) {
							EventHandler.showDialog(
									OrderDetailsActivity.this,
									getString(R.string.tips),
									getString(R.string.non_member_order_inquires_error),
									R.drawable.infoicon);
							Utility.log(TAG, e
									.getMessage());
						}
					}
					break;
				case HANDLER_NET_ERROR:
					closeProgress();
					EventHandler.showDialog(OrderDetailsActivity.this,
							getString(R.string.tips),
							getString(R.string.network_error),
							R.drawable.infoicon);

					break;
				// A reply with a ticketId key counts as success. The id is saved under orderNum,
				// the download screen opens, and the button moves to its view state. A reply
				// without the key, or one that fails to parse, shows the add-failed dialog.
				case HANDLER_SAMSUNG:
					closeProgress();
					try{
						Utility.log("OrderDetailsActivity_mhandler",samsungResult);
						JSONObject json_result = new JSONObject(samsungResult);
						if(json_result.has("ticketId")){
							String ticketId =json_result.getString("ticketId");
							BaseFunction.SaveSamsungTicketId(OrderDetailsActivity.this, orderNum, ticketId);
							EventHandler.showDialogNotDismiss(OrderDetailsActivity.this,
									getString(R.string.tips),
									getString(R.string.samsung_add_success),
									R.drawable.infoicon);
							download_ticket(ticketId);
							view_samsung(ticketId);
						}else {
							EventHandler.showDialogNotDismiss(OrderDetailsActivity.this,
									getString(R.string.tips),
									getString(R.string.samsung_add_failed),
									R.drawable.infoicon);
						}
					}catch(Exception e){
						Utility.log(TAG,e.toString());
						EventHandler.showDialogNotDismiss(OrderDetailsActivity.this,
								getString(R.string.tips),
								getString(R.string.samsung_add_failed),
								R.drawable.infoicon);
					}
					
					break;
				}

			}
		}
	};
	/**
	 * Runs on the thread that showDialog starts. It writes orderDetails off the main thread, and
	 * mHandler reads it only after the message arrives. With no network it reports
	 * HANDLER_NET_ERROR and leaves orderDetails unchanged.
	 */
	private Runnable nonMemberGetOrderInfo = new Runnable() {

		@Override
		public void run() {
			stop = false;
			if (NetworkManager
					.noNetworking(OrderDetailsActivity.this)) {
				mHandler.sendEmptyMessage(HANDLER_NET_ERROR);
				return;
			} else {
				orderDetails = UserMemberNet.getInstance()
						.nonMemberGetOrderInfo(mobile, orderNum);
				mHandler.sendEmptyMessage(HANDLER_ORDER_DETAILS);
			}
		}
	};
	
	/**
	 * The share URL ends with "&cid=" followed by App.userRestCard, or with nothing after the "="
	 * when that is null. The share SDK is initialised before the one-key share dialog is
	 * configured and shown.
	 */
	private void showShare(){
		String shareContent=BaseFunction.GetShareInfo(this)+" "+getString(R.string.story_info);
        String restCard="";
        if(App.userRestCard!=null)
        {
        	restCard=App.userRestCard;
        }
		String pageUrl=App.myShareUrl+"&cid="+restCard;
		
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setText(shareContent);
		oks.setUrl(pageUrl);
		oks.setImageUrl(App.myApkLogo);
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl(App.myApkUrl);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(App.myApkUrl);
		
        // 启动分享GUI
		oks.show(this);
	}
	/** 三星钱包结账信息 */
	private void initSamsung() {
		// Text fields are URL-encoded as UTF-8, while dates, prices and phone numbers are sent
		// raw. On any failure samData is cleared and the add-failed dialog shows, so nothing is sent.
		mIntent = getIntent();
		extras = mIntent.getExtras();
		try {
			JSONObject jextras = new JSONObject(orderDetails);
			samData=new SamSungWallet();
            samData.setTitle(URLEncoder.encode(jextras.getString("HotelName"),"UTF-8"));
			samData.setAddDate(jextras.getString("Sdate1"));
			samData.setStartDate(jextras.getString("Sdate1"));
			samData.setEndDate(jextras.getString("Edate1"));
            samData.setLogoText(URLEncoder.encode(jextras.getString("HotelName"),"UTF-8"));
            samData.setRoomNum(URLEncoder.encode(jextras.getString("Days"),"UTF-8"));
            samData.setRoomType(URLEncoder.encode(jextras.getString("HotelRoom"),"UTF-8"));
			samData.setYsPrice(jextras.getString("Ysprice"));
			samData.setYtPrice(jextras.getString("Ddprice"));
			// The total is the integer sum of the two price strings, so "100" and "250" give
			// "350". Text that is not a plain integer throws NumberFormatException, which the
			// catch turns into samData being null.
			String totalPrice=String.valueOf(Integer.parseInt(jextras.getString("Ysprice"))+Integer.parseInt(jextras.getString("Ddprice")));
			samData.setTotalPrice(totalPrice);
            samData.setHotelAddress(URLEncoder.encode(jextras.getString("HotelAddress"),"UTF-8"));
			samData.setHotelTel(jextras.getString("HotelTel"));
			samData.setSolravikOrderNo(jextras.getString("Orderid"));
			samData.setLimitTime(jextras.getString("Lastarrtime"));
            samData.setUserName(URLEncoder.encode(jextras.getString("Contactor"), "UTF-8"));
            String sexString;
			// Only exactly "F" gives 女. Any other value, including an empty one, gives 男.
			if(jextras.getString("Gender").equals("F"))
                sexString = "女";
			else
				sexString = "男";
            samData.setUserSex(URLEncoder.encode(sexString, "UTF-8"));
			samData.setUserPhone(jextras.getString("Mobile"));
            samData.setOut_trade_no(jextras.getString("Orderid"));
            Utility.log("OrderDetailsActivity_initSamsung", samData.toString());
		} catch (Exception e) {
			Utility.log(TAG, e.getMessage());
			samData = null;
			EventHandler.showDialogNotDismiss(OrderDetailsActivity.this,
					getString(R.string.tips),
					getString(R.string.samsung_add_failed),
					R.drawable.infoicon);
		}
	}

	/**
	 * Runs on the thread that showSamDialog starts. The SamsungWalletNet instance is fetched once
	 * and kept in samsungNet. Both a missing network and a null reply post HANDLER_NET_ERROR; any
	 * other reply is left in samsungResult for the HANDLER_SAMSUNG case.
	 */
	private Runnable samSungTask = new Runnable() {
		@Override
		public void run() {
			stop = false;
			if (samsungNet == null) {
				samsungNet = SamsungWalletNet.getInstance();
			}
			if (NetworkManager.noNetworking(OrderDetailsActivity.this)) {
				mHandler.sendEmptyMessage(HANDLER_NET_ERROR);
				return;
			} else {
				samsungResult = samsungNet.sendSam(samData);
				Utility.system(TAG, samsungResult);
				if (samsungResult == null) {
					mHandler.sendEmptyMessage(HANDLER_NET_ERROR);
					return;
				}
				mHandler.sendEmptyMessage(HANDLER_SAMSUNG);
			}

		}
	};
	/**
	 * Built once, like the order dialog. Closing or cancelling it sets stop and dismisses it, but
	 * the activity stays open because the page is already filled. A send that finishes after that
	 * is ignored.
	 */
	private void showSamDialog() {
		if (samDialog == null) {
			samDialog = new SolravikLoadingDialog(
					OrderDetailsActivity.this,
					R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView loadingTxt = (TextView) samDialog
					.findViewById(R.id.load_info_text);
			loadingTxt.setText(StringUtil.getShowText(this));
			ImageView closeIcon = (ImageView) samDialog
					.findViewById(R.id.close_dialog_icon);
			closeIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stop = true;
					mHandler.removeCallbacks(samSungTask);
					closeProgress();
				}
			});
			samDialog.setCancelable(true);
			samDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stop = true;
					mHandler.removeCallbacks(samSungTask);
					closeProgress();
				}
			});

		}
		samDialog.show();
		// Each tap that reaches here starts a new send thread with the current samData.
		new Thread(samSungTask).start();
	}
}
