/*
 * Checks phone numbers and names against whole-string patterns.
 */
package teacher.com.cn.common.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CheckUtil {

	/**
	 * 手机号：以1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		return Pattern.matches("^1\\d{10}$", mobile);
	}

	/**
	 * 姓名：2到20个汉字或字母（可含间隔号"·"和空格）
	 */
	public static boolean isUserName(String name) {
		// The first char excludes the space, so leading spaces fail while trailing ones pass.
		return Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z·][\\u4e00-\\u9fa5A-Za-z· ]{1,19}$", name);
	}
}
