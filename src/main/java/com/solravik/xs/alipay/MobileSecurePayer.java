/*
 * Runs the Alipay SDK payment on a new thread and posts its result string to the caller's Handler
 * under the given what code.
 */
package com.solravik.xs.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * 安全支付：交给支付宝支付，结果串 resultStatus={..};memo={..};result={..} 作为 what 消息发回
 */
public class MobileSecurePayer {

	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat, final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(strOrderInfo);
				callback.sendMessage(callback.obtainMessage(myWhat, result));
			}
		}.start();
		// Always true; the outcome only arrives later, as the Handler message.
		return true;
	}
}
