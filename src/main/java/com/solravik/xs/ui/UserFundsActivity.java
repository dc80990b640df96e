/*
 * Shows a member's funds on two tabs: a balance tab, filled at once from the "funds" extra, and a
 * records tab whose list is fetched from the network the first time it is opened. The fetch runs
 * getDetails on a plain thread. That thread stores the reply in the shared field result and
 * signals mHandler with 1 (reply received) or 2 (no network or null reply), and the handler then
 * reads result on the main thread. The stop flag is cleared before each fetch and set when the
 * loading dialog is closed or cancelled; while set, the handler ignores a late reply. The balance
 * tab's carry button passes the same restCard extra on to FundsCarryActivity.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/** 金额管理相关-余额，提现，金额记录 */

public class UserFundsActivity extends Activity implements OnClickListener{

	private static final String TAG = "UserFundsActivity";
	
	private LinearLayout fundsLayout, balanceLayout, recordsLayout;
	private TextView balanceTv, recordsTv;
	private TextView balanceLine, balanceNum, carryTv;
	private ListView recordsList;
	private TextView recordsNullTv;
	
	private UserFundsRecordsAdapter adapter;
	
	/**
	 * Card identifier from the "restCard" extra; sent with the records request and forwarded to
	 * FundsCarryActivity.
	 */
	private String restcard;
	/**
	 * Balance text from the "funds" extra, shown with a fixed ".00" appended.
	 */
	private String funds;
	private SolravikLoadingDialog loadingDialog;
	/**
	 * Set when the loading dialog is closed or cancelled; while true the handler drops every
	 * message, so a reply arriving as the screen finishes changes no views.
	 */
	private boolean stop = false;
	/**
	 * Written by the worker thread before it sends message 1, then parsed by the handler on the
	 * main thread.
	 */
	private String result = null;
	/**
	 * Becomes true only after a reply parses as a JSON array, so a failed load is tried again the
	 * next time the records tab is selected.
	 */
	private boolean isGet = false;
	
	private Intent mIntent;
    private Bundle extras;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate and setContentView, since window features must be requested
		// before any content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);

        setContentView(R.layout.user_funds);
        Utility.log(TAG, "onCreate");
		ScreenManager.getScreenManager().pushActivity(this);

		init();
		
	}

	/** 初始化 */
	private void init() {
		// 得到传入的值
		mIntent = getIntent();
        extras=mIntent.getExtras();
        
        // Precondition: the starting intent carries extras holding "restCard" and "funds"; with no
        // extras getExtras returns null and this line throws.
        restcard = extras.getString("restCard");
        funds = extras.getString("funds");
        
        fundsLayout = (LinearLayout) findViewById(R.id.funds_layout);
        fundsLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));
        
        balanceTv = (TextView) findViewById(R.id.funds_balance_tv);
        balanceTv.setOnClickListener(this);
        recordsTv = (TextView) findViewById(R.id.funds_records_tv);
        recordsTv.setOnClickListener(this);
		
		balanceLayout = (LinearLayout) findViewById(R.id.funds_balance_layout);
        recordsLayout = (LinearLayout) findViewById(R.id.funds_records_layout);

        balanceLine = (TextView) findViewById(R.id.funds_balance_line);
        balanceLine.setBackgroundDrawable(BitmapUtil.drawMemberTop(this, R.drawable.line_dotted));

        balanceNum = (TextView) findViewById(R.id.balance_num_tv);
        carryTv = (TextView) findViewById(R.id.balance_carry_tv);
        carryTv.setOnClickListener(this);
        
        recordsList = (ListView) findViewById(R.id.user_funds_records_list);
        recordsNullTv = (TextView) findViewById(R.id.funds_records_null_tv);
        
        // Example: funds "50" becomes "￥50.00", placed into the funds_balance_num format string
        // before the size span is applied.
        String balance = String.format(getString(R.string.funds_balance_num), "￥" + funds + ".00");
        balanceNum.setText(StringUtil.setTextSizeSpan(balance, "￥", ".00", 30));
        
        recordsList.setDivider(null);
        
        // 返回
		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		App.restart(this);
	}

	
	// 友盟统计使用
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		
		// The selected tab gets the select_normal background and dark text, the other the
		// unselect_press background and light text, and only the matching layout is visible;
		// INVISIBLE keeps the hidden layout's space.
		switch (v.getId()) {
		case R.id.funds_balance_tv:
			balanceTv.setBackgroundResource(R.drawable.tab_bg_select_normal);
			balanceTv.setTextColor(0xff425336);
			recordsTv.setBackgroundResource(R.drawable.tab_bg_unselect_press);
			recordsTv.setTextColor(0xffAAD889);
			balanceLayout.setVisibility(View.VISIBLE);
			recordsLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.funds_records_tv:
			balanceTv.setBackgroundResource(R.drawable.tab_bg_unselect_press);
			balanceTv.setTextColor(0xffAAD889);
			recordsTv.setBackgroundResource(R.drawable.tab_bg_select_normal);
			recordsTv.setTextColor(0xff425336);
			balanceLayout.setVisibility(View.INVISIBLE);
			recordsLayout.setVisibility(View.VISIBLE);
			// Fetch only until one load has succeeded; later switches to this tab reuse the list
			// already shown.
			if (!isGet) {
				showDialog();
			}
			break;
		case R.id.balance_carry_tv:
			// Reuses the mIntent field, so from here on it no longer holds the intent that started
			// the activity.
			mIntent = new Intent(UserFundsActivity.this, FundsCarryActivity.class);
			Bundle extras = new Bundle();
			extras.putString("restCard", restcard);
			mIntent.putExtras(extras);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}
	
	/** 显示加载进度条dialog */
	private void showDialog(){
        
        // The dialog and its listeners are built only when none exists; closeProgress drops it, so
        // the next load builds a fresh one.
        if (loadingDialog == null) {
        	
        	loadingDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
        	TextView loadingTxt = (TextView) loadingDialog.findViewById(R.id.load_info_text);
        	loadingTxt.setText(StringUtil.getShowText(this));
        	ImageView closeIcon = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
        	closeIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the dialog abandons the whole screen, not just the load: stop keeps
					// a late reply from touching views, then the activity finishes.
					stop = true;
					mHandler.removeCallbacks(getDetails);
					closeProgress();
					finish();
				}
			});
        	loadingDialog.setCancelable(true);
        	loadingDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling with the back key has the same effect as the close icon.
					stop = true;
					mHandler.removeCallbacks(getDetails);
					closeProgress();
					finish();
				}
			});
        }
        loadingDialog.show();

        // stop is cleared here, before the thread starts, so a load's result is delivered unless
        // the dialog is closed after this.
        stop = false;
        // 后台线程，通过接口获取资金记录
		new Thread(getDetails).start();
	}
	
	/**
	 * Dismisses and drops the dialog so showDialog rebuilds it next time; an exception from
	 * dismiss is only logged.
	 */
	void closeProgress(){
        try {
            if (loadingDialog != null) {
            	loadingDialog.dismiss();
            	loadingDialog = null;
            }
        } catch (Exception e) {
        	Utility.log(TAG, e.getMessage());
        }
    }
	
	/**
	 * Created on the main thread, so handleMessage runs there and may update views; message 1
	 * means result holds a reply, message 2 means no network or no reply.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (!stop) {
				switch (msg.what) {
				case 1:
					closeProgress();
					try {
						// A reply that is not a JSON array lands in the catch and shows the same
						// network-error dialog as message 2, leaving isGet false.
						JSONArray data = new JSONArray(result);
						isGet = true;
						// An empty array shows the placeholder text in place of the list.
						if (data.length() < 1) {
							recordsNullTv.setVisibility(View.VISIBLE);
							recordsList.setVisibility(View.GONE);
						} else {
							recordsNullTv.setVisibility(View.GONE);
							recordsList.setVisibility(View.VISIBLE);
							adapter = new UserFundsRecordsAdapter(data);
							recordsList.setAdapter(adapter);
						}
						
					} catch (JSONException e) {
						EventHandler.showDialog(UserFundsActivity.this, getString(R.string.tips), 
								getString(R.string.network_error), R.drawable.infoicon);
						Utility.log(TAG, e.getMessage());
					}
					break;
				case 2:
					closeProgress();
					EventHandler.showDialog(UserFundsActivity.this, getString(R.string.tips), 
							getString(R.string.network_error), R.drawable.infoicon);
					break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Runs off the main thread; it touches no views and reports back only through result and
	 * mHandler.
	 */
	private Runnable getDetails = new Runnable() {
		
		@Override
		public void run() {
			UserMemberNet userNet = UserMemberNet.getInstance();
			if (NetworkManager.noNetworking(UserFundsActivity.this)) { 
				// 网络不可用
				mHandler.sendEmptyMessage(2);
			} else {
				// Blocking network call; a null return is handled as a failure.
				result = userNet.usersBankDetail(restcard);
				if (result == null) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}
	};
	
	/**
	 * One row per array element, each row read straight from the array by its position.
	 */
	class UserFundsRecordsAdapter extends BaseAdapter {

		private JSONArray data = null;
		private LayoutInflater inflater;
		
		public UserFundsRecordsAdapter(JSONArray data) {
			this.data = data;
			inflater = LayoutInflater.from(UserFundsActivity.this);
		}
		
		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view,
				ViewGroup parent) {
			HolderView holder;
			
			// Rows are inflated once and then recycled, with their child views cached in a
			// HolderView tag to skip repeated lookups.
			if (view == null ) {
				view = inflater.inflate(R.layout.user_funds_records_item, null);
				
				holder = new HolderView();
	        	holder.recordsTitle = (TextView) view.findViewById(R.id.records_title);
	        	holder.recordsDate = (TextView) view.findViewById(R.id.records_date);
	        	holder.recordsAmount = (TextView) view.findViewById(R.id.records_amount);
	        	holder.recordsBalance = (TextView) view.findViewById(R.id.records_balance);
	        	holder.recordsAmountIcon = (ImageView) view.findViewById(R.id.records_amount_status_icon);
	        	
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();
			}

			// Cleared first, so a recycled row shows nothing of the record it showed before.
			holder.recordsTitle.setText("");
			holder.recordsDate.setText("");
			holder.recordsAmount.setText("");
			holder.recordsBalance.setText("");
			try {
				JSONObject record = data.getJSONObject(position);
				// A record whose "Result" is false keeps the blanked row; a missing key or a
				// non-object element throws, is logged, and leaves the remaining fields blank.
				boolean result = record.getBoolean("Result");
				if (result) {
					// Example: Summary " Refund " and OrderId "A1" give the title "Refund：A1";
					// only Summary is trimmed.
					holder.recordsTitle.setText(record.getString("Summary").trim() + "：" + record.getString("OrderId"));
					holder.recordsDate.setText(record.getString("Idate"));
					holder.recordsAmount.setText(getString(R.string.funds_happening_record) + record.getString("FSAmount"));
					holder.recordsBalance.setText(getString(R.string.funds_balance_record) + record.getString("YXAmount"));
				}
			} catch (Exception e) {
				Utility.log(TAG, e.getMessage());
			}
			
			return view;
		}

	}
	
	/**
	 * Per-row cache of the item layout's child views, stored as the row's tag.
	 */
	class HolderView {
		public TextView recordsTitle;
		public TextView recordsDate;
		public TextView recordsAmount;
		private ImageView recordsAmountIcon;
		private TextView recordsBalance;
	}
}
