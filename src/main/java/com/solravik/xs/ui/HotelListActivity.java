/*
 * Shows a scrolling list of hotels loaded from a remote service in pages of pageSize, with a "load
 * more" footer bar. init copies the intent extras into the query fields and starts a
 * GetHotelsTask. The task shows a dialog through BeforeData, runs GetHttpData off the main thread,
 * then hands the reply to AfterData, which either builds the adapter for page 1 or appends the
 * next page to jsonArrayHotels. pageIndex, loadFinished and onlyOnce are shared by AfterData, the
 * task and the scroll listener, and together decide whether reaching the bottom starts another
 * request. HotelsAdapter binds each hotel JSON object to a row through HolderView.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 
 * 酒店列表页面;
 *
 */
public class HotelListActivity extends BaseActivity{
	
	private String 		    TAG="HotelListActivity->";
	/**
	 * Set lazily by the first HotelsAdapter and then shared by every row that getView inflates.
	 */
	private LayoutInflater inflater;
    private LayoutInflater inflater_foot;
	private TextView       tv_head_title;
	
	/**
	 * Created once by BeforeData and never set back to null, so the loading dialog only appears
	 * for the first request; later page loads run with no dialog.
	 */
	public ProgressDialog  pDialog;
	
	//列表、查询结果背景;
	private ListView       lvHotelList;
	private LinearLayout   line_msg_none;
	
	
	//浮动加载更多栏;
	private RelativeLayout  inquiringMoreLayout;       
	private ProgressBar     inquiresMoreBar;           
	private ProgressBar     pgb_more_left;
	private TextView        inquiresMoreText;          
	private TextView        inquiringCutLine;          
	private TextView        inquiringMoreText;  
	
	//Intent, 获取活动传递过来的参数;
	private Intent 		   mIntent;
	
	//主题ID们;
	private String 			themeIDS="";
	//城市ID;
	private String 			cityId="";
	//城市区域ID;
	private String 			restcard="";
	//入住、离店时间;
	private String 			sdate="";
	private String 			edate="";
	//价格区域;
	private String 			minPrice="";
	private String		 	maxPrice="";
	//查询用关键字;
	private String 			keys="";
	//酒店星级;
	private String 			hotelclass="";
	//标签ID;
	private String          tagID="";
	//排序字段;
	private String 		   sortBy="";
	//排序方向;
	private String 		   sortDir="";
	//页码;
	private int 		   pageIndex=1;
	//每页数量;
	private int 		   pageSize=20;
	
	private boolean        scrollFlag = false;                 // 滚动标记;
	/**
	 * Set true when a reply leaves the list short of a whole page; the scroll listener then stops
	 * asking for more.
	 */
	private boolean        loadFinished =false;                // 是否加载完成;
	private boolean        onlyOnce = true;                    
	private int            lastVisibleItemPosition = 0;	       // 标记上次滑动位置;
	
	
	//酒店列表;
	private JSONArray 		   jsonArrayHotels;
	/**
	 * Built once for page 1 around jsonArrayHotels; later pages append to that same array and only
	 * notify this adapter.
	 */
	private HotelsAdapter      hotelsAdapter;
	
	//返回箭头，判断从哪个页面跳转过来的;
	private String 			   activity_from="";
	
	
	//异步图片加载类;
	AsyncLoader     asyncLoader   = new AsyncLoader();
	/**
	 * Used by getView to show each hotel's logo from its URL.
	 */
	LoadImageSd     loadImageSd   = new LoadImageSd();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title bar is removed before setContentView, since window features cannot be
		// requested once content is set; the layout supplies its own header.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_list);
		ScreenManager.getScreenManager().pushActivity(this);
		LogUtil.d(TAG, "onCreate");
		
		init();
	}
	
	
	/**
	 * Wires the header, reads the extras into the query fields, starts the first page load, then
	 * attaches the scroll listener and the footer bar.
	 */
	private void init() {
		
		//1.0 头部栏
		View v_head = this.findViewById(R.id.ind_hotel_list);
		tv_head_title = (TextView) v_head.findViewById(R.id.tv_head_title);
		//返回键;
		ImageView imgBack = (ImageView) v_head.findViewById(R.id.img_head_back);
		imgBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Coming from "index" reopens XstabActivity before closing; from anywhere else the
				// list just closes.
				if(activity_from.equals("index"))
				{
					Intent intent= new Intent(HotelListActivity.this, XstabActivity.class);
					startActivity(intent);
					finish();
				}else
				{
					finish();
				}
			}
			
		});
		imgBack.setVisibility(View.VISIBLE);
		
		lvHotelList = (ListView) this.findViewById(R.id.lv_hotel_list);
		line_msg_none = (LinearLayout) this.findViewById(R.id.line_list_none);
		
		//2.0 获取活动传递过来的参数;
		mIntent = getIntent();
		if(mIntent!=null){
	  	  	Bundle extras =mIntent.getExtras();
	  	  	//城市;
	  	  	if(extras.containsKey("CityID")){
	  	  		cityId =extras.getString("CityID");
	  	  	}
	  	  	//主题ID;
	  	  	if(extras.containsKey("ThemeID")){
	  	  		themeIDS = extras.getString("ThemeID");
	  	  	}
	  	  	
	  	  	//标签ID;
	  	  	if(extras.containsKey("TagID")){
	  	  		tagID = extras.getString("TagID");
	  	  	}
	  	  	
	  	  	//keyword查询关键字;
	  	  	if(extras.containsKey("keys")){
	  	  		keys = extras.getString("keys");
	  	  		if(!keys.equals("")){
	  	  			tv_head_title.setText(keys);
	  	  		}
			}
	  	  	
	  	  	//Title标题;
  	  		if(extras.containsKey("title")){
  	  			// Read after keys, so a non-empty title replaces the keyword as header text; a
  	  			// successful reply later overwrites both with its own title.
  	  			String title = extras.getString("title");
	  	  		if(!title.equals("")){
	  	  			tv_head_title.setText(title);
	  	  		}
			}
  	  	
	  	  	//判断从哪个页面跳转过来的,返回时根据情况;
  	  		if(extras.containsKey("from")){
  	  			activity_from = extras.getString("from");
			}
		}
		//3.0 加载酒店列表
		GetHotelsTask getHotelsTask = new GetHotelsTask();
		// The task's reply is posted to the main thread, so AfterData, which calls setAdapter,
		// runs only after init returns and the footer below is already attached.
		getHotelsTask.execute();
		
		
		//酒店列表触屏事件，如果滑动停止时到最底部,就加载更多
		lvHotelList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// 当不滚动时;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						scrollFlag = false;
						// ListView counts the footer bar as a row, so the last visible position
						// equals getCount()-1 once the load-more bar scrolls into view.
						// pageIndex>1 holds only after page 1 came back full, for example 20
						// hotels with pageSize 20.
						if (lvHotelList.getLastVisiblePosition() == (lvHotelList
								.getCount() - 1)&& pageIndex>1 && !loadFinished && onlyOnce) {
							// onlyOnce blocks a second request while one is running; it is set
							// back to true when that request's reply comes back, whatever it holds.
							onlyOnce = false;
							//加载下一页;
							GetHotelsTask getHotelsTask=new GetHotelsTask();
							getHotelsTask.execute();
							
						}
	
						if (lvHotelList.getFirstVisiblePosition() != 0) {
							lvHotelList.getFirstVisiblePosition();
						} 
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						scrollFlag = true;
						
						
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						scrollFlag = false;
						
						break;
				}
	
			}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
		
		inflater_foot = LayoutInflater.from(this);        
	    // The footer is inflated without a parent and added to the list as its last row, where it
	    // serves as the load-more bar.
	    View inquiresMoreView = inflater_foot.inflate(R.layout.inquires_more_hotels,null);   
	    inquiringMoreLayout = (RelativeLayout)inquiresMoreView.findViewById(R.id.inquires_more_layout);
	    //添加浮动加载更多条;
	    lvHotelList.addFooterView(inquiresMoreView);
		
	}
	
	
	/**
     * 加载数据前显示提示框
     */
	public void BeforeData()
	{
		// Shows the dialog only while pDialog is still null, which holds just for the first load.
		if(pDialog==null)
		{
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}
	}	
	
	/**
	 * 解析返回数据，刷新酒店列表
	 * @param returnMsg
	 */
	public void AfterData(String returnMsg)
	{
		
		 try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			// RespCode "0" means success; any other code shows the service's RespMsg instead. A
			// missing key or malformed JSON falls to the catch and shows the generic error.
			if(jsonObject.getString("RespCode").equals("0"))
			{	
				//修改标题;
				tv_head_title.setText(jsonObject.getString("title"));
				//初次加载;
				if(pageIndex==1)
				{
					// Page 1 replaces the array and the adapter outright, so any earlier rows are
					// dropped.
					jsonArrayHotels = jsonObject.getJSONArray("Content");
					hotelsAdapter = new HotelsAdapter(this, jsonArrayHotels);  
		   	  	    lvHotelList.setAdapter(hotelsAdapter);
					int int_hotels = jsonArrayHotels.length();
					Utility.log("_nums1","page:"+pageIndex+"nums:"+int_hotels);
					
					// A short page ends paging: 7 hotels hide the bar and set loadFinished, while
					// 20 keep the bar and move pageIndex to 2 for the next request.
					if(int_hotels<pageSize)
					{
						inquiringMoreLayout.setVisibility(View.GONE);
						loadFinished=true;
					}else
					{
						inquiringMoreLayout.setVisibility(View.VISIBLE);
						loadFinished=false;
						pageIndex++;
					}
					//判断数组长度，是否显示数据
					if(int_hotels==0){
						// An empty first page swaps the list for the "none" message.
						line_msg_none.setVisibility(View.VISIBLE);
						lvHotelList.setVisibility(View.GONE);
					}else
					{
						line_msg_none.setVisibility(View.GONE);
						lvHotelList.setVisibility(View.VISIBLE);
					}
					
				}else
				{
					// Here int_hotels counts the hotels already in the list before this page is
					// appended, not the size of the new page.
					int int_hotels = jsonArrayHotels.length();
					Utility.log("_nums2","page:"+pageIndex+"nums:"+int_hotels);
					//如果有数据，就追加到当前数组
					if(int_hotels>0)
					{
						JSONArray moreArray = jsonObject.getJSONArray("Content");
						for (int i = 0; i < moreArray.length(); i++) {
							jsonArrayHotels.put(moreArray.getJSONObject(i));
						}
						Utility.log("_nums3","page:"+pageIndex+"nums:"+int_hotels);
						
						//追加后总数不足整页，说明已加载完;
						if(jsonArrayHotels.length()<pageSize*pageIndex)
						{
							// The total is checked against whole pages: at pageIndex 2 with
							// pageSize 20, 20 earlier hotels plus 13 new give 33, below 40, so
							// paging ends; 40 would advance pageIndex to 3.
							inquiringMoreLayout.setVisibility(View.GONE);
							loadFinished=true;
						}
						else
						{
							inquiringMoreLayout.setVisibility(View.VISIBLE);
							loadFinished=false;
							pageIndex++;
						}
						// The adapter holds this same array, so notifying it is enough to show the
						// appended rows.
						hotelsAdapter.notifyDataSetChanged();
						onlyOnce = true;
						Utility.log("_nums4","page:"+pageIndex+"nums:"+int_hotels);
					}
					//判断数组长度，是否显示数据
					if(int_hotels==0){
						line_msg_none.setVisibility(View.VISIBLE);
						lvHotelList.setVisibility(View.GONE);
					}else
					{
						line_msg_none.setVisibility(View.GONE);
						lvHotelList.setVisibility(View.VISIBLE);
					}
				}
				
				
				
				
			}
			else
			{
				//系统提示信息;
				Toast.makeText(this, jsonObject.getString("RespMsg"), 3000).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * 开启线程加载数据
	 * 加载酒店列表;
	 */
	private class GetHotelsTask extends AsyncTask<String, Void, String>{
		
		//加载前提示;
		@Override
		protected void onPreExecute() {
			BeforeData();
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpData();
		}
		
		//加载完后结束提示，加载数据;
		@Override
		protected void onPostExecute(String returnMsg) {
			if (pDialog!=null) {
				pDialog.dismiss();
			}
			// Reset on every reply, including failures, so a failed page can be requested again by
			// scrolling to the bottom.
			onlyOnce = true;
			// "hosterror" comes from GetHttpData's catch; an empty reply is treated the same way
			// and never reaches AfterData.
			if(returnMsg.equals("hosterror")||returnMsg.equals("")){
				//系统错误提示;
				Toast.makeText(HotelListActivity.this, getString(R.string.result_error), 3000).show();
			}else{
				AfterData(returnMsg);
			}
		}
	}
	
	/**
	 * 
	 * 请求酒店列表参数;
	 * @return 返回结果，请求失败时为"hosterror"
	 */
	private String GetHttpData()
	{
		// Runs inside doInBackground and only reads the query fields; the base map comes from
		// HttpManager and the list parameters are added on top.
		Map<String, String> map = HttpManager.GetActionMap(HotelListActivity.this);

		map.put("themeIDS", themeIDS);//主题ID
		map.put("cityId", cityId);//城市ID
		// Nothing in this class assigns restcard, the dates, the prices, hotelclass or the sort
		// fields, so they go out as empty strings.
		map.put("restcard", restcard);//城市区域：商圈;
		map.put("sdate", sdate);//入住时间
		map.put("edate", edate);//离开时间
		map.put("minPrice", minPrice);//最低价格
		map.put("maxPrice", maxPrice);//最高价格
		map.put("keys", keys);//查询字段keyword
		map.put("hotelclass", hotelclass);//酒店星级
		map.put("tagID", tagID);//标签ID
		map.put("sortBy", sortBy);//排序字段
		map.put("sortDir", sortDir);//排序方向
		// After a full page AfterData has already advanced pageIndex, so this sends the number of
		// the next page to fetch.
		map.put("pageIndex", pageIndex+"");//页码
		map.put("pageSize", pageSize+"");//每页数量
		
		Utility.log(TAG+"_url", HttpManager.GetFullUrl(map));
		String action = "getHotelList";
		String result;
		try {
			result = HttpManager.postRequest("http://m.api.hotels.example/boutique/hotel.asmx/"+action, map);
			Utility.log(TAG+"_result", result);
			
		} catch (Exception e) {
			// Any failure of the request is reduced to this marker, which onPostExecute tests for.
			result = "hosterror";
			Utility.log(TAG+"_http", e.toString());
		}
		
		return result;
	}
	
	/*************************************************************************************************  酒店列表 *****************************************************************************/
	
	/**
	 * 酒店列表展示JSONArray();
	 * 
	 *
	 */
	class HotelsAdapter extends BaseAdapter{
		private Context context;
		private JSONArray data = null;

		/**
		 * Keeps a reference to the caller's array rather than a copy, which is why appending to
		 * jsonArrayHotels is seen here.
		 */
		public HotelsAdapter(Context ctx,JSONArray data){
			if(inflater==null){
				inflater =LayoutInflater.from(ctx);
			}
			this.data=data;
			this.context  = ctx;
		}
		
		@Override
		public int getCount() {
			// A null array shows as an empty list rather than failing.
			return data == null ? 0:data.length();
		}

		/**
		 * Returns null if the position cannot be read from the array.
		 */
		public Object getItem(int position) {
			Object s = null;
			try {
				s = data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return s;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void addMoreData(JSONArray jsonArray) {
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			// Only views carrying a holder tag are reused; a row built in the JSONException branch
			// below has none, so a fresh row is inflated in its place.
			if (convertView != null && convertView.getTag()!=null) {
				holder = (HolderView) convertView.getTag();
			} else {
				holder = new HolderView();
				convertView = inflater.inflate(R.layout.hotel_list_item, null);
				holder.imgLogo=  (ImageView) convertView.findViewById(R.id.img_h_HotelLogo);
				holder.imgLike = (ImageView) convertView.findViewById(R.id.img_h_IsFavorite);
				holder.tvAd =    (TextView)  convertView.findViewById(R.id.tv_h_HotelAD);
	        	holder.tvName=   (TextView)  convertView.findViewById(R.id.tv_h_HotelName);
	        	holder.tvLike =  (TextView)  convertView.findViewById(R.id.tv_h_like);
	        	holder.tvPrice = (TextView)  convertView.findViewById(R.id.tv_h_HotelPrice);
	        	holder.lineItem =(LinearLayout) convertView.findViewById(R.id.line_hotel_list_item);
	        	
	        	//标签;
	        	holder.bamDetail =(BamAutoLineView) convertView.findViewById(R.id.bam_h_list);
	        	
	        	convertView.setTag(holder);
			}
			
			try {
				// Each row works on a fresh object parsed from the entry's text, so the object
				// stored in the row's tag is separate from the array entry.
				JSONObject hotel = new JSONObject(data.get(position).toString());
				//酒店Logo地址;
				String  PicUrl =hotel.getString("HotelLogo");
				String  HotelID = hotel.getString("HotelID");
				String  HotelPrice = hotel.getString("HotelPrice");
                //是否被关注;
				Boolean IsFavorite = hotel.getBoolean("IsFavorite");
				//设置酒店LOGO;
				
				if(!PicUrl.equals(""))
				{
					// An empty logo URL clears the image so a recycled row does not keep another
					// hotel's logo.
					loadImageSd.showSdImg(holder.imgLogo, PicUrl);
				}else
				{
					holder.imgLogo.setImageDrawable(null);
				}
				
				holder.tvName.setText(hotel.getString("HotelName"));
				//被关注量;
				
				String strCounts = hotel.getString("FavoriteCount");
				// A recycled row may carry another hotel's like text: cleared first, shown only for a count above 0.
				holder.tvLike.setText("");
				if(!strCounts.equals(""))
				{
					// A count of "2" shows the formatted like_counts text; "0" leaves the text
					// cleared above.
					int intCounts = Integer.parseInt(strCounts);
					if(intCounts>0)
					{
						holder.tvLike.setText(String.format(getString(R.string.like_counts), strCounts+""));
					}
					
				}
				holder.tvAd.setText(hotel.getString("HotelAD"));
				holder.tvPrice.setText(String.format(getString(R.string.home_price), HotelPrice));
				// Both branches set an icon, so a recycled row never keeps the previous hotel's
				// favorite state.
				if(IsFavorite)
				{
					 holder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_active));
				}else{
					 holder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
				}
				//加入点击事件;
				holder.lineItem.setTag(R.id.tag_first, HotelID);
				holder.lineItem.setTag(R.id.tag_second, hotel);
				holder.lineItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent	intent= new Intent(HotelListActivity.this, DetailActivity.class);
						intent.putExtra("hotelID",v.getTag(R.id.tag_first).toString());
						//缓存一部分信息，用于第一次加载的补充显示;
						intent.putExtra("hoteldata",v.getTag(R.id.tag_second).toString());
						startActivity(intent);
					}
				});
				
				//添加显示标签;
				String Impress1 = hotel.getString("Impress1");
				String Impress2 = hotel.getString("Impress2");
				String Impress3 = hotel.getString("Impress3");
				String Impress4 = hotel.getString("Impress4");
				String Impress5 = hotel.getString("Impress5");
				
				// Cleared first because a recycled row still holds the previous hotel's labels;
				// then one label is added for each non-empty Impress field, in order 1 to 5, up to
				// five.
				holder.bamDetail.removeAllViews();
				if(!Impress1.equals("")){
					View i_view =	getLayoutInflater().inflate(R.layout.detail_imp_tv_item, null);
				    TextView tv_item = (TextView)i_view.findViewById(R.id.tv_detail_imp_tv);
					tv_item.setText(Impress1);
				    holder.bamDetail.addView(i_view);
				}
				if(!Impress2.equals("")){
					View i_view =	getLayoutInflater().inflate(R.layout.detail_imp_tv_item, null);
				    TextView tv_item = (TextView)i_view.findViewById(R.id.tv_detail_imp_tv);
					tv_item.setText(Impress2);
				    holder.bamDetail.addView(i_view);
				}
				if(!Impress3.equals("")){
					View i_view =	getLayoutInflater().inflate(R.layout.detail_imp_tv_item, null);
				    TextView tv_item = (TextView)i_view.findViewById(R.id.tv_detail_imp_tv);
					tv_item.setText(Impress3);
				    holder.bamDetail.addView(i_view);
				}
				if(!Impress4.equals("")){
					View i_view =	getLayoutInflater().inflate(R.layout.detail_imp_tv_item, null);
				    TextView tv_item = (TextView)i_view.findViewById(R.id.tv_detail_imp_tv);
					tv_item.setText(Impress4);
				    holder.bamDetail.addView(i_view);
				}
				if(!Impress5.equals("")){
					View i_view =	getLayoutInflater().inflate(R.layout.detail_imp_tv_item, null);
				    TextView tv_item = (TextView)i_view.findViewById(R.id.tv_detail_imp_tv);
					tv_item.setText(Impress5);
				    holder.bamDetail.addView(i_view);
				}
				   
			} catch (JSONException e) {
				Utility.log(TAG, e.toString());
				// a row left half bound would keep another hotel's texts and open that hotel
				convertView = inflater.inflate(R.layout.hotel_list_item, null);
			}catch(java.lang.OutOfMemoryError e){ 
				Utility.log(TAG, e.toString());
			}
			
			return convertView;
		}
	}
	/**
	 * 酒店列表展示填充;
	 * 
	 *
	 */
	class HolderView {
		//酒店LOGO;
		ImageView imgLogo;
		//是否被关注;
		ImageView imgLike;
		//酒店名;
		TextView tvName;
		//被关注量;
		TextView  tvLike;
		//推荐;
		TextView  tvAd;
		//价格;
		TextView  tvPrice;
		//外框;
		LinearLayout lineItem;
		//标签;
		BamAutoLineView bamDetail;
		
	}
	



}
