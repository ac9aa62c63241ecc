package teacher.com.cn.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户信息，按编号读写：
 * 0 登录账号，1 密码，2 用户id（未登录为"-1"），3 登录状态（"0" 已登录，"-1" 未登录），
 * 4 是否显示引导页，5 当前身份（"0" 未选择，"1" 求职者，"2" 雇主），7 拍照输出Uri，8 保留，
 * 10 姓名，13 头像，14 推送设备号，15 求职者环信账号，16 雇主环信账号，17 资料已修改需刷新，
 * 18 手机号，19 微信号，20/21 上次发布职位的城市名/城市id，22 简历完整度，23 企业资料完整度，
 * 24 是否第一次启动，25/26/27 职位类别/城市/行业字典版本，28 分享类型，29 声音提醒（"1" 开启，"2" 关闭），
 * 30 单位简称
 */
public class SharedPreferencesKeeper {

	private static final String PREFS_NAME = "teacher_info";

	/**
	 * 读取信息，从未保存过时返回该编号的默认值（不会返回null）
	 */
	public static String readInfomation(Context context, int index) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sp.getString(key(index), defaultValue(index));
	}

	/**
	 * 保存信息
	 */
	public static void writeInfomation(Context context, int index, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, and its result is ignored.
		sp.edit().putString(key(index), value).commit();
	}

	private static String key(int index) {
		// For example, index 5 is stored as "info_5". Renumbering an index orphans its saved
		// value.
		return "info_" + index;
	}

	private static String defaultValue(int index) {
		// All values are strings, including flags stored as "true".
		switch (index) {
		case 2: // 用户id：未登录
		case 3: // 登录状态：未登录
			return "-1";
		case 4: // 显示引导页
		case 24: // 第一次启动
			return "true";
		case 5: // 未选择身份
			return "0";
		case 29: // 声音提醒默认开启
			return "1";
		default:
			return "";
		}
	}
}
