/*
 * Runs the hotel search screen: it reads the city id, an optional city name and the starting
 * keywords from the launching Intent, then fills a tag list, a matching-tags list and a
 * matching-hotels list from an HTTP service. Loading is chained: GetCjTask fetches themes into
 * jsonArrayCj, and only on success does GetHotTask fetch hot cities and build the header, because
 * AfterDataHot reads jsonArrayCj. Each text change starts GetHotelsTask, which refills the two
 * result lists. Every way of choosing a search (Enter, the submit button, tapping a chip or row)
 * adds the term to a "|"-terminated history string through BaseFunction, then opens
 * HotelListActivity or DetailActivity.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.BamAutoLineView;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelSearchActivity extends Activity {

	private String TAG = "HotelSearchActivity";
	private EditText et_keywords;
	private RadioGroup rdg_tags;
	/**
	 * Kept in step by index with strTagsId: the label at index i pairs with the id at index i, and
	 * the first label pairs with the empty id.
	 */
	private String[] strTags = {"热门位置", "景点", "商业圈","行政区","机场/火车站"};
	private String[] strTagsId = {"", "2", "3","4","5"};
	private ListView lvTags,lvHotels,lvKezhan;
	private HotelsTagAdapter hotelsTagAdapter;
	private HotelsNameAdapter hotelsNameAdapter;
	private LinearLayout lineBackbg;
	/**
	 * Filled from the "CITY_CODE" extra in init; it is sent as "cityId" by GetHttpData and used as
	 * the tag of the current-city row.
	 */
	private String cityId = "0";
	private String cityName = "";
	public ProgressDialog pDialog;  
	private LayoutInflater inflater;
	/**
	 * jsonArrayKeys holds the history rows shown by showJilu. jsonArrayCj holds the themes from
	 * AfterDataCj and must be set before AfterDataHot runs.
	 */
	private JSONArray jsonArrayKeys,jsonArrayCj;
	/**
	 * The result code the caller receives when history is cleared.
	 */
	private final static int resultCode=1000;
	/**
	 * Starts at 1 and is raised to 2 once the title header is added to lvHotels, so later searches
	 * do not stack another header on the list.
	 */
	private int loadMudi=1;
	/**
	 * Same one-time guard as loadMudi, for the title header of lvKezhan.
	 */
	private int loadHotel=1;
	public void onCreate(Bundle savedInstanceState) {
		// The Android window feature has to be requested before setContentView, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_search);
		Utility.log(TAG, "onCreate");
		// Registers this screen with the app-wide activity stack kept by ScreenManager.
		ScreenManager.getScreenManager().pushActivity(this); // 压入Activity堆栈
		this.init();
	}
	/*
	 * 页面初始化
	 */
	private void init()
	{
		// The caller must pass extras holding "CITY_CODE" and "keywords". "keywords" is read twice
		// below, and calling length() on it fails if it is absent.
		Intent mIntent = this.getIntent();
		Bundle bunde = mIntent.getExtras();
		cityId = bunde.getString("CITY_CODE");
		Utility.log(TAG+"_init", cityId);
		// cityName stays "" when not supplied, and AfterDataHot then hides the current-city row.
		if (bunde.containsKey("cityName")) {
			cityName = bunde.getString("cityName");
		}
		et_keywords = (EditText)this.findViewById(R.id.etv_search_keywords);
		rdg_tags = (RadioGroup)this.findViewById(R.id.rdg_search_tags);
		lvTags = (ListView)this.findViewById(R.id.lv_search_list);
		lvHotels = (ListView)this.findViewById(R.id.lv_search_hotels);
		lvKezhan = (ListView)this.findViewById(R.id.lv_serach_kezhan);
		lineBackbg = (LinearLayout)this.findViewById(R.id.line_search_backbg);
		et_keywords.setText(bunde.getString("keywords"));
		// Puts the cursor at the end of the prefilled keywords.
		et_keywords.setSelection(bunde.getString("keywords").length());
		// setText above runs before this listener is attached, so the prefilled text does not
		// start a search.
		et_keywords.addTextChangedListener(new TextWatcher() {	
			public void onTextChanged(CharSequence ss, int start, int before, int count) {
				//无输入文字时隐藏结果区域，否则查询并显示
				Utility.log(TAG, "changed:start"+start+",before:"+before+",count:"+count);
				
				// Hides the results only when nothing was inserted at position 0, which is the
				// case when the whole text is cleared (start 0, count 0). Deleting one character
				// at position 3 gives start 3, count 0, so that still searches.
				if(count <= 0 && start <= 0){		
					lineBackbg.setVisibility(View.GONE);
				}else {
					// A new task runs on every change, so typing "abc" sends three requests and
					// the last result to arrive fills the lists.
					GetHotelsTask getHotelsTask = new GetHotelsTask();
					getHotelsTask.execute(ss.toString());
					lineBackbg.setVisibility(View.VISIBLE);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Starts the theme → hot-city → history chain that builds the header of lvTags.
		GetCjTask getCjTask = new GetCjTask();
		getCjTask.execute();
		
		// Enter submits like the submit button, except that an empty keyword just opens the list
		// with no history entry and no toast.
		et_keywords.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	boolean bResult=false;
	        	Utility.log(TAG,"keyCode:"+keyCode+",action:"+event.getAction());
	            if(KeyEvent.KEYCODE_ENTER==keyCode) {
	            	// The same key also sends ACTION_UP, so acting only on ACTION_DOWN handles
	            	// each press once.
	            	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                String str_kws = et_keywords.getText().toString();
	                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	                // 得到InputMethodManager的实例  
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	                // Writes the current text back into the field. The TextWatcher sees this
	                // change and starts one more GetHotelsTask.
	                et_keywords.setText(str_kws);    
	                //DB 
	                String s_keyWords = BaseFunction.GetKeywords(HotelSearchActivity.this);
	                // Each stored entry ends in "|", so with a "|" in front the test matches a whole
	                // entry only. An empty keyword is never saved.
	                if (!str_kws.equals("") && ("|"+s_keyWords).indexOf("|"+str_kws+"|")<0) {
	                	BaseFunction.SaveKeywords(HotelSearchActivity.this, str_kws+"|"+s_keyWords);
					}
	                Intent intent = new Intent(HotelSearchActivity.this,HotelListActivity.class);
	        		intent.putExtra("keys", str_kws);
	        		startActivity(intent);
	        		bResult=true;
	            }
	            }
	            // Returns true only for Enter-down, so other keys keep their default handling in
	            // the EditText.
	            return bResult;
	        }
	    });
		
		// Clearing the text calls onTextChanged with start 0 and count 0, which hides the result
		// area.
		ImageView img_clear= (ImageView)this.findViewById(R.id.img_search_clear);
		img_clear.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			et_keywords.setText("");
		}
		});	
		
		Button btn_back = (Button)this.findViewById(R.id.btn_search_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
		});
		
		// The submit button goes through turnBack, which refuses an empty keyword with a toast.
		Button btn_submit = (Button)this.findViewById(R.id.btn_search_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			turnBack(v);
		}
		});
	}

    /**
     * 显示历史记录
     */
    private void showJilu(){
        
        // History is one string of entries each ending in "|", for example "b|a|"; it is "" when
        // nothing is stored.
        String lishi_keyWords = BaseFunction.GetKeywords(this);
        Boolean bln_xs=false;
        if (!lishi_keyWords.equals("")) {
        	bln_xs=true;
        	// The "history" tab is added in code and only when history exists. Its tag "99" and
        	// checked state mark it as the selected tab.
        	RadioButton rdbButton = new RadioButton(this);
        	rdbButton.setBackgroundResource(R.drawable.xml_search_tags);
        	rdbButton.setButtonDrawable(android.R.color.transparent);
        	rdbButton.setText("历史记录 ");        	    
        	rdbButton.setTextColor(getResources().getColor(R.color.black));
        	rdbButton.setTextSize(18);
        	RadioGroup.LayoutParams rgp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        	rgp.setMargins(3,0,0, 0);
        	rdg_tags.addView(rdbButton, rgp);
        	rdbButton.setTag("99");
            rdbButton.setChecked(true);  
            try {
            	// The sentinel follows the last "|", so it becomes the final row. For example
            	// "b|a|" plus the sentinel splits into ["b", "a", sentinel].
            	String[] ssWords = (lishi_keyWords+"删除历史记录").split("\\|");
            	jsonArrayKeys = new JSONArray();
            	for (int i = 0; i < ssWords.length; i++) {
            		JSONObject jsonObject = new JSONObject();
            		jsonObject.put("TagName", ssWords[i]);
            		jsonArrayKeys.put(jsonObject);
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
			}
            hotelsTagAdapter = new HotelsTagAdapter(this, jsonArrayKeys);
			lvTags.setAdapter(hotelsTagAdapter);
        }                   
        // With no history the list still gets one row, the sentinel, so the clear action stays
        // reachable.
        if (!bln_xs) {
        	try {
            	String s_keyWords = "删除历史记录";
            	jsonArrayKeys = new JSONArray();
            	JSONObject jsonObject = new JSONObject();
        		jsonObject.put("TagName", s_keyWords);
        		jsonArrayKeys.put(jsonObject);				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
			}
            hotelsTagAdapter = new HotelsTagAdapter(this, jsonArrayKeys);
			lvTags.setAdapter(hotelsTagAdapter);
		}
    }  
    
    /**
     * Runs the search for the submit button. It saves new terms at the front of history, so a
     * stored "a|" and a new "b" become "b|a|".
     */
    private void turnBack(View v){
    	String str_kws = et_keywords.getText().toString();
        if (str_kws.equals("")) {
        	Toast.makeText( this, getString( R.string.alert_not_empty), 3000 ).show();                   	            			
		}
        else {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        // 得到InputMethodManager的实例  
	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	        et_keywords.setText(str_kws);
	        //DB 
	        String s_keyWords = BaseFunction.GetKeywords(HotelSearchActivity.this);
	        // Matches whole entries only: with stored "ab|", the test looks for "|a|" in "|ab|"
	        // and finds nothing, so "a" is saved.
	        if (("|"+s_keyWords).indexOf("|"+str_kws+"|")<0) {
	        	BaseFunction.SaveKeywords(HotelSearchActivity.this, str_kws+"|"+s_keyWords);
			}
      		Intent intent = new Intent(HotelSearchActivity.this,HotelListActivity.class);
    		intent.putExtra("keys", str_kws);
    		startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Session start and stop are reported to MobclickAgent from onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	//异步任务
	public class GetTagsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			BeforeData();
		}
		@Override
		protected String doInBackground(String... params) {
			// The single parameter becomes the "type" field of the request sent by GetHttpData.
			return GetHttpData(params[0]);
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			// BeforeData may have created the dialog, and it is dismissed before the result is
			// handled. The field is not cleared, so later BeforeData calls find it non-null and
			// show nothing.
			if(pDialog != null){
				pDialog.dismiss();
			}

			// "hosterror" is the marker GetHttpData returns when the request throws. Any other
			// text, including "", goes on to parsing.
			if (returnMsg.equals("hosterror") || returnMsg == "hosterror") { // 异常，主要指HTTP异常
				Toast.makeText( HotelSearchActivity.this, getString( R.string.result_error), 3000 ).show();
			}
			else {
				AfterData(returnMsg);
			}
		}
	}

	/**
	 * Creates and shows the progress dialog only while the field is null, so it appears on the
	 * first call only.
	 */
	public void BeforeData() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}
	}
	/*
	 * 后处理
	 */
	public void AfterData(String returnMsg) {
		try {
			// The reply is URL-decoded and then stripped of its XML declaration and <string>
			// wrapper, which leaves a bare JSON array of rows with a "TagName" field. Any failure
			// is swallowed and the list stays as it was.
			returnMsg = URLDecoder.decode(returnMsg, "UTF-8");
			returnMsg = returnMsg.replace("<string xmlns=\"http://jf.hotel-service.example/\">", "");
			returnMsg = returnMsg.replace("</string>", "");
			returnMsg = returnMsg.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			JSONArray jsonArray = new JSONArray(returnMsg);
			hotelsTagAdapter = new HotelsTagAdapter(HotelSearchActivity.this, jsonArray);
			lvTags.setAdapter(hotelsTagAdapter);
		}catch(Exception e) {
		}
	}

	/**
	 * Posts cityId and type to the service base path. It returns the body, or "hosterror" if the
	 * request throws, so the caller gets a string in both cases.
	 */
	public String GetHttpData(String type)
	{
		// GetActionMap supplies the common request fields, and the city and type are added to
		// them.
		Map<String,String> map=HttpManager.GetActionMap(HotelSearchActivity.this);
		map.put("cityId", cityId);
		map.put("type",type);
		Utility.log(TAG+"_url", HttpManager.GetFullUrl(map));
		String result = "";
		//POST
		try {
			result=HttpManager.postRequest("http://api.hotel-service.example/boutique/hotel.asmx/", map);
			Utility.log(TAG+"_result", result);
		} catch (Exception ex) {
			result ="hosterror";
			Utility.log(TAG+"_http", ex.toString());
		}
		return result;
	}
	//////////////////////////////////////////////热搜////////////////////////////////////////////////
	//异步任务
	public class GetHotelsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			BeforeData();
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. The result goes to onPostExecute on the UI thread, where the
			// lists are updated.
			return GetHttpHotelsData(params[0]);
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			// Wrapped whole, so an error while showing the toast or the data is dropped without a
			// message.
			try {
			if(pDialog != null){
				pDialog.dismiss();
			}

			if (returnMsg.equals("hosterror") || returnMsg == "hosterror") { // 异常，主要指HTTP异常
				Toast.makeText( HotelSearchActivity.this, getString( R.string.result_error), 3000 ).show();
			}
			else {
				AfterHotelsData(returnMsg);
			}
			}catch(Exception e){}
		}
	}
	/*
	 * 后处理
	 */
	public void AfterHotelsData(String returnMsg) {
		try {
			// A reply is used only when RespCode is "0". Content must hold "Tags" and "Hotels",
			// each with TagTypeName and a Tags array, or the parse throws and the lists keep their
			// old contents.
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			if (RespCode.equals("0")) {
				JSONObject jsonCon = jsonObject.getJSONObject("Content");
				JSONObject jsonTags = jsonCon.getJSONObject("Tags");
				String tagName1 = jsonTags.getString("TagTypeName");
				JSONArray jsonArrayTags = jsonTags.getJSONArray("Tags");
				// A title view is inflated on every reply, but the guard below attaches only the
				// first one, so later TagTypeName values are not shown.
				View view_ss = getLayoutInflater().inflate(R.layout.search_list_item_title, null);
				TextView tv_item = (TextView)view_ss.findViewById(R.id.tv_search_name);
				tv_item.setText(tagName1);
				if (loadMudi==1) {
					lvHotels.addHeaderView(view_ss);
					loadMudi++;
				}
				// Type 0 makes rows open HotelListActivity with the row's TagID.
				hotelsNameAdapter = new HotelsNameAdapter(HotelSearchActivity.this, jsonArrayTags,0);
				lvHotels.setAdapter(hotelsNameAdapter);
				
				// The "Hotels" section is built the same way, into lvKezhan.
				JSONObject jsonTags2 = jsonCon.getJSONObject("Hotels");
				String tagName2 = jsonTags2.getString("TagTypeName");
				JSONArray jsonArrayTags2 = jsonTags2.getJSONArray("Tags");			
				View view_ss2 = getLayoutInflater().inflate(R.layout.search_list_item_title, null);
				TextView tv_item2 = (TextView)view_ss2.findViewById(R.id.tv_search_name);
				tv_item2.setText(tagName2);
				if (loadHotel==1) {
					lvKezhan.addHeaderView(view_ss2);
					loadHotel++;
				}
				// Type 1 makes rows open DetailActivity with the TagID as hotelID.
				// hotelsNameAdapter now points at this second adapter.
				hotelsNameAdapter = new HotelsNameAdapter(HotelSearchActivity.this, jsonArrayTags2,1);
				lvKezhan.setAdapter(hotelsNameAdapter);
				
			}
			else {
				Toast.makeText( HotelSearchActivity.this, jsonObject.getString("RespMsg"), 3000 ).show();
			}
		}catch(Exception e) {
		}
	}

	/**
	 * Searches with the typed text as "tagText" through the getHotTagInfo action. It sends cityID
	 * "0" and not the cityId field.
	 */
	public String GetHttpHotelsData(String keys)
	{
		Map<String,String> map=HttpManager.GetActionMap(HotelSearchActivity.this);
		map.put("cityID", "0");
		map.put("tagText",keys);
		Utility.log(TAG+"_url", HttpManager.GetFullUrl(map));
		String result = "";
		String action="getHotTagInfo";
		//POST
		try {
			result=HttpManager.postRequest("http://api.hotel-service.example/boutique/hotel.asmx/"+action, map);
			Utility.log(TAG+"_result", result);
		} catch (Exception ex) {
			result ="hosterror";
			Utility.log(TAG+"_http", ex.toString());
		}
		return result;
	}
	//////////////////////////////////////////////热门城市////////////////////////////////////////////////
	//异步任务
	private class GetHotTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params) {
			// Called only from AfterDataCj, so jsonArrayCj is already set when this task's result
			// is handled.
			return GetHttpDataHot();
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if(pDialog != null){
				pDialog.dismiss();
			}

			// An empty body counts as an error here as well, so parsing never sees "".
			if (returnMsg.equals("hosterror") || returnMsg.equals("")) { // 异常，主要指HTTP异常
				Toast.makeText( HotelSearchActivity.this, getString( R.string.result_error), 3000 ).show();
			}
			else {
				AfterDataHot(returnMsg);
			}
		}
	}
	/*
	 * 后处理
	 */
	public void AfterDataHot(String returnMsg) {
		try {
			// On RespCode "0" this builds one header for lvTags: the current-city row, the
			// hot-city chips, the theme chips, and then the history rows from showJilu. Any other
			// code shows RespMsg. A parse failure shows the generic error.
			JSONObject jsonObject = new JSONObject(returnMsg);
			String respCode = jsonObject.getString("RespCode");
			if (respCode.equals("0")) {
				JSONArray jsonArray = jsonObject.getJSONArray("City");
				// The header is a fresh view on each call. This method runs once per screen
				// because the chain starts only in init.
				View view_hot = getLayoutInflater().inflate(R.layout.search_head, null);
				TextView tv_search_local = (TextView)view_hot.findViewById(R.id.tv_search_local);
				LinearLayout line_search_local = (LinearLayout)view_hot.findViewById(R.id.line_search_local);
				// The current-city row appears only when a city name was passed in, and its tag
				// carries cityId to HotelListActivity.
				if (!cityName.equals("")) {
					tv_search_local.setText(cityName);
					line_search_local.setTag(cityId);
					line_search_local.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						Intent intent =  new Intent(HotelSearchActivity.this,HotelListActivity.class);
						intent.putExtra("CityID", v.getTag().toString());
						startActivity(intent);			
						}
					  });
					line_search_local.setVisibility(View.VISIBLE);
				}else {
					line_search_local.setVisibility(View.GONE);
				}
				// One chip per hot city. Each TextView holds the id under tag_first and the name
				// under tag_second, so the click handler needs no index.
				BamAutoLineView bamHot = (BamAutoLineView)view_hot.findViewById(R.id.bam_search_list);
				for (int i = 0; i < jsonArray.length(); i++) {
					View view_ss = getLayoutInflater().inflate(R.layout.search_hot_tv_item, null);
					TextView tv_item = (TextView)view_ss.findViewById(R.id.tv_detail_imp_tv);
					String CityName = jsonArray.getJSONObject(i).getString("CityName");
					String CityID = jsonArray.getJSONObject(i).getString("CityID");
					tv_item.setText(CityName);
					tv_item.setTag(R.id.tag_first,CityID);
					tv_item.setTag(R.id.tag_second,CityName); 
					tv_item.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String str_kws = v.getTag(R.id.tag_second).toString();
							String s_keyWords = BaseFunction.GetKeywords(HotelSearchActivity.this);
							// Tapping a chip saves its name in history with the same whole-entry
							// check, then searches by CityID and not by text.
							if (("|"+s_keyWords).indexOf("|"+str_kws+"|")<0) {
								BaseFunction.SaveKeywords(HotelSearchActivity.this, str_kws+"|"+s_keyWords);
							}
							Intent intent =  new Intent(HotelSearchActivity.this,HotelListActivity.class);
							intent.putExtra("CityID", v.getTag(R.id.tag_first).toString());
							startActivity(intent);			
						}
					  });
					bamHot.addView(view_ss);			
				}
				
				BamAutoLineView bamCj = (BamAutoLineView)view_hot.findViewById(R.id.bam_search_cj);
				// Theme chips are built from jsonArrayCj, stored by AfterDataCj; "ThemeName" and
				// "ThemeID" take the place of the city fields.
				for (int i = 0; i < jsonArrayCj.length(); i++) {
					View view_ss = getLayoutInflater().inflate(R.layout.search_hot_tv_item, null);
					TextView tv_item = (TextView)view_ss.findViewById(R.id.tv_detail_imp_tv);
					String CityName = jsonArrayCj.getJSONObject(i).getString("ThemeName");
					String CityID = jsonArrayCj.getJSONObject(i).getString("ThemeID");
					tv_item.setText(CityName);
					tv_item.setTag(R.id.tag_first,CityID);
					tv_item.setTag(R.id.tag_second,CityName); 
					tv_item.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String str_kws = v.getTag(R.id.tag_second).toString();
							String s_keyWords = BaseFunction.GetKeywords(HotelSearchActivity.this);
							if (("|"+s_keyWords).indexOf("|"+str_kws+"|")<0) {
								BaseFunction.SaveKeywords(HotelSearchActivity.this, str_kws+"|"+s_keyWords);
							}
							Intent intent =  new Intent(HotelSearchActivity.this,HotelListActivity.class);
							// Theme chips open HotelListActivity with ThemeID, while city chips
							// use CityID.
							intent.putExtra("ThemeID", v.getTag(R.id.tag_first).toString());
							startActivity(intent);			
						}
					  });
					bamCj.addView(view_ss);			
				}
				
				// The header is added before showJilu sets the adapter, so it sits above the
				// history rows.
				lvTags.addHeaderView(view_hot);				
				showJilu();
			}
			else {
				Toast.makeText( this, jsonObject.getString("RespMsg"), 3000 ).show();
			}
		}catch(Exception e) {
			Toast.makeText( this, getString( R.string.result_error), Toast.LENGTH_LONG ).show();
		}
	}

	private String GetHttpDataHot()
	{
		Map<String,String> map=HttpManager.GetActionMap(HotelSearchActivity.this);
		Utility.log(TAG+"_url", HttpManager.GetFullUrl(map));
		String result = "";
		String action="getHotCity";
		//POST
		try {
			result=HttpManager.postRequest("http://api.hotel-service.example/boutique/hotel.asmx/"+action, map);
			Utility.log(TAG+"_result", result);
		} catch (Exception ex) {
			result ="hosterror";
			Utility.log(TAG+"_http", ex.toString());
		}
		return result;
	}
	
	//异步任务
		private class GetCjTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String doInBackground(String... params) {
				// Fetches themes through the getHotelTheme action, using only the common request
				// fields.
				return GetHttpDataCj();
			}

			@Override
			protected void onPostExecute(String returnMsg) {
				if(pDialog != null){
					pDialog.dismiss();
				}

				// Treats "hosterror" and "" alike, so AfterDataCj receives a non-empty body.
				if (returnMsg.equals("hosterror") || returnMsg.equals("")) { // 异常，主要指HTTP异常
					Toast.makeText( HotelSearchActivity.this, getString( R.string.result_error), 3000 ).show();
				}
				else {
					AfterDataCj(returnMsg);
				}
			}
		}
		/*
		 * 后处理
		 */
		public void AfterDataCj(String returnMsg) {
			try {
				// On success, stores the "Content" array and only then starts GetHotTask. On
				// failure the chain stops, and neither the header nor the history rows appear.
				JSONObject jsonObject = new JSONObject(returnMsg);
				String respCode = jsonObject.getString("RespCode");
				if (respCode.equals("0")) {
					JSONArray jsonArray = jsonObject.getJSONArray("Content");
					jsonArrayCj = jsonArray;		
					GetHotTask getHotTask = new GetHotTask();
					getHotTask.execute();
				}
				else {
					Toast.makeText( this, jsonObject.getString("RespMsg"), 3000 ).show();
				}
			}catch(Exception e) {
				Toast.makeText( this, getString( R.string.result_error), Toast.LENGTH_LONG ).show();
			}
		}

		private String GetHttpDataCj()
		{
			Map<String,String> map=HttpManager.GetActionMap(HotelSearchActivity.this);
			Utility.log(TAG+"_url", HttpManager.GetFullUrl(map));
			String result = "";
			String action="getHotelTheme";
			//POST
			try {
				result=HttpManager.postRequest("http://api.hotel-service.example/boutique/hotel.asmx/"+action, map);
				Utility.log(TAG+"_result", result);
			} catch (Exception ex) {
				result ="hosterror";
				Utility.log(TAG+"_http", ex.toString());
			}
			return result;
		}

	/**
	 * Holds the row's looked-up views and is stored as the row view's tag, so reused rows skip
	 * findViewById. Only tvName is written by the adapters.
	 */
	class HolderView {
		TextView tvName;
		LinearLayout line_px,line_name;
	}

	/**
	 * Shows one text row per JSON object with a "TagName" field. It is used for the history rows
	 * and for the reply handled by AfterData.
	 */
	class HotelsTagAdapter extends BaseAdapter {
		private JSONArray data = null; 
		private Context context;


		/**
		 * Both adapters share the activity's inflater and create it from the first context they
		 * get.
		 */
		public HotelsTagAdapter(Context ctx, JSONArray data) {
				if (inflater == null){
					inflater = LayoutInflater.from(ctx);
				}
			this.data = data; 
			context = ctx;
		}

		public int getCount() {
			// A null array gives an empty list and not an exception.
			return data == null ? 0 : data.length(); 
		}

		public Object getItem(int position) {
			try {
				return data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return null;
		}

		public long getItemId(int position) {
			return position ;
		}

		public View getView(int position, View view, ViewGroup parent) {
			HolderView holder;
			// A recycled row without a holder tag is inflated again, so a row is reused only if it
			// carries a HolderView.
			if (view == null || view.getTag() == null){ 
				holder = new HolderView();
				view = inflater.inflate(R.layout.search_list_item, null); // 加载item的布局
				holder.tvName = (TextView)view.findViewById(R.id.tv_search_name);
				holder.line_px = (LinearLayout)view.findViewById(R.id.line_search_px);
				holder.line_name = (LinearLayout)view.findViewById(R.id.line_search_name);
				view.setTag(holder);
				
			}else{
				holder = (HolderView) view.getTag();
			}
			try {
				// Each element is turned to text and parsed again as a JSONObject before "TagName"
				// is read. The name is also kept as the view's tag for the click handler.
				String str_name = new JSONObject(data.get(position).toString()).getString("TagName");
				holder.tvName.setText(str_name);
				holder.tvName.setTag(str_name);
				// The sentinel row is shown in red and every other row in the dark font colour.
				// Both branches set a colour, so recycled rows do not keep the wrong one.
				if (str_name.equals("删除历史记录")) {
					holder.tvName.setTextColor(getResources().getColor(R.color.red));
				}
				else {
					holder.tvName.setTextColor(getResources().getColor(R.color.new_font_dark));
				}
				holder.tvName.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
										
						// The tag is trimmed, so spaces around a stored entry do not change the
						// search or the duplicate check.
						String str_kws = v.getTag().toString().trim();
						// The sentinel clears stored history, returns the current text to the
						// caller under resultCode (1000), and closes this screen.
						if (str_kws.equals("删除历史记录")) {
							BaseFunction.SaveKeywords(HotelSearchActivity.this, "");
							Intent intent = new Intent();
				        	intent.putExtra("keywords", et_keywords.getText().toString());
				        	setResult(resultCode,intent);
				        	HotelSearchActivity.this.finish();           
						}
						else {
							// Setting the text also starts a GetHotelsTask through the TextWatcher
							// before HotelListActivity opens.
							et_keywords.setText(str_kws);
							String s_keyWords = BaseFunction.GetKeywords(HotelSearchActivity.this);
					        if (("|"+s_keyWords).indexOf("|"+str_kws+"|")<0) {
					        	BaseFunction.SaveKeywords(HotelSearchActivity.this, str_kws+"|"+s_keyWords);
							}
				      		Intent intent = new Intent(HotelSearchActivity.this,HotelListActivity.class);
				    		intent.putExtra("keys", str_kws);
				    		startActivity(intent);
						}
					  }
				  });
			}catch(JSONException e) {
				Utility.log(TAG, e.toString()); 
			}catch(OutOfMemoryError e) {
				Utility.log(TAG, e.toString()); 
			}
			return view;
		}
	}

	/**
	 * Shows matching tags or hotels. Each JSON row needs "TagName" and "TagID", and the type
	 * passed in decides where a tap leads.
	 */
	class HotelsNameAdapter extends BaseAdapter {
		private JSONArray data = null; 
		private Context context;
		/**
		 * 0 opens HotelListActivity by TagID, and 1 opens DetailActivity with TagID as hotelID.
		 * Any other value only saves the name to history.
		 */
		private int type = 0;

		public HotelsNameAdapter(Context ctx, JSONArray data,int type) {
				if (inflater == null){
					inflater = LayoutInflater.from(ctx);
				}
			this.data = data; 
			context = ctx;
			this.type = type;
		}

		public int getCount() {
			return data == null ? 0 : data.length(); 
		}

		public Object getItem(int position) {
			try {
				return data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return null;
		}

		public long getItemId(int position) {
			return position ;
		}

		public View getView(int position, View view, ViewGroup parent) {
			HolderView holder;
			if (view == null || view.getTag() == null){ 
				holder = new HolderView();
				view = inflater.inflate(R.layout.search_list_item, null); // 加载item的布局
				holder.tvName = (TextView)view.findViewById(R.id.tv_search_name);
				holder.line_px = (LinearLayout)view.findViewById(R.id.line_search_px);
				holder.line_name = (LinearLayout)view.findViewById(R.id.line_search_name);
				view.setTag(holder);
				
			}else{
				holder = (HolderView) view.getTag();
			}
			try {
				// If either field is missing, the parse throws, the log records it, and the row
				// keeps its old text and click handler.
				JSONObject hotel = new JSONObject(data.get(position).toString());
				String str_name = hotel.getString("TagName");
				String TagID = hotel.getString("TagID");
				holder.tvName.setText(str_name);
				holder.tvName.setTag(R.id.tag_first,str_name);
				holder.tvName.setTag(R.id.tag_second,TagID);
				holder.tvName.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
										
						// Name and id are read from tags set on the view. The id is the one bound
						// to this row, even after the adapter is replaced.
						String str_kws = v.getTag(R.id.tag_first).toString().trim();
						String TagID = v.getTag(R.id.tag_second).toString().trim();
						String s_keyWords = BaseFunction.GetKeywords(HotelSearchActivity.this);
				        // The name is saved to history for both types, before anything else opens.
				        if (("|"+s_keyWords).indexOf("|"+str_kws+"|")<0) {
				        	BaseFunction.SaveKeywords(HotelSearchActivity.this, str_kws+"|"+s_keyWords);
						 }
						// Both branches pass the same TagID under different extra names, "TagID"
						// or "hotelID", to match the target screen.
						if (type==0) {
							 Intent intent = new Intent(HotelSearchActivity.this,HotelListActivity.class);
				    		intent.putExtra("TagID", TagID);
				    		startActivity(intent); 
						}
						else if (type == 1) {
							Intent intent =   new Intent(HotelSearchActivity.this,DetailActivity.class);
							intent.putExtra("hotelID", TagID);
							startActivity(intent);		
						}
				    	
					  }
				  });
				
			}catch(JSONException e) {
				Utility.log(TAG, e.toString()); 
			}catch(OutOfMemoryError e) {
				Utility.log(TAG, e.toString()); 
			}
			return view;
		}
	}
	
}
