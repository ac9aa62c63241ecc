// Stand-in for the EaseMob chat SDK (not served by any registry): the callback of login/logout.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
