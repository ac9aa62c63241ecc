/*
 * Builds a dialog in code on the R.style.MyDialog theme: a centred message above a row of two
 * equal-width buttons. Both buttons send their clicks to onClick, which checks the view id and
 * forwards to ClickListenerInterface. The dialog dismisses itself only for cancel when no listener
 * is set, so a listener has to close the dialog on its own. Confirm with no listener does nothing.
 */
package teacher.com.cn.common.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import teacher.com.cn.R;

/**
 * 提示对话框：一段提示文字，下面是确定、取消两个按钮。
 * singleButton 为 true 时只显示取消按钮（如“知道了”）。
 * 设置了 ClickListenerInterface 时按钮回调它；没设置时取消按钮直接关闭对话框。
 * 控件 id：提示文字 android.R.id.message，确定 android.R.id.button1，取消 android.R.id.button2。
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	/** 按钮回调 */
	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	/**
	 * Stays null until setClickListenerInterface is called, and onClick checks for that.
	 */
	private ClickListenerInterface clickListenerInterface;

	public CustomDialog(Context context, String msg, String confirmText, String cancelText,
			boolean singleButton) {
		super(context, R.style.MyDialog);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFFFFFFF);
		layout.setPadding(padding, padding, padding, padding);

		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		message.setGravity(Gravity.CENTER);
		message.setText(msg);
		// The bottom padding puts a gap between the message and the button row.
		message.setPadding(0, 0, 0, padding);
		layout.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button confirm = new Button(context);
		confirm.setId(android.R.id.button1);
		confirm.setText(confirmText);
		confirm.setOnClickListener(this);
		Button cancel = new Button(context);
		cancel.setId(android.R.id.button2);
		cancel.setText(cancelText);
		cancel.setOnClickListener(this);
		if (singleButton) {
			// LinearLayout skips GONE children when sharing out weight, so the cancel button then
			// fills the whole row.
			confirm.setVisibility(View.GONE);
		}
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);
	}

	public void setClickListenerInterface(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on button1 is treated as cancel.
		if (v.getId() == android.R.id.button1) {
			// Confirm with no listener leaves the dialog open.
			if (clickListenerInterface != null) {
				clickListenerInterface.doConfirm();
			}
		} else if (clickListenerInterface != null) {
			clickListenerInterface.doCancel();
		} else {
			dismiss();
		}
	}
}
