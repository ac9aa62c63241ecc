// Stand-in for the EaseMob chat SDK (not served by any registry): builds the Intent opened by a message notification.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
