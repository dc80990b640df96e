/*
 * Shows one hotel's detail screen and fills it through a chain of background requests.
 * GetImagesTask loads the photo gallery, and its handler starts GetInfoTask; that handler fills
 * the text, map and tab sections and starts GetCountsTask, which in turn starts GetSpTask for the
 * suggestion strip. So a failed step stops every later one. A separate GetLikeTask path reads and
 * toggles the user's favourite state, using ActionNow to tell which kind of reply AfterDataLike is
 * handling. All tasks share the one loading dialog and the hotelID taken from the launching
 * intent.
 */
package com.solravik.xs.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.onekeyshare.OnekeyShare;
import com.solravik.xs.util.AsyncLoader;
import com.solravik.xs.util.BamAutoLineView;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.ImageGallery;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酒店详细
 */
public class DetailActivity extends BaseActivity {
    /**
     * Prefix for every log tag in this class, joined with a suffix such as "_url" or "_result".
     */
    private String TAG = "DetailActivity->";
    /**
     * Null until the images reply is parsed in AfterData; the gallery page label divides by its
     * length, e.g. "3/8".
     */
    private JSONArray jsonImageData;
    /**
     * Holds the "Content" object of the info reply, which is the same object showInfo renders.
     */
    private JSONObject jsonInfo;
    private ImageGallery imggLogo;
    private BamAutoLineView bamDetail;
    private BamAutoLineView bamSS;
    private TextView tv_logo_page;
    /**
     * One loader instance, shared by the gallery adapter and the suggestion thumbnails in
     * AfterDataSp.
     */
    LoadImageSd loadImageSd = new LoadImageSd();
    private LinearLayout line_book;
    private LinearLayout line_like;
    private LinearLayout line_ss;
    /**
     * Created lazily by BeforeData and reused by every task; each task's onPostExecute dismisses
     * it if it exists.
     */
    private SolravikLoadingDialog qDialog;
    /**
     * Empty when the intent carries no "hotelID" extra; it is sent as-is in every request.
     */
    private String hotelID = "";
    private String HotelName = "";
    /**
     * Sent with the info request. In the shown code it is never reassigned, so it keeps its empty
     * default; the restcard parameter of GetHttpDataLike is a different variable that shadows it.
     */
    private String restcard = "";
    private String Services = "";
    /**
     * Filled by showInfo from "HotelAD" and reused as the share text.
     */
    private String hotelAd = "";
    /**
     * Set by the gallery adapter when it binds position 0, then passed to the share sheet as the
     * image address; it stays empty until that row has been drawn.
     */
    private String imgIndexUrl = "";
    /**
     * Action names appended to the user base URL. The one a GetLikeTask sent is copied into
     * ActionNow before AfterDataLike branches on it.
     */
    private String ActionAdd = "AddUserColl";
    private String ActionDel = "DelUserColl";
    private String ActionGet = "IsUserCollHotel";
    private String ActionNow = "";
    private ImageView imgLike;
    /**
     * Updated only from server replies in AfterDataLike; clickLike reads it to choose between add
     * and delete.
     */
    private Boolean haveLiked = false;
    /**
     * Read once in init for initLike and read again on every like click.
     */
    private Boolean hasLogined = false;
    private String proId = "";
    private String cityName = "";
    private Intent mIntent;
    /**
     * Zero until showInfo reads "CityID", so the suggestion request is only correct because it
     * runs after the info step in the chain.
     */
    private int cityId = 0;
    private HotelNormalImagesAdapter hotelNormalImagesAdapter;
    private LinearLayout line_head_line;
    private TextView tv_head_hotelname;
    private ScrollView scroll_detail;
    /**
     * Read from the info reply before initMap runs, because initOverlay builds the marker position
     * from these two fields.
     */
    private double hotelLatitude;
    private double hotelLongtitude;

    /**
     * Holds the "from" extra; the value "index" makes the back button reopen the tab screen
     * instead of only finishing.
     */
    private String activity_from = "";

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Marker mMarkerA;
    private InfoWindow mInfoWindow;

    private TextView tvJppz;
    private TextView tvJpvalue;
    private TextView tvJpcontent;

    // 图标
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_marka);
    /**
     * Marker icon used by initOverlay for the hotel pin.
     */
    BitmapDescriptor bdGCOD = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_gcoding);

    public ProgressDialog pDialog;
    RadioButton rdiPinzhi;
    RadioButton rdiTese;
    RadioButton rdiFuwu;
    RadioButton rdiHuanjing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, which is why it comes
        // ahead of super.onCreate and the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_detail);
        ScreenManager.getScreenManager().pushActivity(this);// 关闭页面用
        LogUtil.d(TAG, "onCreate");
        init();
    }

    /**
     * Looks up the views, wires the click handlers, reads the intent extras and then starts the
     * images request. The extras have to be read before GetImagesTask.execute, because the request
     * reads hotelID.
     */
    private void init() {
        imggLogo = (ImageGallery) findViewById(R.id.imgg_detail_logo);// 照片Logo
        tv_logo_page = (TextView) findViewById(R.id.tv_detail_img_page);// 当前图片index/总数

        bamDetail = (BamAutoLineView) findViewById(R.id.bam_detail_list);
        bamSS = (BamAutoLineView) findViewById(R.id.bam_detail_sheshi);

        line_like = (LinearLayout) findViewById(R.id.line_detail_like);// 收藏
        imgLike = (ImageView) findViewById(R.id.img_detail_like);
        line_book = (LinearLayout) findViewById(R.id.line_detail_book);// 预定
        line_ss = (LinearLayout) findViewById(R.id.line_detail_sheshi);// 设施

        ImageView imgBack = (ImageView) findViewById(R.id.img_head_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "index" extra marks a launch from the home screen; in that case the tab
                // activity is started again before this one finishes.
                if (activity_from.equals("index")) {
                    Intent intent = new Intent(DetailActivity.this,
                            XstabActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
        imgBack.setVisibility(View.VISIBLE);
        ImageView imgShare = (ImageView) findViewById(R.id.img_btn_share);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.log(TAG + "_showShare", "click");
                MobclickAgent.onEvent(DetailActivity.this, "shareHotelDetail");
                showShare();
            }
        });

        imggLogo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view,
                                       int position, long id) {
                // Gallery positions are zero-based, so the label shows position + 1; for example
                // position 0 of 8 images reads "1/8".
                int index = position + 1;
                tv_logo_page.setText(String.valueOf(index) + "/"
                        + jsonImageData.length());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // A missing bundle or missing keys leave hotelID and activity_from at their empty defaults
        // rather than failing.
        mIntent = getIntent();
        if (mIntent != null) {
            Bundle extras = mIntent.getExtras();
            if (extras != null) {
                if (extras.containsKey("hotelID")) {
                    hotelID = extras.getString("hotelID");
                }
                // 用于判断是否来自首页
                if (extras.containsKey("from")) {
                    activity_from = extras.getString("from");
                }
            }
        }

        line_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking passes only the hotel ID on to the room-type screen.
                Intent intent = new Intent(DetailActivity.this,
                        FangxingActivity.class);
                intent.putExtra("hotelID", hotelID);
                startActivity(intent);
            }
        });
        line_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLike();
            }

        });
        // First link of the loading chain; its result handler AfterData starts the info request,
        // and each later step starts the next one.
        GetImagesTask getImagesTask = new GetImagesTask();
        getImagesTask.execute();

        // 判断是否登录
        hasLogined = BaseFunction.GetHasLogined(this);
        // 查询是否收藏过
        initLike();

        line_head_line = (LinearLayout) findViewById(R.id.line_detail_head_line);
        tv_head_hotelname = (TextView) findViewById(R.id.tv_detail_head_name);
        scroll_detail = (ScrollView) findViewById(R.id.scroll_detail);
        // The touch listener swaps the header style as the page scrolls; see TouchListenerImpl.
        scroll_detail.setOnTouchListener(new TouchListenerImpl());
        // The page opens at the top, so the header starts transparent with the hotel name hidden,
        // matching the scrollY == 0 case of the touch listener.
        line_head_line.setBackgroundResource(R.color.translucent_all);
        tv_head_hotelname.setVisibility(View.INVISIBLE);
    }

    /*
     * 显示详细
     */
    private void showInfo(JSONObject jsonObject) {
        // Renders the info object into the page and arms the four-tab highlight section.
        // Everything runs inside one try, so a missing or mistyped key stops every field after it
        // and the error is silently swallowed. Views are looked up on each call, and the tab
        // buttons are kept in fields so the change listener can restyle all four.
        TextView tvName = (TextView) findViewById(R.id.tv_detail_name);
        TextView tvHeadName = (TextView) findViewById(R.id.tv_detail_head_name);
        TextView tvAd = (TextView) findViewById(R.id.tv_detail_ad);
        TextView tvPrice = (TextView) findViewById(R.id.tv_detail_HotelPrice);
        LinearLayout lineStar = (LinearLayout) findViewById(R.id.line_detail_star);
        LinearLayout lineYinxiang = (LinearLayout) findViewById(R.id.line_detail_yinxiang);
        LinearLayout lineJianjie = (LinearLayout) findViewById(R.id.line_detail_jianjie);
        TextView tvYingxiang = (TextView) findViewById(R.id.tv_detail_yingxiang);
        TextView tvJianjie = (TextView) findViewById(R.id.tv_detail_jianjie);
        TextView tvJiaotong = (TextView) findViewById(R.id.tv_detail_jiaotong);
        tvJppz = (TextView) findViewById(R.id.tv_detail_jp_pz);
        tvJpvalue = (TextView) findViewById(R.id.tv_detail_jp_value);
        tvJpcontent = (TextView) findViewById(R.id.tv_detail_jp_content);
        final RadioGroup rdgJinping = (RadioGroup) findViewById(R.id.rdg_detail_jingpin);

        rdiPinzhi = (RadioButton) findViewById(R.id.rdi_pinzhi);
        rdiTese = (RadioButton) findViewById(R.id.rdi_tese);
        rdiFuwu = (RadioButton) findViewById(R.id.rdi_fuwu);
        rdiHuanjing = (RadioButton) findViewById(R.id.rdi_huanjing);

        rdiPinzhi.setButtonDrawable(android.R.color.transparent); //去掉radiobutton的左侧图片小圆圈
        rdiTese.setButtonDrawable(android.R.color.transparent); //去掉radiobutton的左侧图片小圆圈
        rdiFuwu.setButtonDrawable(android.R.color.transparent); //去掉radiobutton的左侧图片小圆圈
        rdiHuanjing.setButtonDrawable(android.R.color.transparent); //去掉radiobutton的左侧图片小圆圈
        try {
            // Coordinates and name are read before initMap because initOverlay places the marker
            // and the popup title from these fields.
            hotelLatitude = jsonObject.getDouble("Lat");
            hotelLongtitude = jsonObject.getDouble("Lng");
            HotelName = jsonObject.getString("HotelName");
            initMap();
            tvName.setText(HotelName);
            tvHeadName.setText(HotelName);
            // Kept in a field because showShare reuses it as the share text.
            hotelAd = jsonObject.getString("HotelAD");
            tvAd.setText(jsonObject.getString("HotelAD"));
            String i_price = jsonObject.getString("HotelPrice");
            int i_star = jsonObject.getInt("HotelStar");

            // A comma-separated list of amenities; each entry becomes one chip in bamSS.
            Services = jsonObject.getString("Services"); // 设施
            // Stored for GetHttpDataSp, which runs later in the chain and sends it as the cityID.
            cityId = jsonObject.getInt("CityID");

            // An empty string hides the whole amenities row, so no chips are inflated.
            if (Services.equals("")) {
                line_ss.setVisibility(View.GONE);
            } else {
                line_ss.setVisibility(View.VISIBLE);
                // For example "Wifi,Parking" becomes two chips; a value with no comma, such as
                // "Wifi", becomes a single chip holding the whole string.
                if (Services.indexOf(",") > 0) {
                    String[] str_ss = Services.split(",");
                    for (int i = 0; i < str_ss.length; i++) {
                        View view_ss = this.getLayoutInflater().inflate(
                                R.layout.detail_ss_tv_item, null);
                        TextView tv_item = (TextView) view_ss
                                .findViewById(R.id.tv_detail_ss_tv);
                        tv_item.setText(str_ss[i]);
                        bamSS.addView(view_ss);
                    }
                } else {
                    View view_ss = this.getLayoutInflater().inflate(
                            R.layout.detail_ss_tv_item, null);
                    TextView tv_item = (TextView) view_ss
                            .findViewById(R.id.tv_detail_ss_tv);
                    tv_item.setText(Services);
                    bamSS.addView(view_ss);
                }
            }

            // The raw price string goes into the home_price format resource unchanged, without any
            // numeric parsing.
            tvPrice.setText(String.format(getString(R.string.home_price),
                    i_price));
            String ImpressDesc = jsonObject.getString("ImpressDesc");
            tvYingxiang.setText(ImpressDesc);
            // Both descriptive sections hide their container when the text is empty, so no blank
            // heading is left on the page.
            if (ImpressDesc.equals("")) {
                lineYinxiang.setVisibility(View.GONE);
            } else {
                lineYinxiang.setVisibility(View.VISIBLE);
            }
            String HotelDesc = jsonObject.getString("HotelDesc");
            tvJianjie.setText(jsonObject.getString("HotelDesc"));
            if (HotelDesc.equals("")) {
                lineJianjie.setVisibility(View.GONE);
            } else {
                lineJianjie.setVisibility(View.VISIBLE);
            }
            tvJiaotong.setText(jsonObject.getString("JiaoTong"));

            // One diamond icon per star; for example 3 gives three icons, while 0 or a negative
            // value adds none.
            if (i_star > 0) {
                for (int i = 0; i < i_star; i++) {
                    ImageView imgStar = new ImageView(this);
                    imgStar.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_diamond));
                    lineStar.addView(imgStar);
                }
            }
            // Up to five impression tags, each optional; only the non-empty ones become chips in
            // bamDetail, in order 1 to 5.
            String Impress1 = jsonObject.getString("Impress1");
            String Impress2 = jsonObject.getString("Impress2");
            String Impress3 = jsonObject.getString("Impress3");
            String Impress4 = jsonObject.getString("Impress4");
            String Impress5 = jsonObject.getString("Impress5");
            if (!Impress1.equals("")) {
                View i_view = this.getLayoutInflater().inflate(
                        R.layout.detail_imp_tv_item, null);
                TextView tv_item = (TextView) i_view
                        .findViewById(R.id.tv_detail_imp_tv);
                tv_item.setText(Impress1);
                bamDetail.addView(i_view);
            }
            if (!Impress2.equals("")) {
                View i_view = this.getLayoutInflater().inflate(
                        R.layout.detail_imp_tv_item, null);
                TextView tv_item = (TextView) i_view
                        .findViewById(R.id.tv_detail_imp_tv);
                tv_item.setText(Impress2);
                bamDetail.addView(i_view);
            }
            if (!Impress3.equals("")) {
                View i_view = this.getLayoutInflater().inflate(
                        R.layout.detail_imp_tv_item, null);
                TextView tv_item = (TextView) i_view
                        .findViewById(R.id.tv_detail_imp_tv);
                tv_item.setText(Impress3);
                bamDetail.addView(i_view);
            }
            if (!Impress4.equals("")) {
                View i_view = this.getLayoutInflater().inflate(
                        R.layout.detail_imp_tv_item, null);
                TextView tv_item = (TextView) i_view
                        .findViewById(R.id.tv_detail_imp_tv);
                tv_item.setText(Impress4);
                bamDetail.addView(i_view);
            }
            if (!Impress5.equals("")) {
                View i_view = this.getLayoutInflater().inflate(
                        R.layout.detail_imp_tv_item, null);
                TextView tv_item = (TextView) i_view
                        .findViewById(R.id.tv_detail_imp_tv);
                tv_item.setText(Impress5);
                bamDetail.addView(i_view);
            }

            // 精品展示
            rdiPinzhi.setTag("pz");
            // The tags, not the view IDs, are what the change listener compares to pick the
            // branch.
            rdiTese.setTag("ts");
            rdiFuwu.setTag("fw");
            rdiHuanjing.setTag("hj");
            // The section opens showing the first tab's heading, title and description, to match
            // that tab's initial checked look in the layout.
            tvJppz.setText(getString(R.string.detail_jp_pz));
            tvJpvalue.setText(jsonObject.getString("QualityTitle"));
            tvJpcontent.setText(jsonObject.getString("QualityDesc"));
            // Every branch restyles all four buttons, not just the new one: yellow text and the
            // "on" icon for the checked tab, grey text and the "in" icon for the others. It then
            // loads that tab's title and description keys from the same info object.
            rdgJinping
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                                     int checkedId) {
                            try {
                                // checkedId is the ID of the newly checked button, so looking it
                                // up gives the button whose tag picks the branch.
                                RadioButton tempButton = (RadioButton) findViewById(checkedId);
                                if (tempButton.getTag().toString().equals("pz")) {

                                    rdiPinzhi.setTextColor(getResources()
                                            .getColor(R.color.yellow_xs));
                                    Drawable img_jp1 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_quality_on);
                                    // setCompoundDrawables draws a drawable using its current
                                    // bounds, so the bounds are set to the drawable's minimum size
                                    // first; without this the icon would have empty bounds.
                                    img_jp1.setBounds(0, 0,
                                            img_jp1.getMinimumWidth(),
                                            img_jp1.getMinimumHeight());
                                    rdiPinzhi.setCompoundDrawables(null, img_jp1,
                                            null, null);

                                    rdiTese.setTextColor(getResources().getColor(
                                            R.color.detail_ad_xs));
                                    Drawable img_jp2 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_features_in);
                                    img_jp2.setBounds(0, 0,
                                            img_jp2.getMinimumWidth(),
                                            img_jp2.getMinimumHeight());
                                    rdiTese.setCompoundDrawables(null, img_jp2,
                                            null, null);

                                    rdiFuwu.setTextColor(getResources().getColor(
                                            R.color.detail_ad_xs));
                                    Drawable img_jp3 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_service_in);
                                    img_jp3.setBounds(0, 0,
                                            img_jp3.getMinimumWidth(),
                                            img_jp3.getMinimumHeight());

                                    rdiFuwu.setCompoundDrawables(null, img_jp3,
                                            null, null);

                                    rdiHuanjing.setTextColor(getResources()
                                            .getColor(R.color.detail_ad_xs));
                                    Drawable img_jp4 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_milieu_in);
                                    img_jp4.setBounds(0, 0,
                                            img_jp4.getMinimumWidth(),
                                            img_jp4.getMinimumHeight());
                                    rdiHuanjing.setCompoundDrawables(null,
                                            img_jp4, null, null);

                                    tvJppz.setText(getString(R.string.detail_jp_pz));
                                    // The listener reads the jsonObject argument captured when
                                    // showInfo ran, so tab switches need no new request.
                                    tvJpvalue.setText(jsonObject
                                            .getString("QualityTitle"));
                                    tvJpcontent.setText(jsonObject
                                            .getString("QualityDesc"));
                                } else if (tempButton.getTag().toString()
                                        .equals("ts")) {
                                    rdiPinzhi.setTextColor(getResources()
                                            .getColor(R.color.detail_ad_xs));
                                    Drawable img_jp1 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_quality_in);
                                    img_jp1.setBounds(0, 0,
                                            img_jp1.getMinimumWidth(),
                                            img_jp1.getMinimumHeight());
                                    rdiPinzhi.setCompoundDrawables(null, img_jp1,
                                            null, null);

                                    rdiTese.setTextColor(getResources().getColor(
                                            R.color.yellow_xs));
                                    Drawable img_jp2 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_features_on);
                                    img_jp2.setBounds(0, 0,
                                            img_jp2.getMinimumWidth(),
                                            img_jp2.getMinimumHeight());
                                    rdiTese.setCompoundDrawables(null, img_jp2,
                                            null, null);

                                    rdiFuwu.setTextColor(getResources().getColor(
                                            R.color.detail_ad_xs));
                                    Drawable img_jp3 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_service_in);
                                    img_jp3.setBounds(0, 0,
                                            img_jp3.getMinimumWidth(),
                                            img_jp3.getMinimumHeight());
                                    rdiFuwu.setCompoundDrawables(null, img_jp3,
                                            null, null);

                                    rdiHuanjing.setTextColor(getResources()
                                            .getColor(R.color.detail_ad_xs));
                                    Drawable img_jp4 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_milieu_in);
                                    img_jp4.setBounds(0, 0,
                                            img_jp4.getMinimumWidth(),
                                            img_jp4.getMinimumHeight());
                                    rdiHuanjing.setCompoundDrawables(null,
                                            img_jp4, null, null);

                                    tvJppz.setText(getString(R.string.detail_jp_ts));
                                    tvJpvalue.setText(jsonObject
                                            .getString("CharacteristicTitle"));
                                    // Each tab reads a Title and Desc pair: Quality,
                                    // Characteristic, Service or Environment.
                                    tvJpcontent.setText(jsonObject
                                            .getString("CharacteristicDesc"));
                                } else if (tempButton.getTag().toString()
                                        .equals("fw")) {
                                    rdiPinzhi.setTextColor(getResources()
                                            .getColor(R.color.detail_ad_xs));
                                    Drawable img_jp1 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_quality_in);
                                    img_jp1.setBounds(0, 0,
                                            img_jp1.getMinimumWidth(),
                                            img_jp1.getMinimumHeight());
                                    rdiPinzhi.setCompoundDrawables(null, img_jp1,
                                            null, null);

                                    rdiTese.setTextColor(getResources().getColor(
                                            R.color.detail_ad_xs));
                                    Drawable img_jp2 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_features_in);
                                    img_jp2.setBounds(0, 0,
                                            img_jp2.getMinimumWidth(),
                                            img_jp2.getMinimumHeight());
                                    rdiTese.setCompoundDrawables(null, img_jp2,
                                            null, null);

                                    rdiFuwu.setTextColor(getResources().getColor(
                                            R.color.yellow_xs));
                                    Drawable img_jp3 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_service_on);
                                    img_jp3.setBounds(0, 0,
                                            img_jp3.getMinimumWidth(),
                                            img_jp3.getMinimumHeight());
                                    rdiFuwu.setCompoundDrawables(null, img_jp3,
                                            null, null);

                                    rdiHuanjing.setTextColor(getResources()
                                            .getColor(R.color.detail_ad_xs));
                                    Drawable img_jp4 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_milieu_in);
                                    img_jp4.setBounds(0, 0,
                                            img_jp4.getMinimumWidth(),
                                            img_jp4.getMinimumHeight());
                                    rdiHuanjing.setCompoundDrawables(null,
                                            img_jp4, null, null);

                                    tvJppz.setText(getString(R.string.detail_jp_fw));
                                    tvJpvalue.setText(jsonObject
                                            .getString("ServiceTitle"));
                                    tvJpcontent.setText(jsonObject
                                            .getString("ServiceDesc"));
                                } else if (tempButton.getTag().toString()
                                        .equals("hj")) {
                                    rdiPinzhi.setTextColor(getResources()
                                            .getColor(R.color.detail_ad_xs));
                                    Drawable img_jp1 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_quality_in);
                                    img_jp1.setBounds(0, 0,
                                            img_jp1.getMinimumWidth(),
                                            img_jp1.getMinimumHeight());
                                    rdiPinzhi.setCompoundDrawables(null, img_jp1,
                                            null, null);

                                    rdiTese.setTextColor(getResources().getColor(
                                            R.color.detail_ad_xs));
                                    Drawable img_jp2 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_features_in);
                                    img_jp2.setBounds(0, 0,
                                            img_jp2.getMinimumWidth(),
                                            img_jp2.getMinimumHeight());
                                    rdiTese.setCompoundDrawables(null, img_jp2,
                                            null, null);

                                    rdiFuwu.setTextColor(getResources().getColor(
                                            R.color.detail_ad_xs));
                                    Drawable img_jp3 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_service_in);
                                    img_jp3.setBounds(0, 0,
                                            img_jp3.getMinimumWidth(),
                                            img_jp3.getMinimumHeight());
                                    rdiFuwu.setCompoundDrawables(null, img_jp3,
                                            null, null);

                                    rdiHuanjing.setTextColor(getResources()
                                            .getColor(R.color.yellow_xs));
                                    Drawable img_jp4 = getResources()
                                            .getDrawable(
                                                    R.drawable.but_milieu_on);
                                    img_jp4.setBounds(0, 0,
                                            img_jp4.getMinimumWidth(),
                                            img_jp4.getMinimumHeight());
                                    rdiHuanjing.setCompoundDrawables(null,
                                            img_jp4, null, null);

                                    tvJppz.setText(getString(R.string.detail_jp_hj));
                                    tvJpvalue.setText(jsonObject
                                            .getString("EnvironmentTitle"));
                                    tvJpcontent.setText(jsonObject
                                            .getString("EnvironmentDesc"));
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    private void initMap() {
        // Called from showInfo after the coordinates are known; it sets the zoom first and then
        // adds the marker, which also centers the map on it.
        mMapView = (MapView) findViewById(R.id.location_new_mapview);
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(msu);
        initOverlay();
        // Returning true marks a marker tap as handled, and nothing else is done with it.
        mBaiduMap
                .setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                    public boolean onMarkerClick(final Marker marker) {

                        return true;
                    }
                });
    }

    /**
     * 添加marker
     */
    public void initOverlay() {
        // add marker overlay
        LatLng llA = new LatLng(hotelLatitude, hotelLongtitude);
        // The marker is draggable and given z-index 9; dragging only moves the pin on screen and
        // shows its new coordinates in a toast.
        OverlayOptions ooA = new MarkerOptions().position(llA)
                .icon(bdGCOD).zIndex(9).draggable(true);

        mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
        // Centers the map on the hotel after the zoom set in initMap, so both the level and the
        // position apply.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
        mBaiduMap.setMapStatus(u);
        // The popup is a plain Button showing the hotel name, drawn at a fixed vertical offset
        // from the marker point by the InfoWindow constructor.
        Button button = new Button(getApplicationContext());
        button.setBackgroundResource(R.drawable.map_popup_bg_press);
        button.setText(HotelName);
        button.setTextColor(getResources().getColor(R.color.black));
        mInfoWindow = new InfoWindow(button, llA, -47);

        // add info overlay
        mBaiduMap.showInfoWindow(mInfoWindow);
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            public void onMarkerDrag(Marker marker) {
            }

            public void onMarkerDragEnd(Marker marker) {
                // Reports the dropped position as latitude and longitude; the new position is not
                // stored or sent anywhere.
                Toast.makeText(
                        DetailActivity.this,
                        "拖拽结束，新位置：" + marker.getPosition().latitude + ", "
                                + marker.getPosition().longitude,
                        Toast.LENGTH_LONG).show();
            }

            public void onMarkerDragStart(Marker marker) {
            }
        });
    }

    // /////////////获取酒店图片
    public void BeforeData() {
        // Only GetImagesTask and GetLikeTask call this; the later chain tasks leave onPreExecute
        // empty and only dismiss the dialog.
        if (qDialog == null) {
            qDialog = new SolravikLoadingDialog(this,
                    R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
        }
        qDialog.show();
    }

    public void AfterData(String returnMsg) {
        try {
            // Only RespCode "0" fills the gallery and moves the chain on to the info request. Any
            // other code shows RespMsg and stops the chain, and a parse error stops it silently.
            JSONObject jsonObject = new JSONObject(returnMsg);
            String RespCode = jsonObject.getString("RespCode");
            if (RespCode.equals("0")) {
                jsonImageData = jsonObject.getJSONArray("Content");
                hotelNormalImagesAdapter = new HotelNormalImagesAdapter(this,
                        jsonImageData);
                imggLogo.setAdapter(hotelNormalImagesAdapter);
                // Selecting position 0 fires the gallery's selection listener, which writes the
                // first "1/N" label.
                imggLogo.setSelection(0);

                // The info request is started only after jsonImageData is set, so the page label
                // always has an array to count.
                GetInfoTask getInfoTask = new GetInfoTask();
                getInfoTask.execute();
            } else {
                String RespMsg = jsonObject.getString("RespMsg");
                Toast.makeText(this, RespMsg, 3000).show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the worker thread. It builds the base parameter map, adds hotelID, logs the full URL
     * and posts to the getHotelImg action.
     */
    private String GetHttpData() {
        String action = "getHotelImg";
        Map<String, String> map = HttpManager.GetActionMap(this);
        map.put("hotelID", hotelID);
        String urlFull = HttpManager.GetFullUrl(map);
        Utility.log(TAG + "_url", urlFull);
        String result;
        try {
            result = HttpManager.postRequest("http://m.api.hotels.example/boutique/hotel.asmx/"
                    + action, map);
            Utility.log(TAG + "_result", result);
        } catch (Exception e) {
            // Any exception, network or otherwise, turns into the "hosterror" sentinel that the
            // task's onPostExecute checks for before parsing.
            result = "hosterror";
            Utility.log(TAG + "_http", e.toString());
        }
        return result;
    }

    // ///酒店信息
    public void AfterDataInfo(String returnMsg) {
        try {
            // Same reply shape as the images step: a RespCode, a Content payload and a RespMsg for
            // errors.
            JSONObject jsonObject = new JSONObject(returnMsg);
            String RespCode = jsonObject.getString("RespCode");
            if (RespCode.equals("0")) {
                jsonInfo = jsonObject.getJSONObject("Content");
                showInfo(jsonInfo);

                // Counts load only after the info is rendered; a failure here therefore also skips
                // the suggestions.
                GetCountsTask getCountsTask = new GetCountsTask();
                getCountsTask.execute();
            } else {
                String RespMsg = jsonObject.getString("RespMsg");
                Toast.makeText(this, RespMsg, 3000).show();
            }
        } catch (Exception ex) {
        }
    }

    private String GetHttpDataInfo() {
        String action = "getHotelInfo";
        // Same posting pattern as GetHttpData, with the extra restcard parameter and the
        // getHotelInfo action.
        Map<String, String> map = HttpManager.GetActionMap(this);
        map.put("hotelID", hotelID);
        map.put("restcard", restcard);
        String urlFull = HttpManager.GetFullUrl(map);
        Utility.log(TAG + "_url", urlFull);
        String result;
        try {
            result = HttpManager.postRequest("http://m.api.hotels.example/boutique/hotel.asmx/"
                    + action, map);
            Utility.log(TAG + "_result", result);
        } catch (Exception e) {
            result = "hosterror";
            Utility.log(TAG + "_http", e.toString());
        }
        return result;
    }

    // ////酒店信息///完成
    // 查询是否收藏过
    private void initLike() {
        // Skipped for guests; the icon then keeps its layout default until a click sends the user
        // to log in.
        if (hasLogined) {
            GetLikeTask getLikeTask = new GetLikeTask();
            // The two task parameters are the action name and the account's rest card, in that
            // order, as doInBackground expects.
            getLikeTask.execute(ActionGet, App.accountinfo.userRestCard);
        }
    }

    // 点击收藏
    private void clickLike() {
        // read again: the user may have logged in from the member tab since this screen opened
        hasLogined = BaseFunction.GetHasLogined(this);
        if (hasLogined) {
            // haveLiked selects delete or add; the icon is flipped at once, before the reply, and
            // AfterDataLike then keeps or reverts it by the Result value.
            if (haveLiked) {
                // 调用取消收藏
                GetLikeTask getLikeTask = new GetLikeTask();
                getLikeTask.execute(ActionDel, App.accountinfo.userRestCard);
                imgLike.setImageResource(R.drawable.icon_like);
            } else {
                // 调用添加收藏
                GetLikeTask getLikeTask = new GetLikeTask();
                getLikeTask.execute(ActionAdd, App.accountinfo.userRestCard);
                imgLike.setImageResource(R.drawable.icon_like_active);
            }
        } else {
            // 跳转到登录
            Toast.makeText(this, getString(R.string.mine_hasnot_login), 3000)
                    .show();
            // The guest is sent to the tab screen with tabid 3, and this screen is left open
            // beneath it.
            Intent intent = new Intent(this, XstabActivity.class);
            intent.putExtra("tabid", 3);
            startActivity(intent);
        }
    }

    /**
     * Runs one favourite action (get, add or delete) and routes its reply to AfterDataLike.
     */
    public class GetLikeTask extends AsyncTask<String, Void, String> {
        /**
         * Set on the worker thread in doInBackground and read later in onPostExecute.
         */
        private String action;

        @Override
        protected void onPreExecute() {
            BeforeData();
        }

        @Override
        protected String doInBackground(String... params) {
            action = params[0];
            // params[0] is the action name and params[1] the rest card, as passed by initLike and
            // clickLike.
            return GetHttpDataLike(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(final String returnMsg) {
            // Dismisses the dialog shown by BeforeData in onPreExecute.
            if (qDialog != null) {
                qDialog.dismiss();
            }
            if (returnMsg.equals("hosterror") || returnMsg == "hosterror") {
                Toast.makeText(DetailActivity.this,
                        getString(R.string.result_error), 3000).show();
            } else {
                // this reply's own action, set here on the main thread where AfterDataLike reads it
                ActionNow = action;
                AfterDataLike(returnMsg);
            }
        }
    }

    /**
     * Posts to the user base URL with the action name appended. This endpoint takes lowercase
     * "hotelid" instead of the "hotelID" used by the hotel endpoints.
     */
    public String GetHttpDataLike(String action, String restcard) {
        Map<String, String> map = HttpManager.GetActionMap(this);
        map.put("restcard", restcard);
        map.put("hotelid", hotelID);
        String result;
        try {
            result = HttpManager.postRequest(HttpManager.BASE_URL_USER + action,
                    map);
            // The URL is logged only after the post succeeds, so a failed request logs only the
            // exception.
            Utility.log(TAG + "_url", HttpManager.GetFullUrl(
                    HttpManager.BASE_URL_USER + action, map));
            Utility.log(TAG + "_result", result);
        } catch (Exception e) {
            result = "hosterror";
            Utility.log(TAG + "_http", e.toString());
        }
        return result;
    }

    /**
     * The reply arrives as a URL-encoded XML string wrapping a JSON array. The wrappers are
     * stripped to leave bare JSON, and only the first element's Result is read. Result 1 means
     * "already liked" for get and "succeeded" for add or delete; any other value sets the opposite
     * state.
     */
    public void AfterDataLike(String returnMsg) {
        try {
            // Decoding comes before the replaces, so the wrapper text is matched in its plain
            // form.
            returnMsg = URLDecoder.decode(returnMsg, "UTF-8");
            returnMsg = returnMsg.replace(
                    "<string xmlns=\"http://tempuri.org/\">", "");
            returnMsg = returnMsg.replace(
                    "<string xmlns=\"http://jf.hotels.example/\">", "");
            returnMsg = returnMsg.replace("</string>", "");
            returnMsg = returnMsg.replace(
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            // After stripping, for example, a reply wrapping [{"Result":1,"ErrMsg":"..."}] leaves
            // just that array, which parses directly.
            JSONArray jsonArray = new JSONArray(returnMsg);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            int result = jsonObject.getInt("Result");
            // A get only syncs the icon and the flag, with no toast; add and delete also show the
            // server's ErrMsg.
            if (ActionNow.equals(ActionGet)) {
                if (result == 1) {// 已经收藏，点击取消
                    imgLike.setImageResource(R.drawable.icon_like_active);
                    haveLiked = true;
                } else {
                    imgLike.setImageResource(R.drawable.icon_like);
                    haveLiked = false;
                }
            } else if (ActionNow.equals(ActionDel)) {
                // On a failed delete the icon is set back to active, undoing the early flip done
                // in clickLike.
                if (result == 1) {// 取消成功
                    imgLike.setImageResource(R.drawable.icon_like);
                    haveLiked = false;
                } else {
                    imgLike.setImageResource(R.drawable.icon_like_active);
                    haveLiked = true;
                }
                Toast.makeText(this, jsonObject.getString("ErrMsg"), 3000)
                        .show();
            } else if (ActionNow.equals(ActionAdd)) {
                if (result == 1) {// 收藏成功
                    imgLike.setImageResource(R.drawable.icon_like_active);
                    haveLiked = true;
                } else {
                    // On a failed add the icon goes back to inactive and haveLiked stays false.
                    imgLike.setImageResource(R.drawable.icon_like);
                    haveLiked = false;
                }
                Toast.makeText(this, jsonObject.getString("ErrMsg"), 3000)
                        .show();
            }
        } catch (Exception e) {
            Utility.log(TAG + "_afterData", e.toString());
        }
    }

    // //分享

    private void showShare() {
        // The share link is the detail URL prefix from App plus the hotel ID; the title, text and
        // image come from fields filled by showInfo and the gallery adapter.
        String shareUrl = App.xs_hotelDetailUrl + hotelID;
        String sText = hotelAd;
        Utility.log(TAG + "_showShare", shareUrl);
        // The share SDK is initialised right before building the OnekeyShare sheet.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        // 分享文本
        oks.setText(sText);
        // 链接地址
        oks.setUrl(shareUrl);
        // 图片网络地址
        oks.setImageUrl(imgIndexUrl);
        // 标题及标题链接
        oks.setTitle(HotelName);
        // The title link and the site link both point to the same hotel page as the main link.
        oks.setTitleUrl(shareUrl);
        // 网站名称
        oks.setSite(getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl(shareUrl);

        // 启动分享GUI
        oks.show(this);
    }

    // /////////点赞统计

    private class GetCountsTask extends AsyncTask<String, Void, String> {
        /**
         * No dialog is shown for this step; it relies on the dismiss in onPostExecute.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            return GetHttpDataCounts();
        }

        @Override
        protected void onPostExecute(final String result) {
            if (qDialog != null) {
                qDialog.dismiss();
            }
            // An empty reply is treated like the network-failure sentinel and shows the generic
            // error toast, so AfterDataCounts is never reached.
            if (result.equals("hosterror") || result.equals("")) {
                Toast.makeText(DetailActivity.this,
                        getString(R.string.result_error), 3000).show();
            } else {
                AfterDataCounts(result);
            }
        }
    }

    /**
     * Shows the like count and then always starts the suggestion request, whether RespCode was "0"
     * or not, unless parsing throws first.
     */
    public void AfterDataCounts(String returnMsg) {
        try {
            JSONObject jsonObject = new JSONObject(returnMsg);
            String RespCode = jsonObject.getString("RespCode");
            if (RespCode.equals("0")) {
                String str_show_count = "";
                int TotalRecordCount = jsonObject.getInt("TotalRecordCount");
                // A count of 0 leaves the text empty, which clears the label; for example 12 gives
                // like_counts formatted with "12".
                if (TotalRecordCount > 0) {
                    str_show_count = String.format(
                            getString(R.string.like_counts),
                            TotalRecordCount + "");
                }

                TextView tvLikeCount = (TextView) findViewById(R.id.tv_detail_like_count);
                tvLikeCount.setText(str_show_count);
            } else {
                String RespMsg = jsonObject.getString("RespMsg");
                Toast.makeText(this, RespMsg, 3000).show();
            }

            // Placed after the if/else, so a non-zero RespCode still loads the suggestions.
            GetSpTask getSpTask = new GetSpTask();
            getSpTask.execute();
        } catch (Exception ex) {
        }
    }

    /**
     * Empty pageIndex and pageSize are sent as they are; this overload of GetFullUrl takes the
     * post URL as its second argument for logging.
     */
    private String GetHttpDataCounts() {
        String action = "getHotel_Favorite";
        Map<String, String> map = HttpManager.GetActionMap(this);
        map.put("hotelID", hotelID);
        map.put("pageIndex", "");
        map.put("pageSize", "");
        String url_post = "http://m.api.hotels.example/boutique/hotel.asmx/" + action;
        Utility.log(TAG + "_url", HttpManager.GetFullUrl(map, url_post));
        String result;
        try {
            result = HttpManager.postRequest(url_post, map);
            Utility.log(TAG + "_result", result);
        } catch (Exception e) {
            result = "hosterror";
            Utility.log(TAG + "_http", e.toString());
        }
        return result;
    }

    /**
     * First step of the chain. It shows the shared dialog, fetches the image list and hands a
     * non-empty, non-error reply to AfterData.
     */
    private class GetImagesTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            BeforeData();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return GetHttpData();
        }

        @Override
        protected void onPostExecute(final String result) {
            if (qDialog != null) {
                qDialog.dismiss();
            }
            if (result.equals("hosterror") || result.equals("")) {
                Toast.makeText(DetailActivity.this,
                        getString(R.string.result_error), 3000).show();
            } else {
                AfterData(result);
            }
        }
    }

    /**
     * Second step. It shows no dialog of its own and hands the reply to AfterDataInfo, which
     * renders it and starts the counts request.
     */
    private class GetInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {
            return GetHttpDataInfo();
        }

        @Override
        protected void onPostExecute(final String result) {
            if (qDialog != null) {
                qDialog.dismiss();
            }
            if (result.equals("hosterror") || result.equals("")) {
                Toast.makeText(DetailActivity.this,
                        getString(R.string.result_error), 3000).show();
            } else {
                AfterDataInfo(result);
            }
        }
    }

    // /////////猜你喜欢
    private class GetSpTask extends AsyncTask<String, Void, String> {
        /**
         * Last step of the chain, started from AfterDataCounts; it fills the suggestion strip.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {
            return GetHttpDataSp();
        }

        @Override
        protected void onPostExecute(final String result) {
            if (qDialog != null) {
                qDialog.dismiss();
            }
            // Unlike the other chain tasks, an empty reply here reaches AfterDataSp, where the
            // JSON parse fails silently.
            if (result.equals("hosterror") || result == "hosterror") {
                Toast.makeText(DetailActivity.this,
                        getString(R.string.result_error), 3000).show();
            } else {
                AfterDataSp(result);
            }
        }
    }

    /**
     * Fills the suggestion strip with one inflated item per hotel in Content. Each item shows the
     * name, "city/￥price" and a logo, and tapping the logo opens that hotel.
     */
    public void AfterDataSp(String returnMsg) {
        try {
            JSONObject jsonObject = new JSONObject(returnMsg);
            String RespCode = jsonObject.getString("RespCode");
            if (RespCode.equals("0")) {
                LinearLayout lineSpImages = (LinearLayout) findViewById(R.id.line_sp_images_detail);
                Utility.log(TAG + "_result", "1");
                // Content is read as a string and then parsed, which works whether the server
                // sends it as an embedded array or as a JSON string holding one.
                JSONArray jsonArray = new JSONArray(
                        jsonObject.getString("Content"));
                Utility.log(TAG + "_result", "2");
                // Existing children are removed only when the list has entries, so an empty result
                // leaves the strip as the layout defined it.
                if (jsonArray.length() > 0) {
                    lineSpImages.removeAllViews();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        View i_view = this.getLayoutInflater().inflate(
                                R.layout.home_sp_img_item, null);
                        TextView tv_h_name = (TextView) i_view
                                .findViewById(R.id.tv_h_HotelName);
                        TextView tv_h_ad = (TextView) i_view
                                .findViewById(R.id.tv_h_HotelAD);

                        ImageView img_logo = (ImageView) i_view
                                .findViewById(R.id.img_h_HotelLogo);

                        String i_price = jsonArray.getJSONObject(i).getString(
                                "HotelPrice");
                        Utility.log(TAG + "_result", "2.1");

                        String i_HotelID = jsonArray.getJSONObject(i).getString(
                                "HotelID");
                        String i_CityName = jsonArray.getJSONObject(i)
                                .getString("CityName");

                        tv_h_name.setText(jsonArray.getJSONObject(i).getString(
                                "HotelName"));
                        // For example, city "Hangzhou" with price "399" gives "Hangzhou/￥399".
                        tv_h_ad.setText(i_CityName + "/￥" + i_price);
                        Utility.log(TAG + "_result", "2.2");
                        loadImageSd.showSdImg(img_logo, jsonArray
                                .getJSONObject(i).getString("HotelLogo"));

                        // The hotel ID is kept in the view tag, so the shared click listener reads
                        // it from the clicked view instead of capturing the loop index.
                        img_logo.setTag(i_HotelID);

                        img_logo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        DetailActivity.this,
                                        DetailActivity.class);
                                intent.putExtra("hotelID", v.getTag()
                                        .toString());

                                startActivity(intent);
                                // The new detail screen replaces this one, so hopping through
                                // suggestions does not stack up detail screens.
                                finish();
                            }
                        });

                        lineSpImages.addView(i_view);
                    }
                }
                Utility.log(TAG + "_result", "3");
            } else {
                String RespMsg = jsonObject.getString("RespMsg");
                Toast.makeText(this, RespMsg, 3000).show();
            }
        } catch (Exception ex) {
        }
    }

    private String GetHttpDataSp() {
        String action = "getGuessYouLike";
        // The request excludes the current hotel via nowHotelID and asks for page 1 with 5
        // entries, so the strip shows at most five hotels.
        Map<String, String> map = HttpManager.GetActionMap(this);
        // cityId was set by showInfo earlier in the chain; it would still be 0 if this ran any
        // sooner.
        map.put("cityID", cityId + "");
        map.put("restcard", "");
        map.put("nowHotelID", hotelID);
        map.put("pageIndex", "1");
        map.put("pageSize", "5");
        String url_post = "http://m.api.hotels.example/boutique/hotel.asmx/" + action;
        Utility.log(TAG + "_url", HttpManager.GetFullUrl(map, url_post));
        String result;
        try {
            result = HttpManager.postRequest(url_post, map);
            Utility.log(TAG + "_result", result);
        } catch (Exception e) {
            result = "hosterror";
            Utility.log(TAG + "_http", e.toString());
        }
        return result;
    }

    // ----------imggLogo

    class HolderView {
        /**
         * Caches the row's image and progress views, so a recycled row skips the findViewById
         * calls.
         */
        public ImageView mImageView;
        public ProgressBar loadingView;
    }

    /**
     * Feeds the hotel photo gallery from the images array, one row per entry, loading each
     * "HotelImgUrl" through the shared loadImageSd.
     */
    class HotelNormalImagesAdapter extends BaseAdapter {
        private JSONArray images;
        private Context mContext;
        private HashMap<String, ImageView> viewList = new HashMap<String, ImageView>();
        private HashMap<String, Bitmap> bitmapList = new HashMap<String, Bitmap>();
        AsyncLoader asyncLoader;
        String imgUrl = "";

        public HotelNormalImagesAdapter(Context mContext, JSONArray images) {
            this.images = images;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // A null array counts as empty, so the gallery shows no rows instead of failing.
            return (images == null) ? 0 : images.length();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns null for every position; callers get the data through getView and the array,
            // not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HolderView holder;

            // Recycled rows reuse the holder stored in their tag; only new rows are inflated and
            // tagged.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.normal_image_item, null);
                holder = new HolderView();
                holder.mImageView = (ImageView) convertView
                        .findViewById(R.id.normal_image);
                holder.loadingView = (ProgressBar) convertView
                        .findViewById(R.id.image_loading_bar);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }

            // 显示视图
            try {
                // imgUrl is an adapter field that is overwritten on each call; it holds only the
                // URL of the row being bound right now.
                imgUrl = images.getJSONObject(position).getString("HotelImgUrl");
                // Binding the first row records its URL as the share image, so sharing before any
                // row is drawn sends an empty image address.
                if (position == 0) {
                    imgIndexUrl = imgUrl;
                }
                // An empty URL skips loading, so a recycled row keeps whatever image it showed
                // before.
                if (!imgUrl.equals("")) {
                    loadImageSd.showSdImg(holder.mImageView, imgUrl);
                }
            } catch (JSONException e) {
                Utility.log(TAG, e.getMessage());
            } catch (OutOfMemoryError e) {
                Utility.log(TAG, e.getMessage());
            }
            return convertView;
        }
    }

    /**
     * Drives the header style from the scroll position while a finger moves on the detail
     * ScrollView.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only ACTION_MOVE is handled, so the header updates during a drag; it does not update
            // during a fling that continues after the finger lifts.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:

                    int scrollY = v.getScrollY();
                    int height = v.getHeight();
                    int scrollViewMeasuredHeight = scroll_detail.getChildAt(0)
                            .getMeasuredHeight();

                    // At the very top the header goes transparent and hides the name; any offset
                    // above zero shows a dark header with the hotel name.
                    if (scrollY == 0) {
                        Utility.log(TAG, "滑动到了顶端 view.getScrollY()=" + scrollY);
                        line_head_line
                                .setBackgroundResource(R.color.translucent_all);
                        tv_head_hotelname.setVisibility(View.INVISIBLE);
                    } else {
                        line_head_line
                                .setBackgroundResource(R.color.translucent_black_xs);
                        tv_head_hotelname.setVisibility(View.VISIBLE);
                    }

                    // The bottom is reached when the offset plus the visible height equals the
                    // content height; for example 1600 + 800 == 2400. This case is only logged.
                    if ((scrollY + height) == scrollViewMeasuredHeight) {
                        Utility.log(TAG, "滑动到了底部 scrollY=" + scrollY);
                        Utility.log(TAG, "滑动到了底部 height=" + height);
                        Utility.log(TAG, "滑动到了底部 scrollViewMeasuredHeight="
                                + scrollViewMeasuredHeight);
                    }
                    break;

                default:
                    break;
            }
            // Returning false leaves the event to the ScrollView, so scrolling works normally.
            return false;
        }
    }
}
