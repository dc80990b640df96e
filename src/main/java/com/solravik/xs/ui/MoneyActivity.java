/*
 * Shows the logged-in user's wallet: the funds and bonus passed in the launching intent, then the
 * account balance, points and coupons fetched from the server. Two AsyncTasks run in a chain.
 * GetMMTask posts the account request off the UI thread, and on success AfterDataMM fills in the
 * balance and points and starts GetQuanTask. AfterDataQuan then counts the Status 0 coupons and
 * hands the whole array to HotelsQuanAdapter for the list. Both tasks share one progress dialog,
 * and both report any request exception as the string "hosterror". The chain starts from init and
 * again from onResume.
 */
package com.solravik.xs.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.AsyncLoader;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.SolravikListView;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包页面<br/>
 * 点击钱包进来<br/>
 */
public class MoneyActivity extends BaseActivity {
	private static final String TAG = "MoneyActivity->";
	private TextView tv_funds, tv_bonus, tv_yue, tv_jifen, tv_youhuiquan;
	/**
	 * Start empty and are replaced only when the launching intent carries the matching extra.
	 */
	private String funds = "", bonus = "";
	private Intent mIntent;
	public ProgressDialog pDialog;
	/**
	 * Holds the last coupon array received. AfterDataQuan replaces it with an empty array before
	 * filling it from a reply.
	 */
	private JSONArray jsonArrayQuan;
	private SolravikListView lvQuan;
	/**
	 * Shared by every adapter of this activity: the first HotelsQuanAdapter creates it and later
	 * ones reuse it.
	 */
	private LayoutInflater inflater;

	AsyncLoader asyncLoader = new AsyncLoader();
	LoadImageSd loadImageSd = new LoadImageSd();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 不启动标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money);
		// Registers this activity with the ScreenManager singleton, as MoreActivity also does.
		ScreenManager.getScreenManager().pushActivity(this);
		LogUtil.d(TAG, "onCreate");
		init();

	}

	private void init() {
		/***************** 标题操作 ****************/
		View v_head = findViewById(R.id.ind_money);
		TextView tv_head_title = (TextView) v_head
				.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.mine_qianbao));
		ImageView imgBackT = (ImageView) v_head
				.findViewById(R.id.img_head_back);
		imgBackT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgBackT.setVisibility(View.VISIBLE);
		/***************** 标题操作 ****************/
		TextView tvKan = (TextView) findViewById(R.id.tv_money_kan);
		// This listener has an empty body until AfterDataQuan replaces it with one that opens
		// UserYhqActivity, so a tap before the coupons load has no effect.
		tvKan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		/** 判断是否登录 **/
		if (!BaseFunction.GetHasLogined(this)) {
			Toast.makeText(this, getString(R.string.mine_hasnot_login),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		tv_funds = (TextView) findViewById(R.id.tv_m_funds);
		tv_bonus = (TextView) findViewById(R.id.tv_m_bunds);

		tv_yue = (TextView) findViewById(R.id.tv_money_yue);
		tv_jifen = (TextView) findViewById(R.id.tv_money_jifen);
		tv_youhuiquan = (TextView) findViewById(R.id.tv_money_youhuiquan);

		lvQuan = (SolravikListView) findViewById(R.id.lv_coupon_list);

		mIntent = getIntent();
		if (mIntent != null) {
			Bundle extras = mIntent.getExtras();
			// The values are only displayed, with R.string.rmb appended, so "12.50" shows as
			// "12.50" followed by that string. A missing key leaves the layout's own text.
			if (extras.containsKey("funds")) {
				funds = extras.getString("funds");
				tv_funds.setText(funds + getString(R.string.rmb));
			}
			if (extras.containsKey("bonus")) {
				bonus = extras.getString("bonus");
				tv_bonus.setText(bonus + getString(R.string.rmb));
			}
		}

		/* 线程获取数据 */
		GetMMTask getMMTask = new GetMMTask();
		// First fetch; AfterDataMM starts the coupon fetch only once this one succeeds.
		getMMTask.execute();
	}

	/**
	 * 打开加载框
	 */
	public void BeforeData() {
		// pDialog is never set back to null, so only the first call creates and shows the dialog.
		// Later calls do nothing, and each onPostExecute dismisses that same instance.
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}
	}

	/**
	 * 接收到数据后
	 * 
	 * @param returnMsg
	 */
	public void AfterDataMM(String returnMsg) {
		try {
			Utility.log(TAG, "钱包1");
			JSONObject jsonObject = new JSONObject(returnMsg);
			// getString throws if a key is absent, so a reply without RespMsg shows the error toast
			// even when RespCode is "0", as any parse error does.
			String RespCode = jsonObject.getString("RespCode");
			String errMsg = jsonObject.getString("RespMsg");

			Utility.log(TAG, "钱包2");
			// Only "0" counts as success; any other code shows the server's RespMsg.
			if (RespCode.equals("0")) {
				String jifen = jsonObject.getString("UserPointAmount");
				tv_yue.setText(jsonObject.getString("UserBankAmount"));
				tv_jifen.setText(jifen);
				TextView tvCha = (TextView) findViewById(R.id.tv_money_cha);
				// The points value is stored as the view's tag, and the click listener reads it
				// from the tag to pass on as the "jifen" extra.
				tvCha.setTag(jifen);
				tvCha.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MoneyActivity.this,
								UserJifenActivity.class);
						intent.putExtra("jifen", v.getTag().toString());
						startActivity(intent);
					}
				});

				// Coupons are requested only after the account reply succeeds, so a failed account
				// call leaves the coupon count and list untouched.
				GetQuanTask getQuanTask = new GetQuanTask(); // 异步执行程序
				getQuanTask.execute();

			} else {
				Toast.makeText(this, errMsg, 3000).show();
			}
		} catch (Exception e)
		{
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 线程返回数据
	 * 
	 * @return 返回值
	 */
	private String GetHttpDataMM() {
		// Starts from HttpManager's base parameters and adds the card and token. When
		// App.testOpenAccount is set, the fixed test values replace those of the logged-in user.
		Map<String, String> map = HttpManager.GetActionMap(this); // 获取静态url变量信息
		String result;
		try { // 链接网络请求数据
			String restCard = App.accountinfo.userRestCard;
			String userToken = BaseFunction.GetUserToken(this);

			if (App.testOpenAccount) {
				restCard = App.testRestCard;
				userToken = App.testUserToken;
			}
			map.put("restCard", restCard);
			map.put("userToken", userToken);

			String action = "getUserAccount";

			Utility.log(TAG + "_url", HttpManager.GetFullUrl(map,
					HttpManager.NEW_URL_USER + action));
			// This is a network POST, so the method must run inside doInBackground and not on the
			// UI thread.
			result = HttpManager.postRequest(HttpManager.NEW_URL_USER + action,
					map); // 获取返回的数据
			Utility.log(TAG + "_result", result);

		} catch (Exception e) {

			// Any exception in the block, including one raised while reading App.accountinfo,
			// becomes the "hosterror" marker. onPostExecute checks for that marker, so no
			// exception crosses threads.
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString()); // 打印错错误信息
		}
		return result;
	}

	/**
	 * 接收到数据后
	 * 
	 * @param returnMsg
	 */
	public void AfterDataQuan(String returnMsg) {
		try {
			Utility.log(TAG, "钱包1");
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			String errMsg = jsonObject.getString("RespMsg");
			// The array is reset once RespCode and RespMsg are read. A reply whose code is not "0"
			// therefore leaves an empty array instead of the earlier coupons.
			jsonArrayQuan = new JSONArray();

			Utility.log(TAG, "钱包2");
			if (RespCode.equals("0")) {
				jsonArrayQuan = jsonObject.getJSONArray("UserCouponCodeModel");
				JSONArray jsonArrayNouse = new JSONArray();
				for (int i = 0; i < jsonArrayQuan.length(); i++) {
					JSONObject jsonObj = jsonArrayQuan.getJSONObject(i);
					// Only coupons with Status 0 are counted (the log labels them available). For
					// statuses 0, 1, 0 the count shows "2", while the list still shows all three
					// rows.
					if (jsonObj.getInt("Status") == 0) {
						jsonArrayNouse.put(jsonObj);
					}
				}
				Utility.log(TAG, "可用" + jsonArrayNouse.length());

				tv_youhuiquan.setText(new StringBuilder().append(
						jsonArrayNouse.length()).toString());
				TextView tvKan = (TextView) findViewById(R.id.tv_money_kan);
				// The full array, not only the counted coupons, travels as a JSON string in the
				// tag and becomes the "quans" extra.
				tvKan.setTag(jsonArrayQuan.toString());
				tvKan.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MoneyActivity.this,
								UserYhqActivity.class);
						intent.putExtra("quans", v.getTag().toString());
						startActivity(intent);
					}
				});

				HotelsQuanAdapter hotelsQuanAdapter = new HotelsQuanAdapter(
						this, jsonArrayQuan);
				lvQuan.setAdapter(hotelsQuanAdapter);
				lvQuan.setDivider(null);

			} else {
				Toast.makeText(this, errMsg, 3000).show();
			}
		} catch (Exception e)
		{
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 线程返回数据
	 * 
	 * @return 返回值
	 */
	private String GetHttpDataQuan() {
		// Uses the same parameters and test-account override as GetHttpDataMM; only the action
		// name differs.
		Map<String, String> map = HttpManager.GetActionMap(this); // 获取静态url变量信息
		String result;
		try { // 链接网络请求数据
			String restCard = App.accountinfo.userRestCard;
			String userToken = BaseFunction.GetUserToken(this);

			if (App.testOpenAccount) {
				restCard = App.testRestCard;
				userToken = App.testUserToken;
			}
			map.put("restCard", restCard);
			map.put("userToken", userToken);

			String action = "GetUserCouponCode";

			Utility.log(TAG + "_url", HttpManager.GetFullUrl(map,
					HttpManager.NEW_URL_USER + action));
			result = HttpManager.postRequest(HttpManager.NEW_URL_USER + action,
					map); // 获取返回的数据
			Utility.log(TAG + "_result", result);

		} catch (Exception e) {

			result = "hosterror";
			Utility.log(TAG + "_http", e.toString()); // 打印错错误信息
		}
		return result;
	}

	/********************************** 创建线程 ************************************/
	/**** 初始化更新数据 线程 ******/
	private class GetMMTask extends AsyncTask<String, Void, String> {

		// 加载数据时，显示弹窗提示
		@Override
		protected void onPreExecute() {
			// Both tasks call BeforeData, but the dialog appears only for the first of them.
			BeforeData();
		}

		// 子线程中加载数据
		@Override
		protected String doInBackground(String... params) {
			return GetHttpDataMM();
		}

		// UI线程中根据加载的参数进行处理
		@Override
		protected void onPostExecute(String returnMsg) {
			// The dialog is dismissed before the reply is checked, so it closes on failure as
			// well.
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// An empty body is treated like a network failure: it gets the generic error toast and
			// is never parsed.
			if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
				String Err = getString(R.string.result_error);
				Toast.makeText(MoneyActivity.this, Err, 3000).show();
			} else {
				AfterDataMM(returnMsg);
			}
		}
	}

	/**** 初始化更新数据 线程 ******/
	private class GetQuanTask extends AsyncTask<String, Void, String> {

		// 加载数据时，显示弹窗提示
		@Override
		protected void onPreExecute() {
			BeforeData();
		}

		// 子线程中加载数据
		@Override
		protected String doInBackground(String... params) {
			return GetHttpDataQuan();
		}

		// UI线程中根据加载的参数进行处理
		@Override
		protected void onPostExecute(String returnMsg) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
				String Err = getString(R.string.result_error);
				Toast.makeText(MoneyActivity.this, Err, 3000).show();
			} else {
				// AfterDataQuan starts no further request, so the chain ends here.
				AfterDataQuan(returnMsg);
			}
		}
	}

	/********************************** 创建线程 end ************************************/
	@Override
	public void onResume() {
		// Runs after onCreate and on every return to this screen, for example from the points or
		// coupon screen, so the account data and coupons are fetched again each time.
		super.onResume();
		/* 线程获取数据 */
		GetMMTask getMMTask = new GetMMTask();
		getMMTask.execute();
	}

	/*********************** 适配器start ***********************/
	class HotelsQuanAdapter extends BaseAdapter {
		private Context context;
		private JSONArray data = null;

		/**
		 * Reads coupons straight from the JSONArray it is given. The inflater is created only when
		 * the activity's field is still null.
		 */
		public HotelsQuanAdapter(Context ctx, JSONArray data) {
			if (inflater == null)
				inflater = LayoutInflater.from(ctx);
			this.data = data;
			context = ctx;
		}

		@Override
		public int getCount() {
			// A null array gives an empty list.
			return data == null ? 0 : data.length();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			try {
				// A position outside the array logs the JSONException and returns null.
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
		public View getView(int position, View convertView, ViewGroup parent) {

			HolderView holder = null;
			// A new row is inflated when there is no view to recycle or the recycled one carries
			// no HolderView tag.
			if (convertView == null || convertView.getTag() == null) {
				holder = new HolderView();
				convertView = inflater.inflate(R.layout.money_item, null); // 动态绑定XML文件
																			// 第一个参数为XML文件，第二个不用写
				holder.tvJine = (TextView) convertView
						.findViewById(R.id.tv_quan_jine);
				holder.tvManjian = (TextView) convertView
						.findViewById(R.id.tv_quan_manjian);
				holder.tvLeixing = (TextView) convertView
						.findViewById(R.id.tv_quan_leixing);
				holder.tvRiqi = (TextView) convertView
						.findViewById(R.id.tv_quan_riqi);
				holder.tvShuoming = (TextView) convertView
						.findViewById(R.id.tv_quan_shuoming);
				holder.lineQuan = (LinearLayout) convertView
						.findViewById(R.id.line_quan);

				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			try {
				// Each element is parsed again from its string form. A missing key throws at that
				// field, so the row's later views keep whatever text the recycled view had.
				JSONObject quan = new JSONObject(data.get(position).toString());

				// CouponValue "20" shows as "￥20". On the next line, UseLimit "100" shows as
				// "满￥100可用".
				holder.tvJine.setText("￥" + quan.getString("CouponValue"));
				holder.tvManjian.setText("满￥" + quan.getString("UseLimit")
						+ "可用");
				holder.tvLeixing.setText(quan.getString("CouponTypeRemark"));
				holder.tvRiqi.setText("有效期至：" + quan.getString("EDate"));
				holder.tvShuoming.setText("使用说明：" + quan.getString("ActTitle"));

				String quanId = quan.getString("CouponCode");
				// The coupon code is kept on the row layout's tag.
				holder.lineQuan.setTag(quanId);
				holder.lineQuan.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

			} catch (JSONException e) {
				Utility.log(TAG, e.toString()); // 打印错错误信息
			} catch (OutOfMemoryError e) {
				Utility.log(TAG, e.toString());
			}

			return convertView;
		}

	}

	/**
	 * Caches the views of one money_item row and is stored as that row's tag.
	 */
	class HolderView {
		TextView tvJine, tvManjian, tvLeixing, tvRiqi, tvShuoming;
		LinearLayout lineQuan;
	}

	/*********************** 适配器end ***********************/
}
