/*
 * Holds one contact's fields as plain strings with no checks of its own. ContentAdapter sorts,
 * groups and labels rows by getName alone, so name must be set before an item reaches that
 * adapter.
 */
package teacher.com.cn.common.select;

/**
 * 通讯录里的一个联系人。
 */
public class UserNameItem {

	private String img;
	private String name;
	private String id;
	private String posId;
	private String userName;
	private String userPhoto;
	private String easemobUserName;
	private String friendUserName;
	private String userId;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * A null name makes ContentAdapter's constructor throw.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPosId() {
		return posId;
	}

	public void setPosId(String posId) {
		this.posId = posId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getEasemobUserName() {
		return easemobUserName;
	}

	public void setEasemobUserName(String easemobUserName) {
		this.easemobUserName = easemobUserName;
	}

	public String getFriendUserName() {
		return friendUserName;
	}

	public void setFriendUserName(String friendUserName) {
		this.friendUserName = friendUserName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
