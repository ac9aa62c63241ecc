// Stand-in for the Umeng push SDK (not served by any registry): a push message.
package com.umeng.message.entity;

public class UMessage {

	/** 自定义消息内容 */
	public String custom;
	/** 通知文字 */
	public String text;
	/** 点击通知时打开的 Activity 类名 */
	public String activity;
}
