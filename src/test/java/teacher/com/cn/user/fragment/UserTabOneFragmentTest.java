/*
 * Tests the seeker's first tab, which lists positions matching the saved resume, and the
 * rebuilding of the main screen after a configuration change. One employer publishes twelve
 * positions of one sort in Ningbo, one of which is then given posStatus 1, plus one in Hangzhou.
 * The tab's list is refreshed by a pull, paged by scrolling, narrowed by the salary popup and
 * tapped. The second test recreates MainActivity and counts the children of the tab container.
 */
package teacher.com.cn.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seekers;
import teacher.com.cn.user.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UserTabOneFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The first tab recommends the resume's wished positions, ten a page, narrowed by a filter; a row opens one. */
	@Test
	public void recommendsWishedPositionsTenAPage() throws Exception {
		String boss = Seekers.employer("张校长");
		// Field/value pairs shared by every Ningbo position; the login below passes the same ids.
		String[] ningbo = { "postTypeId", "300102", "postTypeName", "中学校长", "cityId", "080300", "cityName", "宁波" };
		for (int i = 1; i <= 10; i++) {
			Seekers.publish(boss, "校长" + i, ningbo);
		}
		// Same sort as the others, but another city.
		Seekers.publish(boss, "杭州校长", "postTypeId", "300102", "cityId", "080200", "cityName", "杭州");
		String top = Seekers.publish(boss, "总校长", ningbo);
		Seekers.publish(boss, "高薪校长", "postTypeId", "300102", "cityId", "080300", "cityName", "宁波", "latestSalary", "10",
				"highestSalary", "15");
		// Sets posStatus 1 on 总校长 through the server before the seeker logs in.
		Seekers.post("/position/updatePosStatus.do", "userId", boss, "posIds", top, "posStatus", "1");
		// The two arguments equal the postTypeId and the cityId of the Ningbo positions.
		Activity main = Seekers.logIn("300102", "080300");
		UserTabOneFragment tab = (UserTabOneFragment) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.one_fragment_container);
		ListView list = (ListView) main.findViewById(R.id.pos_comm_list);

		TestSupport.waitFor(() -> Seekers.rows(list).size() == 10); // the tab's own load, from the saved resume
		// The list is placed at its top and the tab is told so by calling onScroll directly,
		// before the pull-down is simulated.
		list.setSelection(0);
		tab.onScroll(list, 0, list.getChildCount(), list.getCount());
		Seekers.pull(list);
		assertTrue(Seekers.refreshing(list));
		// The refresh must end with a full first page of ten rows again.
		TestSupport.waitFor(() -> !Seekers.refreshing(list) && Seekers.rows(list).size() == 10);
		// Newest first: 高薪校长, published last, leads and 校长10 follows it.
		assertEquals(Arrays.asList("高薪校长", "校长10"), Seekers.rows(list).subList(0, 2));
		assertEquals("加载更多", Seekers.footer(list));
		assertEquals("12个职位", Seekers.texts(list, R.id.item_pos_number).get(0));
		Seekers.scrollToEnd(list, tab);
		// Scrolling to the end fetches page two, which holds only 校长1, so the footer switches to
		// fully loaded.
		TestSupport.waitFor(() -> Seekers.rows(list).size() == 11);
		assertEquals("校长1", Seekers.rows(list).get(10));
		assertEquals("已全部加载", Seekers.footer(list));

		// the salary filter: 5k-8k
		main.findViewById(R.id.salary_text).performClick();
		ListView salaries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_list);
		// Picks item 3 of the popup's list.
		salaries.performItemClick(null, 3, 3);
		// 高薪校长, published with salary 10 to 15, drops out, and 校长10 leads a page of ten rows
		// again.
		TestSupport.waitFor(() -> Seekers.rows(list).size() == 10 && "校长10".equals(Seekers.rows(list).get(0)));

		// Position 1 with id 0 is the first row, 校长10.
		list.performItemClick(null, 1, 0);
		Activity detail = Launcher.next(1000);
		TextView title = (TextView) detail.findViewById(R.id.comm_top_bar_mid_text);
		TestSupport.waitFor(() -> "校长10".equals(title.getText().toString()));
	}

	/** Turned, the main screen is made again from its saved state with one page in the shown tab. */
	@Test
	public void keepsOnePageWhenTurned() throws Exception {
		Activity main = Seekers.logIn("300102", "080300");
		// A second MainActivity is built with the logged-in screen's intent and run through setup;
		// recreate then tears it down and rebuilds it from its saved state.
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		turned.recreate();
		// Exactly one child here means restoring did not add the tab's view a second time.
		assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.one_fragment_container)).getChildCount());
	}
}
