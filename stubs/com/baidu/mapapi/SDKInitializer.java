// Stand-in for the Baidu map SDK (not served by any registry): nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Empty here. In the Baidu map SDK this call sets up the map engine and must run before any
	 * map view is created.
	 */
	public static void initialize(Context context) {
	}
}
