// Stand-in for the Umeng update SDK (not served by any registry): no update is ever available; update() and
// forceUpdate() answer the listener set at answer time with status 1 (no update), posted to the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** 状态：0 有更新，1 没有更新，2 非wifi，3 超时 */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;

	public static void silentUpdate(Context context) {
	}

	public static void update(Context context) {
		answer();
	}

	public static void forceUpdate(Context context) {
		answer();
	}

	private static void answer() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/**
	 * The flag is ignored here. With it set, Umeng answers status 2 when not on Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static UmengDialogButtonListener getDialogListener() {
		return dialogListener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
