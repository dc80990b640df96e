/*
 * Lets the user type a coupon code and activate it for the card passed in as restCard. A tap on
 * the button checks that the code is not blank, shows a loading dialog and starts a thread running
 * getDetails. That thread calls the network layer and stores the reply in result, then mHandler
 * parses the reply on the main thread and reports the outcome. Once a reply succeeds, the
 * activation flag makes the activity return RESULT_OK when it is left by the back icon, the back
 * key or destruction.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.UserMemberNet;
import com.solravik.xs.util.BitmapUtil;
import com.solravik.xs.util.EventHandler;
import com.solravik.xs.util.NetworkManager;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.StringUtil;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券激活
 */
public class UserCouponActivity extends Activity implements OnClickListener {

	private static final String TAG = "UserCouponActivity";
	private Intent mIntent;
	//优惠券布局
	private LinearLayout couponsLayout;
	//优惠券激活
	private EditText couponsNumEt;
	private Button couponsActivationBtn;
	private SolravikLoadingDialog loadingDialog;
	
	/**
	 * coupon is written on the main thread before the worker starts. result is written by the
	 * worker before it sends the message that reads it.
	 */
	private String coupon = "", result = null, restcard = "";
	//优惠券是否激活标志
	private boolean activation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_coupon);
		Utility.log(TAG, "onCreate");
		
		//推入Activity管理器
		ScreenManager.getScreenManager().pushActivity(this);
		
		init();
	}
	
	private void init(){
		
		mIntent = this.getIntent();
		// restcard comes from the restCard extra and is sent with each activation.
		restcard = mIntent.getStringExtra("restCard");
		couponsLayout = (LinearLayout) findViewById(R.id.coupons_layout);
		couponsLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));

		couponsNumEt = (EditText) findViewById(R.id.coupons_activation_num);
		couponsActivationBtn = (Button) findViewById(R.id.coupons_activation_btn);
		couponsActivationBtn.setOnClickListener(this);
		
		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activation) setResult(RESULT_OK);
				UserCouponActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    App.restart(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.coupons_activation_btn:
				//激活：验证
				coupon = couponsNumEt.getText().toString().trim();
				
				// The code is trimmed first, so a code made only of spaces counts as blank and
				// shows a toast without any request.
				if (coupon.equals("")) {
					EventHandler.showToast(this.getString(R.string.coupons_is_null));
				} else {
					showDialog();
				}
				
				break;

			default:
				break;
		}
	}

	private void showDialog(){
		// The dialog is built lazily and built again after closeProgress clears it. It cannot be
		// cancelled and its close icon is hidden, so it stays until the handler closes it.
		if(loadingDialog==null){
			loadingDialog = new SolravikLoadingDialog(this,R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView loadingTxt = (TextView) loadingDialog.findViewById(R.id.load_info_text);
			loadingTxt.setText(StringUtil.getShowText(this));
			ImageView closeDialog = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
			closeDialog.setVisibility(View.GONE);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
		
		new Thread(getDetails).start();
	}
	
	void closeProgress(){
		try{
			if(loadingDialog!=null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}catch(Exception e){
			Utility.log(TAG, e.getMessage());
		}
	}

	/**
	 * Created on the main thread when the activity is constructed, so its messages run there and
	 * may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 1 means a reply arrived. 2 means there is no network or the call returned null. A reply
			// that comes after the screen is left shows nothing.
			if (isFinishing()) return;
			switch (msg.what) {
			case 1:
				closeProgress();
				
				JSONObject data;
				try {
					// The reply is a JSON array whose first object holds a boolean Result and, on
					// failure, ErrorMsg.
					data = new JSONArray(result).getJSONObject(0);
					
					boolean success = data.getBoolean("Result");
					if (success) {
						if (!activation) {
							activation = true;
						}
						EventHandler.showDialogNotDismiss(UserCouponActivity.this, UserCouponActivity.this.getString(R.string.tips), 
								UserCouponActivity.this.getString(R.string.coupons_activation_success), R.drawable.infoicon);
					} else {
						EventHandler.showDialogNotDismiss(UserCouponActivity.this, UserCouponActivity.this.getString(R.string.tips), 
								data.getString("ErrorMsg"), R.drawable.infoicon);
					}
				} catch (JSONException e) {
					EventHandler.showDialogNotDismiss(UserCouponActivity.this,
							UserCouponActivity.this.getString(R.string.tips),
							UserCouponActivity.this.getString(R.string.network_error), R.drawable.infoicon);
					Utility.log(TAG, e.getMessage());
				}
				break;
			case 2:
				closeProgress();
				EventHandler.showDialogNotDismiss(UserCouponActivity.this,
						UserCouponActivity.this.getString(R.string.tips),
						UserCouponActivity.this.getString(R.string.network_error), R.drawable.infoicon);
				break;
			}
		}
	};

	private Runnable getDetails = new Runnable() {
		public void run() {
			UserMemberNet userNet = UserMemberNet.getInstance();
			// With no network, message 2 is sent without making any request.
			if (NetworkManager.noNetworking(UserCouponActivity.this)) {
				mHandler.sendEmptyMessage(2);
			} else {
				result = userNet.userCouponBonud(restcard, coupon);

				if (result == null) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}
	};
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sets the result before the activity finishes. A result set after finishing does
            // not reach the caller.
            if (activation) setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activation) {
			setResult(RESULT_OK);
		}
		// Drops messages still pending from a running worker, so no dialog is shown on a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		finish();
	}
}
