/*
 * Same pattern as the password-retrieval limit, but for submitted applications: an attempt counter
 * under the key LimitNums that defaults to 6, and a time string under LimitNumsTime that defaults
 * to midnight today. The distinct key names keep the two counters apart within the shared
 * App.sharedPreferences file.
 */
package com.solravik.xs.pojo;

import android.content.SharedPreferences;

import com.solravik.xs.App;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 提交申请限制次数
 * 
 */
public class LimitNums implements Serializable {

	public static synchronized boolean setNums(int nums) {
		boolean flag = false;
		if (App.sharedPreferences != null) {
			SharedPreferences.Editor editor = App.sharedPreferences.edit();
			editor.putInt("LimitNums", nums);
			editor.commit();
			// true only means that preferences were present; the boolean returned by commit is not
			// consulted.
			flag = true;
		}
		return flag;
	}

	public static synchronized int getNums() {
		int nums = 6;
		if (App.sharedPreferences != null) {
			nums = App.sharedPreferences.getInt("LimitNums", 6);
		}
		return nums;
	}

	/** 保存系统时间 */
	public static synchronized boolean setTime(String time) {
		boolean flag = false;
		if (App.sharedPreferences != null) {
			SharedPreferences.Editor editor = App.sharedPreferences.edit();
			editor.putString("LimitNumsTime", time);
			editor.commit();
			flag = true;
		}
		return flag;
	}

	/** 获得系列时间 */
	public static synchronized String getTime() {
		String time = getMorningTime();
		if (App.sharedPreferences != null) {
			// The default is computed on each call, so an unset time reads as the current day's
			// midnight and moves forward each day until setTime stores a value.
			time = App.sharedPreferences.getString("LimitNumsTime", getMorningTime());
		}
		return time;
	}

	public static String getMorningTime() {

		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd 00:00:00");
		Calendar cal = Calendar.getInstance();
		return format.format(cal.getTime());
	}

}
