/*
 * Lets a user without an account look up an order. They enter an order number and a phone number,
 * and after local validation OrderDetailsActivity opens with both values. The screen also reports
 * resume and pause to the MobclickAgent analytics agent.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solravik.xs.R;
import com.solravik.xs.util.BitmapUtil;
import com.solravik.xs.util.EventHandler;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.StringUtil;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

public class NonMemberOrderInquiresActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "NonMemberOrderInquiresActivity";
	private LinearLayout nonMemberOrderInquiresLayout;
	private EditText orderNumEt;
	private EditText phoneEt;
	private String orderNum;
	private String phone;
	private Button orderInquiresBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.non_member_order);
		Utility.log(TAG, "onCreate");
		ScreenManager.getScreenManager().pushActivity(this);
		init();
	}
	
	private void init() {
		nonMemberOrderInquiresLayout = (LinearLayout) findViewById(R.id.non_member_order_layout);
		// The root layout's background comes from BitmapUtil.createRepeater.
		nonMemberOrderInquiresLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));
		orderNumEt = (EditText) findViewById(R.id.non_member_order_num);
		phoneEt = (EditText) findViewById(R.id.non_member_phone);
		orderInquiresBtn = (Button) findViewById(R.id.non_member_order_inquires_btn);
		orderInquiresBtn.setOnClickListener(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each onResume report is paired with the onPause report below, so the analytics agent
		// sees matching calls.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View view) {
		// Both inputs are trimmed first. The order number is checked before the phone, so when
		// both fields are empty only the order-number prompt appears. For example, "  A123 " and a
		// valid phone send "A123".
		switch(view.getId()) {
			case R.id.non_member_order_inquires_btn:
				orderNum = orderNumEt.getText().toString().trim();
				phone = phoneEt.getText().toString().trim();
				if(orderNum.equals("")) {
					EventHandler.showToast(getString(R.string.input_order_num));
				} else if(!StringUtil.isPhoneNum(phone)) {
					EventHandler.showToast(getString(R.string.please_input_phone_number));
				} else {
					Intent mIntent = new Intent(NonMemberOrderInquiresActivity.this, OrderDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The extras are type 0, mobile and orderNum, all read by
					// OrderDetailsActivity.
					bundle.putInt("type", 0);
					bundle.putString("mobile", phone);
					bundle.putString("orderNum", orderNum);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
					
				}
				break;
		}
	
	}
}
