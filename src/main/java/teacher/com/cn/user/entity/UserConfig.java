/*
 * Keeps one shared, mutable record of the signed-in seeker's profile: paired display and id
 * strings for each choice, free-text fields, int codes, the three experience lists and three
 * levels of position-category lists. getInstance creates it on the first call and returns that
 * same object afterwards, and clearUser resets it in place. Fields are public and unguarded, so
 * this class gives no ordering between threads that read and write them.
 */
package teacher.com.cn.user.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前求职者的简历数据（单例），各页面直接读写这些字段。
 * 字符串为 null 表示还没有从服务器加载；退出登录时 clearUser() 清空。
 */
public class UserConfig {

	/**
	 * Set lazily by getInstance and never set back to null, so clearUser empties this object
	 * rather than replacing it.
	 */
	private static UserConfig instance;

	/** 基本信息 */
	public String name;
	public String sex;
	/** 1 男，2 女 */
	public int sexId;
	public String headPic;
	public String weixin;
	public String easemobUserName;
	/** 工作年限 */
	public String year_of_work;
	public String year_of_work_id;
	/** 学历 */
	public String edu_background;
	public String edu_background_id;
	/** 求职状态 */
	public String current_state;
	public String current_state_id;
	/** 期望职位（最多三个） */
	public String wish_position;
	public String wish_position_id;
	public String wish_position2;
	public String wish_position2_id;
	public String wish_position3;
	public String wish_position3_id;
	/** 期望行业 */
	public String calling;
	public String callingId;
	/** 期望月薪 */
	public String wish_salary;
	public String wish_salary_id;
	/** 期望城市（最多两个） */
	public String work_city;
	public String work_city_id;
	public String work_city2;
	public String work_city2_id;
	/** 个人亮点描述 */
	public String highLightDes;
	/** 已选的亮点标签，逗号分隔 */
	public String tag;
	/** 可选的亮点标签，null 表示还没有加载 */
	public List<String> tagList;
	/** 简历隐私：1 隐藏，2 公开 */
	public int hideOrOpen;

	/** 教育经历、工作经历、项目经历 */
	public List<EduExpEntity> eduExp = new ArrayList<EduExpEntity>();
	public List<WorkExpEntity> workExp = new ArrayList<WorkExpEntity>();
	public List<ProExpEntity> proExp = new ArrayList<ProExpEntity>();

	/** 职位类别：一级、二级、三级 */
	public List<PostEntity> rootList = new ArrayList<PostEntity>();
	public List<PostEntity> fatherList = new ArrayList<PostEntity>();
	public List<PostEntity> postList = new ArrayList<PostEntity>();

	/**
	 * The private constructor forces all access through getInstance.
	 */
	private UserConfig() {
	}

	/**
	 * synchronized keeps two threads that arrive first at the same moment from creating two
	 * instances; later calls still take the lock but only return the existing object.
	 */
	public static synchronized UserConfig getInstance() {
		if (instance == null) {
			instance = new UserConfig();
		}
		return instance;
	}

	/** 退出登录时清空当前用户的数据 */
	public void clearUser() {
		name = null;
		sex = null;
		sexId = 0;
		headPic = null;
		weixin = null;
		easemobUserName = null;
		year_of_work = null;
		year_of_work_id = null;
		edu_background = null;
		edu_background_id = null;
		current_state = null;
		current_state_id = null;
		wish_position = null;
		wish_position_id = null;
		wish_position2 = null;
		wish_position2_id = null;
		wish_position3 = null;
		wish_position3_id = null;
		calling = null;
		callingId = null;
		wish_salary = null;
		wish_salary_id = null;
		work_city = null;
		work_city_id = null;
		work_city2 = null;
		work_city2_id = null;
		highLightDes = null;
		tag = null;
		// tagList goes back to null rather than an empty list, which restores its not-yet-loaded
		// state.
		tagList = null;
		hideOrOpen = 0;
		// The lists are cleared, not reassigned, so any code holding one of these list objects
		// sees it empty after logout.
		eduExp.clear();
		workExp.clear();
		proExp.clear();
		rootList.clear();
		fatherList.clear();
		postList.clear();
	}
}
