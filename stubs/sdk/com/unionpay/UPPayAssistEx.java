/*
 * STAND-IN for the UnionPay SDK's UPPayAssistEx. The plugin it stands for is installed: startPay starts
 * its pay screen (uppay.PayActivity) for result, request code 10, as the real plugin does.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	public static boolean checkInstalled(Context context) {
		return true;
	}

	/**
	 * Does nothing here; UnionPay's starts installing its payment plugin.
	 */
	public static void installUPPayPlugin(Context context) {
	}

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", tn).putExtra("mode", mode), 10);
		return 0;
	}
}
