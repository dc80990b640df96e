/* STAND-IN backend (see Backend): the daily sign-in actions. data.daka.route lists the journey's cities in
 * order, each lit once a member's total sign-in days reach its "days"; data.daka.signs.<restCard> holds the
 * dates (yyyy-MM-dd) the member signed in on. Requests carry restcard and sign = md5(restcard + salt). */
package com.solravik.xs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;

class DakaActions {

	static void register(Map<String, Backend.Action> a) {
		a.put("GetUserSignInInfo", p -> {
			String err = check(p);
			if (err != null) return Backend.xml(Backend.fail(err));
			JSONArray signs = signs(p.get("restcard"));
			int total = signs.length(), lit = lit(total);
			JSONArray route = route();
			JSONObject now = lit > 0 ? route.getJSONObject(lit - 1) : null;
			JSONObject next = lit < route.length() ? route.getJSONObject(lit) : null;
			return Backend.xml(Backend.ok().put("TotalSignInDays", total).put("PeriodSignInDays", period(signs))
					.put("NowSignInCityName", now == null ? "" : now.getString("name"))
					.put("NextSignInCityName", next == null ? "" : next.getString("name"))
					.put("NowSignInCityPic", now == null ? "" : Backend.image(now.getString("pic"))));
		});
		a.put("UserSingIn", p -> {
			String err = check(p);
			if (err != null) return Backend.xml(Backend.fail(err));
			JSONArray signs = signs(p.get("restcard"));
			String today = LocalDate.now().toString();
			int type = 0;
			String msg = "今天已经签到过了";
			if (!contains(signs, today)) {
				int before = lit(signs.length());
				signs.put(today);
				type = lit(signs.length()) > before ? 2 : 1;
				msg = type == 2 ? "恭喜点亮【" + route().getJSONObject(before).getString("name") + "】"
						: "签到成功，已累计签到" + signs.length() + "天";
			}
			int lit = lit(signs.length());
			JSONObject r = Backend.ok().put("RespMsg", msg).put("IsUserLevelUp", false).put("SignInSuccessType", type)
					.put("SingInCityCount", lit)
					.put("NowSignInCityName", lit > 0 ? route().getJSONObject(lit - 1).getString("name") : "");
			return Backend.xml(r);
		});
		a.put("GetUserSignCitysList", p -> {
			String err = check(p);
			if (err != null) return Backend.xml(Backend.fail(err));
			JSONArray route = route(), list = new JSONArray();
			int lit = lit(signs(p.get("restcard")).length());
			for (int i = 0; i < route.length(); i++) {
				JSONObject c = route.getJSONObject(i);
				list.put(new JSONObject().put("cityName", c.getString("name")).put("CityIcon", Backend.image(c.getString("icon")))
						.put("CityPic", Backend.image(c.getString("pic"))).put("IsLight", String.valueOf(i < lit)));
			}
			return Backend.xml(Backend.ok().put("LightCityCount", lit).put("SignInCitys", list));
		});
	}

	/** null when the sign matches and the card is a member's, else the message to answer. */
	static String check(Map<String, String> p) throws Exception {
		if (!Backend.signed(p.getOrDefault("restcard", ""), p.get("sign"))) return "签名错误";
		return MemberActions.member(p) == null ? "会员不存在" : null;
	}

	static JSONArray route() throws JSONException {
		return Backend.data.getJSONObject("daka").getJSONArray("route");
	}

	/** The member's sign-in dates, created empty on first use. */
	static JSONArray signs(String card) throws JSONException {
		JSONObject signs = Backend.data.getJSONObject("daka").getJSONObject("signs");
		if (!signs.has(card)) signs.put(card, new JSONArray());
		return signs.getJSONArray(card);
	}

	/** How many cities of the route total sign-in days light. */
	static int lit(int total) throws JSONException {
		JSONArray route = route();
		int n = 0;
		while (n < route.length() && route.getJSONObject(n).getInt("days") <= total) n++;
		return n;
	}

	/** Days signed in a row up to today (or yesterday when today is not signed yet), counted in weeks of 7. */
	static int period(JSONArray signs) throws JSONException {
		LocalDate d = LocalDate.now();
		if (!contains(signs, d.toString())) d = d.minusDays(1);
		int run = 0;
		while (contains(signs, d.toString())) {
			run++;
			d = d.minusDays(1);
		}
		return run == 0 ? 0 : (run - 1) % 7 + 1;
	}

	static boolean contains(JSONArray a, String s) throws JSONException {
		for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(s)) return true;
		return false;
	}
}
