/*
 * Keeps a remaining-attempts counter for password retrieval and a stored time string in
 * App.sharedPreferences, under the keys getPwdNums and time. Reads fall back to 3 attempts and to
 * midnight of the current day when nothing is stored or preferences are null, so callers always
 * get a value.
 */
package com.solravik.xs.pojo;

import android.content.SharedPreferences;

import com.solravik.xs.App;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 找回密码次数限制
 * 
 */
public class GetPwdNums implements Serializable {
	private static final long serialVersionUID = 1L;

	public static synchronized boolean setNums(int nums) {
		boolean flag = false;
		if (App.sharedPreferences != null) {
			SharedPreferences.Editor editor = App.sharedPreferences.edit();
			editor.putInt("getPwdNums", nums);
			editor.commit();
			flag = true;
		}
		return flag;
	}

	public static synchronized int getNums() {
		// The default of 3 applies both when preferences are null and when the key was never
		// written; no range is enforced, so any int that was set is returned unchanged.
		int nums = 3;
		if (App.sharedPreferences != null) {
			nums = App.sharedPreferences.getInt("getPwdNums", 3);
		}
		return nums;
	}

	/** 保存系统时间 */
	public static synchronized boolean setTime(String time) {
		boolean flag = false;
		if (App.sharedPreferences != null) {
			SharedPreferences.Editor editor = App.sharedPreferences.edit();
			editor.putString("time", time);
			editor.commit();
			flag = true;
		}
		return flag;
	}

	/** 获得系列时间 */
	public static synchronized String getTime() {
		String time = getMorningTime();
		if (App.sharedPreferences != null) {
			time = App.sharedPreferences.getString("time", getMorningTime());
		}
		return time;
	}

	public static String getMorningTime() {

		// Only the y, M and d letters are fields; the digits and colons are copied literally,
		// giving today's date followed by 00:00:00 in the default time zone.
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd 00:00:00");
		Calendar cal = Calendar.getInstance();
		return format.format(cal.getTime());
	}

}
