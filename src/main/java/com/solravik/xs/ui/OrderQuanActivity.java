/*
 * Lets a logged-in user choose a coupon for an order amount passed in by the caller. The coupon
 * can come from a typed code or from tapping a listed coupon. Either way the activity returns
 * result 1001 with extras "couponcode" and "coupontype" = "xs", then finishes. The list is loaded
 * by GetQuanTask → GetHttpDataQuan → AfterDataQuan → HotelsQuanAdapter. A points-exchange button
 * opens UserJifenActivity with request 112, and if that activity returns an "orderAmount" the list
 * is fetched again for the new amount. A Runnable and Handler pair can also deliver a reply
 * through strResult to AfterDataQuan.
 */
package com.solravik.xs.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HotelOrderNet;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.AsyncLoader;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.EventHandler;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.NetworkManager;
import com.solravik.xs.util.SolravikListView;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderQuanActivity extends BaseActivity {
	private static final String TAG = "OrderQuanActivity->";
	/**
	 * Created lazily by HotelsQuanAdapter's constructor and shared by every adapter instance in
	 * this activity.
	 */
	private LayoutInflater inflater;
	private SolravikListView lvQuan;
	private Intent mIntent;
	/**
	 * Read from the launching intent and sent as the request's orderAmount. It is also forwarded
	 * to UserJifenActivity and replaced when that activity returns a new value. It stays "" if the
	 * intent has no such extra.
	 */
	private String orderAmount = "";
	/**
	 * The Runnable reads this and userToken, but GetHttpDataQuan declares its own local restCard
	 * and userToken.
	 */
	private String restCard = "";
	private String userToken = "";
	/**
	 * Written by the Runnable on its thread and read by mHandler when message 7 arrives.
	 */
	private String strResult;
	private HotelOrderNet orderNet;

	AsyncLoader asyncLoader = new AsyncLoader();
	LoadImageSd loadImageSd = new LoadImageSd();

	public ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_quan);
		ScreenManager.getScreenManager().pushActivity(this);

		LogUtil.d(TAG, "onCreate");
		init();
	}

	private void init() {
		View v_head = findViewById(R.id.ind_money);
		TextView tv_head_title = (TextView) v_head
				.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.user_jifen_use));

		ImageView imgBackT = (ImageView) v_head
				.findViewById(R.id.img_head_back);
		imgBackT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgBackT.setVisibility(View.VISIBLE);

		// A single HotelOrderNet instance is used for the coupon call in the Runnable.
		if (orderNet == null) {
			orderNet = HotelOrderNet.getInstance();
		}
		tv_quan_no = (TextView) findViewById(R.id.tv_order_yhq_no);

		etCode = (EditText) findViewById(R.id.et_order_youhuiquan);
		Button btnYz = (Button) findViewById(R.id.btn_yhq_yz);
		btnYz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strCode = etCode.getText().toString();
				// Whitespace-only input is ignored. A non-blank code is returned untrimmed, so "
				// AB12 " goes back with its spaces.
				if (!strCode.trim().equals("")) {
					Intent data = new Intent();
					data.putExtra("couponcode", strCode);
					data.putExtra("coupontype", "xs");
					// resultCode is the static 1001 declared near the bottom of the class.
					setResult(resultCode, data);
					finish();
				}
			}
		});
		// 积分兑换
		Button btnJf = (Button) findViewById(R.id.btn_jf_duihuan);
		btnJf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sIntent = new Intent(OrderQuanActivity.this,
						UserJifenActivity.class);
				sIntent.putExtra("orderAmount", orderAmount);
				// requestYHQ (112) is the request code that onActivityResult checks.
				startActivityForResult(sIntent, requestYHQ);
			}
		});
		// 如果未登陆返回不可进行
		if (!BaseFunction.GetHasLogined(this)) {
			Toast.makeText(this, getString(R.string.mine_hasnot_login),
					Toast.LENGTH_SHORT).show();
			// finish() does not return by itself; the coupon request is not sent.
			finish();
			return;
		}

		lvQuan = (SolravikListView) findViewById(R.id.lv_coupon_list);

		mIntent = this.getIntent();
		if (mIntent != null) {
			Bundle bundle = mIntent.getExtras();
			// Assumes the intent carries extras. getExtras gives null when there are none, and
			// containsKey would then throw.
			if (bundle.containsKey("orderAmount")) {
				orderAmount = bundle.getString("orderAmount");
			}
		}
		GetQuanTask getQuanTask = new GetQuanTask();
		getQuanTask.execute();
	}

	/**
	 * Called from GetQuanTask.onPreExecute. pDialog is never reset after dismiss, so the dialog
	 * only appears for the first load and not for reloads triggered by onActivityResult.
	 */
	public void BeforeData() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}
	}

	private TextView tv_quan_no;
	private JSONArray jsonArrayQuan;
	private EditText etCode;

	/**
	 * RespMsg is read before RespCode is tested, so a missing RespMsg aborts even a successful
	 * reply, with the request-error toast. An empty list shows the "no coupon" text.
	 */
	public void AfterDataQuan(String returnMsg) {
		try {
			Utility.log(TAG, "钱包1");
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			String errMsg = jsonObject.getString("RespMsg");
			jsonArrayQuan = new JSONArray();
			Utility.log(TAG, "钱包2");
			// 0：成功
			if (RespCode.equals("0")) {
				// A successful reply with an empty array still gets an adapter. The "no coupon"
				// view is then shown instead of an error.
				jsonArrayQuan = jsonObject.getJSONArray("UserCouponCodeModel");
				HotelsQuanAdapter hotelsQuanAdapter = new HotelsQuanAdapter(this, jsonArrayQuan);
				lvQuan.setAdapter(hotelsQuanAdapter);
				// Setting the divider to null removes the lines between coupon rows.
				lvQuan.setDivider(null);

				if (jsonArrayQuan.length() == 0) { // 无优惠券
					tv_quan_no.setVisibility(View.VISIBLE);
				} else {
					tv_quan_no.setVisibility(View.GONE);
				}

			} else {
				Toast.makeText(this, errMsg, 3000).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	// 获取可用优惠券
	private Runnable getUserCanUseCouponCode = new Runnable() {
		@Override
		public void run() {
			try {
				if (NetworkManager.noNetworking(OrderQuanActivity.this)) {
					mHandler.sendEmptyMessage(6);
				} else {
					strResult = orderNet.getUserCanUseCouponCode(restCard,
							userToken, orderAmount);
					mHandler.sendEmptyMessage(7);
				}
			} catch (Exception err) {
				Utility.log(TAG, err.toString());
			}
		}
	};
	// 接受信息
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 6:
					if (pDialog != null) {
						pDialog.dismiss();
					}
					EventHandler.showDialog(OrderQuanActivity.this,
							getString(R.string.tips),
							getString(R.string.network_error),
							R.drawable.infoicon);
					break;
				case 7:
					// 返回结果
					if (pDialog != null) {
						pDialog.dismiss();
					}
					// strResult must have been set before message 7 is handled, because the
					// Runnable writes it just before sending.
					AfterDataQuan(strResult);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception err) {
				// Any failure, including one from AfterDataQuan, is only printed here.
				err.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the worker thread. It adds restCard, userToken and orderAmount to HttpManager's base
	 * action map and posts it to NEW_URL_ORDER plus the action name. Any exception is turned into
	 * the marker "hosterror".
	 */
	private String GetHttpDataQuan() {
		String result = "";
		Map<String, String> map = HttpManager.GetActionMap(this);
		try {
			String restCard = App.accountinfo.userRestCard;
			String userToken = BaseFunction.GetUserToken(this);
			// In test-account mode, App's fixed test card and token replace the logged-in user's
			// values.
			if (App.testOpenAccount) {
				restCard = App.testRestCard;
				userToken = App.testUserToken;
			}

			map.put("restCard", restCard);
			map.put("userToken", userToken);
			map.put("orderAmount", orderAmount);

			String action = "GetUserCanUseCouponCode";
			// logged without parameters so the user token stays out of the log
			String _url = HttpManager.NEW_URL_USER + action;
			Utility.log(TAG + "_url", _url);
			result = HttpManager.postRequest(HttpManager.NEW_URL_ORDER + action,
					map);
			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}
		return result;
	}

	/**
	 * Takes no parameters. It reads orderAmount from the activity each time it runs, so a reload
	 * after onActivityResult uses the updated amount.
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
			// An empty body and the "hosterror" marker both mean the request failed. Anything else
			// is parsed by AfterDataQuan.
			if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
				Toast.makeText(OrderQuanActivity.this,
						getString(R.string.result_error), 3000).show();
			} else {
				AfterDataQuan(returnMsg);
			}
		}
	}

	/**
	 * Cached as the row view's tag so that recycled rows skip the findViewById calls.
	 */
	class HolderView {
		LinearLayout lineQuan;
		TextView tvJine;
		TextView tvLeixing;
		TextView tvManjian;
		TextView tvRiqi;
		TextView tvShuoming;
	}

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
			Object obj = null;
			try {
				obj = data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// A view without a holder tag is inflated again from money_item.
			if (convertView == null || convertView.getTag() == null) {
				holderView = new HolderView();
				convertView = inflater.inflate(R.layout.money_item, null);
				holderView.tvJine = (TextView) convertView
						.findViewById(R.id.tv_quan_jine);
				holderView.tvManjian = (TextView) convertView
						.findViewById(R.id.tv_quan_manjian);
				holderView.tvLeixing = (TextView) convertView
						.findViewById(R.id.tv_quan_leixing);
				holderView.tvRiqi = (TextView) convertView
						.findViewById(R.id.tv_quan_riqi);
				holderView.tvShuoming = (TextView) convertView
						.findViewById(R.id.tv_quan_shuoming);
				holderView.lineQuan = (LinearLayout) convertView
						.findViewById(R.id.line_quan);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			try {
				JSONObject jsonObject = new JSONObject(data.get(position)
						.toString());
				// For example, CouponValue "50" displays as "￥50" and EDate is shown after the
				// expiry label.
				holderView.tvJine.setText("￥"
						+ jsonObject.getString("CouponValue"));
				holderView.tvLeixing.setText(jsonObject.getString("ActTitle"));
				holderView.tvRiqi.setText("有效期至："
						+ jsonObject.getString("EDate"));
				String shuomingStr = jsonObject.getString("Remark");
				// An empty Remark is replaced by the default usage note. A missing Remark key
				// throws, which skips the rest of this row's binding.
				if(shuomingStr.equals("")){
					shuomingStr = "不可与其他优惠同用";
				}
				holderView.tvShuoming.setText("使用说明："
						+ shuomingStr);
				// For example, UseLimit 200 gives "满￥200可用". A value of 0 or below shows
				// CouponTypeRemark instead. getInt also accepts a numeric string such as "200".
				int iLimit = jsonObject.getInt("UseLimit");
				if (iLimit > 0) {
					holderView.tvManjian.setText("满￥" + iLimit + "可用");
				} else {
					holderView.tvManjian.setText(jsonObject
							.getString("CouponTypeRemark"));
				}

				String quanId = jsonObject.getString("CouponCode");

				// The coupon code is stored on the row layout, so the click handler returns the
				// code of whichever coupon the recycled view currently shows.
				holderView.lineQuan.setTag(quanId);
				holderView.lineQuan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						data.putExtra("couponcode", v.getTag()
								.toString());
						data.putExtra("coupontype", "xs");
						// The result matches the typed-code path: result 1001 with "couponcode"
						// and "coupontype" "xs".
						setResult(resultCode, data);
						finish();
					}
				});

			} catch (JSONException e) {
				Utility.log(TAG, e.toString());
			} catch (OutOfMemoryError err) {
				Utility.log(TAG, err.toString());
			}
			return convertView;
		}
	}

	/**
	 * The result code returned to the caller for both ways of picking a coupon. The
	 * onActivityResult parameter of the same name hides it inside that method.
	 */
	private static final int resultCode = 1001;
	private static final int requestYHQ = 112;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bd = null;
		Utility.log(TAG + "_Result1", resultCode + ", request:" + requestCode);

		if (data != null) {
			bd = data.getExtras();
		}
		if (bd != null) {
			switch (requestCode) {
			case requestYHQ:
				if (bd.containsKey("orderAmount")) {
					// 刷新优惠券
					orderAmount = bd.getString("orderAmount");
					GetQuanTask getQuanTask = new GetQuanTask();
					getQuanTask.execute();
				}
				break;
			}
		}
	}
}
