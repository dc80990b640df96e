/*
 * Reports whether the Alipay client package is installed, using the Context given at construction.
 */
package com.solravik.xs.alipay;

import android.content.Context;

import com.solravik.xs.util.BaseFunction;

/**
 * 检查支付宝安全支付服务是否已安装
 */
public class MobileSecurePayHelper {

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		this.mContext = context;
	}

	public boolean detectMobile_sp() {
		return BaseFunction.isPackageInstalled(mContext, "com.alipay.android.app");
	}
}
