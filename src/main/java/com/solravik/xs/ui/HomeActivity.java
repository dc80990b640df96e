/*
 * Runs the home screen: a list whose header holds a rotating ad banner, a daily recommended hotel
 * and a member-sale strip, whose rows are hotel themes, and whose footer shows a specialty
 * section. Loading is a chain of AsyncTasks, each started when the previous one completes: the
 * recommendation, then the member sale, which attaches the header and starts the themes in three
 * batches, after which the specialty footer is fetched. Every request has the same shape: a
 * parameter map from HttpManager, a POST, and the sentinel "hosterror" on any exception, which the
 * tasks turn into a toast. The back key asks before exiting, and startup may show an update prompt
 * based on the installed version name and a saved postponement date.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.pojo.Account;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.City;
import com.solravik.xs.util.DateUtil;
import com.solravik.xs.util.ImageCycleView;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.StringUtil;
import com.solravik.xs.util.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    private String TAG = "HomeActivity->";
	/**
	 * Shared by every HotelsThemeAdapter instance; the constructor fills it only while it is still
	 * null.
	 */
	private LayoutInflater inflater;
	private LayoutInflater inflater_foot;
	private LayoutInflater inflater_head;
	private HotelsThemeAdapter hotelsThemeAdapter;
	/**
	 * Set to true while the finger drags the list and false once it is idle or flinging; only the
	 * scroll listener writes it.
	 */
	private boolean scrollFlag = false;// 标记是否滚动
	private ListView lvThemes;
	/**
	 * Header view inflated from home_list_ad in init; AfterDataTd and AfterDataHy fill its
	 * sections, and GetHyTask attaches it to lvThemes.
	 */
	private View view;
	/**
	 * Created once by BeforeData and dismissed by every task's onPostExecute; nothing in this
	 * class sets it back to null.
	 */
	private SolravikLoadingDialog qDialog;


	/**
	 * First batch of theme IDs; AfterData requests the later batches with its own local lists.
	 */
	private String themeIDS = "1,2";//热门专题id，用逗号分隔
	/**
	 * Stays "0" unless init resolves a city from the located name or the saved location string.
	 */
	private String cityId = "0";//城市ID
	private String proId = "";
	private String cityName = "";
	/**
	 * Filled from the stored account in init before any theme request is sent, so logged-in users
	 * get card-specific results.
	 */
	private String restcard = "";//会员卡号
	private String sdate = "";//开始时间
	private String edate = "";//结束时间
	private String pageIndex = "";//当前页
	private String pageSize = "";//每页显示数量

	/**
	 * These four lists run in parallel: index i of each describes the i-th banner image, and
	 * mAdCycleViewListener reads all four by the clicked position.
	 */
	private ArrayList<String> mImageUrl = null; // 图片地址
	private ArrayList<String> mImageLink = null; // 链接变量
	private ArrayList<String> mImageName = null; // 名称变量
	private ArrayList<String> mImageType = null; // 广告类型变量
	private JSONArray jsonArrayHotels = new JSONArray();

	/**
	 * Stage counter for AfterData: 1 means the first theme batch is pending, 2 and 3 the later
	 * batches, 4 and above the chain is done.
	 */
	private int loadFirst = 1;
	/**
	 * Holds the like icon most recently bound by getView; AfterDataLike changes the image on
	 * whatever view this refers to at that moment.
	 */
	private ImageView imgLike;
	
	/**
	 * Turns a banner tap into the type, link and name stored at the same index, then lets showPic
	 * decide where to go.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			showPic(mImageType.get(position).toString(),
					mImageLink.get(position).toString(), mImageName.get(position).toString());
		}
	};
	// 网络图片加载类
	LoadImageSd loadImageSd = new LoadImageSd();
	private String ActionAdd = "AddUserColl";
	private String ActionDel = "DelUserColl";
	private String ActionGet = "IsUserCollHotel";
	/**
	 * Written by GetHttpDataLike on the background thread and read by AfterDataLike to tell a
	 * status query from an add or a delete.
	 */
	private String ActionNow = "";
	private Boolean haveLiked = false;
	private LinearLayout line_hy;
	private LinearLayout line_ge_t;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set, so it comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Registers the activity so exitDialog can later close every pushed screen through
		// ScreenManager.
		ScreenManager.getScreenManager().pushActivity(this);

		LogUtil.d(TAG, "onCreate");
		init();
	}

	// 基础数据初始化
	private void init() {
	    LogUtil.d(TAG+"-localName", "");
	    LogUtil.d(TAG+"-localName", App.localityName);

		// A non-empty located name wins and is saved for later launches; otherwise the saved
		// string is used, and if both are empty cityId stays "0" and proId stays "".
		if(!App.localityName.equals("")){
			String str_city = StringUtil.formatCity(App.localityName);
			this.cityName = str_city;
			this.cityId = City.getCityCodeByName(this.cityName);
			this.proId = City.getProVinceCodeByName(str_city);
            BaseFunction.SaveLocationStr(HomeActivity.this,str_city);
		}else{
            String location_str = BaseFunction.GetLocationStr(HomeActivity.this);
            if(!location_str.equals("")){
                this.cityName = location_str;
                this.cityId = City.getCityCodeByName(this.cityName);
                this.proId = City.getProVinceCodeByName(location_str);
            }
		}


		lvThemes = (ListView) findViewById(R.id.lv_theme_list);

		// The header is inflated here but added to the list only in GetHyTask, once its
		// recommendation and member sections have been filled.
		inflater_head = LayoutInflater.from(this);
		view = inflater_head.inflate(R.layout.home_list_ad, null);

		ImageCycleView mAdView = (ImageCycleView) view.findViewById(R.id.ad_view);
        // One search field sits inside the header view and one in the activity layout; both open
        // HotelSearchActivity with the same extras.
        TextView tv_search = (TextView) view.findViewById(R.id.tv_home_search);
        TextView tv_search_home = (TextView) findViewById(R.id.tv_home_search);
		TextView tv_head_title = (TextView) view.findViewById(R.id.ind_find).findViewById(R.id.tv_head_title);
		tv_head_title.setText(getString(R.string.tabs_xunshe));
        //绑定搜索点击事件
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,HotelSearchActivity.class);
                Bundle sExtras = new Bundle();
                // cityId and cityName are read when the click happens, so the values resolved
                // above are the ones sent.
                sExtras.putString("CITY_CODE",cityId);
                sExtras.putString("keywords","");
                sExtras.putString("cityName",cityName);
                intent.putExtras(sExtras);
                startActivity(intent);
            }
        });

        tv_search_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,HotelSearchActivity.class);
                Bundle sExtras = new Bundle();
                sExtras.putString("CITY_CODE",cityId);
                sExtras.putString("keywords","");
                sExtras.putString("cityName",cityName);
                intent.putExtras(sExtras);
                startActivity(intent);
            }
        });

        try {
            /*
             * 设置轮换广告
             */
            mImageUrl = new ArrayList<>();
            mImageLink = new ArrayList<>();
            mImageName = new ArrayList<>();
            mImageType = new ArrayList<>();
            // The ad list comes from the cached home ad string; if it is not a JSON array the
            // exception is logged and the banner gets no images.
            String strHotelAd = BaseFunction.GetHomeAd(HomeActivity.this);
            LogUtil.d(TAG + "-initAd", strHotelAd);
            JSONArray jsonArray = new JSONArray(strHotelAd);
            for (int i = 0; i < jsonArray.length(); i++) {
                mImageUrl.add(jsonArray.getJSONObject(i).getString("AdvUrl"));
                mImageLink.add(jsonArray.getJSONObject(i).getString("AdvLink"));
                mImageName.add(jsonArray.getJSONObject(i).getString("Name"));
                mImageType.add(jsonArray.getJSONObject(i).getString("AdType"));
            }
            mAdView.setImageResources(mImageUrl, mAdCycleViewListener);
        } catch (JSONException e) {
            Utility.log(TAG + "-initAd", e.toString());
            e.printStackTrace();
        }

		// Starting this task first is safe with respect to the account block below: onPostExecute
		// runs on the main thread only after init returns, and restcard is first used by
		// initThemes, which waits for both the recommendation and member tasks.
		GetTdTask getTdTask = new GetTdTask();
		getTdTask.execute();

		// Copies the stored account into App's static fields so other screens see the login state;
		// restcard is kept locally for the theme requests.
		if (BaseFunction.GetHasLogined(this)) {
			App.accountinfo = Account.loadAccout();
			if (App.accountinfo!= null) {
				App.userAccount = App.accountinfo.userAccount;
				App.isLogin = App.accountinfo.isLogin;
				App.userPwd = App.accountinfo.userPwd;
				App.userRestCard = App.accountinfo.userRestCard;
				this.restcard = App.accountinfo.userRestCard;
			}
		}
		// Runs after the loading chain has started, so an update prompt can appear over the home
		// screen while data arrives.
		initUpdate();
	}

	/**
	 * 设置轮换广告
	 */
	private void initAd() {

		// Builds the banner from App.hotelAd instead of the cached string; it does nothing when
		// that value is null or empty.
		mImageUrl = new ArrayList<>();
		mImageLink = new ArrayList<>();
		mImageName = new ArrayList<>();

		if (App.hotelAd != null && !App.hotelAd.equals("")) {
			try {
				String strHotelAd = App.hotelAd;
				LogUtil.d(TAG + "-initAd", strHotelAd);
				JSONArray jsonArray = new JSONArray(strHotelAd);
				for (int i = 0; i < jsonArray.length(); i++) {
					mImageUrl
							.add(jsonArray.getJSONObject(i).getString("AdvUrl"));
					mImageLink.add(jsonArray.getJSONObject(i).getString(
							"AdvLink"));
					mImageName.add(jsonArray.getJSONObject(i)
							.getString("Name"));
				}

				ImageCycleView mAdView = (ImageCycleView) findViewById(R.id.ad_view);

				mAdView.setImageResources(mImageUrl, mAdCycleViewListener);
			} catch (JSONException e) {
				Utility.log(TAG + "-initAd", e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Routes a banner tap by ad type: "0" opens the link in WebtopActivity with the name as title,
	 * "1" opens HotelListActivity with the link as CityID, "2" opens DetailActivity with the link
	 * as hotelID; an empty link or any other type does nothing.
	 */
	private void showPic(String pic_type, String pic_link, String pic_name) {
		if (pic_type.equals("0")) {// 外链广告
			if (!pic_link.equals("")) {
				Intent intent = new Intent(this, WebtopActivity.class);// 转到详细信息
				intent.putExtra("webUrl", pic_link);
				intent.putExtra("title", pic_name);
				startActivity(intent);
			}
		} else if (pic_type.equals("1")) {// 酒店筛选广告
			if (!pic_link.equals("")) {
				Intent intent = new Intent(this, HotelListActivity.class);// 转到搜索结果列表
				intent.putExtra("CityID", pic_link);
				startActivity(intent);
			}

		} else if (pic_type.equals("2")) {// 酒店详情广告
			if (!pic_link.equals("")) {
				Intent intent = new Intent(this, DetailActivity.class);// 转到详情
				intent.putExtra("hotelID", pic_link);
				startActivity(intent);
			}
		}
	}

	/**
	 * 加载专题列表并监听列表滚动
	 */
	private void initThemes() {
		
		// Sends the first theme batch with the defaults; the sdate, edate, pageIndex and pageSize
		// fields are still empty strings and are posted as such.
		execThemes(themeIDS, cityId, restcard, sdate, edate, pageIndex, pageSize);
		lvThemes.setOnScrollListener(new OnScrollListener() {
			/*
			 * 传入参数： firstVisibleItem：当前能看见的第一个列表项ID（从0开始）
			 * visibleItemCount：当前能看见的列表项个数（小半个也算） totalItemCount：列表项共数
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			/*
			 * 传入参数： OnScrollListener.SCROLL_STATE_FLING //表示用户在手指离开屏幕之前,
			 * 由于用力的滑了一下,视图仍然依靠惯性继续滑动
			 * 
			 * OnScrollListener.SCROLL_STATE_IDLE //视图已经停止滑动
			 * 
			 * OnScrollListener.SCROLL_STATE_TOUCH_SCROLL //手指没有离开屏幕，视图正在滑动
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Only scrollFlag changes here: true while the user drags, false when the list
				// comes to rest or flings.
				switch (scrollState) {

				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						scrollFlag = true;
					break;

				case OnScrollListener.SCROLL_STATE_IDLE:
					scrollFlag = false;
					// 计算当前页面滚动到的位置
					@SuppressWarnings("unused")
					int nowPosition = lvThemes.getLastVisiblePosition();
					@SuppressWarnings("unused")
					int allPosition = lvThemes.getCount();
					if (lvThemes.getFirstVisiblePosition() == 0) {

					} else {
						nowPosition = lvThemes.getFirstVisiblePosition();
					}
					break;

				case OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = false;
					break;
				}
			}
		});
	}

	/**
	 * Each call starts a new GetThemeTask; the results are merged by AfterData according to
	 * loadFirst, so batches must arrive one at a time, which the chain in AfterData guarantees.
	 */
	private void execThemes(String themeIDS, String cityId, String restcard,
			String sdate, String edate, String pageIndex, String pageSize) {
		GetThemeTask getThemeTask = new GetThemeTask();
		getThemeTask.execute(themeIDS, cityId, restcard, sdate, edate, pageIndex, pageSize);
	}

	@SuppressWarnings("unused")
	public class GetLikeTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			BeforeData();
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpDataLike(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if (qDialog != null) {
				qDialog.dismiss();
			}
			if (returnMsg.equals("hosterror") || returnMsg == "hosterror") {
				Toast.makeText(HomeActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				AfterData(returnMsg);
			}

		}
	}

	/**
	 * Fetches one theme batch; its seven string params must be in the order GetHttpData takes
	 * them.
	 */
	private class GetThemeTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpData(params[0], params[1], params[2], params[3],
					params[4], params[5], params[6]);
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if (qDialog != null) {
				qDialog.dismiss();
			}
			// A network exception ends in a toast and stops the theme chain, since AfterData is
			// what requests the next batch.
			if (returnMsg.equals("hosterror") || returnMsg == "hosterror") {
				Toast.makeText(HomeActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				AfterData(returnMsg);
			}

		}
	}

	/**
	 * Binds each theme object to a row: name, description, an optional arrow into the theme's
	 * hotel list, and a horizontal strip of its hotels.
	 */
	class HotelsThemeAdapter extends BaseAdapter {

		private JSONArray data = null;
		private Context context;
        private View i_view;

		public HotelsThemeAdapter(Context ctx, JSONArray data) {
			// Only the first adapter inflates from its own context; later adapters reuse the
			// activity-level inflater.
			if (inflater == null)
				inflater = LayoutInflater.from(ctx);
			this.data = data;
			this.context = ctx;
		}

		public int getCount() {
			// A null array counts as an empty list instead of throwing.
			return data == null ? 0 : data.length();
		}

		public Object getItem(int position) {
			Object obj = null;
			try {
				// Returns null when position is outside the array, after printing the JSON
				// exception.
				obj = data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final HolderView holder;
			
			// A recycled row without a HolderView tag is treated as new and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				holder = new HolderView();
				
				convertView = inflater.inflate(R.layout.home_list_item, null);
				holder.tvThemeName = (TextView) convertView.findViewById(R.id.tv_ThemeName);
				holder.tvThemeDesc = (TextView) convertView.findViewById(R.id.tv_ThemeDesc);
				holder.lineThemeImages = (LinearLayout) convertView.findViewById(R.id.line_Theme_images);
				holder.lineThemeGo = (LinearLayout) convertView.findViewById(R.id.line_theme_go);
				holder.imgGo = (ImageView) convertView.findViewById(R.id.img_theme_go);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			try {
				// Each element is re-parsed from its string form, so the row works on a copy of
				// the theme object.
				final JSONObject hotel = new JSONObject(data.get(position).toString());

				String str_name = hotel.getString("ThemeName");
				String str_desc = hotel.getString("ThemeDesc");
				final String ThemeID = hotel.getString("ThemeID");
				// ThemeID "0" marks a theme with no list to open: the arrow is hidden, and the
				// click handler below checks the same value.
				if(ThemeID.equals("0")){
					holder.imgGo.setVisibility(View.GONE);
				}else{
					holder.imgGo.setVisibility(View.VISIBLE);
				}
				holder.tvThemeName.setText(str_name);
				holder.tvThemeDesc.setText(str_desc);
				
				// The ID is stored on the view so the shared listener reads the value of the row
				// it is bound to, not a captured variable.
				holder.lineThemeGo.setTag(ThemeID);
				holder.lineThemeGo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!v.getTag().toString().equals("0")){
							Intent intent = new Intent(HomeActivity.this, HotelListActivity.class);
							intent.putExtra("ThemeID", v.getTag().toString());
							startActivity(intent);
						}
					}
				});
				
				/*
				 * 循环加入酒店
				 */
				JSONArray jsonArray = new JSONArray(hotel.getString("ThemeHotel"));
				// Clearing first keeps a recycled row from keeping hotels of the theme it showed
				// before.
				holder.lineThemeImages.removeAllViews();
				for (int i = 0; i < jsonArray.length(); i++) {
					
					if (i_view == null || i_view.getTag() == null) {
						i_view = getLayoutInflater().inflate(
								R.layout.home_list_img_item, null);
                    }
                    TextView tv_h_name = (TextView) i_view.findViewById(R.id.tv_h_HotelName);
                    TextView tv_h_ad = (TextView) i_view.findViewById(R.id.tv_h_HotelAD);
                    TextView tv_h_price = (TextView) i_view.findViewById(R.id.tv_h_HotelPrice);
                    ImageView img_logo = (ImageView) i_view.findViewById(R.id.img_h_HotelLogo);
                    imgLike = (ImageView) i_view.findViewById(R.id.img_h_IsFavorite);
                    TextView tv_h_posi = (TextView) i_view.findViewById(R.id.tv_h_position);
                    TextView tv_h_like = (TextView) i_view.findViewById(R.id.tv_h_like);
                    String i_price = jsonArray.getJSONObject(i)
                            .getString("HotelPrice");
                    String i_HotelID = jsonArray.getJSONObject(i)
                            .getString("HotelID");
                    jsonArray.getJSONObject(i).getBoolean("IsFavorite");

                    imgLike.setTag(i_HotelID);
                    imgLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    tv_h_name.setText(jsonArray.getJSONObject(i)
                            .getString("HotelName"));
                    tv_h_ad.setText(jsonArray.getJSONObject(i).getString(
                            "HotelAD"));
                    tv_h_price.setText(String.format(
                            getString(R.string.home_price), i_price));
                    loadImageSd.showSdImg(img_logo,
                            jsonArray.getJSONObject(i).getString("HotelLogo"));
                    tv_h_posi.setText(jsonArray.getJSONObject(i).getString(
                            "HotelCityName"));
                    // An empty count is skipped; "0" parses to 0 and also leaves the label as it
                    // was; "12" is written through the like_counts format.
                    String strCounts = jsonArray.getJSONObject(i).getString(
                            "FavoriteCount");
                    if (!strCounts.equals("")) {
                        int intCounts = Integer.parseInt(strCounts);
                        if (intCounts > 0) {
                            tv_h_like.setText(String.format(
                                    getString(R.string.like_counts), strCounts
                                            + ""));
                        }
                    }
                    // 活动链接
                    String LinkUrl = "";
                    // A non-blank LinkUrl sends the tap to WebviewActivity; without one, the hotel
                    // ID set as tag opens DetailActivity.
                    if (jsonArray.getJSONObject(i).has("LinkUrl")) {
                        LinkUrl = jsonArray.getJSONObject(i)
                                .getString("LinkUrl").trim();
                    }
                    LinearLayout line_img = (LinearLayout) i_view
                            .findViewById(R.id.line_h_img_line);
                    if (!LinkUrl.equals("")) {
                        line_img.setTag(LinkUrl);
                        line_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(HomeActivity.this,
                                        WebviewActivity.class);
                                intent.putExtra("webUrl", v.getTag().toString());
                                startActivity(intent);
                            }
                        });
                    } else {
                        line_img.setTag(i_HotelID);
                        line_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转到详情
                                Intent intent = new Intent(HomeActivity.this,
                                        DetailActivity.class);// 转到详细信息
                                intent.putExtra("hotelID", v.getTag().toString());
                                startActivity(intent);
                            }
                        });

                    }
                    holder.lineThemeImages.addView(i_view);
                }

            } catch (JSONException e) {
                Utility.log(TAG, e.toString());
            } catch (OutOfMemoryError e) {
                Utility.log(TAG, e.toString());
            }
            return convertView;
        }
	}

	/**
	 * Cached child views for one theme row; getView stores it as the row's tag.
	 */
	class HolderView {
		TextView tvThemeName;
		TextView tvThemeDesc;
		LinearLayout lineThemeImages;
		LinearLayout lineSpImages;
		LinearLayout lineThemeGo;
		ImageView imgSp;
		ImageView imgGo;
	}

	/**
	 * Creates and shows the loading dialog only while qDialog is null, so only the first caller
	 * gets a dialog shown.
	 */
	public void BeforeData() {
		// 显示加载对话框
		if (qDialog == null) {
			qDialog = new SolravikLoadingDialog(this,R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
			qDialog.show();
		}
	}

	/**
	 * Expects {"RespCode":"0","Content":[themes]}; any other code shows RespMsg, and any parse
	 * failure shows the generic error toast.
	 */
	public void AfterData(String returnMsg) {
		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			if (RespCode.equals("0")) {
				// Trace: stage 1 creates the adapter over jsonArrayHotels and asks for "3,4,5";
				// stage 2 appends those themes and asks for "6,7,8"; stage 3 appends again and
				// starts the specialty task; stage 4 only advances the counter.
				if (loadFirst == 1) {
					loadFirst += 1;
					// The adapter keeps this very array, so later stages append to it in place and
					// notifyDataSetChanged is enough to refresh the list.
					jsonArrayHotels = jsonObject.getJSONArray("Content");
                    //酒店列表适配器
					hotelsThemeAdapter = new HotelsThemeAdapter(this,
							jsonArrayHotels);
                    //绑定显示
					lvThemes.setAdapter(hotelsThemeAdapter);
                    //执行请求其他数据
					String themeIDS = "3,4,5";
					execThemes(themeIDS, cityId, restcard, sdate, edate, pageIndex, pageSize);
				} else if (loadFirst == 2) {
					loadFirst += 1;
					JSONArray tempArray = jsonObject.getJSONArray("Content");
					for (int i = 0; i < tempArray.length(); i++) {
						jsonArrayHotels.put(tempArray.getJSONObject(i));
					}
					hotelsThemeAdapter.notifyDataSetChanged();
					String themeIDS = "6,7,8";
					execThemes(themeIDS, cityId, restcard, sdate, edate, pageIndex, pageSize);
				} else if (loadFirst == 3) {
					loadFirst += 1;
					JSONArray tempArray = jsonObject.getJSONArray("Content");
					for (int i = 0; i < tempArray.length(); i++) {
						jsonArrayHotels.put(tempArray.getJSONObject(i));
					}
					hotelsThemeAdapter.notifyDataSetChanged();
					
					GetSpTask getSpTask = new GetSpTask();
					getSpTask.execute();
					
					
				} else if (loadFirst == 4) {
					loadFirst += 1;
				}

			} else {
				Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Adds the seven theme parameters to the shared action map and posts it to the
	 * getThemeHotelList action; any exception yields "hosterror" instead of the body.
	 */
	private String GetHttpData(String themeIDS, String cityId, String restcard,
			String sdate, String edate, String pageIndex, String pageSize) {

		String result = null;
		Map<String, String> map = HttpManager.GetActionMap(this);

		map.put("themeIDS", themeIDS);
		map.put("cityId", cityId);
		map.put("restcard", restcard);
		map.put("sdate", sdate);
		map.put("edate", edate);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);


		// Logs the full URL built from the map before the request is sent.
		Utility.log(TAG + "_url", HttpManager.GetFullUrl(map));
		
		String action = "getThemeHotelList";

		try {
			// 发送请求并接收返回数据
			result = HttpManager.postRequest(
					"http://m.api.boutique-stay.example/boutique/hotel.asmx/" + action, map);

			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}

		return result;
	}
	
	/**
	 * Runs after the last theme batch and fills the list footer.
	 */
	private class GetSpTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpDataSp();
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if (qDialog != null) {
				qDialog.dismiss();
			}
			if (returnMsg.equals("hosterror") || returnMsg == "hosterror") {
				Toast.makeText(HomeActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				AfterDataSp(returnMsg);
			}

		}
	}
	
	// 特产
	public void AfterDataSp(String returnMsg) {
		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			if (RespCode.equals("0")) {
				
				JSONObject jsonObjectSp = jsonObject.getJSONObject("Content");
				
				inflater_foot = LayoutInflater.from(this);
				View view = inflater_foot.inflate(R.layout.home_sp_item, null);
				
			    ImageView imgSp = (ImageView) view.findViewById(R.id.img_home_sp_img);
			    LinearLayout lineSpImages = (LinearLayout) view.findViewById(R.id.line_sp_images);
			    
			    loadImageSd.showSdImg(imgSp, jsonObjectSp.getString("PicUrl"));
			    
			    String i_price = "";
	            String i_HotelID = "";
	            String i_CityName = "";
			    JSONArray jsonArray = new JSONArray(jsonObjectSp.getString("Hotel"));
			    lineSpImages.removeAllViews();
			    for (int i = 0; i < jsonArray.length(); i++) {
			    	View i_view = getLayoutInflater().inflate(
							R.layout.home_sp_img_item, null);
			    	
			    	TextView tv_h_name = (TextView)i_view.findViewById(R.id.tv_h_HotelName);
			    	TextView tv_h_ad = (TextView)i_view.findViewById(R.id.tv_h_HotelAD);
                    ImageView img_logo = (ImageView) i_view.findViewById(R.id.img_h_HotelLogo);
			    	
					i_price = jsonArray.getJSONObject(i)
							.getString("HotelPrice");
					i_HotelID = jsonArray.getJSONObject(i)
							.getString("HotelID");
					i_CityName = jsonArray.getJSONObject(i)
							.getString("HotelCityName");
					
					tv_h_name.setText(jsonArray.getJSONObject(i).getString("HotelName"));
					// The second line combines city and price, e.g. a city name and "199" give
					// that name followed by "/￥199".
					tv_h_ad.setText(i_CityName+"/￥"+i_price);
                    loadImageSd.showSdImg(img_logo,jsonArray.getJSONObject(i).getString("HotelLogo"));
					
					lineSpImages.addView(i_view);
			    }
				
			    lineSpImages.setOnClickListener(new View.OnClickListener() {
					// 点击事件
					@Override
					public void onClick(View v) {
					}
				});
			    // Each successful call adds one more footer; AfterData starts this task only at
			    // stage 3, so it runs once per screen.
			    lvThemes.addFooterView(view);
			    
			} else {
				Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}

	}
	
	
	/**
	 * Uses the shared action map with no extra parameters and posts to getSpecialInfo; failures
	 * return "hosterror".
	 */
	private String GetHttpDataSp() {

		String result = null;

		Map<String, String> map = HttpManager.GetActionMap(this);
		
		Utility.log(TAG + "_url", HttpManager.GetFullUrl(map));
		
		String action = "getSpecialInfo";

		try {
			// 发送请求并接收返回数据
			result = HttpManager.postRequest("http://m.api.boutique-stay.example/boutique/hotel.asmx/" + action, map);

			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}

		return result;
	}

	// 关注
	public void AfterDataLike(String returnMsg) {
		try {
			returnMsg = URLDecoder.decode(returnMsg, "UTF-8");

			String strUrl = returnMsg;
			strUrl = strUrl.replace("<string xmlns=\"http://tempuri.org/\">",
					"");
			strUrl = strUrl.replace("<string xmlns=\"http://jf.boutique-stay.example/\">",
					"");
			strUrl = strUrl.replace("</string>", "");
			strUrl = strUrl.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

			JSONArray jsonArray = new JSONArray(strUrl);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			int result = jsonObject.getInt("Result");
			// For a status query, 1 means the hotel is followed; for delete, 1 means the removal
			// worked, so the plain icon is shown; for add, 1 means following now; add and delete
			// also show ErrMsg.
			if (ActionNow.equals(ActionGet)) {
				if (result == 1) {
					imgLike.setImageResource(R.drawable.icon_like_active);
					haveLiked = true;
				} else {
					imgLike.setImageResource(R.drawable.icon_like);
					haveLiked = false;
				}
			} else if (ActionNow.equals(ActionDel)) {
				if (result == 1) {// 取消成功
					imgLike.setImageResource(R.drawable.icon_like);
					haveLiked = false;
				} else {// 取消失败
					imgLike.setImageResource(R.drawable.icon_like_active);
					haveLiked = true;
				}
				Toast.makeText(this, jsonObject.getString("ErrMsg"), Toast.LENGTH_LONG)
						.show();
			} else if (ActionNow.equals(ActionAdd)) {
				if (result == 1) {// 关注成功
					imgLike.setImageResource(R.drawable.icon_like_active);
					haveLiked = true;
				} else {// 关注失败
					imgLike.setImageResource(R.drawable.icon_like);
					haveLiked = false;
				}
				Toast.makeText(this, jsonObject.getString("ErrMsg"), Toast.LENGTH_LONG)
						.show();
			}

		} catch (Exception e) {
			Utility.log(TAG + "_afterData", e.toString());

		}

	}

	// 请求（关注或取消）
	public String GetHttpDataLike(String action, String restcard, String hotelid) {
		ActionNow = action;
		String result = null;

		Map<String, String> map = HttpManager.GetActionMap(this);

		map.put("restcard", restcard);
		map.put("hotelid", hotelid);

		try {
			// 发送请求并接收返回数据
			result = HttpManager.postRequest(HttpManager.BASE_URL_USER + action, map);

			// The URL is logged only after the request returns, so a failing request is logged
			// only through the exception message.
			Utility.log(TAG + "_url", HttpManager.GetFullUrl(HttpManager.BASE_URL_USER + action, map));
			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}

		return result;
	}

	/**
	 * 设置重写按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 按返回键时弹出退出确认框
		// Back never finishes the activity directly; it opens the exit confirmation and reports
		// the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog(HomeActivity.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 退出对话框
	 * @param act
	 */
	public void exitDialog(final Activity act) {
        new AlertDialog.Builder(act).setTitle(act.getString(R.string.exit_alert_msg)).setMessage(act.getString(R.string.sure_exit_solravik))
                .setPositiveButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit order: mark that the version should be checked, send the task to
                        // the background, delete cached files and the downloaded APK, finish every
                        // registered activity, then end the process.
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
	 * First link in the loading chain: shows the loading dialog and fetches the daily
	 * recommendation.
	 */
	private class GetTdTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			BeforeData();
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpDataTd();
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if (qDialog != null) {
				qDialog.dismiss();
			}
			if (returnMsg.equals("hosterror") || returnMsg == "hosterror") {
				Toast.makeText(HomeActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				AfterDataTd(returnMsg);
			}
			// 会员特卖、列表头和专题不依赖推荐的结果
			GetHyTask getHyTask = new GetHyTask();
			getHyTask.execute();

		}
	}
	
	//推荐
	public void AfterDataTd(String returnMsg) {
		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			if (RespCode.equals("0")) {
				JSONObject jsonObjectTd = jsonObject.getJSONObject("Content");
				JSONObject jsonHotel = jsonObjectTd.getJSONObject("Hotel");
				
				ImageView img_hotel = (ImageView) view.findViewById(R.id.img_i_img);
				ImageView img_icon = (ImageView) view.findViewById(R.id.img_i_icon);
				ImageView img_logo = (ImageView) view.findViewById(R.id.img_i_h_logo);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_i_title);
				TextView tv_desc = (TextView) view.findViewById(R.id.tv_i_desc);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_i_h_name);
				TextView tv_ad = (TextView) view.findViewById(R.id.tv_i_h_ad);
				TextView tv_price = (TextView) view.findViewById(R.id.tv_i_h_price);
				TextView tv_position = (TextView) view.findViewById(R.id.tv_i_h_position);
				TextView tv_like = (TextView) view.findViewById(R.id.tv_i_h_like);
				LinearLayout line_hotel = (LinearLayout) view.findViewById(R.id.line_i_today_hotel);
				LinearLayout line_img = (LinearLayout) view.findViewById(R.id.line_i_img_line);
				LinearLayout line_td = (LinearLayout) view.findViewById(R.id.line_home_td);
				LinearLayout line_ge_o = (LinearLayout) view.findViewById(R.id.line_home_ge_o);
				
				loadImageSd.showSdImg(img_hotel, jsonHotel.getString("RecommendPic"));
				
				String hotelIcon = jsonHotel.getString("HotelIcon");
				if(!hotelIcon.equals("")){
					loadImageSd.showSdImg(img_icon,jsonHotel.getString("HotelIcon"));
					img_icon.setVisibility(View.VISIBLE);
				}else{
					img_icon.setVisibility(View.GONE);
				}
				
				loadImageSd.showSdImg(img_logo, jsonHotel.getString("HotelLogo"));
				tv_title.setText(jsonHotel.getString("RecommendTitle"));
				tv_desc.setText(jsonHotel.getString("RecommendDesc"));
				tv_name.setText(jsonHotel.getString("HotelName"));
				tv_ad.setText(jsonHotel.getString("HotelAD"));
				tv_price.setText("￥"+jsonHotel.getString("HotelPrice"));
				tv_position.setText(jsonHotel.getString("HotelCityName"));
				String strCounts = jsonHotel.getString("FavoriteCount");
				if (!strCounts.equals("")) {
					int intCounts = Integer.parseInt(strCounts);
					if (intCounts > 0) {
						tv_like.setText(String.format(getString(R.string.like_counts),strCounts + ""));
					}
				}
				
				// The hotel block opens DetailActivity with the ID read back from the tag at click
				// time.
				line_hotel.setTag(jsonHotel.getString("HotelID"));
				line_hotel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeActivity.this,
                                DetailActivity.class);// 转到详细信息
                        intent.putExtra("hotelID",v.getTag().toString());
                        startActivity(intent);
                    }
                });
                // 活动链接
                line_img.setTag(R.id.tag_first,jsonHotel.getString("RecommendUrl"));
                line_img.setTag(R.id.tag_second,jsonHotel.getString("HotelName"));
                line_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeActivity.this,
                                WebtopActivity.class).putExtra("webUrl",v.getTag(R.id.tag_first).toString()).putExtra("title",v.getTag(R.id.tag_second).toString());
                        startActivity(intent);
                    }
                });
				if(jsonHotel.getString("HotelID").equals("")){
					line_td.setVisibility(View.GONE);
					line_ge_o.setVisibility(View.GONE);
				}else{
					line_td.setVisibility(View.VISIBLE);
					line_ge_o.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Posts the shared action map to getTodayRecommend; failures return "hosterror".
	 */
	private String GetHttpDataTd() {

		String result = null;

		Map<String, String> map = HttpManager.GetActionMap(this);
		
		Utility.log(TAG + "_url", HttpManager.GetFullUrl(map));
		
		String action = "getTodayRecommend";

		try {
			// 发送请求并接收返回数据
			result = HttpManager.postRequest("http://m.api.boutique-stay.example/boutique/hotel.asmx/" + action, map);

			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}

		return result;
	}
	
	/**
	 * Second link in the chain: its result fills the member section, after which the header is
	 * attached and theme loading starts.
	 */
	private class GetHyTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return GetHttpDataHy();
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			if (qDialog != null) {
				qDialog.dismiss();
			}
			if (returnMsg.equals("hosterror") || returnMsg == "hosterror") {
				Toast.makeText(HomeActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
			} else {
				AfterDataHy(returnMsg);
			}
			// The header is attached before initThemes sets the adapter; older ListView versions
			// accept header views only before setAdapter.
			lvThemes.addHeaderView(view);
			// 加载列表中的应用信息
			initThemes();

		}
	}
	
	// 会员特卖
	public void AfterDataHy(String returnMsg) {
		try {
			
			Utility.log(TAG + "_会员特卖", "1");
			
			JSONObject jsonObject = new JSONObject(returnMsg);
			String RespCode = jsonObject.getString("RespCode");
			if (RespCode.equals("0")) {
				
				String isShow = jsonObject.getString("IsShow");
				
				line_hy = (LinearLayout) view.findViewById(R.id.line_home_user);
				line_ge_t = (LinearLayout) view.findViewById(R.id.line_home_ge_t);
				
				if(isShow.equals("false")){
					line_hy.setVisibility(View.GONE);
					line_ge_t.setVisibility(View.GONE);
				}else{
					line_hy.setVisibility(View.VISIBLE);
					line_ge_t.setVisibility(View.VISIBLE);
					
					JSONObject jsonContent = jsonObject.getJSONObject("Content");
					
					JSONArray jsonArray = new JSONArray(jsonContent.getString("Hotel"));
					
					LinearLayout lineImages = (LinearLayout) view.findViewById(R.id.line_h_u_images);
					lineImages.removeAllViews();
					String i_HotelID = "";
                    String urlIcon = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
						View i_view = getLayoutInflater().inflate(R.layout.home_user_img_item, null);
						
						ImageView img_logo = (ImageView) i_view.findViewById(R.id.img_h_HotelLogo);
						ImageView img_icon = (ImageView) i_view.findViewById(R.id.img_h_icon);
						TextView tv_h_name = (TextView) i_view.findViewById(R.id.tv_h_HotelName);
						TextView tv_h_ad = (TextView) i_view.findViewById(R.id.tv_h_HotelAD);
						TextView tv_h_position = (TextView) i_view.findViewById(R.id.tv_h_h_position);
						TextView tv_h_price = (TextView) i_view.findViewById(R.id.tv_h_h_price);
						TextView tv_m_price = (TextView) i_view.findViewById(R.id.tv_h_m_price);
                        
                        String i_price = jsonArray.getJSONObject(i).getString("HotelPrice");
                        String m_price = jsonArray.getJSONObject(i).getString("MarketPrice");
                        i_HotelID = jsonArray.getJSONObject(i).getString("HotelID");
                        tv_h_name.setText(jsonArray.getJSONObject(i).getString("HotelName"));
						tv_h_ad.setText(jsonArray.getJSONObject(i).getString("HotelAD"));
						tv_h_position.setText(jsonArray.getJSONObject(i).getString("HotelCityName"));
						tv_h_price.setText("￥"+i_price);
						tv_m_price.setText("￥"+m_price);
						// Strikes through the market price so it reads as the old price next to
						// the member price.
						tv_m_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						
						loadImageSd.showSdImg(img_logo,jsonArray.getJSONObject(i).getString("HotelLogo"));
						
						urlIcon = jsonArray.getJSONObject(i).getString("HotelIcon");
						// Items without an icon URL hide the icon view instead of keeping an empty
						// image.
						if (urlIcon.equals("")) {
							img_icon.setVisibility(View.GONE);
						}else{
							img_icon.setVisibility(View.VISIBLE);
							loadImageSd.showSdImg(img_icon, urlIcon);
						}
						
						
						// 活动链接
						String LinkUrl = "";
                        if (jsonArray.getJSONObject(i).has("LinkUrl")) {
							LinkUrl = jsonArray.getJSONObject(i).getString("LinkUrl").trim();
						}
						LinearLayout line_img = (LinearLayout) i_view.findViewById(R.id.line_h_img_line);
						// Same rule as the theme rows: a non-blank LinkUrl opens WebviewActivity,
						// otherwise the hotel ID opens DetailActivity.
						if(!LinkUrl.equals("")){
							line_img.setTag(LinkUrl);
							line_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(HomeActivity.this, WebviewActivity.class);
                                    intent.putExtra("webUrl",v.getTag().toString());
                                    startActivity(intent);
                                }
                            });
						}else{
							//跳转到详情
                            line_img.setTag(i_HotelID);
                            line_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(HomeActivity.this,DetailActivity.class);//转到详细信息
                                    intent.putExtra("hotelID", v.getTag().toString());
                                    startActivity(intent);
                                }
                            });
						}
						
						lineImages.addView(i_view);
					}
					
				}

			} else {
				Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Failures here are only logged, so a bad member response leaves the section as
			// inflated and the chain still goes on to the themes.
			Utility.log(TAG + "_会员特卖", e.toString());
		}

	}
	
	/**
	 * Posts the shared action map to getMemberHotelList; failures return "hosterror".
	 */
	private String GetHttpDataHy() {

		String result = null;

		Map<String, String> map = HttpManager.GetActionMap(this);
		
		Utility.log(TAG + "_url", HttpManager.GetFullUrl(map));
		
		String action = "getMemberHotelList";

		try {
			// 发送请求并接收返回数据
			result = HttpManager.postRequest("http://m.api.boutique-stay.example/boutique/hotel.asmx/" + action, map);

			Utility.log(TAG + "_result", result);
		} catch (Exception e) {
			result = "hosterror";
			Utility.log(TAG + "_http", e.toString());
		}

		return result;
	}
	
	private void initUpdate(){
		try{
		    Utility.log(TAG,"initUpdate:1");
			// The prompt is considered only when the installed version name differs from
			// App.version; any exception skips it silently.
			if(!this.getVersionName().equals(App.version)){
			    Utility.log(TAG,"initUpdate:更新");
			    String updateTime = BaseFunction.GetUpdateTime(HomeActivity.this);
                // No saved date means the user never postponed, so the prompt shows right away.
                if(updateTime.equals("")){
                    updateDialog(HomeActivity.this);
                }else{
                    String nowDate = DateUtil.getStandardDate(Calendar.getInstance());
                    String oldDate = updateTime;
                    // Counts days from the saved postponement to today; with App.updateDays set to
                    // 7, a postponement three days ago gives 3 and no prompt, one seven days ago
                    // gives 7 and the prompt.
                    int days = DateUtil.daysBetween(DateUtil.getCalendar(oldDate),DateUtil.getCalendar(nowDate));
                    Utility.log(TAG,"days:" + days);
                    if(days >= App.updateDays){
                        updateDialog(HomeActivity.this);
                    }
                }
			}
		}catch(Exception e){

		}
	}

    private String getVersionName() throws Exception{
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        String version = packInfo.versionName;
        return version;
    }

	/**
	 * Three choices: not now saves today's date so initUpdate waits App.updateDays before asking
	 * again, update opens the store link, and cancel closes without saving, so the prompt returns
	 * on the next launch.
	 */
	public void updateDialog(final Activity act) {
        new AlertDialog.Builder(act).setTitle(act.getString(R.string.new_version)).setMessage(App.tips)
                .setPositiveButton(act.getString(R.string.new_version_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 不更新
                        App.update_ornot = true;
                        String nowDate = DateUtil.getStandardDate(Calendar.getInstance());
                        BaseFunction.SaveUpdateTime(HomeActivity.this,nowDate);
                    }
                })
                .setNeutralButton(act.getString(R.string.new_version_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downApk(App.url_qqstore);
                    }
                })
                .setNegativeButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                }).show();
    }
	
	/**
	 * Opens the URL in the built-in browser activity by explicit class; the new-task flag lets it
	 * start as its own task.
	 */
	private void downApk(String url) {
		
		Utility.log(TAG + "_downApk", url);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没有自带浏览器时交给其他浏览器打开
			startActivity(intent.setComponent(null));
		}
	}

    public ProgressDialog pDialog;// Loading

}
