/*
 * Opens the page given in the webUrl extra in a WebView, titled from the title extra, and keeps
 * link navigation inside the WebView. A long press on an image stores its URL in imgurl and shows
 * a popup near the press point. Choosing save there runs SaveImage, which downloads the image into
 * the Download folder of external storage and reports the result in a toast. The back arrow opens
 * XstabActivity first when the from extra equals "index".
 */
package com.solravik.xs.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravik.xs.R;
import com.solravik.xs.util.ItemLongClickedPopWindow;
import com.solravik.xs.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * 内嵌网页浏览，支持长按保存图片
 * 
 */
public class WebtopActivity extends Activity {
	private String TAG = "WebtopActivity";
	private GestureDetector gestureDetector;
	private WebView wvResult;
	/**
	 * Written only by the gesture listener's onLongPress and read as the popup's offset.
	 */
	private int downX, downY;

	/**
	 * Set on the main thread when an image is long-pressed and read by SaveImage in the
	 * background; it starts out empty.
	 */
	private String imgurl = "";
	/**
	 * Comes from the from extra; the value "index" changes what the back arrow does.
	 */
	private String activity_from = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_top);
		Utility.log(TAG, "start");

		init();

		initWbView();
	}

	private void init() {

	}

	@SuppressLint("NewApi")
	public void initWbView() {
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				downX = (int) e.getX();
				downY = (int) e.getY();
			}
		});

		wvResult = (WebView) findViewById(R.id.wbview_index_main);
		// 设置WebView属性，能够执行javascript脚本
		WebSettings webSetting = wvResult.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		// Cache, database and geolocation storage all go to directories private to the app,
		// obtained with getDir.
		webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

		wvResult.setWebChromeClient(new WebChromeClient());

		wvResult.setWebViewClient(new WebViewClient() {
			//禁止外部浏览器访问
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Utility.log(TAG, url);
				view.loadUrl(url);
				// The URL is loaded into the same WebView and true is returned, so the WebView
				// does not also handle the navigation itself.
				return true;
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Every SSL error cancels the load, so a page with a certificate problem is not
				// shown.
				handler.cancel();
			}
		});

		String title = "寻舍";
		Intent initIntent = this.getIntent();
		if (initIntent.getExtras() != null) {
			String strUrl = initIntent.getExtras().getString("webUrl");
			Utility.log(TAG + "-strUrl", strUrl);
			// An empty webUrl loads nothing; the title falls back to the default unless a title
			// extra is present.
			if (!strUrl.equals("")) {
				loadurl(wvResult, strUrl);
			}
			if(initIntent.getExtras().containsKey("title")){
				title = initIntent.getExtras().getString("title");
			}
			if(initIntent.getExtras().containsKey("from")){
				activity_from = initIntent.getExtras().getString("from");
			}
		}

		View v_head = findViewById(R.id.ind_money);
		TextView tv_head_title = (TextView) v_head.findViewById(R.id.tv_head_title);
		tv_head_title.setText(title);
		ImageView imgBackT = (ImageView) v_head.findViewById(R.id.img_head_back);
		imgBackT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With "index" as the origin, XstabActivity is started before finishing, so the
				// user lands there and not on whatever lies below in the task.
				if(activity_from.equals("index")){
					Intent intent = new Intent(WebtopActivity.this, XstabActivity.class);
					startActivity(intent);
					finish();
				}else{
					finish();
				}
				
			}
		});
		imgBackT.setVisibility(View.VISIBLE);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wvResult.reload();
			}
		});
		
		wvResult.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final ItemLongClickedPopWindow itemLongClickedPopWindow;
				// A null or unknown hit result returns false, so the long click is left
				// unconsumed.
				WebView.HitTestResult result = ((WebView) v).getHitTestResult();
				if (null == result)
					return false;
				int type = result.getType();
				if (type == WebView.HitTestResult.UNKNOWN_TYPE)
					return false;
				itemLongClickedPopWindow = new ItemLongClickedPopWindow(WebtopActivity.this, WebView.HitTestResult.IMAGE_TYPE, 360, 135);
				switch (type) {
				case WebView.HitTestResult.IMAGE_TYPE: // 处理长按图片的菜单项
					// For an image hit, getExtra supplies the image URL that SaveImage will fetch.
					imgurl = result.getExtra();
					Utility.log(TAG + "x:y ", downX + ":" + downY);
					// With CENTER gravity, x and y are offsets from the centre of the screen, and
					// the extra 10 moves the popup slightly lower.
					itemLongClickedPopWindow.showAtLocation(v, android.view.Gravity.CENTER, downX, downY + 10);
					break;
				default:
					break;
				}

				itemLongClickedPopWindow.getView(R.id.item_longclicked_viewImage).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemLongClickedPopWindow.dismiss();
					}
				});

				itemLongClickedPopWindow.getView(R.id.item_longclicked_saveImage).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemLongClickedPopWindow.dismiss();
						// SaveImage reads imgurl when it runs, so it uses the image from the
						// latest long press.
						new SaveImage().execute();
					}
				});

				return true;
			}
		});
		
	}
	
	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}
	
	private class SaveImage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				Utility.log(TAG + "_imgurl", imgurl);
				String sdcard = Environment.getExternalStorageDirectory().toString();
				final File file = new File(sdcard + "/Download");
				if (!file.exists()) {
					file.mkdirs();
				}
				String extension = "";
				if (imgurl.indexOf("wx_fmt=jpeg") > 0) {
					extension = ".jpg";
				} else if (imgurl.indexOf("wx_fmt=gif") > 0) {
					extension = ".gif";
				} else if (imgurl.indexOf("wx_fmt=png") > 0) {
					extension = ".png";
				} else if (imgurl.indexOf("jpg") > 0) {
					extension = ".jpg";
				} else {
					// A URL with no dot makes lastIndexOf return -1, substring throws, and the
					// catch reports a failure.
					int idx = imgurl.lastIndexOf(".");
					extension = imgurl.substring(idx);
					if (extension.indexOf('/') >= 0 || extension.indexOf('\\') >= 0) {
						extension = "";
					}
				}

				// The file name is the current millisecond count plus the chosen extension, for
				// example a number followed by ".png".
				final File imageFile = new File(sdcard + "/Download/" + (new Date()).getTime() + extension);
				// The canonical path must lie directly inside the Download folder; otherwise an
				// IOException carrying the file name ends in the failure toast.
				if (!imageFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
					throw new java.io.IOException(imageFile.getName());
				}

				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20 * 1000);
				InputStream inStream = null;
				// Only an HTTP 200 reply is read; any other status throws with the code as its
				// message.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inStream = conn.getInputStream();
				} else {
					throw new java.io.IOException(String.valueOf(conn.getResponseCode()));
				}
				byte[] buffer = new byte[1024 * 4];
				int len = 0;
				FileOutputStream outStream = new FileOutputStream(imageFile);
				try {
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					outStream.close();
					inStream.close();
					conn.disconnect();
				}
				result = "图片已保存至：/Download 文件夹";
				Utility.log(TAG + "_保存成功！", result);
			} catch (Exception e) {
				// The failure text includes the exception message and goes to onPostExecute like
				// the success text.
				result = "保存失败！" + e.getLocalizedMessage();
				Utility.log(TAG + "_保存失败！", result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, so the toast can be shown here.
			Toast.makeText(WebtopActivity.this, result, Toast.LENGTH_LONG).show();
		}
	}
}
