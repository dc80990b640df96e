/* STAND-IN backend (see Backend): the order query actions (a member's orders by status and page, a non-member's
 * order by phone and number, comments on a stay), on the orders the order actions keep (seed key `orders`). */
package com.solravik.xs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Registers three actions on the shared order list: a member's orders, newest first, filtered by
 * the code that state derives from Status and ProcStatus, then paged; a lookup that needs a
 * matching Mobile; and a one-time comment that clears IsCanComment.
 */
class OrderQueryActions {

	static void register(Map<String, Backend.Action> a) {
		a.put("getOrderInfo", OrderQueryActions::orderInfo);
		a.put("NonMemberGetOrderInfo", p -> {
			JSONObject o = Backend.find("orders", "OrderID", p.getOrDefault("orderid", ""));
			boolean found = o != null && o.getString("Mobile").equals(p.get("mobile"));
			return Backend.xml(new JSONArray().put(found ? new JSONObject(o.toString()).put("Result", true) : new JSONObject().put("Result", false)));
		});
		a.put("AddComment", OrderQueryActions::addComment);
	}

	/**
	 * restCard, status (0 all, 4 confirmed, 5 to confirm, 2 awaiting payment, -1 cancelled), pageIndex, pageSize:
	 * {"RespCode":"0","HotelOrderModel":[the member's orders in that state, newest first, that page]}
	 */
	static String orderInfo(Map<String, String> p) throws JSONException {
		JSONObject m = MemberActions.member(p);
		if (m == null) return Backend.fail("请重新登录");
		int status = Integer.parseInt(p.getOrDefault("status", "0"));
		JSONArray all = Backend.data.getJSONArray("orders"), out = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.getJSONObject(i);
			if (o.optString("RestCard").equals(m.getString("restCard")) && (status == 0 || state(o) == status)) out.put(o);
		}
		return Backend.ok().put("HotelOrderModel", Backend.page(out, p, 20)).toString();
	}

	/** The filter value of an order's state, by the rules its badge shows. */
	static int state(JSONObject o) throws JSONException {
		int s = o.getInt("Status"), proc = o.getInt("ProcStatus");
		if (s == 1) return "|1|2|4|5|6|36|".contains("|" + proc + "|") ? 4 : 5;
		return s == 0 || s == 2 ? 2 : -1;
	}

	/** orderid, grade ("1" recommends), content: [{"Result":true}] stores the comment; false if not open to one. */
	static String addComment(Map<String, String> p) throws JSONException {
		JSONObject o = Backend.find("orders", "OrderID", p.getOrDefault("orderid", ""));
		boolean ok = o != null && o.optInt("IsCanComment") == 1;
		if (ok) o.put("IsCanComment", 0).put("Comment", new JSONObject().put("Grade", p.get("grade")).put("Content", p.get("content")));
		return Backend.xml(new JSONArray().put(new JSONObject().put("Result", ok)));
	}
}
