/*
 * Serializable public-field record of one post image: int ids for itself, its post and its user,
 * three image strings and an upload time.
 */
package teacher.com.cn.user.entity;

import java.io.Serializable;

/**
 * 说说的一张图片
 */
public class ShuoPhotoEntity implements Serializable {

	public int id;
	public int talkId;
	public int userId;
	public String photo;
	public String photoMin;
	public String photoMax;
	public String uploadDate;
}
