// Stand-in for the EaseMob chat SDK (not served by any registry): chat options keep the notification click listener.
package com.easemob.chat;

public class EMChatOptions {

	private OnNotificationClickListener onNotificationClickListener;

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.onNotificationClickListener = listener;
	}

	public OnNotificationClickListener getOnNotificationClickListener() {
		return onNotificationClickListener;
	}
}
