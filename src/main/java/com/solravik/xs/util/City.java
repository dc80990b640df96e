package com.solravik.xs.util;

/**
 * 城市编码（国家行政区划代码）
 */
public class City {

	/** 城市名, 城市编码, 省份编码 */
	private static final String[][] CITYS = {
			{ "北京", "110100", "110000" }, { "天津", "120100", "120000" }, { "上海", "310100", "310000" },
			{ "重庆", "500100", "500000" }, { "广州", "440100", "440000" }, { "深圳", "440300", "440000" },
			{ "杭州", "330100", "330000" }, { "南京", "320100", "320000" }, { "苏州", "320500", "320000" },
			{ "成都", "510100", "510000" }, { "西安", "610100", "610000" }, { "武汉", "420100", "420000" },
			{ "厦门", "350200", "350000" }, { "青岛", "370200", "370000" }, { "三亚", "460200", "460000" },
			{ "丽江", "530700", "530000" } };

	/** 未知城市为 "0" */
	public static String getCityCodeByName(String name) {
		for (String[] c : CITYS) {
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
