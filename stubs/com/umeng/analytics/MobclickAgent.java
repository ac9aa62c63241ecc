// Stand-in for the Umeng analytics SDK (not served by any registry): there are no online config parameters.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	/**
	 * This gives "" for every key. Umeng returns the value configured online for that key.
	 */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
