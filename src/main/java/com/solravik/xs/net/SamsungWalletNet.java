/*
 * Adds an order ticket to the Samsung wallet through HotelOrderNet.request, returning the reply or
 * null.
 */
package com.solravik.xs.net;

import com.solravik.xs.App;
import com.solravik.xs.pojo.SamSungWallet;

/**
 * 订单加入三星钱包：成功回复含 ticketId 的 JSON，失败返回 null
 */
public class SamsungWalletNet {

	private static SamsungWalletNet instance;

	public static synchronized SamsungWalletNet getInstance() {
		if (instance == null) {
			instance = new SamsungWalletNet();
		}
		return instance;
	}

	/** 调用方已编码的参数串直接放在地址上，不再编码 */
	public String sendSam(SamSungWallet data) {
		// The ticket's query text is appended to the action, so its fields travel in the URL.
		return HotelOrderNet.request("addSamsungTicket?" + data, HttpManager.GetActionMap(App.getContext()));
	}
}
