/*
 * Shows short toasts through the application context, plus two alert dialogs that have only an OK
 * button. One cannot be cancelled and finishes the calling activity when OK is pressed; the other
 * just closes.
 */
package com.solravik.xs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.solravik.xs.App;
import com.solravik.xs.R;

/**
 * 提示框与 Toast
 */
public class EventHandler {

	public static void showToast(String msg) {
		// Uses the application context, so a toast can be shown without an activity.
		Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/** 确定后关闭当前页面 */
	public static void showDialog(final Activity activity, String title, String msg, int icon) {
		// Not cancelable, so Back cannot close the dialog without the activity being finished.
		new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).show();
	}

	/** 确定后只关闭提示框 */
	public static void showDialogNotDismiss(Activity activity, String title, String msg, int icon) {
		new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(msg)
				.setPositiveButton(activity.getString(R.string.ok), null).show();
	}
}
