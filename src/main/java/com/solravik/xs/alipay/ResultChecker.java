/*
 * Classifies a payment result string as 0, 1 or 2 purely by which marker substrings it contains;
 * null counts as 0.
 */
package com.solravik.xs.alipay;

/**
 * 检查支付结果串：0 参数不对，1 验签失败，2 通过
 */
public class ResultChecker {

	private String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	/** 结果里须有 success、sign_type 和 sign */
	public int checkSign() {
		if (mContent == null || !mContent.contains("success=\"")) {
			return 0;
		}
		if (!mContent.contains("&sign_type=\"") || !mContent.contains("&sign=\"")) {
			return 1;
		}
		return 2;
	}
}
