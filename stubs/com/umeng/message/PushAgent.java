// Stand-in for the Umeng push SDK (not served by any registry): keeps the registered handlers and the
// sound/vibrate settings, and hands out one device token made on first use.
package com.umeng.message;

import java.util.UUID;

import android.content.Context;

/**
 * enable() and onAppStart() do nothing in this stub, so no registration with the push service
 * happens, while the Umeng SDK starts that registration and later delivers the device token.
 */
public class PushAgent {

	private static PushAgent instance;

	private final String registrationId = UUID.randomUUID().toString();
	private boolean debugMode;
	private int notificationPlayVibrate;
	private int notificationPlaySound;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setNotificationPlayVibrate(int vibrate) {
		this.notificationPlayVibrate = vibrate;
	}

	public int getNotificationPlayVibrate() {
		return notificationPlayVibrate;
	}

	public void setNotificationPlaySound(int sound) {
		this.notificationPlaySound = sound;
	}

	public int getNotificationPlaySound() {
		return notificationPlaySound;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
