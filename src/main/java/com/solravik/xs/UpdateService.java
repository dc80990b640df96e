/*
 * Fetches the newest version record from the server and copies it into App's static update fields,
 * for the home page to read. onStartCommand starts a GetVersionTask, whose doInBackground posts
 * through GetHttpData off the main thread. onPostExecute then parses the reply with AfterData on
 * the main thread and stops the service.
 */
package com.solravik.xs;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.solravik.xs.net.HttpManager;
import com.solravik.xs.util.Utility;

import java.util.Map;

import org.json.JSONObject;

/**
 * 升级服务：向服务器查询最新版本，保存给首页的更新提示使用
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService->";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GetVersionTask getVersionTask = new GetVersionTask();
		getVersionTask.execute();
		// With START_NOT_STICKY the system does not restart the service after killing it, so a
		// lost check waits for the next start.
		return START_NOT_STICKY;
	}

	private class GetVersionTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return GetHttpData();
		}

		@Override
		protected void onPostExecute(String returnMsg) {
			AfterData(returnMsg);
			stopSelf();
		}
	}

	public void AfterData(String returnMsg) {
		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			// Only RespCode "0" updates App. A missing key throws into the catch, which leaves any
			// fields already assigned before that key in place.
			if (jsonObject.getString("RespCode").equals("0")) {
				JSONObject jsonContent = jsonObject.getJSONObject("Content");
				App.version = jsonContent.getString("Version");// 最新版本号
				App.url_qqstore = jsonContent.getString("Url");// 下载地址
				App.tips = jsonContent.getString("Tips");// 更新说明
				App.updateDays = jsonContent.getInt("UpdateDays");// 暂不更新后再次提示的天数
			}
		} catch (Exception e) {
			Utility.log(TAG, e.toString());
		}
	}

	public String GetHttpData() {
		String _result = "";
		Map<String, String> params = HttpManager.GetActionMap(this);
		String action = "getVersionInfo"; // 获取接口名
		String _url = "http://m.api.hotel-service.example/boutique/hotel.asmx/" + action; // 设置url地址
		Utility.log(TAG + "_url", HttpManager.GetFullUrl(params, _url));
		try {
			_result = HttpManager.postRequest(_url, params); // 返回数据
			Utility.log(TAG + "_result", _result);
		} catch (Exception _e) {
			// A non-JSON marker, so the parse in AfterData throws and is logged instead of
			// touching App.
			_result = "hosterror"; // 接收错误
			Utility.log(TAG + "_http", _e.toString());
		}
		return _result;
	}
}
