/*
 * Stores and reads a single push alias string under the key alias in App.sharedPreferences.
 */
package com.solravik.xs.pojo;

import android.content.SharedPreferences;

import com.solravik.xs.App;

import java.io.Serializable;

/**
 * 推送别名
 * 
 */
public class PushAlias implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 保存推送别名
	 * 
	 * @return true:保存成功 false:保存失败
	 */
	public static synchronized boolean saveAlias(String alias) {
		boolean flag = false;
		if (App.sharedPreferences != null) {
			SharedPreferences.Editor editor = App.sharedPreferences.edit();
			editor.putString("alias", alias);
			editor.commit();
			flag = true;
		}
		return flag;
	}

	/**
	 * 读取推送别名
	 * 
	 * @return 推送别名，未保存时为 null
	 */
	public static synchronized String loadAlias() {
		// Returns null both when preferences are not yet available and when no alias was saved;
		// the inner check adds no other case.
		String alias = null;
		if (App.sharedPreferences != null) {
			alias = App.sharedPreferences.getString("alias", null);
			if (alias != null) {
				return alias;
			}
		}
		return null;
	}
}
