/*
 * Holds one education entry of a resume as seven strings, each with a plain getter and setter;
 * UserConfig keeps a list of these in eduExp.
 */
package teacher.com.cn.user.entity;

/**
 * 教育经历；服务器返回 "null" 的项不赋值，保持空串
 */
public class EduExpEntity {

	/**
	 * Every field starts as an empty string, so a getter returns "" rather than null for any field
	 * never set; setters store what they get, null included.
	 */
	private String id = "";
	private String schoolName = "";
	private String subjectName = "";
	private String degreeId = "";
	private String degreeName = "";
	/**
	 * Both times stay as the strings given; nothing here parses them or checks that start_time
	 * comes before end_time.
	 */
	private String start_time = "";
	private String end_time = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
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
}
