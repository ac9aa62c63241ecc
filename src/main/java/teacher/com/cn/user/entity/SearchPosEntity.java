/*
 * Names a group and holds its PostEntity list; the list starts null rather than empty, so getList
 * returns null until setList runs.
 */
package teacher.com.cn.user.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 职位类别分组：类别名称和它下面的职位类别
 */
public class SearchPosEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private List<PostEntity> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PostEntity> getList() {
		return list;
	}

	public void setList(List<PostEntity> list) {
		this.list = list;
	}
}
