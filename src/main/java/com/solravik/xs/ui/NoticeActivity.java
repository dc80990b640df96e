/*
 * Shows a static notice screen. Its background comes from BitmapUtil.createRepeater, it registers
 * with ScreenManager, and it reports resume and pause to the MobclickAgent analytics agent.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.solravik.xs.R;
import com.solravik.xs.util.BitmapUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

public class NoticeActivity extends Activity {
	private static final String TAG = "NoticeActivity";
	private LinearLayout noticeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		Utility.log(TAG, "onCreate");
		ScreenManager.getScreenManager().pushActivity(this);
		init();
	}

	private void init() {
		noticeLayout = (LinearLayout) findViewById(R.id.notice_layout);
		// The drawable is set at runtime on the root layout, the notice_layout view.
		noticeLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
