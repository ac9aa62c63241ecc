/*
 * Builds a history of employer actions on the server and then checks the seeker's activity list.
 * The list is opened from the messages tab and again from a push notification, and in both cases
 * the same rows must appear newest first. Tapping the position row must open that position's
 * detail. Before the test ends it waits until no thread is still running inside one of
 * TrendsListActivity's nested classes.
 */
package teacher.com.cn.user.activity;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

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

	/** What employers did with the resume, newest first, from the messages tab and from a push; a row opens the position. */
	@Test
	public void listsWhatEmployersDid() throws Exception {
		String publisher = Seekers.employer("孙园长");
		String viewer = Seekers.employer("周校长");
		// These are key/value pairs for the published position, with a post type and a city that
		// match the wishes the seeker logs in with.
		String[] ningbo = { "postTypeId", "300101", "cityId", "080300", "cityName", "宁波" };
		String wished = Seekers.publish(publisher, "小学校长", ningbo);
		String elsewhere = Seekers.publish(publisher, "幼儿园老师");
		Activity main = Seekers.logIn("300101", "080300");
		String seeker = Seeker.id();
		// as UpdatePosActivity records a position it publishes
		for (String posId : new String[] { elsewhere, wished }) {
			Seekers.post("/history/savePersonalHistoryByPublishPos.do", "bossId", publisher, "posId", posId);
		}
		// as the employer's UserDetailActivity records a view, then a mark
		String own = Seekers.publish(viewer, "语文老师");
		// Type 1 is recorded before type 0, so in the newest-first list the "interested" row comes
		// above the "viewed" row.
		for (String type : new String[] { "1", "0" }) {
			Seekers.post("/history/savePersonalHistory.do", "personId", seeker, "bossId", viewer, "posId", own, "operateType", type);
		}
		List<String> expected = Arrays.asList("周校长 对您的简历感兴趣", "周校长 查看了您的简历", "孙园长 刚刚发布了新职位");

		main.findViewById(R.id.tab_two_view).performClick();
		main.findViewById(R.id.trends_view).performClick();
		ListView fromTab = (ListView) Launcher.next(1000).findViewById(R.id.contact_list);
		TestSupport.waitFor(() -> expected.equals(rows(fromTab)));

		UMessage push = new UMessage();
		push.activity = "teacher.com.cn.user.activity.TrendsListActivity";
		// This mimics tapping a push whose activity field names the list screen; the handler
		// starts that activity.
		PushAgent.getInstance(main).getNotificationClickHandler().openActivity(main.getApplicationContext(), push);
		ListView list = (ListView) Launcher.next(1000).findViewById(R.id.contact_list);
		TestSupport.waitFor(() -> expected.equals(rows(list)));
		// Position 3 with id 2 is taken as the third row, the publish entry; the title check
		// confirms it opened the wished position.
		list.performItemClick(null, 3, 2);
		Activity detail = Launcher.next(1000);
		TextView title = (TextView) detail.findViewById(R.id.comm_top_bar_mid_text);
		TestSupport.waitFor(() -> "小学校长".equals(title.getText().toString()));
		TestSupport.waitFor(() -> !loading()); // each load's thread ends once it has handed its page over
	}

	/** Whether a thread is still inside one of the list's loads. */
	private static boolean loading() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// Anonymous and nested classes are named with "$" after the outer class name, so
				// any frame of theirs means a load is still under way.
				if (frame.getClassName().startsWith(TrendsListActivity.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	private static List<String> rows(ListView list) {
		List<String> names = Seekers.texts(list, R.id.item_com_name);
		List<String> states = Seekers.texts(list, R.id.item_state);
		for (int i = 0; i < names.size(); i++) {
			// Each row becomes the company name and the state joined by a space, e.g. a name plus
			// "查看了您的简历". The states list must be at least as long as the names list.
			names.set(i, names.get(i) + " " + states.get(i));
		}
		return names;
	}
}
