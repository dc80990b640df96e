/*
 * Shows a member's points history as a paged list. GetJifenTask fetches each page: it posts the
 * card, token, pageIndex and pageSize from a background thread via GetHttpData and hands the reply
 * to AfterData on the main thread. AfterData builds the list and adapter from page 1 and appends
 * later pages to the same array, advancing pageIndex only while full pages keep arriving. A scroll
 * listener starts the next fetch when the list comes to rest on its last row. pageIndex,
 * loadFinished and onlyOnce guard that fetch so only one request runs at a time and none follows a
 * short page.
 */
package com.solravik.xs.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class UserJFDetailsActivity extends BaseActivity {
	private static final String TAG = "UserJFDetailsActivity->";

    private ListView lvJifen; // 列表
    private LayoutInflater inflater; 
    private LayoutInflater inflater_foot; 
    /**
     * 1-based page number sent with the next request; AfterData increments it after each full
     * page.
     */
    private int pageIndex = 1;
    /**
     * Rows per page; a reply with fewer rows marks the end of the data.
     */
    private int pageSize = 20; 
    public ProgressDialog pDialog;
    private HotelsFindAdapter hotelsFindAdapter;
    /**
     * Every row loaded so far; later pages are appended into this same array, which the adapter
     * also holds, so notifyDataSetChanged is enough to show them.
     */
    private JSONArray jsonArrayJifen;
    private RelativeLayout inquiringMoreLayout; //尾部调出  提示加载的View
    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * Set once a short page arrives; from then on, reaching the bottom fetches nothing more.
     */
    private boolean loadFinished = false; // 更多 
    private boolean onlyOnce = true; // false while a next page is being fetched
    private int lastVisibleItemPosition=0;
    
    AsyncLoader asyncLoader = new AsyncLoader();
    LoadImageSd loadImageSd = new LoadImageSd();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);

        setContentView(R.layout.user_jf_details);
		ScreenManager.getScreenManager().pushActivity(this);
		LogUtil.d(TAG, "onCreate");

		init(); // 初始化事件
	}

	/** 初始化 */
	private void init() {
		 // 增加头部 
        View v_head = this.findViewById(R.id.ind_money); // 头部布局
		TextView tv_head_title = (TextView)v_head.findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.user_jifen_minxi)); // 设置头字
        ImageView imgBackT = (ImageView)v_head.findViewById(R.id.img_head_back);
        imgBackT.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				UserJFDetailsActivity.this.finish();
			}
        });
        imgBackT.setVisibility(View.VISIBLE);
        
        // 初始化lv
        lvJifen = (ListView) findViewById(R.id.lv_jifen);
        // The first fetch starts at once with pageIndex 1.
        GetJifenTask getJifenTask = new GetJifenTask();
		getJifenTask.execute();
		
		// 设置滑动监听
		lvJifen.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
				scrollFlag = false;
				
					//判断滚动到底部   当最后一条项的index等于项目总长度-1时 即可加载更多。
				if (lvJifen.getLastVisiblePosition() == (lvJifen.getCount() - 1)) {
					// pageIndex stays 1 until the first page comes back full. After a short page,
					// loadFinished blocks further requests; onlyOnce blocks a second one while one runs.
					if(pageIndex > 1 && !loadFinished && onlyOnce){
						// Cleared here and set back in onPostExecute whatever the outcome.
						onlyOnce = false;
						GetJifenTask getJifenTask = new GetJifenTask();
						getJifenTask.execute();
						
					}
				}
	            //判断滚动到顶部
	            if(lvJifen.getFirstVisiblePosition() == 0){ // 顶部
	            }
				break;
				// 当手指正在屏幕上滑动，并且手指没有离开屏幕
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrollFlag = true;
				break;
				// 由于前一个fling动作，视图正继续滚动 ，并且手指已经离开屏幕
				case OnScrollListener.SCROLL_STATE_FLING:
				scrollFlag = false;
				break;
				}
				}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Records the first visible position only when it has changed.
				if (firstVisibleItem > lastVisibleItemPosition) {
				} else if (firstVisibleItem < lastVisibleItemPosition) {
				} else {
					return;
				}
				lastVisibleItemPosition = firstVisibleItem;
				
			}
			});
		
        // 尾部加入进度
        inflater_foot = LayoutInflater.from(UserJFDetailsActivity.this);
        View inquiresMoreView = inflater_foot.inflate(R.layout.inquires_more_hotels, null);
        this.inquiringMoreLayout = (RelativeLayout)inquiresMoreView.findViewById(R.id.inquires_more_layout);
        // The footer counts in the ListView's getCount, so at the bottom the footer is the last
        // visible position the scroll check compares against.
        lvJifen.addFooterView(inquiresMoreView);
        
	}
	
	
   /** 请求前执行 */
    public void BeforeData(){
		// 提示加载框
		if(pDialog == null){ 
			// Built and shown only while pDialog is null; dismissing it does not clear the field,
			// so only the first request shows this dialog.
			pDialog = new ProgressDialog(this);
	        pDialog.setMessage(getString(R.string.loading)); 
	        pDialog.show();
		}
	}
    
	/** 分析返回数据 */
    public void AfterData(String returnMsg){
		try {
			// A reply that is not a JSON object, or lacks RespCode or UserPoint, falls to the
			// catch and shows the generic result-error toast.
			JSONObject jsonObject = new JSONObject(returnMsg);
			// 获取数据成功
			if(jsonObject.getString("RespCode").equals("0")){
				// 拼装数据到List
				if(pageIndex == 1){
					jsonArrayJifen = jsonObject.getJSONArray("UserPoint");
					hotelsFindAdapter = new HotelsFindAdapter(UserJFDetailsActivity.this,jsonArrayJifen);
					lvJifen.setAdapter(hotelsFindAdapter);
					// 获取到数据数量判断是否还有开放
					int int_count = jsonArrayJifen.length();
					if(int_count < pageSize){ 
						inquiringMoreLayout.setVisibility(View.GONE);
						loadFinished = true;
					}else{ 
						inquiringMoreLayout.setVisibility(View.VISIBLE);
						loadFinished = false;
						pageIndex++;
					}
				}else{
					// Later pages are appended and the total is compared with pageSize times
					// pageIndex: 20 then 20 rows give 40, not below 40, so pageIndex becomes 3; a
					// third page of 5 gives 45, below 60, so loading ends.
					int int_count = jsonArrayJifen.length();
					if(int_count > 0){
						JSONArray tempArray = jsonObject.getJSONArray("UserPoint");
						for(int i=0;i<tempArray.length();i++){
							jsonArrayJifen.put(tempArray.getJSONObject(i));
						}
						// 获取到数据数量所有判断是否还能加载下一页
						if(jsonArrayJifen.length() < pageSize * pageIndex){ // 总数不是 pageSize的整数倍
							inquiringMoreLayout.setVisibility(View.GONE);
							loadFinished = true;
						}else{
							inquiringMoreLayout.setVisibility(View.VISIBLE);
							loadFinished = false;
							pageIndex++;
						}
						hotelsFindAdapter.notifyDataSetChanged();  // 重新调起BaseAdapter方法
					}
				}
				
			}else{
				// 提示获取数据问题
				Toast.makeText(this, jsonObject.getString("RespMsg"), 3000).show();
			}
		}catch(Exception e){
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
	}
	
    
	@Override
	protected void onDestroy() {
		// A dialog still up when the screen goes would leak its window.
		if(pDialog != null){ pDialog.dismiss(); }
		super.onDestroy();
	}

    /** 异步加载获取请求数据 数据 */
	private class GetJifenTask extends AsyncTask<String,Void,String>{
		
		/** 提示加载框 **/
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog is up before the
			// request is sent.
			BeforeData();
		}

		/** 服务端取得数据 **/
		protected String doInBackground(String... params) {
			// Runs on a worker thread and reads pageIndex and pageSize as they stand when it
			// starts.
			return GetHttpData();
		}

		/** 根据返回的数据执行操作 **/
		protected void onPostExecute(String returnMsg) {
			if(pDialog != null){ pDialog.dismiss(); }
			// Re-enabled on every outcome; a failure leaves pageIndex and loadFinished unchanged,
			// so scrolling to the bottom again retries a later page, but a failed first page keeps
			// pageIndex at 1 and the scroll guard then never fires.
			onlyOnce = true;
			// GetHttpData returns "hosterror" when the request throws; an empty reply is handled
			// the same way.
			if(returnMsg.equals("hosterror") || returnMsg.equals("")){
				// 显示提示信息
				Toast.makeText(UserJFDetailsActivity.this, getString(R.string.result_error), 3000).show();				
			}else{
				AfterData(returnMsg);
			}

		}
	}
	
	
	/**
	 * Runs on the task's worker thread; returns the raw reply body, or "hosterror" if building or
	 * sending the request throws.
	 */
	private String GetHttpData() {
		String user_url = HttpManager.NEW_URL_USER + "GetUserPointDetail";
		String result;

		Map<String, String> map = HttpManager.GetActionMap(this);
		
		try {
			String restCard = App.accountinfo.userRestCard;
			String userToken = BaseFunction.GetUserToken(this);
			// In test-account mode the stored test card and token replace the signed-in user's.
			if(App.testOpenAccount){
				restCard = App.testRestCard;
				userToken = App.testUserToken;
			}
			map.put("restCard", restCard);
			map.put("userToken", userToken);
			map.put("pageIndex", pageIndex + "");
			map.put("pageSize", pageSize + "");
			
			// 仅记录地址，不记录含令牌的参数
			Utility.log(TAG + "_url", user_url);
			result = HttpManager.postRequest(user_url, map);
		
			Utility.log(TAG + "_result", result);
			
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}

		return result;
	}

	
	/** 积分明细列表适配器 */
	class HotelsFindAdapter extends BaseAdapter{

		private JSONArray data = null;
		private Context context;

		public HotelsFindAdapter(Context ctx,JSONArray data){
			// Fills the activity's shared inflater field only if no earlier adapter has already
			// done so.
			if(inflater == null){ 
				inflater = LayoutInflater.from(ctx);
			}
			this.data = data;
			this.context = ctx;
		}

		@Override
		public int getCount() {
			// A null array yields an empty list in place of an exception.
			return data == null ? 0 : data.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			HolderView holder;
			// Rows without a cached holder are inflated fresh; the others reuse the views stored
			// in their tag.
			if (view == null || view.getTag() == null) {
				holder = new HolderView();
				view = inflater.inflate(R.layout.user_jfmx_item, null);
				holder.tvOPType = (TextView)view.findViewById(R.id.tv_jfmx_optype);
				holder.tvFSPoint = (TextView)view.findViewById(R.id.tv_jfmx_fspoint);
				holder.tvYXPoint = (TextView)view.findViewById(R.id.tv_jfmx_yxpoint);
				holder.tvOPTime = (TextView)view.findViewById(R.id.tv_jfmx_optime);
				
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();
			}
			try {
				// Copies the element into a new JSONObject by reparsing its string form; a missing
				// key throws and is logged, so a recycled row keeps the text it showed before.
				JSONObject record = new JSONObject(data.get(position).toString());  // object转 json
				String OPType = record.getString("OPText");
				String FSPoint = record.getString("FSPoint");
				String YXPoint = record.getString("YXPoint");
				String OPTime = record.getString("OPTime");
				holder.tvOPType.setText(OPType);
				// FSPoint must be an integer string: positive values show green with a plus sign
				// ("15" gives "+15"), while zero and negatives show black as sent ("-10" stays
				// "-10").
				int i_point = Integer.parseInt(FSPoint);
				if(i_point > 0){
					holder.tvFSPoint.setTextColor(getResources().getColor(R.color.green_index));
					holder.tvFSPoint.setText("+"+FSPoint);
				}else{
					holder.tvFSPoint.setTextColor(getResources().getColor(R.color.black));
					holder.tvFSPoint.setText(FSPoint);
				}
				
				holder.tvYXPoint.setText("余额："+YXPoint);
				holder.tvOPTime.setText(OPTime);
	
			} catch (JSONException e) {
				Utility.log(TAG, e.toString());
			} catch(OutOfMemoryError e){ 
			   Utility.log(TAG, e.toString());
			}
			return view;
		}
		
	}
	
	/**
	 * Per-row cache of the item layout's four text views.
	 */
	class HolderView {
		TextView tvOPType;
        TextView tvFSPoint;
        TextView tvYXPoint;
        TextView tvOPTime;
	}
}
