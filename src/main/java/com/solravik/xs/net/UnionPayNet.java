package com.solravik.xs.net;

import java.util.Map;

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
		Map<String, String> map = AlixNet.payMap(sdate, edate, lastarrtime, mobile, name, hotelId, roomInfo, ysPrice, restcard,
				sex, imei, emarSource, youhuihou, youhuima);
		map.put("sign", sign);
		map.put("xsCouponcode", xsCouponcode);
		map.put("cancelInsuranceCount", cancelInsuranceCount);
		return AlixNet.text(HotelOrderNet.request("getUnionCheckInfo", map));
	}
}
