/*
 * A lazily created singleton decodes drawable resources with BitmapFactory. The static helpers
 * wrap the decoded bitmap in a BitmapDrawable that repeats instead of stretching: in both
 * directions for the page background, and horizontally only for divider lines.
 */
package com.solravik.xs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solravik.xs.R;

/**
 * 图片处理
 */
public class BitmapUtil {

	private static BitmapUtil instance;

	/**
	 * Synchronized so that two threads calling at the same moment still create only one instance.
	 */
	public static synchronized BitmapUtil getInstance() {
		if (instance == null) {
			instance = new BitmapUtil();
		}
		return instance;
	}

	public Bitmap readLocalBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** 平铺的页面背景 */
	public static Drawable createRepeater(Context context) {
		BitmapDrawable d = new BitmapDrawable(context.getResources(), getInstance().readLocalBitmap(context, R.drawable.content_bg));
		// Repeating in both directions fills any view size with the content_bg tile.
		d.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		return d;
	}

	/** 横向平铺的分隔线 */
	public static Drawable drawMemberTop(Context context, int resId) {
		BitmapDrawable d = new BitmapDrawable(context.getResources(), getInstance().readLocalBitmap(context, resId));
		// Repeating only horizontally lets one resource draw a line of any width.
		d.setTileModeX(TileMode.REPEAT);
		return d;
	}
}
