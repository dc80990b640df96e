/*
 * Persists one login account's name, auto-login flag and userRestCard in the app-wide
 * App.sharedPreferences and rebuilds it from there. saveAccount writes these keys and loadAccout
 * reads them back. Both are synchronized on the class, so a save and a load never interleave, and
 * both do nothing while App.sharedPreferences is null.
 */
package com.solravik.xs.pojo;

import android.content.SharedPreferences;
import android.util.Log;

import com.solravik.xs.App;

import java.io.Serializable;

/**
 * 账号信息
 * 
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 密码 */
	public String userPwd;
	/** 账号 */
	public String userAccount;
	/** 是否自动登录 */
	public boolean isLogin;

	/**
	 * Acts as the presence marker: loadAccout returns an account only when this value was saved
	 * non-null.
	 */
	public String userRestCard;

	public Account(String userPwd, String userAccount, boolean isLogin, String userRestCard) {
		this.userPwd = userPwd;
		this.userAccount = userAccount;
		this.isLogin = isLogin;
		this.userRestCard = userRestCard;
	}

	/**
	 * 保存账号信息
	 * 
	 * @param accountinfo
	 * @return true:保存成功 false:保存失败
	 */
	public static synchronized boolean saveAccount(Account accountinfo) {
		// Stays false when preferences are unavailable or the argument is null; the result of
		// commit does not change it.
		boolean flag = false;
		if (App.sharedPreferences != null) {
			if (accountinfo != null) {
				SharedPreferences.Editor editor = App.sharedPreferences.edit();
				// 密码不存入偏好文件（登录靠 userToken），旧版本留下的明文一并清除
				editor.remove("userPwd");
				editor.putString("userAccount", accountinfo.userAccount);
				editor.putBoolean("isLogin", accountinfo.isLogin);
				editor.putString("userRestCard", accountinfo.userRestCard);
				editor.commit();
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 读取账号信息
	 * 
	 * @return 账号信息，未保存 userRestCard 时为 null
	 */
	public static synchronized Account loadAccout() {
		Account account = null;
		String userPwd = null;
		String userAccount = null;
		boolean isLogin = false;
		String userRestCard = null;

		if (App.sharedPreferences != null) {

			// saveAccount removes this key, so after any save userPwd reads back as null.
			userPwd = App.sharedPreferences.getString("userPwd", null);
			userAccount = App.sharedPreferences.getString("userAccount", null);
			isLogin = App.sharedPreferences.getBoolean("isLogin", false);
			userRestCard = App.sharedPreferences.getString("userRestCard", null);
			// A record that has an account name but no userRestCard counts as absent and yields
			// null.
			if (userRestCard != null) {
				Log.e("loadAccout-----OK", "loadAccout--------OK");
				account = new Account(userPwd, userAccount, isLogin, userRestCard);
			}
		}
		return account;
	}
}
