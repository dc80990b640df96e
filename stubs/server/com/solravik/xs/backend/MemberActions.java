/* STAND-IN backend (see Backend): the member actions (log in, member info, password recovery, third-party login). */
package com.solravik.xs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class MemberActions {

	static void register(Map<String, Backend.Action> a) {
		a.put("UserLogin", MemberActions::login);
		a.put("GetUserInfo", p -> {
			JSONObject m = member(p);
			return m == null ? Backend.fail("请重新登录") : info(m).toString();
		});
	}

	/** The member the request names by restCard (or restcard), or null; a userToken sent must be that member's token. */
	public static JSONObject member(Map<String, String> p) throws JSONException {
		String card = p.containsKey("restCard") ? p.get("restCard") : p.get("restcard");
		JSONObject m = card == null ? null : Backend.find("members", "restCard", card);
		if (m == null || p.containsKey("userToken") && !p.get("userToken").equals(m.optString("token"))) return null;
		return m;
	}

	/** MobileNum, Password (md5), timeStamp, sign = md5(MobileNum + timeStamp + salt): issues a token. */
	static String login(Map<String, String> p) throws Exception {
		String mobile = p.getOrDefault("MobileNum", "");
		if (!Backend.md5(mobile + p.get("timeStamp") + "YOUR_SIGN_SALT").equals(p.get("sign"))) return Backend.fail("签名错误");
		JSONObject m = Backend.find("members", "account", mobile);
		if (m == null || !Backend.md5(m.getString("password")).equals(p.get("Password"))) return Backend.fail("账号或密码错误");
		m.put("token", Backend.md5(m.getString("restCard") + System.nanoTime()));
		return info(m).put("RespMsg", "登录成功").toString();
	}

	static JSONObject info(JSONObject m) throws JSONException {
		return Backend.ok().put("RestCard", m.getString("restCard")).put("UserToken", m.getString("token"))
				.put("UserName", m.getString("name")).put("Mobile", m.getString("mobile")).put("CardLevel", m.getString("cardLevel"))
				.put("Funds", m.get("funds").toString()).put("Points", m.get("points").toString()).put("RedPacket", m.get("redPacket").toString());
	}
}
