/*
 * Builds order-payment requests for the Alipay path and returns the server's raw reply text, with
 * "" standing for any failure. payMap lays the price, device and discount fields over
 * HotelOrderNet.orderMap. signedRequest then adds the signature, coupon and insurance-count fields
 * and posts the map. UnionPayNet and WeixinPayNet reuse both static helpers under their own action
 * names. text turns the null failure from HotelOrderNet.request into "".
 */
package com.solravik.xs.net;

import java.util.Map;

/**
 * 支付宝下单：回复 <sign>签名</sign><content>订单信息</content>，失败返回 ""
 */
public class AlixNet {

	private static AlixNet instance;

	public static synchronized AlixNet getInstance() {
		if (instance == null) {
			instance = new AlixNet();
		}
		return instance;
	}

	public String getNewCheckInfo(String sdate, String edate, String lastarrtime, String mobile, String name,
			String hotelId, String roomInfo, String ysPrice, String restcard, String sex, String accessToken, String imei,
			String emarSource, String youhuihou, String youhuima, String sign, String xsCouponcode, String cancelInsuranceCount) {
		// accessToken is put after payMap, so in the ordered map it, and the posted body field,
		// follows all the shared fields.
		Map<String, String> map = payMap(sdate, edate, lastarrtime, mobile, name, hotelId, roomInfo, ysPrice, restcard, sex,
				imei, emarSource, youhuihou, youhuima);
		map.put("accessToken", accessToken);
		return signedRequest("getNewCheckInfo", map, sign, xsCouponcode, cancelInsuranceCount);
	}

	public String getCheckInfo(String sdate, String edate, String lastarrtime, String mobile, String name, String hotelId,
			String roomInfo, String ysPrice, String restcard, String sex, String accessToken, String imei, String emarSource,
			String youhuihou, String youhuima) {
		Map<String, String> map = payMap(sdate, edate, lastarrtime, mobile, name, hotelId, roomInfo, ysPrice, restcard, sex,
				imei, emarSource, youhuihou, youhuima);
		map.put("accessToken", accessToken);
		return text(HotelOrderNet.request("getCheckInfo", map));
	}

	/**
	 * This overload sends no accessToken key at all, rather than an empty one.
	 */
	public String getCheckInfo(String sdate, String edate, String lastarrtime, String mobile, String name, String hotelId,
			String roomInfo, String ysPrice, String restcard, String sex, String imei, String emarSource, String youhuihou,
			String youhuima) {
		return text(HotelOrderNet.request("getCheckInfo", payMap(sdate, edate, lastarrtime, mobile, name, hotelId, roomInfo,
				ysPrice, restcard, sex, imei, emarSource, youhuihou, youhuima)));
	}

	/** 在线支付下单共用的参数 */
	static Map<String, String> payMap(String sdate, String edate, String lastarrtime, String mobile, String name,
			String hotelId, String roomInfo, String ysPrice, String restcard, String sex, String imei, String emarSource,
			String youhuihou, String youhuima) {
		Map<String, String> map = HotelOrderNet.orderMap(sdate, edate, lastarrtime, mobile, name, hotelId, roomInfo, restcard, sex);
		map.put("ysPrice", ysPrice);
		map.put("imei", imei);
		map.put("emarSource", emarSource);
		map.put("youhuihou", youhuihou);
		map.put("youhuima", youhuima);
		return map;
	}

	/** 带签名、优惠券和取消险份数的在线支付下单 */
	static String signedRequest(String action, Map<String, String> map, String sign, String xsCouponcode,
			String cancelInsuranceCount) {
		// Mutates and posts the caller's map, so any same-named key is overwritten; postRequest
		// sends null values as empty strings.
		map.put("sign", sign);
		map.put("xsCouponcode", xsCouponcode);
		map.put("cancelInsuranceCount", cancelInsuranceCount);
		return text(HotelOrderNet.request(action, map));
	}

	static String text(String result) {
		return result == null ? "" : result;
	}
}
