/*
 * Base for screens. Each activity is registered with AppManager from onCreate until onDestroy and
 * exposes itself as mBaseContext. It offers a short toast and a single reusable progress dialog.
 */
package teacher.com.cn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 所有界面的基类：登记到AppManager，提供提示信息和进度对话框
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 当前界面
	 */
	protected Activity mBaseContext;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseContext = this;
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the window goes away so that it does not outlive its
		// activity.
		hideProgressDialog();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 显示提示信息
	 */
	public void showToastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示进度对话框
	 */
	public void showProgressDialog(Context context, String msg) {
		// The dialog is built once with the first context passed in and then reused. Later calls
		// only change its message. Touching outside the dialog does not cancel it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * 隐藏进度对话框
	 */
	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
