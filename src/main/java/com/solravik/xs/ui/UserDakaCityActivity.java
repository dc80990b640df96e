/*
 * Shows the cities a user has signed in at. initViews reads "restCard", sets up the header and
 * views, and runs CityListTask. That task fetches the list through sendRequest and hands the reply
 * to handleResponse, which strips the XML wrapper and passes a successful JSON reply to
 * handleCityList. handleCityList sets the lit-city count and appends one icon cell per city to
 * cityLinesView, storing title, name, picture and lit flag as view tags. Tapping a lit icon opens
 * a city popup over a translucent background, while an unlit one only shows a toast.
 */
package com.solravik.xs.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.Utility;

import com.solravik.xs.R;
import com.solravik.xs.util.BamAutoLineView;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

/**
 * 用户签到城市
 */
public class UserDakaCityActivity extends BaseActivity {

    /**
     * One execute performs one request. The action name is recorded by sendRequest for
     * handleResponse.
     */
    public class CityListTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPostExecute(String result) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // The "hosterror" marker and a null reply both end in the generic error toast.
            if (null != result && !result.equals("hosterror")) {// 有返回结果
                handleResponse(result);
            } else {
                Toast.makeText(UserDakaCityActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onPreExecute() {
            showLoading();
        }

        @Override
        public String doInBackground(String... params) {
            // Runs off the UI thread and uses the first parameter only.
            return sendRequest(params[0]);
        }
    }

    public TextView lightCountText;//点亮数量

    public String logTag = "UserDakaCityActivity";

    /**
     * Set by sendRequest. A reply is processed only when this equals cityListAction.
     */
    public String requestAction = "";
    public String cityListAction = "GetUserSignCitysList";//用户已签到城市列表

    public String restCard = "";
    /**
     * Set from LightCityCount. Every city popup shows this total rather than a per-city number.
     */
    public int lightCityCount = 0;//点亮城市数量

    public PopupWindow cityPopup;//签到城市

    /**
     * City cells are appended here and never removed. The list is fetched once per onCreate.
     */
    public BamAutoLineView cityLinesView;//城市容器

    public SolravikLoadingDialog loadingDialog; //加载对话框

    /**
     * 展示城市信息弹窗
     */
    public final void showCityPopup(String title, int cityCount, String cityName, String cityPic) {
        // Builds a new popup on each call. The caller shows it and reveals the background.
        View popView = LayoutInflater.from(this).inflate(
                R.layout.user_daka_pop_city, null);

        TextView popCityTitle = (TextView) popView.findViewById(R.id.tv_daka_pop_city_title);
        TextView popBenzhan = (TextView) popView.findViewById(R.id.tv_daka_pop_benzhan);
        TextView popJizuo = (TextView) popView.findViewById(R.id.tv_daka_pop_jizuo);
        ImageView popCityPic = (ImageView) popView.findViewById(R.id.img_daka_pop_city);
        Button btnSure = (Button) popView.findViewById(R.id.btn_daka_pop_sure);

        //弹出图片赋值
        if (!cityPic.equals("")) {
            // Skipped when the city has no picture, so the image keeps its layout default.
            new LoadImageSd().showSdImg(popCityPic, cityPic);
        }

        popCityTitle.setText(title);
        popBenzhan.setText(cityName);
        popJizuo.setText(cityCount + "");
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only closes the popup, with no refetch. The dismiss listener hides the
                // background.
                cityPopup.dismiss();

            }
        });

        // Full-screen and focusable, covering the list while open.
        cityPopup = new PopupWindow(popView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                true);
        cityPopup.setOutsideTouchable(true);
        cityPopup.setBackgroundDrawable(new BitmapDrawable());
        cityPopup.setFocusable(true);
        cityPopup.update();

        // Hides the background on every kind of dismissal.
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setTransBgVisibility(View.GONE);

            }
        });

    }

    /**
     * 签到城市列表
     */
    public final void handleCityList(JSONObject json) {
        // A missing key is logged only. Cells added before the failure stay in the container.
        try {
            lightCityCount = json.getInt("LightCityCount");//点亮城市总数
            lightCountText.setText(lightCityCount + "");

            // One cell is built for each array entry, and an empty array adds none.
            JSONArray cityList = json.getJSONArray("SignInCitys");
            for (int i = 0; i < cityList.length(); i++) {
                View cityView = getLayoutInflater().inflate(R.layout.user_daka_citys_item, null);

                TextView cityName = (TextView) cityView.findViewById(R.id.tv_daka_city_item);
                ImageView cityIcon = (ImageView) cityView.findViewById(R.id.img_daka_city_item);

                // Keys are case-sensitive. The name key starts with a lowercase c, unlike the
                // other three.
                String name = cityList.getJSONObject(i).getString("cityName");//城市名称
                String icon = cityList.getJSONObject(i).getString("CityIcon");//城市图标
                String pic = cityList.getJSONObject(i).getString("CityPic");//城市图片
                // Read as text and later compared with "false".
                String light = cityList.getJSONObject(i).getString("IsLight");//是否点亮

                cityName.setText(name);

                //城市图标赋值
                if (!icon.equals("")) {
                    new LoadImageSd().showSdImg(cityIcon, icon);
                }

                // The tags carry this city's title, name, picture and lit flag into the click
                // handler.
                cityIcon.setTag(R.id.tag_f, "恭喜点亮【" + name + "】");//弹出信息
                cityIcon.setTag(R.id.tag_ff, name);//城市名称
                cityIcon.setTag(R.id.tag_fff, pic);//弹出图片
                cityIcon.setTag(R.id.tag_ffff, light);//是否点亮

                cityIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String title = v.getTag(R.id.tag_f).toString();
                        String name = v.getTag(R.id.tag_ff).toString();
                        String pic = v.getTag(R.id.tag_fff).toString();
                        String lit = v.getTag(R.id.tag_ffff).toString();//是否点亮

                        // Only the exact text "false" blocks the popup. Any other value, including
                        // an empty one, opens it.
                        if (lit.equals("false")) {
                            Toast.makeText(UserDakaCityActivity.this, "不可查看，暂未点亮该城市", Toast.LENGTH_LONG).show();
                        } else {
                            // Example: with LightCityCount = 5, tapping the lit icon of city A
                            // shows "恭喜点亮【A】", A's picture and the count 5.
                            showCityPopup(title, lightCityCount, name, pic);
                            // line_daka_citys is the anchor. The background is revealed after the
                            // popup is shown.
                            cityPopup.showAtLocation((View) findViewById(R.id.line_daka_citys), Gravity.CENTER,
                                    20, 20);
                            setTransBgVisibility(View.VISIBLE);
                        }

                    }
                });

                // Cells go into the container in the order the array lists them.
                cityLinesView.addView(cityView);

            }
        } catch (Exception e) {
            Utility.log(logTag, e.toString());
        }

    }

    /**
     * 处理返回数据
     */
    public void handleResponse(String result) {
        // Failures are logged only. Unlike the sign-in screen, no toast is shown here.
        try {
            // The reply is URL-decoded, then stripped of its XML declaration and string tags,
            // leaving bare JSON.
            result = URLDecoder.decode(result, "UTF-8");
            result = result.replace("<string xmlns=\"http://tempuri.org/\">",
                    "");
            result = result
                    .replace("<string xmlns=\"http://jf.solravik.com/\">", "");
            result = result.replace("</string>", "");
            result = result.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

            if (requestAction.equals(cityListAction)) {//城市列表
                JSONObject json = new JSONObject(result);
                // RespCode must be the text "0". Otherwise RespMsg is toasted.
                if (json.getString("RespCode").equals("0")) {//成功
                    handleCityList(json);
                } else {
                    Toast.makeText(this, json.getString("RespMsg"),
                            Toast.LENGTH_LONG).show();
                }
                return;

            }

        } catch (Exception e) {
            Utility.log(logTag + "_afterData", e.toString());

        }
    }

    /**
     * 发送请求
     */
    public String sendRequest(String action) {
        // Written on the background thread before the request starts.
        requestAction = action;//把请求方法名记下来，方便结果处理的时候判断

        Map<String, String> param = HttpManager.GetActionMap(this);
        // Signed the same way as the sign-in screen: MD5 of restCard plus a fixed suffix.
        String sign = BaseFunction.md5(
                restCard
                        + "YOUR_SIGN_SALT");
        param.put("restcard", restCard);
        param.put("sign", sign);// 签名

        String result = "";
        try {
            // The endpoint is BASE_URL_USER followed by the action name.
            result = HttpManager.postRequest(HttpManager.BASE_URL_USER
                    + action, param);
            Utility.log(logTag + "_url",
                    HttpManager.GetFullUrl(HttpManager.BASE_URL_USER
                            + action, param));
            Utility.log(logTag + "_result", result);

        } catch (Exception e) {
            // The marker that onPostExecute checks for.
            result = "hosterror";
            Utility.log(logTag + "_http", e.toString());
        }

        return result;

    }


    /**
     * 设置半透明背景显示隐藏
     */
    public final void setTransBgVisibility(int visibility) {
        // line_bg_trans must exist in the user_daka_citys layout.
        LinearLayout transBg = (LinearLayout) findViewById(R.id.line_bg_trans);
        transBg.setVisibility(visibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_daka_citys);

        Utility.log(logTag, "onCreate");

        // Registers the activity with the shared screen stack.
        ScreenManager.getScreenManager().pushActivity(this);

        initViews();
    }

    /**
     * Runs after setContentView and starts the single list fetch.
     */
    public final void initViews() {

        View headView = findViewById(R.id.ind_head);

        // The title and back button live inside the included header view, so they are found
        // through it.
        TextView headTitle = (TextView) headView
                .findViewById(R.id.tv_head_title);
        headTitle.setText(getString(R.string.user_daka_chengjiu));

        ImageView headBack = (ImageView) headView.findViewById(R.id.img_head_back);
        headBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back button is shown explicitly here.
        headBack.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle && bundle.containsKey("restCard")) {
                // Left empty if the extra is absent, and then the request is signed with an empty
                // card.
                restCard = bundle.getString("restCard");
            }
        }

        lightCountText = (TextView) findViewById(R.id.tv_daka_city_jizuo);
        cityLinesView = (BamAutoLineView) findViewById(R.id.bam_daka_citys);

        // The only fetch. Its reply fills the count and the icons.
        new CityListTask().execute(cityListAction);//城市列表

    }

    public void showLoading() {
        // 显示loading
        if (loadingDialog == null) {
            // Created on first use and reused afterwards.
            loadingDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
        }
        loadingDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
