/*
 * Runs the guest home screen against data the test creates through the server: eleven positions
 * from one employer and eleven resumes from new accounts. It checks paging in tens with the newest
 * first, a pull that refreshes back to the first page, and which detail screen each row opens with
 * which extras. It also checks that each tab's list and footer survive a switch to the other tab.
 */
package teacher.com.cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.company.UserDetailActivity;
import teacher.com.cn.user.Seekers;
import teacher.com.cn.user.activity.LoginActivity;
import teacher.com.cn.user.activity.PostDetailActivity;
import teacher.com.cn.user.activity.RegisterActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so the server is up before data is posted or the app is
		// launched.
		TestSupport.startServer();
	}

	/** A guest browses the public positions and resumes, ten a page, and opens one of each. */
	@Test
	public void aGuestBrowsesPositionsAndResumes() throws Exception {
		String employer = Seekers.employer("周校长");
		String posId = null;
		String seeker = null;
		// Eleven of each is one more than a page of ten, so scrolling to the end must fetch a
		// second page. The last pass leaves posId on 首页职位11 and seeker on the account behind
		// 求职者11.
		for (int i = 1; i <= 11; i++) {
			posId = Seekers.publish(employer, "首页职位" + i);
			seeker = TestSupport.account(TestSupport.newAccount()).getString("userId");
			Seekers.post("/resume/saveMyResume.do", "userId", seeker, "userName", "求职者" + i, "userSexId", "2",
					"jobIntentionId", "100101", "expectCityId", "0100", "expectSalary", "6", "userWorkYear", "2");
		}
		// Setting key 4 to "false" makes the launch skip the guide and reach HomeActivity, as
		// SplashActivityTest also checks.
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 4, "false");
		Launcher.launch();
		HomeActivity home = (HomeActivity) Launcher.next(5000);

		ListView positions = (ListView) home.findViewById(R.id.pos_list);
		TestSupport.waitFor(() -> Seekers.rows(positions).size() == 10);
		// Newest first: the 11th position tops page one, and the 1st is the single row of page two
		// at index 10.
		assertEquals("首页职位11", Seekers.rows(positions).get(0));
		Seekers.scrollToEnd(positions, home);
		TestSupport.waitFor(() -> Seekers.rows(positions).size() > 10);
		assertEquals("首页职位1", Seekers.rows(positions).get(10));
		Seekers.publish(employer, "首页职位12");
		// Selecting row 0 and calling onScroll by hand lets the activity see the first row as
		// visible before the pull.
		positions.setSelection(0);
		home.onScroll(positions, 0, positions.getChildCount(), positions.getCount());
		Seekers.pull(positions);
		// A refresh reloads only the first page, so the list drops back to exactly ten rows with
		// the newly published 12th on top.
		TestSupport.waitFor(() -> Seekers.rows(positions).size() == 10 && "首页职位12".equals(Seekers.rows(positions).get(0)));
		assertEquals("12个职位", Seekers.texts(positions, R.id.item_pos_number).get(0)); // the publisher's count

		// Position 2 with id 1 must open 首页职位11, the second row after the refresh, and pass the
		// employer's id as userId.
		positions.performItemClick(null, 2, 1);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(posId, opened.getStringExtra("posId"));
		assertEquals(employer, opened.getStringExtra("userId"));

		home.findViewById(R.id.tab2).performClick();
		ListView resumes = (ListView) home.findViewById(R.id.user_list);
		TestSupport.waitFor(() -> Seekers.texts(resumes, R.id.item_user_name).size() == 10);
		// The posted sex id "2" shows as 女 after the name and a bar.
		assertEquals("求职者11 | 女", Seekers.texts(resumes, R.id.item_user_name).get(0));
		Seekers.scrollToEnd(resumes, home);
		TestSupport.waitFor(() -> Seekers.texts(resumes, R.id.item_user_name).size() > 10);
		assertEquals("求职者1 | 女", Seekers.texts(resumes, R.id.item_user_name).get(10));
		// Position 1 with id 0 must open the first row, 求职者11, which is the last account made, and
		// pass its id and its bare name without the sex suffix.
		resumes.performItemClick(null, 1, 0);
		opened = shadowOf(home).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(seeker, opened.getStringExtra("userId"));
		assertEquals("求职者11", opened.getStringExtra("userName"));

		// back to the positions, which are kept
		home.findViewById(R.id.tab1).performClick();
		assertEquals("首页职位12", Seekers.rows(positions).get(0));
		// The guest's login and register buttons each start their own activity.
		home.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btn_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Each list keeps its own footer: opening the resumes leaves the positions' end as it showed. */
	@Test
	public void theResumesOpenAfterThePositionsEnd() throws Exception {
		Seekers.publish(Seekers.employer("钱校长"), "首页末尾职位");
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 4, "false");
		Launcher.launch();
		HomeActivity home = (HomeActivity) Launcher.next(5000);
		ListView positions = (ListView) home.findViewById(R.id.pos_list);
		TestSupport.waitFor(() -> !Seekers.rows(positions).isEmpty());
		Seekers.scrollToEnd(positions, home);
		// "载入中" marks the positions footer while loading; once it is gone, the end text is
		// recorded so it can be compared after each tab switch.
		TestSupport.waitFor(() -> !Seekers.footer(positions).startsWith("载入中"));
		String end = Seekers.footer(positions);

		home.findViewById(R.id.tab2).performClick();
		assertEquals(end, Seekers.footer(positions));
		ListView resumes = (ListView) home.findViewById(R.id.user_list);
		// The resumes footer exists only once its list has been built, and its loading text is
		// "加载中", not the positions' "载入中".
		TestSupport.waitFor(() -> resumes.findViewById(R.id.listview_foot_more) != null && !Seekers.footer(resumes).startsWith("加载中"));
		home.findViewById(R.id.tab1).performClick();
		assertEquals(end, Seekers.footer(positions));
	}
}
