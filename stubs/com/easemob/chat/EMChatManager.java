// Stand-in for the EaseMob chat SDK (not served by any registry): login always succeeds and remembers the
// current user; messages are kept in memory, one conversation per chat partner.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

import com.easemob.EMCallBack;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions chatOptions = new EMChatOptions();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** 登录聊天服务器：总是成功，回调在调用线程上直接执行 */
	public void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
	}

	public void logout(EMCallBack callback) {
		logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public boolean isLoggedIn() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/** 与某个用户的会话，没有时新建一个空会话 */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** 发送消息：存入接收者的会话 */
	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
	}

	/** 收到消息（测试用）：存入发送者的会话 */
	public void receiveMessage(EMMessage message) {
		getConversation(message.getFrom()).addMessage(message);
	}
}
