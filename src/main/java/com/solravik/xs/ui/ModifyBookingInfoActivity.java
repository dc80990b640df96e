/*
 * Lets the user pick a check-in time from a list and hands it back to the caller. Entries come
 * from the check_in_time_item string array. A tap returns the chosen text under the key time with
 * result code CHOOSE_TIME_BACK, while Back finishes without a result.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.util.BitmapUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/***********************
 * 修改订单个人信息
 ****************************/
public class ModifyBookingInfoActivity extends Activity {

	private static final String TAG = "ModifyBookingInfoActivity";
	/**
	 * Sent as the result code instead of RESULT_OK, so the caller's onActivityResult must test for
	 * 2.
	 */
	private static final int CHOOSE_TIME_BACK = 2;
	/* 入住时间 */
	private ListView timeList;
	private List<String> timeArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_booking_info);

		Utility.log(TAG, "onCreate");
		ScreenManager.getScreenManager().pushActivity(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onResume(this);
		App.restart(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPause(this);
	}

	private void init() {
		// 选择入住时间开始
		timeList = (ListView) findViewById(R.id.check_in_time_list);
		// Copies the resource array into a list in its original order, duplicates included.
		String time[] = getResources().getStringArray(R.array.check_in_time_item);
		timeArray = new ArrayList<String>();
		for (int i = 0; i < time.length; i++) {
			timeArray.add(time[i]);
		}
		ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(this,
				R.layout.time_item, timeArray);
		timeList.setAdapter(array_adapter);
		timeList.setDivider(new BitmapDrawable(BitmapUtil.getInstance()
				.readLocalBitmap(this, R.drawable.full_line)));// 设置分割线
		// 选择入住时间 结束
		timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long idx) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// Returns the displayed string rather than its position.
				b.putString("time", parent.getItemAtPosition(position).toString());
				intent.putExtras(b);
				setResult(CHOOSE_TIME_BACK, intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Acts only on the first Back event and ignores auto-repeat; with no setResult call,
			// the caller gets RESULT_CANCELED. Returning false reports every key as unhandled.
			if (event.getRepeatCount() == 0) {
				finish();
			}
			break;
		default:
			break;
		}
		return false;
	}

}
