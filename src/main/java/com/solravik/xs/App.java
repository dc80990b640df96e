package com.solravik.xs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.solravik.xs.pojo.Account;
import com.solravik.xs.util.DateUtil;

import java.io.File;
import java.util.Calendar;

/**
 * 全局配置与登录状态
 */
public class App extends Application {

	private static App instance;
	public static SharedPreferences sharedPreferences;

	/** 登录信息 */
	public static Account accountinfo;
	public static String userRestCard;
	public static String userAccount;
	public static String userPwd;
	public static boolean isLogin = false;

	/** 测试账号 */
	public static boolean testOpenAccount = false;
	public static String testRestCard = "";
	public static String testUserToken = "";

	/** 入住、离店日期 yyyy-MM-dd */
	public static String checkInDate;
	public static String departureDate;

	/** 定位城市 */
	public static String localityName = "";

	/** 版本更新 */
	public static boolean checkVersion = true;
	public static boolean update_ornot = false;
	public static String version = "";
	public static String tips = "";
	public static int updateDays = 3;

	/** 开关 */
	public static boolean openDebug = false;
	public static boolean openEmar = false;
	public static boolean openLocationDefault = false;
	public static String openCoupon = "on";
	public static int shanping = 0;

	/** 0元支付 */
	public static int payZeroLimit = 3;
	public static String payZeroNo = "";

	public static String hotelAd = "";
	public static String Alipay_access_token = "";

	/** 链接 */
	public static String myApkUrl = "http://m.solravik.example/download/xs.apk";
	public static String myApkLogo = "http://m.solravik.example/images/logo.png";
	public static String myShareUrl = "http://m.solravik.example/share.aspx?from=android";
	public static String myRecommend = "http://m.solravik.example/recommend.aspx";
	public static String URL_JIFEN = "http://m.solravik.example/jifen.aspx";
	public static String xs_hotelDetailUrl = "http://m.solravik.example/hotel.aspx?hotelid=";
	public static String url_qqstore = "http://m.solravik.example/download/xs.apk";

	static {
		Calendar cal = Calendar.getInstance();
		checkInDate = DateUtil.getStandardDate(cal);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		departureDate = DateUtil.getStandardDate(cal);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sharedPreferences = getSharedPreferences("SOLRAVIK", Context.MODE_PRIVATE);
	}

	public static Context getContext() {
		return instance;
	}

	/** 进程被回收后重新取得配置 */
	public static void restart(Context context) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getApplicationContext().getSharedPreferences("SOLRAVIK", Context.MODE_PRIVATE);
		}
	}

	public static void transition(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/** 删除图片缓存 */
	public static void deleteCacheFile() {
		if (instance == null) return;
		File[] files = new File(instance.getCacheDir(), "images").listFiles();
		if (files == null) return;
		for (File f : files) {
			f.delete();
		}
	}

	/** 删除下载的安装包 */
	public static void delAPK() {
		if (instance == null) return;
		new File(instance.getExternalFilesDir(null), "xs.apk").delete();
	}
}
