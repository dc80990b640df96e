/*
 * Lets the user review a hotel order. The order details arrive as a JSON string in the "data"
 * extra, a toggle image switches grade between 1 and 0, and submit posts orderId, grade and the
 * text on a new thread. The worker keeps the reply in the data field and signals mHandler with 1
 * when there is no network, a null reply or an exception, and with 2 when a reply arrives. The
 * handler runs on the main thread and, unless stop was set by closing or cancelling the progress
 * dialog, parses the reply and shows a result dialog whose OK goes to XstabActivity.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.json.JSONObject;

public class CommentActivity extends Activity implements View.OnClickListener {
	private SolravikLoadingDialog loadingDialog;
	private TextView commentOrderNumTv;
	private TextView commentHotelNameTv;
	private TextView commentPrizeTv;
	private TextView commentHotelAddressTv;
	private ImageView commentGradeIv;
	private EditText commentContentEt;
	private Button commentBtn;
	
	private Intent mIntent;
	private Bundle extras;
	/**
	 * Set by the dialog's close icon or by cancelling the dialog, cleared at each submit, and
	 * checked by mHandler before it does anything.
	 */
	private boolean stop = false;
	
	private static final String TAG = "CommentActivity";
	private LinearLayout commentLayout;
	/**
	 * Written by the worker thread and read by mHandler only after message 2, so it holds the
	 * reply of the latest submit.
	 */
	private String data = null;
	/**
	 * Starts at 1 and flips between 1 and 0 on each tap of the grade image. It is sent as the
	 * string "1" or "0".
	 */
	private int grade = 1;
	private String orderId = "";
	private String commentContent = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		Utility.log(TAG, "onCreate");
		ScreenManager.getScreenManager().pushActivity(this);

		init();
	}

	private void init() {
		//=========================================
		//标题区
        View v_head = findViewById(R.id.ind_hotel_list);
        TextView tv_head_title = (TextView) v_head.findViewById(R.id.tv_head_title);
        tv_head_title.setText(getString(R.string.hotel_order_details));
        ImageView imgBackT = (ImageView) v_head.findViewById(R.id.img_head_back);
        imgBackT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgBackT.setVisibility(View.VISIBLE);
        //=========================================

		commentLayout = (LinearLayout)findViewById(R.id.comment_layout);
		commentLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));
		commentOrderNumTv = (TextView)findViewById(R.id.comment_order_num);
		commentHotelNameTv = (TextView)findViewById(R.id.comment_hotel_name);
		commentPrizeTv = (TextView)findViewById(R.id.comment_prize);
		commentHotelAddressTv = (TextView)findViewById(R.id.comment_hotel_address);
		commentGradeIv = (ImageView)findViewById(R.id.comment_grade);
		commentContentEt = (EditText)findViewById(R.id.comment_content);
		commentBtn = (Button)findViewById(R.id.comment_submit_btn);
		
		commentGradeIv.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		
		initDate();
		
		ImageView imgBack=(ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

	}
	
	/**
	 * Any exception, including missing extras or a missing key, is only logged. Fields set before
	 * the failing key keep their values, and orderId stays "" if Orderid can't be read.
	 */
	private void initDate(){
		mIntent = this.getIntent();
		extras = mIntent.getExtras();
		try{
			// This local shadows the data field, which is reserved for the server reply.
			String data = extras.getString("data");
			JSONObject orderDetails = new JSONObject(data);
			orderId = orderDetails.getString("Orderid");
			commentOrderNumTv.setText(orderId);
			commentHotelNameTv.setText(orderDetails.getString("HotelName"));
			commentPrizeTv.setText("￥" + orderDetails.getString("CommentBonus"));
			commentHotelAddressTv.setText(orderDetails.getString("HotelAddress"));
		}catch(Exception e){
			Utility.log(TAG, e.getMessage());
		}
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
		switch (v.getId()) {
		case R.id.comment_grade:
			if(grade == 1){
				grade = 0;
				commentGradeIv.setImageResource(R.drawable.switch_tuijian_no);
			}else{
				grade = 1;
				commentGradeIv.setImageResource(R.drawable.switch_tuijian_yes);
			}
			break;
		case R.id.comment_submit_btn:
			commentContent = commentContentEt.getText().toString().trim();
			// A blank entry, including whitespace only since the text is trimmed, is replaced by
			// the default comment string, so the request never carries empty text.
			if(commentContent.equals("")){
				commentContent = getString(R.string.comment_default);
			}
			// Cleared here, before the dialog shows, so a cancel from an earlier attempt does not
			// hide this result while a cancel of this one still does.
			stop = false;
			showProgress();
			new Thread(addComment).start();
			break;
		}
	}
	private void showProgress() {
		// A new dialog is built on each submit. The close icon dismisses it and sets stop, while a
		// back-key cancel sets stop and lets the dialog close itself.
		loadingDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
		TextView loadingTxt = (TextView) loadingDialog.findViewById(R.id.load_info_text);
		loadingTxt.setText(StringUtil.getShowText(this));
		ImageView closeIcon = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop = true;
				closeProgress();
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				stop = true;
			}
		});
		loadingDialog.show();
	}

	/**
	 * Setting the field to null makes repeated calls harmless, because the handler and the close
	 * icon may both call this.
	 */
	void closeProgress() {
		try {
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}catch(Exception e) {
			Utility.log(TAG, e.getMessage());
		}
	}
	
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// When stop is set, the message is dropped completely, so no result or error dialog
			// appears after the user cancelled.
			if (!stop) {
				switch (msg.what) {
				case 1:
					closeProgress();
					EventHandler.showDialogNotDismiss(CommentActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
					break;
				case 2:
					closeProgress();

					try {
						// The reply must be a JSON array whose first object has a boolean Result.
						// A false Result shows a different message but the same OK action, and a
						// parse failure shows the network-error dialog.
						JSONArray jsonArray = new JSONArray(data);
						JSONObject resultObj = jsonArray.getJSONObject(0);
						boolean isSuccess = resultObj.getBoolean("Result");
						if(isSuccess){
							AlertDialog.Builder tDialog = new AlertDialog.Builder(CommentActivity.this);
							tDialog.setTitle(getString(R.string.tips));
							tDialog.setMessage(getString(R.string.comment_success));
							tDialog.setCancelable(false);
							tDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									enterMain();
								}

							});
							tDialog.show();
						}else{
							AlertDialog.Builder tDialog = new AlertDialog.Builder(CommentActivity.this);
							tDialog.setTitle(getString(R.string.tips));
							tDialog.setMessage(getString(R.string.comment_successed));
							tDialog.setCancelable(false);
							tDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									enterMain();
								}

							});
							tDialog.show();
						}
					} catch (Exception e) {
						EventHandler.showDialogNotDismiss(CommentActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
					}
					break;
				}
			}
		}
		
	};
	private Runnable addComment = new Runnable() {

		@Override
		public void run() {
			UserMemberNet userNet = UserMemberNet.getInstance();
			// The connectivity check runs on the worker thread, and its outcome reaches the UI
			// only through mHandler.
			if(NetworkManager.noNetworking(CommentActivity.this)){
				mHandler.sendEmptyMessage(1);
			}else{
				try {
					data = userNet.addComment(orderId, "" + grade, commentContent);
					if(data == null){
						mHandler.sendEmptyMessage(1);
					}else{
						mHandler.sendEmptyMessage(2);
					}
				}catch(Exception e) {
					mHandler.sendEmptyMessage(1);
				}
			}
		}
		
	};
	/**
	 * Starts XstabActivity with fixed defaults (the beijing string, and "1" for both city and
	 * province ID). It then finishes this screen and asks ScreenManager to finish the registered
	 * activities.
	 */
	private void enterMain() {
		mIntent = new Intent(this, XstabActivity.class);
		Bundle extras = new Bundle();
		extras.putString("hotelName", "");
		extras.putString("cityName", getString(R.string.beijing)); // 所在位置
		extras.putString("cityId", "1"); // 城市ID
		extras.putString("provinceId", "1"); // 省份ID
		mIntent.putExtras(extras);
		startActivity(mIntent);
		this.finish();
		ScreenManager.getScreenManager().exitAllActivity();
	}
}
