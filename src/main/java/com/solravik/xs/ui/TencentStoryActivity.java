/*
 * Lets the user type a message and share it, with the app name as the title and App.myApkUrl as
 * the link, through OnekeyShare. ShareSDK is initialized on each tap, just before the share is
 * built. The text is read at tap time, so later edits are included. onResume and onPause report
 * this screen to MobclickAgent analytics as a matched pair.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.onekeyshare.OnekeyShare;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

/** 分享到腾讯：编辑分享内容后分享 */
public class TencentStoryActivity extends Activity {
	private static final String TAG = "TencentStoryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_story);
		Utility.log(TAG, "onCreate");
		ScreenManager.getScreenManager().pushActivity(this);

		// Declared final so the click listener can read the field's current text when it fires.
		final EditText storyTxt = (EditText) findViewById(R.id.tencent_story_txt);
		findViewById(R.id.tencent_story_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(TencentStoryActivity.this);
				OnekeyShare oks = new OnekeyShare();
				oks.setText(storyTxt.getText().toString());
				oks.setUrl(App.myApkUrl);
				oks.setTitle(getString(R.string.app_name));
				oks.setTitleUrl(App.myApkUrl);
				oks.show(TencentStoryActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This must be paired with the MobclickAgent.onPause call below, or the screen's session
		// is not closed.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
