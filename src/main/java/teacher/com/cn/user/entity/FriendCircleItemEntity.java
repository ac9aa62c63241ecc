/*
 * Serializable public-field record of one feed post: ids and status as ints, text and times as
 * strings, a like flag, and its comments, likes, images and poster.
 */
package teacher.com.cn.user.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈（说说）的一条：内容、评论、赞、图片和发布者
 */
public class FriendCircleItemEntity implements Serializable {

	public int talkId;
	public int userId;
	public int talkStatus;
	public String content;
	public String time;
	public String updateTime;
	public String headPic;
	public boolean isSupport;
	/**
	 * The three lists and user start as empty objects rather than null, so code can read them or
	 * add to them on a new instance without a null check.
	 */
	public List<CommentEntity> commentList = new ArrayList<CommentEntity>();
	public List<SupportEntity> supportName = new ArrayList<SupportEntity>();
	public List<ShuoPhotoEntity> pictures = new ArrayList<ShuoPhotoEntity>();
	public UserEntity user = new UserEntity();
}
