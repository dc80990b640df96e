/* STAND-IN backend (see Backend): the order actions (price quote, orders paid by funds / at the hotel / online,
 * usable coupons (the wallet's), the AliPass and Samsung wallet uploads). */
package com.solravik.xs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

class OrderActions {

	static void register(Map<String, Backend.Action> a) {
		a.put("getOrderPriceAndComm", p -> quote(p).toString());
		a.put("addUbkOrder", p -> reply(create(p, "funds")));
		a.put("addOrderInZero", p -> reply(create(p, "zero")));
		a.put("getNewCheckInfo", OrderActions::alipay);
		a.put("getCheckInfo", OrderActions::alipay);
		a.put("getWeixinCheckInfo", p -> pay(p, "<result_url>http://m.api.example/boutique/order.asmx/getWxTradeToken?orderid=%s</result_url><packageValue>WXPay</packageValue><app_key>YOUR_WX_APP_KEY</app_key>"));
		a.put("getWxTradeToken", OrderActions::wxTradeToken);
		a.put("getUnionCheckInfo", p -> pay(p, "<tn>TN%1$s</tn><req_msg></req_msg><rsp_msg></rsp_msg><order_id>%1$s</order_id>"));
		a.put("GetUserCanUseCouponCode", OrderActions::coupons);
		a.put("addAliPass", p -> Backend.find("orders", "OrderID", p.get("solravikOrderNo")) == null ? "F" : "T");
		a.put("addSamsungTicket", p -> Backend.find("orders", "OrderID", p.get("solravikOrderNo")) == null ? Backend.fail("订单不存在")
				: new JSONObject().put("ticketId", "SW" + p.get("solravikOrderNo")).toString());
	}

	/**
	 * sdate, edate, hotelId, roomInfo ("RoomCode||rooms"), restcard, xsCouponcode, cancelInsuranceCount: the nights' prices x
	 * rooms; the room's Prepay (percent of that) is the deposit, plus the room's CancelInsurance when cancelInsuranceCount
	 * is 1, less the coupon, whose UseLimit that sum must reach; the rest is paid at the hotel. It also gives the hotel's
	 * booking notes (OrderDesc) and comment cashback (ReturnCash), and whether the room comes with a gift (Activity "1").
	 */
	static JSONObject quote(Map<String, String> p) throws JSONException {
		JSONObject q = new JSONObject().put("Result", false);
		String[] info = p.getOrDefault("roomInfo", "").split("\\|\\|");
		JSONObject h = Backend.find("hotels", "HotelID", p.get("hotelId")), r = info.length == 2 ? room(h, info[0]) : null;
		if (r == null) return q.put("ErrorMsg", "房型不存在");
		int rooms = Integer.parseInt(info[1]), total = 0;
		LocalDate in = LocalDate.parse(p.get("sdate")), out = LocalDate.parse(p.get("edate"));
		if (!in.isBefore(out) || rooms < 1 || rooms > Integer.parseInt(r.getString("RoomNums"))) return q.put("ErrorMsg", "房间不足或日期有误");
		JSONArray days = new JSONArray();
		for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) {
			int n = HotelActions.nightPrice(r, d);
			total += n * rooms;
			days.put(new JSONObject().put("orderDate", d.toString()).put("detailDesc", "￥" + n + "×" + rooms + "间"));
		}
		int deposit = total * r.optInt("Prepay") / 100, off = 0, ins = r.optInt("CancelInsurance");
		int insured = "1".equals(p.get("cancelInsuranceCount")) ? ins : 0;
		JSONObject m = MemberActions.member(p);
		JSONArray notes = new JSONArray();
		if (!p.getOrDefault("xsCouponcode", "").isEmpty()) {
			JSONObject c = coupon(m, p.get("xsCouponcode"), deposit + insured);
			if (c == null) return q.put("ErrorMsg", "优惠券不可用");
			off = Math.min(deposit, c.getInt("CouponValue"));
		}
		for (int i = 0; h.has("OrderDesc") && i < h.getJSONArray("OrderDesc").length(); i++) {
			JSONObject n = h.getJSONArray("OrderDesc").getJSONObject(i);
			notes.put(new JSONObject().put("DescContent", n.getString("DescContent")).put("DescIcon", Backend.image(n.getString("DescIcon"))));
		}
		return q.put("Result", true).put("ErrorMsg", "").put("Total", "" + total).put("Ysprice", "" + (deposit - off + insured))
				.put("Ytprice", "" + (total - deposit)).put("urpOrderAmount", off).put("Comm", deposit + insured).put("ReturnCash", h.optInt("ReturnCash"))
				.put("lastArrTime", "18").put("ubAmount", m == null ? "" : m.get("funds").toString()).put("RoomYSTotalPrice", total)
				.put("CouponPrice", off).put("OrderDateDetail", days).put("IsShowCancelInsurance", ins > 0).put("CancelInsurancePrice", ins)
				.put("InsurancePrice", insured).put("OrderDesc", notes).put("Activity", r.optString("Activity", "0"));
	}

	/** The hotel's room of that RoomCode, or null. */
	static JSONObject room(JSONObject h, String code) throws JSONException {
		for (int i = 0; h != null && i < h.getJSONArray("Rooms").length(); i++) {
			if (h.getJSONArray("Rooms").getJSONObject(i).getString("RoomCode").equals(code)) return h.getJSONArray("Rooms").getJSONObject(i);
		}
		return null;
	}

	/** The member's coupon `code` among the wallet's, if unused, unexpired and whose UseLimit the amount reaches. */
	static JSONObject coupon(JSONObject m, String code, int amount) throws JSONException {
		JSONArray c = m == null ? new JSONArray() : WalletActions.coupons(m.getString("restCard"));
		for (int i = 0; i < c.length(); i++) {
			JSONObject q = c.getJSONObject(i);
			if (q.getInt("Status") == 0 && q.getInt("UseLimit") <= amount && q.getString("CouponCode").equals(code)) return q;
		}
		return null;
	}

	/**
	 * Keeps the order the app sends (the quote's fields plus lastarrtime, mobile, name, sex, sign): "funds" spends the
	 * deposit from the member's funds, "zero" books without a deposit, "online" leaves it unpaid for the payment. The
	 * coupon is used when the order is paid. The order keeps the quote's ReturnCash as its CommentBonus, and rows naming
	 * its insurance and coupon (InsuranceDetail, YouhuiDetail).
	 * Gives the order, or the reason it is refused.
	 */
	static Object create(Map<String, String> p, String how) throws Exception {
		String card = p.getOrDefault("restcard", "");
		if (!how.equals("zero") && !Backend.signed(p.get("hotelId") + p.get("roomInfo") + card + p.get("mobile") + p.get("name"), p.get("sign"))) return "签名错误";
		JSONObject q = quote(p), m = MemberActions.member(p);
		if (!q.getBoolean("Result")) return q.getString("ErrorMsg");
		int ys = how.equals("zero") ? 0 : q.getInt("Ysprice");
		JSONArray orders = Backend.data.getJSONArray("orders");
		String id = "" + (20000001 + orders.length());
		if (how.equals("funds") && (m == null ? 0 : m.getInt("funds")) < ys) return "账户资金不足";
		if (how.equals("funds") && ys > 0) {
			m.put("funds", m.getInt("funds") - ys);
			JSONArray records = WalletActions.records(card, "funds");
			for (int i = records.length(); i > 0; i--) records.put(i, records.get(i - 1));
			records.put(0, new JSONObject().put("Summary", "订单支付").put("OrderId", id).put("Idate", LocalDate.now().toString())
					.put("FSAmount", "" + -ys).put("YXAmount", m.get("funds").toString()));
		}
		JSONObject c = q.getInt("CouponPrice") > 0 ? coupon(m, p.get("xsCouponcode"), Integer.MAX_VALUE) : null;
		if (c != null && !how.equals("online")) c.put("Status", 1);
		int insured = how.equals("zero") ? 0 : q.getInt("InsurancePrice");
		JSONArray bx = new JSONArray(), yh = new JSONArray();
		if (insured > 0) bx.put(new JSONObject().put("insuranceName", "退订险").put("insuranceDesc", "￥" + insured));
		if (c != null) yh.put(new JSONObject().put("youhuiName", c.getString("ActTitle")).put("youhuiDesc", "-￥" + q.getInt("CouponPrice")));
		JSONObject h = Backend.find("hotels", "HotelID", p.get("hotelId")), city = Backend.find("cities", "CityID", h.getString("CityID"));
		JSONObject o = new JSONObject().put("OrderID", id).put("Orderid", id).put("RestCard", m == null ? "" : card)
				.put("HotelID", h.getString("HotelID")).put("HotelName", h.getString("HotelName")).put("HotelAddress", h.getString("Address"))
				.put("HotelTel", h.optString("HotelTel")).put("CityId", h.getString("CityID")).put("CityName", city == null ? "" : city.optString("CityName"))
				.put("ProvinceId", city == null ? "" : city.optString("ProvinceID")).put("HotelRoom", room(h, p.get("roomInfo").split("\\|\\|")[0]).getString("RoomName"))
				.put("RoomCount", p.get("roomInfo").split("\\|\\|")[1]).put("Sdate1", p.get("sdate")).put("Edate1", p.get("edate"))
				.put("Days", "" + q.getJSONArray("OrderDateDetail").length()).put("Contactor", p.get("name")).put("Mobile", p.get("mobile"))
				.put("Gender", p.get("sex")).put("Lastarrtime", p.get("lastarrtime")).put("Status", how.equals("online") ? 0 : 1).put("ProcStatus", 0)
				.put("Ysprice", ys).put("Ddprice", q.getInt("Ytprice")).put("RoomYSTotalPrice", q.getInt("Total")).put("YouhuiPrice", q.getInt("CouponPrice"))
				.put("InsurancePrice", insured).put("OrderDateDetail", q.getJSONArray("OrderDateDetail")).put("IsCanComment", 0).put("CommentBonus", "" + q.getInt("ReturnCash"))
				.put("InsuranceDetail", bx).put("YouhuiDetail", yh)
				.put("Idate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		orders.put(o);
		return o;
	}

	/** {"Result":"true","ErrorMsg":"","OrderID":...} or {"Result":"false","ErrorMsg":why} */
	static String reply(Object o) throws JSONException {
		return o instanceof JSONObject ? new JSONObject().put("Result", "true").put("ErrorMsg", "").put("OrderID", ((JSONObject) o).get("OrderID")).toString()
				: new JSONObject().put("Result", "false").put("ErrorMsg", o).toString();
	}

	/** An online order's payment text, with the order number in `format`; "" when the order is refused. */
	static String pay(Map<String, String> p, String format) throws Exception {
		Object o = create(p, "online");
		return o instanceof JSONObject ? String.format(format, ((JSONObject) o).getString("OrderID")) : "";
	}

	/** orderid: {"retcode":0,"retmsg":"ok","trade_token":..} for an unpaid order; retcode 1 and the reason for another. */
	static String wxTradeToken(Map<String, String> p) throws JSONException {
		JSONObject o = Backend.find("orders", "OrderID", p.get("orderid"));
		String why = o == null ? "订单不存在" : o.getInt("Status") != 0 ? "订单无需支付" : "";
		return new JSONObject().put("retcode", why.isEmpty() ? 0 : 1).put("retmsg", why.isEmpty() ? "ok" : why)
				.put("trade_token", why.isEmpty() ? "wx" + o.getString("OrderID") : "").toString();
	}

	/** <sign>..</sign><content>order string for the Alipay app</content>; it asks for the deposit less the member's funds. */
	static String alipay(Map<String, String> p) throws Exception {
		Object o = create(p, "online");
		if (!(o instanceof JSONObject)) return "";
		JSONObject order = (JSONObject) o, m = MemberActions.member(p);
		int fee = order.getInt("Ysprice") - (m == null ? 0 : Math.min(order.getInt("Ysprice"), m.getInt("funds")));
		String content = "partner=\"2088000000000000\"&seller_id=\"pay@solravik.example\"&out_trade_no=\"" + order.getString("OrderID")
				+ "\"&subject=\"" + order.getString("HotelName") + "\"&body=\"" + order.getString("HotelRoom") + "\"&total_fee=\""
				+ fee + "\"&notify_url=\"http://m.api.example/boutique/order.asmx/alipayNotify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		return "<sign>" + Backend.md5(content) + "</sign><content>" + content + "</content>";
	}

	/** restCard, userToken, orderAmount: {"RespCode":"0","UserCouponCodeModel":[the member's usable coupons]} */
	static String coupons(Map<String, String> p) throws JSONException {
		JSONObject m = MemberActions.member(p);
		if (m == null) return Backend.fail("请重新登录");
		JSONArray all = WalletActions.coupons(m.getString("restCard")), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (coupon(m, c.getString("CouponCode"), (int) Float.parseFloat(p.get("orderAmount"))) != null) out.put(c);
		}
		return Backend.ok().put("UserCouponCodeModel", out).toString();
	}
}
