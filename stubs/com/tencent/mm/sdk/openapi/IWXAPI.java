// Stand-in for the Tencent WeChat SDK (not served by any registry): the API handle; no WeChat app is there.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** 发送请求；没有微信可接收，返回 false */
	boolean sendReq(BaseReq req);

	/** 最近一次 sendReq 的请求（测试用） */
	BaseReq getLastReq();
}
