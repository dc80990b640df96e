/*
 * Shows a message list. It first sets up a header with a back button and checks the login state,
 * then fetches page 1 of 20 items on a background task. The flow runs init → GetFindTask →
 * GetHttpData on a worker thread → onPostExecute → AfterData on the UI thread. AfterData binds the
 * returned "Content" array to HotelsFindAdapter. Each row shows a picture and a title, and tapping
 * the picture opens WebviewActivity with that row's LinkUrl.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class MsgActivity extends BaseActivity {
	private static final String TAG = "MsgActivity->";
	/**
	 * Shared by the adapter. HotelsFindAdapter's constructor creates it from the first context it
	 * receives and reuses it afterwards.
	 */
	private LayoutInflater inflater;
	
	AsyncLoader asyncLoader = new AsyncLoader();
	/**
	 * getView uses this to load each row's PicUrl into the row's ImageView.
	 */
	LoadImageSd loadImageSd = new LoadImageSd();
	
	public ProgressDialog pDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android only accepts window features requested before content is set, so this must
		// precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.msg);
		ScreenManager.getScreenManager().pushActivity(this);
		LogUtil.d(TAG, "onCreate");
		init();
	}
	private void init() {
		View v_head = findViewById(R.id.ind_msg);
		TextView tv_head_title = (TextView) v_head
				.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.mine_xiaoxi));

		ImageView imgBackT = (ImageView) v_head
				.findViewById(R.id.img_head_back);
		imgBackT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgBackT.setVisibility(View.VISIBLE);

		// 如果未登陆返回不可进行
		if (!BaseFunction.GetHasLogined(this)) {
			Toast.makeText(this, getString(R.string.mine_hasnot_login),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// The strings are page index "1" and page size "20". doInBackground forwards them to
		// GetHttpData as params[0] and params[1].
		new GetFindTask().execute("1", "20");
	}

	/**
	 * pDialog is not set back to null after dismiss, so only the first call creates and shows the
	 * dialog, and any later call does nothing.
	 */
	public void BeforeData() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}
	}

	/**
	 * Replaced with a new adapter on every successful reply.
	 */
	private HotelsFindAdapter hotelsFindAdapter;

	/**
	 * Success is RespCode "0", and the adapter is then built from "Content". Any other code shows
	 * RespMsg. Bad JSON or a missing key shows the error toast.
	 */
	public void AfterData(String returnMsg) {
		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			// 0：成功
			if (RespCode.equals("0")) {
				JSONArray jsonArray = jsonObject.getJSONArray("Content");
				hotelsFindAdapter = new HotelsFindAdapter(this, jsonArray);
				((ListView) findViewById(R.id.lv_find_list)).setAdapter(hotelsFindAdapter);
			} else {
				String errMsg = jsonObject.getString("RespMsg");
				Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. It starts from HttpManager's base action map and adds
	 * the two paging keys. _url is built only for logging, while the request itself posts the map.
	 * If the post throws, it returns the marker "hosterror" instead of a body.
	 */
	private String GetHttpData(String pageIndex, String pageSize) {
		String result = "";
		Map<String, String> map = HttpManager.GetActionMap(this);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		String _url = HttpManager.GetFullUrl(map);
		Utility.log(TAG + "_url", _url);
		String action = "getArticleList";
		try {
			result = HttpManager.postRequest("http://m.api.example/boutique/hotel.asmx/" + action, map);
			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}
		return result;
	}

	/**
	 * Its params must hold at least two strings, page index then page size. onPreExecute is empty,
	 * so no progress dialog is shown for this fetch.
	 */
	private class GetFindTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpData(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			// Only dismisses a dialog if BeforeData once created one.
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// An empty body and the "hosterror" marker both count as a failed request. Any other
			// text goes to AfterData, which can still reject it as bad JSON.
			if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
				Toast.makeText(MsgActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				AfterData(returnMsg);
			}
		}
	}

	/**
	 * Stored as the row view's tag so that recycled rows skip the findViewById lookups.
	 */
	class HolderView {
		ImageView imgPic;
		TextView tvTitle;
	}
	class HotelsFindAdapter extends BaseAdapter {
		private Context context;
		private JSONArray data = null;

		public HotelsFindAdapter(Context ctx, JSONArray data) {
			if (inflater == null) {
				inflater = LayoutInflater.from(ctx);
			}
			this.data = data;
			this.context = ctx;
		}

		@Override
		public int getCount() {
			// A null array means zero rows.
			return data == null ? 0 : data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null if the JSON array access throws.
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
			// A view that has no holder tag is handled like a new one and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				holderView = new HolderView();
				convertView = inflater.inflate(R.layout.find_img_item, null);
				holderView.imgPic = (ImageView) convertView
						.findViewById(R.id.img_find_img);
				holderView.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_find_title);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			try {
				// Each element is re-parsed from its string form into a JSONObject.
				JSONObject jsonObject = new JSONObject(data.get(position)
						.toString());
				String Title = jsonObject.getString("Title");
				String PicUrl = jsonObject.getString("PicUrl");
				// All three keys are required. If any one is missing, a JSONException is logged
				// and the row is returned without new content, so a recycled view keeps its
				// previous row's text and image.
				String LinkUrl = jsonObject.getString("LinkUrl");

				// An empty PicUrl clears the image view.
				if (!PicUrl.equals("")) {
					loadImageSd.showSdImg(holderView.imgPic, PicUrl);
				} else {
					holderView.imgPic.setImageDrawable(null);
				}
				holderView.tvTitle.setText(Title);
				// The link is kept on the view, so the click handler reads the URL of the row
				// bound at click time, even after the view has been recycled.
				holderView.imgPic.setTag(LinkUrl);
				holderView.imgPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentw = new Intent(MsgActivity.this, WebviewActivity.class);
						intentw.putExtra("webUrl", v.getTag().toString());
						startActivity(intentw);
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
}
