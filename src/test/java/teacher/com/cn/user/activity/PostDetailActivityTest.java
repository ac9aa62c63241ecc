/*
 * Opens the position detail screen by intent, as a list row would, first as a guest and then
 * logged in as a seeker, against an employer and a company saved directly on the server. As a
 * guest, marking and contacting must both start LoginActivity. Logged in, the test checks the
 * shown fields, marks and unmarks the position, and follows each action: the publisher's list, the
 * company site, the route plan, the chat with the employer and sharing. Started intents are read
 * through started(), and the employer's activity messages through bossHistory and row.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

import java.util.Arrays;

import standin.SavedCompany;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.baidu.RoutePlanActivity;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.Seekers;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

	/**
	 * Used by started() and by the preference check at the end.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The position with its company; a guest is sent to log in; marking, the publisher's list, the site, route, contact, share. */
	@Test
	public void showsThePositionAndItsActions() throws Exception {
		String boss = Seekers.employer("赵园长");
		// the company as its set-up saves it
		SavedCompany.put(boss, new JSONObject().put("companyShortName", "阳光幼儿园").put("companyUserPosition", "园长")
				.put("companyLongName", "北京阳光幼儿园有限公司").put("companyLables", "五险一金,带薪年假")
				.put("companyAddress", "海淀区学院路1号").put("companyWebPage", "www.sunshine.example"));
		// Two positions from the same employer, so the detail shows 2个职位 and the publisher's list
		// holds both.
		String posId = Seekers.publish(boss, "大班老师");
		Seekers.publish(boss, "小班老师");
		// as a list row opens it
		Intent open = new Intent(app, PostDetailActivity.class).putExtra("posId", posId).putExtra("userId", boss);

		// Started before any login, so the screen is seen by a guest.
		Activity guest = Launcher.start(open);
		TestSupport.waitFor(() -> "大班老师".equals(text(guest, R.id.comm_top_bar_mid_text)));
		for (int action : new int[] { R.id.focus_view, R.id.to_contact_btn }) {
			guest.findViewById(action).performClick();
			// Each guarded action must start the login screen; started() removes the intent from
			// the queue, so the second check sees its own.
			assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		}

		Seekers.logIn("100101", "0100");
		String seeker = Seeker.id();
		Activity detail = Launcher.start(open);
		TestSupport.waitFor(() -> "大班老师".equals(text(detail, R.id.item_pos_name)));
		// Salary, the company's long name, the employer, "short name | position", the position
		// count and the unmarked state, all read from the screen.
		assertEquals(Arrays.asList("5k-8k", "北京阳光幼儿园有限公司", "赵园长", "阳光幼儿园 | 园长", "2个职位", "关注"),
				Arrays.asList(text(detail, R.id.salary_txt), text(detail, R.id.companyName), text(detail, R.id.item_user_name),
						text(detail, R.id.item_pos_puber), text(detail, R.id.item_pos_number), text(detail, R.id.focus_view)));
		// One chip for each of the two company labels.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.item_com_wel)).getChildCount());

		detail.findViewById(R.id.focus_view).performClick();
		TestSupport.waitFor(() -> "已关注".equals(text(detail, R.id.focus_view)));
		// the employer's activity messages: marked, then viewed (the employer's activity list reads them)
		TestSupport.waitFor(() -> bossHistory(boss).length() == 2);
		assertEquals("0 " + seeker + " 大班老师", row(bossHistory(boss), 0));
		assertEquals("1 " + seeker + " 大班老师", row(bossHistory(boss), 1));
		// A fresh screen for the same position must show it as marked, and a click there undoes
		// the mark.
		Activity again = Launcher.start(open);
		TestSupport.waitFor(() -> "已关注".equals(text(again, R.id.focus_view)));
		again.findViewById(R.id.focus_view).performClick();
		TestSupport.waitFor(() -> "关注".equals(text(again, R.id.focus_view)));

		detail.findViewById(R.id.item_pos_number).performClick();
		ListView published = (ListView) Launcher.next(1000).findViewById(R.id.listview);
		// The publisher's list shows both positions, the later-published one first.
		TestSupport.waitFor(() -> Seekers.rows(published).equals(Arrays.asList("小班老师", "大班老师")));

		detail.findViewById(R.id.companyWeb).performClick();
		assertEquals("http://www.sunshine.example", started().getDataString());
		detail.findViewById(R.id.com_address).performClick();
		Activity route = Launcher.next(1000);
		assertEquals(RoutePlanActivity.class, route.getClass());
		// The route's end is the city followed by the company address.
		assertEquals("北京 海淀区学院路1号", text(route, R.id.end));

		detail.findViewById(R.id.to_contact_btn).performClick();
		Intent chat = started();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the employer's chat name, "c" plus the employer id; the friend
		// list kept under the seeker's "p"-prefixed name must then include the employer.
		assertEquals("c" + boss, chat.getStringExtra("userid"));
		TestSupport.waitFor(() -> Seekers.post("/friends/getMakeFriendsListByPage.do", "easemobUserName", "p" + seeker)
				.contains("\"friendUserName\":\"c" + boss + "\""));

		detail.findViewById(R.id.share_view).performClick();
		// Sharing leaves "position" in preference slot 28.
		assertEquals("position", SharedPreferencesKeeper.readInfomation(app, 28));
	}

	/**
	 * Takes and removes the next intent started in the application, so successive calls see
	 * successive starts.
	 */
	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Fetches the employer's activity messages; checked exceptions are rethrown unchecked so the
	 * call can sit inside waitFor's lambda.
	 */
	private static JSONArray bossHistory(String boss) {
		try {
			return new JSONObject(Seekers.post("/boss/getBossHistoryListByPage.do", "bossId", boss)).getJSONArray("data");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Formats message i as "operateType personId bossPosName", e.g. "0 <seeker id> 大班老师".
	 */
	private static String row(JSONArray rows, int i) throws Exception {
		JSONObject row = rows.getJSONObject(i);
		return row.getInt("operateType") + " " + row.getString("personId") + " " + row.getString("bossPosName");
	}

	/**
	 * Reads the view's text as a String; the id must name a TextView, or the cast fails.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
