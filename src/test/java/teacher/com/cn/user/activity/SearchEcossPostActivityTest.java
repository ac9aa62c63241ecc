/*
 * Tests job search for a logged-in seeker. A certified employer publishes eleven positions of one
 * job sort, plus one position that only a keyword can find. The keyword path checks the
 * empty-input toast, a keyword padded with spaces still matching, and the certified mark on the
 * row. The job-sort chip path checks ten rows a page with the newest first, the second page
 * loading on scroll, and a row opening its own position.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Companies;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seekers;

@RunWith(RobolectricTestRunner.class)
public class SearchEcossPostActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** A keyword or a job-sort chip lists the matching positions, ten a page; a row opens one. */
	@Test
	public void searchesByKeywordAndJobSort() throws Exception {
		Seekers.startApp();
		String boss = Seekers.employer("李主任");
		// the server's reviewers certify the employer
		Companies.CERTIFICATIONS.put(boss, new JSONObject().put("bossId", Integer.parseInt(boss)).put("bossStatus", 2));
		// Eleven positions of one sort make exactly two pages: ten rows, then one.
		for (int i = 1; i <= 11; i++) {
			Seekers.publish(boss, "顾问" + i, "postTypeId", "200202", "postTypeName", "课程顾问");
		}
		// Published without sort fields, so only the keyword search can find it.
		Seekers.publish(boss, "书法老师");
		Activity main = Seekers.logIn("100101", "0100");
		main.findViewById(R.id.search_btn).performClick();
		Activity search = Launcher.next(1000);

		search.findViewById(R.id.comm_top_bar_right_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.keyword_txt)).setText(" 书法 ");
		search.findViewById(R.id.comm_top_bar_right_btn).performClick();
		ListView found = (ListView) Launcher.next(1000).findViewById(R.id.resume_list);
		// The single match fits on the first page, so the footer reports that everything is
		// loaded.
		TestSupport.waitFor(() -> "已全部加载".equals(Seekers.footer(found)));
		assertEquals(Arrays.asList("书法老师"), Seekers.rows(found));
		// The footer makes the list wrap its row adapter in a HeaderViewListAdapter, so rows are
		// built from the wrapped adapter.
		ListAdapter rows = ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
		// The certified mark must show on this employer's row.
		assertEquals(View.VISIBLE, rows.getView(0, null, found).findViewById(R.id.check_img).getVisibility());

		// the chip 课程顾问 under 教务管理
		ListView sorts = (ListView) search.findViewById(R.id.listview);
		View section = sorts.getAdapter().getView(4, null, sorts);
		((ViewGroup) section.findViewById(R.id.wel)).getChildAt(1).findViewById(R.id.text_left_title).performClick();
		PosListActivity bySort = (PosListActivity) Launcher.next(1000);
		assertEquals("课程顾问", ((TextView) bySort.findViewById(R.id.comm_top_bar_mid_text)).getText().toString());
		ListView list = (ListView) bySort.findViewById(R.id.resume_list);
		TestSupport.waitFor(() -> Seekers.rows(list).size() == 10);
		// Newest first: 顾问11, the last published, heads page one.
		assertEquals("顾问11", Seekers.rows(list).get(0));
		Seekers.scrollToEnd(list, bySort);
		// Scrolling to the end brings the single row of page two.
		TestSupport.waitFor(() -> Seekers.rows(list).size() == 11);
		assertEquals("已全部加载", Seekers.footer(list));

		// Position 11 with id 10 picks the eleventh and last row, whose detail title must read
		// 顾问1.
		list.performItemClick(null, 11, 10);
		Activity detail = Launcher.next(1000);
		TextView title = (TextView) detail.findViewById(R.id.comm_top_bar_mid_text);
		TestSupport.waitFor(() -> "顾问1".equals(title.getText().toString()));
	}
}
