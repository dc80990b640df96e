/*
 * STAND-IN for ShareSDK's ShareSDK (the share framework): a few share platforms that send nothing out;
 * it keeps what was last shared, for a test to read back.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static final String[] NAMES = { "Wechat", "WechatMoments", "QQ", "SinaWeibo" };

	/** The parameters of the last share (any platform); null before any. Tests read it. */
	public static Platform.ShareParams lastShared;

	/**
	 * Does nothing here; ShareSDK loads its app key and platform settings.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		Platform[] list = new Platform[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			list[i] = new Platform(context, NAMES[i]);
		}
		return list;
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
