/*
 * Holds a wallet ticket's order details as an ordered key-value map and renders them as a query
 * string. SamsungWalletNet uses it directly, and AliPassNet uses it through the subclass. Each
 * setter stores one field under a fixed key, and toString joins the keys in the order they were
 * first set. Values go out exactly as given, which is why the caller encodes text fields
 * beforehand.
 */
package com.solravik.xs.pojo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 三星钱包票据：订单信息。酒店名、房型、地址、姓名等由调用方先做 URL 编码
 */
public class SamSungWallet implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Protected so SolravikAlipass can add keys to the same map; setting a key twice keeps its
	 * first position but holds the newer value.
	 */
	protected final Map<String, String> data = new LinkedHashMap<String, String>();

	public void setTitle(String title) { data.put("title", title); }
	public void setAddDate(String addDate) { data.put("addDate", addDate); }
	public void setStartDate(String startDate) { data.put("startDate", startDate); }
	public void setEndDate(String endDate) { data.put("endDate", endDate); }
	public void setLogoText(String logoText) { data.put("logoText", logoText); }
	public void setRoomNum(String roomNum) { data.put("roomNum", roomNum); }
	public void setRoomType(String roomType) { data.put("roomType", roomType); }
	public void setYsPrice(String ysPrice) { data.put("ysPrice", ysPrice); }
	public void setYtPrice(String ytPrice) { data.put("ytPrice", ytPrice); }
	public void setTotalPrice(String totalPrice) { data.put("totalPrice", totalPrice); }
	public void setHotelAddress(String hotelAddress) { data.put("hotelAddress", hotelAddress); }
	public void setHotelTel(String hotelTel) { data.put("hotelTel", hotelTel); }
	public void setSolravikOrderNo(String solravikOrderNo) { data.put("solravikOrderNo", solravikOrderNo); }
	public void setLimitTime(String limitTime) { data.put("limitTime", limitTime); }
	public void setUserName(String userName) { data.put("userName", userName); }
	public void setUserSex(String userSex) { data.put("userSex", userSex); }
	public void setUserPhone(String userPhone) { data.put("userPhone", userPhone); }
	public void setOut_trade_no(String out_trade_no) { data.put("out_trade_no", out_trade_no); }

	/** 参数串 title=...&startDate=... */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : data.entrySet()) {
			if (sb.length() > 0) sb.append("&");
			// Setting title and then roomNum gives title=...&roomNum=...; a setter never called
			// leaves its key out, and a null value prints as "null".
			sb.append(e.getKey()).append("=").append(e.getValue());
		}
		return sb.toString();
	}
}
