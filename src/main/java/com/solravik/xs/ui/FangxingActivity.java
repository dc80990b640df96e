/*
 * Shows the room types of one hotel for a chosen stay and lets the user change the dates, open a
 * room's photos or go on to booking. init reads the hotel ID from the launching Intent, sets today
 * and tomorrow as the default stay and starts GetHotelsTask. That task shows a progress dialog,
 * posts the hotel ID and dates from a background thread, then hands the reply to AfterData on the
 * UI thread, which binds the reply's Content array through HotelsAdapter. Tapping a date row opens
 * CalendarActivity, and its result changes dateStart or dateEnd and reloads the list. updateInDate
 * and updateLeaveDate keep sdate, edate, the labels and App.checkInDate/App.departureDate in step
 * with the two Calendar fields.
 */
package com.solravik.xs.ui;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.AsyncLoader;
import com.solravik.xs.util.DateUtil;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the check-in and check-out rows itself in onClick; the back arrow, book buttons
 * and images use their own anonymous listeners.
 */
public class FangxingActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "FangxingActivity->";

    private ListView lvHotelList;
    private HotelsAdapter hotelsAdapter;

    /**
     * Request parameters read by GetHttpData. events and restcard are never reassigned in this
     * class, so they are posted with their initial values.
     */
    private String hotelID = "";
    /**
     * Filled from the server reply in AfterData and passed on to the order and image screens when
     * a row is tapped.
     */
    private String HotelName = "";
    private String events = "";
    private String restcard = "";
    /**
     * Standard-format strings of dateStart and dateEnd. Only updateInDate and updateLeaveDate
     * refresh them, and GetHttpData posts them.
     */
    private String sdate = "";
    private String edate = "";
    private String hoteldata = "";
    /**
     * The calendar result helper receives these exact instances, and the update methods then read
     * them back. A chosen date therefore reaches the labels and request only through changes made
     * to these objects.
     */
    private Calendar dateStart = null;
    private Calendar dateEnd = null;
    private Calendar dateNow = null;

    private int ONDAYBOOKHOUR = 24;

    private TextView tv_head_title;
    private LinearLayout line_ruzhu;
    private LinearLayout line_lidian;
    private TextView tv_ruzhu;
    private TextView tv_lidian;

    private Intent mIntent;
    /**
     * A new dialog is created for each load in BeforeData and dismissed in
     * GetHotelsTask.onPostExecute.
     */
    public ProgressDialog pDialog;
    private JSONArray jsonArrayData;
    /**
     * Shared by every HotelsAdapter. The first adapter creates it, and later adapters reuse it.
     */
    private LayoutInflater inflater;

    AsyncLoader asyncLoader = new AsyncLoader();
    LoadImageSd loadImageSd = new LoadImageSd();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android accepts window features only before content is set, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fangxing);

        // Registers this screen with the shared ScreenManager.
        ScreenManager.getScreenManager().pushActivity(this);
        LogUtil.d(TAG, "onCreate");

        init();
    }

    private void init() {
        // The header is an included layout, so its title and back arrow are looked up inside that
        // view and not from the activity root.
        View v_head = findViewById(R.id.ind_fangxing);
        tv_head_title = (TextView) v_head.findViewById(R.id.tv_head_title);
        tv_head_title.setText(getString(R.string.fangxing_choose));

        ImageView imgBack = (ImageView) v_head.findViewById(R.id.img_head_back);
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgBack.setVisibility(View.VISIBLE);

        line_ruzhu = (LinearLayout) findViewById(R.id.line_fang_ruzhu);
        line_lidian = (LinearLayout) findViewById(R.id.line_fang_tuifang);
        line_ruzhu.setOnClickListener(this);
        line_lidian.setOnClickListener(this);
        tv_ruzhu = (TextView) findViewById(R.id.tv_fang_ruzhu);
        tv_lidian = (TextView) findViewById(R.id.tv_fang_tuifang);

        lvHotelList = (ListView) findViewById(R.id.lv_fangxing_list);

        // Extras are optional. Without a hotelID key the field keeps its initial value, and that
        // value is posted as it is.
        mIntent = getIntent();
        if (mIntent != null) {
            Bundle extras = mIntent.getExtras();
            if (extras != null) {
                if (extras.containsKey("hotelID")) {
                    hotelID = extras.getString("hotelID");
                }
                if (extras.containsKey("hoteldata")) {
                    hoteldata = extras.getString("hoteldata");
                }
            }
        }

        // initDate must run before the task starts. GetHttpData reads sdate and edate, and only
        // the update methods called from initDate fill them.
        initDate();
        GetHotelsTask getHotelsTask = new GetHotelsTask();
        getHotelsTask.execute();

    }

    /**
     * Sets check-in to now and check-out to the next calendar day, then publishes both through the
     * update methods.
     */
    private void initDate() {

        Utility.log(TAG, "inidate");
        dateStart = Calendar.getInstance();
        dateNow = Calendar.getInstance();
        getCurrDayHour();
        dateStart.set(Calendar.DAY_OF_MONTH, dateStart.get(Calendar.DAY_OF_MONTH));
        dateNow.set(Calendar.DAY_OF_MONTH, dateNow.get(Calendar.DAY_OF_MONTH));

        dateEnd = Calendar.getInstance();
        dateEnd.set(Calendar.YEAR, dateStart.get(Calendar.YEAR));
        dateEnd.set(Calendar.MONTH, dateStart.get(Calendar.MONTH));
        // Calendar is lenient by default, so a day past the month's end rolls over. For example,
        // January 31 plus one gives day 32, which becomes February 1.
        dateEnd.set(Calendar.DAY_OF_MONTH, dateStart.get(Calendar.DAY_OF_MONTH) + 1);

        // updateInDate runs first. Its range check sees a one-day stay and leaves dateEnd alone,
        // and then updateLeaveDate publishes the end date.
        updateInDate();
        updateLeaveDate();
    }

    /**
     * Publishes the check-in date to sdate, App and the label. It also pulls check-out back to the
     * next day when the stay is no longer valid. The check-in picker can leave dateEnd anywhere,
     * so this is the only place where a stay of zero or fewer days, or more than 28, is corrected.
     */
    private void updateInDate() {
        Utility.log(TAG, "updateInDate");
        String date = DateUtil.getStandardDate(dateStart);
        App.checkInDate = date;
        sdate = date;

        int days = DateUtil.daysBetween(dateStart, dateEnd);
        // A count of 0 or below, or above 28, resets the end date. For example, a start on the
        // 10th with the end left on the 5th gives a negative count, so the end becomes the 11th. A
        // 29-day stay is reset the same way.
        if (days <= 0 || days > 28) {
            dateEnd.set(Calendar.YEAR, dateStart.get(Calendar.YEAR));
            dateEnd.set(Calendar.MONTH, dateStart.get(Calendar.MONTH));
            dateEnd.set(Calendar.DAY_OF_MONTH, dateStart.get(Calendar.DAY_OF_MONTH) + 1);
            // Called so that edate, App.departureDate and the check-out label follow the reset end
            // date.
            updateLeaveDate();
        }

        String dateYueri = DateUtil.getYueriZhouDate(dateStart);
        tv_ruzhu.setText(dateYueri);

        days = DateUtil.daysBetween(dateStart, dateEnd);

    }

    /**
     * Publishes dateEnd to edate, App and the check-out label. No range check is done here, so the
     * value is taken as CalendarActivity left it.
     */
    private void updateLeaveDate() {

        String date = DateUtil.getStandardDate(dateEnd);
        App.departureDate = date;
        edate = date;
        String dateYueri = DateUtil.getYueriZhouDate(dateEnd);
        tv_lidian.setText(dateYueri);
        int days = DateUtil.daysBetween(dateStart, dateEnd);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Bundle extra = null;
        if (data != null) {
            extra = data.getExtras();
        }
        // A result with no Intent or no extras is ignored, and neither date nor list changes.
        if (extra != null) {
            Utility.log(TAG + "_onActivityResult", "extra:" + extra.toString());

            switch (requestCode) {
            // Request 111 is handled as the check-in result. The helper is given dateStart, and
            // any return other than -1 is treated as a new date, which is then published and
            // reloaded.
            case 111:
                long dateIn = CalendarActivity.GetSelectedDateOnActivityResult(requestCode, resultCode,
                        extra, dateStart);
                Utility.log(TAG + "_onActivityResult", "dateIn:" + dateIn);
                if (dateIn != -1) {
                    updateInDate();
                    GetHotelsTask getHotelsTask = new GetHotelsTask();
                    getHotelsTask.execute();
                }
                break;
            // Request 222 is handled the same way for check-out. It goes through updateLeaveDate,
            // so no stay-length correction is applied.
            case 222:
                long dateIn2 = CalendarActivity.GetSelectedDateOnActivityResult(requestCode, resultCode,
                        extra, dateEnd);
                if (dateIn2 != -1) {
                    updateLeaveDate();
                    GetHotelsTask getHotelsTask = new GetHotelsTask();
                    getHotelsTask.execute();
                }
                break;
            default:

                break;
            }

        }

    }

    /**
     * Returns the current hour of the day in 24-hour form. At 14:05 the pattern "HH" gives "14",
     * which parses to 14.
     */
    private int getCurrDayHour() {
        SimpleDateFormat myformatter = new SimpleDateFormat("HH");
        Date mycurDate = new Date(System.currentTimeMillis());
        String str = myformatter.format(mycurDate);
        return Integer.parseInt(str);
    }

    private String getCurrDayString() {
        Calendar tempCalendar = Calendar.getInstance();
        return DateUtil.getStandardDate(tempCalendar);
    }

    /**
     * Runs on the UI thread from onPreExecute. It replaces pDialog with a fresh dialog for each
     * load.
     */
    public void BeforeData() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
    }

    /**
     * A RespCode of "0" means success. The Content array is then bound to the list, and an empty
     * array still gets an adapter, so old rows are cleared while a toast reports no results. Any
     * other code shows the server's RespMsg and leaves the list as it was. A missing key or
     * malformed JSON lands in the catch and shows the generic error.
     */
    public void AfterData(String returnMsg) {
        try {
            JSONObject jsonObject = new JSONObject(returnMsg);
            if (jsonObject.getString("RespCode").equals("0")) {
                jsonArrayData = jsonObject.getJSONArray("Content");
                HotelName = jsonObject.getString("HotelName");
                hotelsAdapter = new HotelsAdapter(FangxingActivity.this, jsonArrayData);

                JSONArray jsonArrayT = jsonObject.getJSONArray("Content");
                // Only warns. The adapter below is still set, so the list visibly empties.
                if (jsonArrayT.length() < 1) {
                    Toast.makeText(FangxingActivity.this, FangxingActivity.this.getString(R.string.hotel_inquires_is_null),
                            Toast.LENGTH_SHORT).show();
                }

                HotelsAdapter hotelsAdapterT = new HotelsAdapter(FangxingActivity.this, jsonArrayT);

                lvHotelList.setAdapter(hotelsAdapterT);
            } else {
                Toast.makeText(FangxingActivity.this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(FangxingActivity.this, FangxingActivity.this.getString(R.string.result_error), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Runs on the background thread. It starts from HttpManager's base parameter map, adds the
     * hotel and stay fields, and posts to the getHotelRooms action. Any exception becomes the
     * "hosterror" marker, which onPostExecute checks for.
     */
    private String GetHttpData() {
        Map<String, String> map = HttpManager.GetActionMap(this);

        map.put("hotelID", hotelID);
        map.put("sdate", sdate);
        map.put("edate", edate);
        map.put("events", events);
        map.put("restcard", restcard);

        // The full URL is built only for the log line. The request itself posts the map.
        String url = HttpManager.GetFullUrl(map);
        Utility.log(TAG + "_url", url);
        String action = "getHotelRooms";
        String result;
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
     * Each load creates a new instance, because an AsyncTask can be executed only once.
     */
    private class GetHotelsTask extends AsyncTask<String, Void, String> {
        // 执行后台耗时操作前被调用

        @Override
        protected void onPreExecute() {
            BeforeData();
        }

        // 该方法运行在后台线程中，因此不能在该线程中更新UI，UI线程为主线程
        // 该方法接受输入参数，执行任务中的耗时操作，并返回计算结果
        @Override
        protected String doInBackground(String... params) {
            return GetHttpData();
        }

        // 当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上。
        @Override
        protected void onPostExecute(String returnMsg) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // The error marker from GetHttpData and an empty reply both show the generic error
            // toast. Only other replies are parsed.
            if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
                Toast.makeText(FangxingActivity.this, FangxingActivity.this.getString(R.string.result_error), Toast.LENGTH_LONG)
                        .show();
            } else {
                AfterData(returnMsg);
            }
        }
    }

    /**
     * Inner adapter, one row per room object. It uses the activity's inflater, loadImageSd,
     * HotelName and hotelID when binding and launching screens.
     */
    class HotelsAdapter extends BaseAdapter {

        private JSONArray data = null;
        private Context context;

        public HotelsAdapter(Context mContext, JSONArray datain) {
            if (inflater == null) {
                inflater = LayoutInflater.from(mContext);
            }
            data = datain;
            context = mContext;

        }

        @Override
        public int getCount() {
            // A null array yields zero rows and not an exception.
            return (data == null) ? 0 : data.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the index cannot be read from the array.
            Object object = null;
            try {
                object = data.get(position);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            HolderView holder = null;
            // A view without a holder tag is inflated fresh. The catch below returns such a
            // tagless view, so when it is recycled it comes back through this branch and not the
            // holder path.
            if (convertView == null || (convertView != null && convertView.getTag() == null)) {
                holder = new HolderView();
                convertView = inflater.inflate(R.layout.fang_list_item, null);

                holder.imgLogo = (ImageView) convertView.findViewById(R.id.img_h_HotelLogo);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_h_HotelName);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_h_HotelPrice);
                holder.lineItem = (LinearLayout) convertView.findViewById(R.id.line_hotel_list_item);
                holder.btnBook = (Button) convertView.findViewById(R.id.btn_fang_book);

                holder.lineXiang = (LinearLayout) convertView.findViewById(R.id.line_fang_xiang);
                holder.tvXiang = (TextView) convertView.findViewById(R.id.tv_fang_xiang);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_fang_desc);
                holder.tvZhang = (TextView) convertView.findViewById(R.id.tv_detail_room_zhang);
                holder.tvZao = (TextView) convertView.findViewById(R.id.tv_fang_zao);
                holder.tvShe = (TextView) convertView.findViewById(R.id.tv_fang_sheshi);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }

            try {
                // Re-parsing the row gives this binding its own JSONObject, which the book-button
                // listener captures. getString throws when a key is missing and sends the row to
                // the catch.
                final JSONObject hotel = new JSONObject(data.get(position).toString());
                String PicUrl = hotel.getString("LogPic");
                String HotelPrice = hotel.getString("DalPrice");
                String HotelAddress = hotel.getString("HotelAddress");
                // A recycled row would otherwise keep the previous room's picture, so the drawable
                // is cleared when LogPic has no text.
                if (!PicUrl.equals("")) {
                    loadImageSd.showSdImg(holder.imgLogo, PicUrl);
                } else {
                    holder.imgLogo.setImageDrawable(null);
                }

                // Values are trimmed so that padding in the reply does not break the string
                // comparisons below.
                String breakfast = hotel.getString("Breakfast").trim();
                String bathRoom = hotel.getString("Bathroom").trim();
                String tv = hotel.getString("HasTV").trim();
                String tele = hotel.getString("HasTel").trim();
                String conditioning = hotel.getString("Conditioning").trim();
                String net = hotel.getString("Internet").trim();

                // Collects an amenity label for each field that matches its resource string, each
                // label followed by a space. Breakfast is shown as received.
                String strTiaojian = "";

                if (bathRoom.equals(FangxingActivity.this.getString(R.string.room_is))) {
                    strTiaojian += FangxingActivity.this.getString(R.string.bathroom) + " ";
                }
                // This test is inverted. Any Internet value other than the net_none string adds
                // the wifi label.
                if (!net.equals(FangxingActivity.this.getString(R.string.net_none))) {
                    strTiaojian += FangxingActivity.this.getString(R.string.room_wifi) + " ";
                }
                if (conditioning.equals(FangxingActivity.this.getString(R.string.room_have))) {
                    strTiaojian += FangxingActivity.this.getString(R.string.conditioning) + " ";
                }
                if (tv.equals(FangxingActivity.this.getString(R.string.room_have))) {
                    strTiaojian += FangxingActivity.this.getString(R.string.tv) + " ";
                }

                holder.tvShe.setText(FangxingActivity.this.getString(R.string.fangxing_sheshi) + strTiaojian);
                holder.tvZao.setText(FangxingActivity.this.getString(R.string.fangxing_zaocan) + breakfast);
                holder.tvName.setText(hotel.getString("RoomName"));
                holder.tvDesc.setText(FangxingActivity.this.getString(R.string.fangxing_miaoshu)
                        + hotel.getString("RoomTypeDesc"));

                // String.format places the price into the home_price resource pattern.
                holder.tvPrice.setText(String.format(FangxingActivity.this.getString(R.string.home_price), HotelPrice));

                // Collapsed on every bind, so a recycled row never keeps another room's expanded
                // details.
                holder.lineXiang.setVisibility(View.GONE);
                // A final copy lets the listener toggle this row's own detail panel.
                final HolderView rowHolder = holder;
                holder.tvXiang.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (rowHolder.lineXiang.getVisibility() == View.VISIBLE) {
                            rowHolder.lineXiang.setVisibility(View.GONE);
                        } else {
                            rowHolder.lineXiang.setVisibility(View.VISIBLE);
                        }

                    }
                });
                LogUtil.d(TAG, hotel.toString());
                // getInt throws if RoomState is not numeric. Both branches set the text,
                // background and enabled state, so recycled buttons never keep an old state.
                if (hotel.getInt("RoomState") == 0) {
                    holder.btnBook.setText(FangxingActivity.this.getString(R.string.fangxing_manfang));
                    holder.btnBook.setBackgroundResource(R.drawable.xml_yuanjiao_gray_tv);
                    holder.btnBook.setEnabled(false);
                } else {
                    holder.btnBook.setBackgroundResource(R.drawable.xml_yuanjiao_tv);
                    holder.btnBook.setText(FangxingActivity.this.getString(R.string.fangxing_book));
                    holder.btnBook.setEnabled(true);
                }
                // Address and picture URL are stored on the button and read back from the clicked
                // view v.
                holder.btnBook.setTag(R.id.tag_first, HotelAddress);
                holder.btnBook.setTag(R.id.tag_second, PicUrl);
                holder.btnBook.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order screen receives the whole room JSON along with hotel name, ID,
                        // address and picture URL.
                        Intent intent = new Intent(FangxingActivity.this, HotelOrderActivity.class);
                        Bundle extras = new Bundle();

                        extras.putString("hotelroom", hotel.toString());
                        extras.putString("HotelName", HotelName);
                        extras.putString("hotelID", hotelID);
                        extras.putString("address", v.getTag(R.id.tag_first).toString());
                        extras.putString("PicUrl", v.getTag(R.id.tag_second).toString());
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                });
                // 房型图片
                JSONArray jsonArrayImgs = hotel.getJSONArray("HotelRoomImg");
                // Builds the gallery list, with one entry per room image titled with the room
                // name. For example, three images give "1/3" and three entries. With no images
                // there is a single entry using LogPic, shown as "1/1".
                JSONArray jsonArrayTemps = new JSONArray();
                int int_ys = jsonArrayImgs.length();
                Utility.log(TAG, int_ys + "-张");
                for (int i = 0; i < int_ys; i++) {
                    JSONObject jsonObjectTemp = new JSONObject();
                    JSONObject jsonImg = jsonArrayImgs.getJSONObject(i);
                    jsonObjectTemp.put("HotelId", "");
                    jsonObjectTemp.put("HotelImgTitle", hotel.getString("RoomName"));
                    jsonObjectTemp.put("HotelImgUrl", jsonImg.getString("ImgUrl"));
                    jsonObjectTemp.put("Classid", "");
                    jsonArrayTemps.put(jsonObjectTemp);
                }
                if (int_ys > 0) {
                    holder.tvZhang.setText("1/" + int_ys);
                    holder.imgLogo.setTag(R.id.tag_f, jsonArrayTemps);
                } else {
                    holder.tvZhang.setText("1/1");
                    JSONObject jsonObjectTemp = new JSONObject();
                    jsonObjectTemp.put("HotelId", "");
                    jsonObjectTemp.put("HotelImgTitle", hotel.getString("RoomName"));
                    jsonObjectTemp.put("HotelImgUrl", PicUrl);
                    jsonObjectTemp.put("Classid", "");
                    jsonArrayTemps.put(jsonObjectTemp);
                    holder.imgLogo.setTag(R.id.tag_f, jsonArrayTemps);
                }

                // Opens the image viewer at the first picture, passing the list stored under tag_f
                // as a string.
                holder.imgLogo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FangxingActivity.this, HotelNormalImagesActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("imgdata", v.getTag(R.id.tag_f).toString());
                        extras.putString("Hotelname", HotelName);
                        extras.putInt("position", 0);
                        intent.putExtras(extras);
                        startActivity(intent);

                    }
                });

            } catch (JSONException e) {
                Utility.log("FangxingActivity->", e.toString());
                // a row left half bound would keep another room's texts, tags and listeners
                convertView = inflater.inflate(R.layout.fang_list_item, null);
            }

            catch (OutOfMemoryError e) {
                // An OutOfMemoryError during binding is logged, and the row is returned as far as
                // it was bound.
                Utility.log("FangxingActivity->", e.toString());
            }

            return convertView;
        }

    }

    /**
     * Cached child views for one row, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    class HolderView {
        public TextView tvDesc;
        public ImageView imgLogo;
        public TextView tvName;
        public TextView tvPrice;
        private LinearLayout lineItem;
        private Button btnBook;

        public LinearLayout lineXiang;
        public TextView tvXiang;
        public TextView tvZhang;
        public TextView tvZao;
        public TextView tvShe;
    }

    /**
     * Check-out is opened with the check-in time in milliseconds as an extra argument. Check-in is
     * opened from dateStart alone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.line_fang_ruzhu:
            CalendarActivity.Open(this, true, dateStart, 1);
            break;
        case R.id.line_fang_tuifang:
            CalendarActivity.OpenFromEndDate(this, true, dateEnd, 1,
                    dateStart.getTimeInMillis());
            break;
        default:
            break;
        }

    }

}
