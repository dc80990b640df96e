/*
 * Shows a city picker: a grid of hot-city images sits as the list header above a list of areas,
 * each with a wrapping row of city names, and tapping a grid cell or a city label opens
 * HotelListActivity with that city's CityID. init works out the current city and starts
 * GetHotTask. AfterData starts GetAllTask only after the hot-city reply parses with RespCode "0",
 * so the two requests run one after the other and never overlap. Both HTTP helpers return
 * "hosterror" when the request throws, and each task's onPostExecute turns that, or an empty
 * reply, into an error toast. The loading dialog is created in BeforeData and dismissed by each
 * task as it finishes. The back key asks whether to quit the whole app.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.AsyncLoader;
import com.solravik.xs.util.BamAutoLineView;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.City;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.MyGridView;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.StringUtil;
import com.solravik.xs.util.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityNewActivity extends BaseActivity {

    private static final String TAG = "CityNewActivity->";
    private LinearLayout line_hot;//热门
    private LinearLayout line_all;//所有城市
    private ListView lv_all;//所有城市
    private SolravikLoadingDialog qDialog;

    private MyGridView gvCity;
    private HotelsCityAdapter hotelsCityAdapter;
    private LayoutInflater inflater;
    /**
     * Stays "0" when neither App.localityName nor a saved location is available, and in that case
     * "0" is what the search screen receives as CITY_CODE.
     */
    private String cityId = "0";
    private String proId = "";
    private String cityName = "";

    private HotelsAllAdapter hotelsAllAdapter;
    private LayoutInflater inflater2;

    AsyncLoader asyncLoader = new AsyncLoader();
    LoadImageSd loadImageSd = new LoadImageSd();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be called before setContentView, because a window feature can't be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citynew);

        // Registering here is what lets ScreenManager.exitAllActivity in exitDialog close this
        // screen along with the others.
        ScreenManager.getScreenManager().pushActivity(this);

        LogUtil.d(TAG, "onCreate");

        init();

    }

    private void init() {

        // A non-empty App.localityName takes precedence and is also passed to SaveLocationStr;
        // only when it is empty does the else branch fall back to GetLocationStr.
        if (!App.localityName.equals("")) {
            String str_city=StringUtil.formatCity(App.localityName);
            cityName = str_city;
            cityId = City.getCityCodeByName(cityName);
            proId = City.getProVinceCodeByName(str_city);
            //记录最后位置城市
            BaseFunction.SaveLocationStr(this, str_city);
        }
        else
        {
            String location_str= BaseFunction.GetLocationStr(this);
            if(!location_str.equals(""))
            {
                cityName=location_str;
                cityId = City.getCityCodeByName(cityName);
                proId = City.getProVinceCodeByName(location_str);
            }
        }

        TextView tv_search_home = (TextView) findViewById(R.id.tv_home_search);
        // The listener reads cityId and cityName when it is clicked, so it sends whatever init
        // resolved, with an empty keyword.
        tv_search_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CityNewActivity.this, HotelSearchActivity.class);
                Bundle sExtras = new Bundle();
                sExtras.putString("CITY_CODE", cityId);
                sExtras.putString("keywords", "");
                sExtras.putString("cityName", cityName);
                intent.putExtras(sExtras);
                startActivity(intent);
            }
        });

        line_hot = (LinearLayout) findViewById(R.id.line_city_hot);
        line_all = (LinearLayout) findViewById(R.id.line_city_all);
        lv_all = (ListView) findViewById(R.id.lv_city_all);

        //启动第一个线程
        GetHotTask getHotTask = new GetHotTask();
        // Only the hot-city request starts here; AfterData starts the all-cities request after the
        // hot list succeeds.
        getHotTask.execute();

    }

    /**
     * The null check means the dialog is built and shown at most once, because nothing in this
     * class sets qDialog back to null.
     */
    public void BeforeData() {
        if (qDialog == null) {
            // 数据读取提示
            qDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
            qDialog.show();
        }
    }

    /**
     * RespCode "0" means success. Any JSON error shows the error toast, and then the all-cities
     * request is never started.
     */
    public void AfterData(String returnMsg) {
        try {

            JSONObject jsonObject = new JSONObject(returnMsg);
            String ret = jsonObject.getString("RespCode");

            if (ret.equals("0")) {

                // The header view is added in this method, before AfterDataAll calls setAdapter,
                // because on older Android releases addHeaderView throws once an adapter is set.
                // Passing lv_all with attachToRoot false gives the view list-style layout params
                // without attaching it.
                View i_view = getLayoutInflater().inflate(R.layout.citynew_hot, lv_all, false);
                gvCity = (MyGridView) i_view.findViewById(R.id.gv_city_remen);

                JSONArray jsonArray = jsonObject.getJSONArray("City");
                hotelsCityAdapter = new HotelsCityAdapter(this, jsonArray);

                gvCity.setAdapter(hotelsCityAdapter);

                lv_all.addHeaderView(i_view);

                //启动第2个线程
                GetAllTask getAllTask = new GetAllTask();
                getAllTask.execute();

            } else {
                Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts from HttpManager's common parameter map, adds version=V2, and posts it to the
     * getHotCityVer action. It returns the response body, or "hosterror" if the post throws.
     */
    private String GetHttpData() {

        Map<String, String> map = HttpManager.GetActionMap(this);
        map.put("version", "V2");

        // set method
        String action = "getHotCityVer";

        String _url = "http://m.api.hotels.example/boutique/hotel.asmx/" + action;

        Utility.log(TAG + "_url", HttpManager.GetFullUrl(map, _url));

        String _result = "";
        try {

            _result = HttpManager.postRequest(_url, map);
            Utility.log(TAG + "_result", _result);

        } catch (Exception e) {
            // "hosterror" is the sentinel that GetHotTask.onPostExecute checks before parsing
            // anything.
            _result = "hosterror";
            Utility.log(TAG + "_http", e.toString());

        }
        return _result;
    }

    private class GetHotTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            BeforeData();

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. Its string is handed to onPostExecute on the UI thread,
            // which is the only place the views are touched.
            return GetHttpData();
        }

        @Override
        protected void onPostExecute(String returnMsg) {
            // The dialog is dismissed before the reply is checked, so it closes on success and on
            // failure. GetAllTask has an empty onPreExecute, so no dialog is shown while the
            // second request runs.
            if (qDialog != null) {
                qDialog.dismiss();
            }
            if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
                Toast.makeText(CityNewActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
            } else {
                AfterData(returnMsg);
            }
        }

    }

    public void AfterDataAll(String returnMsg) {
        try {

            JSONObject jsonObject = new JSONObject(returnMsg);
            String ret = jsonObject.getString("RespCode");

            if (ret.equals("0")) {
                // Each "Area" element carries an AreaName and a City list, and HotelsAllAdapter
                // renders one row per element.
                JSONArray jA = jsonObject.getJSONArray("Area");
                //展示
                hotelsAllAdapter = new HotelsAllAdapter(this, jA);
                // 设置
                lv_all.setAdapter(hotelsAllAdapter);

            } else {
                Toast.makeText(this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
        }
    }

    private String GetHttpDataAll() {

        Map<String, String> map = HttpManager.GetActionMap(this);

        // Unlike the hot-city request, this one sends the common map without a version entry.
        Utility.log(TAG + "_url", HttpManager.GetFullUrl(map));

        // set method
        String action = "getAllCity";

        String _url = "http://m.api.hotels.example/boutique/hotel.asmx/" + action;

        String _result = "";
        try {

            _result = HttpManager.postRequest(_url, map);
            Utility.log(TAG + "_result", _result);

        } catch (Exception e) {
            _result = "hosterror";
            Utility.log(TAG + "_http", e.toString());

        }
        return _result;
    }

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
            if (qDialog != null) {
                qDialog.dismiss();
            }
            if (returnMsg.equals("hosterror") || returnMsg.equals("")) {
                Toast.makeText(CityNewActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
            } else {
                AfterDataAll(returnMsg);
            }
        }

    }

    /**
     * Builds one ImageView per hot city, 240 pixels high and stretched with FIT_XY, loaded through
     * loadImageSd. Each cell carries its CityID as its tag.
     */
    class HotelsCityAdapter extends BaseAdapter {

        private JSONArray data = null;
        private Context context = null;
        /**
         * Shared across calls: each getView overwrites it before loading, and the out-of-memory
         * retry reads the URL that the same call stored.
         */
        private String imgUrl = "";

        public HotelsCityAdapter(Context ctx, JSONArray jdata) {
            if (inflater == null) {
                inflater = LayoutInflater.from(ctx);
            }
            data = jdata;
            context = ctx;
        }

        @Override
        public int getCount() {
            // A null array yields zero cells instead of a NullPointerException.
            if (data == null) {
                return 0;
            } else {
                return data.length();
            }
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            try {
                // An out-of-range position makes JSONArray.get throw, so getItem returns null.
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ImageView iv;
            // A recycled view already has its size, scaling and padding, so only a freshly created
            // ImageView is configured.
            if (convertView == null) {
                iv = new ImageView(context);

                iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 240));
                iv.setAdjustViewBounds(false);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setPadding(8, 8, 8, 8);

            } else {
                iv = (ImageView) convertView;

            }

            try {

                JSONObject jsonObject = data.getJSONObject(position);

                imgUrl = jsonObject.getString("Img");
                final String CityID = jsonObject.getString("CityID");


                // If Img is empty, nothing is loaded and the cell is cleared.
                if (!imgUrl.equals("")) {
                    loadImageSd.showSdImg(iv, imgUrl);
                } else {
                    iv.setImageDrawable(null);
                }

                // The click listener reads CityID back from the tag instead of capturing it.
                // Because both the tag and the listener are reset on every bind, a recycled cell
                // always opens its current city.
                iv.setTag(CityID);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进入住店页面
                        Intent intent = new Intent(CityNewActivity.this, HotelListActivity.class);
                        intent.putExtra("CityID", v.getTag().toString());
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
     * Caches a row's area title and its city container in the row view's tag, so a recycled row
     * skips findViewById.
     */
    class HolderViewT {
        TextView tvName;
        BamAutoLineView bamCity;

    }

    /**
     * Each row shows an AreaName and fills a BamAutoLineView with one tappable label per city in
     * that area's City list.
     */
    class HotelsAllAdapter extends BaseAdapter {
        private JSONArray data = null;
        private Context context;

        public HotelsAllAdapter(Context ctx, JSONArray jdata) {
            if (inflater2 == null) {
                inflater2 = LayoutInflater.from(ctx);
            }
            data = jdata;
            context = ctx;
        }

        @Override
        public int getCount() {
            if (data == null) {
                return 0;
            } else {
                return data.length();
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            HolderViewT holder;

            // A reused view without a holder tag is inflated again instead of being cast, which
            // avoids a ClassCastException or a null holder.
            if (convertView == null || convertView.getTag() == null) {

                holder = new HolderViewT();
                convertView = inflater2.inflate(R.layout.city_tv_item, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_city_item_pro);

                holder.bamCity = (BamAutoLineView) convertView.findViewById(R.id.bam_city_list);

                convertView.setTag(holder);
            } else {
                holder = (HolderViewT) convertView.getTag();
            }
            try {

                // Reading City with getString and then parsing it works whether the server sends a
                // nested array or a string that holds one, because org.json's getString returns
                // the array's JSON text.
                JSONObject hotel = new JSONObject(data.get(position).toString());

                String Title = hotel.getString("AreaName");

                holder.tvName.setText(Title);

                JSONArray jsonArray = new JSONArray(hotel.getString("City"));

                //动态添加city 项
                //先清空再重新加
                holder.bamCity.removeAllViews();

                // New label views are inflated on every bind, so the work grows with the area's
                // city count. If a JSON error occurs partway through, the labels added before it
                // stay in the row.
                for (int i = 0; i < jsonArray.length(); i++) {
                    View i_view = getLayoutInflater().inflate(R.layout.city_all_tv_item, null);

                    TextView tv_item = (TextView) i_view.findViewById(R.id.tv_city_all_item);
                    String str_name = jsonArray.getJSONObject(i).getString("CityName");

                    tv_item.setText(str_name);

                    // The label's tag holds the CityID that its click listener passes to
                    // HotelListActivity.
                    tv_item.setTag(jsonArray.getJSONObject(i).getString("CityID"));

                    tv_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 进入住店页面
                            Intent intent = new Intent(CityNewActivity.this, HotelListActivity.class);
                            intent.putExtra("CityID", v.getTag().toString());
                            startActivity(intent);
                        }
                    });

                    holder.bamCity.addView(i_view);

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
     * Back is consumed (it returns true) and opens the exit confirmation instead of finishing.
     * Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog(this);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The positive button carries the cancel text and does nothing, while the negative button
     * carries the ok text and runs the exit sequence.
     */
    public void exitDialog(Activity act) {
        new AlertDialog.Builder(act)
                .setTitle(act.getString(R.string.exit_alert_msg))
                .setMessage(act.getString(R.string.sure_exit_solravik))
                .setPositiveButton(act.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing
                    }
                }).setNegativeButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The steps run in order: flag the version check, move the task to the background,
                // delete the cache and the APK, finish every registered activity, and finally end
                // the process with System.exit(0), after which nothing else in the app runs.
                App.checkVersion = true;

                // 将应用退到后台
                act.moveTaskToBack(false);

                //清空及退出所有Activity
                App.deleteCacheFile();
                App.delAPK();
                ScreenManager.getScreenManager().exitAllActivity();

                System.exit(0);

            }
        }).show();
    }
}
