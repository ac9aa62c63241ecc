// Stand-in for the Umeng SNS SDK (not served by any registry): a share to Sina goes out only from a bound
// Weibo account. None is bound unless a test binds one (bindSina), as a person does by signing in to
// Weibo; without one the share fails at once through onDataSendFailedWithException.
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

	private static String sinaAccount;
	private static String lastSinaContent;

	/** 绑定（null 为解绑）新浪微博账号（测试用） */
	public static void bindSina(String account) {
		sinaAccount = account;
	}

	/** 最近一次发到新浪微博的内容（测试用） */
	public static String getLastSinaContent() {
		return lastSinaContent;
	}

	public static void shareToSina(Context context, String content, DataSendCallbackListener listener) {
		if (sinaAccount == null) {
			listener.onDataSendFailedWithException(new UMSNSException("没有绑定新浪微博账号"), SHARE_TO.SINA);
			return;
		}
		lastSinaContent = content;
		listener.onDataSendFinished(RETURN_STATUS.UPDATED, SHARE_TO.SINA);
	}
}
