/* STAND-IN backend (see Backend): the wallet actions (balance, points, coupons, red packets, funds). Member
 * coupons live in data.wallet.<restCard>.coupons, beside the member's points/red/funds/carry records. */
package com.solravik.xs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Registers the wallet actions on the shared data.wallet object, which they read and change in
 * place. records creates a member's missing entry and list on first use, so readers get an empty
 * array rather than null. Exchanging points and activating a code both end in addCoupon, whose
 * code is XS plus the card plus the list's current length. Each read through coupons marks unused
 * coupons past their EDate as -1. activate and results take the card from restcard, while the
 * other actions read restCard.
 */
class WalletActions {

	static void register(Map<String, Backend.Action> a) {
		a.put("getUserAccount", p -> {
			JSONObject m = MemberActions.member(p);
			return m == null ? Backend.fail("请重新登录") : Backend.ok().put("UserPointAmount", m.get("points").toString())
					.put("UserBankAmount", m.get("funds").toString()).toString();
		});
		a.put("GetUserCouponCode", p -> MemberActions.member(p) == null ? Backend.fail("请重新登录")
				: Backend.ok().put("UserCouponCodeModel", coupons(p.get("restCard"))).toString());
		a.put("GetCanExchangeCouponList", WalletActions::exchangeList);
		a.put("ExchangeCoupon", WalletActions::exchange);
		a.put("GetUserPointDetail", p -> {
			if (MemberActions.member(p) == null) return Backend.fail("请重新登录");
			JSONArray all = records(p.get("restCard"), "points"), newest = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) newest.put(all.get(i));
			return Backend.ok().put("UserPoint", Backend.page(newest, p, 20)).toString();
		});
		a.put("UserCouponBonud", WalletActions::activate);
		a.put("GetUserRedList", p -> Backend.xml(results(p, "red")));
		a.put("UsersBankDetail", p -> Backend.xml(results(p, "funds")));
		a.put("UserFundsDetail", p -> Backend.xml(results(p, "carry")));
	}

	/** The member's records under wallet.<restCard>.<key> (points oldest first, the others newest first). */
	static JSONArray records(String restCard, String key) throws JSONException {
		JSONObject wallet = Backend.data.getJSONObject("wallet"), w = wallet.optJSONObject(restCard);
		if (w == null) wallet.put(restCard, w = new JSONObject());
		if (!w.has(key)) w.put(key, new JSONArray());
		return w.getJSONArray(key);
	}

	/** The element of wallet.<key> whose field equals value (as text), or null. */
	static JSONObject item(String key, String field, String value) throws JSONException {
		return Backend.find(Backend.data.getJSONObject("wallet").getJSONArray(key), field, value);
	}

	/** The member's coupons; an unused one past its EDate shows as expired (Status -1). */
	static JSONArray coupons(String restCard) throws JSONException {
		JSONArray c = records(restCard, "coupons");
		for (int i = 0; i < c.length(); i++) {
			JSONObject q = c.getJSONObject(i);
			if (q.getInt("Status") == 0 && LocalDate.parse(q.getString("EDate")).isBefore(LocalDate.now())) q.put("Status", -1);
		}
		return c;
	}

	static String exchangeList(Map<String, String> p) throws Exception {
		JSONObject m = MemberActions.member(p);
		if (m == null) return Backend.fail("请重新登录");
		JSONArray list = Backend.data.getJSONObject("wallet").getJSONArray("exchange");
		for (int i = 0; i < list.length(); i++) {
			list.getJSONObject(i).put("IsCanExchange", m.getInt("points") >= list.getJSONObject(i).getInt("ExchangePoints"));
		}
		return Backend.ok().put("CouponCanExchange", list).toString();
	}

	/** sid = CouponID: spends the points, writes a points record and adds the coupon. */
	static String exchange(Map<String, String> p) throws Exception {
		JSONObject m = MemberActions.member(p);
		if (m == null) return Backend.fail("请重新登录");
		JSONObject e = item("exchange", "CouponID", p.get("sid"));
		if (e == null) return Backend.fail("优惠券不存在");
		int left = m.getInt("points") - e.getInt("ExchangePoints");
		if (left < 0) return Backend.fail("积分不足");
		m.put("points", left);
		String card = p.get("restCard");
		records(card, "points").put(new JSONObject().put("OPText", "兑换" + e.getString("CouponName") + "元优惠券")
				.put("FSPoint", -e.getInt("ExchangePoints")).put("YXPoint", left)
				.put("OPTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
		addCoupon(card, e.getString("CouponName"), e.getInt("UseLimit"), "积分兑换券", LocalDate.now().plusDays(90).toString());
		return Backend.ok().put("RespMsg", "兑换成功").toString();
	}

	static void addCoupon(String restCard, String value, int useLimit, String title, String eDate) throws JSONException {
		JSONArray c = records(restCard, "coupons");
		c.put(new JSONObject().put("CouponCode", "XS" + restCard + c.length()).put("CouponValue", value).put("UseLimit", useLimit)
				.put("CouponTypeRemark", useLimit > 0 ? "满减券" : "无门槛券").put("ActTitle", title).put("Remark", "")
				.put("EDate", eDate).put("Status", 0));
	}

	/** restcard, coupon: a known code not yet used becomes the member's coupon. */
	static String activate(Map<String, String> p) throws Exception {
		JSONObject code = item("codes", "Code", p.get("coupon"));
		String err = MemberActions.member(p) == null ? "会员卡号无效"
				: code == null ? "优惠券号码不存在" : code.getBoolean("Used") ? "该优惠券已被激活" : null;
		if (err == null) {
			code.put("Used", true);
			addCoupon(p.get("restcard"), code.getString("CouponValue"), code.getInt("UseLimit"), code.getString("ActTitle"), code.getString("EDate"));
		}
		JSONObject r = new JSONObject().put("Result", err == null);
		return Backend.xml(new JSONArray().put(err == null ? r : r.put("ErrorMsg", err)));
	}

	/** The legacy list reply: the member's records under key, each with Result true unless it says false. */
	static JSONArray results(Map<String, String> p, String key) throws JSONException {
		JSONArray r = records(p.get("restcard"), key);
		for (int i = 0; i < r.length(); i++) r.getJSONObject(i).put("Result", r.getJSONObject(i).optBoolean("Result", true));
		return r;
	}
}
