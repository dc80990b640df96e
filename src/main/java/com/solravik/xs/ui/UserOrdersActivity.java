/*
 * Shows the signed-in user's hotel orders as a paged list, twenty per request. init wires the
 * views and starts a GetInfoTask, which shows qDialog, sends the getOrderInfo request off the main
 * thread in GetHttpData and hands the reply to AfterData. AfterData parses the reply and sends a
 * what code to mHandler, which fills or extends the list and advances pageIndex. The footer row
 * asks for the next page, and the filter button resets pageIndex to 1 with a new status code, so
 * both paths share pageIndex, status, data and the stop flag. UserOrderAdapter draws rows from
 * data and picks each row's state label from its Status and ProcStatus.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.net.UserMemberNet;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.BitmapUtil;
import com.solravik.xs.util.EventHandler;
import com.solravik.xs.util.NetworkManager;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.StringUtil;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrdersActivity extends Activity implements OnClickListener {

    private static final String TAG = "UserOrdersActivity";

    /**
     * Order card value taken from the "restCard" intent extra in init; the request built by
     * GetHttpData reads the card from App.accountinfo instead.
     */
    private String restcard = "";
    /**
     * While true, mHandler drops every message, so a load that finishes after the loading dialog
     * was closed or cancelled leaves the screen untouched; the footer click sets it back to false.
     */
    private boolean stop = false;

    /**
     * Every order row shown so far; replaced on a first-page reply and appended to for later
     * pages. The adapter keeps a reference to this same array object, so appending to it and
     * calling notifyDataSetChanged is enough to show new rows.
     */
    private JSONArray data = null;
    /**
     * Rows of the latest page after the first, held only until mHandler message 3 copies them into
     * data.
     */
    private JSONArray moreData = null;

    /**
     * Set true once a filter item is picked and not reset here; together with isMore it decides
     * whether closing the loading dialog finishes the activity.
     */
    private boolean screen=false;
    /**
     * Next page number sent to the server, starting at 1 and raised by one after each non-empty
     * page is shown; a value of 1 makes AfterData replace data rather than append to it.
     */
    private int pageIndex=1;
    /**
     * pageIndex as it was just before a filter reset it to 1, so a failed filtered load (message
     * 6) can put it back.
     */
    private int currentPage=1;

    /**
     * Sent as the orderID parameter on every request.
     */
    private String xs_orderID="0";
    /**
     * Filter code sent with each request; 0 until a filter item sets 0, 4, 5, 2 or -1.
     */
    private int status=0;

    private UserOrderAdapter adapter;

    private LinearLayout userOrdersLayout;
    private ListView userOrderList;
    private TextView userOrderNullTv, showMoreTv;
    private Button ordersScreenBtn;
    private Intent mIntent;

    /**
     * Covers each GetInfoTask load; loadingDialog below is the one closeProgress dismisses.
     */
    private SolravikLoadingDialog qDialog;
    private SolravikLoadingDialog loadingDialog;

    public ProgressDialog pDialog;

    private View showMoreView;
    private RelativeLayout showMoreLayout;
    private LayoutInflater inflater;

    /**
     * Set true by a footer tap and not reset here.
     */
    private boolean isMore=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content view is set, or the platform
        // throws, so it comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_orders);
        Utility.log(TAG, "onCreate");
        // Registers this activity on the shared ScreenManager stack.
        ScreenManager.getScreenManager().pushActivity(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired so the analytics library can
        // time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        ImageView imgBack = (ImageView) findViewById(R.id.img_head_back);
        imgBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgBack.setVisibility(View.VISIBLE);
        // Without a login the activity finishes and returns before any view is wired or load
        // started, so no request is sent without a user token.
        if (!BaseFunction.GetHasLogined(this)) {
            Toast.makeText(this, getString(R.string.mine_hasnot_login), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mIntent = getIntent();
        restcard = mIntent.getStringExtra("restCard");

        Utility.log(TAG, "onCreate1");
        userOrdersLayout = (LinearLayout) findViewById(R.id.user_orders_layout);
        userOrdersLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));

        userOrderList = (ListView) findViewById(R.id.user_orders_list);
        userOrderList.setDivider(null);

        userOrderNullTv = (TextView) findViewById(R.id.user_orders_null_tv);
        ordersScreenBtn = (Button) findViewById(R.id.orders_screen_btn);
        ordersScreenBtn.setOnClickListener(this);

        userOrderList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes straight into data; a position past its end, such as the footer
                // row, makes getJSONObject throw, which is caught and logged so no detail screen
                // opens. The detail screen gets type 1 and the whole order as a JSON string.
                try {
                    Intent mIntent = new Intent(UserOrdersActivity.this, OrderDetailsActivity.class);
                    Bundle extras = new Bundle();
                    extras.putInt("type", 1);
                    extras.putString("data", data.getJSONObject(position).toString());
                    mIntent.putExtras(extras);
                    startActivity(mIntent);
                } catch (Exception e) {
                    Utility.log(TAG, e.getMessage());
                }
            }
        });

        inflater = LayoutInflater.from(this);
        showMoreView = inflater.inflate(R.layout.show_more_comments, null);
        showMoreTv = (TextView) showMoreView.findViewById(R.id.show_more_comments_text);
        showMoreTv.setText(getString(R.string.need_more));
        showMoreLayout = (RelativeLayout) showMoreView.findViewById(R.id.show_more_comments_layout);

        // Clears stop so replies are handled again after an earlier cancel, then loads pageIndex,
        // which AfterData appends because pageIndex is above 1 once a non-empty first page has
        // been shown.
        showMoreLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                stop=false;
                isMore=true;
                GetInfoTask getInfoTask=new GetInfoTask();
                getInfoTask.execute();
            }
        });
        // The footer is added before any adapter is set, which older platform versions require for
        // addFooterView.
        userOrderList.addFooterView(showMoreView);

        Utility.log(TAG, "onCreate2");
        GetInfoTask getInfoTask=new GetInfoTask();
        getInfoTask.execute();
    }

    private void showProgress() {
        loadingDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
        TextView loadingTxt = (TextView) loadingDialog.findViewById(R.id.load_info_text);
        loadingTxt.setText(StringUtil.getShowText(this));
        ImageView closeIcon = (ImageView) loadingDialog.findViewById(R.id.close_dialog_icon);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stop = true;
                closeProgress();
                if (!isMore||!screen) {
                    finish();
                }
            }
        });
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stop = true;
                if (!isMore||!screen) {
                    finish();
                }
            }
        });
        loadingDialog.show();
    }

    /**
     * The field is nulled after dismissing, so a second call does nothing; a failure while
     * dismissing is only logged.
     */
    void closeProgress() {
        try {
            if(loadingDialog!=null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch(Exception e) {
            Utility.log(TAG, e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Each of the five filter items sets status (0, 4, 5, 2, -1 in item order), saves
        // pageIndex in currentPage and resets it to 1 so the reply replaces data instead of being
        // appended. Example: after two pages pageIndex is 3; picking item 1 sets status 4,
        // currentPage 3 and pageIndex 1.
        case R.id.orders_screen_btn:
                new AlertDialog.Builder(this)
                    .setTitle( getResources().getString(R.string.screen))
                    .setItems(getResources().getStringArray(R.array.orders_screen_item), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            screen=true;
                            // Shows the footer's inner layout; whether the footer row itself stays
                            // visible is decided by mHandler from the size of the reply.
                            showMoreLayout.setVisibility(View.VISIBLE);
                            switch (which) {
                            case 0:
                                status=0;
                                currentPage=pageIndex;
                                pageIndex=1;
                                GetInfoTask getInfoTask=new GetInfoTask();
                                getInfoTask.execute();
                                break;
                            case 1:
                                status=4;
                                currentPage=pageIndex;
                                pageIndex=1;
                                GetInfoTask getInfoTask2=new GetInfoTask();
                                getInfoTask2.execute();
                                break;
                            case 2:
                                status=5;
                                currentPage=pageIndex;
                                pageIndex=1;
                                GetInfoTask getInfoTask3=new GetInfoTask();
                                getInfoTask3.execute();
                                break;
                            case 3:
                                status=2;
                                currentPage=pageIndex;
                                pageIndex=1;
                                GetInfoTask getInfoTask4=new GetInfoTask();
                                getInfoTask4.execute();
                                break;
                            case 4:
                                status=-1;
                                currentPage=pageIndex;
                                pageIndex=1;
                                GetInfoTask getInfoTask5=new GetInfoTask();
                                getInfoTask5.execute();
                                break;
                            default:
                                break;
                           }
                        }
                    }).show();
                break;
        default:
            break;
        }
    }


    public void BeforeData() {
        // The dialog is created once and shown for every load, so a second tap on "more" or the
        // filter cannot start another load of the same page. onPostExecute dismisses it.
        if (qDialog==null) {
            qDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
        }
        qDialog.show();

    }

    /**
     * Runs on the main thread, called from onPostExecute with the raw reply text.
     */
    public void AfterData(String returnMsg){
        try {
            Utility.log(TAG,"订单列表1");
            JSONObject jsonObject=new JSONObject(returnMsg);
            // Both keys are read before the code is checked, so a reply without RespMsg lands in
            // the catch even when RespCode is "0".
            String RespCode=jsonObject.getString("RespCode");
            String errMsg=jsonObject.getString("RespMsg");
            if(RespCode.equals("0")){
                // pageIndex 1 means the first load or a fresh filter: data is replaced and message
                // 1 rebuilds the adapter; any other value puts the page in moreData and message 3
                // appends it.
                if (pageIndex==1){
                    data=new JSONArray();
                    data=jsonObject.getJSONArray("HotelOrderModel");
                    mHandler.sendEmptyMessage(1);
                }else {
                    moreData=jsonObject.getJSONArray("HotelOrderModel");
                    //追加数据
                    mHandler.sendEmptyMessage(3);
                }

            }else{
                // A non-zero code only shows the server's message; no handler message is sent, so
                // pageIndex and the list stay as they were.
                Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // A malformed reply shows the network error; a filtered load gets its page index back.
            mHandler.sendEmptyMessage(pageIndex==1 ? 6 : 4);
        }
    }

    /**
     * An AsyncTask runs only once, so every load creates a new instance.
     */
    private class GetInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            BeforeData();
        }

        @Override
        protected String doInBackground(String... params) {
            return GetHttpData();
        }

        @Override
        protected void onPostExecute(String returnMsg) {
            // qDialog is dismissed before the reply is examined, on success and on failure alike.
            if (qDialog != null) qDialog.dismiss();
            // "hosterror" from GetHttpData's catch and an empty reply both show the generic error
            // toast and skip AfterData.
            if (!returnMsg.equals("hosterror") && !returnMsg.equals("")) {
                AfterData(returnMsg);
            } else {
                Toast.makeText(UserOrdersActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs on the background thread of GetInfoTask and returns the raw response body.
     */
    private String GetHttpData() {

        Map<String, String> map = HttpManager.GetActionMap(this);
        String url;
        String result = null;
        try {
            String restCard = App.accountinfo.userRestCard;
            String usertoken = BaseFunction.GetUserToken(this);
            // With App.testOpenAccount set, the test card and token replace the account values.
            if (App.testOpenAccount) {
                restCard = App.testRestCard;
                usertoken = App.testUserToken;
            }
            map.put("restCard", restCard);
            map.put("userToken", usertoken);
            map.put("orderID", xs_orderID+"");
            map.put("status", status+"");
            map.put("pageIndex", pageIndex + "");
            // Page size is fixed at 20, the same number mHandler compares row counts against to
            // hide the footer.
            map.put("pageSize", 20 + "");
            url = "getOrderInfo";
            Utility.log(TAG + "_url", HttpManager.GetFullUrl(map, HttpManager.NEW_URL_USER + url));
            result = HttpManager.postRequest(HttpManager.NEW_URL_USER + url, map);
            Utility.log(TAG + "_result", result);
        } catch (Exception e) {
            // Any exception becomes the "hosterror" marker that onPostExecute checks for.
            result = "hosterror";
            Utility.log(TAG + "_http", e.toString());
        }
        return result;

    }


    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!stop) {
                switch (msg.what) {
                // First page: fewer than 20 rows means no further page, so the footer is hidden;
                // an empty reply shows the no-orders text and leaves pageIndex at 1; otherwise
                // pageIndex becomes 2 and a new adapter wraps data.
                case 1:
                    closeProgress();
                    try {
                        Utility.log(TAG, "onCreate3");
                        if(data.length()<20){
                            showMoreView.setVisibility(View.GONE);
                        }
                        if (data.length()<1) {
                            userOrderNullTv.setVisibility(View.VISIBLE);
                            userOrderList.setVisibility(View.GONE);
                        } else {
                            Utility.log(TAG, "onCreate4");
                            userOrderNullTv.setVisibility(View.GONE);
                            userOrderList.setVisibility(View.VISIBLE);
                            pageIndex++;
                            adapter = new UserOrderAdapter(data);
                            userOrderList.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        EventHandler.showDialog(UserOrdersActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                        Utility.log(TAG, e.getMessage());
                    }
                    break;
                case 2:
                    closeProgress();
                    EventHandler.showDialog(UserOrdersActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                    break;
                case 3:
                    closeProgress();
                    try {
                        for(int i=0; i<moreData.length(); i++){
                            data.put(moreData.getJSONObject(i)) ;
                        }
                        // Example: with pageIndex 2 and a 13-row second page, data grows from 20
                        // to 33; 33 is below 2*20, so the footer is hidden and pageIndex becomes
                        // 3. A full 20-row page gives 40, which is not below 40, so the footer
                        // stays.
                        if(data.length()<pageIndex*20){
                            showMoreView.setVisibility(View.GONE);
                        }
                        pageIndex++;
                        adapter.notifyDataSetChanged();//追加后刷新列表
                    } catch (JSONException e) {
                        Utility.log(TAG, e.getMessage());
                    }
                    break;
                case 4:
                    closeProgress();
                    EventHandler.showDialogNotDismiss(UserOrdersActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                    break;
                // Same handling as message 1, except that a failure restores pageIndex from
                // currentPage and uses the dialog variant that is not dismissed.
                case 5://筛选返回
                    closeProgress();
                    try {
                        if(data.length()<20){
                            showMoreView.setVisibility(View.GONE);
                        }
                        if (data.length()<1) {
                            userOrderNullTv.setVisibility(View.VISIBLE);
                            userOrderList.setVisibility(View.GONE);
                        } else {
                            userOrderNullTv.setVisibility(View.GONE);
                            userOrderList.setVisibility(View.VISIBLE);
                            pageIndex++;
                            adapter = new UserOrderAdapter(data);
                            userOrderList.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        EventHandler.showDialogNotDismiss(UserOrdersActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                        pageIndex=currentPage;
                        Utility.log(TAG, e.getMessage());
                    }
                    break;
                // On the very first load currentPage is still 1, so pageIndex stays 1 here.
                case 6:
                    closeProgress();
                    pageIndex=currentPage;
                    EventHandler.showDialogNotDismiss(UserOrdersActivity.this, getString(R.string.tips), getString(R.string.network_error), R.drawable.infoicon);
                    break;
                default:
                    break;
                }
            }
        }
    };

    private Runnable getOrders = new Runnable() {
        @Override
        public void run() {
            stop = false;
            UserMemberNet userNet = UserMemberNet.getInstance();
            if (NetworkManager.noNetworking(UserOrdersActivity.this)) {
                mHandler.sendEmptyMessage(2);
            } else {
                try {
                    data = new JSONArray(userNet.getOrderInfoXS(restcard,status,pageIndex,xs_orderID));
                    if (data == null) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }
    };

    private Runnable getMoreOrders = new Runnable() {
        @Override
        public void run() {
            stop = false;
            UserMemberNet userNet = UserMemberNet.getInstance();
            if (NetworkManager.noNetworking(UserOrdersActivity.this)) {
                mHandler.sendEmptyMessage(4);
            } else {
                try {
                    moreData = new JSONArray(userNet.getOrderInfo(restcard,status,pageIndex));
                    if (moreData == null) {
                        mHandler.sendEmptyMessage(4);
                    } else {
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(4);
                }
            }
        }
    };

    private Runnable getScreenOrders = new Runnable(){

        @Override
        public void run() {
            stop = false;
            UserMemberNet userNet = UserMemberNet.getInstance();
            if (NetworkManager.noNetworking(UserOrdersActivity.this)) {
                mHandler.sendEmptyMessage(6);
            } else {
                try {
                    data = new JSONArray(userNet.getOrderInfo(restcard,status,pageIndex));
                    if (data == null) {
                        mHandler.sendEmptyMessage(6);
                    } else {
                        mHandler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(6);
                }
            }
        }
    };

    /**
     * Caches the six text views of a row so that a recycled row skips the findViewById lookups.
     */
    private class HolderView {
        public TextView hotelName;
        public TextView orderNum;
        public TextView orderPrice;
        private TextView orderState;
        private TextView tvSdate;
        private TextView tvEdate;
    }

    /**
     * getCount follows the array passed in, which is the same object as the activity's data when
     * built in mHandler.
     */
    private class UserOrderAdapter extends BaseAdapter {

        private JSONArray data;
        private LayoutInflater inflater;

        public UserOrderAdapter(JSONArray data) {

            this.data = data;
            inflater = LayoutInflater.from(UserOrdersActivity.this);

        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            HolderView holder = null;
            // A null view means a fresh row to inflate and tag with its holder; otherwise the
            // holder tagged on an earlier inflate is reused.
            if (view == null) {
                view = inflater.inflate(R.layout.user_orders_item, null);
                holder = new HolderView();
                holder.hotelName = (TextView) view.findViewById(R.id.hotel_name);
                holder.orderNum = (TextView) view.findViewById(R.id.order_num);
                holder.orderPrice = (TextView) view.findViewById(R.id.order_price);
                holder.orderState = (TextView) view.findViewById(R.id.order_state);

                holder.tvSdate = (TextView) view.findViewById(R.id.tv_ord_sdate);
                holder.tvEdate = (TextView) view.findViewById(R.id.tv_ord_edate);

                view.setTag(holder);
            } else {
                holder = (HolderView) view.getTag();
            }
            // Any absent key throws and is logged; fields set before the throw show the new order,
            // while later ones keep whatever the recycled row showed before.
            try {
                JSONObject order = data.getJSONObject(position);
                holder.hotelName.setText(order.getString("HotelName"));
                holder.orderNum.setText(getString(R.string.order_head) + order.getString("OrderID"));
                holder.orderPrice.setText("￥" + order.getString("Ysprice"));
                holder.tvSdate.setText("入住：" + order.getString("Sdate1"));
                holder.tvEdate.setText("离店：" + order.getString("Edate1"));
                int status = order.getInt("Status");
                int procStatus = order.getInt("ProcStatus");
                // Status 1 splits on ProcStatus: 1, 2, 4, 5, 6 or 36 show the confirmed label, any
                // other value the to-confirm label. Status 0 or 2 shows the payment label, and any
                // other Status shows cancelled. Example: Status 1 with ProcStatus 3 shows
                // to_confirm.
                if (status == 1) {
                    if (procStatus == 1 || procStatus == 4 || procStatus == 5 || procStatus == 6 || procStatus == 36 || procStatus == 2) {
                        holder.orderState.setText(getString(R.string.confirmed));
                        holder.orderState.setBackgroundResource(R.drawable.iconbg_state_processed);
                    } else {

                        holder.orderState.setText(getString(R.string.to_confirm));
                        holder.orderState.setBackgroundResource(R.drawable.iconbg_state_wait);
                    }
                } else if (status == 0 || status == 2) {
                    holder.orderState.setText(getString(R.string.forpayment));
                    holder.orderState.setBackgroundResource(R.drawable.iconbg_state_waitpay);
                } else {
                    //已取消
                    holder.orderState.setText(getString(R.string.cancelled));
                    holder.orderState.setBackgroundResource(R.drawable.iconbg_state_disable);
                }

            } catch (Exception e) {
                Utility.log(TAG, e.getMessage());
            }
            return view;
        }
    }
}
