/*
 * Shows a red packet balance and, on demand, a list of records fetched over the network. onCreate
 * reads restCard and redPacket from the intent extras, formats the balance and wires two tab
 * labels. The first time the records tab is picked, showDialog shows a loading dialog and starts a
 * thread running getDetails, which stores the reply in result and posts message 1 or 2 to mHandler
 * on the main thread. Message 1 parses the reply as a JSON array and hands it to
 * UserRedRecordsAdapter. Closing the dialog sets stop, so the handler ignores later messages, and
 * finishes the screen.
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

public class UserRedPacketActivity extends Activity implements OnClickListener {
	
	private static final String TAG="UserRedPacketActivity";
	
	private Intent mIntent;
	private Bundle extras;
	private String restCard;
	private String redPacket;
	private TextView balanceTv;
	private TextView recordsTv;
	private LinearLayout balanceLayout;
	private LinearLayout recordsLayout;
	private TextView balanceNum;
	private ListView recordsList;
	private TextView recordsNullTv;
	private boolean isGet=false;//是否获取过返现记录
	private LinearLayout redPacketLayout;
	private TextView balanceLine;
	private SolravikLoadingDialog loadingDialog;
	/**
	 * Set by the dialog's close icon and cancel listener, cleared in showDialog before each fetch;
	 * while true, handleMessage does nothing.
	 */
	private boolean stop =false;
	private UserRedRecordsAdapter adapter;
	/**
	 * Written by the worker thread before it posts message 1, and read by the handler when that
	 * message arrives.
	 */
	private String result=null;
		private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(!stop){
			switch (msg.what) {
			case 1:
				closeProgress();
				try {
					// isGet is set only after this parse succeeds, so a reply that is not a JSON
					// array leaves it false and the next tap on the records tab fetches again.
					JSONArray data=new JSONArray(result);
					isGet=true;
					// An empty array shows the "no records" text and hides the list instead of
					// attaching an empty adapter.
					if (data.length() < 1) {
						recordsNullTv.setVisibility(View.VISIBLE);
						recordsList.setVisibility(View.GONE);
					} else {
						recordsNullTv.setVisibility(View.GONE);
						recordsList.setVisibility(View.VISIBLE);
						adapter=new UserRedRecordsAdapter(data);
						recordsList.setAdapter(adapter);
					}
					
				} catch (JSONException e) {
					EventHandler.showDialog(UserRedPacketActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
					Utility.log(TAG, e.getMessage());
				}
				
				break;
			case 2:
				closeProgress();
				EventHandler.showDialog(UserRedPacketActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
				break;
			}
			}
		}
	};
	
	private Runnable getDetails = new Runnable() {
		@Override
		public void run() {
			UserMemberNet userNet=UserMemberNet.getInstance();
			// With no network the remote call is skipped and message 2 is posted at once.
			if (NetworkManager.noNetworking(UserRedPacketActivity.this)) {
				mHandler.sendEmptyMessage(2);
			} else {
				result=userNet.getUserRedList(restCard);
				if (result == null) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title window feature has to be requested before setContentView, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_red_packet);	
		Utility.log(TAG, "onCreate");
		ScreenManager.getScreenManager().pushActivity(this);
		init();
	}

	private void init() {
		mIntent=this.getIntent();
		extras=mIntent.getExtras();
		// restCard is sent with the records request; redPacket is only shown as the balance.
		restCard=extras.getString("restCard");
		redPacket=extras.getString("redPacket");
		redPacketLayout=(LinearLayout) this.findViewById(R.id.red_packet_layout);
		redPacketLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));
		balanceTv=(TextView) this.findViewById(R.id.red_packet_balance_tv);
		balanceTv.setOnClickListener(this);
		recordsTv=(TextView) this.findViewById(R.id.red_packet_records_tv);
		recordsTv.setOnClickListener(this);
		recordsNullTv=(TextView) this.findViewById(R.id.red_packet_records_null_tv);
		balanceLayout=(LinearLayout) this.findViewById(R.id.red_packet_balance_layout);
		recordsLayout=(LinearLayout) this.findViewById(R.id.red_packet_records_layout);
		balanceLine=(TextView) this.findViewById(R.id.red_packet_balance_line);
		balanceLine.setBackgroundDrawable(BitmapUtil.drawMemberTop(this, R.drawable.line_dotted));
		balanceNum=(TextView) this.findViewById(R.id.red_packet_balance_num_tv);
		recordsList=(ListView) this.findViewById(R.id.red_packet_records_list);
		// A redPacket of "12" becomes "￥12.00", which fills the red_packet_balance_num format; the
		// span call is given "￥", ".00" and the size 30.
		String balance=String.format(getString(R.string.red_packet_balance_num), "￥"+redPacket+".00");
		balanceNum.setText(StringUtil.setTextSizeSpan(balance, "￥", ".00", 30));
		recordsList.setDivider(null);
		/*返回*/
		ImageView imgBack=(ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				UserRedPacketActivity.this.finish();
			}});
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

	/**
	 * Both tabs switch colours and backgrounds as a pair: the picked one gets tab_bg_select_normal
	 * with 0xff425336 text, the other tab_bg_unselect_press with 0xffaad889. INVISIBLE keeps the
	 * hidden panel's space in the layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.red_packet_balance_tv:
			balanceTv.setBackgroundResource(R.drawable.tab_bg_select_normal);
			balanceTv.setTextColor(0xff425336);
			recordsTv.setBackgroundResource(R.drawable.tab_bg_unselect_press);
			recordsTv.setTextColor(0xffaad889);
			balanceLayout.setVisibility(View.VISIBLE);
			recordsLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.red_packet_records_tv:
			balanceTv.setBackgroundResource(R.drawable.tab_bg_unselect_press);
			balanceTv.setTextColor(0xffaad889);
			recordsTv.setBackgroundResource(R.drawable.tab_bg_select_normal);
			recordsTv.setTextColor(0xff425336);
			balanceLayout.setVisibility(View.INVISIBLE);
			recordsLayout.setVisibility(View.VISIBLE);
			// The fetch runs only until one reply has been parsed; later visits reuse the list
			// already attached.
			if(!isGet){
			showDialog();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The dialog is built lazily; because closeProgress nulls it, each call after a close builds a
	 * fresh one with new listeners. Both the close icon and cancel finish the activity as well as
	 * closing the dialog.
	 */
	private void showDialog() {
		if (loadingDialog == null) {
			loadingDialog = new SolravikLoadingDialog(this,
					R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			TextView loadingTxt = (TextView) loadingDialog
					.findViewById(R.id.load_info_text);
			loadingTxt.setText(StringUtil.getShowText(this));
			ImageView closeIcon = (ImageView) loadingDialog
					.findViewById(R.id.close_dialog_icon);
			closeIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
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
					stop = true;
					mHandler.removeCallbacks(getDetails);
					closeProgress();
					finish();
				}
			});
		}
		loadingDialog.show();
		// Cleared before the thread starts, so closing the dialog at any point after this drops
		// the reply.
		stop = false;
		new Thread(getDetails).start();
	}

	/**
	 * Dismisses and drops the dialog; once it is null a second call does nothing. Exceptions from
	 * dismiss are logged, not thrown.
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

	/**
	 * Caches a row's child views in the row's tag, so getView avoids findViewById when a row is
	 * reused.
	 */
	class HolderView {

		public TextView recordsTitle;
		public TextView recordsDate;
		public TextView recordsAmount;
		private ImageView recordsAmountIcon;
		private TextView recordsBalance;

	}
	
	/**
	 * Wraps the parsed JSON array; there is one row for each array element.
	 */
	class UserRedRecordsAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private JSONArray data;
		
		public UserRedRecordsAdapter(JSONArray data){
			this.data=data;
			inflater=LayoutInflater.from(UserRedPacketActivity.this);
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
		public View getView(int position, View view, ViewGroup parent) {
			
			final HolderView holder;
			// A row is inflated and its holder built only when the list passes no reused view.
			if (view == null) {
				view = inflater.inflate(R.layout.user_red_packet_records_item, null);
				holder = new HolderView();
				holder.recordsTitle= (TextView) view.findViewById(R.id.red_packet_records_title);
				holder.recordsDate=(TextView) view.findViewById(R.id.red_packet_records_date);
				holder.recordsAmount=(TextView) view.findViewById(R.id.red_packet_records_amount);
				holder.recordsBalance=(TextView) view.findViewById(R.id.red_packet_records_balance);
				holder.recordsAmountIcon=(ImageView) view.findViewById(R.id.red_packet_records_amount_status_icon);
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();		
			}
			// Cleared first, so a recycled row shows nothing of the record it showed before. A missing
			// key or wrong type is logged.
			holder.recordsTitle.setText("");
			holder.recordsDate.setText("");
			holder.recordsAmount.setText("");
			holder.recordsBalance.setText("");
			try {
				JSONObject info=data.getJSONObject(position);
				// Only records whose Result is true get text; any other record leaves its row
				// blank after the clearing above.
				boolean result=info.getBoolean("Result");
				if(result){
					holder.recordsTitle.setText(info.getString("Summary"));
					holder.recordsDate.setText(info.getString("Idate"));
					// A FSAmount of "5" shows as the funds_happening_record string followed by
					// "5"; YXAmount is shown the same way after funds_balance_record.
					holder.recordsAmount.setText(getString(R.string.funds_happening_record)+info.getString("FSAmount"));
					holder.recordsBalance.setText(getString(R.string.funds_balance_record)+info.getString("YXAmount"));
					
				}
			} catch (Exception e) {
				Utility.log(TAG, e.getMessage());
			}
			return view;
		}
		
	}
}
