/* STAND-IN for ShareSDK's PlatformDb: the account signed in on a platform, here one fixed stand-in account per platform. */
package cn.sharesdk.framework;

public class PlatformDb {

	private final String platform;

	PlatformDb(String platform) {
		this.platform = platform;
	}

	public String getUserId() {
		return platform.toLowerCase() + "-10001";
	}

	public String getUserName() {
		return platform + "用户";
	}

	public String getUserIcon() {
		// Empty here; ShareSDK gives the avatar URL.
		return "";
	}
}
