/*
 * Drives the hotel booking form: it reads the chosen hotel and room from the launching intent and
 * the shared App fields, asks the server for a price quote, and lets the user pay the deposit
 * through Alipay, WeChat, UnionPay, account balance or a zero-deposit order. Quotes and orders run
 * on worker threads that store their JSON or text in fields and post numbered messages to
 * mHandler, which updates the views on the main thread. Changing rooms, dates, coupon or insurance
 * always calls showProgress again, so the form shows the latest quote. The flags stop, close and
 * submitable, shared between the dialogs, the threads and the handler, decide whether a reply is
 * applied, whether a failure ends the screen and whether a new payment may start. Every successful
 * route ends in orderSuccess.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.alipay.BaseHelper;
import com.solravik.xs.alipay.MobileSecurePayHelper;
import com.solravik.xs.alipay.MobileSecurePayer;
import com.solravik.xs.alipay.ResultChecker;
import com.solravik.xs.net.AlixNet;
import com.solravik.xs.net.HotelOrderNet;
import com.solravik.xs.net.UnionPayNet;
import com.solravik.xs.net.WeixinPayNet;
import com.solravik.xs.newalipay.PayResult;
import com.solravik.xs.pojo.Account;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.DateUtil;
import com.solravik.xs.util.EventHandler;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.NetworkManager;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.StringUtil;
import com.solravik.xs.util.Utility;
import com.solravik.xs.util.WXUtil;
import com.tencent.mm.algorithm.MD5;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for most views in initView, so onClick switches on the view id,
 * while a few views use their own inline listeners.
 */
public class HotelOrderActivity extends Activity implements OnClickListener {

	private static final String TAG = "HotelOrderActivity->";
	
	/**
	 * Kept so showMobileExistDialog can pass the original booking extras on to MineActivity.
	 */
	private Intent mIntent;
	private Bundle extras;
	
	private RelativeLayout hotelOrderLayout;
	private EditText checkInPeopleNameEt;
	private EditText checkInPeoplePhoneEt;
	private TextView orderPriceTv;
	private TextView orderDepositPriceTv;
	private TextView lijianPriceTv;
	private TextView payAtHotelPriceTv;
	private TextView latestTimeTv;
	private ImageView addNightsBtn;
	private ImageView subtractNightsBtn;
	private ImageView changeLatestTime;
	private TextView bookHotelNameTv;
	private TextView bookHotelDateTv;
	private TextView bookHotelRoomTv;
	private TextView bookHotelRoomNightsTv;
	private TextView tvNewYufu;
	private TextView tvNewDaofu;
	private LinearLayout lineNewPaySubmit;
	private LinearLayout lineNewPayStyle;
	private LinearLayout lineBlackBg;
	private LinearLayout lineRoomNum;
	private LinearLayout lineLatest;
	
	
	private RelativeLayout submitOrderLayout;
	private RelativeLayout rlPayZeroWx;
	private RelativeLayout rlPayZeroDx;
	private TextView tvPayZeroWx;
	private TextView tvPayZeroDx;
	private TextView tvPayZeroSuccess;
	
	//资金抵扣
	private TextView tv_zijin;
	private LinearLayout line_zijin;
	private RelativeLayout rl_zijin;
	
	//微信支付
	private RelativeLayout rlWeixinPay;
	private IWXAPI api;
	private WeixinPayNet weixinPayNet;
	
	//银联支付
	private RelativeLayout rlUnionPay;
	private UnionPayNet unionPayNet;
	
	private ImageView femaleRadio;
    private ImageView manRadio;
    
	private SolravikLoadingDialog loadingDialog;
	
	private LoadImageSd loadImageSd;
	private TextView tvOrdRuzhu;
	private TextView tvOrdLidian;
	private TextView tvOrdGong;
	
	private TextView tvAlterNotCancel;
	private TextView tvAlterLibao;
	private TextView tvRoomNums;
	private LinearLayout lineYouhuiquan;
	private LinearLayout lineYhqCode;//选择优惠券显示
	private TextView tvYhqChoose;//选择优惠券显示
	private CheckBox chbYouhuiquan;
	private EditText etYouhuiquan;
	
    /**
     * Holds the number of rooms, not nights: checkNights bounds it between 1 and roomNums, and it
     * is appended to roomCode to form the room info, e.g. "A1||" plus 2 gives "A1||2".
     */
    private int nights = 1;
    /**
     * Upper limit for the room picker and the plus button, parsed from the RoomNums value of the
     * hotelroom extra.
     */
    private int roomNums = 1;
    /**
     * Nights between the stored check-in and departure dates, computed once in init and used only
     * for the header date text.
     */
    private int betweenDays = 1;
    /**
     * The urpOrderAmount from the last quote; showRlWx adds it to the deposit, and outside
     * "onlyone" events it is also the amount taken off the total.
     */
    private int redFreeFeeSum = 0;
    
    String lastarrtime = "";
	String hotelid = "";
	String roominfo = "";
	String hotelname = "";
	String orderNumber = "";
	String restcard = "";
	String sex = "M";
	String address = "";
	String imei = "";
	String emarSource = "";
	String youhuihou = "";
	String strPicUrl = "";//酒店图片地址
	
	/**
	 * The *Flag strings are markers cut out of the Alipay result text in handler cases 1 and 4;
	 * resultStatus starts at "6001", so case 4 sees no payment until a result overwrites it.
	 */
	String memo = "";
	String memoFlag = "};memo={";
	String resultStatus = "6001";
	String statusFlag = "resultStatus={";
	String result = "";
	String resultFlag = "};result={";
	String success = "false";
	String successStartFlag = "success=\"";
	String successEndFlag = "\"&sign_type=";
	String orderStartFlag = "out_trade_no=\"";
	String orderEndFlag = "\"&subject";
	/**
	 * Set when the user closes or cancels the loading dialog; cases 6, 7, 10 and 41 then drop
	 * their reply, because the worker thread itself keeps running.
	 */
	private boolean stop = false;
	

	private static final int MODIFY_BOOKING_INFO = 1;
	/**
	 * True until the first quote or order reply succeeds; while it is true, closing the loading
	 * dialog or a failed first quote ends the activity, and after that a failure only restores
	 * nights from currentNights.
	 */
	private boolean close = true;

	/**
	 * Room count to fall back to when a new quote is cancelled or fails.
	 */
	private int currentNights = 1;
	private String redDepositSum;
	private String roomCode;
	private String roomStyle;
	private String roomPriceSum;
	private String payAtHotelPriceSum;
	private String checkInPeopleName;
	private String checkInPeoplePhone;
	
	private HotelOrderNet orderNet;
	private ProgressDialog mProgress;
	private AlixNet alixNet;
	private JSONObject orderPriceAndComm;
	private JSONObject jsonOrderInZero;
	private JSONObject jsonUbkOrder;
	
	
	/**
	 * Blocks a second payment while one is in flight; each submit path clears it, and onResume and
	 * every handled message set it again.
	 */
	private boolean submitable = true;
	
	/**
	 * Latest arrival hour as a string holding an integer, "18" until a quote supplies lastArrTime;
	 * it sets the label and the range of the time picker.
	 */
	private String sLastArrTime = "18";
	/**
	 * youhuima and xsCouponcode hold the entered code, and at most one of them is non-empty,
	 * chosen by codeType; both go into quote and order requests.
	 */
	private String youhuima = "";
	private String xsCouponcode = "";
	private String codeType = "xs";
	private String strQxxPrice = "";
	private Boolean isShowQxx = false;
	/**
	 * Sent as "1" or "0" with quote and order requests, following the insurance checkbox.
	 */
	private String CancelInsuranceCount = "0";
	private String str_mx_ruzhu = "";
	
	private static final String TN_URL_01    = "http://101.231.204.84:8091/sim/getacptn";
	
	private LinearLayout line_mx_bg;
	private LinearLayout line_mx_top;
	private LinearLayout line_mingxi_baoxian;
	private LinearLayout line_mingxi_youhui;
	private LinearLayout line_mingxi_lijian;
	private LinearLayout line_mingxi_yhq;
	private TextView tv_mx_ruzhu;
	private TextView tv_mx_zx;
	private TextView tv_mx_dd;
	private TextView tv_mx_qxx;
	private TextView tv_order_mx;
	private LinearLayout line_mx_qxx;
	
	//明细
	private TextView tv_mingxi_gong;
	private TextView tv_mingxi_jian;
	private TextView tv_mingxi_fangfei;
	private TextView tv_mingxi_baoxian;
	private TextView tv_mingxi_qxx;
	private TextView tv_mingxi_qtx;
	private TextView tv_mingxi_youhui;
	private TextView tv_mingxi_lijian;
	private TextView tv_mingxi_yhq;
	
	private LinearLayout lineQxx;
	private CheckBox chbQxx;
	private TextView tvQxx;
	private TextView tvXq;
	

	/**
	 * Amounts from the last quote that feed the price breakdown rows in case 7.
	 */
	private int money_yhq   = 0;
	private int money_lijian = 0;
	private int money_qxx = 0;
	
	/************************微信**************************/
	private static final int THUMB_SIZE = 150;
    private static final int SHARE_WITH_SMS = 101;
    private String packageValue;
    private String APP_KEY_WX;
    /**
     * Set in onCreate to the newest instance of this screen.
     */
    public static HotelOrderActivity instance;

    /************************支付宝**************************/
    private static final int SDK_PAY_FLAG = 21;
    private static final int SDK_CHECK_FLAG = 22;
    
	private String result_look = "";
	
	private Calendar dateStart = null;
	private Calendar dateEnd = null;
	private Calendar dateNow = null;
	
	/****************银联**************************/
	private static final char SPLIT = '&';
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_VALID = 0;
	private int mGoodsIdx = 0;

    /**
     * Request code for OrderQuanActivity; its reply is handled in onActivityResult.
     */
    private static final int requestYHQ = 108;
    
    @Override
   public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is added, so this comes before
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_order);
        Utility.log(TAG, "onCreate");
        // Registers the screen with ScreenManager's activity stack before init builds the form.
        ScreenManager.getScreenManager().pushActivity(HotelOrderActivity.this);
        instance = this;
        init();
    }

    @Override
	protected void onResume() {
		super.onResume();
		
		// Coming back from an external payment app passes through here, so submitting is allowed
		// again even if no handler message arrived.
		submitable = true;
		
		MobclickAgent.onResume(this);
		App.restart(this);

		Utility.log(TAG, "onResume");
		// Dismisses any payment progress dialog left open when the screen was left for a payment
		// app.
		closeProgress();
		//查询是否可以继续微信支付
		payZeroResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Starts a quote round: a fresh loading dialog plus a thread running getOrderPriceAndComm,
	 * whose reply arrives as message 7, or 6 when offline.
	 */
	private void showProgress() {
		
		// Cleared so the reply of this round is applied; the dialog's close and cancel handlers
		// set it again.
		stop = false;
		if (orderNet == null) {
		    orderNet = HotelOrderNet.getInstance();
	    }
		// A new dialog object replaces the field each round; closeLoadingProgress dismisses
		// whichever dialog the field holds when the reply comes in.
		loadingDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog,
				R.style.FullHeightDialog);
		TextView loadingTxt = (TextView) loadingDialog
				.findViewById(R.id.load_info_text);
		loadingTxt.setText(StringUtil.getShowText(this));
		ImageView closeIcon = (ImageView) loadingDialog
				.findViewById(R.id.close_dialog_icon);
		// Closing the dialog sets stop so the late reply is ignored, leaves the screen if no quote
		// has succeeded yet, and puts back the room count from before the change.
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadingDialog.dismiss();
				stop = true;
				if(close)finish();
				nights = currentNights;
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface paramDialogInterface) {
				stop = true;
				if(close)finish();
				nights = currentNights;
			}
		});
		loadingDialog.show();
		new Thread(getOrderPriceAndComm).start();
	}

	/**
	 * Nulls the field after dismissing, so a second call does nothing.
	 */
	private void closeLoadingProgress() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			Utility.log(TAG, e.toString());
		}
	}

	/**
	 * Runs once from onCreate. showProgress is called before initView, which works only because
	 * message 7 is handled on the main thread after onCreate returns, when the views have been
	 * looked up.
	 */
	private void init() {
		mIntent = getIntent();
		extras = mIntent.getExtras();
		// DateUtil.daysBetween over the stored dates, e.g. a check-in on the 3rd and departure on
		// the 5th gives 2.
		betweenDays = DateUtil.daysBetween(
				DateUtil.getCalendar(App.checkInDate),
				DateUtil.getCalendar(App.departureDate));
		//读取账号信息
		App.accountinfo = Account.loadAccout();
		// Copies the saved account into the App fields that the login check and the form read.
		if (App.accountinfo != null) {
			App.userAccount = App.accountinfo.userAccount;
			App.isLogin = App.accountinfo.isLogin;
			App.userPwd = App.accountinfo.userPwd;
			App.userRestCard = App.accountinfo.userRestCard;
		}
		//获取用户余额
		if(BaseFunction.GetHasLogined(this)){
			if(App.userRestCard!=null&&!App.userRestCard.equals("")){
				restcard=App.userRestCard;
				Utility.system(TAG, restcard);
			}
        }
		try {
			hotelname = extras.getString("HotelName");
			hotelid = extras.getString("hotelID");//下单界面需要用
			if(extras.containsKey("PicUrl")){
				strPicUrl = extras.getString("PicUrl");
		        if(!strPicUrl.equals("")){
		        	loadImageSd=new LoadImageSd();
					ImageView imgHotel = (ImageView)findViewById(R.id.img_order_hotel);
					loadImageSd.showSdImg(imgHotel, strPicUrl);
				}
			}
			// The hotelroom extra must be JSON with RoomName, RoomNums and RoomCode; a
			// JSONException stops at the failing key, leaves later fields unchanged and is only
			// logged.
			JSONObject roomData = new JSONObject(extras.getString("hotelroom"));
			roomStyle = roomData.getString("RoomName");
			roomNums = StringUtil.formatRoomNums(roomData.getString("RoomNums"));
			address = extras.getString("address");
			address=StringUtil.Html2Text(address);
			// The "||" suffix lets each request append the room count, forming room info such as
			// "A1||2".
			roomCode = roomData.getString("RoomCode") + "||";
			checkInPeoplePhone = App.userAccount;
		} catch (JSONException e1) {
			Utility.log(TAG, e1.toString());
		}
		showProgress();
		initView();
		bookHotelNameTv.setText(hotelname);
		// Keeps each stored date string from its sixth character on, for the short header text.
		String str_ru= App.checkInDate.substring(5);
		String str_li= App.departureDate.substring(5);
		String str_date = getString(R.string.new_hotel_title_ruzhu)+"："+str_ru+"  "
				+getString(R.string.new_hotel_title_lidian)+"："+str_li+"  "
				+String.format(getString(R.string.check_in_days),betweenDays);
		bookHotelDateTv.setText(str_date);
		bookHotelRoomTv.setText(roomStyle);
		// Pads one-digit hours, so "9" shows as "09:00" and "18" as "18:00"; the same padding is
		// repeated in case 7.
		if(Integer.parseInt(sLastArrTime)<10){
			latestTimeTv.setText("0"+sLastArrTime+":00");
		}else{
			latestTimeTv.setText(sLastArrTime+":00");
		}
		lastarrtime = sLastArrTime;
		
		checkNights();
		
		// When App.openEmar is set, the device id and the UMENG_CHANNEL meta-data are read for the
		// order requests; any failure is swallowed and emarSource stays "".
		if(App.openEmar){
	        TelephonyManager   tm   =   (TelephonyManager)  this.getSystemService(Context.TELEPHONY_SERVICE);   
	        imei = tm.getDeviceId();   
	        try {
	        	ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	        	emarSource = appInfo.metaData.getString("UMENG_CHANNEL");
			} catch (Exception e) {
			}
        }
		str_mx_ruzhu=str_date;
        tv_mx_ruzhu.setText(str_date+",（共"+getString(R.string.book_hotel_yijian)+"）");
        
		//初始化底部状态栏
        TextView tvOrdName = (TextView) findViewById(R.id.tv_ord_name);
		TextView tvOrdFangxing = (TextView) findViewById(R.id.tv_ord_fangxing);
		tvOrdRuzhu = (TextView) findViewById(R.id.tv_ord_ruzhu);
		tvOrdLidian = (TextView) findViewById(R.id.tv_ord_lidian);
		tvOrdGong = (TextView) findViewById(R.id.tv_ord_gong);
		tvOrdName.setText(hotelname);
		tvOrdFangxing.setText(roomStyle);
		tvOrdGong.setText(betweenDays+"");
		tvOrdRuzhu.setText(str_ru+getString(R.string.order_new_ruzhu));
		tvOrdLidian.setText("  —  "+str_li+getString(R.string.order_new_lidian));
		
		// The calendar screens reply through onActivityResult, where request codes 111 and 222
		// update check-in and check-out.
		tvOrdRuzhu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActivity.Open(HotelOrderActivity.this, true, dateStart, 1);
			}
		});

		tvOrdLidian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActivity.OpenFromEndDate(HotelOrderActivity.this, true, dateEnd, 1, dateStart.getTimeInMillis());
			}
		});
		// Must run after the bottom bar views above are found, because updateInDate and
		// updateLeaveDate write into them.
		initDate();
	}
	
	private void initView() {
		
		View v_head = findViewById(R.id.ind_hotel_order);
		TextView tv_head_title = (TextView)v_head.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.hotel_order_details_title));
		ImageView imgBack = (ImageView)v_head.findViewById(R.id.img_head_back);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		imgBack.setVisibility(View.VISIBLE);
		
		//预订信息相关初始化
		hotelOrderLayout = (RelativeLayout) findViewById(R.id.hotel_order_layout);
		checkInPeopleNameEt = (EditText) findViewById(R.id.check_in_people_name);
		checkInPeoplePhoneEt = (EditText) findViewById(R.id.check_in_people_phone);
		// A logged-in user's account is prefilled as the guest phone.
		if(App.isLogin)checkInPeoplePhoneEt.setText(checkInPeoplePhone);
		orderPriceTv = (TextView) findViewById(R.id.hotel_order_price);
		orderDepositPriceTv = (TextView) findViewById(R.id.hotel_order_deposit_price);
		payAtHotelPriceTv = (TextView) findViewById(R.id.hotel_pay_price);
		lijianPriceTv = (TextView) findViewById(R.id.hotel_order_lijian_price);
		bookHotelNameTv = (TextView) findViewById(R.id.book_hotel_name);
		bookHotelDateTv = (TextView) findViewById(R.id.book_hotel_date);
		bookHotelRoomTv = (TextView) findViewById(R.id.book_hotel_room);
		bookHotelRoomNightsTv = (TextView) findViewById(R.id.book_hotel_room_nights);
		tvNewYufu = (TextView) findViewById(R.id.tv_order_yufudingjin);
		tvNewDaofu = (TextView) findViewById(R.id.tv_order_daodianfu);
		lineNewPaySubmit = (LinearLayout) findViewById(R.id.line_order_pay);
		lineNewPayStyle = (LinearLayout) findViewById(R.id.line_order_pay_line);
		lineBlackBg = (LinearLayout) findViewById(R.id.line_order_black_bg);
		lineRoomNum= (LinearLayout) findViewById(R.id.line_order_room_num);
		lineLatest = (LinearLayout) findViewById(R.id.line_order_latest_time);
		// These views all go to the onClick switch below.
		lineNewPaySubmit.setOnClickListener(this);
		lineNewPayStyle.setOnClickListener(this);
		lineBlackBg.setOnClickListener(this);
		lineRoomNum.setOnClickListener(this);
		lineLatest.setOnClickListener(this);
		
		//底部功能按钮
		submitOrderLayout = (RelativeLayout) findViewById(R.id.hotel_order_submit_order_layout);
		submitOrderLayout.setOnClickListener(this);
		latestTimeTv = (TextView) findViewById(R.id.latest_time);
		tvRoomNums = (TextView) findViewById(R.id.tv_order_room_num);
		changeLatestTime = (ImageView) findViewById(R.id.change_latest_checktime);
		changeLatestTime.setOnClickListener(this);
		addNightsBtn = (ImageView) findViewById(R.id.add_nights_btn);
		addNightsBtn.setOnClickListener(this);
		subtractNightsBtn = (ImageView) findViewById(R.id.subtract_nights_btn);
		subtractNightsBtn.setOnClickListener(this);
		
		//控制姓别
		femaleRadio = (ImageView) findViewById(R.id.female_radio);
		femaleRadio.setOnClickListener(this);
		manRadio = (ImageView) findViewById(R.id.man_radio);
		manRadio.setOnClickListener(this);
		
		//零钱支付相关
		rlPayZeroWx = (RelativeLayout) findViewById(R.id.hotel_order_payzero_wx);
		rlPayZeroDx = (RelativeLayout) findViewById(R.id.hotel_order_payzero_dx);
		tvPayZeroWx = (TextView) findViewById(R.id.tv_hotel_order_wx);
		tvPayZeroDx = (TextView) findViewById(R.id.tv_hotel_order_dx);
		tvPayZeroSuccess = (TextView) findViewById(R.id.tv_payzero_success);
		rlPayZeroDx.setOnClickListener(this);
		rlPayZeroWx.setOnClickListener(this);
		tvPayZeroWx.setText(String.format(getString(R.string.payzero_wx), App.payZeroLimit));
		tvPayZeroDx.setText(String.format(getString(R.string.payzero_dx), App.payZeroLimit));
		tvPayZeroSuccess.setVisibility(View.GONE);
		rlPayZeroDx.setVisibility(View.GONE);
		rlPayZeroWx.setVisibility(View.GONE);
		
		//资金抵扣
		tv_zijin = (TextView) findViewById(R.id.tv_order_zijin);
		line_zijin = (LinearLayout) findViewById(R.id.line_order_zijin);
		rl_zijin = (RelativeLayout) findViewById(R.id.hotel_order_zijin_pay);
		rl_zijin.setOnClickListener(this);
		
		//微信支付
		rlWeixinPay = (RelativeLayout) findViewById(R.id.hotel_order_weixin_pay);
		rlWeixinPay.setOnClickListener(this);
		//银联支付
		rlUnionPay = (RelativeLayout) findViewById(R.id.hotel_order_union_pay);
		rlUnionPay.setOnClickListener(this);
		//优惠券相关
		tvAlterNotCancel = (TextView) findViewById(R.id.tv_order_alert_not_cancel);
		tvAlterLibao = (TextView) findViewById(R.id.tv_order_alert_libao);
		etYouhuiquan = (EditText) findViewById(R.id.et_order_youhuiquan);
		chbYouhuiquan = (CheckBox) findViewById(R.id.chb_order_youhuiquan);
		lineYouhuiquan = (LinearLayout) findViewById(R.id.line_order_youhuiquan);
		lineYhqCode = (LinearLayout) findViewById(R.id.line_yhq_code);
		tvYhqChoose= (TextView) findViewById(R.id.tv_yhq_choose);
		// Choosing a coupon requires login; the current deposit text goes along as orderAmount and
		// the pick comes back under requestYHQ.
		tvYhqChoose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!BaseFunction.GetHasLogined(HotelOrderActivity.this)){//未登录时提示登录
					Toast.makeText(HotelOrderActivity.this, getString(R.string.mine_hasnot_login), Toast.LENGTH_SHORT).show();
				}else{
					Intent sIntent=new Intent(HotelOrderActivity.this,OrderQuanActivity.class);
					sIntent.putExtra("orderAmount", tvNewYufu.getText().toString());
					startActivityForResult(sIntent,requestYHQ);
				}
			}
		});
		
		// Ticking copies the typed code into youhuima when codeType is "solravik" and into
		// xsCouponcode otherwise, clearing the other; unticking clears both and the text. Both
		// branches fetch a new quote. Calls to setChecked elsewhere reach this listener only when
		// the state changes.
		chbYouhuiquan.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	//判断一下是否是我们自己的优惠券，
	        	if(isChecked){
	        		if(codeType.equals("solravik")){
	        			youhuima = etYouhuiquan.getText().toString();
	        			xsCouponcode="";
	        		}else{
	        			xsCouponcode = etYouhuiquan.getText().toString();
	        			youhuima="";
	        		}
	        		lineYhqCode.setVisibility(View.VISIBLE);
	        		tvYhqChoose.setVisibility(View.GONE);
	        	}else{
	        		youhuima="";
	        		xsCouponcode="";
	        		etYouhuiquan.setText("");
	        		lineYhqCode.setVisibility(View.GONE);
	        		tvYhqChoose.setVisibility(View.VISIBLE);
	        	}
	        	showProgress();
	        }
	    });
		
		////退订险
		chbQxx = (CheckBox) findViewById(R.id.chb_qxx);
		tvQxx = (TextView) findViewById(R.id.tv_qxx_price);
		tvXq = (TextView) findViewById(R.id.tv_qxx_xq);
		lineQxx = (LinearLayout) findViewById(R.id.line_order_qxx);
		// Both branches hide line_mx_qxx and only switch CancelInsuranceCount between "1" and "0"
		// before asking for a new quote.
		chbQxx.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	if(isChecked){
	        		CancelInsuranceCount = "1";
	        		line_mx_qxx.setVisibility(View.GONE);
	        	}else{
	        		CancelInsuranceCount = "0";
	        		line_mx_qxx.setVisibility(View.GONE);
	        	}
	        	showProgress();
	        }
	    });
		//点此阅读详情
		tvXq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HotelOrderActivity.this, WebviewActivity.class);
		    	intent.putExtra("webUrl", "http://m.hotelapp.example/about/insdetail.html");
		    	startActivity(intent);
			}
		});
		///明细查看
		tv_order_mx = (TextView) findViewById(R.id.tv_order_mingxi);////明细查看
		tv_mx_ruzhu = (TextView) findViewById(R.id.tv_mx_ruzhu);////入住
		tv_mx_zx = (TextView) findViewById(R.id.tv_mx_zx_price);////定金
		tv_mx_dd = (TextView) findViewById(R.id.tv_mx_dd_price);////到店付
		tv_mx_qxx = (TextView) findViewById(R.id.tv_mx_qxx_price);////退订险
		
		line_mx_bg = (LinearLayout) findViewById(R.id.line_order_mx_bg);////背景
		line_mx_top = (LinearLayout) findViewById(R.id.line_order_mx_top);////区域
		line_mx_qxx = (LinearLayout) findViewById(R.id.line_mx_qxx);////区域
		
		// Toggles the breakdown panel; tapping its top area only closes it.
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
		
		line_mx_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				line_mx_bg.setVisibility(View.GONE);
			}
		});
		///明细内容
		tv_mingxi_gong = (TextView) findViewById(R.id.tv_mingxi_gong);
		tv_mingxi_jian = (TextView) findViewById(R.id.tv_mingxi_jian);
		tv_mingxi_fangfei = (TextView) findViewById(R.id.tv_mingxi_fangfei);
		tv_mingxi_baoxian = (TextView) findViewById(R.id.tv_mingxi_baoxian);
		tv_mingxi_qxx = (TextView) findViewById(R.id.tv_mingxi_qxx);
		tv_mingxi_qtx = (TextView) findViewById(R.id.tv_mingxi_qtx);
		tv_mingxi_youhui = (TextView) findViewById(R.id.tv_mingxi_youhui);
		tv_mingxi_lijian = (TextView) findViewById(R.id.tv_mingxi_lijian);
		tv_mingxi_yhq = (TextView) findViewById(R.id.tv_mingxi_yhq);
		
		line_mingxi_baoxian = (LinearLayout) findViewById(R.id.line_mingxi_baoxian);
		line_mingxi_youhui = (LinearLayout) findViewById(R.id.line_mingxi_youhui);
		line_mingxi_lijian = (LinearLayout) findViewById(R.id.line_mingxi_lijian);
		line_mingxi_yhq = (LinearLayout) findViewById(R.id.line_mingxi_yhq);
		
	}
	
	/// <summary>
    /// 根据房间数设置加减按钮的图标
    /// </summary>
    private void checkNights() {
    	if (nights == 1) {
            subtractNightsBtn.setImageResource(R.drawable.btn_num_del_disable);
        } else {
	        subtractNightsBtn.setImageResource(R.drawable.subtract_night_background);
        }
        if (nights == roomNums) {
	        addNightsBtn.setImageResource(R.drawable.btn_num_add_disable);
        } else {
	        addNightsBtn.setImageResource(R.drawable.add_night_background);
        }
	}
	/**
	 * 控制提示信息
	 * @param jsonArray
	 */
	private void initAlert(JSONArray jsonArray){
		LinearLayout lineOrdAlert = (LinearLayout) findViewById(R.id.line_ord_alert);
		loadImageSd=new LoadImageSd();
		try {
			lineOrdAlert.removeAllViews();
			if(jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					View view_ss=getLayoutInflater().inflate(R.layout.order_alert_item, null);
					TextView tv_item = (TextView)view_ss.findViewById(R.id.tv_item_alert);
					ImageView img_item = (ImageView) view_ss.findViewById(R.id.img_item_alert);
					tv_item.setText(jsonArray.getJSONObject(i).getString("DescContent"));
					loadImageSd.showSdImg(img_item, jsonArray.getJSONObject(i).getString("DescIcon"));
					lineOrdAlert.addView(view_ss);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 控制每日房价
	 * @param jsonArray
	 */
	private void initMoney(JSONArray jsonArray){
		LinearLayout lineOrdAlert = (LinearLayout) findViewById(R.id.line_mingxi_money);
		try {
			lineOrdAlert.removeAllViews();
			if(jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					View view_ss=getLayoutInflater().inflate(R.layout.order_money_item, null);
					TextView tv_date = (TextView)view_ss.findViewById(R.id.tv_ord_money_date);
					TextView tv_detail = (TextView)view_ss.findViewById(R.id.tv_ord_money_detail);
					tv_date.setText(jsonArray.getJSONObject(i).getString("orderDate"));
					tv_detail.setText(jsonArray.getJSONObject(i).getString("detailDesc"));
					lineOrdAlert.addView(view_ss);
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 初始化入住、离店日期
	 */
	private void initDate(){
		Utility.log(TAG, "inidate");
		dateStart = DateUtil.getCalendar(App.checkInDate);
		dateEnd = DateUtil.getCalendar(App.departureDate);
		updateInDate();
		updateLeaveDate();
	}
	
	/**
     * 更新入住时间
     */
    private void updateInDate() {
    	Utility.log(TAG, "updateInDate");
        String date = DateUtil.getStandardDate(dateStart);
        App.checkInDate = date;
        sdate = App.checkInDate;
        
        int days = DateUtil.daysBetween(dateStart, dateEnd);

        //晚数不合法时，离店日期改为入住次日
        if (days <= 0 || days > 28) {
        	dateEnd.set(Calendar.YEAR, dateStart.get(Calendar.YEAR));
        	dateEnd.set(Calendar.MONTH, dateStart.get(Calendar.MONTH));
        	dateEnd.set(Calendar.DAY_OF_MONTH, dateStart.get(Calendar.DAY_OF_MONTH) + 1);
        	updateLeaveDate();
        }
        
        String dateYueri= DateUtil.getYueriDate(dateStart);
        tvOrdRuzhu.setText(dateYueri+getString(R.string.order_new_ruzhu));
        // Counted again because the fix above may have moved the departure date.
        int days2 = DateUtil.daysBetween(dateStart, dateEnd);
        ///设置晚数
        tvOrdGong.setText(days2+"");
        tv_mingxi_gong.setText(days2+getString(R.string.order_mingxi_wan));
    }

    /**
     * 更新离店时间
     */
    private void updateLeaveDate() {
    	
    	String date = DateUtil.getStandardDate(dateEnd);
        App.departureDate = date;
        edate = App.departureDate;
        String dateYueri= DateUtil.getYueriDate(dateEnd);
        tvOrdLidian.setText("  —  "+dateYueri+getString(R.string.order_new_lidian));

        //设置晚数
        int days = DateUtil.daysBetween(dateStart, dateEnd);
        tvOrdGong.setText(days+"");
        tv_mingxi_gong.setText(days+getString(R.string.order_mingxi_wan));
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_order_room_num:
			// Builds labels and values 1..roomNums side by side, e.g. roomNums 3 gives three
			// entries with values 1, 2 and 3.
			String[] tempNumsStr = new String[roomNums];
			Integer[] tempNumsInt = new Integer[roomNums];
			for (int i = 0; i < tempNumsStr.length; i++) {
				tempNumsStr[i] = (i + 1) + getString(R.string.book_hotel_jian);
				tempNumsInt[i] = i+1;
			}
			final String[] myNumStr = tempNumsStr;
			final Integer[] myNumInt = tempNumsInt;
			
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.book_hotel_room_nights))
				.setItems(tempNumsStr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tvRoomNums.setText(myNumStr[which]);
								// currentNights is also set to the pick, so a later cancel or
								// failure keeps the new count rather than the old one.
								nights = myNumInt[which];
								currentNights = myNumInt[which];
								youhuima="";
								xsCouponcode="";
								etYouhuiquan.setText("");
								// unticking a ticked coupon box already refreshes the quote through its listener
								boolean couponTicked = chbYouhuiquan.isChecked();
								chbYouhuiquan.setChecked(false);
								lineYhqCode.setVisibility(View.GONE);
								tvYhqChoose.setVisibility(View.VISIBLE);
								tv_mx_ruzhu.setText(str_mx_ruzhu+",（共"+myNumStr[which]+"）");
								tv_mingxi_jian.setText(myNumStr[which]+getString(R.string.order_mingxi_jian));
								
								// When the box was ticked, unticking it above already called
								// showProgress, so a second quote is skipped.
								if(!couponTicked)showProgress();
							}
						}).show();
			break;
		case R.id.line_order_latest_time:
			// Lists hours from 07:00 up to sLastArrTime: "18" gives 18 - 7 + 1 = 12 entries, the
			// first three padded as 07, 08 and 09. Hours outside 7..24 fall back to a single
			// 18:00.
			int i_time = Integer.parseInt(sLastArrTime);
			int len_time = i_time-7+1;
			Utility.log(TAG+":len_time", i_time+","+len_time);
			String[] tempTimes ={};
			if(i_time>=7&&i_time<=24){
				tempTimes = new String[len_time];
				for (int i = 0; i < len_time; i++) {
					if(i<3){
						tempTimes[i] = "0"+(i+7)+":00";
					}else{
						tempTimes[i] = (i+7)+":00";
					}
				}
			}else{
				tempTimes = new String[] {"18:00" };
			}
			final String[] times=tempTimes;
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.checkin_time_late))
					.setItems(times,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Only the label changes; the submit paths parse it back into
									// lastarrtime.
									latestTimeTv.setText(times[which]);
								}
							}).show();
			break;
			//改变姓别
		case R.id.female_radio:
			// sex is sent as "F" or "M" with every order request.
			sex = "F";
			femaleRadio.setImageResource(R.drawable.action_radio_checked);
			manRadio.setImageResource(R.drawable.action_radio_normal);
			break;
		case R.id.man_radio:
			sex = "M";
			femaleRadio.setImageResource(R.drawable.action_radio_normal);
			manRadio.setImageResource(R.drawable.action_radio_checked);
			break;
		// 此处添加增加间数事件
		case R.id.subtract_nights_btn:
			// currentNights keeps the value before the change so cancelling or a failed quote can
			// restore it.
			if (nights > 1) {
				currentNights = nights;
				nights--;
				showProgress();
			}
			break;
		case R.id.add_nights_btn:
			if (nights < roomNums) {
				currentNights = nights;
				nights++;
				showProgress();
			}
			break;
		// Opens the payment-method sheet and closes the breakdown panel so they don't overlap.
		case R.id.line_order_pay:
			lineBlackBg.setVisibility(View.VISIBLE);
			lineNewPayStyle.setVisibility(View.VISIBLE);
			line_mx_bg.setVisibility(View.GONE);////背景
			break;
		case R.id.line_order_black_bg:
			lineBlackBg.setVisibility(View.GONE);
			lineNewPayStyle.setVisibility(View.GONE);	
			break;
		// Checks the name, then an empty phone, then the phone format, showing the same toast for
		// both phone cases; the first failure focuses its field and ends the click.
		case R.id.hotel_order_submit_order_layout: {
			checkInPeopleName = checkInPeopleNameEt.getText().toString().trim();
			checkInPeoplePhone = checkInPeoplePhoneEt.getText().toString().trim();
			if (checkInPeopleName.equals("")) {
				EventHandler.showToast(getString(R.string.people_name_is_null));
				checkInPeopleNameEt.requestFocus();
	            checkInPeopleNameEt.requestFocusFromTouch();
				break;
			}
			if (checkInPeoplePhone.equals("")) {
				EventHandler.showToast(getString(R.string.people_phone_is_null));
				checkInPeoplePhoneEt.requestFocus();
	            checkInPeoplePhoneEt.requestFocusFromTouch();
				break;
			}
			//判断手机号是否合法
			if(!StringUtil.isPhoneNum(checkInPeoplePhone)){
				EventHandler.showToast(getString(R.string.people_phone_is_null));
				checkInPeoplePhoneEt.requestFocus();
	            checkInPeoplePhoneEt.requestFocusFromTouch();
		        break;
			}
			// Only one payment may start until a handler message or onResume allows it again.
			if(submitable){
				try {
					submitable = false;
					MobclickAgent.onEvent(HotelOrderActivity.this, "addOrder");
			        String lastTime = latestTimeTv.getText().toString();
			        // Cuts the hour out of the label, so "18:00" gives "18"; a label without ":00"
			        // makes substring throw, and the catch closes the screen.
			        lastarrtime = lastTime.substring(0, lastTime.indexOf(":00"));
			        initAlixNew();
				} catch (Exception e1) {
					Utility.log(TAG, e1.toString());
					finish();
				}
			}
		}
			break;
			
		case R.id.hotel_order_weixin_pay: {
			initWeixinPay();
		}
			break;
		case R.id.hotel_order_union_pay: {
			initUnionPay();
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hands the last quoted prices, guest data and order number to HotelReservationActivity and
	 * finishes this screen; the room count is sent with the 间 suffix.
	 */
	private void orderSuccess() {
		Intent intent = new Intent(HotelOrderActivity.this,HotelReservationActivity.class);
		Bundle extras = new Bundle();
		extras.putString("ordernumber", orderNumber);
		extras.putString("hotelname", hotelname);
		extras.putString("room", roomStyle);
		extras.putString("nights", nights+"间");
		extras.putString("price", payAtHotelPriceSum);//到店付
		extras.putString("name", checkInPeopleName);
		extras.putString("phone", checkInPeoplePhone);
		extras.putString("sex", sex);
		extras.putString("checkintime", lastarrtime+":00");
		extras.putString("address", address);
		extras.putString("startDate", App.checkInDate);
		extras.putString("endDate", App.departureDate);
		extras.putString("ysPrice", redDepositSum);//预付
		extras.putString("totalPrice", roomPriceSum);//共价格
		extras.putString("hotelTel", "");
		extras.putString("aliUserId", "");
		intent.putExtras(extras);
		startActivity(intent);
		finish();
	}
	/**
	 * Colours and bolds from the first "￥" to the end; the string must contain "￥", or the span
	 * start is -1.
	 */
	private CharSequence spanString(String str) {
		SpannableString spanString = new SpannableString(str);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), str
				.indexOf("￥"), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), str.indexOf("￥"), str
				.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanString;
	}
	private CharSequence spanStringDark(String str) {
		SpannableString spanString = new SpannableString(str);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), str
				.indexOf("￥"), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanString;
	}
	/**
	 * Created during construction on the main thread, so all cases run there. Each message first
	 * allows submitting again, and the whole switch is wrapped so any parsing error only prints a
	 * stack trace.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				submitable = true;
				switch (msg.what) {
				//解析支付宝返回结果并验签
				case 1: {
					// Reply of the older Alipay flow in the form
					// resultStatus={..};memo={..};result={..}; the text between the markers is cut
					// out, and result drops the final closing brace.
					String strRet = (String) msg.obj;
					resultStatus = strRet.substring(strRet.indexOf(statusFlag)+statusFlag.length(), strRet.indexOf(memoFlag));
					result = strRet.substring(strRet.indexOf(resultFlag)+resultFlag.length(), strRet.length()-1);
					closeProgress();
					Utility.log(TAG, strRet);
					try {
						// memo and the sign check sit inside the inner try, so a malformed reply
						// shows the raw text in a dialog instead.
						memo = strRet.substring(strRet.indexOf(memoFlag)+memoFlag.length(), strRet.indexOf(resultFlag));
						final ResultChecker resultChecker = new ResultChecker(strRet);
						new Thread() {
							@Override
							public void run() {
								if (resultChecker.checkSign() != 1) {
									mHandler.sendEmptyMessage(4);
								}
							}
						}.start();
					} catch (Exception e) {
						Log.d(TAG,"error->"+e.toString());
						BaseHelper.showDialog(HotelOrderActivity.this,getResources().getString(R.string.tips), strRet, R.drawable.infoicon);
					}
					break;
				}
				case 2: {
					closeProgress();
					String info = msg.obj.toString();
					// Starts the older Alipay client with the signed order text; its reply comes
					// back to this handler as message 1.
					MobileSecurePayer msp = new MobileSecurePayer();
					boolean bRet = msp.pay(info, mHandler, 1, HotelOrderActivity.this);
					if (bRet) {
						closeProgress();

						mProgress = BaseHelper.showProgress(HotelOrderActivity.this, null,getResources().getString(R.string.alipay_was_paying),false, true);
					}
					break;
				}
				case 3: {
					Toast.makeText(HotelOrderActivity.this,getResources().getString(R.string.result_error),Toast.LENGTH_LONG).show();
					closeProgress();
					break;
				}
				case 4: {
					// Reads the success flag and the out_trade_no value from the payment result
					// text, e.g. out_trade_no="123"&subject gives "123"; with an empty result both
					// keep their earlier values.
					if (!result.equals("")) {
						success = result.substring(result.indexOf(successStartFlag)+ successStartFlag.length(), result.indexOf(successEndFlag));
						//订单号
						orderNumber = result.substring(result.indexOf(orderStartFlag)+ orderStartFlag.length(), result.indexOf(orderEndFlag));
					}
					Utility.log(TAG+"_m4",orderNumber+","+result);
					closeProgress();
					// Only status "9000" together with success "true" completes the booking;
					// anything else shows the cancel notice.
					if (resultStatus.equals("9000")
							&& success.equals("true")) {
						orderSuccess();
					} else {
						BaseHelper.showDialog(HotelOrderActivity.this,getResources().getString(R.string.tips),getString(R.string.alipay_cancel),
								R.drawable.infoicon);
					}
					break;
				}
				// 无网络
				case 6: {
					if(!stop){
						closeLoadingProgress();
						if (close)
							EventHandler.showDialog(HotelOrderActivity.this, getString(R.string.tips),getString(R.string.network_error), R.drawable.infoicon);
						else{
							EventHandler.showDialogNotDismiss(HotelOrderActivity.this, getString(R.string.tips),getString(R.string.network_error), R.drawable.infoicon);
							nights = currentNights;
						}
					}
					break;
				}
				//更新报价、成交价格显示的内容
				case 7: {
					if(!stop){
						closeLoadingProgress();
						// A missing quote clears the coupon; unticking a ticked box fires its
						// listener, which asks for one more quote without a coupon.
						if(orderPriceAndComm==null){
							youhuima="";
							xsCouponcode="";
							etYouhuiquan.setText("");
							chbYouhuiquan.setChecked(false);
							lineYhqCode.setVisibility(View.GONE);
							tvYhqChoose.setVisibility(View.VISIBLE);
							
							if(close){
								EventHandler.showDialog(HotelOrderActivity.this, getString(R.string.tips),getString(R.string.hotel_inquires_error), R.drawable.infoicon);
							}else{
								EventHandler.showDialogNotDismiss(HotelOrderActivity.this, getString(R.string.tips),getString(R.string.hotel_inquires_error), R.drawable.infoicon);
								nights = currentNights;
							}
						}else{
							Boolean bResult = orderPriceAndComm.getBoolean("Result");
							
							String errMsg = orderPriceAndComm.getString("ErrorMsg");
							if (bResult) {
								if(!errMsg.equals("")){
									Toast.makeText(HotelOrderActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								}
								// The first successful quote clears close, so later cancels and
								// failures keep the screen open.
								if (close)
									close = false;
								// Ysprice, urpOrderAmount, Total, Ytprice and lastArrTime are the
								// keys read before any optional ones; a missing key throws and the
								// outer catch skips the rest.
								redDepositSum = orderPriceAndComm.getString("Ysprice");
								redFreeFeeSum = orderPriceAndComm.getInt("urpOrderAmount");
								roomPriceSum = orderPriceAndComm.getString("Total");
								payAtHotelPriceSum = orderPriceAndComm.getString("Ytprice");
								sLastArrTime = orderPriceAndComm.getString("lastArrTime");
								int i_sTime = Integer.parseInt(sLastArrTime);
								if(i_sTime<10){
									latestTimeTv.setText("0"+sLastArrTime+":00");
								}else{
									latestTimeTv.setText(sLastArrTime+":00");
								}
								String orderPrice = String.format(getString(R.string.hotel_order_price), roomPriceSum);
								orderPriceTv.setText(spanStringDark(orderPrice));
								String payAtHotelPrice = String.format(getString(R.string.pay_at_hotel_price), payAtHotelPriceSum);
								payAtHotelPriceTv.setText(spanStringDark(payAtHotelPrice));
								String depositPrice = String.format(getString(R.string.pay_a_deposit_to_the_solravik), redDepositSum);
								orderDepositPriceTv.setText(spanString(depositPrice));
								tvNewYufu.setText(redDepositSum);//预付
								tvNewDaofu.setText(payAtHotelPrice);//到店付
								
						        tv_mx_zx.setText("￥"+redDepositSum);
						        tv_mx_dd.setText("￥"+payAtHotelPriceSum);
								
								// An empty balance counts as "0". Both amounts are parsed as
								// floats and truncated, e.g. "150.5" gives 150.
								ubAmount = orderPriceAndComm.getString("ubAmount");
								if(ubAmount.equals("")){
									ubAmount="0";
								}
								int i_ubAmount = (int)Float.parseFloat(ubAmount);
								int i_redDeposit = (int)Float.parseFloat(redDepositSum);
								Utility.log(TAG+"_ubAmount", i_ubAmount+","+i_redDeposit);
								// When the balance covers the deposit, e.g. 150 against 100, only
								// the balance payment row stays visible, and payZijin sets its
								// click to a confirm dialog.
								if(i_ubAmount>=i_redDeposit){
									String str_zijin = String.format(getString(R.string.zijin_dikou), i_ubAmount+"","0");
			            			tv_zijin.setText(str_zijin);
			            			line_zijin.setVisibility(View.VISIBLE);
			        				rl_zijin.setVisibility(View.VISIBLE);
			        				submitOrderLayout.setVisibility(View.GONE);
			        				rlWeixinPay.setVisibility(View.GONE);
			        				rlUnionPay.setVisibility(View.GONE);
			        				//调用资金支付
			        				payZijin();
								}
								// When the balance falls short, e.g. 30 against 100, the
								// difference 70 replaces redDepositSum, so the Alipay, WeChat and
								// UnionPay requests charge only 70; a zero balance hides the
								// balance line.
								if(i_ubAmount<i_redDeposit){
									int i_chae = i_redDeposit-i_ubAmount;
									String str_zijin = String.format(getString(R.string.zijin_dikou), i_ubAmount+"",i_chae+"");
									Utility.log(TAG+"_cha_e", i_chae+"");
									redDepositSum = i_chae+"";
			            			tv_zijin.setText(str_zijin);
			            			line_zijin.setVisibility(View.VISIBLE);
			        				rl_zijin.setVisibility(View.GONE);
			        				submitOrderLayout.setVisibility(View.VISIBLE);
			        				rlWeixinPay.setVisibility(View.GONE);
			        				rlUnionPay.setVisibility(View.GONE);
			        				if(i_ubAmount==0)line_zijin.setVisibility(View.GONE);
								}

								// For "onlyone" events the discount is Comm minus Ysprice, falling
								// back to urpOrderAmount when that is not positive: Comm 120 and
								// Ysprice 100 give 20, and Total 500 then gives youhuihou "480".
								// Total must be an integer string for parseInt.
								if(BaseFunction.GetEvents(HotelOrderActivity.this).equals("onlyone")){
									
									int int_comm = orderPriceAndComm.getInt("Comm");
									int int_ysPrice = orderPriceAndComm.getInt("Ysprice");
									int int_result = int_comm-int_ysPrice;
									if(int_result<=0){
										int_result = redFreeFeeSum;
									}
									youhuihou =""+(Integer.parseInt(roomPriceSum)-int_result);
									lijianPriceTv.setText(String.format(getString(R.string.lijian_price), int_result));
									money_lijian = int_result;
								}else{
									youhuihou =""+(Integer.parseInt(roomPriceSum)-redFreeFeeSum);
									lijianPriceTv.setText(String.format(getString(R.string.lijian_price), redFreeFeeSum));
									money_lijian = redFreeFeeSum;
								}
								
								
								// A positive ReturnCash replaces the discount label set just
								// above.
								int ReturnCash = orderPriceAndComm.getInt("ReturnCash");
								if(ReturnCash>0){
									lijianPriceTv.setText(String.format(getString(R.string.lijian_price_dianping), ReturnCash));
								}
								
								bookHotelRoomNightsTv.setText(nights + "");
								checkNights();
								
								// showRlWx sees redDepositSum after the balance deduction above.
								showRlWx();
								
								//判断哪些优惠券
								if(i_ubAmount<i_redDeposit){
									int i_chae = i_redDeposit-i_ubAmount;
									if(i_chae>1){
										if(App.openCoupon!=null){
											Utility.log(TAG+"_mhandler7:coupon:", App.openCoupon.trim());
											if(App.openCoupon.trim().equals("on")){//如果存在就显示，不存在就不显示
												lineYouhuiquan.setVisibility(View.VISIBLE);
											}else{
												lineYouhuiquan.setVisibility(View.GONE);
											}
										}else{
											lineYouhuiquan.setVisibility(View.GONE);
										}
									}
								}
								//判断优惠信息
								if(orderPriceAndComm.has("Activity")){
									String isLibao = orderPriceAndComm.getString("Activity");//0:没有，1：有
									if(isLibao.equals("1")){
										tvAlterLibao.setText(getString(R.string.alert_order_all_libao));
										tvAlterLibao.setVisibility(View.VISIBLE);
									}else{
										tvAlterLibao.setText("");
										tvAlterLibao.setVisibility(View.GONE);
									}
								}
								//退订险
								if(orderPriceAndComm.has("IsShowCancelInsurance")){
									isShowQxx = orderPriceAndComm.getBoolean("IsShowCancelInsurance");
								}
								if(isShowQxx){
									lineQxx.setVisibility(View.VISIBLE);
								}else{
									lineQxx.setVisibility(View.GONE);
									CancelInsuranceCount = "0";
			        				chbQxx.setChecked(false);
			        				line_mx_qxx.setVisibility(View.GONE);
								}
								// The price is read once as a string for the labels and once as an
								// int for the breakdown.
								if(orderPriceAndComm.has("CancelInsurancePrice")){
									strQxxPrice = orderPriceAndComm.getString("CancelInsurancePrice");
									tvQxx.setText("￥"+strQxxPrice);
									tv_mx_qxx.setText("￥"+strQxxPrice);
									money_qxx = orderPriceAndComm.getInt("CancelInsurancePrice");
									if(CancelInsuranceCount.equals("1")){
										tv_mingxi_baoxian.setText("￥"+money_qxx);
				        				tv_mingxi_qxx.setText("￥"+money_qxx);
				        				line_mingxi_baoxian.setVisibility(View.VISIBLE);
									}else{
										tv_mingxi_baoxian.setText("￥"+"0");
				        				tv_mingxi_qxx.setText("￥"+"0");
				        				line_mingxi_baoxian.setVisibility(View.GONE);
									}
								}
								//提示信息
								if(orderPriceAndComm.has("OrderDesc")){
									initAlert(orderPriceAndComm.getJSONArray("OrderDesc"));
								}
								//明细
								if(orderPriceAndComm.has("RoomYSTotalPrice")){
									tv_mingxi_fangfei.setText("￥"+orderPriceAndComm.getInt("RoomYSTotalPrice"));
								}
								// With money_lijian 30 and money_yhq 10, the rows show -￥30, -￥20
								// and -￥10; each row is hidden when its amount is 0.
								if(orderPriceAndComm.has("CouponPrice")){
									money_yhq = orderPriceAndComm.getInt("CouponPrice");
									tv_mingxi_yhq.setText("-￥"+money_yhq);
									
				        			int money_youhui = money_lijian + money_yhq;
				        			tv_mingxi_youhui.setText("-￥"+money_lijian);
									tv_mingxi_lijian.setText("-￥"+(money_lijian-money_yhq)+"");
									if(money_youhui==0){
										line_mingxi_youhui.setVisibility(View.GONE);
									}else{
										line_mingxi_youhui.setVisibility(View.VISIBLE);
									}
									if(money_lijian==0){
										line_mingxi_lijian.setVisibility(View.GONE);
					        		}else{
					        			line_mingxi_lijian.setVisibility(View.VISIBLE);
					        		}
									if(money_yhq==0){
										line_mingxi_yhq.setVisibility(View.GONE);
					        		}else{
					        			line_mingxi_yhq.setVisibility(View.VISIBLE);
					        		}
								}
								if(orderPriceAndComm.has("OrderDateDetail")){
									initMoney(orderPriceAndComm.getJSONArray("OrderDateDetail"));
								}
							} else {
								youhuima="";
								xsCouponcode="";
								etYouhuiquan.setText("");
								chbYouhuiquan.setChecked(false);
								lineYhqCode.setVisibility(View.GONE);
								tvYhqChoose.setVisibility(View.VISIBLE);
								Toast.makeText(HotelOrderActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								
								if(!close)nights = currentNights;
							}
						}
					}
					break;
				}
				case 8: {
					mProgress.cancel();
					showMobileExistDialog();
					break;
				}
				case 10: {
					if(!stop){
						closeLoadingProgress();
						// Reply of addOrderInZero; a null reply is treated as a network failure,
						// with the same close handling as the quote.
						if(jsonOrderInZero==null){
							if (close)
								EventHandler.showDialog(HotelOrderActivity.this, getString(R.string.tips),getString(R.string.network_error), R.drawable.infoicon);
							else{
								EventHandler.showDialogNotDismiss(HotelOrderActivity.this, getString(R.string.tips),getString(R.string.network_error), R.drawable.infoicon);
								nights = currentNights;
							}
						}else{
							if(close)close = false;
							Utility.log(TAG+"_mhandle_10", jsonOrderInZero.toString());
							try {
								if(jsonOrderInZero.getString("Result").equals("true")){
									MobclickAgent.onEvent(HotelOrderActivity.this, "payZeroByWxSucceed");
									// The deposit is set to "0" and the stored attempt count
									// cleared before orderSuccess passes redDepositSum on.
									redDepositSum = "0";
									//清除支付次数
									BaseFunction.SavePayZeroNum(HotelOrderActivity.this, 0);
									orderSuccess();
								}else{
									BaseHelper.showDialog(HotelOrderActivity.this,getResources().getString(R.string.tips), jsonOrderInZero.getString("ErrorMsg"),R.drawable.infoicon);
								}
							} catch (JSONException e) {
								Utility.log(TAG, e.toString());
							}
						}
					}
					break;
				}
				case 11:
					// The prepay URL from weixinPrePay is fetched by GetPrepayIdTask, which sends
					// the WeChat request when the call succeeds.
					closeProgress();
					String result_url = msg.obj.toString();
					mProgress = BaseHelper.showProgress(HotelOrderActivity.this, null,getResources().getString(R.string.weixin_was_paying),false, true);
					new GetPrepayIdTask().execute(result_url);
					break;
				case SDK_PAY_FLAG: {
					// Reply of the PayTask started in initAlixNew; on "9000" message 4 pulls the
					// success flag and the order number out of the result text.
					PayResult payResult = new PayResult((String) msg.obj);
	                String strRet = (String) msg.obj;
	                // resultStatus为“9000”代表支付成功
	                resultStatus = payResult.getResultStatus();
	                result = payResult.getResult();
	                closeProgress();
	                Utility.log(TAG, strRet);
					
	                if (TextUtils.equals(resultStatus, "9000")) {
	                	mHandler.sendEmptyMessage(4);//支付成功
					} else {
						mHandler.sendEmptyMessage(5);//支付失败
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(HotelOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值判断为支付失败，包括用户主动取消支付
							String strMemo = payResult.getMemo();
							Toast.makeText(HotelOrderActivity.this, strMemo, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				case 31: {
					Utility.log(TAG, " "+msg.obj);
                    closeProgress();
					// An empty trade number from unionPrePay shows the network error instead of
					// starting the plugin.
					if(msg.obj == null || ((String)msg.obj).length() == 0)
					{
						EventHandler.showDialog(HotelOrderActivity.this, getString(R.string.tips),getString(R.string.network_error), R.drawable.infoicon);
						break;
					}
                	String tn = (String) msg.obj;
                	doStartUnionPayPlugin(tn);
					break;
				}//end of case 31
				//资金抵扣支付结果
				case 41: {
					if(!stop){
						closeLoadingProgress();
						// Reply of addUbkOrderRun; on success the server's OrderID becomes the
						// order number passed to orderSuccess.
						if(jsonUbkOrder==null){
							if (close)
								EventHandler.showDialog(HotelOrderActivity.this, getString(R.string.tips),getString(R.string.network_error), R.drawable.infoicon);
							else{
								EventHandler.showDialogNotDismiss(HotelOrderActivity.this, getString(R.string.tips),getString(R.string.network_error), R.drawable.infoicon);
								nights = currentNights;
							}
						}else{
							if(close)close = false;
							Utility.log(TAG+"_mhandle_41", jsonUbkOrder.toString());
							try {
								if(jsonUbkOrder.getString("Result").equals("true")){
									MobclickAgent.onEvent(HotelOrderActivity.this, "payZijinSucceed");
									orderNumber = jsonUbkOrder.getString("OrderID");
									orderSuccess();
								}else{
									BaseHelper.showDialog(HotelOrderActivity.this,getResources().getString(R.string.tips), jsonUbkOrder.getString("ErrorMsg"),R.drawable.infoicon);
								}
							} catch (JSONException e) {
								Utility.log(TAG, e.toString());
							}
						}
					}
					break;
				}
				default: {

					break;
				}
				}
	
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Runs on a worker thread and reads the form fields as they are when it starts, e.g. room info
	 * "A1||2". Exceptions are only logged and post no message, so the loading dialog stays until
	 * the user closes it.
	 */
	private Runnable getOrderPriceAndComm = new Runnable() {
		@Override
		public void run() {
			try {
				if (NetworkManager.noNetworking(HotelOrderActivity.this)) {
					mHandler.sendEmptyMessage(6);
				} else {
					orderPriceAndComm = orderNet.getOrderPriceAndComm(App.checkInDate, App.departureDate, hotelid,(roomCode + nights),restcard,youhuima,xsCouponcode,CancelInsuranceCount);
					mHandler.sendEmptyMessage(7);
				}
			} catch (Exception e) {
				Utility.log(TAG, e.toString());
			}
		}
	};

	/**
	 * Places the zero-deposit order and posts message 10; offline it posts message 6.
	 */
	private Runnable addOrderInZero = new Runnable() {//零元支付下单
		@Override
		public void run() {
			try {
				if (NetworkManager.noNetworking(HotelOrderActivity.this)) {
					mHandler.sendEmptyMessage(6);
				} else {
					jsonOrderInZero = orderNet.addOrderInZero(App.checkInDate, App.departureDate,
							lastarrtime, checkInPeoplePhone,
							checkInPeopleName, hotelid, (roomCode+ nights), restcard,sex);
					mHandler.sendEmptyMessage(10);
				}
			} catch (Exception e) {
				Utility.log(TAG+"_addOrderThread", e.toString());
			}
		}
	};
	
	private String ubAmount;
	private String sdate = "";
	private String edate = "";
	
	/**
	 * Places the balance-paid order and posts message 41.
	 */
	private Runnable addUbkOrderRun = new Runnable() {
		@Override
		public void run() {
			try {
				if (NetworkManager.noNetworking(HotelOrderActivity.this)) {
					mHandler.sendEmptyMessage(6);
				} else {
					String webfrom = "";
					String roominfo = (roomCode + nights);
					// The signature is an MD5 of hotel id, room info, restcard, phone and name
					// plus a fixed suffix, in that order; the WeChat, UnionPay and Alipay requests
					// build the same value the same way.
					String sign = BaseFunction.md5(hotelid+roominfo+restcard+checkInPeoplePhone+checkInPeopleName+"YOUR_SIGN_SALT");
					Utility.log(TAG+"_sign", sign);
					jsonUbkOrder = orderNet.addUbkOrder(App.checkInDate, App.departureDate,
							lastarrtime, checkInPeoplePhone,
							checkInPeopleName, hotelid, (roomCode+ nights),
							restcard,sex,webfrom,imei,emarSource,youhuima,sign,xsCouponcode,CancelInsuranceCount);
					Utility.log(TAG+"_jsonUbkOrder", String.valueOf(jsonUbkOrder));
					mHandler.sendEmptyMessage(41);
				}
			} catch (Exception e) {
				Utility.log(TAG+"_addOrderThread", e.toString());
			}
		}
	};

	public void share_activity_back(View v) {
	}
	 
	 /**
	  * Same dialog handling as showProgress, but the thread places a zero-deposit order instead of
	  * a quote.
	  */
	 private void showProgressPayZero() {
			
			stop = false;
			if (orderNet == null) {
			    orderNet = HotelOrderNet.getInstance();
		    }
			loadingDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog,
					R.style.FullHeightDialog);
			TextView loadingTxt = (TextView) loadingDialog
					.findViewById(R.id.load_info_text);
			loadingTxt.setText(StringUtil.getShowText(this));
			ImageView closeIcon = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);
			closeIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loadingDialog.dismiss();
					stop = true;
					if(close)finish();
					nights = currentNights;
				}
			});
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface paramDialogInterface) {
					stop = true;
					if(close)finish();
					nights = currentNights;
				}
			});
			loadingDialog.show();
			new Thread(addOrderInZero).start();
	}
	 
	/**
	 * Same checks as the main submit button, then starts the zero-deposit order through
	 * showProgressPayZero.
	 */
	private void submitPayZero() {
		
		checkInPeopleName = checkInPeopleNameEt.getText().toString().trim();
		checkInPeoplePhone = checkInPeoplePhoneEt.getText().toString().trim();
		if (checkInPeopleName.equals("")) {
			EventHandler.showToast(getString(R.string.people_name_is_null));
			checkInPeopleNameEt.requestFocus();
            checkInPeopleNameEt.requestFocusFromTouch();
		} else if (checkInPeoplePhone.equals("")) {
			EventHandler.showToast(getString(R.string.people_phone_is_null));
			checkInPeoplePhoneEt.requestFocus();
            checkInPeoplePhoneEt.requestFocusFromTouch();
		}else if(!StringUtil.isPhoneNum(checkInPeoplePhone)){
			EventHandler.showToast(getString(R.string.people_phone_is_null));
			checkInPeoplePhoneEt.requestFocus();
            checkInPeoplePhoneEt.requestFocusFromTouch();
		}else if(submitable){
			try {
				submitable = false;
				String lastTime = latestTimeTv.getText().toString();
		        lastarrtime = lastTime.substring(0, lastTime.indexOf(":00"));
		        showProgressPayZero();
			} catch (Exception e1) {
				Utility.system(TAG, e1.toString());
				finish();
			}
		}
	}
	
	/**
	 * Keys the stored attempt count by hotel id and room name, e.g. "H1_Deluxe"; a different key
	 * resets the count to 0 before the new key is saved.
	 */
	private void savePayZero() {
		String createNo = hotelid+"_"+roomStyle;
		String existNo = BaseFunction.GetPayZeroNo(this);
		App.payZeroNo = createNo;
		if(!existNo.equals(createNo)){//换了订单，重置支付次数
			BaseFunction.SavePayZeroNum(this, 0);
		}
		BaseFunction.SavePayZeroNo(this, createNo);
	}
	
	/**
	 * Only when the stored key matches this hotel and room does it show the stored count and, once
	 * the count reaches App.payZeroLimit, turn the WeChat row into a confirm dialog. Any error is
	 * swallowed.
	 */
	private void payZeroResume() {
		try {
			String createNo = hotelid+"_"+roomStyle;
			int existNum = BaseFunction.GetPayZeroNum(this);
			String existNo = BaseFunction.GetPayZeroNo(this);
			tvPayZeroSuccess = (TextView) findViewById(R.id.tv_payzero_success);
			rlPayZeroWx = (RelativeLayout) findViewById(R.id.hotel_order_payzero_wx);
			tvPayZeroWx = (TextView) findViewById(R.id.tv_hotel_order_wx);
			if(existNo.equals(createNo)){//支付订单与上次相等
				tvPayZeroSuccess.setText(String.format(getString(R.string.payzero_success), existNum));
				if(existNum>0){
					tvPayZeroSuccess.setVisibility(View.VISIBLE);
				}else{
					tvPayZeroSuccess.setVisibility(View.GONE);
				}
				if(existNum>=App.payZeroLimit){
					tvPayZeroWx.setText(getString(R.string.payzero_submit));
					rlPayZeroWx.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(HotelOrderActivity.this, "payZeroByWxSubmit");
					        new AlertDialog.Builder(HotelOrderActivity.this)
					        .setTitle(getString(R.string.exit_alert_msg)).setMessage(getString(R.string.payzero_submit_sure))
					        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					        	public void onClick(DialogInterface dialog, int which) {
					        		//取消，留在本页
					        	}
					        }).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					        	// The button labelled ok is set as the negative button, so the
					        	// zero-deposit order starts from there.
					        	public void onClick(DialogInterface dialog, int which) {
					        		submitPayZero();
					        	}
					        }).show();
						}
					});
				}else{
					tvPayZeroWx.setText(String.format(getString(R.string.payzero_wx), App.payZeroLimit));
				}
			}
		} catch (Exception e) {
		}
	}
	//资金抵扣
	private void payZijin() {
    	// Replaces the click handling of the balance row, which initView had sent to onClick; the
    	// ok button, set as negative, starts submitPayZijin.
    	rl_zijin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(HotelOrderActivity.this, "payZijin");
		        new AlertDialog.Builder(HotelOrderActivity.this)
		        .setTitle(getString(R.string.exit_alert_msg)).setMessage(getString(R.string.zijin_zhifu_sure))
		        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        	}
		        }).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        		submitPayZijin();
		        	}
		        }).show();
			}
		});
	}
    
    private void showRlWx(){
    	Utility.log(TAG+"_showRlWx", roomPriceSum+","+redDepositSum+","+redFreeFeeSum);
    	try {
    		if(rlPayZeroWx!=null){
				// Compares Total with deposit plus urpOrderAmount, e.g. 300 with 250 + 50; when
				// equal, the no-cancel notice shows and the coupon row follows App.openCoupon
				// being "on".
				if(Integer.parseInt(roomPriceSum)==(Integer.parseInt(redDepositSum)+redFreeFeeSum)){
					rlPayZeroWx.setVisibility(View.GONE);
					tvAlterNotCancel.setText(getString(R.string.alert_order_all_not_cancel));
					tvAlterNotCancel.setVisibility(View.VISIBLE);
					//判断有没有优惠券
					if(App.openCoupon!=null){
						Utility.log(TAG+"_showRl", App.openCoupon.trim());
						if(App.openCoupon.trim().equals("on")){//如果存在就显示，不存在就不显示
							lineYouhuiquan.setVisibility(View.VISIBLE);
						}else{
							lineYouhuiquan.setVisibility(View.GONE);
						}
					}else{
						lineYouhuiquan.setVisibility(View.GONE);
					}
				}else{
					tvAlterNotCancel.setVisibility(View.GONE);
					// Otherwise the notice depends on whether check-in is today, compared in
					// DateUtil.getStandardDate format, and the coupon row is hidden.
					if(App.checkInDate.equals(DateUtil.getStandardDate(Calendar.getInstance()))){//当天预定的不可取消
						tvAlterNotCancel.setText(getString(R.string.alert_order_not_cancel));
						tvAlterNotCancel.setVisibility(View.VISIBLE);
					}else{
						tvAlterNotCancel.setText(getString(R.string.alert_order_feidangri));
						tvAlterNotCancel.setVisibility(View.VISIBLE);
					}
					lineYouhuiquan.setVisibility(View.GONE);
				}
				int payZeroLimit = App.payZeroLimit;
    		}
		} catch (Exception e) {
			Utility.log(TAG+"_showRlWx", e.toString());
		}
    }
    
	/**
	 * Like showProgress, but the thread places the balance-paid order; only the close icon sets
	 * stop.
	 */
	private void showProgressPayZijin() {
		
		stop = false;
		if (orderNet == null) {
		    orderNet = HotelOrderNet.getInstance();
	    }
		loadingDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog,
				R.style.FullHeightDialog);
		TextView loadingTxt = (TextView) loadingDialog
				.findViewById(R.id.load_info_text);
		loadingTxt.setText(StringUtil.getShowText(this));
		ImageView closeIcon = (ImageView) loadingDialog
				.findViewById(R.id.close_dialog_icon);
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadingDialog.dismiss();
				stop = true;
				if(close)finish();
				nights = currentNights;
			}
		});
		loadingDialog.show();
		new Thread(addUbkOrderRun).start();
	}
	
	/**
	 * Same checks and arrival-time parsing as the other submit paths, then starts the balance-paid
	 * order.
	 */
	private void submitPayZijin() {
		
		checkInPeopleName = checkInPeopleNameEt.getText().toString().trim();
		checkInPeoplePhone = checkInPeoplePhoneEt.getText().toString().trim();
		if (checkInPeopleName.equals("")) {
			EventHandler.showToast(getString(R.string.people_name_is_null));
			checkInPeopleNameEt.requestFocus();
            checkInPeopleNameEt.requestFocusFromTouch();
		} else if (checkInPeoplePhone.equals("")) {
			EventHandler.showToast(getString(R.string.people_phone_is_null));
			checkInPeoplePhoneEt.requestFocus();
            checkInPeoplePhoneEt.requestFocusFromTouch();
		}else if(!StringUtil.isPhoneNum(checkInPeoplePhone)){
			EventHandler.showToast(getString(R.string.people_phone_is_null));
			checkInPeoplePhoneEt.requestFocus();
            checkInPeoplePhoneEt.requestFocusFromTouch();
		}else if(submitable){
			try {
				submitable = false;
				String lastTime = latestTimeTv.getText().toString();
		        lastarrtime = lastTime.substring(0, lastTime.indexOf(":00"));
		        showProgressPayZijin();
			} catch (Exception e1) {
				Utility.system(TAG, e1.toString());
				finish();
			}
		}
	}
    
    private String buildTransaction(final String type) {
        
        // Appends the current time in milliseconds to the type, or uses the time alone when type
        // is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * Same checks as the main submit button, then asks the server for WeChat payment data.
     */
    private void initWeixinPay(){
    	checkInPeopleName = checkInPeopleNameEt.getText().toString().trim();
		checkInPeoplePhone = checkInPeoplePhoneEt.getText().toString().trim();
		if (checkInPeopleName.equals("")) {
			EventHandler.showToast(getString(R.string.people_name_is_null));
			checkInPeopleNameEt.requestFocus();
            checkInPeopleNameEt.requestFocusFromTouch();
		} else if (checkInPeoplePhone.equals("")) {
			EventHandler.showToast(getString(R.string.people_phone_is_null));
			checkInPeoplePhoneEt.requestFocus();
            checkInPeoplePhoneEt.requestFocusFromTouch();
		}else if(!StringUtil.isPhoneNum(checkInPeoplePhone)){//加入手机正则表达式判断
			EventHandler.showToast(getString(R.string.people_phone_is_null));
			checkInPeoplePhoneEt.requestFocus();
            checkInPeoplePhoneEt.requestFocusFromTouch();
		}else if(submitable){
			try {
				submitable = false;
				MobclickAgent.onEvent(HotelOrderActivity.this, "WeixinAddOrder");
		        String lastTime = latestTimeTv.getText().toString();
		        lastarrtime = lastTime.substring(0, lastTime.indexOf(":00"));
		        weixinPrePay();
			} catch (Exception e1) {
				Utility.log(TAG, e1.toString());
				finish();
			}
		}
    }
    
    private void weixinPrePay(){
    	boolean isPaySupported = true;
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    	// Stops early when the installed WeChat app reports a supported API level below the fixed
    	// minimum.
    	if(api.getWXAppSupportAPI() < 570425345){
    		isPaySupported = false;
    	}
    	if (!isPaySupported) {
        	//没有安装微信或不支持微信支付功能
        	Toast.makeText(this, getString(R.string.weixin_version_not_support), Toast.LENGTH_SHORT).show();
        } else{
    		try {
    			api.registerApp("YOUR_WX_APP_ID");
    			weixinPayNet = WeixinPayNet.getInstance();
    			mProgress = BaseHelper.showProgress(HotelOrderActivity.this, null,getResources().getString(R.string.weixin_get_info),false, true);
    			new Thread() {
    				@Override
    				public void run() {
    					String roominfo = (roomCode + nights);
    					String sign = BaseFunction.md5(hotelid+roominfo+restcard+checkInPeoplePhone+checkInPeopleName+"YOUR_SIGN_SALT");
    					String orderInfo = weixinPayNet.getCheckInfo(App.checkInDate, App.departureDate,
    	    					lastarrtime, checkInPeoplePhone,
    	    					checkInPeopleName, hotelid, (roomCode+ nights), redDepositSum,restcard,sex,imei,emarSource,youhuihou,youhuima,sign,xsCouponcode,CancelInsuranceCount);
    			    	if (orderInfo.equals("")) {
    						mHandler.sendEmptyMessage(3);
    					} else {
    						// The reply holds tagged values; each cut starts after its opening
    						// tag, whose length is the added number, e.g. 12 for "<result_url>".
    						// packageValue and APP_KEY_WX are kept for sendPayReq and genSign.
    						String result_url = orderInfo.substring(orderInfo.indexOf("<result_url>") + 12,orderInfo.indexOf("</result_url>"));
    						packageValue = orderInfo.substring(orderInfo.indexOf("<packageValue>") + 14,orderInfo.indexOf("</packageValue>"));
    						APP_KEY_WX = orderInfo.substring(orderInfo.indexOf("<app_key>") + 9,orderInfo.indexOf("</app_key>"));
    						Utility.log("weixin_result", "url:"+result_url+",packageValue:"+packageValue);
    						Message msg = mHandler.obtainMessage(11, result_url);
    						mHandler.sendMessage(msg);
    					}
    				}
    			}.start();
			} catch (Exception e) {
				Toast.makeText(this, R.string.remote_call_failed,Toast.LENGTH_SHORT).show();
			}
    	}
    }
    
    /**
     * Downloads the prepay reply off the main thread; onPostExecute runs on the main thread and
     * sends the payment request only for ERR_OK.
     */
    private class GetPrepayIdTask extends AsyncTask<String, Void, GetPrepayIdResult> {
    	
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(GetPrepayIdResult result) {
        	Utility.log(TAG+"_weixin", result_look);
        	boolean openDebug=App.openDebug;
        	// Any other code, including an HTTP or JSON failure, shows the loading failure toast.
        	if(result.localRetCode == LocalRetCode.ERR_OK){
        		sendPayReq(result);
        	}else{
        		Toast.makeText(HotelOrderActivity.this, getString(R.string.weixin_loading_fail), Toast.LENGTH_LONG).show();
        	}
            
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        
        @Override
        protected GetPrepayIdResult doInBackground(String... params) {
        	GetPrepayIdResult result = new GetPrepayIdResult();
            byte[] buf = null;
            if (params != null && params.length > 0) {
                buf = WXUtil.httpGet(params[0]);
                // A null or empty body is ERR_HTTP; no URL given is ERR_ARGU.
                if(buf==null || buf.length==0){
                	result.localRetCode = LocalRetCode.ERR_HTTP;
                }else{
                	String content = new String(buf);
                	result_look = content;
                	result.parseFrom(content);
                }
            } else {
                result.localRetCode = LocalRetCode.ERR_ARGU;
            }
            
            
            return result;
        }
        
        
    }
    /**
     * Parsed prepay reply; localRetCode starts at ERR_OTHER until parseFrom sets it.
     */
    private static class GetPrepayIdResult {
        
        public int retCode;
        public String retMsg;
        
        public String tradeToken;
        
        public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
        
        /**
         * Needs retcode as a numeric string plus retmsg and trade_token; any missing or
         * non-numeric value gives ERR_JSON.
         */
        public void parseFrom(String content) {
            try {
                JSONObject json = new JSONObject(content);
                retCode = Integer.valueOf(json.getString("retcode"));
                retMsg = json.getString("retmsg");
                
                tradeToken = json.getString("trade_token");
                
                localRetCode = LocalRetCode.ERR_OK;
            } catch (Exception e) {
                localRetCode = LocalRetCode.ERR_JSON;
            }
        }
        
    }
    
    private enum LocalRetCode {
        ERR_OK, ERR_ARGU, ERR_HTTP, ERR_JSON, ERR_OTHER
    }
    
    @SuppressWarnings("deprecation")
	private void sendPayReq(GetPrepayIdResult result) {
        if(result.retCode != 0) {
        	Utility.log("HotelOrderActivity->","sendPayReq fail, retCode = " + result.retCode + ", retmsg = " + result.retMsg);
        } else {
            String tradeToken = result.tradeToken;
            Utility.log("HotelOrderActivity->","sendPayReq, tradeToken = " + tradeToken);
            if(tradeToken == null || tradeToken.length() == 0) {
            	Utility.log("HotelOrderActivity->","sendPayReq fail, tradeToken is empty");
                return;
            }
            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = "YOUR_WX_PARTNER_ID";
            req.prepayId = tradeToken;
            req.nonceStr =genNonceStr();
            req.timeStamp = genTimeStamp();
            req.packageValue = "Sign="+packageValue;
            // Runs after every signed field has been set, since genSign reads them from req.
            req.sign = genSign(req);
            req.extData = "app data"; // optional
            api.sendReq(req);
        }
        
    }
    
    /**
     * SHA-1 over the fields in the fixed key order appid, appkey, noncestr, package, partnerid,
     * prepayid, timestamp; APP_KEY_WX comes from the reply read in weixinPrePay.
     */
    private String genSign(PayReq req) {
        String sha1 = WXUtil.sha1("appid=" + req.appId + "&appkey=" + APP_KEY_WX + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp);
        Log.d(TAG,"genSign, sha1 = " + sha1);
        return sha1;
    }
    
    private String genNonceStr() {
        // MD5 digest of a random number between 0 and 9999 written as text.
        return MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
    }
    
    private String genTimeStamp() {
        // Seconds since the epoch, from milliseconds divided by 1000.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
    
    
    /**
     * 银联支付
     */
    private void initUnionPay(){
    	checkInPeopleName = checkInPeopleNameEt.getText().toString().trim();
		checkInPeoplePhone = checkInPeoplePhoneEt.getText().toString().trim();
		if (checkInPeopleName.equals("")) {
			EventHandler.showToast(getString(R.string.people_name_is_null));
			checkInPeopleNameEt.requestFocus();
            checkInPeopleNameEt.requestFocusFromTouch();
		} else if (checkInPeoplePhone.equals("")) {
			EventHandler.showToast(getString(R.string.people_phone_is_null));
			checkInPeoplePhoneEt.requestFocus();
            checkInPeoplePhoneEt.requestFocusFromTouch();
		}else if(!StringUtil.isPhoneNum(checkInPeoplePhone)){//加入手机正则表达式判断
			EventHandler.showToast(getString(R.string.people_phone_is_null));
			checkInPeoplePhoneEt.requestFocus();
            checkInPeoplePhoneEt.requestFocusFromTouch();
		}else if (UPPayAssistEx.checkInstalled(HotelOrderActivity.this)) {
			if(submitable){
				submitable = false;
				try {
					MobclickAgent.onEvent(HotelOrderActivity.this, "UnionAddOrder");
			        String lastTime = latestTimeTv.getText().toString();
			        lastarrtime = lastTime.substring(0, lastTime.indexOf(":00"));
			        unionPrePay();//下单请求后台信息
				} catch (Exception e1) {
					Utility.log(TAG, e1.toString());
					finish();
				}
			}
		}else{//没有安装，提示安装。
			new AlertDialog.Builder(HotelOrderActivity.this)
			.setTitle(getString(R.string.confirm_install_hint)).setMessage(getString(R.string.confirm_union_install))
			.setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//取消，留在本页
				}
			}).setNegativeButton(getString(R.string.Ensure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(HotelOrderActivity.this);
				}
			}).show();
		}
    }
    
    /**
     * Fetches order data on a worker thread; an empty reply or empty tn posts message 3, and a
     * valid tn goes to message 31, which starts the plugin.
     */
    private void unionPrePay(){
		unionPayNet = UnionPayNet.getInstance();
		mProgress = BaseHelper.showProgress(HotelOrderActivity.this, null,getResources().getString(R.string.union_get_info),false, true);
		new Thread() {
			@Override
			public void run() {
				
				String roominfo = (roomCode + nights);
				String sign = BaseFunction.md5(hotelid+roominfo+restcard+checkInPeoplePhone+checkInPeopleName+"YOUR_SIGN_SALT");
				String orderInfo = unionPayNet.getCheckInfo(App.checkInDate, App.departureDate,
    					lastarrtime, checkInPeoplePhone,
    					checkInPeopleName, hotelid, (roomCode+ nights), redDepositSum,restcard,sex,imei,emarSource,youhuihou,youhuima,sign,xsCouponcode,CancelInsuranceCount);
		    	if (orderInfo.equals("")) {
					mHandler.sendEmptyMessage(3);
				} else {
					// Each cut starts after its opening tag, whose length is the added number,
					// e.g. 4 for "<tn>".
					String tn = orderInfo.substring(orderInfo.indexOf("<tn>") + 4,orderInfo.indexOf("</tn>"));
					if(tn.equals("")){
						mHandler.sendEmptyMessage(3);
					}else{
						String reqMsg = orderInfo.substring(orderInfo.indexOf("<req_msg>") + 9,orderInfo.indexOf("</req_msg>"));
						String rspMsg = orderInfo.substring(orderInfo.indexOf("<rsp_msg>") + 9,orderInfo.indexOf("</rsp_msg>"));
						String orderId = orderInfo.substring(orderInfo.indexOf("<order_id>") + 10,orderInfo.indexOf("</order_id>"));
						//将订单id赋值
						orderNumber = orderId; 
						Utility.log("union_result", "tn:"+tn+",orderId:"+orderId+",reqMsg:"+reqMsg+",rspMsg:"+rspMsg);
						Utility.log("union_result", "tn:"+tn);
						Message msg = mHandler.obtainMessage(31, tn);
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
    }
    
    /**
     * 启动银联支付控件
     * @param tn
     */
    public void doStartUnionPayPlugin(String tn) {
    	UPPayAssistEx.startPay(HotelOrderActivity.this, null, null, tn, "00");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    { 
    	super.onActivityResult(requestCode, resultCode, data); 
    	Bundle extra = null;
    	Utility.log(TAG+"_Result1",resultCode+", request:"+requestCode);
    	if (data!=null)extra = data.getExtras();   
    	// Replies without extras are ignored, apart from the SHARE_WITH_SMS check at the end.
    	if (extra != null) {
    	switch (requestCode){
    	case MODIFY_BOOKING_INFO:
    		latestTimeTv.setText(extra.getString("time"));
    		break;
    	//优惠券信息反馈
    	case requestYHQ:
    		lineYhqCode.setVisibility(View.VISIBLE);
    		tvYhqChoose.setVisibility(View.GONE);
    		// codeType is saved first. setChecked(true) then fires the box listener only if the
    		// box was unticked, and that listener copies the text into youhuima for "solravik" and
    		// xsCouponcode for any other type, then fetches a new quote.
    		if(extra.containsKey("coupontype")){
    			String cType = extra.getString("coupontype");
    			codeType = cType;
    			String cCode = "";
    			if(extra.containsKey("couponcode")){
    				cCode = extra.getString("couponcode");
    			}
    			if(cType.equals("solravik")){
    				youhuima = cCode;
    			}else if(cType.equals("xs")){
    				xsCouponcode = cCode;
    			}
    			etYouhuiquan.setText(cCode);
    			chbYouhuiquan.setChecked(true);
    		}
    		break;
    	//入住时间
    	case 111:
            long dateIn = CalendarActivity.GetSelectedDateOnActivityResult(requestCode, resultCode, extra, dateStart);
            Utility.log(TAG+"_onActivityResult", "dateIn:"+dateIn);
            // -1 means no date was picked; otherwise the calendar passed in has been updated, so
            // the labels are refreshed and a new quote is fetched.
            if (dateIn != -1) {
                updateInDate();
                showProgress();
            }
	    break;
    	//离开时间
    	case 222:
            long dateOut = CalendarActivity.GetSelectedDateOnActivityResult(requestCode, resultCode, extra, dateEnd);
            if (dateOut != -1) {
                updateLeaveDate();
                showProgress();
            }
	    break;
    	//支付信息反馈
    	default:
			// Any other request code with extras is read as the UnionPay plugin result: pay_result
			// "success", "fail" or "cancel" picks the message shown.
			String msg = "";
			String str = extra.getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				if (data.hasExtra("result_data")) {
					String result = data.getExtras().getString("result_data");
					Utility.log(TAG+"_Result2", result);
					try {
						JSONObject resultJson = new JSONObject(result);
						resultJson.getString("sign");
						resultJson.getString("data");
						// 未对签名做校验，直接视为成功
						boolean ret = true;
						if (ret) {
							msg = "支付成功！";
							orderSuccess();
						} else {
							msg = "支付失败！";
						}
					} catch (JSONException e) {
					}
				} else {
					msg = "支付成功！";
					orderSuccess();
				}
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
    		break;
    	}
    	}
    		
        // Only logs a cancelled reply for this request code.
        if (requestCode == SHARE_WITH_SMS && resultCode == Activity.RESULT_CANCELED)  
        {  
        	Utility.log(TAG+"_activityResult", resultCode+"");
        } 
    }
 
	/**
	 * Fetches signed order text for the older Alipay client when MobileSecurePayHelper finds it,
	 * and posts it as message 2; the access-token overload of getCheckInfo is chosen by the App
	 * field.
	 */
	private void initAlix() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {
			try {
				alixNet = AlixNet.getInstance();
				mProgress = BaseHelper.showProgress(HotelOrderActivity.this,
						null, getResources().getString(R.string.alipay_get_info), false, true);
				//调用
				new Thread() {
					@Override
					public void run() {
						String orderInfo;
						if(App.Alipay_access_token!=""){
							orderInfo = alixNet.getCheckInfo(App.checkInDate, App.departureDate,
	    					lastarrtime, checkInPeoplePhone,
	    					checkInPeopleName, hotelid, (roomCode+ nights), redDepositSum,restcard,sex,App.Alipay_access_token,imei,emarSource,youhuihou,youhuima);
						}else{
							orderInfo = alixNet.getCheckInfo(App.checkInDate, App.departureDate,
			    					lastarrtime, checkInPeoplePhone,
			    					checkInPeopleName, hotelid, (roomCode+ nights), redDepositSum,restcard,sex,imei,emarSource,youhuihou,youhuima);
						}
						//返回内容中 <sign>XXX</sign> <content>XXX</content>
						if (orderInfo.equals("")) {//如果状态异常
							mHandler.sendEmptyMessage(3);
						} else {
				    		// The reply carries <sign> and <content>; the sign is URL-encoded and
				    		// appended in quotes with the sign type, e.g.
				    		// content&sign="..."&sign_type="RSA".
				    		String strsign = orderInfo.substring(orderInfo.indexOf("<sign>") + 6,orderInfo.indexOf("</sign>"));
				    		orderInfo = orderInfo.substring(orderInfo.indexOf("<content>") + 9,orderInfo.indexOf("</content>"));
				    		strsign = URLEncoder.encode(strsign);
				    		String info = orderInfo + "&sign=\"" + strsign
									+ "\"" + "&" + getSignType();
					
							Message msg = mHandler.obtainMessage(2, info);
							mHandler.sendMessage(msg);
						}
					}
				}.start();
			} catch (Exception e1) {
				Toast.makeText(HotelOrderActivity.this, R.string.remote_call_failed,Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Used by the main submit button: gets signed order text on one thread, then runs the Alipay
	 * PayTask on another and posts its result as SDK_PAY_FLAG.
	 */
	private void initAlixNew() {
	        try {
	        	alixNet = AlixNet.getInstance();
        		mProgress = BaseHelper.showProgress(HotelOrderActivity.this,null,getResources().getString(R.string.alipay_get_info),false, true);
        		//调用
        		new Thread() {
        			@Override
        			public void run() {
        				String access_token = "";
        				// A missing access token is sent as "".
        				if(App.Alipay_access_token!=null){
        					access_token = App.Alipay_access_token;
        				}
        				String roominfo = (roomCode + nights);
        				String sign = BaseFunction.md5(hotelid+roominfo+restcard+checkInPeoplePhone+checkInPeopleName+"YOUR_SIGN_SALT");
        				String orderInfo = alixNet.getNewCheckInfo(App.checkInDate, App.departureDate,
        						lastarrtime, checkInPeoplePhone,
        						checkInPeopleName, hotelid, (roomCode+ nights), redDepositSum,restcard,sex,
        						access_token,imei,emarSource,youhuihou,youhuima,sign,xsCouponcode,CancelInsuranceCount);
        				if (orderInfo.equals("")) {//如果状态异常
        					mHandler.sendEmptyMessage(3);
        				} else {
        					//返回内容中 <sign>XXX</sign> <content>XXX</content>
	        				String strsign = orderInfo.substring(orderInfo.indexOf("<sign>") + 6,orderInfo.indexOf("</sign>"));
	        	    		orderInfo = orderInfo.substring(orderInfo.indexOf("<content>") + 9,orderInfo.indexOf("</content>"));
	        	    		strsign = URLEncoder.encode(strsign);
	        	    		String info = orderInfo + "&sign=\"" + strsign
	        						+ "\"" + "&" + getNewSignType();
	         			  // PayTask.pay blocks until the payment screen finishes, so it runs off
	         			  // the main thread.
	         			  Runnable payRunnable = new Runnable() {
	         				@Override
	         				public void run() {
	         					PayTask alipay = new PayTask(HotelOrderActivity.this);
	         					String result = alipay.pay(info);
	         					Message msg = new Message();
	         					msg.what = SDK_PAY_FLAG;
	         					msg.obj = result;
	         					mHandler.sendMessage(msg);
	         			   }
	         			  };
	         			  Thread payThread = new Thread(payRunnable);
	         			  payThread.start();
         			  }
        			}
        		}.start();
	        } catch (Exception e) {
	        	Toast.makeText(HotelOrderActivity.this, R.string.remote_call_failed,Toast.LENGTH_SHORT).show();
	        }
	}
	
	/**
	 * Same sign type text as getSignType, used by initAlixNew.
	 */
	public String getNewSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * The ok button opens MineActivity with the original booking extras and closes this screen.
	 */
	private void showMobileExistDialog() {
		try {
			AlertDialog.Builder tDialog = new AlertDialog.Builder(this);
			tDialog.setIcon(R.drawable.infoicon);
			tDialog.setTitle(getString(R.string.tips));
			tDialog.setMessage(getString(R.string.mobile_is_exist));
			tDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mIntent = new Intent(HotelOrderActivity.this,MineActivity.class);
							mIntent.putExtras(extras);
							startActivity(mIntent);
							HotelOrderActivity.this.finish();
						}
					});
			tDialog.show();
		} catch (Exception e) {
			Utility.log(TAG, "showMobileExistDialog error:" + e.toString());
		}
	}
	
	
	private final String mMode = "00";

	/**
	 * Sign type suffix appended by initAlix.
	 */
	String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * 关闭加载dialog
	 */
	void closeProgress() {
		// Nulls the field after dismissing, so a repeated call, such as the second one in handler
		// case 2, does nothing.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
