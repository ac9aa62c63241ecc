// Stand-in for the Umeng push SDK (not served by any registry): click tracking, which reports nowhere.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

	private static final UTrack instance = new UTrack();

	public static UTrack getInstance(Context context) {
		return instance;
	}

	public void trackMsgClick(UMessage message) {
	}
}
