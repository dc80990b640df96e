/*
 * A menu screen with about, recommend, notice and three share entries; onClick routes each tap by
 * the view's id. Web pages open in WebviewActivity through a "webUrl" extra. Sharing goes to
 * TencentStoryActivity, to the system chooser, or to the OnekeyShare panel that showShare builds.
 * exitDialog asks for confirmation, then sets a version-check flag, deletes cache and apk files
 * and hands over to ScreenManager to close the registered activities.
 */
package com.solravik.xs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;

import com.solravik.xs.App;
import com.solravik.xs.R;
import com.solravik.xs.onekeyshare.OnekeyShare;
import com.solravik.xs.util.BaseFunction;
import com.solravik.xs.util.BitmapUtil;
import com.solravik.xs.util.ScreenManager;
import com.solravik.xs.util.Utility;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends Activity implements OnClickListener {
	private static final String TAG = "MoreActivity";
	
	private LinearLayout moreLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout recommendLayout;
	private RelativeLayout noticeLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout shareLayoutOthers, shareLayoutFriends;
	
	private Intent mIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//不启动标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		Utility.log(TAG, "onCreate");
		
		ScreenManager.getScreenManager().pushActivity(this);
		
		init();
	}
	
	private void init(){
		moreLayout = (LinearLayout) findViewById(R.id.more_layout);
		// Sets a tiled background built by BitmapUtil.createRepeater.
		moreLayout.setBackgroundDrawable(BitmapUtil.createRepeater(this));
		aboutLayout = (RelativeLayout) findViewById(R.id.about_solravik);
		aboutLayout.setOnClickListener(this);
		
		recommendLayout = (RelativeLayout) findViewById(R.id.solravik_recommend);
		recommendLayout.setOnClickListener(this);
		
		noticeLayout = (RelativeLayout) findViewById(R.id.solravik_notice);
		noticeLayout.setOnClickListener(this);
		shareLayout = (RelativeLayout) findViewById(R.id.solravik_share);
		shareLayout.setOnClickListener(this);
		shareLayoutOthers = (RelativeLayout) findViewById(R.id.solravik_share_others);
		shareLayoutOthers.setOnClickListener(this);
		
		shareLayoutFriends = (RelativeLayout) findViewById(R.id.solravik_share_to_friends);
		shareLayoutFriends.setOnClickListener(this);
		
		//返回
		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		// Starts the analytics session, which MobclickAgent.onPause in onPause pairs with.
		super.onResume();
		//umeng
		MobclickAgent.onResume(this);
	}
	
    @Override
    public void onPause() {
        super.onPause();
        //umeng
        MobclickAgent.onPause(this);
    }

	@Override
	public void onClick(View v) {
		// Ids that are not listed fall to default and do nothing. Each share case records an
		// analytics event before it launches.
		switch(v.getId()){
		case R.id.solravik_recommend: //我要推荐，直接跳到推荐页面
			mIntent = new Intent(MoreActivity.this, WebviewActivity.class);
			mIntent.putExtra("webUrl", App.myRecommend);
			startActivity(mIntent);
			break;
		case R.id.about_solravik:
			mIntent = new Intent(MoreActivity.this, WebviewActivity.class);
			mIntent.putExtra("webUrl", "http://company.example/about/");
			startActivity(mIntent);
			break;
		case R.id.solravik_notice:
			mIntent = new Intent(MoreActivity.this, NoticeActivity.class);
			startActivity(mIntent);
			break;
		case R.id.solravik_share:
			MobclickAgent.onEvent(this, "ShareByQQ");
			mIntent = new Intent(MoreActivity.this, TencentStoryActivity.class);
			startActivity(mIntent);
			break;
		case R.id.solravik_share_others:
			MobclickAgent.onEvent(this, "ShareByOthers");
			//分享到其他应用程序
			Intent intent=new  Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)); // 添加分享内容标题
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.story_default));  // 添加分享内容
			startActivity(Intent.createChooser(intent, getString(R.string.story_rightnow)));
			break;
		case R.id.solravik_share_to_friends:
			MobclickAgent.onEvent(this, "ShareNew");
			showShare();
			break;
		default:
			break;
		}
	}

	/**
	 * Works on the activity passed in rather than on this one. The button labelled ok is set as
	 * the negative button and performs the exit; the positive button, labelled cancel, only closes
	 * the dialog.
	 */
	public void exitDialog(final Activity act) {
		new AlertDialog.Builder(act)
				// 设置对话框标题
				.setTitle(act.getString(R.string.exit_alert_msg))
				// 设置对话框显示的内容
				.setMessage(act.getString(R.string.sure_exit_solravik))
				.setNegativeButton(act.getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 退出整个应用程序
								App.checkVersion = true;
								// The steps run in order: the task moves to the background, then
								// the cache and apk files are deleted, then ScreenManager's
								// exitAllActivity runs.
								act.moveTaskToBack(false);
								// 删除缓存文件(包括图片)
								App.deleteCacheFile();
								// 删除apk安装文件
								App.delAPK();
								ScreenManager.getScreenManager().exitAllActivity();
							}
						})
				// 设置取消按钮,什么都不做，并关闭对话框
				.setPositiveButton(act.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
	
	private void showShare() {
		// The share text is the stored share info, a space, then R.string.story_info.
		String shareContent = BaseFunction.GetShareInfo(this) + " "+ getString(R.string.story_info);
		
		String restCard = "";
		if(App.userRestCard !=null){
			restCard =App.userRestCard; //酒店集团id
		}
		
		// restCard falls back to "" when App.userRestCard is null, so the link always ends in
		// "&cid=" followed by the card id or by nothing.
		String pageUrl = App.myShareUrl + "&cid="+restCard;     
		
		 // ShareSDK is initialised before the OnekeyShare panel is built and shown.
		 ShareSDK.initSDK(this);
			
			OnekeyShare oks = new OnekeyShare();
			
			// text是分享文本,所有平台都需要这个字段
			oks.setText(shareContent);
			oks.setUrl(pageUrl);
			oks.setImageUrl(App.myApkLogo);
			
			oks.setTitle(getString(R.string.app_name));
			// The title and site links both point to App.myApkUrl, while setUrl above carries the
			// link with cid.
			oks.setTitleUrl(App.myApkUrl);
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(App.myApkUrl);
			
			// 启动分享GUI
			oks.show(this);
	}
}
