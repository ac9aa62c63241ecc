/*
 * Holds one work entry of a resume as ten strings with plain getters and setters; UserConfig keeps
 * a list of these in workExp.
 */
package teacher.com.cn.user.entity;

/**
 * 工作经历（isHiden: "1"/"2"）；服务器返回 "null" 的项不赋值，保持空串
 */
public class WorkExpEntity {

	/**
	 * Every field starts as "", so getters return "" rather than null for anything never set;
	 * setters store null if given null.
	 */
	private String workExpId = "";
	private String companyName = "";
	/**
	 * posTypeId and posTypeName are set separately, and nothing keeps the pair consistent.
	 */
	private String posTypeId = "";
	private String posTypeName = "";
	private String postName = "";
	private String department = "";
	private String start_time = "";
	private String end_time = "";
	private String workDes = "";
	/**
	 * The empty default matches neither "1" nor "2", so a new entry has no hiding choice until
	 * setIsHiden runs; note that the getter is spelled getIsHiden.
	 */
	private String isHiden = "";

	public String getWorkExpId() {
		return workExpId;
	}

	public void setWorkExpId(String workExpId) {
		this.workExpId = workExpId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getPosTypeId() {
		return posTypeId;
	}

	public void setPosTypeId(String posTypeId) {
		this.posTypeId = posTypeId;
	}

	public String getPosTypeName() {
		return posTypeName;
	}

	public void setPosTypeName(String posTypeName) {
		this.posTypeName = posTypeName;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getWorkDes() {
		return workDes;
	}

	public void setWorkDes(String workDes) {
		this.workDes = workDes;
	}

	public String getIsHiden() {
		return isHiden;
	}

	public void setIsHiden(String isHiden) {
		this.isHiden = isHiden;
	}
}
