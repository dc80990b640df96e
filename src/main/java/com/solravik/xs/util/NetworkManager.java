/*
 * Answers whether the device is offline by asking the system connectivity service for its active
 * network, and treating a missing or unconnected one as no network.
 */
package com.solravik.xs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkManager {

	/** 没有可用网络时返回 true */
	@SuppressWarnings("deprecation")
	public static boolean noNetworking(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Null means there is no default network at all; a network that exists but is not yet
		// connected also returns true.
		return info == null || !info.isConnected();
	}
}
