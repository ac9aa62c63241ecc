/*
 * Holds one activity-feed row: an int kind code, a picture, a name and a description, three
 * related ids and a time, all set through plain setters.
 */
package teacher.com.cn.user.entity;

/**
 * 动态（谁看过我/对我感兴趣）列表的一行；statue 为操作类型
 */
public class TrendEntity {

	/**
	 * statue is an int, so it reads 0 when never set; this class attaches no meaning to any of its
	 * values.
	 */
	private int statue;
	private String head_img;
	private String name;
	/**
	 * bossId, personId and posId are independent strings that start null, and a row may carry any
	 * subset of them.
	 */
	private String bossId;
	private String personId;
	private String posId;
	private String desc;
	private String time;

	public int getStatue() {
		return statue;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBossId() {
		return bossId;
	}

	public void setBossId(String bossId) {
		this.bossId = bossId;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPosId() {
		return posId;
	}

	public void setPosId(String posId) {
		this.posId = posId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
