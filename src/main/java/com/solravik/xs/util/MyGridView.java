/*
 * A GridView that measures its height as AT_MOST a very large size. This makes it report the full
 * height of all its rows, so it can sit inside a scrolling parent without scrolling itself.
 */
package com.solravik.xs.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ListView 中时展开全部行的 GridView
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size within MeasureSpec's size bits, because the top two bits hold
		// the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
