/*
 * Shows the signed-in user's coupons in three tabs: unused, used and expired. On create it checks
 * login and wires a radio group that shows one of three list containers and highlights the chosen
 * tab. It then starts GetQuanTask, which shows a progress dialog and posts restCard and userToken
 * to the GetUserCouponCode action off the main thread. The reply goes to AfterDataQuan, which
 * splits the coupon array by Status and gives each ListView its own HotelsQuanAdapter. All
 * adapters share the activity's single inflater field.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.AsyncLoader;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表（未使用、已使用、已过期）
 * 
 */
public class UserYhqActivity extends BaseActivity {
	private static final String TAG = "UserYhqActivity->";
	private Intent mIntent;
	/**
	 * Holds the whole coupon array from the last successful reply; AfterDataQuan resets it to an
	 * empty array before parsing.
	 */
	private JSONArray jsonArrayQuan;
	/**
	 * Created once by BeforeData and dismissed in GetQuanTask.onPostExecute; it is never set back
	 * to null.
	 */
	public ProgressDialog pDialog;
	
	private ListView lvNouse, lvHaduse, lvUseness;
	private RadioButton rdiHaduse, rdiNouse, rdiUseness;
	private LinearLayout lineHaduse, lineNouse, lineUseness;
	/**
	 * Shared by all three adapters; the first HotelsQuanAdapter constructor creates it from its
	 * context and later ones reuse it.
	 */
	private LayoutInflater inflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, otherwise the
		// framework throws, so this call stays ahead of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_yhq);
		ScreenManager.getScreenManager().pushActivity(this);
		LogUtil.d(TAG, "onCreate");
		init();
	}
	
	private void init() {
		View v_head = findViewById(R.id.ind_money);
		TextView tv_head_title = (TextView) v_head.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.user_jifen_youhuiquan));
		ImageView imgBackT = (ImageView) v_head.findViewById(R.id.img_head_back);
		imgBackT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		imgBackT.setVisibility(View.VISIBLE);

		// The login check runs before any tab wiring or network call; returning after finish keeps
		// GetQuanTask from starting for a signed-out user.
		boolean isLogined = BaseFunction.GetHasLogined(UserYhqActivity.this);
		if (!isLogined) {
			Toast.makeText(UserYhqActivity.this, getString(R.string.mine_hasnot_login), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		RadioGroup rdgYhq = (RadioGroup) findViewById(R.id.rdgYhq); 
		
		rdiNouse = (RadioButton) findViewById(R.id.rdi_nouse);
		rdiHaduse = (RadioButton) findViewById(R.id.rdi_haduse);
		rdiUseness = (RadioButton) findViewById(R.id.rdi_useness);
		lineNouse = (LinearLayout) findViewById(R.id.line_nouse);
		lineHaduse = (LinearLayout) findViewById(R.id.line_haduse);
		lineUseness = (LinearLayout) findViewById(R.id.line_useness);
		
		// A transparent button drawable hides the radio circle, so each tab shows only its text
		// and colour.
		rdiNouse.setButtonDrawable(android.R.color.transparent);
		rdiHaduse.setButtonDrawable(android.R.color.transparent);
		rdiUseness.setButtonDrawable(android.R.color.transparent);

		// These tags are the keys onCheckedChanged compares, so a renamed tag must be renamed in
		// the listener too.
		rdiNouse.setTag("nouse");
		rdiHaduse.setTag("haduse");
		rdiUseness.setTag("useness");
		
		rdgYhq.setOnCheckedChangeListener( 
				new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId is the id of the newly checked button; its tag picks the
						// branch, and any tag other than nouse or haduse falls to the last branch.
						RadioButton tempButton = (RadioButton) findViewById(checkedId);
						if (tempButton.getTag().toString().equals("nouse")) {
							lineNouse.setVisibility(View.VISIBLE);
		        			lineHaduse.setVisibility(View.GONE);
		        			lineUseness.setVisibility(View.GONE);
		        			rdiNouse.setTextColor(getResources().getColor(R.color.yellow_xs));
		        			rdiHaduse.setTextColor(getResources().getColor(R.color.gray_txt_xs));
		        			rdiUseness.setTextColor(getResources().getColor(R.color.gray_txt_xs));
	        			} else if (tempButton.getTag().toString().equals("haduse")) {
	        				lineNouse.setVisibility(View.GONE);
		        			lineHaduse.setVisibility(View.VISIBLE);
		        			lineUseness.setVisibility(View.GONE);
		        			rdiNouse.setTextColor(getResources().getColor(R.color.gray_txt_xs));
		        			rdiHaduse.setTextColor(getResources().getColor(R.color.yellow_xs));
		        			rdiUseness.setTextColor(getResources().getColor(R.color.gray_txt_xs));
	        			} else { // useness
	        				lineNouse.setVisibility(View.GONE);
		        			lineHaduse.setVisibility(View.GONE);
		        			lineUseness.setVisibility(View.VISIBLE);
		        			rdiNouse.setTextColor(getResources().getColor(R.color.gray_txt_xs));
		        			rdiHaduse.setTextColor(getResources().getColor(R.color.gray_txt_xs));
		        			rdiUseness.setTextColor(getResources().getColor(R.color.yellow_xs));
	        			}
						Utility.log(TAG + "-checkId", checkedId + ",tag:" + tempButton.getTag() + "," + tempButton.getText());
					}  
				} );
		
		lvNouse = (ListView)findViewById(R.id.lv_nouse);
		lvHaduse = (ListView)findViewById(R.id.lv_haduse);
		lvUseness = (ListView)findViewById(R.id.lv_useness);
		
		mIntent = getIntent();
		if (mIntent != null) {
			Bundle extras = mIntent.getExtras();
			if (extras != null && extras.containsKey("quans")) {
				extras.getString("quans");
			}
		}
		// The request is sent once per onCreate, and only after the login check has passed.
		GetQuanTask getQuanTask = new GetQuanTask();
		getQuanTask.execute();
	}
	
	public void BeforeData() {
		// The dialog is built only while pDialog is null, so a later call neither creates nor
		// reshows it.
		if (pDialog==null) {
			pDialog = new ProgressDialog(UserYhqActivity.this);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}
	}
	AsyncLoader asyncLoader = new AsyncLoader();
	LoadImageSd loadImageSd = new LoadImageSd();
	/**
	 * 更新优惠券信息
	 * @param returnMsg
	 */
	public void AfterDataQuan(String returnMsg) {
		JSONObject jsonObject;
		try {
			Utility.log(TAG, "钱包1");
			jsonObject = new JSONObject(returnMsg);
			//返回信息
			String RespCode = jsonObject.getString("RespCode");
			String errMsg = jsonObject.getString("RespMsg");
			// Assigned first so the field is non-null even when RespCode is not "0" and the array
			// is never read.
			jsonArrayQuan = new JSONArray();
			Utility.log(TAG, "钱包2");
			// RespCode is compared as text, and only "0" fills the lists; any other code shows
			// RespMsg. Both keys must be present, or getString throws into the catch.
			if (RespCode.equals("0")) {
				jsonArrayQuan = jsonObject.getJSONArray("UserCouponCodeModel");
				Utility.log(TAG, "共"+jsonArrayQuan.length());
				// 按状态分组：0 未使用，1 已使用，-1 已过期
				JSONArray jsonArrayNouse = new JSONArray();
				JSONArray jsonArrayHaduse = new JSONArray();
				JSONArray jsonArrayUseness = new JSONArray();
				// An entry whose Status is not 0, 1 or -1 goes into no list. A missing Status
				// throws, and the catch below shows the error toast; no list gets an adapter.
				for (int i = 0; i < jsonArrayQuan.length(); i++) {
					JSONObject jsonObj = jsonArrayQuan.getJSONObject(i);
					if (jsonObj.getInt("Status") == 0) {
						jsonArrayNouse.put(jsonObj);
					} else if (jsonObj.getInt("Status") == 1) {
						jsonArrayHaduse.put(jsonObj);
					} else if (jsonObj.getInt("Status") == -1) {
						jsonArrayUseness.put(jsonObj);
					}
				}
				// Every tab gets its own adapter, even an empty one with a count of 0; for
				// example, statuses 0, 1, 0, -1 give the tabs 2, 1 and 1 rows.
				HotelsQuanAdapter adapterNouse = new HotelsQuanAdapter(this, jsonArrayNouse);
				lvNouse.setAdapter(adapterNouse);
				HotelsQuanAdapter adapterHaduse = new HotelsQuanAdapter(this, jsonArrayHaduse);
				lvHaduse.setAdapter(adapterHaduse);
				HotelsQuanAdapter adapterUseness = new HotelsQuanAdapter(this, jsonArrayUseness);
				lvUseness.setAdapter(adapterUseness);
			} else {
				Toast.makeText(UserYhqActivity.this, errMsg, 3000).show();
			}
		} catch (Exception e) {
			// Catches a reply that is not JSON and any missing RespCode, RespMsg,
			// UserCouponCodeModel or Status key.
			Toast.makeText(UserYhqActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 获取提交返回的信息
	 * @return
	 */
	private String GetHttpDataQuan() {
		String result;
		String action;
		String _url;
		// The base parameter map comes from HttpManager; restCard and userToken are added to it
		// below.
		Map<String, String> map = HttpManager.GetActionMap(UserYhqActivity.this);
		try {
			String restCard = App.accountinfo.userRestCard;
			String userToken = BaseFunction.GetUserToken(UserYhqActivity.this);
			// When the test-account flag is set, the test card and token replace the signed-in
			// account's values.
			if (App.testOpenAccount) {
				restCard = App.testRestCard;
				userToken = App.testUserToken;
			}
			map.put("restCard", restCard);
			map.put("userToken", userToken);
			action = "GetUserCouponCode";
			// _url is only logged; the request builds the same URL again from NEW_URL_USER and the
			// action.
			_url = HttpManager.NEW_URL_USER + action;
			Utility.log(TAG + "_url", _url);
			result = HttpManager.postRequest(HttpManager.NEW_URL_USER + action, map);
			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			// Any exception becomes the sentinel "hosterror", which onPostExecute checks before
			// parsing.
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}
		
		return result;
	}
	
	/**
	 * 获取优惠券信息
	 */
	private class GetQuanTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread before doInBackground, so the dialog appears
			// before the request starts.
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
			// A "hosterror" sentinel or an empty body gets the generic error toast; any other text
			// goes to AfterDataQuan to be parsed.
			if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
				Toast.makeText(UserYhqActivity.this, getString(R.string.result_error), 3000).show();
			} else {
				AfterDataQuan(returnMsg);
			}
		}
	}
	
	/**
	 * Lists one JSONArray of coupon objects, one row per element, in array order.
	 */
	class HotelsQuanAdapter extends BaseAdapter {
		private JSONArray data = null;
		private Context context;
		public HotelsQuanAdapter(Context ctx, JSONArray data) {
			if (inflater == null)
				inflater = LayoutInflater.from(ctx);
			this.data = data;
			this.context = ctx;
		}
		
		public int getCount() {
			return data == null ? 0 : data.length();
		}
	
		public Object getItem(int position) {
			Object o;
			try {
				// An out-of-range position makes data.get throw JSONException, and null is
				// returned instead.
				o = data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				o = null;
			}
			return o;
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View view, ViewGroup parent) {
			HolderView holder;
			// A recycled row is reused only if it carries a HolderView tag; otherwise the row
			// layout is inflated again.
			if (view == null || view.getTag() == null) {
				holder = new HolderView();
				view = inflater.inflate(R.layout.money_item, null);
				holder.tvJine = (TextView) view.findViewById(R.id.tv_quan_jine);
				holder.tvManjian = (TextView) view.findViewById(R.id.tv_quan_manjian);
				holder.tvLeixing = (TextView) view.findViewById(R.id.tv_quan_leixing);
				holder.tvRiqi = (TextView) view.findViewById(R.id.tv_quan_riqi);
				holder.tvShuoming = (TextView) view.findViewById(R.id.tv_quan_shuoming);
				holder.lineQuan = (LinearLayout) view.findViewById(R.id.line_quan);
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();
			}
			try {
				// The element is parsed again from its text, so the row reads a separate
				// JSONObject.
				JSONObject quan = new JSONObject(data.get(position).toString());
				
				holder.tvJine.setText("￥"+quan.getString("CouponValue"));
				holder.tvLeixing.setText(quan.getString("ActTitle"));
				holder.tvRiqi.setText("有效期至："+quan.getString("EDate"));
				String remark = quan.getString("Remark");
				// An empty Remark is replaced with the default usage note before the prefix is
				// added.
				if (remark.equals("")) {
					remark = "不可与其他优惠同用";
				}
				holder.tvShuoming.setText("使用说明："+remark);
				// A positive UseLimit shows a minimum-spend line, so 200 gives "满￥200可用"; zero or
				// a negative value shows CouponTypeRemark instead.
				int useLimit = quan.getInt("UseLimit");
				if (useLimit>0) {
					holder.tvManjian.setText("满￥"+useLimit+"可用");
				} else {
					holder.tvManjian.setText(quan.getString("CouponTypeRemark"));
				}
				
				// The coupon code is kept as the tag of the row's container view.
				final String quanId = quan.getString("CouponCode");
				
				holder.lineQuan.setTag(quanId);
				holder.lineQuan.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			} catch (JSONException e) {
				// A missing key stops filling at that field, so a recycled row can keep text from
				// its earlier item; the row is still returned.
				Utility.log(TAG, e.toString());
			} catch (OutOfMemoryError e) {
				Utility.log(TAG, e.toString());
			}
			return view;
		}
	}
	
	/**
	 * Caches the six child views of a row so reused rows skip findViewById.
	 */
	class HolderView {
		TextView tvJine;
		TextView tvManjian;
		TextView tvLeixing;
		TextView tvRiqi;
		TextView tvShuoming;
		LinearLayout lineQuan;
	}
}
