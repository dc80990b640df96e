/* STAND-IN for the WeChat SDK's BaseResp: WeChat's answer; errCode 0 is OK, -2 the user cancelled. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
