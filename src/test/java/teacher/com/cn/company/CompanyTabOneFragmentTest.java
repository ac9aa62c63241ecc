/*
 * Tests the employer home's candidate tab. Before any position exists, the position picker only
 * shows a toast. After sixteen resumes and two positions are saved, the list shows ten candidates
 * for the last-published position, with a load-more footer. Each filter then reorders the list,
 * scrolling to the end loads the next page, and choosing the other position switches the results.
 * A pull refresh shows a new seeker, and tapping a row opens a detail screen carrying that
 * seeker's and position's ids.
 */
package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Positions;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seekers;

@RunWith(RobolectricTestRunner.class)
public class CompanyTabOneFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void recommendsCandidatesForMyPositionsNarrowedByTheFilters() throws Exception {
		Activity main = Employer.logIn();
		main.findViewById(R.id.mid_view).performClick();
		assertEquals("请先发布职位", ShadowToast.getTextOfLatestToast());

		String math = Candidate.save("userName", "数学老师", "jobIntentionId", "100202", "jobIntentionName", "数学教师");
		for (int i = 1; i <= 11; i++) {
			Candidate.save("userName", "幼师" + i);
		}
		Candidate.save("userName", "硕士幼师", "userDegreeId", "60");
		Candidate.save("userName", "资深幼师", "userWorkYear", "6");
		Candidate.save("userName", "高薪幼师", "expectSalary", "12");
		Candidate.save("userName", "上海幼师", "expectCityId", "0200");
		String mathPos = Employer.publish("初中数学");
		// The math position gets the job type that the math candidate's intention uses, so the two
		// match.
		Positions.POSITIONS.get(mathPos).put("postTypeId", "100202");
		Employer.publish("大班老师");
		// Publishing alone does not refresh the tab; reopening with the changed flag makes it
		// reload.
		main = Candidate.reopen(main);
		ListView list = (ListView) main.findViewById(R.id.user_comm_list);
		// Ten rows form the first page; the title shows 大班老师, the position published last.
		TestSupport.waitFor(() -> Candidate.rows(list).size() == 10);
		assertEquals("大班老师", ((TextView) main.findViewById(R.id.mid_text)).getText().toString());
		assertEquals("高薪幼师 | 女", Candidate.rows(list).get(0));
		assertEquals("加载更多", Seekers.footer(list));

		filter(main, R.id.salary_text, 3);
		TestSupport.waitFor(() -> Candidate.rows(list).get(0).startsWith("资深幼师"));
		filter(main, R.id.experience_text, 2);
		TestSupport.waitFor(() -> Candidate.rows(list).get(0).startsWith("硕士幼师"));
		filter(main, R.id.degree_text, 6);
		// After the degree filter, the page runs from 幼师11 down to 幼师2, which is ten rows, so 幼师1
		// can only appear at index 10 once the next page loads.
		TestSupport.waitFor(() -> Candidate.rows(list).get(0).startsWith("幼师11"));
		assertEquals("幼师2 | 女", Candidate.rows(list).get(9));
		// The tab fragment is itself the list's scroll listener, so it is handed to the scroll
		// helper to trigger loading.
		AbsListView.OnScrollListener tab = (AbsListView.OnScrollListener) ((FragmentActivity) main)
				.getSupportFragmentManager().findFragmentById(R.id.one_fragment_container);
		Seekers.scrollToEnd(list, tab);
		TestSupport.waitFor(() -> Candidate.rows(list).size() > 10);
		assertEquals("幼师1 | 女", Candidate.rows(list).get(10));

		// another of my positions, from the popup
		main.findViewById(R.id.mid_view).performClick();
		ListView positions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.pop_listview);
		// Row 1 of the position popup is 初中数学, as the math candidate then leading the list shows.
		positions.performItemClick(null, 1, 1);
		TestSupport.waitFor(() -> Candidate.rows(list).get(0).startsWith("数学老师"));
		// This seeker is saved after the list has loaded and only appears at the top after the
		// pull refresh.
		Candidate.save("userName", "新数学老师", "jobIntentionId", "100202");
		Seekers.pull(list);
		TestSupport.waitFor(() -> Candidate.rows(list).get(0).startsWith("新数学老师"));

		// Row 1 lies below the refresh header and is the earlier 数学老师, so the detail must carry
		// that seeker's id and the math position's id.
		Candidate.open(list, 1);
		Intent detail = Launcher.next(1000).getIntent();
		assertEquals(math, detail.getStringExtra("userId"));
		assertEquals(mathPos, detail.getStringExtra("posId"));
	}

	/** Picks the row of a filter's popup. */
	private static void filter(Activity main, int tab, int row) {
		// Popup rows have no header, so the row index serves as both position and id.
		main.findViewById(tab).performClick();
		ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_list);
		rows.performItemClick(null, row, row);
	}
}
