/*
 * Switches one screen between a login form and a member center, based on the stored login state.
 * refresh reads the saved login flag and the user JSON, fills in the member fields and shows one
 * of the two layouts. onResume calls it and, when someone is logged in, starts a UserTask to fetch
 * fresh member info. A UserTask makes the HTTP call in the background. AfterData saves a
 * successful response and calls refresh again, so user is always rebuilt from storage rather than
 * kept between calls. Clicks log in by password or through a third-party platform, log out, or
 * open another screen with the member's rest card attached.
 */
package com.solravik.xs.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.pojo.Account;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录与会员中心（第四个标签）
 */
public class LoginAndMemberCenterActivity extends BaseActivity implements OnClickListener, PlatformActionListener {

	private static final String TAG = "LoginAndMemberCenterActivity->";
	public ProgressDialog pDialog;
	private EditText etAccount;
	private EditText etPwd;
	private CheckBox cbAuto;
	/**
	 * Parsed copy of the stored user data. Null means "not logged in", and both onResume and
	 * onClick depend on that.
	 */
	private JSONObject user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_and_membercenter);
		ScreenManager.getScreenManager().pushActivity(this);
		LogUtil.d(TAG, "onCreate");
		init();
	}

	private void init() {
		etAccount = (EditText) findViewById(R.id.input_user_account);
		etPwd = (EditText) findViewById(R.id.input_user_pwd);
		cbAuto = (CheckBox) findViewById(R.id.login_auto);
		int[] ids = { R.id.login, R.id.forgot_pwd, R.id.non_member_order_inquires, R.id.img_login_qq, R.id.img_login_weixin,
				R.id.img_login_tcweibo, R.id.tv_user_dingdan, R.id.tv_user_xihuan, R.id.tv_user_msg, R.id.tv_user_money,
				R.id.user_funds_layout, R.id.user_red_envelopes_layout, R.id.user_coupons_layout, R.id.line_user_guanyu,
				R.id.loginout_btn };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refresh comes first, so that user reflects the stored state before the code decides
		// whether to fetch.
		refresh();
		// 已登录时从服务器刷新会员信息（余额等）
		if (user != null) {
			// A single argument marks this as an info refresh. UserTask then sets login to false
			// and AfterData only overwrites the stored user data.
			new UserTask().execute("GetUserInfo");
		}
	}

	/** 已登录显示会员中心，否则显示登录框 */
	private void refresh() {
		// Reset before reading, so an absent or failed login leaves the login layout showing.
		user = null;
		try {
			// Because && short-circuits, App.accountinfo is only reloaded when the login flag is
			// set. Both the flag and a loadable account are needed to show the member center.
			if (BaseFunction.GetHasLogined(this) && (App.accountinfo = Account.loadAccout()) != null) {
				user = new JSONObject(BaseFunction.GetUserData(this));
				((TextView) findViewById(R.id.user_name)).setText(user.getString("UserName"));
				((TextView) findViewById(R.id.user_restcard)).setText(getString(R.string.restcard) + user.getString("RestCard") + "  " + user.getString("CardLevel"));
				((TextView) findViewById(R.id.user_phone)).setText(getString(R.string.phone) + user.getString("Mobile"));
				((TextView) findViewById(R.id.user_funds_num)).setText("￥" + user.getString("Funds"));
				((TextView) findViewById(R.id.user_red_envelopes_num)).setText("￥" + user.getString("RedPacket"));
			}
		} catch (JSONException e) {
			// If any expected key is missing, for example "RedPacket", the screen falls back to
			// the login form, even if some member fields were already filled.
			user = null;
			Utility.log(TAG, e.toString());
		}
		findViewById(R.id.login_layout).setVisibility(user == null ? View.VISIBLE : View.GONE);
		findViewById(R.id.member_center_layout).setVisibility(user == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Every screen this starts gets a "restCard" extra, which is empty when no one is logged
		// in.
		String restCard = user == null ? "" : App.accountinfo.userRestCard;
		intent.putExtra("restCard", restCard);
		switch (v.getId()) {
		case R.id.login:
			// Input is trimmed, so an account or password made only of spaces counts as empty.
			String account = etAccount.getText().toString().trim();
			String pwd = etPwd.getText().toString().trim();
			if (account.equals("")) {
				Toast.makeText(this, getString(R.string.please_input_your_account), Toast.LENGTH_SHORT).show();
			} else if (pwd.equals("")) {
				Toast.makeText(this, getString(R.string.please_input_your_pwd), Toast.LENGTH_SHORT).show();
			} else {
				// Only an explicit login shows the progress dialog; the background info refresh
				// runs without one.
				BeforeData();
				new UserTask().execute("UserLogin", account, pwd);
			}
			// These cases return instead of break, so no Intent is started for login, logout or
			// the third-party buttons.
			return;
		case R.id.loginout_btn:
			new AlertDialog.Builder(this).setMessage(getString(R.string.sure_to_logout))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();
			return;
		case R.id.img_login_qq:
		case R.id.img_login_weixin:
		case R.id.img_login_tcweibo:
			ShareSDK.initSDK(this);
			// Maps the tapped icon to a platform name: the QQ icon gives "QQ", the WeChat icon
			// gives "Wechat", and anything else reaching this case gives "TencentWeibo".
			Platform plat = ShareSDK.getPlatform(this, v.getId() == R.id.img_login_qq ? "QQ" : v.getId() == R.id.img_login_weixin ? "Wechat" : "TencentWeibo");
			plat.setPlatformActionListener(this);
			// Asks the platform for the user's profile. The result comes back through this
			// activity's onComplete, onError or onCancel.
			plat.showUser(null);
			return;
		case R.id.forgot_pwd:
			intent.setClass(this, GetPwdActivity.class);
			break;
		case R.id.non_member_order_inquires:
			intent.setClass(this, NonMemberOrderInquiresActivity.class);
			break;
		case R.id.tv_user_dingdan:
			intent.setClass(this, UserOrdersActivity.class);
			break;
		case R.id.tv_user_xihuan:
			intent.setClass(this, UserCollectionActivity.class);
			break;
		case R.id.tv_user_msg:
			intent.setClass(this, MsgActivity.class);
			break;
		case R.id.tv_user_money:
			intent.setClass(this, MoneyActivity.class);
			// optString turns a missing key into an empty string instead of throwing. These
			// buttons sit in the member center, which is only visible when user is non-null.
			intent.putExtra("funds", user.optString("Funds"));
			intent.putExtra("bonus", user.optString("Bonus"));
			break;
		case R.id.user_funds_layout:
			intent.setClass(this, UserFundsActivity.class);
			intent.putExtra("funds", user.optString("Funds"));
			break;
		case R.id.user_red_envelopes_layout:
			intent.setClass(this, UserRedPacketActivity.class);
			intent.putExtra("redPacket", user.optString("RedPacket"));
			break;
		case R.id.user_coupons_layout:
			intent.setClass(this, UserCouponActivity.class);
			break;
		case R.id.line_user_guanyu:
			intent.setClass(this, MoreActivity.class);
			break;
		}
		// Only the navigation cases get here, and each has already set its target class and any
		// extra values.
		startActivity(intent);
	}

	/** 第三方授权完成：到第三方登录页 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Hands the third-party account's user id, platform name, display name and icon to the
		// third-party login screen. No stored login state changes here.
		Intent intent = new Intent(this, UserThirdDengluActivity.class);
		intent.putExtra("shareId", plat.getDb().getUserId());
		intent.putExtra("shareAgentId", plat.getName());
		intent.putExtra("userName", plat.getDb().getUserName());
		intent.putExtra("userLogo", plat.getDb().getUserIcon());
		startActivity(intent);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Utility.log(TAG, t.toString());
	}

	@Override
	public void onCancel(Platform plat, int action) {
	}

	/** 保存登录状态（登录与第三方登录共用） */
	public static void saveLogin(Context ctx, JSONObject json, boolean auto) throws JSONException {
		BaseFunction.SaveHasLogined(ctx, true);
		BaseFunction.SaveUserToken(ctx, json.getString("UserToken"));
		BaseFunction.SaveUserData(ctx, json.toString());
		Account a = new Account("", json.getString("Mobile"), auto, json.getString("RestCard"));
		Account.saveAccount(a);
		App.accountinfo = a;
		App.userAccount = a.userAccount;
		// App.isLogin follows the auto-login checkbox, not the fact that this login succeeded.
		App.isLogin = auto;
		// The password is never kept; it is stored as an empty string.
		App.userPwd = "";
		App.userRestCard = a.userRestCard;
	}

	/** 退出登录，清除登录状态 */
	private void logout() {
		// Clears the same stores that saveLogin wrote, then calls refresh, which sees the login
		// flag is off and shows the login form.
		BaseFunction.SaveHasLogined(this, false);
		BaseFunction.SaveUserToken(this, "");
		BaseFunction.SaveUserData(this, "");
		Account.saveAccount(new Account(null, null, false, null));
		App.accountinfo = null;
		App.userAccount = null;
		App.isLogin = false;
		App.userPwd = null;
		App.userRestCard = null;
		refresh();
	}

	/**
	 * Creates the dialog once and reuses it for later attempts. onPostExecute dismisses it when
	 * each task ends.
	 */
	public void BeforeData() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.loading));
		}
		pDialog.show();
	}

	/** 登录（UserLogin：账号、密码）或刷新会员信息（GetUserInfo） */
	private class UserTask extends AsyncTask<String, Void, String> {
		private boolean login;

		@Override
		protected String doInBackground(String... params) {
			// UserLogin calls pass three values (action, account, password), while GetUserInfo
			// passes only the action. AfterData uses this to decide how to store the response.
			login = params.length > 1;
			return GetHttpData(params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// "hosterror" is what GetHttpData returns when an exception occurs. An empty body gets
			// the same error toast.
			if (result.equals("hosterror") || result.equals("")) {
				Toast.makeText(LoginAndMemberCenterActivity.this, getString(R.string.result_error), Toast.LENGTH_SHORT).show();
			} else {
				AfterData(result, login);
			}
		}
	}

	/**
	 * A RespCode of "0" means success. Login responses go through saveLogin with the auto-login
	 * checkbox state, and info responses replace the stored user data as a whole. In both cases
	 * refresh redraws from storage. Any other code shows the server's RespMsg. Bad JSON or missing
	 * keys are only logged.
	 */
	public void AfterData(String value, boolean login) {
		try {
			JSONObject jsonObject = new JSONObject(value);
			if (jsonObject.getString("RespCode").equals("0")) {
				if (login) {
					saveLogin(this, jsonObject, cbAuto.isChecked());
				} else {
					BaseFunction.SaveUserData(this, value);
				}
				refresh();
			} else {
				Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Utility.log(TAG, e.toString());
		}
	}

	/**
	 * Builds the form from HttpManager.GetActionMap and posts it to NEW_URL_USER with the action
	 * name (params[0]) appended. Any exception becomes "hosterror".
	 */
	private String GetHttpData(String... params) {
		Map<String, String> map = HttpManager.GetActionMap(this);
		String result;
		try {
			if (params.length > 1) {
				String timeStamp = System.currentTimeMillis() + "";
				map.put("MobileNum", params[1]);
				// The password is sent as its md5. The sign is the md5 of the mobile number, this
				// timestamp and a fixed suffix joined together, so sign and timeStamp must be sent
				// as a pair.
				map.put("Password", BaseFunction.md5(params[2]));
				map.put("timeStamp", timeStamp);
				map.put("sign", BaseFunction.md5(params[1] + timeStamp + "YOUR_SIGN_SALT"));
			} else {
				// An info refresh identifies the member by rest card and saved token. It relies on
				// refresh having set App.accountinfo first.
				map.put("restCard", App.accountinfo.userRestCard);
				map.put("userToken", BaseFunction.GetUserToken(this));
			}
			Utility.log(TAG + "_url", HttpManager.NEW_URL_USER + params[0]);
			result = HttpManager.postRequest(HttpManager.NEW_URL_USER + params[0], map);
			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}
		return result;
	}
}
