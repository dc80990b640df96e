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
		a.put("GetPwd", MemberActions::getPwd);
		a.put("LoginThirdDenglu", MemberActions::loginThird);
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
		if (!Backend.signed(mobile + p.get("timeStamp"), p.get("sign"))) return Backend.fail("签名错误");
		JSONObject m = Backend.find("members", "account", mobile);
		if (m == null || !Backend.md5(m.getString("password")).equals(p.get("Password"))) return Backend.fail("账号或密码错误");
		return issue(m).put("RespMsg", "登录成功").toString();
	}

	/** mobile: sends (sets) a new password; [{"Result","ErrorCode"}], 0011 bad number, 0022 not registered, 0033 several members. */
	static String getPwd(Map<String, String> p) throws Exception {
		String mobile = p.getOrDefault("mobile", ""), code = mobile.matches("1[0-9]{10}") ? "0022" : "0011";
		JSONArray members = Backend.data.getJSONArray("members");
		JSONObject m = null;
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).optString("mobile").equals(mobile)) {
				code = m == null ? "" : "0033";
				m = members.getJSONObject(i);
			}
		}
		if (code.isEmpty()) m.put("password", String.valueOf(100000 + (int) (Math.random() * 900000)));
		return Backend.xml(new JSONArray().put(new JSONObject().put("Result", code.isEmpty()).put("ErrorCode", code)));
	}

	/** shareId, shareAgentId (platform), userName, userLogo: logs in the member bound to that account, or a new one. */
	static String loginThird(Map<String, String> p) throws Exception {
		String id = p.getOrDefault("shareId", "");
		if (id.isEmpty()) return Backend.xml(new JSONArray().put(new JSONObject().put("Result", false)));
		String third = p.get("shareAgentId") + ":" + id;
		JSONObject m = Backend.find("members", "third", third);
		if (m == null) {
			JSONArray members = Backend.data.getJSONArray("members");
			m = new JSONObject().put("restCard", String.valueOf(8800001 + members.length())).put("account", "").put("mobile", "")
					.put("password", "").put("name", p.getOrDefault("userName", "")).put("cardLevel", "普通会员")
					.put("funds", 0).put("points", 0).put("redPacket", 0).put("third", third);
			members.put(m);
		}
		return Backend.xml(new JSONArray().put(issue(m).put("Result", true)));
	}

	/** Issues the member a new token (kept in its "token"); the member info with it. */
	static JSONObject issue(JSONObject m) throws Exception {
		m.put("token", Backend.md5(m.getString("restCard") + System.nanoTime()));
		return info(m);
	}

	static JSONObject info(JSONObject m) throws JSONException {
		return Backend.ok().put("RestCard", m.getString("restCard")).put("UserToken", m.getString("token"))
				.put("UserName", m.getString("name")).put("Mobile", m.getString("mobile")).put("CardLevel", m.getString("cardLevel"))
				.put("Funds", m.get("funds").toString()).put("Points", m.get("points").toString()).put("RedPacket", m.get("redPacket").toString())
				.put("Bonus", String.valueOf(m.optInt("bonus")));
	}
}
