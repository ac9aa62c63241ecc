/*
 * Tests the list of who viewed or marked the employer's position, reached both from the messages
 * tab and from a push notification. Eleven candidates each record a view through the boss history
 * request, and the last one records an interest instead. The list must show the newest first with
 * its wording and page to eleven on scrolling. A push naming TrendsListActivity must open the same
 * list, whose first row opens that candidate's detail with the position id.
 */
package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.Seekers;

@RunWith(RobolectricTestRunner.class)
public class TrendsListActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void showsWhoViewedOrMarkedMyPositionsFromTheMessagesTabAndAPush() throws Exception {
		Activity main = Employer.logIn();
		String posId = Employer.publish("大班老师");
		String last = null;
		for (int i = 1; i <= 11; i++) {
			last = Candidate.save("userName", "访客" + i);
			// as the seeker's PostDetailActivity sends it: viewed (1), then interested (0) for the last
			Seekers.post("/boss/saveBossHistory.do", Map.of("personId", last, "bossId", Seeker.id(),
					"posId", posId, "operateType", i < 11 ? "1" : "0"));
		}
		main.findViewById(R.id.tab_two_view).performClick();
		main.findViewById(R.id.trends_view).performClick();
		TrendsListActivity trends = (TrendsListActivity) Launcher.next(1000);
		ListView list = (ListView) trends.findViewById(R.id.contact_list);
		// Waits until the first page has drawn any row.
		TestSupport.waitFor(() -> rows(list).length() > 0);
		// The newest entry, the interest, is first, followed by the latest view.
		assertTrue(rows(list).startsWith("访客11 感兴趣内容大班老师 刚刚|访客10 查看了大班老师 刚刚|"));
		Seekers.scrollToEnd(list, trends);
		// The string ends with "|", and split drops the trailing empty piece, so eleven rows give
		// eleven parts.
		TestSupport.waitFor(() -> rows(list).split("\\|").length == 11);

		UMessage push = new UMessage();
		push.activity = "teacher.com.cn.company.TrendsListActivity";
		// The push handler opens the activity named in the message's activity field.
		PushAgent.getInstance(main).getNotificationClickHandler().openActivity(RuntimeEnvironment.getApplication(), push);
		TrendsListActivity pushed = (TrendsListActivity) Launcher.next(1000);
		ListView pushedList = (ListView) pushed.findViewById(R.id.contact_list);
		TestSupport.waitFor(() -> rows(pushedList).startsWith("访客11 "));
		// Row 0 is the last candidate, the one who marked interest.
		Candidate.open(pushedList, 0);
		Activity detail = Launcher.next(1000);
		assertEquals(last, detail.getIntent().getStringExtra("userId"));
		assertEquals(posId, detail.getIntent().getStringExtra("posId"));
	}

	/** The rows as the list draws them: "name what when|" each. */
	private static String rows(ListView list) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			android.view.View row = rows.getView(i, null, list);
			for (int id : new int[] { R.id.item_com_name, R.id.item_state, R.id.item_time }) {
				// Fields within a row are joined by spaces, and the row closes with "|" after the
				// time, e.g. "访客10 查看了大班老师 刚刚|".
				shown.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.item_time ? "|" : " ");
			}
		}
		return shown.toString();
	}
}
