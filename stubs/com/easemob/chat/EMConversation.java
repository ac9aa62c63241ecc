// Stand-in for the EaseMob chat SDK (not served by any registry): the in-memory messages exchanged with one user.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	/** 会话中的全部消息，按时间先后 */
	public synchronized List<EMMessage> getAllMessages() {
		return messages;
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}
