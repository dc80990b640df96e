/*
 * STAND-IN for ShareSDK's Platform: share() sends nothing out; it keeps the parameters in
 * ShareSDK.lastShared and reports the share complete to the listener. showUser() signs in no one
 * outside: it reports the platform's stand-in account (getDb()) to the listener.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {

		private String text, title, url, imageUrl;

		public void setText(String text) { this.text = text; }
		public String getText() { return text; }
		public void setTitle(String title) { this.title = title; }
		public String getTitle() { return title; }
		/**
		 * Dropped here, as are site and siteUrl below; ShareSDK's ShareParams keeps them for the
		 * share.
		 */
		public void setTitleUrl(String titleUrl) { }
		public void setUrl(String url) { this.url = url; }
		public String getUrl() { return url; }
		public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
		public String getImageUrl() { return imageUrl; }
		public void setSite(String site) { }
		public void setSiteUrl(String siteUrl) { }
	}

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		db = new PlatformDb(name);
	}

	public PlatformDb getDb() {
		return db;
	}

	public void showUser(String account) {
		if (listener != null) {
			// The map is always empty here; ShareSDK puts the user's profile in it.
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		}
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		ShareSDK.lastShared = params;
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
