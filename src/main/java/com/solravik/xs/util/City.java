/*
 * Looks up the server's city and province codes for a city name in a fixed table of seven cities,
 * searching it row by row. For example, "杭州" gives "3" as the city code and "11" as the province
 * code.
 */
package com.solravik.xs.util;

/**
 * 城市编码
 */
public class City {

	/** 城市名, 城市编码, 省份编码（服务端的 CityID、ProvinceID） */
	private static final String[][] CITYS = {
			{ "北京", "1", "1" }, { "上海", "2", "2" }, { "杭州", "3", "11" }, { "广州", "4", "19" },
			{ "三亚", "5", "21" }, { "成都", "6", "23" }, { "丽江", "7", "25" } };

	/** 未知城市为 "0" */
	public static String getCityCodeByName(String name) {
		for (String[] c : CITYS) {
			// An exact, case-sensitive match. A null name never matches and falls through to the
			// default.
			if (c[0].equals(name)) return c[1];
		}
		return "0";
	}

	/** 未知城市为 "" */
	public static String getProVinceCodeByName(String name) {
		for (String[] c : CITYS) {
			if (c[0].equals(name)) return c[2];
		}
		return "";
	}
}
