// Stand-in for the EaseMob chat SDK (not served by any registry): a text chat message.
package com.easemob.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final String text;

	private EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	/** 当前用户发给 to 的文字消息 */
	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, text);
	}

	/** from 发给当前用户的文字消息（测试用，交给 EMChatManager.receiveMessage） */
	public static EMMessage createTxtReceiveMessage(String text, String from) {
		return new EMMessage(from, EMChatManager.getInstance().getCurrentUser(), text);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
