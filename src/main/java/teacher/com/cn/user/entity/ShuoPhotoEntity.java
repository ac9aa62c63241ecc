package teacher.com.cn.user.entity;

/**
 * 说说的一张图片
 */
public class ShuoPhotoEntity {

	public int id;
	public int talkId;
	public int userId;
	public String photo;
	public String photoMin;
	public String photoMax;
	public String uploadDate;
}
