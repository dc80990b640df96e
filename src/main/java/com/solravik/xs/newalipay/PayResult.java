/*
 * Splits an Alipay result string on semicolons and keeps the braced content of the resultStatus,
 * memo and result parts; missing parts, and null or empty input, leave "".
 */
package com.solravik.xs.newalipay;

import android.text.TextUtils;

/**
 * 支付宝结果串 resultStatus={..};memo={..};result={..} 的解析
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String param : rawResult.split(";")) {
			if (param.startsWith("resultStatus={")) {
				resultStatus = getValue(param);
			} else if (param.startsWith("memo={")) {
				memo = getValue(param);
			} else if (param.startsWith("result={")) {
				result = getValue(param);
			}
		}
	}

	private String getValue(String param) {
		// Takes the text between the first '{' and the last '}', so resultStatus={abc} yields abc.
		return param.substring(param.indexOf("{") + 1, param.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
