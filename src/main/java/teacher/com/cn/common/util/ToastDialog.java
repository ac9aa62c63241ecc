/*
 * Shows a short Toast with the given message.
 */
package teacher.com.cn.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastDialog {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
