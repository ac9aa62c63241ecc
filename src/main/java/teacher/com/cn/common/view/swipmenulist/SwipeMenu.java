/*
 * Holds the Context of the menu that a creator fills, and getContext returns the one given to the
 * constructor.
 */
package teacher.com.cn.common.view.swipmenulist;

import android.content.Context;

/**
 * 列表项左滑后露出的菜单，由 SwipeMenuCreator.create(SwipeMenu) 填充。
 */
public class SwipeMenu {

	private Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
