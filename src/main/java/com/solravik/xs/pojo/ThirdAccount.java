/*
 * Persists a third-party login's type, openId, account and auto-login flag in
 * App.sharedPreferences under third_-prefixed keys, kept separate from the keys Account uses.
 * saveAccount and loadAccout are synchronized on the class and do nothing while preferences are
 * null.
 */
package com.solravik.xs.pojo;

import android.content.SharedPreferences;

import com.solravik.xs.App;

/**
 * 第三方登录信息
 * 
 */
public class ThirdAccount {
	private static final long serialVersionUID = 1L;

	/** 类型 */
	public String type;
	/** openId */
	public String openId;
	/** 账号 */
	public String account;
	/** 是否自动登录 */
	public boolean isLogin;

	public ThirdAccount(String type, String openId, String account, boolean isLogin) {
		this.type = type;
		this.openId = openId;
		this.account = account;
		this.isLogin = isLogin;
	}

	/**
	 * 保存账号信息
	 * 
	 * @param accountinfo
	 * @return true:保存成功 false:保存失败
	 */
	public static synchronized boolean saveAccount(ThirdAccount accountinfo) {
		boolean flag = false;
		if (App.sharedPreferences != null) {
			if (accountinfo != null) {
				SharedPreferences.Editor editor = App.sharedPreferences.edit();
				editor.putString("third_type", accountinfo.type);
				editor.putString("third_openid", accountinfo.openId);
				editor.putString("third_account", accountinfo.account);
				editor.putBoolean("third_islogin", accountinfo.isLogin);
				editor.commit();
				// Set once the edit is committed; a null argument or missing preferences leaves it
				// false.
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 读取账号信息
	 * 
	 * @return 账号信息，无存储时为 null
	 */
	public static synchronized ThirdAccount loadAccout() {
		ThirdAccount account = null;
		String type = null;
		String openId = null;
		String accountid = null;
		boolean isLogin = false;

		if (App.sharedPreferences != null) {

			type = App.sharedPreferences.getString("third_type", null);
			openId = App.sharedPreferences.getString("third_openid", null);
			accountid = App.sharedPreferences.getString("third_account", null);
			isLogin = App.sharedPreferences.getBoolean("third_islogin", false);

			// Unlike Account.loadAccout, no field is checked: with nothing saved this still
			// returns an object whose strings are null and whose isLogin is false, so callers must
			// test the fields, not the reference.
			account = new ThirdAccount(type, openId, accountid, isLogin);

		}
		return account;
	}
}
