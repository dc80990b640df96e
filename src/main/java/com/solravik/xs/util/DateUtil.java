/*
 * Converts between Calendar and the app's date texts: yyyy-MM-dd, a month-day form, and month-day
 * with a weekday. daysBetween counts calendar days between two dates.
 */
package com.solravik.xs.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期处理，标准格式 yyyy-MM-dd
 */
public class DateUtil {

	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** yyyy-MM-dd 转为日历，格式不对时为今天 */
	public static Calendar getCalendar(String date) {
		// Starts from the current time, so a date that fails to parse becomes "now" rather than
		// null.
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		} catch (Exception e) {
			Utility.log("DateUtil", "getCalendar:" + date);
		}
		return cal;
	}

	/** yyyy-MM-dd */
	public static String getStandardDate(Calendar cal) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
	}

	/** MM月dd日 */
	public static String getYueriDate(Calendar cal) {
		return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(cal.getTime());
	}

	/** MM月dd日 周X */
	public static String getYueriZhouDate(Calendar cal) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes WEEK, which starts with
		// Sunday.
		return getYueriDate(cal) + " " + WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 两个日期相隔的天数（按日期，不计时分） */
	public static int daysBetween(Calendar start, Calendar end) {
		Calendar s = (Calendar) start.clone();
		Calendar e = (Calendar) end.clone();
		for (Calendar c : new Calendar[] { s, e }) {
			// Both copies are moved to noon, so times of day are ignored and a one-hour
			// daylight-saving shift is absorbed by rounding. For example, 71 hours apart is 2.96
			// days, which rounds to 3. The clones keep the caller's calendars unchanged, and an
			// end date before the start gives a negative result.
			c.set(Calendar.HOUR_OF_DAY, 12);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return (int) Math.round((e.getTimeInMillis() - s.getTimeInMillis()) / 86400000.0);
	}
}
