/*
 * Shows a paged list of articles, each an image and a title that opens its link in
 * WebviewActivity. GetFindTask fetches one page in the background using the current pageIndex and
 * pageSize. AfterData then runs on the UI thread: for the first page it builds HotelsFindAdapter,
 * and for later pages it appends to the same JSONArray and notifies the adapter. The scroll
 * listener starts the next fetch once the footer row is reached. Three guards (pageIndex,
 * loadFinished and onlyOnce) keep that to one request at a time and none after the last page. The
 * back key opens an exit dialog that shuts the whole app down.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.AsyncLoader;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindActivity extends BaseActivity {

    private static final String TAG = "FindActivity->";
    /**
     * The adapter holds this same instance, so pages appended in AfterData appear after
     * notifyDataSetChanged without building a new adapter.
     */
    private JSONArray jsonArrayHotels;
    private HotelsFindAdapter hotelsFindAdapter;
    /**
     * 页码
     */
    private int pageIndex = 1;
    /**
     * Also serves as the end-of-data test: any response that leaves the list short of a full page
     * count marks the list finished.
     */
    private int pageSize = 20;
    public ProgressDialog pDialog;
    private LayoutInflater inflater, inflater_foot;
    private boolean scrollFlag = false;//标记是否滑动
    private RelativeLayout inquiringMoreLayout;
    /**
     * Set once a short page arrives; after that the scroll listener never requests another page.
     */
    private boolean loadFinished = false;
    /**
     * Cleared when a page request starts and set again in onPostExecute, so a second
     * bottom-of-list scroll cannot start a duplicate request while one is pending.
     */
    private boolean onlyOnce = true;//请求未返回时不再加载下一页
    private ListView lvFind;
    /**
     * 最后可见的position
     */
    private int lastVisibleItemPosition = 0;
    //懒加载图片
    AsyncLoader asyncLoader = new AsyncLoader();
    LoadImageSd loadImageSd = new LoadImageSd();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find);
        // Registers with ScreenManager, whose exitAllActivity is called from the exit dialog.
        ScreenManager.getScreenManager().pushActivity(this);
        LogUtil.d(TAG, "onCreate");
        init();
    }

    private void init() {
        View indView = findViewById(R.id.ind_find);
        //设置标题
        TextView tv_head_title = (TextView) indView.findViewById(R.id.tv_head_title);
        tv_head_title.setText(getString(R.string.tabs_find));

        lvFind = (ListView) this.findViewById(R.id.lv_find_list);
        //查询结果列表
        GetFindTask getFindTask = new GetFindTask();
        // First page request; pageIndex is still 1, so AfterData takes the branch that creates the
        // adapter.
        getFindTask.execute();

        lvFind.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        // 滑到底部时加载下一页
                        if (lvFind.getLastVisiblePosition() == lvFind.getCount() - 1 && pageIndex > 1 && !loadFinished && onlyOnce) {
                            onlyOnce = false;
                            GetFindTask getFindTask = new GetFindTask();
                            getFindTask.execute();
                        }

                        if (lvFind.getFirstVisiblePosition() != 0) {
                            lvFind.getFirstVisiblePosition();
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
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records the first visible row whenever it differs from the stored one.
                if (firstVisibleItem > lastVisibleItemPosition || firstVisibleItem < lastVisibleItemPosition) {
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });

        //加载更多酒店
        inflater_foot = LayoutInflater.from(this);
        View inquiresMoreView = inflater_foot.inflate(R.layout.inquires_more_hotels, null);
        inquiringMoreLayout = (RelativeLayout) inquiresMoreView.findViewById(R.id.inquires_more_layout);
        // onPostExecute cannot run until init returns on the UI thread, so the footer is always
        // added before AfterData calls setAdapter.
        lvFind.addFooterView(inquiresMoreView);
    }

    class HotelsFindAdapter extends BaseAdapter {
        private Context context;
        private JSONArray data = null;

        public HotelsFindAdapter(Context context, JSONArray data) {
            // The inflater is an activity field, created by the first adapter and reused by every
            // later one.
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.length();
        }

        @Override
        public Object getItem(int position) {
            Object object;
            try {
                // An out-of-range position makes get throw, and the item is then reported as null.
                object = data.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder;

            // Rows built below always carry a HolderView tag, so only a tagged convertView is
            // reused; an untagged one is replaced by a freshly inflated row.
            if (convertView != null && convertView.getTag() != null) {
                holder = (HolderView) convertView.getTag();
            } else {
                holder = new HolderView();
                //设置布局
                convertView = inflater.inflate(R.layout.find_img_item, null);
                holder.imgPic = (ImageView) convertView.findViewById(R.id.img_find_img);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_find_title);
                convertView.setTag(holder);
            }
            try {
                //根据位置得到对象
                JSONObject jsonObject = new JSONObject(data.get(position).toString());

                String Title = jsonObject.getString("Title");
                String PicUrl = jsonObject.getString("PicUrl");
                String LinkUrl = jsonObject.getString("LinkUrl");

                // An empty PicUrl clears the image so a recycled row does not keep the previous
                // picture.
                if (!PicUrl.equals("")) {
                    loadImageSd.showSdImg(holder.imgPic, PicUrl);
                } else {
                    holder.imgPic.setImageDrawable(null);
                }

                holder.tvTitle.setText(Title);
                // The link is stored on the image view and read back in onClick, so the listener
                // opens the URL of the row currently bound, not the one the view was first made
                // for.
                holder.imgPic.setTag(LinkUrl);
                holder.imgPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(FindActivity.this, WebviewActivity.class);
                        intent.putExtra("webUrl", v.getTag().toString());
                        startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                Utility.log(TAG, e.toString());
            } catch (OutOfMemoryError e) {
                Utility.log(TAG, e.toString());
            }
            return convertView;
        }
    }

    class HolderView {
        ImageView imgPic;
        TextView tvTitle;
    }

    private class GetFindTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... querys) {
            // Runs off the UI thread and reads pageIndex as it stands when the task starts.
            return GetHttpData();
        }

        @Override
        protected void onPostExecute(String result) {
            // Reset before any error check, so a failed page can be retried by reaching the footer
            // again. pageIndex is not advanced on failure, so the retry asks for the same page.
            onlyOnce = true;
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // GetHttpData returns "hosterror" when the request throws; an empty string is its
            // initial value.
            if (result.equals("hosterror") || result.equals("")) {
                Toast.makeText(FindActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
            } else {
                AfterData(result);
            }
        }
    }

    /**
     * 显示加载对话框
     */
    public void BeforeData() {
        // A dialog is created and shown only when none exists yet.
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.loading));
            pDialog.show();
        }
    }

    /**
     * 绑定内容
     *
     * @param result
     */
    public void AfterData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String RespCode = jsonObject.getString("RespCode");
            // Only RespCode "0" carries data; any other code shows the server's RespMsg instead.
            if (RespCode.equals("0")) {
                if (pageIndex == 1) {
                    jsonArrayHotels = jsonObject.getJSONArray("Content");
                    hotelsFindAdapter = new HotelsFindAdapter(this, jsonArrayHotels);
                    lvFind.setAdapter(hotelsFindAdapter);

                    int int_hotels = jsonArrayHotels.length();
                    // A first page shorter than pageSize, for example 12 of 20, hides the footer
                    // and ends paging. A full page of 20 moves pageIndex to 2.
                    if (int_hotels < pageSize) {
                        inquiringMoreLayout.setVisibility(View.GONE);
                        loadFinished = true;
                    } else {
                        inquiringMoreLayout.setVisibility(View.VISIBLE);
                        loadFinished = false;
                        pageIndex++;
                    }
                } else {
                    // Later pages are appended only when the list already has rows.
                    int int_hotels = jsonArrayHotels.length();
                    if (int_hotels > 0) {
                        JSONArray tempArr = jsonObject.getJSONArray("Content");
                        for (int i = 0; i < tempArr.length(); i++) {
                            jsonArrayHotels.put(tempArr.getJSONObject(i));
                        }
                        // Compares the running total with pageIndex full pages. With pageIndex 2,
                        // a total of 35 rows is below 40, so paging ends; a total of 40 moves
                        // pageIndex to 3.
                        if (jsonArrayHotels.length() < pageSize * pageIndex) {
                            inquiringMoreLayout.setVisibility(View.GONE);
                            loadFinished = true;
                        } else {
                            inquiringMoreLayout.setVisibility(View.VISIBLE);
                            loadFinished = false;
                            pageIndex++;
                        }
                        hotelsFindAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                Toast.makeText(FindActivity.this, jsonObject.getString("RespMsg"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(FindActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called on the worker thread. The map from GetActionMap gets the paging values added and is
     * posted to the getArticleList action.
     */
    private String GetHttpData() {
        String _result = "";
        String _url = "";
        String _action = "";

        Map<String, String> objMap = HttpManager.GetActionMap(this);

        objMap.put("pageIndex", pageIndex + "");
        objMap.put("pageSize", pageSize + "");

        _action = "getArticleList";
        // The full URL is built only for the log line; the request itself posts objMap.
        _url = HttpManager.GetFullUrl(objMap);
        Utility.log(TAG + "_url", _url);
        try {
            _result = HttpManager.postRequest("http://m.api.hotelapp.example/boutique/hotel.asmx/" + _action, objMap);
            Utility.log(TAG + "_result", _result);
        } catch (Exception e) {
            // Sentinel that onPostExecute checks to show the error toast.
            _result = "hosterror";
            Utility.log(TAG + "_http", e.toString());
        }
        return _result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by the exit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog(this);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The positive button, labelled with the cancel string, only closes the dialog; the negative
     * button, labelled with the ok string, exits the app.
     */
    public void exitDialog(final Activity act) {
        new AlertDialog.Builder(act).setTitle(
                act.getString(R.string.exit_alert_msg)).setMessage(
                act.getString(R.string.sure_exit_solravik)).setPositiveButton(
                act.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(act.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // In order: sets the version-check flag, moves the task to the back,
                        // deletes cached and APK files, closes every registered activity, then
                        // ends the process.
                        App.checkVersion = true;
                        act.moveTaskToBack(false);
                        App.deleteCacheFile();
                        App.delAPK();
                        ScreenManager.getScreenManager().exitAllActivity();
                        System.exit(0);
                    }
                }).show();
    }
}
