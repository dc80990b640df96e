/*
 * Lays out children left to right and wraps to a new row when the next child would overflow the
 * width. onMeasure measures the children, then runs place in counting mode to get the total
 * height. onLayout runs the same walk again to position the children, so both passes agree.
 */
package com.solravik.xs.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局：子项从左到右排列，一行放不下时换到下一行
 */
public class BamAutoLineView extends ViewGroup {

	public BamAutoLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width is taken from the parent's spec as given, and the height is whatever the rows
		// need.
		setMeasuredDimension(width, place(width, false));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}

	/** 逐个排放子项（layout 为 false 时只计算），返回总高度 */
	private int place(int width, boolean layout) {
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > 0 check keeps a child wider than the row on a row of its own instead of
			// wrapping before it. Example: with width 100 and children of 60x30 and 50x20, the
			// second child wraps to y = 30 and the total height is 50.
			if (x > 0 && x + w > width) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w;
			// A row is as tall as its tallest child, and that height is added to y when the next
			// row starts.
			lineHeight = Math.max(lineHeight, h);
		}
		return y + lineHeight;
	}
}
