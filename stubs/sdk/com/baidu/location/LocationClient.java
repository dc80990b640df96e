/*
 * STAND-IN for the Baidu location SDK's LocationClient. The host has no position source: start()
 * hands the listeners no result, as the real client does while it has no fix.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context) {
	}

	/**
	 * Drops the listener; Baidu's client keeps it.
	 */
	public void registerLocationListener(BDLocationListener listener) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}
}
