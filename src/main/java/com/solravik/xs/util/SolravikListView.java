/*
 * A ListView that measures itself tall enough for all its rows, so inside a scrolling parent it
 * shows every row instead of a scrollable window.
 */
package com.solravik.xs.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 可放在ScrollView中的ListView：按全部行的高度展开 */
public class SolravikListView extends ListView {

	public SolravikListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is replaced by AT_MOST with a huge size. Shifting right by two keeps the
		// value within the size bits of a MeasureSpec, whose top two bits hold the mode. The width
		// spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
