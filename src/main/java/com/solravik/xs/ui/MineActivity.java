/*
 * Shows the mine layout without a title bar and registers itself with ScreenManager; the title
 * feature is requested before setContentView because Android rejects feature requests after
 * content is added.
 */
package com.solravik.xs.ui;

import android.os.Bundle;
import android.view.Window;

import com.solravik.xs.R;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.ScreenManager;

public class MineActivity extends BaseActivity{

	private static final String TAG = "HomeActivity->";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);
		
		ScreenManager.getScreenManager().pushActivity(this);//管理当前Activity

		LogUtil.d(TAG, "onCreate");
	}
	
}
