// Stand-in for the EaseMob chat SDK (not served by any registry): the SDK entry point keeps the auto-login flag.
package com.easemob.chat;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private boolean autoLogin = true;

	public static EMChat getInstance() {
		return instance;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().isLoggedIn();
	}
}
