/*
 * Subclass of MainActivity that overrides three hooks: newTab picks the fragment for each tab
 * index, contactType returns 2 and trendsList returns TrendsListActivity.
 */
package teacher.com.cn.company;

import android.support.v4.app.Fragment;

import teacher.com.cn.company.fragment.CompanyTabFourFragment;
import teacher.com.cn.company.fragment.CompanyTabOneFragment;
import teacher.com.cn.company.fragment.CompanyTabThreeFragment;
import teacher.com.cn.user.activity.MainActivity;

/**
 * 招聘方主页：与求职者主页相同的四个标签（首页、消息、我的、动态），放招聘方的页面
 */
public class CompanyMainActivity extends MainActivity {

	@Override
	protected Fragment newTab(int index) {
		if (index == 0) {
			return new CompanyTabOneFragment();
		}
		// Every index other than 0 and 2 gets CompanyTabFourFragment.
		return index == 2 ? new CompanyTabThreeFragment() : new CompanyTabFourFragment();
	}

	@Override
	protected int contactType() {
		return 2;
	}

	@Override
	protected Class<?> trendsList() {
		return TrendsListActivity.class;
	}
}
