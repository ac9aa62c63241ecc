// Stand-in for the Tencent QQ SDK (not served by any registry): no QQ app is there, so a share ends at once
// in listener.onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-1, "没有安装QQ", null));
	}
}
