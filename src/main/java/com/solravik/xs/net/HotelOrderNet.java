/*
 * Posts hotel order calls to the order endpoint and hands back the replies. Each public method
 * fills a fresh ordered map from HttpManager.GetActionMap and posts it through request, under an
 * action name appended to NEW_URL_ORDER. Most methods then wrap the reply with json. Failures
 * never throw: request turns a network or HTTP error into null, and json turns null or unparseable
 * text into null, so callers must check for null. orderMap and request are package-level, so
 * AlixNet, AliPassNet and SamsungWalletNet build on them.
 */
package com.solravik.xs.net;

import com.solravik.xs.App;
import com.solravik.xs.util.Utility;

import java.util.Map;

import org.json.JSONObject;

/**
 * 订单接口：报价、资金支付下单、零元下单、可用优惠券。POST HttpManager.NEW_URL_ORDER + 接口名，回复 JSON，失败返回 null
 */
public class HotelOrderNet {

	private static final String TAG = "HotelOrderNet";
	private static HotelOrderNet instance;

	public static synchronized HotelOrderNet getInstance() {
		if (instance == null) {
			instance = new HotelOrderNet();
		}
		return instance;
	}

	/** 报价：{"Result","ErrorMsg","Ysprice","Ytprice","Total","urpOrderAmount","ubAmount","lastArrTime",...} */
	public JSONObject getOrderPriceAndComm(String sdate, String edate, String hotelId, String roomInfo, String restcard,
			String youhuima, String xsCouponcode, String cancelInsuranceCount) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("sdate", sdate);
		map.put("edate", edate);
		map.put("hotelId", hotelId);
		map.put("roomInfo", roomInfo);
		map.put("restcard", restcard);
		map.put("youhuima", youhuima);
		map.put("xsCouponcode", xsCouponcode);
		map.put("cancelInsuranceCount", cancelInsuranceCount);
		// A reply that is not a JSON object, such as an array or an HTML error page, also comes
		// back as null.
		return json(request("getOrderPriceAndComm", map));
	}

	/** 零元下单：{"Result":"true"/"false","ErrorMsg"} */
	public JSONObject addOrderInZero(String sdate, String edate, String lastarrtime, String mobile, String name,
			String hotelId, String roomInfo, String restcard, String sex) {
		return json(request("addOrderInZero", orderMap(sdate, edate, lastarrtime, mobile, name, hotelId, roomInfo, restcard, sex)));
	}

	/** 资金支付下单：{"Result":"true"/"false","ErrorMsg","OrderID"} */
	public JSONObject addUbkOrder(String sdate, String edate, String lastarrtime, String mobile, String name, String hotelId,
			String roomInfo, String restcard, String sex, String webfrom, String imei, String emarSource, String youhuima,
			String sign, String xsCouponcode, String cancelInsuranceCount) {
		Map<String, String> map = orderMap(sdate, edate, lastarrtime, mobile, name, hotelId, roomInfo, restcard, sex);
		map.put("webfrom", webfrom);
		map.put("imei", imei);
		map.put("emarSource", emarSource);
		map.put("youhuima", youhuima);
		map.put("sign", sign);
		map.put("xsCouponcode", xsCouponcode);
		map.put("cancelInsuranceCount", cancelInsuranceCount);
		return json(request("addUbkOrder", map));
	}

	/** 本单可用的优惠券：{"RespCode","RespMsg","UserCouponCodeModel":[...]} */
	public String getUserCanUseCouponCode(String restCard, String userToken, String orderAmount) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("restCard", restCard);
		map.put("userToken", userToken);
		map.put("orderAmount", orderAmount);
		// Returned as raw text rather than parsed, so the caller reads RespCode and the coupon
		// list itself; null still means the request failed.
		return request("GetUserCanUseCouponCode", map);
	}

	/** 各种下单共用的参数 */
	static Map<String, String> orderMap(String sdate, String edate, String lastarrtime, String mobile, String name,
			String hotelId, String roomInfo, String restcard, String sex) {
		// Insertion order is kept, so these nine fields lead the body and any fields callers put
		// later follow them.
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("sdate", sdate);
		map.put("edate", edate);
		map.put("lastarrtime", lastarrtime);
		map.put("mobile", mobile);
		map.put("name", name);
		map.put("hotelId", hotelId);
		map.put("roomInfo", roomInfo);
		map.put("restcard", restcard);
		map.put("sex", sex);
		return map;
	}

	static String request(String action, Map<String, String> map) {
		try {
			// The action is appended to the base URL as is, so a query string carried in it, as
			// AliPassNet and SamsungWalletNet build, lands in the URL.
			String result = HttpManager.postRequest(HttpManager.NEW_URL_ORDER + action, map);
			Utility.log(TAG, action + ":" + result);
			return result;
		} catch (Exception e) {
			Utility.log(TAG, action + ":" + e.toString());
			return null;
		}
	}

	private static JSONObject json(String result) {
		try {
			return result == null ? null : new JSONObject(result);
		} catch (Exception e) {
			Utility.log(TAG, e.toString());
			return null;
		}
	}
}
