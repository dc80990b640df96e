/*
 * Plain holder for an update's version, url, force and tips strings, with no parsing or
 * validation.
 */
package com.solravik.xs.pojo;

/**
 * 软件更新对象
 * 
 * 
 * 
 */
public class UpdateInfo {
	public String version;
	public String url;
	public String force;
	public String tips;

	@Override
	public String toString() {
		return "UpdateInfo [version=" + version + ", url=" + url + ", force=" + force + ", tips=" + tips + "]";
	}

}
