/*
 * Runs the daily sign-in screen. On creation it reads the "restCard" extra and the cached city
 * picture, then fetches the user's sign-in info. Every server call goes through SignInTask: it
 * shows a loading dialog, calls sendRequest off the UI thread, and passes the reply to
 * handleResponse. handleResponse strips an XML string wrapper and branches on requestAction, the
 * field sendRequest sets. A sign-in reply opens either a success popup or a city popup over a
 * translucent background. Confirming either popup closes it and fetches the info again, and
 * updateSignInInfo then redraws the texts, the picture and the seven-day row.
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

import com.solravik.xs.App;
import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.LoadImageSd;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.SolravikLoadingDialog;
import com.solravik.xs.util.Utility;

import com.solravik.xs.R;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

/**
 * 每日签到
 */
public class UserDakaActivity extends BaseActivity {

    /**
     * One execute performs one request. Its single string parameter is the action name, which
     * sendRequest also records in requestAction so that handleResponse knows how to read the
     * reply.
     */
    public class SignInTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPostExecute(String result) {

            // The dialog is dismissed before the result is looked at, so it closes on success and
            // on failure alike.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // "hosterror" is the marker sendRequest returns when the HTTP call throws. Both that
            // marker and a null reply end in the generic error toast.
            if (null != result && !result.equals("hosterror")) {// 有返回结果
                handleResponse(result);
            } else {
                Toast.makeText(UserDakaActivity.this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onPreExecute() {
            showLoading();
        }

        @Override
        public String doInBackground(String... params) {
            // Runs on a background thread and uses only the first parameter.
            return sendRequest(params[0]);
        }
    }

    public TextView daysText;//总签到天数
    public TextView currentCityText;//当前站
    public TextView nextCityText;//下一站城市
    public LinearLayout daysContainer;//天数容器
    public ImageView cityImage;//展示城市图片

    public String logTag = "UserDakaActivity";

    /**
     * Holds the action of the latest sendRequest and stays empty until then. A reply is ignored if
     * this matches neither action name.
     */
    public String requestAction = "";
    public String signInAction = "UserSingIn"; //用户签到
    public String signInInfoAction = "GetUserSignInInfo"; //用户当前签到信息

    /**
     * Filled from the "restCard" intent extra and left empty if the extra is absent. It is sent as
     * "restcard" and is also the input to the request signature.
     */
    public String restCard = "";
    /**
     * Read once in initViews from the "cityPic" preference; an empty string means no picture is cached.
     */
    public String cachedCityPic = "";//缓存的城市图片路径

    /**
     * Both popups are rebuilt on every showSuccessPopup or showCityPopup call, and each dismiss
     * listener hides the translucent background.
     */
    public PopupWindow successPopup;//签到成功
    public PopupWindow cityPopup;//签到城市

    public SolravikLoadingDialog loadingDialog; //加载对话框

    /**
     * 展示城市信息弹窗
     */
    public final void showCityPopup(String title, int cityCount, String cityName) {
        // Builds a new popup but does not show it. The caller must call showAtLocation and make
        // the background visible, as handleSignInResult does.
        View popView = LayoutInflater.from(this).inflate(
                R.layout.user_daka_pop_city, null);

        TextView popCityTitle = (TextView) popView.findViewById(R.id.tv_daka_pop_city_title);
        TextView popBenzhan = (TextView) popView.findViewById(R.id.tv_daka_pop_benzhan);
        TextView popJizuo = (TextView) popView.findViewById(R.id.tv_daka_pop_jizuo);
        ImageView popCityPic = (ImageView) popView.findViewById(R.id.img_daka_pop_city);
        Button btnSure = (Button) popView.findViewById(R.id.btn_daka_pop_sure);

        //弹出图片赋值
        if (!cachedCityPic.equals("")) {
            // The picture is cachedCityPic, the preference value read in initViews. The load is
            // skipped when that value is empty.
            new LoadImageSd().showSdImg(popCityPic, cachedCityPic);
        }

        popCityTitle.setText(title);
        popBenzhan.setText(cityName);
        popJizuo.setText(cityCount + "");
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cityPopup.dismiss();

                // Fetches the info again so the day row and the city texts reflect the sign-in
                // just made.
                new SignInTask().execute(signInInfoAction);//重新获取签到信息
            }
        });

        // Full-screen size and focusable, so the popup covers the activity while it is open.
        cityPopup = new PopupWindow(popView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                true);
        cityPopup.setOutsideTouchable(true);
        cityPopup.setBackgroundDrawable(new BitmapDrawable());
        cityPopup.setFocusable(true);
        cityPopup.update();

        // Hides the translucent background whenever the popup closes, whether through the button
        // or through an outside touch.
        cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setTransBgVisibility(View.GONE);

            }
        });

    }

    /**
     * 处理签到结果
     */
    public final void handleSignInResult(JSONObject json) {
        // Any missing key or JSON error is logged only. No popup or toast appears in that case.
        try {
            Boolean isUpdate = json.getBoolean("IsUserLevelUp");//是否升级 true false
            String result = json.getString("RespMsg");//提示语
            String newCityName = json.getString("NowSignInCityName");//最新城市名称

            int cityCount = json.getInt("SingInCityCount");//已点亮城市数量
            int signInSuccessType = json.getInt("SignInSuccessType");//1:签到成功 2：城市签到成功 其他签到失败，RespMsg为显示的提示语

            // Example: a SignInSuccessType of 2 with RespMsg "X" opens the city popup titled "X".
            // The count and city come from SingInCityCount and NowSignInCityName.
            if (signInSuccessType == 2) {//展示城市弹窗
                showCityPopup(result, cityCount, newCityName);
                // line_daka serves only as the anchor view. The popup is centred with a 20,20
                // offset.
                cityPopup.showAtLocation((View) findViewById(R.id.line_daka), Gravity.CENTER,
                        20, 20);
            } else if (signInSuccessType == 1) {//成功弹窗
                showSuccessPopup(result);
                successPopup.showAtLocation((View) findViewById(R.id.line_daka), Gravity.CENTER,
                        20, 20);
            } else {//签到失败
                Toast.makeText(this, json.getString("RespMsg"),
                        Toast.LENGTH_LONG).show();
                // Returns early so the translucent background stays hidden, because no popup was
                // opened.
                return;
            }

            // Runs only after a popup was shown, so the background's visibility follows the popup.
            setTransBgVisibility(View.VISIBLE);

        } catch (Exception e) {
            Utility.log(logTag, e.toString());
        }
    }

    /**
     * 处理返回数据
     */
    public void handleResponse(String result) {
        // A decoding or JSON failure here is logged, and the generic error toast is shown.
        try {
            result = URLDecoder.decode(result, "UTF-8");
            result = result.replace("<string xmlns=\"http://tempuri.org/\">",
                    "");
            result = result
                    .replace("<string xmlns=\"http://jf.solravik.com/\">", "");
            result = result.replace("</string>", "");
            result = result.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");

            // Branches on the action of the most recent sendRequest.
            if (requestAction.equals(signInInfoAction)) {//签到信息
                JSONObject json = new JSONObject(result);
                // RespCode is compared as the text "0". If the key is missing, getString throws
                // into the catch below.
                if (json.getString("RespCode").equals("0")) {//成功
                    updateSignInInfo(json);
                } else {
                    Toast.makeText(this, json.getString("RespMsg"),
                            Toast.LENGTH_LONG).show();
                }
                return;

            } else if (requestAction.equals(signInAction)) {//签到
                JSONObject json = new JSONObject(result);
                if (json.getString("RespCode").equals("0")) {//成功
                    handleSignInResult(json);
                } else {
                    Toast.makeText(this, json.getString("RespMsg"),
                            Toast.LENGTH_LONG).show();
                }

                return;
            }

        } catch (Exception e) {
            Utility.log(logTag + "_afterData", e.toString());
            Toast.makeText(this, getString(R.string.result_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 修改签到信息
     */
    public final void updateSignInInfo(JSONObject json) {
        try {
            // Both counts are read before any view changes. A missing key later on, such as
            // NowSignInCityPic, leaves the texts already set but the picture and day row
            // unchanged.
            int TotalSignInDays = json.getInt("TotalSignInDays");//总签到天数
            int PeriodSignInDays = json.getInt("PeriodSignInDays");//连续签到天数

            daysText.setText(TotalSignInDays + "");
            currentCityText.setText(json.getString("NowSignInCityName"));//当前站城市名称
            nextCityText.setText("下一站：" + json.getString("NextSignInCityName"));//下一站城市名称

            String newCityPic = json.getString("NowSignInCityPic");//当前签到城市图片路径

            //刷新城市图片
            if (!newCityPic.equals("") && !newCityPic.equals(cachedCityPic)) {
                // Loads only a non-empty path that differs from cachedCityPic. This method writes
                // the new path to preferences but does not change the field, so later refreshes in
                // the same activity compare against the old value.
                new LoadImageSd().showSdImg(cityImage, newCityPic);
                //将刷新的图片存入本地
                App.sharedPreferences.edit().putString("cityPic", newCityPic).commit();
            }

            // Clears the previous cells so that each refresh rebuilds exactly seven of them
            // instead of adding more.
            daysContainer.removeAllViews();
            //连续签到天数展示
            for (int i = 0; i < 7; i++) {
                // Each pass inflates a fresh cell for day i+1.
                View dayView = getLayoutInflater().inflate(R.layout.user_daka_day, null);

                TextView dayNameText = (TextView) dayView.findViewById(R.id.tv_daka_day_num);
                ImageView dayJiaoyin = (ImageView) dayView.findViewById(R.id.img_daka_day_jiaoyin);
                LinearLayout dayLine = (LinearLayout) dayView.findViewById(R.id.line_daka_day_line);
                dayNameText.setText("第" + (i + 1) + "天");

                // The seventh cell hides its connector line because no day follows it.
                if (i == 6) {
                    dayLine.setVisibility(View.GONE);
                } else {
                    dayLine.setVisibility(View.VISIBLE);
                }

                int dayColor;
                // Example: with PeriodSignInDays = 3, days 1–3 get daka_jiaoyin2 and a yellow
                // line, while days 4–7 are grey. A value of 7 or more marks all seven days, and 0
                // or less marks none.
                if (i < PeriodSignInDays) {//连续签到过
                    dayJiaoyin.setImageDrawable(getResources().getDrawable(R.drawable.daka_jiaoyin2));
                    dayColor = getResources().getColor(R.color.yellow_xs);
                } else {//未签到
                    dayJiaoyin.setImageDrawable(getResources().getDrawable(R.drawable.daka_jiaoyin1));
                    dayColor = getResources().getColor(R.color.gray_text_color);
                }
                dayLine.setBackgroundColor(dayColor);

                // A weight of 1 on every cell makes the seven cells share the container width
                // equally.
                LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                dayView.setLayoutParams(dayParams);

                daysContainer.addView(dayView);
            }

        } catch (Exception e) {
            Utility.log(logTag, e.toString());
        }

    }

    /**
     * 发送请求
     */
    public String sendRequest(String action) {
        // Called from doInBackground, so this field is written on the background thread before the
        // request starts.
        requestAction = action;//把请求方法名记下来，方便结果处理的时候判断

        // Starts from the common parameter map from HttpManager, then adds the card and the
        // signature.
        Map<String, String> param = HttpManager.GetActionMap(this);
        // The signature is the MD5 of restCard joined with a fixed suffix. An empty restCard is
        // still signed.
        String sign = BaseFunction.md5(
                restCard
                        + "YOUR_SIGN_SALT");
        param.put("restcard", restCard);
        param.put("sign", sign);// 签名

        String result = "";
        try {
            // The endpoint is BASE_URL_USER followed by the action name, for example BASE_URL_USER
            // + "UserSingIn".
            result = HttpManager.postRequest(HttpManager.BASE_URL_USER
                    + action, param);
            // These logs run only after postRequest returns, so a failed call is logged solely by
            // the catch.
            Utility.log(logTag + "_url",
                    HttpManager.GetFullUrl(HttpManager.BASE_URL_USER
                            + action, param));
            Utility.log(logTag + "_result", result);

        } catch (Exception e) {
            // Replaces any exception with the marker that onPostExecute checks for.
            result = "hosterror";
            Utility.log(logTag + "_http", e.toString());
        }

        return result;

    }

    /**
     * 设置半透明背景显示隐藏
     */
    public final void setTransBgVisibility(int visibility) {
        // Looks the view up on every call. line_bg_trans must exist in the user_daka layout.
        LinearLayout transBg = (LinearLayout) findViewById(R.id.line_bg_trans);
        transBg.setVisibility(visibility);
    }

    /**
     * 展示签到成功
     */
    public final void showSuccessPopup(String result) {
        // Shows RespMsg as its text. As with the city popup, the caller shows it and reveals the
        // background.
        View popView = LayoutInflater.from(this).inflate(
                R.layout.user_daka_pop_success, null);

        TextView popGet = (TextView) popView.findViewById(R.id.tv_daka_pop_get);
        Button btnYes = (Button) popView.findViewById(R.id.btn_daka_pop_yes);

        popGet.setText(result);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                successPopup.dismiss();
                // Refreshes the sign-in info after the user confirms.
                new SignInTask().execute(signInInfoAction);//重新获取签到信息
            }
        });

        successPopup = new PopupWindow(popView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                true);
        successPopup.setOutsideTouchable(true);
        successPopup.setBackgroundDrawable(new BitmapDrawable());
        successPopup.setFocusable(true);
        successPopup.update();

        successPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setTransBgVisibility(View.GONE);

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_daka);

        Utility.log(logTag, "onCreate");

        // Registers the activity with the shared screen stack.
        ScreenManager.getScreenManager().pushActivity(this);

        initViews();
    }

    /**
     * Must run after setContentView. It reads restCard before the first fetch starts, because
     * sendRequest signs with it.
     */
    public final void initViews() {

        ImageView back = (ImageView) findViewById(R.id.img_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            // The extra is read only when present. Otherwise restCard stays as the empty string.
            if (null != bundle && bundle.containsKey("restCard")) {
                restCard = bundle.getString("restCard");
            }
        }

        Button btnDaka = (Button) findViewById(R.id.btn_daka);
        btnDaka.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a new task. Nothing here blocks a repeat tap while a request is
                // in flight, beyond the loading dialog.
                new SignInTask().execute(signInAction);
            }
        });

        //签到地图
        ImageView dakaMap = (ImageView) findViewById(R.id.img_daka_map);
        dakaMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the same card to the city screen, which signs its own request with it.
                Intent mapIntent = new Intent(UserDakaActivity.this, UserDakaCityActivity.class);
                mapIntent.putExtra("restCard", restCard);
                startActivity(mapIntent);
            }
        });

        daysText = (TextView) findViewById(R.id.tv_daka_tianshu);
        currentCityText = (TextView) findViewById(R.id.tv_daka_benzhan);
        nextCityText = (TextView) findViewById(R.id.tv_daka_xiazhan);
        daysContainer = (LinearLayout) findViewById(R.id.line_daka_days);

        cityImage = (ImageView) findViewById(R.id.img_city);
        // An empty default means no picture is cached, and then the image keeps its layout
        // default.
        cachedCityPic = App.sharedPreferences.getString("cityPic", "");
        if (!cachedCityPic.equals("")) {
            new LoadImageSd().showSdImg(cityImage, cachedCityPic);
        }

        // The first info fetch. Its reply fills the texts and the day row.
        new SignInTask().execute(signInInfoAction);//获取签到信息

    }

    public void showLoading() {
        // 显示loading
        if (loadingDialog == null) {
            // The dialog is created once and reused by every later task.
            loadingDialog = new SolravikLoadingDialog(this, R.layout.solravik_loading_dialog, R.style.FullHeightDialog);
        }
        loadingDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics sessions are paired: resume here, pause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
