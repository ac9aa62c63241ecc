/*
 * Keeps the chat account id and password in the "hx_account" SharedPreferences, so they survive
 * restarts. Contacts are cached in memory and loaded lazily through UserDao. Login state and
 * logout are passed to the chat SDK. onInit must run before any preference or contact access,
 * because appContext is null until it does.
 */
package teacher.com.cn.common.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.Map;

/**
 * 环信SDK的帮助类：保存环信账号和密码（重启后仍在）、联系人列表，判断登录状态，退出登录
 */
public class ChatHXSDKHelper {

	private static final String PREFS_NAME = "hx_account";
	private static final String KEY_HX_ID = "hx_id";
	private static final String KEY_PASSWORD = "hx_password";

	private static ChatHXSDKHelper instance;

	private Context appContext;
	private Map<String, User> contactList;

	public ChatHXSDKHelper() {
		// Every construction replaces the static instance. getInstance returns the most recently
		// built helper, or null before any has been built.
		instance = this;
	}

	/**
	 * 由构造方法创建的实例（WuerbaApplication.hxSDKHelper）
	 */
	public static ChatHXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * 初始化：在Application.onCreate中调用
	 */
	public void onInit(Context context) {
		appContext = context;
	}

	/**
	 * 当前是否已登录环信
	 */
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}

	/**
	 * 联系人列表：内存中没有时从本地数据库读取
	 */
	public Map<String, User> getContactList() {
		if (contactList == null) {
			// Loaded once. Later calls return the same map until setContactList or logout replaces
			// it. An empty table yields an empty map, which is cached as well.
			contactList = new UserDao(appContext).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		return getPreferences().getString(KEY_HX_ID, null);
	}

	public void setHXId(String hxId) {
		// commit writes to disk synchronously before returning.
		getPreferences().edit().putString(KEY_HX_ID, hxId).commit();
	}

	public String getPassword() {
		return getPreferences().getString(KEY_PASSWORD, null);
	}

	public void setPassword(String password) {
		getPreferences().edit().putString(KEY_PASSWORD, password).commit();
	}

	/**
	 * 退出环信登录：清除密码和内存中的联系人，完成后回调（callback可为null）
	 */
	public void logout(EMCallBack callback) {
		// Storing null through the editor removes the key, so getPassword then returns null. The
		// account id is kept.
		setPassword(null);
		// Dropping the cache makes the next getContactList reload from the database.
		contactList = null;
		EMChatManager.getInstance().logout(callback);
	}

	private SharedPreferences getPreferences() {
		return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
