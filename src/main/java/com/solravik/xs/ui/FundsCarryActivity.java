/*
 * Shows the fund transaction records for the card passed in the restCard extra. init opens a
 * loading dialog and starts a plain Thread running getDetails. That thread stores the raw response
 * in result and posts message 1, or message 2 when offline or when the response is null. mHandler
 * reads result on the UI thread, parses it as a JSON array, and either shows the empty text or
 * binds FundsCarryAdapter. Closing or cancelling the loading dialog sets stop, so a message that
 * arrives later is ignored and the activity finishes.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class FundsCarryActivity extends Activity {
	private static final String TAG = "FundsCarryActivity";
	private ListView fundsCarryList;
	private TextView fundsCarryNullTv;
	private LinearLayout fundsCarryLayout;
	private SolravikLoadingDialog loadingDialog;
	/**
	 * Set when the user closes the loading dialog; mHandler checks it to drop results that arrive
	 * afterwards.
	 */
	private boolean stop = false;
	private Intent mIntent;
	private String restcard = "";
	private FundsCarryAdapter adapter;
	/**
	 * Written by the worker thread before it sends message 1, and read by mHandler when that
	 * message is handled.
	 */
	private String result = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funds_carry);
		Utility.log(TAG, "onCreate");
		ScreenManager.getScreenManager().pushActivity(this);
		
		init();
	}
	private void init() {
		mIntent = getIntent();
		// Null when the extra is absent; the value is passed unchanged to userFundsDetail.
		restcard = mIntent.getStringExtra("restCard");
		fundsCarryLayout = (LinearLayout) findViewById(R.id.funds_carry_layout);
		fundsCarryLayout.setBackgroundDrawable(BitmapUtil.createRepeater(FundsCarryActivity.this));
		fundsCarryNullTv = (TextView)findViewById(R.id.funds_carry_null_tv);
		fundsCarryList = (ListView)findViewById(R.id.user_funds_carry_list);
		fundsCarryList.setDivider(null);
		// Starts the load during init; the back button listener is attached afterwards.
		showDialog();
		//back
		ImageView imgBack=(ImageView)findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  finish();
			  }
		});
	}
	 @Override
    protected void onResume() {
        super.onResume();
        // Session calls for the analytics agent, paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	class HolderView {
		public TextView carryTitle, carryDate, carryStatus;
	}
	class FundsCarryAdapter extends BaseAdapter {
	private JSONArray data;
	private LayoutInflater inflater;
		
		public FundsCarryAdapter(JSONArray data) {
			this.data = data;
			inflater = LayoutInflater.from(FundsCarryActivity.this);
		}

		public int getCount() {
			// The adapter is only ever built from a parsed array with at least one element.
			return data.length();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			HolderView holder;
			if(view == null) {
				view = inflater.inflate(R.layout.funds_carry_item, null);
				holder = new HolderView();
				holder.carryTitle = (TextView)view.findViewById(R.id.funds_carry_title);
				holder.carryDate = (TextView)view.findViewById(R.id.funds_carry_date);
				holder.carryStatus = (TextView)view.findViewById(R.id.funds_carry_status);
				view.setTag(holder);
			}else {
				holder = (HolderView)view.getTag();
			}
			// Every field is cleared first, so a reused row whose record has Result false, or
			// fails to parse, shows blank instead of the previous record.
			holder.carryTitle.setText("");
			holder.carryDate.setText("");
			holder.carryStatus.setText("");
			holder.carryStatus.setBackgroundResource(0);
			try {
				JSONObject record = data.getJSONObject(position);
				// Rows are filled only for records whose Result is true.
				boolean result = record.getBoolean("Result");
				if(result) {
					// Joins TxType, a full-width colon, a currency sign and TxAmount; the same
					// colon is also passed to setTextColorSpan.
					String txt = record.getString("TxType").trim()+"："+'\uffe5'
							+record.getString("TxAmount");
					holder.carryTitle.setText(StringUtil.setTextColorSpan(txt, "："));
					holder.carryDate.setText(record.getString("TxDate"));
					// A ProcStatus equal to the dealt string picks the processed label and
					// background; any other value picks the waiting ones.
					holder.carryStatus.setText(record.getString("ProcStatus").equals(getString(R.string.dealt))
							? getString(R.string.dealt_status) : getString(R.string.deal_status));
					holder.carryStatus.setBackgroundResource(record.getString("ProcStatus").equals(getString(R.string.dealt))
							? R.drawable.iconbg_state_processed : R.drawable.iconbg_state_wait);
				}
			}  catch (JSONException e) {
				Utility.log(TAG, e.getMessage());
			}
			return view;
		}
		
		
	}
	/**
	 * Created while the activity is constructed on the UI thread, so its messages are handled
	 * there and may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(!stop) {
				switch(msg.what) {
					case 1:
						closeProgress();
						try {
							// An empty array shows the empty-state text; malformed JSON shows the
							// network error dialog.
							JSONArray data = new JSONArray(result);
							if(data.length()<1) {
								fundsCarryNullTv.setVisibility(View.VISIBLE);
								fundsCarryList.setVisibility(View.GONE);
							}else {
								fundsCarryNullTv.setVisibility(View.GONE);
								fundsCarryList.setVisibility(View.VISIBLE);
								adapter = new FundsCarryAdapter(data);
								fundsCarryList.setAdapter(adapter);
							}
							
						} catch (JSONException e) {
							EventHandler.showDialog(
									FundsCarryActivity.this,
									getString(R.string.tips),
									getString(R.string.network_error),
									R.drawable.infoicon);
							Utility.log(TAG, e.getMessage());
						}
						break;
					case 2://net work error
						closeProgress();
						EventHandler.showDialog(
								FundsCarryActivity.this,
								getString(R.string.tips),
								getString(R.string.network_error),
								R.drawable.infoicon);
						break;
				}
			}
		}
	};
	private Runnable getDetails = new Runnable() {

		public void run() {
			UserMemberNet userNet = UserMemberNet.getInstance();
			// Runs on the thread started by showDialog. It only stores result and posts a message,
			// leaving all view work to mHandler.
			if (NetworkManager.noNetworking(FundsCarryActivity.this)) {
				mHandler.sendEmptyMessage(2);
			} else {
				result = userNet.userFundsDetail(restcard);
				// A null response is treated the same as having no network.
				if (result == null) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
			
		}
	};

	private void showDialog() {
		if (loadingDialog == null) {
			loadingDialog = new SolravikLoadingDialog(this,
					R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			// set content text
			TextView loadingTxt = (TextView) loadingDialog
					.findViewById(R.id.load_info_text);
			loadingTxt.setText(StringUtil.getShowText(this));
			// set close icon listener
			ImageView closeIcon = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);
			closeIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					stop = true;
					mHandler.removeCallbacks(getDetails);
					closeProgress();
					finish();
				}
			});
			loadingDialog.setCancelable(true);
			// set dialog cancel listener
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					stop = true;
					mHandler.removeCallbacks(getDetails);
					closeProgress();
					finish();
				}

			});

		}
		loadingDialog.show();
		// stop is cleared before the thread starts, so its message is handled unless the dialog is
		// closed in the meantime.
		stop = false;
		new Thread(getDetails).start();
	}

	/**
	 * Nulls the field after dismissing, so repeated calls from the handler and the close listeners
	 * do nothing, and the next showDialog builds a fresh dialog.
	 */
	void closeProgress() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			Utility.log(TAG, e.getMessage());
		}
	}
}
