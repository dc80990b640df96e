/*
 * STAND-IN for the Alipay SDK's PayTask (with the Alipay app behind it). pay() answers in Alipay's
 * form "resultStatus={..};memo={..};result={..}": always cancelled (6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
