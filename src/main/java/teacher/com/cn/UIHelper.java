/*
 * Holds shared app constants: request status and error codes, paging sizes and list-view
 * action/data states, broadcast action strings, chat item usernames and message attribute keys, an
 * image URL prefix, and activity request codes. Fields in an interface are implicitly public
 * static final, so they are read without any instance.
 */
package teacher.com.cn;

public interface UIHelper {
	/**
	 * Numbers repeat across groups, for example 5 is both GET_DATA_NULL and LISTVIEW_DATA_MORE, so
	 * a value is distinct only within its own group.
	 */
	int SERVER_CODE_900_EXCEPTION = 900;
	int JSON_DATA_EXCEPTION = 2;
	int NET_NOT_AVAILABLE = 4;
	int NET_ERROR = 3;
	int CODE_EXCEPTION = 6;
	int GET_DATA_NULL = 5;
	int PAGE_SIZE = 10;// 默认分页大小
	int EACH_PAGE_SIZE = 10;//个人信息，基本信息下每个列表的数量，如每个模块出现的工作经历，教育经历等等

	int LISTVIEW_ACTION_INIT = 1;
	int LISTVIEW_ACTION_REFRESH = 2;
	int LISTVIEW_ACTION_SCROLL = 3;

	int LISTVIEW_DATA_MORE = 5;
	int LISTVIEW_DATA_FULL = 4;
	int LISTVIEW_DATA_EMPTY = 6;
	int LISTVIEW_DATA_LOADING = 7;


	/**
	 * REQUEST_SUCCESS 0 matches the "code" 0 that TwoChoiceActivity treats as success.
	 */
	int REQUEST_FAIL = 1;
	int REQUEST_SUCCESS = 0;


	String EDIT_TYPE = "0";
	String CREATE_TYPE = "1";

	/**
	 * 更新自己notice的广播
	 */
	String UPDATEUIRECEIVER = "teacher.com.cn.UPDATEUIRECEIVER";
	/**
	 * 更新资讯的广播
	 */
	String UPDATEWAREINFORECEIVER = "teacher.com.cn.UPDATEWAREINFORECEIVER";
	/**
	 * 更新社区的广播
	 */
	String UPDATECOMMUNITYRECEIVER = "teacher.com.cn.UPDATECOMMUNITYRECEIVER";
	/**
	 * 更新圈子的广播
	 */
	String UPDATEBLOCKDETAILACTIVITYRECEIVER = "teacher.com.cn.UPDATEBLOCKDETAILACTIVITYRECEIVER";
	/**
	 * 更新用户详情的广播
	 */
	String UPDATEUSERDETAILRECEIVER = "teacher.com.cn.UPDATEUSERDETAILRECEIVER";
	/**
	 * 更新帖子详情的广播
	 */
	String UPDATEPOSTDETAILRECEIVER = "teacher.com.cn.UPDATEPOSTDETAILRECEIVER";
	
	/**
	 * 环信SDK 相关的常量定义
	 */
	/**
	 * account been removed
	 */
	String ACCOUNT_REMOVED = "account_removed";
	/**
	 * 新朋友
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**
	 * 群聊
	 */
	public static final String GROUP_USERNAME = "item_groups";
	/**
	 * 聊天室
	 */
	public static final String CHAT_ROOM = "item_chatroom";
	/**
	 * Robot
	 */
	public static final String CHAT_ROBOT = "item_robots";
	/**
	 * message attr for video call
	 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	/**
	 * message attr for voice call
	 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	/**
	 * message attr for robot msgtype
	 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	/**
	 * 图片路径固定前缀
	 */
	public static final String IMAGE_FIX = "http://www.app.example/m/";

	/**
	 * 0x100 is 256, not Activity.RESULT_OK (-1), so the sender and receiver of a result must
	 * compare against the same constant.
	 */
	public static final int RESULT_OK = 0x100;


	/**
	 * The request codes 9, 0, 2, 4, 6, 7, 8 and 10 are all distinct, so onActivityResult can tell
	 * the callers apart.
	 */
	int REQUEST_BASIC_DATA = 9;
	int REQUEST_CREATE_WORK_EXP = 0;
	int REQUEST_CREATE_EDU_EXP = 2;

	int REQUEST_CREATE_PRO_EXP = 4;

	int REQUEST_CURRENT_STATE = 6;
	int REQUEST_INTRO_FOR_WORD = 7;
	int REQUEST_MY_BRIGHT = 8;
	int REQUEST_JOB_INTENSION = 10;

}
