/*
 * Lets a user ask for a new password to be sent to a mobile number, with a limit on how many
 * requests can be made per day. Clicking the button checks the number and asks for confirmation;
 * showProgress then opens a loading dialog and runs the getPwd runnable on a new thread. That
 * thread stores the server reply in getPwdResult and posts message 1 (failure) or 2 (reply) to
 * mHandler, which shows the outcome on the UI thread. The daily allowance is kept in GetPwdNums as
 * a remaining count plus a stored time, read and updated by getPwdAble. A second path,
 * submitGetCode with GetCodeTask, posts a signed verification-code request through HttpManager and
 * shows the server's message as a toast.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.net.UserMemberNet;
import com.solravik.xs.pojo.GetPwdNums;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.BitmapUtil;
import com.solravik.xs.util.EventHandler;
import com.solravik.xs.util.NetworkManager;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.StringUtil;
import com.solravik.xs.util.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPwdActivity extends Activity {
	private final static String TAG = "GetPwdActivity";
	public ProgressDialog pDialog;
	/**
	 * Set when the user closes or cancels the loading dialog, so that mHandler drops the late
	 * result instead of showing a dialog; showProgress clears it for each new request.
	 */
	private boolean stop = false;
	private Button getPwdBtn;
	/**
	 * Written by the background thread before it posts message 2, so the handler always parses the
	 * reply of the latest run.
	 */
	private String getPwdResult;
	private LinearLayout getPwdLayout;
	private TextView phone;
	/**
	 * Computed by getPwdAble at start and after each successful request; the click handler checks
	 * it first and ignores clicks while it is false.
	 */
	private boolean getPwdAble = true;
	private SolravikLoadingDialog loadingDialog;
	private UserMemberNet getPwdNet;
	/**
	 * Trimmed number captured on click, read later by the background thread when it sends the
	 * request.
	 */
	private String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Utility.log(TAG, "onCreate");
		setContentView(R.layout.get_password);
		init();
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!stop) {
				switch (msg.what) {
				case 1:
					EventHandler.showDialogNotDismiss(GetPwdActivity.this,
							getString(R.string.tips),
							getString(R.string.network_error), R.drawable.infoicon);
					closeLoadingDialog();
					break;
				case 2:
					try {
						// The reply must be a JSON array whose first object holds Result and
						// ErrorCode; malformed text or a missing key lands in the catch and is
						// shown as a network error.
						JSONArray array = new JSONArray(getPwdResult);
						JSONObject data = array.getJSONObject(0);
						boolean result = data.getBoolean("Result");
						String errorCode = data.getString("ErrorCode");
						if (result) {
							// Passing false spends one of the day's attempts, and the returned
							// flag can turn the button off.
							getPwdAble = getPwdAble(false);
							EventHandler.showDialogNotDismiss(GetPwdActivity.this,
									getString(R.string.tips),
									getString(R.string.request_has_been_sent), R.drawable.infoicon);
						} else {
							// Any error code other than the two checked here falls through to the
							// multiple-records message.
							if (errorCode.equals("0011")) {
								EventHandler.showDialogNotDismiss(GetPwdActivity.this,
										getString(R.string.tips),
										getString(R.string.phone_type_is_error), R.drawable.infoicon);
							} else if (errorCode.equals("0022")) {
								EventHandler.showDialogNotDismiss(GetPwdActivity.this,
										getString(R.string.tips),
										getString(R.string.phone_is_not_register), R.drawable.infoicon);
							} else {
								EventHandler.showDialogNotDismiss(GetPwdActivity.this,
										getString(R.string.tips),
										getString(R.string.mobile_phone_number_may_have_multiple_records), R.drawable.infoicon);
							}
						}
					} catch (JSONException e) {
						EventHandler.showDialogNotDismiss(GetPwdActivity.this,
								getString(R.string.tips),
								getString(R.string.network_error), R.drawable.infoicon);
						Utility.log(TAG, e.getMessage());
					}
					// Reached on both success and parse failure, so the loading dialog is always
					// closed once a reply has been handled.
					closeLoadingDialog();
					break;
				}
			}
		}
	};

	private Runnable getPwd = new Runnable() {

		@Override
		public void run() {
			// Fetched lazily on the first run, then reused by later requests.
			if (getPwdNet == null) {
				getPwdNet = UserMemberNet.getInstance();
			}
			// No connection and a null reply both end in message 1, which shows the network error
			// dialog.
			if (NetworkManager.noNetworking(GetPwdActivity.this)) {
				mHandler.sendEmptyMessage(1);
			} else {
				getPwdResult = getPwdNet.getPwd(mobile);
				Utility.system(TAG, getPwdResult);
				if (getPwdResult == null) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		}
	};

	/**
	 * Decides whether another request is allowed and updates the button background to match. If at
	 * least one whole day has passed since the stored time, the count is reset to 3 and requests
	 * are allowed. Otherwise a stored count above 1 allows a request, and it is lowered by one
	 * unless first is true. For example, with a count of 3, two successful requests leave 1, and
	 * the next check returns false and shows the disabled background.
	 */
	private boolean getPwdAble(boolean first) {
		boolean able = true;
		long time = getDays();
		if (time >= 1) {
			GetPwdNums.setNums(3);
			GetPwdNums.setTime(GetPwdNums.getMorningTime());
			Utility.system(TAG, getString(R.string.regain_get_pwd_limits));
			getPwdBtn.setBackgroundResource(R.drawable.xml_yuanjiao_tv);
		} else {
			// The stored time is refreshed on every check within the same day, not only when the
			// count is reset.
			GetPwdNums.setTime(GetPwdNums.getMorningTime());
			int nums = GetPwdNums.getNums();
			Utility.system(TAG, nums + "");
			if (nums > 1) {
				if (!first) {
					nums--;
					GetPwdNums.setNums(nums);
				}
				getPwdBtn.setBackgroundResource(R.drawable.xml_yuanjiao_tv);
			} else {
				getPwdBtn.setBackgroundResource(R.drawable.action_btn_disable);
				able = false;
			}
		}
		return able;
	}

	// 计算时间差，多少天
	public long getDays() {
		long days = 0;
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			Utility.system(TAG, "now time:" + df.format(now));
			Date d = df.parse(GetPwdNums.getTime());
			Utility.system(TAG, "morning time:" + df.format(d));
			long diff = now.getTime() - d.getTime();
			// Integer division keeps whole days only: a gap of 30 hours is 108,000,000 ms, and
			// dividing that by 86,400,000 gives 1.
			days = diff / (1000 * 60 * 60 * 24);
		} catch (Exception e) {
			Utility.log(TAG, e.getMessage());
		}
		return days;
	}

	private void init() {
		View v_head = findViewById(R.id.ind_hotel_list);
		TextView tv_head_title = (TextView) v_head
				.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.get_back_password));
		ImageView imgBackT = (ImageView) v_head
				.findViewById(R.id.img_head_back);
		imgBackT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		imgBackT.setVisibility(View.VISIBLE);

		getPwdLayout = (LinearLayout) findViewById(R.id.getpwd_layout);
		getPwdLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));

		getPwdBtn = (Button) findViewById(R.id.get_back_pwd_btn);
		phone = (TextView) findViewById(R.id.get_pwd_phone);

		// Passing true checks the allowance on screen entry without spending an attempt.
		getPwdAble = getPwdAble(true);

		getPwdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getPwdAble) {
					mobile = phone.getText().toString().trim();
					// An empty number and a number that fails StringUtil.isPhoneNum show the same
					// toast and move focus back to the field.
					if (mobile.equals("")) {
						EventHandler.showToast(getString(R.string.please_input_your_phone_number));
						phone.requestFocus();
						phone.requestFocusFromTouch();
					} else {
						if (!StringUtil.isPhoneNum(mobile)) {
							EventHandler.showToast(getString(R.string.please_input_your_phone_number));
							phone.requestFocus();
							phone.requestFocusFromTouch();
						}else{
							new AlertDialog.Builder(GetPwdActivity.this)
							.setTitle(getString(R.string.tips))
									.setMessage(
											getString(R.string.send_new_pwd_to_the_user))
									.setPositiveButton(
											getString(R.string.ok),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Only the positive button starts the request;
													// cancelling leaves the allowance untouched.
													showProgress();
												}
											})
									.setNegativeButton(getString(R.string.cancel),null)
									.setCancelable(false).show();							
						}
					}
				}

			}
		});

		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	private void showProgress() {
		// Cleared before the thread starts so that a previous cancel cannot hide this reply.
		stop = false;
		loadingDialog = new SolravikLoadingDialog(GetPwdActivity.this,
				R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
		TextView loadingTxt = (TextView) loadingDialog
				.findViewById(R.id.load_info_text);
		loadingTxt.setText(StringUtil.getShowText(this));
		ImageView closeIcon = (ImageView) loadingDialog
				.findViewById(R.id.close_dialog_icon);
		closeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				mHandler.removeCallbacks(getPwd);
				stop = true;
			}
		});
		loadingDialog.setCancelable(true); // 用户可以点击后退键关闭Dialog
		// Closing through the back key also sets stop, so the late reply is ignored just as it is
		// with the close icon.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mHandler.removeCallbacks(getPwd);
				stop = true;
			}
		});
		loadingDialog.show();
		// The thread starts only after the dialog is shown, so the dialog is already open when the
		// handler later closes it.
		new Thread(getPwd).start();
	}

	private void closeLoadingDialog() {
		try {
			// Setting the field to null afterwards makes a second call do nothing.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			Utility.log(TAG, e.getMessage());
		}
	}

	// Requests a verification code for the entered mobile number
	private void submitGetCode() {
		String MobileNum = mobile;
		String verType = "getpwd";
		String timeStamp = System.currentTimeMillis() + "";
		// The MD5 sign combines the number, the timestamp and a fixed string, so each signature
		// belongs to one number and one moment.
		String sign = BaseFunction.md5(MobileNum + timeStamp + "SIGN_SALT_PLACEHOLDER");
		String imeiCode = BaseFunction.GetDeviceID(this);
		String systemType = "android";
		String version = BaseFunction.GetVersionName(this);
		GetCodeTask task = new GetCodeTask();
		// The argument order must match the params indices that doInBackground passes to
		// GetHttpDataCode.
		task.execute(MobileNum, verType, timeStamp, sign, imeiCode, systemType, version);
	}

	private class GetCodeTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			BeforeData();
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpDataCode(params[0], params[1], params[2], params[3], params[4],
					params[5],params[6]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// "hosterror" marks an exception in GetHttpDataCode, and an empty string is the value
			// it starts with; both show result_error instead of being parsed.
			if (result.equals("hosterror") || result.equals("")) {				
				Toast.makeText(GetPwdActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				AfterDataCode(result);
			}
		}
	}

	public void BeforeData() {
		// A dialog is created and shown only when pDialog has not been set yet.
		if (pDialog == null) {
			pDialog = new ProgressDialog(GetPwdActivity.this);
			
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}
	}

	public void AfterDataCode(String value) {
		try {
			JSONObject jsonObject = new JSONObject(value);
			String RespCode = jsonObject.getString("RespCode");
			String errMsg = jsonObject.getString("RespMsg");
			Utility.log(TAG, "getpwd_AfterData");
			// Both branches toast the server's RespMsg; only a parse failure shows the generic
			// result_error text.
			if (RespCode.equals("0")) {
				Toast.makeText(GetPwdActivity.this, errMsg, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(GetPwdActivity.this, errMsg, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(GetPwdActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	private String GetHttpDataCode(String MobileNum, String verType, String timeStamp,
			String sign, String imeiCode, String systemType,String version) {
		// The map starts from the common entries returned by GetActionMap, and the seven request
		// fields are added to it.
		Map<String, String> map = HttpManager.GetActionMap(GetPwdActivity.this);
		String result = "";
		try {
			map.put("MobileNum", MobileNum);
			map.put("verType", verType);
			map.put("timeStamp", timeStamp);
			map.put("sign", sign);		
			map.put("imeiCode", imeiCode);
			map.put("systemType", systemType);
			map.put("version", version);
			String action = "GetVerCodeWithCheck";
			Utility.log(TAG+"_url", HttpManager.GetFullUrl(map, HttpManager.NEW_URL_USER + action));
			result = HttpManager.postRequest(HttpManager.NEW_URL_USER + action, map);
			Utility.log(TAG+"_result", result);
		} catch (Exception e) {
			// Any exception during the post becomes the "hosterror" marker that onPostExecute
			// checks for.
			result = "hosterror";
			Utility.log(TAG+"_http", e.toString());
		}
		return result;
	}

}
