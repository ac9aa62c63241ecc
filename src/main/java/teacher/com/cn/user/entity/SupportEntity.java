package teacher.com.cn.user.entity;

/**
 * 说说的一个赞
 */
public class SupportEntity {

	public int id;
	public int talkId;
	public int userId;
	public int praiseUserId;
	public String praiseUserName;
}
