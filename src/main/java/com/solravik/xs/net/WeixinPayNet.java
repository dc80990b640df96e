/*
 * Requests a WeChat Pay order under the action getWeixinCheckInfo. It shares AlixNet's payMap
 * fields and signedRequest additions, so only the action name differs from the UnionPay call, and
 * "" again means failure.
 */
package com.solravik.xs.net;

/**
 * 微信支付下单：回复含 <result_url>、<packageValue>、<app_key>，失败返回 ""
 */
public class WeixinPayNet {

	private static WeixinPayNet instance;

	public static synchronized WeixinPayNet getInstance() {
		if (instance == null) {
			instance = new WeixinPayNet();
		}
		return instance;
	}

	public String getCheckInfo(String sdate, String edate, String lastarrtime, String mobile, String name, String hotelId,
			String roomInfo, String ysPrice, String restcard, String sex, String imei, String emarSource, String youhuihou,
			String youhuima, String sign, String xsCouponcode, String cancelInsuranceCount) {
		return AlixNet.signedRequest("getWeixinCheckInfo", AlixNet.payMap(sdate, edate, lastarrtime, mobile, name, hotelId, roomInfo,
				ysPrice, restcard, sex, imei, emarSource, youhuihou, youhuima), sign, xsCouponcode, cancelInsuranceCount);
	}
}
