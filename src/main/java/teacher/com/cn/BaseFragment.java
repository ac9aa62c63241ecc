/*
 * Gives fragments the same toast and single reusable progress dialog as BaseActivity. Fragments
 * are not registered with AppManager.
 */
package teacher.com.cn;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 所有Fragment的基类：提供提示信息和进度对话框
 */
public class BaseFragment extends Fragment {

	private ProgressDialog progressDialog;

	@Override
	public void onDestroy() {
		// Hides a dialog that is still showing so that it does not remain after the fragment is
		// destroyed.
		hideProgressDialog();
		super.onDestroy();
	}

	/**
	 * 显示提示信息
	 */
	public void showToastMsg(String msg) {
		// getActivity is null while the fragment is detached, and in that case the toast is
		// skipped.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示进度对话框
	 */
	public void showProgressDialog(Context context, String msg) {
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
