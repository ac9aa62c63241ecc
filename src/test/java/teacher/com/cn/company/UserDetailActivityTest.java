/*
 * Tests the candidate detail screen against the test server. The first test seeds a candidate with
 * a salary and one work experience, then publishes a position as an employer and opens the
 * candidate from the list. It checks the resume shown, the view and follow records in the
 * candidate's history, following and unfollowing across a restarted screen, sharing, and
 * contacting through a chosen position into a chat. The second test reaches the same screen as a
 * guest from the home tab and checks that following or contacting is refused and sends the user to
 * log in.
 */
package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import teacher.com.cn.HomeActivity;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.Seekers;
import teacher.com.cn.user.activity.ChatActivity;
import teacher.com.cn.user.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void showsTheResumeAndFollowsSharesAndContactsTheCandidate() throws Exception {
		// Candidate.save returns the new candidate's id, which later requests use as userId and
		// personId.
		String seeker = Candidate.save("userName", "李老师", "expectSalary", "7");
		Seekers.post("/workExp/saveMyWorkExp.do", Map.of("userId", seeker, "companyName", "阳光幼儿园",
				"postName", "大班老师", "startTime", "2015-09-01", "endTime", "2018-07-01", "workDes", "带大班"));
		Activity main = Employer.logIn();
		String posId = Employer.publish("大班老师");
		main = Candidate.reopen(main);
		ListView list = (ListView) main.findViewById(R.id.user_comm_list);
		// The candidate list fills after a request returns, so the test waits for rows before
		// opening the first one.
		TestSupport.waitFor(() -> Candidate.rows(list).size() > 0);
		Candidate.open(list, 0);
		Activity detail = Launcher.next(1000);
		TestSupport.waitFor(() -> "李老师".equals(text(detail, R.id.user_name)));
		assertEquals("7k", text(detail, R.id.salary_txt));
		assertEquals("阳光幼儿园", text(((ViewGroup) detail.findViewById(R.id.work_exp)).getChildAt(0), R.id.title));
		// Just opening the detail screen records operateType 1 against this employer; history()
		// lists the newest first, so after the follow it reads "0,1".
		TestSupport.waitFor(() -> history(seeker).equals("1"));

		detail.findViewById(R.id.focus_view).performClick();
		TestSupport.waitFor(() -> "已关注".equals(text(detail, R.id.focus_view)));
		TestSupport.waitFor(() -> history(seeker).equals("0,1"));
		// A second screen started with the same intent also shows the candidate as followed, so
		// the follow is kept on the server and not only in the first screen; clicking it there
		// unfollows.
		Activity later = Launcher.start(detail.getIntent());
		TestSupport.waitFor(() -> "已关注".equals(text(later, R.id.focus_view)));
		later.findViewById(R.id.focus_view).performClick();
		TestSupport.waitFor(() -> "关注".equals(text(later, R.id.focus_view)));

		detail.findViewById(R.id.share_view).performClick();
		// Sharing writes "resume" under preference key 28 before it shows the share dialog.
		assertEquals("resume", SharedPreferencesKeeper.readInfomation(detail, 28));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		detail.findViewById(R.id.to_contact_btn).performClick();
		Activity choice = Launcher.next(1000);
		ListView positions = (ListView) choice.findViewById(R.id.listview);
		// The position choice lists three rows once loaded; the chat's bossPosId shows that row 1
		// is the position published above.
		TestSupport.waitFor(() -> positions.getCount() == 3);
		positions.performItemClick(null, 1, 0);
		Activity chat = Launcher.next(1000);
		assertTrue(chat instanceof ChatActivity);
		// The chat partner is the candidate's id with a p prefix, and that name's friends list
		// must include this employer with a c prefix, so contacting also records them as friends.
		assertEquals("p" + seeker, chat.getIntent().getStringExtra("userid"));
		assertEquals(Integer.parseInt(posId), chat.getIntent().getIntExtra("bossPosId", 0));
		String contacts = Seekers.post("/friends/getMakeFriendsListByPage.do", Map.of("easemobUserName", "p" + seeker));
		assertTrue(contacts.contains("\"friendUserName\":\"c" + Seeker.id() + "\""));
	}

	@Test
	public void aGuestIsSentToLogInToFollowOrContact() throws Exception {
		Candidate.save("userName", "赵老师");
		// the guide was seen on an earlier start
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 4, "false");
		// The home screen can take longer to appear than other screens, hence the 5000 limit.
		Launcher.launch();
		HomeActivity home = (HomeActivity) Launcher.next(5000);
		home.findViewById(R.id.tab2).performClick();
		ListView list = (ListView) home.findViewById(R.id.user_list);
		TestSupport.waitFor(() -> Candidate.rows(list).size() > 0);
		Candidate.open(list, 0);
		Activity detail = Launcher.next(1000);
		TestSupport.waitFor(() -> "赵老师".equals(text(detail, R.id.user_name)));
		// Both actions are tried on the same detail screen; each must show the not-logged-in toast
		// and start LoginActivity.
		for (int action : new int[] { R.id.focus_view, R.id.to_contact_btn }) {
			detail.findViewById(action).performClick();
			assertEquals("对不起，你还未登录", ShadowToast.getTextOfLatestToast());
			assertTrue(Launcher.next(1000) instanceof LoginActivity);
		}
	}

	/** What the seeker's activity messages list of this employer's actions: operateType, newest first. */
	private static String history(String seeker) {
		// The checked exception is wrapped so that history() can be called inside the lambdas
		// passed to waitFor.
		try {
			return operateTypes(seeker);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String operateTypes(String seeker) throws Exception {
		// Only the first page of ten history rows is read; rows whose bossId is this employer have
		// their operateType values joined with commas in row order, and with none the result is
		// "".
		JSONArray rows = new JSONObject(Seekers.post("/history/getPersonalHistoryListByPage.do",
				Map.of("personId", seeker, "pageNo", "1", "pageSize", "10"))).getJSONArray("data");
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("bossId").equals(Seeker.id())) {
				types.append(types.length() > 0 ? "," : "").append(rows.getJSONObject(i).getInt("operateType"));
			}
		}
		return types.toString();
	}

	/**
	 * The helper accepts either an activity or a view, so it can read the detail screen itself or
	 * a child of its work_exp group.
	 */
	private static String text(Object screen, int id) {
		TextView view = (TextView) (screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: ((android.view.View) screen).findViewById(id));
		return view.getText().toString();
	}
}
