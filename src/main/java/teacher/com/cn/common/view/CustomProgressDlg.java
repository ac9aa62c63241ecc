/*
 * Builds a loading dialog in code, with a spinning ProgressBar above one line of message text, on
 * a theme the caller chooses.
 */
package teacher.com.cn.common.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈进度和一行提示文字。
 */
public class CustomProgressDlg extends Dialog {

	public CustomProgressDlg(Context context, int theme, String msg) {
		super(context, theme);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		message.setText(msg);
		layout.addView(message);
		setContentView(layout);
		// Only touches outside are blocked. setCancelable is left at the Dialog default, so the
		// back key can still cancel.
		setCanceledOnTouchOutside(false);
	}
}
