/* STAND-IN for the WeChat SDK's PayReq: a pay request (command type 5). */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
