/*
 * Collects share content into one ShareParams through the setters; show then lists every platform
 * ShareSDK reports and shares that content to the one the user taps. The instance registers itself
 * as the chosen platform's action listener. Its callbacks post a completed, failed or cancelled
 * toast on the main thread, using the Context stored by show. Setters must run before the tap,
 * since the same params object is handed over then.
 */
package com.solravik.xs.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solravik.xs.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 一键分享：先选平台，再把设置好的内容交给该平台分享
 */
public class OnekeyShare implements PlatformActionListener {

	private Platform.ShareParams params = new Platform.ShareParams();
	private Context context;

	public void setText(String text) {
		params.setText(text);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setSite(String site) {
		params.setSite(site);
	}

	public void setSiteUrl(String siteUrl) {
		params.setSiteUrl(siteUrl);
	}

	/** 显示平台列表，点选后分享 */
	public void show(Context context) {
		this.context = context;
		final Platform[] platforms = ShareSDK.getPlatformList(context);
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].getName();
		}
		new AlertDialog.Builder(context).setTitle(R.string.ssdk_oks_share).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Set just before share, so the result callbacks come back to this object.
				platforms[which].setPlatformActionListener(OnekeyShare.this);
				platforms[which].share(params);
			}
		}).show();
	}

	private void toast(final int resId) {
		// Platform callbacks can come from another thread, so the toast is posted to the main
		// looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		toast(R.string.ssdk_oks_share_completed);
	}

	public void onError(Platform platform, int action, Throwable t) {
		toast(R.string.ssdk_oks_share_failed);
	}

	public void onCancel(Platform platform, int action) {
		toast(R.string.ssdk_oks_share_canceled);
	}
}
