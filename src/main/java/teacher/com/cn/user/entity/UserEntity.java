/*
 * Serializable public-field record of one account: an int id and login count, and strings for
 * name, email, password, phone, picture, dates and device.
 */
package teacher.com.cn.user.entity;

import java.io.Serializable;

/**
 * 说说的发布者
 */
public class UserEntity implements Serializable {

	public int id;
	public String userName;
	public String email;
	public String password;
	public String mobile;
	public String headPic;
	public String registerDate;
	public String lastLoginDate;
	public int loginCount;
	public String deviceInfo;
}
