/*
 * Serializable record of one like: its id, the post and user ids, and the liker's id and name.
 */
package teacher.com.cn.user.entity;

import java.io.Serializable;

/**
 * 说说的一个赞
 */
public class SupportEntity implements Serializable {

	public int id;
	public int talkId;
	public int userId;
	public int praiseUserId;
	public String praiseUserName;
}
