/*
 * Calls the older member service, whose replies are URL-encoded JSON array text inside an XML
 * string wrapper. Each public method fills a fresh ordered map and hands it to request. request
 * logs the URL, posts, URL-decodes the whole reply, strips the known wrapper tags and returns the
 * trimmed text. Any network, HTTP or decoding failure is logged and turned into null, so callers
 * must check for null. The text is not parsed here; callers turn it into a JSON array.
 */
package com.solravik.xs.net;

import com.solravik.xs.App;
import com.solravik.xs.util.Utility;

import java.net.URLDecoder;
import java.util.Map;

/**
 * 会员旧接口：POST HttpManager.BASE_URL_USER + 接口名，回复为 <string xmlns=...> 包裹、URL 编码的 JSON 数组，
 * 去掉包裹后返回 JSON 数组文本，失败返回 null
 */
public class UserMemberNet {

	private static final String TAG = "UserMemberNet";
	private static UserMemberNet instance;

	public static synchronized UserMemberNet getInstance() {
		if (instance == null) {
			instance = new UserMemberNet();
		}
		return instance;
	}

	/** GetPwd: mobile -> [{"Result":bool,"ErrorCode":str}] */
	public String getPwd(String mobile) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("mobile", mobile);
		return request("GetPwd", map);
	}

	/** LoginThirdDenglu: shareId, shareAgentId, userName, userLogo -> [{"Result":bool}] */
	public String loginThirdDenglu(String shareId, String shareAgentId, String userName, String userLogo) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("shareId", shareId);
		map.put("shareAgentId", shareAgentId);
		map.put("userName", userName);
		map.put("userLogo", userLogo);
		return request("LoginThirdDenglu", map);
	}

	/** NonMemberGetOrderInfo: mobile, orderid -> [{"Result":bool, ...ORDER}] */
	public String nonMemberGetOrderInfo(String mobile, String orderNum) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("mobile", mobile);
		map.put("orderid", orderNum);
		return request("NonMemberGetOrderInfo", map);
	}

	/** GetOrderInfo: restcard, status, pageIndex -> [ORDER, ...] */
	public String getOrderInfo(String restcard, int status, int pageIndex) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("restcard", restcard);
		// Integers become decimal text; status 2 and pageIndex 1 post as "2" and "1".
		map.put("status", status + "");
		map.put("pageIndex", pageIndex + "");
		return request("GetOrderInfo", map);
	}

	/** GetOrderInfoXS: restcard, status, pageIndex, orderid -> [ORDER, ...] */
	public String getOrderInfoXS(String restcard, int status, int pageIndex, String orderID) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("restcard", restcard);
		map.put("status", status + "");
		map.put("pageIndex", pageIndex + "");
		map.put("orderid", orderID);
		return request("GetOrderInfoXS", map);
	}

	/** AddComment: orderid, grade ("1"/"0"), content -> [{"Result":bool}] */
	public String addComment(String orderId, String grade, String content) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("orderid", orderId);
		map.put("grade", grade);
		map.put("content", content);
		return request("AddComment", map);
	}

	/** UserCouponBonud: restcard, coupon -> [{"Result":bool,"ErrorMsg":str}] */
	public String userCouponBonud(String restcard, String coupon) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("restcard", restcard);
		map.put("coupon", coupon);
		return request("UserCouponBonud", map);
	}

	/** GetUserRedList: restcard -> [{"Result":bool,"Summary","Idate","FSAmount","YXAmount"}] */
	public String getUserRedList(String restcard) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("restcard", restcard);
		return request("GetUserRedList", map);
	}

	/** UsersBankDetail: restcard -> [{"Result":bool,"Summary","OrderId","Idate","FSAmount","YXAmount"}] (资金记录) */
	public String usersBankDetail(String restcard) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("restcard", restcard);
		return request("UsersBankDetail", map);
	}

	/** UserFundsDetail: restcard -> [{"Result":bool,"TxType","TxAmount","TxDate","ProcStatus"}] (提现记录) */
	public String userFundsDetail(String restcard) {
		Map<String, String> map = HttpManager.GetActionMap(App.getContext());
		map.put("restcard", restcard);
		return request("UserFundsDetail", map);
	}

	private String request(String action, Map<String, String> map) {
		try {
			// The logged line shows the parameters unencoded, as a query string; the request
			// itself sends them encoded in the POST body.
			Utility.log(TAG + "_url", HttpManager.GetFullUrl(map, HttpManager.BASE_URL_USER + action));
			// URLDecoder turns '+' into a space and %XX into characters, across the whole reply
			// including the wrapper, before the tags are stripped.
			String str = URLDecoder.decode(HttpManager.postRequest(HttpManager.BASE_URL_USER + action, map), "UTF-8");
			// Only these exact declaration and wrapper strings are removed, so a reply with
			// another namespace or spacing keeps its tags in the returned text.
			str = str.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			str = str.replace("<string xmlns=\"http://tempuri.org/\">", "");
			str = str.replace("<string xmlns=\"http://jf.solravik.com/\">", "");
			str = str.replace("</string>", "");
			Utility.log(TAG + "_result", str);
			// trim drops the whitespace and line breaks left around the removed tags.
			return str.trim();
		} catch (Exception e) {
			Utility.log(TAG + "_http", e.toString());
			return null;
		}
	}
}
