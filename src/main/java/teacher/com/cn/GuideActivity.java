/*
 * Shows four intro pages in a ViewPager. Building the pages' behaviour, including what the last
 * page does, is left to ViewPagerAdapter, which receives the "type" extra.
 */
package teacher.com.cn;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import teacher.com.cn.common.adapter.ViewPagerAdapter;

/**
 * 引导页：type 0 首次启动（最后一页点击进入首页），1 从设置的帮助进入（最后一页点击返回）
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		List<View> views = new ArrayList<View>();
		views.add(View.inflate(this, R.layout.what_new_one, null));
		views.add(View.inflate(this, R.layout.what_new_two, null));
		views.add(View.inflate(this, R.layout.what_new_three, null));
		views.add(View.inflate(this, R.layout.what_new_four, null));
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		// When the "type" extra is absent it defaults to 0, which is first-launch mode in the
		// class comment.
		viewpager.setAdapter(new ViewPagerAdapter(views, this, getIntent().getIntExtra("type", 0)));
	}
}
