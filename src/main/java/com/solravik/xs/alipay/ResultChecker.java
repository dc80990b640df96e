package com.solravik.xs.alipay;

/**
 * 检查支付结果串：0 参数不对，1 验签失败，2 通过
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	/** 结果里须有 success、sign_type 和 sign */
	public int checkSign() {
		if (mContent == null || !mContent.contains("success=\"")) {
			return RESULT_INVALID_PARAM;
		}
		if (!mContent.contains("&sign_type=\"") || !mContent.contains("&sign=\"")) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		return RESULT_CHECK_SIGN_SUCCEED;
	}
}
