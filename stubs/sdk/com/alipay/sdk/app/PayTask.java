/*
 * STAND-IN for the Alipay SDK's PayTask (with the Alipay app behind it). pay() answers in Alipay's
 * form "resultStatus={..};memo={..};result={..}": cancelled (6001) unless a test set testPaid; then
 * paid (9000), its result the order info with success="true", as Alipay returns it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Tests only: true makes the next pay() answer paid; it falls back to false then. */
	public static boolean testPaid;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		boolean paid = testPaid;
		testPaid = false;
		if (!paid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		// orderInfo is content&sign="..."&sign_type="..."; Alipay answers content&success="true"&sign_type="..."&sign="..."
		int sign = orderInfo.indexOf("&sign=");
		int signType = orderInfo.indexOf("&sign_type=");
		return "resultStatus={9000};memo={};result={" + orderInfo.substring(0, sign) + "&success=\"true\""
				+ orderInfo.substring(signType) + orderInfo.substring(sign, signType) + "}";
	}
}
