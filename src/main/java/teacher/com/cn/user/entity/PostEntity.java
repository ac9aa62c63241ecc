/*
 * Holds one position as plain fields with getters and setters and no logic between them. Most
 * attributes come as an id string paired with a display string, such as workYearId with workYear
 * or cityId with cityName, and each half is set on its own. It is Serializable, so an instance can
 * be written out whole, selection flag included. UserConfig keeps three lists of it, and
 * SearchPosEntity groups lists of it under a name.
 */
package teacher.com.cn.user.entity;

import java.io.Serializable;

/**
 * 职位。既是职位列表的一行，也用作职位类别/学历字典的节点（sortId、sortName、superCode、iGrade）
 */
public class PostEntity implements Serializable {

	/**
	 * Fixing serialVersionUID at 1 lets data written before a compatible field change still be
	 * read back; changing the number makes earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Note the mixed prefixes in posId, posName, postTypeId and posTypename; the getters and
	 * setters copy each spelling exactly, so callers must too.
	 */
	private String posId;
	private String posName;
	private String postTypeId;
	private String posTypename;
	/**
	 * The salary bounds are two separate strings; this class neither parses them nor checks that
	 * latestSalary is not above highestSalary.
	 */
	private String latestSalary;
	private String highestSalary;
	/**
	 * Each id and its display partner, here workYearId and workYear, degreeId and degreeName,
	 * cityId and cityName, must be set together by the caller to stay consistent.
	 */
	private String workYear;
	private String workYearId;
	private String degreeId;
	private String degreeName;
	private String cityId;
	private String cityName;
	private String postDuty;
	private String posStatus;
	private String reason;
	private String userId;
	private String publisherName;
	private String publisherPhoto;
	private String publisherPost;
	private String companyName;
	private String dateDiffVal;
	/**
	 * allPosts and bossStatus are ints, so unlike the string fields they read 0, not null, when
	 * never set.
	 */
	private int allPosts;
	private int bossStatus;
	/**
	 * isSelected defaults to false and is not transient, so selection state is serialized along
	 * with the position data.
	 */
	private boolean isSelected;
	private String sortId;
	private String sortName;
	/**
	 * superCode and iGrade are stored as given; nothing here resolves superCode to another
	 * instance or bounds iGrade.
	 */
	private String superCode;
	private int iGrade;

	public String getPosId() {
		return posId;
	}

	public void setPosId(String posId) {
		this.posId = posId;
	}

	public String getPosName() {
		return posName;
	}

	public void setPosName(String posName) {
		this.posName = posName;
	}

	public String getPostTypeId() {
		return postTypeId;
	}

	public void setPostTypeId(String postTypeId) {
		this.postTypeId = postTypeId;
	}

	public String getPosTypename() {
		return posTypename;
	}

	public void setPosTypename(String posTypename) {
		this.posTypename = posTypename;
	}

	public String getLatestSalary() {
		return latestSalary;
	}

	public void setLatestSalary(String latestSalary) {
		this.latestSalary = latestSalary;
	}

	public String getHighestSalary() {
		return highestSalary;
	}

	public void setHighestSalary(String highestSalary) {
		this.highestSalary = highestSalary;
	}

	public String getWorkYear() {
		return workYear;
	}

	public void setWorkYear(String workYear) {
		this.workYear = workYear;
	}

	public String getWorkYearId() {
		return workYearId;
	}

	public void setWorkYearId(String workYearId) {
		this.workYearId = workYearId;
	}

	public String getDegreeId() {
		return degreeId;
	}

	public void setDegreeId(String degreeId) {
		this.degreeId = degreeId;
	}

	public String getDegreeName() {
		return degreeName;
	}

	public void setDegreeName(String degreeName) {
		this.degreeName = degreeName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPostDuty() {
		return postDuty;
	}

	public void setPostDuty(String postDuty) {
		this.postDuty = postDuty;
	}

	public String getPosStatus() {
		return posStatus;
	}

	public void setPosStatus(String posStatus) {
		this.posStatus = posStatus;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getPublisherPhoto() {
		return publisherPhoto;
	}

	public void setPublisherPhoto(String publisherPhoto) {
		this.publisherPhoto = publisherPhoto;
	}

	public String getPublisherPost() {
		return publisherPost;
	}

	public void setPublisherPost(String publisherPost) {
		this.publisherPost = publisherPost;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDateDiffVal() {
		return dateDiffVal;
	}

	public void setDateDiffVal(String dateDiffVal) {
		this.dateDiffVal = dateDiffVal;
	}

	public int getAllPosts() {
		return allPosts;
	}

	public void setAllPosts(int allPosts) {
		this.allPosts = allPosts;
	}

	public int getBossStatus() {
		return bossStatus;
	}

	public void setBossStatus(int bossStatus) {
		this.bossStatus = bossStatus;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSuperCode() {
		return superCode;
	}

	public void setSuperCode(String superCode) {
		this.superCode = superCode;
	}

	/**
	 * The accessors keep the lower-case i right after get and set, as getiGrade and setiGrade, so
	 * calls by name must match that spelling.
	 */
	public int getiGrade() {
		return iGrade;
	}

	public void setiGrade(int iGrade) {
		this.iGrade = iGrade;
	}
}
