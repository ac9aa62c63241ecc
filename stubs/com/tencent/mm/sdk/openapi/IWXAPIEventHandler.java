// Stand-in for the Tencent WeChat SDK (not served by any registry): receives requests and answers from WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
