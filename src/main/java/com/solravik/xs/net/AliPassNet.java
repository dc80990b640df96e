/*
 * Adds an order to the Alipay pass store through HotelOrderNet.request, returning its reply or
 * null.
 */
package com.solravik.xs.net;

import com.solravik.xs.App;
import com.solravik.xs.pojo.SolravikAlipass;

/**
 * 订单加入支付宝卡包：成功回复 "T"，失败返回 null
 */
public class AliPassNet {

	private static AliPassNet instance;

	public static synchronized AliPassNet getInstance() {
		if (instance == null) {
			instance = new AliPassNet();
		}
		return instance;
	}

	/** 调用方已编码的参数串直接放在地址上，不再编码 */
	public String sendAli(SolravikAlipass data) {
		// The pass's query text rides on the URL after the action name, while the form body stays
		// empty.
		return HotelOrderNet.request("addAliPass?" + data, HttpManager.GetActionMap(App.getContext()));
	}
}
