/*
 * Requests a UnionPay order under the action getUnionCheckInfo. It reuses AlixNet's parameter
 * builder and signed request, so it posts the same fields as the Alipay path, and a failure reads
 * as "".
 */
package com.solravik.xs.net;

/**
 * 银联支付下单：回复含 <tn>、<req_msg>、<rsp_msg>、<order_id>，失败返回 ""
 */
public class UnionPayNet {

	private static UnionPayNet instance;

	public static synchronized UnionPayNet getInstance() {
		if (instance == null) {
			instance = new UnionPayNet();
		}
		return instance;
	}

	public String getCheckInfo(String sdate, String edate, String lastarrtime, String mobile, String name, String hotelId,
			String roomInfo, String ysPrice, String restcard, String sex, String imei, String emarSource, String youhuihou,
			String youhuima, String sign, String xsCouponcode, String cancelInsuranceCount) {
		return AlixNet.signedRequest("getUnionCheckInfo", AlixNet.payMap(sdate, edate, lastarrtime, mobile, name, hotelId, roomInfo,
				ysPrice, restcard, sex, imei, emarSource, youhuihou, youhuima), sign, xsCouponcode, cancelInsuranceCount);
	}
}
