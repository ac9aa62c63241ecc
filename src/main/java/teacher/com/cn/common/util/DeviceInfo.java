/*
 * Reads the app's version name and screen width, and converts dp to pixels.
 */
package teacher.com.cn.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * 设备与应用信息
 */
public class DeviceInfo {

	/**
	 * 应用版本名称
	 */
	public static String getAppVer(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An unknown package yields "" rather than null.
			return "";
		}
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getDisplayW(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * dp转px
	 */
	public static int dipToPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
		// 5px.
		return (int) (dip * scale + 0.5f);
	}
}
