/*
 * Static helpers for the network check, turning experience ids into display text, and filling a
 * tag layout. Each id table is a pair of parallel arrays searched by lookup: entry i of a value
 * array names entry i of its text array, so both must keep the same length and order.
 */
package teacher.com.cn.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import teacher.com.cn.R;
import teacher.com.cn.common.view.AutomaticWrapLayout;

/**
 * 通用工具：网络状态、工作年限文字、标签
 */
public class CommonUtils {

	// 职位经验要求（与BottomView.work_exp/work_exp_value相同）
	private static final String[] POS_YEAR_VALUE = {"-2", "-1", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
	private static final String[] POS_YEAR = {"不限", "应届生", "1年以上", "2年以上", "3年以上", "4年以上", "5年以上",
			"6年以上", "7年以上", "8年以上", "9年以上", "10年以上"};
	// 个人工作年限（与BottomView.workExp/workExp_value相同）
	private static final String[] USER_YEAR_VALUE = {"-1", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
	private static final String[] USER_YEAR = {"应届生", "1年", "2年", "3年", "4年", "5年", "6年", "7年", "8年", "9年",
			"10年以上"};

	/**
	 * 网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * 职位的经验要求id转文字，未知的id返回""
	 */
	public static String initWorkYearByPos(String id) {
		return lookup(id, POS_YEAR_VALUE, POS_YEAR);
	}

	/**
	 * 个人的工作年限id转文字，未知的id（如"0"）返回""
	 */
	public static String initWorkYearByUser(String id) {
		// "-2" exists only in the position table, so here it returns "".
		return lookup(id, USER_YEAR_VALUE, USER_YEAR);
	}

	/**
	 * 逗号分隔的标签逐个显示到标签布局中
	 */
	public static void initWels(Context context, String tags, AutomaticWrapLayout wel) {
		// Cleared first so a repeat call replaces the tags instead of adding to them.
		wel.removeAllViews();
		// split drops trailing empty pieces but keeps inner ones: "a,,b" gives a blank middle tag,
		// and "" gives one blank tag.
		for (String tag : tags.split(",")) {
			View item = View.inflate(context, R.layout.item_wels_item, null);
			TextView textView = (TextView) item.findViewById(R.id.text_left_title);
			textView.setText(tag);
			wel.addView(item);
		}
	}

	private static String lookup(String id, String[] values, String[] names) {
		for (int i = 0; i < values.length; i++) {
			// Calling equals on the table value means a null id finds nothing and returns "".
			if (values[i].equals(id)) {
				return names[i];
			}
		}
		return "";
	}
}
