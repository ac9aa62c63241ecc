// Stand-in for the Tencent WeChat SDK (not served by any registry): registration succeeds, every request is
// kept as the last one and answered false, since no WeChat app is there to receive it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			private volatile BaseReq lastReq;

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return false;
			}

			@Override
			public BaseReq getLastReq() {
				return lastReq;
			}
		};
	}
}
