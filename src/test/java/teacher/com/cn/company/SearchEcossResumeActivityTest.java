/*
 * Tests resume search. Eleven resumes sharing a keyword in their highlight and one with a job
 * intention are saved first, then an employer logs in and publishes a position. Searching by
 * keyword must return ten rows, then one more on scrolling. The job-sort chip must list the
 * matching resume and open its detail with the user and position ids. An empty keyword must be
 * refused.
 */
package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seekers;

@RunWith(RobolectricTestRunner.class)
public class SearchEcossResumeActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void findsResumesByKeywordOrByJobSort() throws Exception {
		for (int i = 1; i <= 11; i++) {
			Candidate.save("userName", "奥尔夫" + i, "highLightDes", "会奥尔夫音乐教学");
		}
		String early = Candidate.save("userName", "早教老师", "jobIntentionId", "100102", "jobIntentionName", "早教老师");
		Activity main = Employer.logIn();
		String posId = Employer.publish("大班老师");
		main = Candidate.reopen(main);
		main.findViewById(R.id.search_btn).performClick();
		Activity search = Launcher.next(1000);
		search.findViewById(R.id.comm_top_bar_right_btn).performClick();
		// Nothing has been typed yet, so the search is refused with a toast.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.keyword_txt)).setText("奥尔夫");
		search.findViewById(R.id.comm_top_bar_right_btn).performClick();
		ResumeListActivity results = (ResumeListActivity) Launcher.next(1000);
		ListView list = (ListView) results.findViewById(R.id.resume_list);
		TestSupport.waitFor(() -> Candidate.rows(list).size() == 10);
		// The last resume saved is listed first.
		assertEquals("奥尔夫11 | 女", Candidate.rows(list).get(0));
		Seekers.scrollToEnd(list, results);
		TestSupport.waitFor(() -> Candidate.rows(list).size() == 11);
		assertEquals("已全部加载", Seekers.footer(list));

		// the chip 早教老师, under 幼儿教师
		ListView sorts = (ListView) search.findViewById(R.id.listview);
		// The first sort group's row is drawn from the adapter to reach its chips; chip 1 there is
		// 早教老师.
		ViewGroup chips = (ViewGroup) sorts.getAdapter().getView(0, null, sorts).findViewById(R.id.wel);
		chips.getChildAt(1).findViewById(R.id.text_left_title).performClick();
		results = (ResumeListActivity) Launcher.next(1000);
		// The results screen takes the chip's name as its title.
		assertEquals("早教老师", ((TextView) results.findViewById(R.id.comm_top_bar_mid_text)).getText().toString());
		ListView sorted = (ListView) results.findViewById(R.id.resume_list);
		TestSupport.waitFor(() -> !Candidate.rows(sorted).isEmpty());
		assertTrue(Candidate.rows(sorted).get(0).startsWith("早教老师"));
		Candidate.open(sorted, 0);
		Intent detail = Launcher.next(1000).getIntent();
		assertEquals(early, detail.getStringExtra("userId"));
		// The detail also carries the published position's id.
		assertEquals(posId, detail.getStringExtra("posId"));
	}
}
