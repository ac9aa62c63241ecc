/*
 * Serializable bean for one city, holding an id, a name, a parent id and a numeric grade, so it
 * can be passed in an intent.
 */
package teacher.com.cn.user.entity;

import java.io.Serializable;

/**
 * 城市（字典表的一行）：编号、名称、上级编号、级别
 */
public class CityEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cityId;
	private String cityName;
	private String supId;
	private int grade;

	public CityEntity() {
	}

	/**
	 * Note the argument order: the name comes first, then the id; the parent id and grade stay
	 * unset.
	 */
	public CityEntity(String cityName, String cityId) {
		this.cityName = cityName;
		this.cityId = cityId;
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

	public String getSupId() {
		return supId;
	}

	public void setSupId(String supId) {
		this.supId = supId;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}
}
