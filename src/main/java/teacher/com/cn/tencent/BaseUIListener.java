/*
 * Shows a short toast for each outcome of a QQ share: success, failure with the SDK's error
 * message, or cancellation. The activity passed in supplies the context for each toast.
 */
package teacher.com.cn.tencent;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享的回调：完成、出错、取消时提示
 */
public class BaseUIListener implements IUiListener {
	private Activity mActivity;

	public BaseUIListener(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onComplete(Object response) {
		Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(UiError error) {
		Toast.makeText(mActivity, "分享失败：" + error.errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(mActivity, "分享已取消", Toast.LENGTH_SHORT).show();
	}
}
