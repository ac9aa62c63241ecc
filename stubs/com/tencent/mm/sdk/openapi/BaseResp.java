// Stand-in for the Tencent WeChat SDK (not served by any registry): WeChat's answer to a request.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public int errCode;
	public String transaction;
}
