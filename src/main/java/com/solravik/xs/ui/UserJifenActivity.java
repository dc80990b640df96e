/*
 * Shows the signed-in user's points balance and the coupons those points can buy, and lets the
 * user exchange one. On creation, a background task fetches the account balance. Its success
 * handler starts a second task for the exchangeable coupon list, and that task's handler fills the
 * list through an inner adapter. Tapping an enabled coupon button starts an exchange task, and a
 * successful exchange reruns the balance-then-list chain. Each request helper runs off the UI
 * thread and returns the raw reply or the marker "hosterror"; the matching AfterData method then
 * parses the reply on the UI thread.
 */
package com.solravik.xs.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.SolravikListView;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserJifenActivity extends BaseActivity {

	private static final String TAG = "UserJifenActivity->";

	/**
	 * Result code given to setResult when the screen was opened with an orderAmount extra and an
	 * exchange button is tapped.
	 */
	private static final int resultCode = 1002;

	/**
	 * Shared with the adapter, which creates it from its context only if it is still null.
	 */
	private LayoutInflater inflater;
	private Intent mIntent;
	/**
	 * Both start empty. An empty orderAmount means the screen was not opened with that extra, and
	 * the exchange button then keeps the screen open.
	 */
	private String strJifen = "", orderAmount = "";
	private TextView tv_jifen;
	private SolravikListView lvQuan;
	/**
	 * Created and shown once by BeforeData; each task's onPostExecute dismisses it.
	 */
	public ProgressDialog pDialog;
	private JSONArray jsonArrayQuan;

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_jifen);
		ScreenManager.getScreenManager().pushActivity(UserJifenActivity.this);
		LogUtil.d(TAG, "onCreate");
		init();
	}

	private void init() {
		View v_head = findViewById(R.id.ind_money);

		TextView tv_head_title = (TextView) v_head
				.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.mine_jifen));

		ImageView imgBackT = (ImageView) v_head.findViewById(R.id.img_head_back);
		imgBackT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgBackT.setVisibility(View.VISIBLE);

		ImageView imgBack = (ImageView) findViewById(R.id.img_head_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnDetails = (Button) findViewById(R.id.btn_jf_details);
		btnDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserJifenActivity.this,
						UserJFDetailsActivity.class);
				startActivity(intent);
			}
		});

		TextView tv_shuoming = (TextView)findViewById(R.id.tv_jifen_shuoming);
		tv_shuoming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserJifenActivity.this,
						WebtopActivity.class);
				intent.putExtra("webUrl", App.URL_JIFEN);
				intent.putExtra("title",getString(R.string.user_jifen_shuoming));
				startActivity(intent);
			}
		});

		// The header buttons are wired first so the screen can still be closed. Without a login
		// the screen finishes here and no request task is started.
		if (!BaseFunction.GetHasLogined(UserJifenActivity.this)) {
			Toast.makeText(UserJifenActivity.this,
					getString(R.string.mine_hasnot_login), Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		tv_jifen = (TextView) findViewById(R.id.tv_jifen_num);
		lvQuan = (SolravikListView) findViewById(R.id.lv_jifen);

		mIntent = getIntent();
		if (mIntent != null) {
			Bundle extras = mIntent.getExtras();
			if (extras != null) {
				// The passed value is shown at once, so a number is on screen until the account
				// request replaces it.
				if (extras.containsKey("jifen")) {
					strJifen = extras.getString("jifen");
					tv_jifen.setText(strJifen);
				}
				if (extras.containsKey("orderAmount")) {
					orderAmount = extras.getString("orderAmount");
				}
			}
		}

		// Starts the chain: the balance comes first, then AfterDataMM requests the coupon list.
		GetMMTask getMMTask = new GetMMTask();
		getMMTask.execute();
	}

	/**
	 * Only the first call creates and shows the dialog. Once pDialog exists, later calls leave it
	 * untouched, so a task that needs the dialog again must call show itself.
	 */
	public void BeforeData() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(UserJifenActivity.this);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}
	}

	/**
	 * RespCode "0" means success. A missing RespCode or RespMsg, or a missing CouponCanExchange
	 * array, throws and ends in the generic error toast. Any other code shows the server's RespMsg
	 * instead.
	 */
	public void AfterDataQuan(String returnMsg) {
		try {
			Utility.log(TAG, "钱包1");
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			String errMsg = jsonObject.getString("RespMsg");
			// The field is cleared before the code check, so after a non-zero reply it holds an
			// empty array.
			jsonArrayQuan = new JSONArray();
			Utility.log(TAG, "钱包2");
			if (RespCode.equals("0")) {
				jsonArrayQuan = jsonObject.getJSONArray("CouponCanExchange");
				Utility.log(TAG, "可用"+jsonArrayQuan.length());
				HotelsQuanAdapter hotelsQuanAdapter = new HotelsQuanAdapter(
						UserJifenActivity.this, jsonArrayQuan);
				lvQuan.setAdapter(hotelsQuanAdapter);
				lvQuan.setDivider(null);
			} else {
				Toast.makeText(UserJifenActivity.this, errMsg, 3000).show();
			}

		} catch (Exception e) {
			Toast.makeText(UserJifenActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs on the background thread of GetQuanTask. Any exception, including one from reading the
	 * account info, becomes "hosterror", which onPostExecute checks for.
	 */
	private String GetHttpDataQuan() {
		Map<String, String> map = HttpManager.GetActionMap(UserJifenActivity.this);
		String result;
		try {
			String restCard = App.accountinfo.userRestCard;
			String userToken = BaseFunction.GetUserToken(UserJifenActivity.this);
			// With the test account switch on, both credentials are replaced by the fixed test
			// values; every request helper here does the same.
			if (App.testOpenAccount) {
				restCard = App.testRestCard;
				userToken = App.testUserToken;
			}
			map.put("restCard", restCard);
			map.put("userToken", userToken);

			String action = "GetCanExchangeCouponList";
			Utility.log(TAG + "_url",	HttpManager.NEW_URL_USER + action);
			result = HttpManager.postRequest(HttpManager.NEW_URL_USER + action, map);
			Utility.log(TAG + "_result",	result);
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}
		return result;
	}

	/**
	 * On success this reruns the balance request, whose handler then reloads the list, so both the
	 * points and the buttons reflect the exchange. The server's RespMsg is shown whether or not
	 * the code is "0".
	 */
	public void AfterDataDui(String returnMsg) {
		try {
			Utility.log(TAG, "钱包1");
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			String errMsg = jsonObject.getString("RespMsg");
			Utility.log(TAG, "钱包2");
			if (RespCode.equals("0")) {
				GetMMTask getMMTask = new GetMMTask();
				getMMTask.execute();
			}
			Toast.makeText(UserJifenActivity.this, errMsg, 3000).show();
		} catch (Exception e) {
			Toast.makeText(UserJifenActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * sid is the CouponID read from the tapped button's tag.
	 */
	private String GetHttpDataDui(String sid) {
		Map<String, String> map = HttpManager.GetActionMap(UserJifenActivity.this);
		String result;
		try {
			String restCard = App.accountinfo.userRestCard;
			String userToken = BaseFunction.GetUserToken(UserJifenActivity.this);
			if (App.testOpenAccount) {
				restCard = App.testRestCard;
				userToken = App.testUserToken;
			}
			map.put("restCard", restCard);
			map.put("userToken", userToken);
			map.put("sid", sid);

			String action = "ExchangeCoupon";
			Utility.log(TAG + "_url",	HttpManager.NEW_URL_USER + action);
			result = HttpManager.postRequest(HttpManager.NEW_URL_USER + action, map);
			Utility.log(TAG + "_result",	result);

		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}
		return result;
	}

	/**
	 * Success writes UserPointAmount into the balance view and only then starts the coupon list
	 * request. The list is therefore not fetched after a failed balance reply.
	 */
	public void AfterDataMM(String returnMsg) {
		try {
			Utility.log(TAG, "钱包1");
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			String errMsg = jsonObject.getString("RespMsg");
			Utility.log(TAG, "钱包2");
			if (RespCode.equals("0")) {
				String jifen = jsonObject.getString("UserPointAmount");
				tv_jifen.setText(jifen);

				GetQuanTask getQuanTask = new GetQuanTask();
				getQuanTask.execute();
			} else {
				Toast.makeText(UserJifenActivity.this, errMsg, 3000).show();
			}
		} catch (Exception e) {
			Toast.makeText(UserJifenActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the same credential handling as the other helpers and posts to the getUserAccount
	 * action.
	 */
	private String GetHttpDataMM() {
		Map<String, String> map = HttpManager.GetActionMap(UserJifenActivity.this);
		String result;
		try {
			String restCard = App.accountinfo.userRestCard;
			String userToken = BaseFunction.GetUserToken(UserJifenActivity.this);
			if (App.testOpenAccount) {
				restCard = App.testRestCard;
				userToken = App.testUserToken;
			}
			map.put("restCard", restCard);
			map.put("userToken", userToken);

			String action = "getUserAccount";
			Utility.log(TAG + "_url",	HttpManager.NEW_URL_USER + action);
			result = HttpManager.postRequest(HttpManager.NEW_URL_USER + action, map);
			Utility.log(TAG + "_result",	result);

		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}
		return result;
	}

	/**
	 * Row view cache, stored as the inflated row's tag so the findViewById lookups run once per
	 * inflated row.
	 */
	class HolderView {
		LinearLayout lineQuan;
		TextView tvName, tvSuoxu;
		Button btnDuihuan;
	}

	/**
	 * Rows come from the CouponCanExchange array; each row shows a coupon's name, the points it
	 * needs and an exchange button.
	 */
	class HotelsQuanAdapter extends BaseAdapter {

		private Context context;
		private JSONArray data = null;

		public HotelsQuanAdapter(Context ctx, JSONArray data) {
			if (inflater == null) {
				inflater = LayoutInflater.from(ctx);
			}
			this.data = data;
			this.context = ctx;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.length();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			try {
				o = data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			HolderView holder;
			// A recycled view without a holder tag is inflated again rather than cast.
			if (view == null || view.getTag() == null) {
				holder = new HolderView();
				view = inflater.inflate(R.layout.user_jifen_item, null);
				holder.tvName = (TextView) view.findViewById(R.id.tv_quan_name);
				holder.tvSuoxu = (TextView) view.findViewById(R.id.tv_quan_suoxu);
				holder.btnDuihuan = (Button) view.findViewById(R.id.btn_quan_duihuan);
				holder.lineQuan = (LinearLayout) view.findViewById(R.id.line_quan);
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();
			}

			try {
				// Works on a fresh object parsed from the element's text. If CouponName,
				// ExchangePoints, IsCanExchange or CouponID is missing, the row is returned still
				// holding whatever the recycled views showed.
				final JSONObject quan = new JSONObject(data.get(position)
						.toString());

				holder.tvName.setText("￥"+quan.getString("CouponName"));
				holder.tvSuoxu.setText("所需积分："+quan.getString("ExchangePoints"));

				// Enabled state and background are set in both branches because rows are recycled
				// and would otherwise keep an earlier coupon's state.
				Boolean isCanExch = quan.getBoolean("IsCanExchange");
				if(isCanExch){
					holder.btnDuihuan.setEnabled(true);
					holder.btnDuihuan.setBackgroundDrawable(UserJifenActivity.this.getResources().getDrawable(R.drawable.xml_yuanjiao_tv));
				}else{
					holder.btnDuihuan.setEnabled(false);
					holder.btnDuihuan.setBackgroundDrawable(UserJifenActivity.this.getResources().getDrawable(R.drawable.xml_yuanjiao_gray_tv));
				}

				String quanId = quan.getString("CouponID");
				holder.lineQuan.setTag(quanId);
				holder.lineQuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});

				// The id is read back from the tag at click time, so a recycled button exchanges
				// the coupon it currently shows.
				holder.btnDuihuan.setTag(quanId);
				holder.btnDuihuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						GetDuiTask getDuiTask = new GetDuiTask();
						getDuiTask.execute(view.getTag().toString());

						// When the screen was opened with an orderAmount, it sets the result and
						// finishes right after the exchange task starts, without waiting for the
						// reply.
						if(!orderAmount.equals("")){
							Intent intent = new Intent();
							intent.putExtra("orderAmount",orderAmount);
							setResult(resultCode, intent);
							finish();
						}
					}
				});

			} catch (JSONException e) {
				Utility.log(TAG, e.toString());
			} catch (OutOfMemoryError e) {
				Utility.log(TAG, e.toString());
			}
			return view;
		}
	}


	/**
	 * Balance request task; its success path chains to GetQuanTask.
	 */
	private class GetMMTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			BeforeData();
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpDataMM();
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if (pDialog != null) {
				pDialog.dismiss();
			}

			// Empty text and the helper's "hosterror" marker both count as a failed request.
			if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
				Toast.makeText(UserJifenActivity.this,
						getString(R.string.result_error), 3000).show();
			} else {
				AfterDataMM(returnMsg);
			}
		}
	}

	/**
	 * Coupon list task, started only from AfterDataMM.
	 */
	private class GetQuanTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			BeforeData();
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpDataQuan();
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if (pDialog != null) {
				pDialog.dismiss();
			}

			if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
				Toast.makeText(UserJifenActivity.this,
						getString(R.string.result_error), 3000).show();
			} else {
				AfterDataQuan(returnMsg);
			}
		}
	}

	/**
	 * Exchange task; takes the coupon id as its single parameter.
	 */
	private class GetDuiTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			BeforeData();
			// Shown for every exchange that keeps this screen open, so a second tap cannot reach
			// the button while one runs.
			if (orderAmount.equals("")) pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the CouponID passed by the button listener.
			return GetHttpDataDui(params[0]);
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if (pDialog != null) {
				pDialog.dismiss();
			}

			if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
				Toast.makeText(UserJifenActivity.this,	getString(R.string.result_error), 3000).show();
			} else {
				AfterDataDui(returnMsg);
			}
		}
	}
}
