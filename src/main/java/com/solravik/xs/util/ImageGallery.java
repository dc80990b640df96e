/*
 * A Gallery that only adds the two-argument constructor, so it can be declared in layout XML. All
 * scrolling and selection behavior comes from Gallery itself, and the annotation silences
 * Gallery's deprecation warnings.
 */
package com.solravik.xs.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 酒店图片画廊：横向逐张滑动的Gallery。
 */
@SuppressWarnings("deprecation")
public class ImageGallery extends Gallery {

	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
