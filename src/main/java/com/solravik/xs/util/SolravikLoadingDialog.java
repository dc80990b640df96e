/*
 * A Dialog built with the caller's theme, whose content is the given layout resource, set in the
 * constructor so it can be shown straight away.
 */
package com.solravik.xs.util;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class SolravikLoadingDialog extends Dialog {

	public SolravikLoadingDialog(Context context, int layout, int theme) {
		super(context, theme);
		setContentView(layout);
	}
}
