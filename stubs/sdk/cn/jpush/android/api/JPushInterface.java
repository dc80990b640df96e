/* STAND-IN for the JPush SDK's JPushInterface: no push service, nothing is sent or received. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/**
	 * Ignored here; JPush uses the flag to switch its debug logging.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
