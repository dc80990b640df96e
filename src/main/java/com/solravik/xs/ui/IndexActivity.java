/*
 * Runs the launch screen: it shows an optional splash image and starts location, push and a
 * one-time version check. It then counts down and opens XstabActivity unless the user has tapped
 * something. GetPicTask fetches launch-ad JSON. JSON cached from an earlier run is rendered first,
 * and the fresh reply is saved and rendered only when it differs. After that, GetAdTask fetches
 * and stores separate ad content. A Timer posts ticks to mHandler to update the jump button, and a
 * delayed message on the same handler triggers the switch; onPause clears both and onResume
 * restarts them.
 */
package com.solravik.xs.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.UpdateService;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class IndexActivity extends BaseActivity{

	private static final String TAG = "IndexActivity->";
	private static final int MSG_ID_STARTMAIN = 1;
	/**
	 * Delay in milliseconds before the main screen opens; it is static, so its value carries over
	 * to later instances in the same process.
	 */
	private static int SPLASH_TIME = 3000;
	private LocationClient mLocClient;
	public Intent updateService;
	private Button btn_jump;
	/**
	 * Set when the user taps the jump button or the ad image. After that the delayed
	 * MSG_ID_STARTMAIN no longer opens the main screen, so a user returning from an ad target must
	 * press the jump button.
	 */
	private Boolean hasClicked = false;
	private String pic_url = "";
	private String pic_link = "";
	private String pic_type = "";
	private String pic_name = "";
	
	private String cache_data = "";//首页启动图片缓存
	/*倒计时*/
	public static int waitTime = 3;
    /**
     * Countdown state shared by startTimer and stopTimer; startTimer replaces the Timer each time
     * because a cancelled Timer cannot be scheduled again.
     */
    public static Timer timer = new Timer();
    /**
     * Runs on the main thread, so the Timer's background ticks reach the button only through this
     * handler.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_STARTMAIN:
				if (!hasClicked) {
					enterMain();
				}
				break;
			// Ticks arrive at 0, 1000 and 2000 ms. The button shows 3, then 2. On the third tick
			// it is briefly set to 1, waitTime drops to 0, the label is replaced by the plain text
			// and the timer is cancelled, about a second before the 3000 ms switch.
			case 291:// 刷新倒计时
				/*更新时间*/
				btn_jump.setText(waitTime + " " + getString(R.string.jump_go));
				waitTime --;
				if (waitTime < 1) {
					btn_jump.setText(getString(R.string.jump_go));
					waitTime = 0;
					stopTimer();
					// Returning here skips super.handleMessage on the final tick.
					return;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/* 读取网络图片的对象 */
	LoadImageSd loadImageSd = new LoadImageSd();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		
		LogUtil.d(TAG, "onCreate");
		ScreenManager.getScreenManager().pushActivity(this);
		
		/* 检查版本更新 */
		checkVersion();
		/* 初始化闪屏 */
		initShanping();
		/* 初始化定位 */
		initLocation();
		/* 初始化JPUSH */
		initJPush();
		btn_jump = (Button) findViewById(R.id.btn_index_jump);
		// Opens the main screen at once; hasClicked also keeps the pending delayed message from
		// opening it a second time.
		btn_jump.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				hasClicked = true;
				enterMain();
			}
		});
		
		/*显示首页广告*/
		GetPicTask getPicTask = new GetPicTask();
		// The task's result is delivered on the main thread only after onCreate returns, so
		// cache_data, read below, is already set when GetPicTask compares against it.
		getPicTask.execute();
		
		/*首页启动图片缓存*/
		cache_data = BaseFunction.GetIndexData(this);
		// Renders the ad from the previous run's saved reply right away, so the image can appear
		// before the network answers; an empty string means nothing is cached.
		if (!cache_data.equals("")) {
			AfterDataPic(cache_data);
		}
	}
	
	/**
	 * 初始化闪屏
	 */
	private void initShanping() {
		ImageView imgShanping  = (ImageView) findViewById(R.id.img_shanping);
		imgShanping.setVisibility(View.GONE);
		// App.shanping values 1, 2 and 3 each pick a different splash drawable, and any other
		// value keeps the image hidden. Only value 1 sets SPLASH_TIME, and it sets the same 3000
		// ms it starts with.
		if (App.shanping == 1) {
			imgShanping.setImageDrawable(getResources().getDrawable(R.drawable.youyi_logo));
			imgShanping.setVisibility(View.VISIBLE);
			SPLASH_TIME = 3000;
		}else if(App.shanping == 2){
			imgShanping.setImageDrawable(getResources().getDrawable(R.drawable.xiaomi_dujia));
			imgShanping.setVisibility(View.VISIBLE);
		}else if(App.shanping == 3){
			imgShanping.setImageDrawable(getResources().getDrawable(R.drawable.xiaomi_lianhe));
			imgShanping.setVisibility(View.VISIBLE);
		}
		else{
			imgShanping.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化JPUSH
	 */
	private void initJPush() {
		JPushInterface.setDebugMode(App.openDebug);
		JPushInterface.init(this);
	}


	/**
	 * 启动下一页
	 */
	private void startNext() {
		/*开始计时*/
		startTimer();
		/* SPLASH_TIME毫秒后进入首页 */
		mHandler.sendEmptyMessageDelayed(MSG_ID_STARTMAIN, SPLASH_TIME);
	}

	/**
	 * 进入首页
	 */
	private void enterMain() {
		// Finishing after startActivity keeps the launch screen out of the back stack, so Back
		// from XstabActivity does not return here.
		Intent intent = new Intent(this, XstabActivity.class);
		startActivity(intent);
		App.transition(this, R.anim.zoomin, R.anim.zoomout);
		finish();
	}

	/**
	 * Started only by GetPicTask after the launch-picture call succeeds; its result goes to
	 * App.hotelAd and BaseFunction.SaveHomeAd rather than onto this screen.
	 */
	public class GetAdTask extends AsyncTask<String, Void, String> {
		/**
		 * 在执行后台任务前做一些UI操作
		 */
		protected void onPreExecute() {
			BeforeData();// 在请求前的一些UI操作
		}

		/**
		 * 在后台执行网络请求
		 * @return 请求结果
		 */
		protected String doInBackground(String... params) {
			return GetHttpData();// 执行过程中的网络请求
		}

		/**
		 * 在doInBackground执行完后运行在UI线程当中，所以可以对UI控件进行操作
		 * 
		 * @param returnMsg
		 *            doInBackground返回的值
		 */
		protected void onPostExecute(String returnMsg) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// GetHttpData returns the marker hosterror when the request throws, so a network
			// failure shows a toast instead of being parsed.
			if (returnMsg.equals("hosterror") || returnMsg == "hosterror") {
				// 这里请求返回错误提示
				Toast.makeText(IndexActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				AfterData(returnMsg);// 在正确请求到结果之后的一些UI操作
			}
		}
	}

	public ProgressDialog pDialog;

	public void BeforeData() {
		// 请求前无需UI操作
	}

	/**
	 * RespCode "0" stores Content as a string and any other code toasts RespMsg. Malformed JSON or
	 * a missing key is swallowed by the catch and leaves App.hotelAd unchanged.
	 */
	public void AfterData(String returnMsg) {
		// do stuff after getting data from url
		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			String _code = jsonObject.getString("RespCode");// 返回码
			if (_code.equals("0")) {// 请求成功
				// 请求数据已加载
				App.hotelAd = jsonObject.getString("Content");// 把广告内容先保存下来
				BaseFunction.SaveHomeAd(this, jsonObject.getString("Content"));
			} else {
				// 根返回码提示错误信息及操作
				Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG)
						.show();// 错误信息返回给用户
			}
		} catch (Exception e) {
			// 解析失败时忽略
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. It takes the common parameter map from HttpManager,
	 * adds an empty picSize and posts to getAdvInfoV2. Any exception becomes the hosterror marker
	 * that onPostExecute checks.
	 */
	public String GetHttpData() {
		// do stuff to get data from url
		String _result = "";
		Map<String, String> params = HttpManager.GetActionMap(this);
		// 添加其他内容
		params.put("picSize", "");
		// prepare
		String action = "getAdvInfoV2"; // 获取接口名
		String _url = "http://m.api.hotel-service.example/boutique/hotel.asmx/" + action; // 设置url地址
		Utility.log(TAG + "_url", HttpManager.GetFullUrl(_url, params));
		// getData
		try {
			_result = HttpManager.postRequest(_url, params); // 返回数据
			Utility.log(TAG + "_result", _result);
		} catch (Exception _e) {
			_result = "hosterror"; // 接收错误
			Utility.log(TAG + "_http", _e.toString());
		}
		return _result;
	}
	
	
	/**
	 * 初始化定位，获取经纬度
	 */
	private void initLocation(){
		// Reuses the LocationClient held by the App instance; its options are applied before
		// start().
		mLocClient = ((App) getApplication()).mLocationClient;
		setLocationOption();
		mLocClient.start();
	}
	/**
	 *设置定位管理器
	 */
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		int span=1000;
		// Requests a fix every 1000 ms rather than a single one.
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//需要地址信息
		option.setOpenGps(true);//使用gps
		option.setLocationNotify(true);//gps有效时输出GPS结果
		option.setIgnoreKillProcess(true);//stop的时候不杀死定位进程
		option.setEnableSimulateGps(false);//不需要gps仿真结果
		option.setIsNeedLocationDescribe(true);//需要位置描述信息
		option.setIsNeedLocationPoiList(true);
		mLocClient.setLocOption(option);
	}

	/**
	 * 检查版本更新
	 */
	private void checkVersion(){
	  	// Makes the update check run once per process. The flag is cleared only after
	  	// UpdateService starts, so if reading the version name throws, the next onCreate retries.
	  	if(App.checkVersion){
		    Utility.system(TAG,"================check version=================");
			try {
				App.version = getVersionName();//获取版本号
				updateService = new Intent(this, UpdateService.class);
				startService(updateService);//启动升级服务
				App.checkVersion = false;
			} catch (Exception e) {
				Utility.log(TAG, "getVersionName error:" + e.getMessage());
			}
  		}
	}

	/** 
	 * 获取版本号 
	 * @return 当前应用的版本号 
	 * @throws Exception 
	 */  
	private String getVersionName() throws Exception{
		//获取packagemanager的实例  
		PackageManager packageManager = getPackageManager();  
		//获取当前应用的包信息  
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);  
		String version = packInfo.versionName;  
		return version;  
	}  
	
	/**
	 * 显示首页广告图片
	 */
	private void showPic(){
		// Called only from AfterDataPic when IsShow is true, using the pic_* fields it just set.
		// It can run twice, from the cache and from a differing fresh reply; the second call
		// replaces the click listener.
		ImageView imgPic=(ImageView)findViewById(R.id.img_index_ad);
		loadImageSd.showSdImg(imgPic,pic_url);//通过url传递参数
		imgPic.setVisibility(View.VISIBLE);
		btn_jump.setVisibility(View.VISIBLE);
		// AdType "0" passes pic_link as webUrl to WebtopActivity, "1" as CityID to
		// HotelListActivity and "2" as hotelID to DetailActivity. Any other type leaves the image
		// without a listener. Each target sets hasClicked, so the countdown no longer leaves this
		// screen.
		if (pic_type.equals("0")) {//H5
			imgPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hasClicked = true;//记录用户点击跳转
					Intent intent = new Intent(IndexActivity.this,WebtopActivity.class);
					intent.putExtra("webUrl", pic_link);
					intent.putExtra("title", pic_name);//广告的标题叫什么
					intent.putExtra("from", "index");//从广告启动
					startActivity(intent);
				}
			});
		} else if (pic_type.equals("1")) {//城市ID
			imgPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hasClicked = true;//记录用户点击跳转
					Intent intent = new Intent(IndexActivity.this,HotelListActivity.class);
					intent.putExtra("CityID", pic_link);
					intent.putExtra("from", "index");//从广告启动
					startActivity(intent);
				}
			});
		} else if (pic_type.equals("2")) {//酒店ID
			imgPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hasClicked = true;//记录用户点击跳转
					Intent intent = new Intent(IndexActivity.this,DetailActivity.class);
					intent.putExtra("hotelID", pic_link);
					intent.putExtra("from", "index");//从广告启动
					startActivity(intent);
				}
			});
		} 
	}

	/**
	 * First request of the launch screen. On success it refreshes the cache when needed and always
	 * starts GetAdTask; on failure it shows a toast and GetAdTask never runs.
	 */
	public class GetPicTask extends AsyncTask<String, Void, String> {
		/**
		 * 在执行后台任务前做一些UI操作
		 */
		protected void onPreExecute() {
		}

		/**
		 * 在后台执行网络请求
		 * @return 请求结果
		 */
		protected String doInBackground(String... params) {
			return GetHttpDataPic();// 执行过程中的网络请求
		}

		/**
		 * 在doInBackground执行完后运行在UI线程当中，所以可以对UI控件进行操作
		 * @param returnMsg
		 *            doInBackground返回的值
		 */
		protected void onPostExecute(String returnMsg) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			if (returnMsg.equals("hosterror") || returnMsg == "hosterror") {
				// 这里请求返回错误提示
				Toast.makeText(IndexActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				// Compares raw reply text with the cached text; an identical reply was already
				// rendered from cache in onCreate, so it is neither saved nor rendered again.
				if (!cache_data.equals(returnMsg)) {
					BaseFunction.SaveIndexData(IndexActivity.this, returnMsg);// 保存数据给缓存
					AfterDataPic(returnMsg);// 在正确请求到结果之后的一些UI操作
				}
				GetAdTask getAdTask = new GetAdTask();
				getAdTask.execute();
			}
		}
	}

	/**
	 * Serves both the cached and the fresh path. RespCode "0" and Content.IsShow true are needed
	 * before AdvUrl, AdvLink, AdType and Name are read. If IsShow is false, nothing changes. A
	 * missing key stops parsing silently, possibly after some pic_* fields were already
	 * overwritten.
	 */
	public void AfterDataPic(String returnMsg){
		Utility.log(TAG+"_result", "1");
		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			String _code = jsonObject.getString("RespCode");// 返回码
			if (_code.equals("0")) {// 请求成功
					JSONObject jsonContent=jsonObject.getJSONObject("Content");
					Utility.log(TAG+"_result", "2");
					if(jsonContent.getBoolean("IsShow")){
						Utility.log(TAG+"_result", "3");
						pic_url=jsonContent.getString("AdvUrl");
						pic_link=jsonContent.getString("AdvLink");
						pic_type=jsonContent.getString("AdType");
						pic_name=jsonContent.getString("Name");
						showPic();
					}
			} else {
				// 根返回码提示错误信息及操作
				Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG).show();// 错误信息返回给用户
			}
		} catch (Exception e) {
			// 解析失败时忽略
		}
	}
	
	/**
	 * Same request shape as GetHttpData but for getIndexPic; hosterror again stands for any
	 * exception.
	 */
	public String GetHttpDataPic(){
		String _result = "";
		Map<String, String> params = HttpManager.GetActionMap(this);
		// 添加其他内容
		params.put("picSize", "");
		// prepare
		String action = "getIndexPic"; // 获取接口名
		String _url = "http://m.api.hotel-service.example/boutique/hotel.asmx/" + action; // 设置url地址
		Utility.log(TAG+"_url", HttpManager.GetFullUrl(params, _url));
		// getData
		try {
			_result = HttpManager.postRequest(_url, params); // 返回数据
			Utility.log(TAG+"_result", _result);
		} catch (Exception _e) {
			_result = "hosterror"; // 接收错误
			Utility.log(TAG+"_http", _e.toString());
		}
		return _result;
	}

	/**
	 * 开启定时器，每秒刷新一次倒计时
	 */
	public void startTimer() {
		// Cancels any earlier Timer so that a resume never leaves two timers ticking, and resets
		// waitTime so each resume restarts the countdown from 3.
		if (timer != null) {
			stopTimer();
		}
		waitTime = 3;
		timer = new Timer();
		// Fires at once and then every 1000 ms on the Timer's own thread; it only posts message
		// 291.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(291);
			}
		}, 0, 1000);
	}

	/**
	 * 关闭定时器
	 */
	public void stopTimer() {
		// A repeated cancel has no effect, so the final tick, onPause and startTimer can all call
		// this.
		timer.cancel();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Utility.log(TAG+"_onResume", "1");
		// Restarts the countdown and the delayed switch on every resume, including a return from
		// an ad target.
		startNext();
	}

	@Override
	public void onPause() {
		super.onPause();
		/* 离开闪屏时取消计时和进入首页，onResume 会重新开始 */
		stopTimer();
		// Clears every pending message on mHandler, both MSG_ID_STARTMAIN and queued ticks, so
		// nothing fires while the screen is hidden.
		mHandler.removeCallbacksAndMessages(null);
	}
	
}
