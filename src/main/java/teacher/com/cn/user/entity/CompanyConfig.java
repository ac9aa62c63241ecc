/*
 * Process-wide holder for the signed-in recruiter's profile and the company's details, reached
 * through a lazily created singleton. Text fields start as empty strings and list fields as null,
 * where null means not yet loaded. clear() puts every field back to those starting values. Getters
 * return the stored references directly, so a list changed through one screen is the list that
 * every screen sees. Only getInstance is synchronized; the field accessors are not.
 */
package teacher.com.cn.user.entity;

import java.util.List;

/**
 * 当前招聘者和所在单位的资料（单例），各页面读写。
 * 字符串默认为空串；退出登录时 clear() 清空。
 */
public class CompanyConfig {

	/**
	 * Created on the first getInstance call and never replaced, so clear() resets this same object
	 * instead of discarding it.
	 */
	private static CompanyConfig instance;

	/** 单位资料接口返回的 pcMemId */
	private String pcMemId = "";
	/** 招聘者姓名 */
	private String user_name = "";
	/** 招聘者头像 */
	private String head_img = "";
	/** 招聘者微信 */
	private String wechat = "";
	/** 招聘者职务 */
	private String hold_post = "";
	/** 单位全称 */
	private String com_full_name = "";
	/** 单位简称 */
	private String com_simple_name = "";
	/** 单位地址 */
	private String com_address = "";
	/** 单位网址 */
	private String com_web = "";
	/** 单位规模 */
	private String com_size = "";
	/** 单位规模编号 */
	private String com_size_id = "";
	/** 单位行业 */
	private String callings = "";
	/** 单位行业编号 */
	private String callings_id = "";
	/** 单位介绍 */
	private String com_shortIntro = "";
	/** 单位亮点，逗号分隔 */
	private String tag = "";
	/** 可选的单位亮点，null 表示还没有加载 */
	private List<String> tagList;
	/** 职位数 */
	private int pos_size;
	/** 职位列表，null 表示还没有加载 */
	private List<PostEntity> postList;
	/** 正在招聘的职位，null 表示还没有加载 */
	private List<PostEntity> publishPostList;

	private CompanyConfig() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot create two
	 * instances.
	 */
	public static synchronized CompanyConfig getInstance() {
		if (instance == null) {
			instance = new CompanyConfig();
		}
		return instance;
	}

	/** 退出登录时清空当前招聘者的数据 */
	public void clear() {
		// These resets must match the field initializers above; a new field not reset here would
		// carry over to the next recruiter.
		pcMemId = "";
		user_name = "";
		head_img = "";
		wechat = "";
		hold_post = "";
		com_full_name = "";
		com_simple_name = "";
		com_address = "";
		com_web = "";
		com_size = "";
		com_size_id = "";
		callings = "";
		callings_id = "";
		com_shortIntro = "";
		tag = "";
		// Lists go back to null, not to empty lists, so screens load them again instead of
		// treating them as loaded with no entries.
		tagList = null;
		pos_size = 0;
		postList = null;
		publishPostList = null;
	}

	public String getPcMemId() {
		return pcMemId;
	}

	public void setPcMemId(String pcMemId) {
		this.pcMemId = pcMemId;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getHold_post() {
		return hold_post;
	}

	public void setHold_post(String hold_post) {
		this.hold_post = hold_post;
	}

	public String getCom_full_name() {
		return com_full_name;
	}

	public void setCom_full_name(String com_full_name) {
		this.com_full_name = com_full_name;
	}

	public String getCom_simple_name() {
		return com_simple_name;
	}

	public void setCom_simple_name(String com_simple_name) {
		this.com_simple_name = com_simple_name;
	}

	public String getCom_address() {
		return com_address;
	}

	public void setCom_address(String com_address) {
		this.com_address = com_address;
	}

	public String getCom_web() {
		return com_web;
	}

	public void setCom_web(String com_web) {
		this.com_web = com_web;
	}

	public String getCom_size() {
		return com_size;
	}

	public void setCom_size(String com_size) {
		this.com_size = com_size;
	}

	public String getCom_size_id() {
		return com_size_id;
	}

	public void setCom_size_id(String com_size_id) {
		this.com_size_id = com_size_id;
	}

	public String getCallings() {
		return callings;
	}

	public void setCallings(String callings) {
		this.callings = callings;
	}

	public String getCallings_id() {
		return callings_id;
	}

	public void setCallings_id(String callings_id) {
		this.callings_id = callings_id;
	}

	public String getCom_shortIntro() {
		return com_shortIntro;
	}

	public void setCom_shortIntro(String com_shortIntro) {
		this.com_shortIntro = com_shortIntro;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Returns null until setTagList is called, and again after clear(), so callers must check
	 * before use.
	 */
	public List<String> getTagList() {
		return tagList;
	}

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

	public int getPos_size() {
		return pos_size;
	}

	/**
	 * pos_size is set on its own and is not computed from postList.
	 */
	public void setPos_size(int pos_size) {
		this.pos_size = pos_size;
	}

	/**
	 * This list and publishPostList follow the same rule as the tag list: null until loaded.
	 */
	public List<PostEntity> getPostList() {
		return postList;
	}

	public void setPostList(List<PostEntity> postList) {
		this.postList = postList;
	}

	public List<PostEntity> getPublishPostList() {
		return publishPostList;
	}

	public void setPublishPostList(List<PostEntity> publishPostList) {
		this.publishPostList = publishPostList;
	}
}
