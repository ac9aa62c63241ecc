// Stand-in for the Umeng SNS SDK (not served by any registry): no Weibo account is bound, so a share to
// Sina fails at once through onDataSendFailedWithException.
package com.umeng.api.sns;

import android.content.Context;

import com.umeng.api.exp.UMSNSException;

public class UMSnsService {

	public enum RETURN_STATUS {
		UPDATED
	}

	public enum SHARE_TO {
		SINA
	}

	public interface DataSendCallbackListener {

		void onDataSendFinished(RETURN_STATUS status, SHARE_TO shareTo);

		void onDataSendFailedWithException(UMSNSException exception, SHARE_TO shareTo);
	}

	public static void shareToSina(Context context, String content, DataSendCallbackListener listener) {
		listener.onDataSendFailedWithException(new UMSNSException("没有绑定新浪微博账号"), SHARE_TO.SINA);
	}
}
