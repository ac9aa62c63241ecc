/*
 * Job-seeker home screen with four bottom tabs, each backed by its own container view. showTab
 * shows one container and colours its label. Tabs 0, 2 and 3 get a Fragment, created on first show
 * or found again after the activity is recreated. Tab 1 is a plain inflated layout whose two rows
 * open the contacts picker and the trends list. newTab, contactType and trendsList are protected
 * hooks that a subclass can override to reuse this screen.
 */
package teacher.com.cn.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.select.SelectUserNameActivity;
import teacher.com.cn.user.fragment.UserTabFourFragment;
import teacher.com.cn.user.fragment.UserTabOneFragment;
import teacher.com.cn.user.fragment.UserTabThreeFragment;

/**
 * 求职者主页：底部四个标签（首页、消息、我的、动态）
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Index i in each array below maps to tab i, so this order must match the containers, labels
	 * and fragments.
	 */
	private static final int[] CONTAINER_IDS = { R.id.one_fragment_container, R.id.two_fragment_container,
			R.id.three_fragment_container, R.id.four_fragment_container };
	/** 底部标签栏，动态页评论时隐藏 */
	public View tab_lay;
	private View[] containers = new View[4];
	private TextView[] tabTexts = new TextView[4];
	private Fragment[] fragments = new Fragment[4];
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// initView must come first, since showTab reads the containers and labels that it fills;
		// the "type" extra is then turned into a 0-based index, so type 3 shows index 2.
		initView();
		// type：先显示第几个标签（1-4），启动页传 1
		showTab(getIntent().getIntExtra("type", 1) - 1);
	}

	private void initView() {
		tab_lay = findViewById(R.id.tab_lay);
		for (int i = 0; i < 4; i++) {
			containers[i] = findViewById(CONTAINER_IDS[i]);
		}
		tabTexts[0] = (TextView) findViewById(R.id.text_tab_one);
		tabTexts[1] = (TextView) findViewById(R.id.text_tab_two);
		tabTexts[2] = (TextView) findViewById(R.id.text_tab_three);
		tabTexts[3] = (TextView) findViewById(R.id.text_tab_four);
		findViewById(R.id.tab_one_view).setOnClickListener(this);
		findViewById(R.id.tab_two_view).setOnClickListener(this);
		findViewById(R.id.tab_three_view).setOnClickListener(this);
		findViewById(R.id.tab_four_view).setOnClickListener(this);
		// 消息页：联系人、动态消息
		View two = getLayoutInflater().inflate(R.layout.user_tab_two_ui_new, (ViewGroup) containers[1]);
		two.findViewById(R.id.contact_view).setOnClickListener(this);
		two.findViewById(R.id.trends_view).setOnClickListener(this);
	}

	/** 显示第 index 个标签（0-3），标签的 Fragment 第一次显示时才创建 */
	private void showTab(int index) {
		// Tab 1 has no Fragment and is skipped; for the other tabs, a cached reference avoids
		// repeating the lookup.
		if (index != 1 && fragments[index] == null) {
			// After recreation the fragment manager may already hold a fragment in this container,
			// and reusing it avoids adding a duplicate.
			fragments[index] = getSupportFragmentManager().findFragmentById(CONTAINER_IDS[index]);
			if (fragments[index] == null) {
				fragments[index] = newTab(index);
				getSupportFragmentManager().beginTransaction().add(CONTAINER_IDS[index], fragments[index]).commit();
			}
		}
		for (int i = 0; i < 4; i++) {
			containers[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			// The selected label is blue and the others grey, given as ARGB values.
			tabTexts[i].setTextColor(i == index ? 0xFF2E9AFE : 0xFF666666);
		}
	}

	/** 第 index 个标签（0、2、3）的 Fragment */
	protected Fragment newTab(int index) {
		if (index == 0) {
			return new UserTabOneFragment();
		}
		// Any index other than 0 or 2 gives the fourth tab's fragment.
		return index == 2 ? new UserTabThreeFragment() : new UserTabFourFragment();
	}

	/** 通讯录类型：1 求职者，2 招聘方 */
	protected int contactType() {
		return 1;
	}

	/** 本身份的动态消息列表 */
	protected Class<?> trendsList() {
		return TrendsListActivity.class;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_one_view:
			showTab(0);
			break;
		case R.id.tab_two_view:
			showTab(1);
			break;
		case R.id.tab_three_view:
			showTab(2);
			break;
		case R.id.tab_four_view:
			showTab(3);
			break;
		case R.id.contact_view:
			Intent intent = new Intent(this, SelectUserNameActivity.class);
			intent.putExtra("type", contactType());
			startActivity(intent);
			break;
		case R.id.trends_view:
			startActivity(new Intent(this, trendsList()));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press, or one more than 2000 ms after the last, only records the time and
			// shows the warning. A second press within 2000 ms exits through AppManager. Because
			// exitTime starts at 0, the first press always warns.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(this);
			}
			// Back is consumed in both branches, so the default handler never finishes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
