// Stand-in for the EaseMob chat SDK (not served by any registry): login always succeeds and remembers the
// current user; messages are kept in memory, each account's apart, one conversation per chat partner, and a
// sent message also goes into the recipient's conversation with the sender, as the chat server delivers it.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

import com.easemob.EMCallBack;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions chatOptions = new EMChatOptions();
	/** 账号 -> (对方账号 -> 会话) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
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

	/**
	 * Always true, and the nick is stored nowhere. In the EaseMob SDK the result tells whether the
	 * nick was updated.
	 */
	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/** 当前用户与某个用户的会话，没有时新建一个空会话 */
	public EMConversation getConversation(String username) {
		return getConversation(currentUser, username);
	}

	private synchronized EMConversation getConversation(String owner, String username) {
		return conversations.computeIfAbsent(owner, k -> new HashMap<String, EMConversation>())
				.computeIfAbsent(username, EMConversation::new);
	}

	/** 发送消息：存入接收者的会话，并送到接收者账号中与发送者的会话 */
	public void sendMessage(EMMessage message) {
		getConversation(message.getFrom(), message.getTo()).addMessage(message);
		getConversation(message.getTo(), message.getFrom()).addMessage(message);
	}

	/** 收到消息（测试用）：存入发送者的会话 */
	public void receiveMessage(EMMessage message) {
		getConversation(message.getFrom()).addMessage(message);
	}
}
