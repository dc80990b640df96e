/*
 * Shows a two-tab city picker: a grid of hot-city images and a list of areas, each holding
 * tappable city names. On creation, the radio group is wired to swap the two panels, and
 * GetHotTask is started. Its reply goes to AfterData, which fills the grid and only then starts
 * GetAllTask, whose reply fills the list through AfterDataAll. So the full list loads only after
 * the hot-city reply succeeds. Tapping any city opens HotelListActivity with that city's CityID,
 * and the back key asks before shutting the app down.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.solravik.xs.util.BamAutoLineView;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends BaseActivity {
	
	private static final String TAG = "CityActivity->";
	/**
	 * Both adapters are rebuilt from scratch whenever a reply arrives; the activity keeps only the
	 * latest one.
	 */
	private HotelsCityAdapter hotelsCityAdapter = null;
	private HotelsAllAdapter hotelsAllAdapter = null;
	/**
	 * Created lazily by the first HotelsCityAdapter and then shared by later instances; inflater2
	 * plays the same role for HotelsAllAdapter.
	 */
	private LayoutInflater inflater = null;
	private LayoutInflater inflater2 = null;
	private GridView gvCity;
	private ListView lv_all;
	private LinearLayout line_hot, line_all;

	/**
	 * Only BeforeData creates this, and only once; both tasks dismiss it if it exists, so it stays
	 * null when BeforeData is not called.
	 */
	public ProgressDialog pDialog = null;

	AsyncLoader asyncLoader = new AsyncLoader();
	LoadImageSd loadImageSd = new LoadImageSd();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this call
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.city);
		ScreenManager.getScreenManager().pushActivity(this);
		LogUtil.d(TAG, "onCreate");
		init();
	}

	private void init() {
		TextView tv_head_title = (TextView) findViewById(R.id.ind_city)
				.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.tabs_city));

		RadioGroup rdgHot = (RadioGroup) findViewById(R.id.rdg_city_hot);

		RadioButton rdiHot = (RadioButton) findViewById(R.id.rdi_city_hot);
		RadioButton rdiAll = (RadioButton) findViewById(R.id.rdi_city_all);

		line_hot = (LinearLayout) findViewById(R.id.line_city_hot);
		line_all = (LinearLayout) findViewById(R.id.line_city_all);

		// A transparent button drawable hides the radio circles, so the two buttons read as tab
		// headers.
		rdiHot.setButtonDrawable(android.R.color.transparent);
		rdiAll.setButtonDrawable(android.R.color.transparent);

		// The tags, not the view ids, decide which panel the listener shows.
		rdiHot.setTag("hot");
		rdiAll.setTag("all");

		rdgHot.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				RadioButton tempButton = (RadioButton) CityActivity.this
						.findViewById(checkedId);

				// Any tag other than "hot" counts as the all tab, so exactly one of the two panels
				// is visible after each check change.
				if (tempButton.getTag().toString().equals("hot")) {
					line_hot.setVisibility(View.VISIBLE);
					line_all.setVisibility(View.GONE);
				} else {
					line_hot.setVisibility(View.GONE);
					line_all.setVisibility(View.VISIBLE);

				}

				Utility.log(TAG + "-checkId", checkedId + ",tag:"
						+ tempButton.getTag() + "," + tempButton.getText());
			}
		});

		gvCity = (GridView) findViewById(R.id.gv_city_remen);

		lv_all = (ListView) findViewById(R.id.lv_city_all);

		// Only the hot-city request starts here; the full list is chained from AfterData.
		GetHotTask getHotTask = new GetHotTask();
		getHotTask.execute();

	}

	/**
	 * Guarded by the null check, so repeated calls never stack a second dialog.
	 */
	public void BeforeData() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}
	}

	public void AfterData(String returnMsg) {

		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			String strRespCode = jsonObject.getString("RespCode");
			// A RespCode of "0" is the only success case; any other code shows the server's
			// RespMsg, and the all-cities request is never started.
			if (strRespCode.equals("0")) {
				JSONArray jsonArray = jsonObject.getJSONArray("City");

				hotelsCityAdapter = new HotelsCityAdapter(this, jsonArray);

				gvCity.setAdapter(hotelsCityAdapter);

				// Starting the second request here keeps the two requests strictly in order, one
				// at a time.
				GetAllTask getAllTask = new GetAllTask();
				getAllTask.execute();
			} else {
				Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			// A reply that is not JSON, or that lacks RespCode, City or RespMsg, ends up here as a
			// generic error toast.
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. It builds the request parameters from
	 * HttpManager.GetActionMap, logs the URL HttpManager.GetFullUrl derives from them, and posts
	 * the same map to the getHotCity action.
	 */
	private String GetHttpData() {
		String result = "";
		Map<String, String> map = HttpManager.GetActionMap(this);
		String _url = HttpManager.GetFullUrl(map);
		Utility.log(TAG + "_url", _url);

		String action = "getHotCity";

		try {
			result = HttpManager.postRequest("http://m.api.hotels.example/boutique/hotel.asmx/" + action, map);
			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			// Any network failure is turned into the "hosterror" marker, which onPostExecute
			// checks instead of catching an exception.
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}
		return result;
	}

	public void AfterDataAll(String returnMsg) {

		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			String strRespCode = jsonObject.getString("RespCode");
			if (strRespCode.equals("0")) {
				// Each Area entry is one row of the list; HotelsAllAdapter expects AreaName and
				// City inside it.
				JSONArray jsonArray = jsonObject.getJSONArray("Area");

				hotelsAllAdapter = new HotelsAllAdapter(this, jsonArray);

				lv_all.setAdapter(hotelsAllAdapter);

			} else {
				Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same as GetHttpData but posts to getAllCity; both share the "hosterror" failure marker.
	 */
	private String GetHttpDataAll() {
		String result = "";
		Map<String, String> map = HttpManager.GetActionMap(this);
		String _url = HttpManager.GetFullUrl(map);
		Utility.log(TAG + "_url", _url);

		String action = "getAllCity";

		try {
			result = HttpManager.postRequest("http://m.api.hotels.example/boutique/hotel.asmx/" + action, map);
			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Returning true consumes the back key, so the activity is not finished by default; the
		// exit dialog decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog(this);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void exitDialog(final Activity act) {
		new AlertDialog.Builder(act)
				.setTitle(act.getString(R.string.exit_alert_msg))
				.setMessage(act.getString(R.string.sure_exit_solravik))
				.setPositiveButton(act.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton(act.getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The exit steps run in order: set the flag, send the task to the
								// back, delete cached and downloaded files, close every activity
								// tracked by ScreenManager, then end the process.
								App.checkVersion = true;
								act.moveTaskToBack(false);
								App.deleteCacheFile();
								App.delAPK();
								ScreenManager.getScreenManager().exitAllActivity();
								System.exit(0);
							}
						}).show();
	}

	/**
	 * Takes no parameters; it only moves GetHttpData off the UI thread and hands the reply to
	 * AfterData on the UI thread.
	 */
	private class GetHotTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpData();
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// An empty reply or the "hosterror" marker means no usable data, so AfterData is
			// skipped and only a toast is shown.
			if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
				Toast.makeText(CityActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				AfterData(returnMsg);
			}
		}
	}

	/**
	 * Mirrors GetHotTask but routes the reply to AfterDataAll.
	 */
	private class GetAllTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpDataAll();
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
				Toast.makeText(CityActivity.this,
						getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				AfterDataAll(returnMsg);
			}
		}
	}

	/**
	 * Backs the hot-city grid. Each entry of the City array becomes one full-width image cell, 460
	 * px tall, that opens the hotel list for its CityID.
	 */
	class HotelsCityAdapter extends BaseAdapter {
		private JSONArray data = null;
		private Context context = null;
		/**
		 * Shared across getView calls, so the OutOfMemoryError retry reloads the URL of the last
		 * cell that read one.
		 */
		private String imgUrl = "";

		public HotelsCityAdapter(Context ctx, JSONArray data) {
			if (inflater == null)
				inflater = LayoutInflater.from(ctx);
			this.data = data;
			this.context = ctx;
		}

		@Override
		public int getCount() {
			// A null array yields an empty grid rather than an exception.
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
			ImageView iv;
			if (convertView == null) {
				iv = new ImageView(context);
				iv.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 460));
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setPadding(6, 6, 6, 6);

			} else {
				iv = (ImageView) convertView;
			}

			try {
				JSONObject jsonObject = data.getJSONObject(position);
				imgUrl = jsonObject.getString("Img");
				String CityID = jsonObject.getString("CityID");

				// An empty Img clears the drawable, so a recycled cell does not keep showing the
				// previous city's picture.
				if (!imgUrl.equals("")) {
					loadImageSd.showSdImg(iv, imgUrl);
				} else {
					iv.setImageDrawable(null);
				}
				// The CityID travels in the view's tag, so one listener shape serves every cell;
				// e.g. an entry with CityID "12" starts HotelListActivity with the extra
				// CityID="12".
				iv.setTag(CityID);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(CityActivity.this,
								HotelListActivity.class);
						intent.putExtra("CityID", view.getTag().toString());
						startActivity(intent);
					}
				});

			} catch (JSONException e) {
				Utility.log(TAG, e.getMessage());
			} catch (OutOfMemoryError e) {
				Utility.log(TAG, e.getMessage());
				loadImageSd.showSdImg(iv, imgUrl);
			}

			return iv;
		}
	}

	class HolderView {
		ImageView imgPic;
	}

	/**
	 * Backs the all-cities list. Each Area entry becomes one row with its AreaName as a heading
	 * and one tappable text view per city laid out in a BamAutoLineView.
	 */
	class HotelsAllAdapter extends BaseAdapter {
		private JSONArray data = null;
		private Context context = null;

		public HotelsAllAdapter(Context ctx, JSONArray data) {
			if (inflater2 == null)
				inflater2 = LayoutInflater.from(ctx);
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
			HolderViewT holder = null;

			// A row without a holder tag was not built by this adapter, so it is inflated again
			// instead of being cast.
			if ((convertView == null) || (convertView.getTag() == null)) {
				holder = new HolderViewT();

				convertView = inflater2.inflate(R.layout.city_tv_item, null);

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_city_item_pro);

				holder.bamCity = (BamAutoLineView) convertView
						.findViewById(R.id.bam_city_list);

				convertView.setTag(holder);

			} else {
				holder = (HolderViewT) convertView.getTag();
			}

			try {
				JSONObject jsonObject = new JSONObject(data.get(position)
						.toString());

				String Title = jsonObject.getString("AreaName");

				holder.tvName.setText(Title);

				// Reading City through getString and reparsing it accepts both a nested array and
				// a string that holds one.
				JSONArray jsonArray = new JSONArray(jsonObject.getString("City"));

				// Recycled rows still hold the previous area's cities, so they are cleared before
				// the new ones are added.
				holder.bamCity.removeAllViews();

				// For an area whose City array has two entries, this adds two inflated items. Each
				// shows its CityName and carries its CityID as the tag for the click handler.
				for (int i = 0; i < jsonArray.length(); i++) {

					View i_view = CityActivity.this.getLayoutInflater()
							.inflate(R.layout.city_all_tv_item, null);
					TextView tv_item = (TextView) i_view
							.findViewById(R.id.tv_city_all_item);

					tv_item.setText(jsonArray.getJSONObject(i).getString(
							"CityName"));
					tv_item.setTag(jsonArray.getJSONObject(i)
							.getString("CityID"));
					tv_item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(CityActivity.this,
									HotelListActivity.class);
							intent.putExtra("CityID", view.getTag().toString());
							startActivity(intent);
						}
					});

					holder.bamCity.addView(i_view);
				}

			} catch (JSONException e) {
				// A malformed area leaves the row with whatever was set before the failure, such
				// as the title, but no further cities.
				Utility.log(TAG, e.toString());
			} catch (OutOfMemoryError e) {
				Utility.log(TAG, e.toString());
			}

			return convertView;
		}
	}

	/**
	 * Caches the two child views of a list row, so a recycled row skips the findViewById lookups.
	 */
	class HolderViewT {
		BamAutoLineView bamCity;
		TextView tvName;
	}
}
