/*
 * Shows the logged-in user's saved hotels in a paged list and lets the user load more rows, delete
 * an entry or open a hotel. Every request goes through GetLikeTask: it shows the progress dialog
 * in BeforeData, calls GetHttpData off the main thread with an action name and one value, and
 * passes the reply to AfterData, which branches on ActionNow. Both branches share the data array,
 * pageIndex and the footer's visibility: pageIndex is the next page to fetch, and a hidden footer
 * means no further page is expected. Tapping a row opens DetailActivity with that hotel's id.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.BitmapUtil;
import com.solravik.xs.util.EventHandler;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCollectionActivity extends Activity{
	private String TAG = "UserCollectionActivity";
	private Intent mIntent;
	private LayoutInflater inflater;
	public ProgressDialog pDialog;
	
	private String restcard = "";
	private boolean stop = false;
	/**
	 * data is the list the adapter shows, and the adapter holds this same array. Appending to it
	 * therefore shows after notifyDataSetChanged, while pointing data at a new array needs a new
	 * adapter.
	 */
	private JSONArray data = null;
	private JSONArray moreData = null;
	/**
	 * pageIndex is the next page to request. It starts at 1 and rises by one after each page reply
	 * that is shown.
	 */
	private int pageIndex = 1,currentPage = 1;
	private boolean isMore = false;
	/**
	 * ActionNow holds the action of the latest request, set in GetHttpData, and is set again to
	 * the task's own action before its reply is handled. AfterData uses it to decide whether the
	 * reply is a delete result or a page of hotels.
	 */
	private String ActionDel = "DelUserColl",ActionGet = "GetUserCollHotel",ActionNow="";
	private LinearLayout userCollLayout;
	private TextView tvNull;
	private ListView lvColl;
	private UserCollAdapter collAdapter;
	private View showMoreView;
	private TextView showMoreTv;
	/**
	 * Id of the hotel whose delete is pending, kept as text so AfterData can compare it with each
	 * row's HotelId turned into a string.
	 */
	private String delHotelId;
	private RelativeLayout showMoreLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_collection);
		Utility.log(TAG, "onCreate");
		
		//推入Activity管理器
		ScreenManager.getScreenManager().pushActivity(this);
		
		init();
	}
	
	/**
	 * Finishes at once when nobody is logged in. Otherwise it reads the restCard extra, which
	 * every request sends, builds the list with its footer, and requests page 1.
	 */
	private void init(){
		//判断当前是否已经登录
		if(!BaseFunction.GetHasLogined(this)){
			Toast.makeText(this, this.getString(R.string.mine_hasnot_login), Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		mIntent = this.getIntent();
		restcard = mIntent.getStringExtra("restCard");

		userCollLayout = (LinearLayout) findViewById(R.id.user_coll_layout);
		userCollLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));
		
		tvNull = (TextView) findViewById(R.id.tv_user_coll_null);
		
		lvColl = (ListView) findViewById(R.id.lv_user_coll);
		//去掉分割线
		lvColl.setDivider(null);
		
		inflater = LayoutInflater.from(this);
		
		// The footer is added before any adapter is set. Its click asks for whatever page
		// pageIndex holds at that moment.
		showMoreView = inflater.inflate(R.layout.show_more_comments, null);
		showMoreTv = (TextView) showMoreView.findViewById(R.id.show_more_comments_text);
		showMoreTv.setText(getString(R.string.need_more));
		showMoreLayout = (RelativeLayout) showMoreView.findViewById(R.id.show_more_comments_layout);
		showMoreLayout.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {
				stop = false;
	    		isMore = true;
				GetLikeTask  getLikeTask = new GetLikeTask();
				getLikeTask.execute(ActionGet,pageIndex+"");
			}
		});
		lvColl.addFooterView(showMoreView); 
		
		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCollectionActivity.this.finish();
			}
		});
		//请求数据
		GetLikeTask  getLikeTask = new GetLikeTask();
		// pageIndex is still 1 here, so AfterData takes its first-page branch for this reply.
		getLikeTask.execute(ActionGet,pageIndex+"");
	}
	
	//显示加载框
	public void BeforeData(){
		// A dialog is created only when none is showing. onPostExecute dismisses it and clears the
		// field, so overlapping tasks share one dialog.
		if(pDialog == null){
			pDialog = new ProgressDialog(UserCollectionActivity.this);
			pDialog.setMessage(this.getString(R.string.loading));
			pDialog.show();
		}
	}	
	
	/**
	 * Runs on the main thread with the raw reply. It URL-decodes the reply, strips the XML
	 * declaration and the string element wrapper to leave JSON array text, then treats that text
	 * as a delete result or a page depending on ActionNow. Any failure to parse shows the network
	 * error dialog.
	 */
	public void AfterData(String returnMsg){
		try{
			String str = URLDecoder.decode(returnMsg, "UTF-8");
			str = str.replace("<string xmlns=\"http://tempuri.org/\">", "");
			str = str.replace("<string xmlns=\"http://jf.solravik.com/\">", "");
			str = str.replace("</string>", "");
			str = str.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			
			JSONArray jsonArray = new JSONArray(str);
			if(ActionNow.equals(ActionDel))
			{
				//del user collection
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				int result = jsonObject.getInt("Result");
				if(result == 1){
					// Rebuilds the list without the deleted hotel, keeping the order. A fresh
					// adapter is set because data now points to a new array.
					JSONArray tempData = new JSONArray();
					for(int i=0;i<data.length();i++)
					{
						if(!delHotelId.equals(data.getJSONObject(i).getInt("HotelId")+""))
						{
							tempData.put(data.getJSONObject(i));
						}
					}
					data = tempData;
					
					collAdapter = new UserCollAdapter(data);
					lvColl.setAdapter(collAdapter); 
					collAdapter.notifyDataSetChanged();
					// The server's pages move up by the deleted row, so while more remain the last
					// page loaded is fetched again: it brings the row that moved up onto it, and the
					// next "more" asks for the right page.
					if(showMoreView.getVisibility()==View.VISIBLE)
					{
						// Example: after two full pages pageIndex is 3 and 40 rows are listed. A
						// delete leaves 39 rows, so page 2 is fetched again. 19 of its 20 rows are
						// already listed and are skipped, one is appended to make 40, the footer
						// stays, and pageIndex returns to 3.
						pageIndex--;
						new GetLikeTask().execute(ActionGet,pageIndex+"");
					}
				}
				Toast.makeText(this, jsonObject.getString("ErrMsg"), Toast.LENGTH_LONG).show();
			}
			else if(ActionNow.equals(ActionGet)){
				try{
					// A pageIndex above 1 means a first page has already been shown, so this reply
					// is appended rather than replacing the list.
					if(pageIndex!=1)
					{
						//第二页
						moreData = jsonArray;
						for(int i=0;i<moreData.length();i++)
						{
							// This appends into the same array the adapter holds, so
							// notifyDataSetChanged is enough and no new adapter is needed. A page
							// fetched again after a delete holds rows already listed; they are skipped.
							boolean listed = false;
							for(int j=0;j<data.length();j++)
							{
								listed = listed || data.getJSONObject(j).getInt("HotelId")==moreData.getJSONObject(i).getInt("HotelId");
							}
							if(!listed)
							{
								data.put(moreData.getJSONObject(i));
							}
						}
						// Fewer rows than pageIndex full pages of 20 means the server has no more.
						// With pageIndex 2, a reply of 15 rows leaves 35, which is below 40, so
						// the footer hides; pageIndex then becomes 3.
						if(data.length()<pageIndex*20)
						{
							showMoreView.setVisibility(View.GONE);
						}
						
						pageIndex++;
						collAdapter.notifyDataSetChanged();
						return;
					}
					
					// The first page replaces the list outright. A page shorter than 20 hides the
					// footer, and with no rows the empty text shows instead of the list.
					data = jsonArray;
					
					if(data.length()<20)
					{
						showMoreView.setVisibility(View.GONE);
					}
					if(data.length()<1){
						//默认情况，没有数据时候
						tvNull.setVisibility(View.VISIBLE);
						lvColl.setVisibility(View.GONE);
					}else{
						tvNull.setVisibility(View.GONE);
						lvColl.setVisibility(View.VISIBLE);
						// pageIndex advances only when the first page has rows, so an empty first
						// page leaves it at 1.
						pageIndex++;
						collAdapter = new UserCollAdapter(data);
						lvColl.setAdapter(collAdapter); 
					}
				}
				catch (Exception ex) {
					EventHandler.showDialog(this,
							this.getString(R.string.tips),
							this.getString(R.string.network_error),
							R.drawable.infoicon);
					Utility.log(TAG, ex.getMessage());
				}
			}
			
		}catch(Exception e){
			EventHandler.showDialog(this,
					this.getString(R.string.tips),
					this.getString(R.string.network_error),
					R.drawable.infoicon);
			Utility.log(TAG+"_afterData", e.toString());
		}
		
	}
	
	/**
	 * Runs on the background thread and records the action in ActionNow. It adds restcard plus
	 * either the hotel id for a delete or the page number, city 0 and page size 20 for a page. It
	 * then posts to the user base URL plus the action name and returns the reply text. Any
	 * exception yields the marker hosterror instead.
	 */
	public String GetHttpData(String action,String value){
		ActionNow = action;
		Map<String, String> map = HttpManager.GetActionMap(this);
    	map.put("restcard", restcard);
    	if(action.equals(ActionDel)){
    		map.put("hotelid", value);
    	}else if(action.equals(ActionGet)){
    		map.put("pageIndex", value);
    		map.put("city", "0");
    		// The page size of 20 matches the 20 that AfterData uses to decide when to hide the
    		// footer.
    		map.put("pageSize", "20");
    	}
    	
		String result = "";
		try{
			//start post
			result = HttpManager.postRequest(HttpManager.BASE_URL_USER+action, map);
			
			Utility.log(TAG+"_url",HttpManager.GetFullUrl(HttpManager.BASE_URL_USER+action, map));
			Utility.log(TAG+"_result",result);
			
			return result;
		}catch(Exception e){
			result = "hosterror";
			Utility.log(TAG+"_http", e.toString());
		}
		return result;
	}
	
	/**
	 * Takes two parameters: the action name and its value, which is a page number or a hotel id.
	 */
	public class GetLikeTask extends AsyncTask<String,Void,String>{
		private String action;

		@Override  
		protected void onPreExecute() {
			BeforeData();
		}
		
		@Override  
		protected String doInBackground(String... params) {
			// action is kept on the task itself because ActionNow is shared, and a later task may
			// overwrite it before this task's reply arrives.
			action = params[0];
			return GetHttpData(params[0],params[1]);
		}  
		    
		@Override  
		protected void onPostExecute(String returnMsg) {
			//关闭ProgressDialog
			if(pDialog!=null)
			{
				pDialog.dismiss();
				pDialog = null;
			}
			
			// A hosterror reply shows a toast and skips AfterData, so neither data nor pageIndex
			// changes.
			if(returnMsg.equals(("hosterror")) || returnMsg == ("hosterror")){
				Toast.makeText(UserCollectionActivity.this, UserCollectionActivity.this.getString(R.string.result_error), Toast.LENGTH_LONG).show();
    		}else{
    			//set data
    			ActionNow = action;
    			AfterData(returnMsg);
    		}
		}
	}
	
	/**
	 * getItem and getItemId return placeholders, so row actions read the hotel from tags set on
	 * each row's views.
	 */
	class UserCollAdapter extends BaseAdapter {
    	
    	private  LayoutInflater inflater;
    	private  JSONArray data;
    	
    	public UserCollAdapter(JSONArray data)
    	{
    		this.data = data;
    		
    		inflater = LayoutInflater.from(UserCollectionActivity.this);  //获取并实例化一个LayoutInflater
    	}
    	
    	@Override  
    	public int getCount() {  
    		return  data.length();
    	}
    	
    	@Override
    	public Object getItem(int arg0) {
    		return null;
    	}
    	@Override
    	public long getItemId(int arg0) {
    		return 0;
    	}
    	
    	@Override  
    	public View getView(int position, View convertView, ViewGroup parent) {
    		HolderView holderView = null;
    		// Views are inflated only when no recycled view is offered. Their child views are
    		// looked up once and kept in a HolderView tag.
    		if(convertView == null){
    			convertView = inflater.inflate(R.layout.user_collection_item, null);
    			holderView = new HolderView();
    			//初始化
    			holderView.tvName = (TextView)convertView.findViewById(R.id.tv_coll_hotel_name);
    			holderView.tvTime = (TextView)convertView.findViewById(R.id.tv_coll_time);
    			holderView.tvPrice = (TextView)convertView.findViewById(R.id.tv_coll_price);
    			holderView.btnDel = (Button)convertView.findViewById(R.id.btn_coll_del);
    			holderView.lineCell = (LinearLayout)convertView.findViewById(R.id.line_coll_cell);
    			holderView.rlCell = (RelativeLayout)convertView.findViewById(R.id.rl_coll_cell);
    			holderView.imgIcon = (ImageView)convertView.findViewById(R.id.click_tip_icon);    
    			
    			convertView.setTag(holderView);
    		}
    		else{
    			holderView = (HolderView)convertView.getTag();
    		}
    		
    		try{
    			JSONObject hotel = data.getJSONObject(position);
    			int result = hotel.getInt("Result");
    			
    			// Only rows whose Result is 1 get their text, tags and listeners set.
    			if(result == 1){
    				holderView.imgIcon.setVisibility(View.VISIBLE);
    				holderView.btnDel.setVisibility(View.VISIBLE);
    				
    				holderView.tvName.setText(hotel.getString("HotelName"));
    				holderView.tvTime.setText(String.format(UserCollectionActivity.this.getString(R.string.hotel_user_coll), hotel.getString("Idate")));
    				holderView.tvPrice.setText(String.format(UserCollectionActivity.this.getString(R.string.hotel_low_price), hotel.getString("ZdPrice")));
    				
    				// The hotel id and name are stored as tags on the button, so its listener
    				// reads the row the view was last bound to, even after recycling.
    				holderView.btnDel.setTag(R.id.hotel_id, hotel.getInt("HotelId"));
    				holderView.btnDel.setTag(R.id.hotel_name, hotel.getString("HotelName"));
    				holderView.btnDel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final String hotelId = v.getTag(R.id.hotel_id).toString();
							String hotelName = v.getTag(R.id.hotel_name).toString();
		
							// The positive button is labelled cancel and does nothing. The
							// negative button, labelled ok, stores the id in delHotelId and starts
							// the delete.
							new AlertDialog.Builder(UserCollectionActivity.this).setTitle(hotelName)
							.setMessage(UserCollectionActivity.this.getString(R.string.user_coll_del_sure_not))
							.setPositiveButton(UserCollectionActivity.this.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									})
							.setNegativeButton(UserCollectionActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
		
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												delHotelId = hotelId;
												GetLikeTask  getLikeTask = new GetLikeTask();
												getLikeTask.execute(ActionDel,hotelId);
											}
		
										}).show();
							
						}
					});
    				
    				holderView.rlCell.setTag(R.id.hotel_id, hotel.getInt("HotelId"));
    				holderView.rlCell.setTag(R.id.hotel_name, hotel.getString("HotelName"));
    				holderView.rlCell.setTag(R.id.hotel_cityid, hotel.getString("CityID"));
    				holderView.rlCell.setTag(R.id.hotel_proid, hotel.getString("ProvinceID"));
    				// Of the tags set on the row, only the hotel id is read when the row is
    				// tapped.
    				holderView.rlCell.setOnClickListener(new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						Utility.log(TAG+"_rlCell", "1");
    						Intent intent = new Intent(UserCollectionActivity.this,DetailActivity.class);
    						intent.putExtra("hotelID", v.getTag(R.id.hotel_id).toString());
    						UserCollectionActivity.this.startActivity(intent);
    					}
    				});
    			}
    		} 
    		catch(Exception ex){
    			Utility.log(TAG, ex.getMessage());
    		}
    		return convertView;
    	}
    }
	
	class HolderView {  
		public TextView tvName;
		public ImageView imgIcon;
		public TextView tvTime;
		public TextView tvPrice;
		public Button  btnDel;
		public LinearLayout lineCell;
		public RelativeLayout rlCell;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Reports the screen's resume and pause to the analytics library, paired with onPause.
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
