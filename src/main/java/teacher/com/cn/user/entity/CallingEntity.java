/*
 * Plain bean for one industry record: an id, an English name and a display name, each a string
 * with a getter and a setter.
 */
package teacher.com.cn.user.entity;

/**
 * 行业（字典表 Dic_Callings 的一行）：编号、英文名、名称
 */
public class CallingEntity {

	private String id;
	private String engName;
	private String pName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public String getPName() {
		return pName;
	}

	public void setPName(String pName) {
		this.pName = pName;
	}
}
