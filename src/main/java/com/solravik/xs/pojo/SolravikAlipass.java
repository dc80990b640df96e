/*
 * Adds a description and an Alipay user id to the ticket fields, appended to the same map and
 * query string.
 */
package com.solravik.xs.pojo;

/**
 * 支付宝卡包：与三星钱包票据同样的订单信息，另有说明和支付宝用户
 */
public class SolravikAlipass extends SamSungWallet {
	private static final long serialVersionUID = 1L;

	public void setDescription(String description) { data.put("description", description); }
	public void setAliUserId(String aliUserId) { data.put("aliUserId", aliUserId); }
}
