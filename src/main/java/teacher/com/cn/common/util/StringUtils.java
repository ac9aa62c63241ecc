/*
 * Blank checks and comma splitting for strings.
 */
package teacher.com.cn.common.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 判断字符串是否为空：null、空串或只有空白
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 把逗号分隔的字符串转为数组，例如 "a,b,c" 得到 {"a","b","c"}
	 */
	public static String[] converStrToArray(String str) {
		// Trailing empty pieces are dropped: "a,b," gives {"a","b"}.
		return str.split(",");
	}
}
