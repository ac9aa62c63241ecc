/*
 * Holds one project entry of a resume as six strings with plain getters and setters; UserConfig
 * keeps a list of these in proExp.
 */
package teacher.com.cn.user.entity;

/**
 * 项目经历；服务器返回 "null" 的项不赋值，保持空串
 */
public class ProExpEntity {

	/**
	 * Every field starts as "", so a getter never returns null for a field left unset; a setter
	 * given null does store null.
	 */
	private String projectExpId = "";
	private String projectName = "";
	private String projectDes = "";
	private String dutyDes = "";
	/**
	 * startTime and endTime are stored as the strings given, with no parsing or ordering check.
	 */
	private String startTime = "";
	private String endTime = "";

	public String getProjectExpId() {
		return projectExpId;
	}

	public void setProjectExpId(String projectExpId) {
		this.projectExpId = projectExpId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectDes() {
		return projectDes;
	}

	public void setProjectDes(String projectDes) {
		this.projectDes = projectDes;
	}

	public String getDutyDes() {
		return dutyDes;
	}

	public void setDutyDes(String dutyDes) {
		this.dutyDes = dutyDes;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
