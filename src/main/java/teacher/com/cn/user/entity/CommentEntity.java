/*
 * Serializable bean with public fields for one comment, so it can travel inside a serialized post
 * between screens; it has no logic.
 */
package teacher.com.cn.user.entity;

import java.io.Serializable;

/**
 * 说说的一条评论：firstId/firstName 是评论人，secondId/secondName 是被回复的人（secondId 为 0 表示直接评论说说）
 */
public class CommentEntity implements Serializable {

	public int replyId;
	public int talkId;
	public int userId;
	public int firstId;
	public String firstName;
	public int secondId;
	public String secondName;
	public String commentContent;
	public String replyDate;
}
