/*
 * Holds the openid, access_token and expires_in values from a QQ login and persists them in
 * App.sharedPreferences under keys of the same names. saveQQTags writes all three in one commit,
 * and loadQQTags rebuilds an instance only when all three are present.
 */
package com.solravik.xs.pojo;

import android.content.SharedPreferences;
import android.util.Log;

import com.solravik.xs.App;

import java.io.Serializable;

/**
 * QQ登录返回的标识
 * 
 */
public class QQTags implements Serializable {
	private static final long serialVersionUID = 1L;

	public String openid;

	public String access_token;

	public String expires_in;

	public QQTags(String openid, String access_token, String expires_in) {

		this.openid = openid;
		this.access_token = access_token;
		this.expires_in = expires_in;
	}

	/**
	 * 保存QQ登录返回值
	 * 
	 * @param qq
	 * @return true:保存成功 false:保存失败
	 */
	public static synchronized boolean saveQQTags(QQTags qq) {
		boolean flag = false;
		if (App.sharedPreferences != null) {
			if (qq != null) {
				SharedPreferences.Editor editor = App.sharedPreferences.edit();
				editor.putString("openid", qq.openid);
				editor.putString("access_token", qq.access_token);
				// expires_in is kept as the string given; nothing here converts it or compares it
				// with the current time.
				editor.putString("expires_in", qq.expires_in);
				editor.commit();
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 读取QQ登录返回值
	 * 
	 * @return 三项都已保存时返回标识，否则为 null
	 */
	public static synchronized QQTags loadQQTags() {
		QQTags qq = null;
		String openid = null;
		String access_token = null;
		String expires_in = null;

		if (App.sharedPreferences != null) {

			openid = App.sharedPreferences.getString("openid", null);
			access_token = App.sharedPreferences.getString("access_token", null);
			expires_in = App.sharedPreferences.getString("expires_in", null);
			// A partial record, for example openid saved but access_token missing, is treated as
			// no login and gives null.
			if (openid != null && access_token != null && expires_in != null) {
				Log.e("loadQQTags-----OK", "loadQQTags--------OK");
				qq = new QQTags(openid, access_token, expires_in);
			}
		}
		return qq;
	}
}
