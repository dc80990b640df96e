/*
 * Static helpers that keep no state of their own beyond a log tag and a hex table. They check
 * phone numbers, read device and app identifiers, hash with MD5 into hex, and convert between dp,
 * px and sp. Most of the class is get/save pairs over private SharedPreferences files: each call
 * opens its file by name, and each save writes one key with commit, which blocks until written.
 * Nearly every string getter defaults to "", so a stored empty value looks the same as a missing
 * one. The stored password, and the name that preferenceName builds, are passed through AES first.
 */
package com.solravik.xs.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class BaseFunction {

	/**
	 * Base tag; preferenceName and GetNowUserPwdAES append a suffix to it in their log calls.
	 */
	private static String TAG = "BaseFunction";

	/**
	 * Accepts exactly 11 digits that start with 1 followed by 3, 4, 5 or 8. For example,
	 * "13812345678" passes, "12812345678" fails on its second digit, and "1381234567" matches the
	 * pattern but fails the length check. A null argument throws from matcher.
	 */
	public static boolean isPhoneNum(String phoneNum){
		Pattern p = Pattern.compile("[1]([3]|[4]|[5]|[8])[0-9]*");  
	    Matcher m = p.matcher(phoneNum);  
	    return m.matches() && phoneNum.length()==11;
	}
	
	/**
	 * Unlike GetDeviceID, this hashes the id, so a found id comes back as 32 lowercase hex
	 * characters from md5.
	 */
	public static String GetIMEI(Context context) {		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String str = "";
		// Without the phone-state permission, or on a device with no id (no telephony), an empty string
		// is returned instead of an id.
		if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED && tm.getDeviceId() != null) {
			return md5(tm.getDeviceId());
		}
		return str;
	}
	
	/**
	 * Returns the raw, unhashed id. With the permission granted, the result can be null if the
	 * telephony manager reports no id, rather than the empty string returned when the permission
	 * is missing.
	 */
	public static String GetDeviceID(Context context) {		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String str = "";
		if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			return tm.getDeviceId();
		}
		return str;
	}
	
	/**
	 * Joins MODEL and the shortened release with "-", so a model "X1" on release "4.4.2" gives
	 * "X1-4.42".
	 */
	public static String GetDeviceInfo(Context context) {
		String s = android.os.Build.MODEL;
		String s1 = android.os.Build.VERSION.RELEASE;
		// Worked example: "4.4.2" has its last dot at index 3, so the first five characters become
		// "4.4" plus "2", giving "4.42". For "4.4", the last dot is at index 1, so the else branch
		// takes the first four characters of "4.44.40000", giving "4.44". A release shorter than
		// five characters, such as "10.1", also takes the else branch: "10.1" from "10.110.10000".
		if (s1.lastIndexOf(".")>1 && s1.length()>=5)
		{
			s1 = s1.substring(0,5);
			s1 = s1.substring(0,3)+ s1.substring(4,5);//1.12
		}
		else
		{			
			s1 = (s1 + s1 + "0000").substring(0,4);//111 1.11
		}
		
		return s + "-" + s1;
	}
	
	/**
	 * Any failure, including a null versionName reaching toString, is swallowed, leaving the empty
	 * string as the result.
	 */
	public static String GetVersionName(Context context) {
	    StringBuilder sb = new StringBuilder();
	    String version = "";
	    try {
            version = context.getPackageManager().getPackageInfo(
	        		context.getPackageName(), 0).versionName.toString();
	    } catch (Exception e) {
	         
	    }
	    sb.append(version);
	    return sb.toString();
	}
	
	/**
	 * Concatenating "" turns a null release into the four-character string "null" instead of
	 * returning null.
	 */
	public static String GetRelease() {
		 return Build.VERSION.RELEASE + "";
	}

	/**
	 * Lowercase digits indexed by a nibble value from 0 to 15.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',	'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * Each byte becomes two characters, high nibble first. Masking before the unsigned shift keeps
	 * negative bytes in range: byte -1 (0xFF) gives "ff", and 0x0A gives "0a". An empty array
	 * gives "".
	 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; ++i) {
			sb.append(HEX_DIGITS[(b[i] & 0xF0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0F]);
		}
		return sb.toString();
	}
	
	/**
	 * Hashes the string's bytes in the default charset and returns 32 lowercase hex characters.
	 * The result is "" only when the MD5 algorithm is unavailable; a null s throws.
	 */
	public static String md5(String s) {
		String sMd5 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();
			sMd5 = toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sMd5.toString();
	}
	
	//存储到SharedPreferences文件名
	public static String preferenceName() {
		//获取文件名
		String pName = "";
		try {
			// The preferences file name is the AES output of a fixed string, so it changes if the
			// key or the AES routine changes. On failure, "" is returned.
			pName = AES.encrypt("YOUR_KEY", "loginParam");
		}catch (Exception e) {
			Log.e(TAG + "_preferenceName", e.toString());
		}
		return pName;
	}
	
	public static void SaveHasLogined(Context context, Boolean isData) {
		// The QMANGOLIMITED file holds the login flag, user data, home ad, index data, token, user
		// name, encrypted password and tips, each under its own key.
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, and its boolean success result is
		// ignored here and in every other save.
		spuserID.edit().putBoolean("hasLogined", isData).commit();
	}
	
	public static Boolean GetHasLogined(Context context) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		Boolean userData = spuserID.getBoolean("hasLogined", false);
		return userData;
	}
	
	public static void SaveUserData(Context context, String userData) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		spuserID.edit().putString("userData", userData).commit();
	}
	
	public static String GetUserData(Context context) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		String userData = spuserID.getString("userData", "");
		return userData;
	}
	
	public static void SaveHomeAd(Context context, String indexData) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		spuserID.edit().putString("home_ad", indexData).commit();
	}
	
	public static String GetHomeAd(Context context) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		String userData = spuserID.getString("home_ad", "");
		return userData;
	}
	
	public static void SaveIndexData(Context context, String indexData) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		spuserID.edit().putString("index_data", indexData).commit();
	}
	
	public static String GetIndexData(Context context) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		String userData = spuserID.getString("index_data", "");
		return userData;
	}
	
	public static void SaveUserToken(Context context, String userToken) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		spuserID.edit().putString("userToken", userToken).commit();
	}
	
	public static String GetUserToken(Context context) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		String userData = spuserID.getString("userToken", "");
		return userData;
	}
	
	public static void SaveNowUserName(Context context, String username) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		spuserID.edit().putString("username", username).commit();
	}
	
	public static String GetNowUserName(Context context) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);		
		String emailString = spuserID.getString("username", "");
		return emailString;
	}
	
	/**
	 * Only the encrypted form is stored. If encryption throws, the method returns before writing,
	 * so any earlier stored value stays.
	 */
	public static void SaveNowUserPwdAES(Context context, String psd) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
	    try {
			psd = AES.encrypt("YOUR_AES_KEY_16B", psd);
		}catch (Exception e) {
			Log.e(TAG, e.toString());
			return;
		}
	    spuserID.edit().putString("passwordAES", psd).commit();
	}
	
	public static String GetNowUserPwdAES(Context context) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		String psd = spuserID.getString("passwordAES", "");
		// An empty value means nothing is stored, and it is returned without trying to decrypt.
		if (!psd.equals("")) {
			try {
				// If decryption throws, psd still holds the stored encrypted text, and that text
				// is what gets returned.
				psd = AES.decrypt("YOUR_AES_KEY_16B", psd);
			}catch(Exception ex) {
				Log.e(TAG + "_getpwdaes", ex.toString());
			}
		}
		return psd;
	}
	
	public static void SaveTips(Context context, String isData) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		spuserID.edit().putString("tips", isData).commit();
	}
	
	public static String GetTips(Context context) {
		SharedPreferences spuserID = context.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE);
		// Defaults to "0" rather than "" when never saved.
		String emailString = spuserID.getString("tips", "0");
		return emailString;
	}
	
	/** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dip 
     */ 
	public static int px2dip(float pxValue, Activity activity) { 
		// The +0.5 rounds positive results to the nearest integer: 300 px at density 2.0 gives 150
		// + 0.5 = 150.5, truncated to 150. The density is also printed to standard output.
		float scale = activity.getResources().getDisplayMetrics().density; 
		System.out.println(scale);
		return (int) (pxValue / scale + 0.5f); 
	} 
	
	/** 
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
     */ 
    public static int dip2px(float dipValue, float scale) { 
	    // The caller supplies the scale: 10 dip at 1.5 gives 15 + 0.5 = 15.5, truncated to 15.
	    return (int) (dipValue * scale + 0.5f); 
	} 
	  
	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp 
	 */ 
	public static int px2sp(float pxValue, float fontScale) { 
		// The same rounding applies: 30 px with a factor of 1.5 gives 20 + 0.5 = 20.5, truncated
		// to 20.
		return (int) (pxValue / fontScale + 0.5f); 
	} 
	  
	/** 
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素) 
	 */ 
	public static int sp2px(float spValue, float fontScale) { 
		// 14 sp with a factor of 2.0 gives 28 + 0.5 = 28.5, truncated to 28.
		return (int) (spValue * fontScale + 0.5f); 
	}
	
	public static String GetUpdateTime(Context context){		
		// From here on, each pair uses its own file with a single key, except SOLRAVIK_PAYZERO and
		// SOLRAVIK_ONDAY, which each hold several keys.
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_UPDATETIME", Context.MODE_PRIVATE);  
		return preferences.getString("updatetime_str", "");		
	}
	
	public static void SaveUpdateTime(Context context, String date){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_UPDATETIME", Context.MODE_PRIVATE);  
		preferences.edit().putString("updatetime_str", date).commit();
	}
	
	public static String GetKeywords(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_KEYWORDS", Context.MODE_PRIVATE);  
		return preferences.getString("keywords_str", "");		
	}
	
	public static void SaveKeywords(Context context, String keywords){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_KEYWORDS", Context.MODE_PRIVATE);  
		preferences.edit().putString("keywords_str", keywords).commit();
	}
	
	public static String GetHotelHistory(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_HHistory", Context.MODE_PRIVATE);  
		return preferences.getString("hhistory_str", "");		
	}
	
	public static void SaveHotelHistory(Context context, String keywords){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_HHistory", Context.MODE_PRIVATE);  
		preferences.edit().putString("hhistory_str", keywords).commit();
	}
	
	public static String GetLocationStr(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_HOTEL", Context.MODE_PRIVATE);  
		return preferences.getString("location_str", "");		
	}
	
	public static void SaveLocationStr(Context context, String locationStr){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_HOTEL", Context.MODE_PRIVATE);  
		preferences.edit().putString("location_str", locationStr).commit();
	}
	
	public static void SaveEvents(Context context, String events){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_EVENTS", Context.MODE_PRIVATE);  
		preferences.edit().putString("events_str", events).commit();
	}
	
	public static String GetEvents(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_EVENTS", Context.MODE_PRIVATE);  
		return preferences.getString("events_str", "");		
	}
	
	public static void SaveEventsInfo(Context context, String eventsInfo){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_EVENTSINFO", Context.MODE_PRIVATE);  
		preferences.edit().putString("events_info_str", eventsInfo).commit();
	}
	
	public static String GetEventsInfo(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_EVENTSINFO", Context.MODE_PRIVATE);  
		return preferences.getString("events_info_str", "");		
	}
	
	public static void SaveShareInfo(Context context, String shareInfo){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_SHAREINFO", Context.MODE_PRIVATE);  
		preferences.edit().putString("share_info_str", shareInfo).commit();
	}
	
	public static String GetShareInfo(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_SHAREINFO", Context.MODE_PRIVATE);  
		return preferences.getString("share_info_str", "");		
	}
	
	public static void SavePayZeroNum(Context context, int payZeroNum){
		// The count, number and limit for pay-zero all share the "SOLRAVIK_PAYZERO" file under
		// separate keys. Both int values default to 0.
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);  
		preferences.edit().putInt("payzero_num", payZeroNum).commit();
	}
	
	public static int GetPayZeroNum(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);  
		return preferences.getInt("payzero_num", 0);		
	}
	
	public static void SavePayZeroNo(Context context, String payZeroNo){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);  
		preferences.edit().putString("payzero_no", payZeroNo).commit();
	}
	
	public static String GetPayZeroNo(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);  
		return preferences.getString("payzero_no", "");		
	}
	
	public static void SavePayZeroLimit(Context context, int payZeroLimit){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);  
		preferences.edit().putInt("payzero_limit", payZeroLimit).commit();
	}
	
	public static int GetPayZeroLimit(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_PAYZERO", Context.MODE_PRIVATE);  
		return preferences.getInt("payzero_limit", 0);		
	}
	
	public static void SaveBaiduPush(Context context, int push){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_PUSH", Context.MODE_PRIVATE);  
		preferences.edit().putInt("push_bind", push).commit();
	}
	
	public static int GetBaiduPush(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_PUSH", Context.MODE_PRIVATE);  
		return preferences.getInt("push_bind", 0);		
	}
	
	public static void SaveOnDayPay(Context context, String events){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_ONDAY", Context.MODE_PRIVATE);  
		preferences.edit().putString("onday_pay", events).commit();
	}
	
	public static String GetOnDayPay(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_ONDAY", Context.MODE_PRIVATE);  
		// Defaults to "on" when never saved, not "".
		return preferences.getString("onday_pay", "on");		
	}
	
	public static void SaveOnDayHour(Context context, int hour){
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_ONDAY", Context.MODE_PRIVATE);  
		preferences.edit().putInt("onday_hour", hour).commit();
	}
	
	public static int GetOnDayHour(Context context){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_ONDAY", Context.MODE_PRIVATE);  
		// Defaults to 18 when no hour has been saved.
		return preferences.getInt("onday_hour", 18);		
	}
	
	//SAMSUNG
	public static void SaveSamsungTicketId(Context context,String orderId, String ticketId){
		// Writes only when no ticket is stored for this order, so the first ticket saved wins and
		// later calls do nothing. A stored empty ticketId still reads back as "", so a later call
		// can replace it.
		if(GetSamsungTicketId(context,orderId).equals("")){
			SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_SAMSUNG_TICKET", Context.MODE_PRIVATE);  
			preferences.edit().putString(orderId, ticketId).commit();
		}
	}
	
	/**
	 * The order id itself is the preference key, giving one entry per order in this file.
	 */
	public static String GetSamsungTicketId(Context context, String orderId){		
		SharedPreferences preferences = context.getSharedPreferences("SOLRAVIK_SAMSUNG_TICKET", Context.MODE_PRIVATE);  
		return preferences.getString(orderId, "");		
	}
	
	/**
	 * 根据包名判断某APP是否安装
	 * @param context: 上下文环境
	 * @param packages: 包名
	 * @return: 返回是否安装
	 */
	public static boolean isPackageInstalled(Context context, String packages) 
	{   
		boolean installed = false;   
		PackageManager pckManager = context.getPackageManager();   
		try  
		{   
			// Any successful lookup counts as installed; only NameNotFoundException is caught, so
			// other exceptions reach the caller.
			pckManager.getApplicationInfo(packages, PackageManager.GET_META_DATA);   
			installed = true;   
		} 
		catch(PackageManager.NameNotFoundException e)  
		{   
		    installed = false;   
		}   
		return installed;   
	}
	
	/**
	 * 判断给定的机型是否为三星的
	 * @param strModel: 要测试的机型
	 * @return: 返回判断结果
	 */
	public static boolean isBelongSamsung(String strModel)
	{
		boolean result = false;
		// Each prefix is matched as a case-sensitive substring anywhere in the model, not only at
		// its start: "SM-G900F" matches through "SM", while lowercase "sm-g900f" matches none. The
		// loop checks every item even after a hit, and a null model throws.
		String[] items = "SAMSUNG,SGH,GT,SC,SHV,SM,SPH,ISW".split(",");
		for (int i = 0; i < items.length; i++)
		{
			if (strModel.indexOf(items[i]) >= 0)
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Unlike GetVersionName, this lets lookup failures propagate to the caller instead of
	 * returning "", and it can return a null versionName as is.
	 */
	private static String getVersionName(Activity activity) throws Exception {    
		// 获取packagemanager的实例    
		PackageManager packageManager = activity.getPackageManager();    
		// getPackageName()是当前应用的包名    
		PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(),0);    
		String version = packInfo.versionName;        
	
		return version;}
}
