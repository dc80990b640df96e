/*
 * Runs a login through a remote call using identity values passed in the intent: shareId,
 * shareAgentId, userName and userLogo. Tapping btn_third_denglu shows a loading dialog and runs
 * thirdPartLoginTask on a new thread, which stores the reply in loginResult and posts message 1 or
 * 2 to mHandler on the main thread. On success the login is saved and the screen finishes. Closing
 * or cancelling the dialog sets stop so the handler drops the late reply, but the screen stays
 * open. exitDialog is a separate confirm-and-quit prompt for whichever activity is passed in.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.UserMemberNet;
import com.solravik.xs.util.EventHandler;
import com.solravik.xs.util.NetworkManager;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.StringUtil;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第三方登录
 */
public class UserThirdDengluActivity extends Activity implements OnClickListener {

	private final static String TAG = "UserThirdDengluActivity";
	private boolean stop = false;
	private Button btnDenglu;
	private Button btnDing;
	private Intent mIntent;
	private JSONObject data;

	// 第三方用的
	private String shareId = "";
	/**
	 * init replaces these empty defaults with getStringExtra, which gives null for an extra the
	 * intent does not carry.
	 */
	private String shareAgentId = "";
	private String s_userName = "";
	private String s_userLogo = "";

	private SolravikLoadingDialog loginDialog;
	/**
	 * Written by the worker thread before it posts message 1; the handler reads it on the main
	 * thread.
	 */
	private String loginResult;
	/**
	 * Fetched on the worker thread the first time a login runs, then reused by later attempts.
	 */
	private UserMemberNet loginNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_third_denglu);
		Utility.log(TAG, "onCreate");

		ScreenManager.getScreenManager().pushActivity(this);

		init();
	}

	private void init() {
		btnDenglu = (Button) findViewById(R.id.btn_third_denglu);
		btnDenglu.setOnClickListener(this);

		btnDing = (Button) findViewById(R.id.btn_third_ding);
		btnDing.setOnClickListener(this);

		mIntent = this.getIntent();

		// These four values are passed unchanged to loginThirdDenglu.
		shareId = mIntent.getStringExtra("shareId");
		shareAgentId = mIntent.getStringExtra("shareAgentId");
		s_userName = mIntent.getStringExtra("userName");
		s_userLogo = mIntent.getStringExtra("userLogo");

		/*返回*/
		ImageView imgBack=(ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				UserThirdDengluActivity.this.finish();
			}});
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

	@Override
	public void onClick(View v) {
		// Only btn_third_denglu has a case; a click from any other id falls through and does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_third_denglu:
			// stop is cleared here, on the main thread, so the reply of this attempt is handled
			// unless this attempt is cancelled.
			stop = false;
			showMangoDialog();
			new Thread(thirdPartLoginTask).start();
			break;
		}

	}

	void closeProgress() {
		try {
			if (loginDialog != null) {
				loginDialog.dismiss();
				loginDialog = null;
			}

		} catch (Exception e) {
			Utility.log(TAG, e.getMessage());
		}
	}

	/**
	 * Message 1 parses loginResult as a JSON array and checks Result on its first object. A false
	 * Result shows the login-fail dialog; a true one saves the login and closes this screen.
	 * Message 2 means there was no network or a null reply.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!stop) {
				switch (msg.what) {
				case 1:
					closeProgress();
					try {
						Utility.log("UserThirdDengluActivity_mHandler", loginResult + "");
						// Only the first object of the array is read; an empty array or a
						// non-array reply throws and is reported below as a network error.
						data = new JSONArray(loginResult).getJSONObject(0);
						boolean result = data.getBoolean("Result");
						if (!result) {
							EventHandler.showDialogNotDismiss(UserThirdDengluActivity.this,
									getString(R.string.tips), getString(R.string.login_fail), R.drawable.infoicon);
						} else {
							LoginAndMemberCenterActivity.saveLogin(UserThirdDengluActivity.this, data, false);
							finish();
						}

					} catch (Exception e) {
						// Any parse failure, a missing Result key or an exception from saveLogin
						// ends here; the dialog used does not dismiss itself.
						EventHandler.showDialogNotDismiss(UserThirdDengluActivity.this,
								getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
						Utility.log(TAG, e.getMessage());
					}
					break;
				case 2:
					closeProgress();
					EventHandler.showDialogNotDismiss(UserThirdDengluActivity.this, getString(R.string.tips),
							getString(R.string.network_error), R.drawable.infoicon);
					break;
				}
			}
		}
	};

	/**
	 * This runs on a worker thread. A null reply is reported as message 2.
	 */
	private Runnable thirdPartLoginTask = new Runnable() {
		@Override
		public void run() {
			if (loginNet == null) {
				loginNet = UserMemberNet.getInstance();
			}
			if (NetworkManager.noNetworking(UserThirdDengluActivity.this)) {
				mHandler.sendEmptyMessage(2);
			} else {
				loginResult = loginNet.loginThirdDenglu(shareId, shareAgentId, s_userName, s_userLogo);
				if (loginResult == null) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}
	};

	/**
	 * Built lazily and rebuilt after each closeProgress. Unlike the loading dialog in
	 * UserRedPacketActivity, closing it here leaves this screen open so the user can try again.
	 */
	private void showMangoDialog() {
		if (loginDialog == null) {
			loginDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView loadingTxt = (TextView) loginDialog.findViewById(R.id.load_info_text);
			loadingTxt.setText(StringUtil.getShowText(this));
			ImageView closeIcon = (ImageView) loginDialog.findViewById(R.id.close_dialog_icon);
			closeIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					stop = true;
					mHandler.removeCallbacks(thirdPartLoginTask);
					closeProgress();
				}
			});
			loginDialog.setCancelable(true);
			loginDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stop = true;
					mHandler.removeCallbacks(thirdPartLoginTask);
					closeProgress();
				}
			});
		}//end of if

		loginDialog.show();

	}//end of showMangoDialog

	/**
	 * The button labelled ok is the negative button and runs the exit: it sets App.checkVersion,
	 * moves the task to the back, removes the cache file and APK through App, then closes the
	 * activities registered with ScreenManager, as onCreate does with pushActivity. The cancel
	 * button only dismisses the prompt.
	 */
	public void exitDialog(final Activity act) {
		new AlertDialog.Builder(act).setTitle(act.getString(R.string.exit_alert_msg))
				.setMessage(act.getString(R.string.sure_exit_solravik))
				.setNegativeButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						App.checkVersion = true;
						act.moveTaskToBack(false);
						App.deleteCacheFile();
						App.delAPK();
						ScreenManager.getScreenManager().exitAllActivity();
					}
				}).setPositiveButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).show();
	}
}
