/*
 * Thin wrappers for the Alipay flow's dialogs: a one-button alert, and a ProgressDialog returned
 * so the caller can dismiss it later.
 */
package com.solravik.xs.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.solravik.xs.R;

/**
 * 支付宝支付的提示框和进度框
 */
public class BaseHelper {

	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		// A null listener makes OK simply close the dialog.
		tDialog.setPositiveButton(R.string.ok, null);
		tDialog.show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
