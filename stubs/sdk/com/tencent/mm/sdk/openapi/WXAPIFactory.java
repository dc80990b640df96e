/*
 * STAND-IN for the WeChat SDK's WXAPIFactory and the WeChat app behind it. The WeChat it stands for
 * supports pay (0x22000001); a request sent to it is answered the way WeChat answers: it starts the
 * app's <package>.wxapi.WXPayEntryActivity with the answer, which handleIntent hands to onResp. The
 * answer is always cancelled (errCode -2).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String TYPE = "_wxapi_command_type";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			public boolean registerApp(String appId) {
				return true;
			}

			public int getWXAppSupportAPI() {
				return 0x22000001;
			}

			public boolean sendReq(BaseReq req) {
				// Every request type is answered at WXPayEntryActivity here; WeChat answers
				// requests other than pay at WXEntryActivity.
				Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.putExtra(TYPE, req.getType()).putExtra(ERR_CODE, -2)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(TYPE)) {
					return false;
				}
				final int type = intent.getIntExtra(TYPE, 0);
				BaseResp resp = new BaseResp() {
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(ERR_CODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
