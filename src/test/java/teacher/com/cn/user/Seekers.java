package teacher.com.cn.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

/** Employers' positions to find, and job seekers who look for them. */
public final class Seekers {

	private Seekers() {
	}

	/** Starts the app, which fetches the dictionaries (job sorts, cities, industries) into the local database. */
	public static void startApp() throws Exception {
		// The first screen may take up to 5000 to show, longer than later screens.
		Launcher.launch();
		Launcher.next(5000);
		DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
		// The app is ready only when all three lists have been fetched; any of them still null
		// keeps the wait going.
		TestSupport.waitFor(() -> db.getFatherJobList() != null && db.getInfoList() != null && db.getCallingList() != null);
	}

	/** A new employer account with the name its company set-up gives it; returns its userId. */
	public static String employer(String name) throws Exception {
		// The name is put on the account record, as the company set-up would leave it.
		return TestSupport.account(TestSupport.newAccount()).put("userName", name).getString("userId");
	}

	/**
	 * Publishes a position as UpdatePosActivity does (/position/savePosition.do): a kindergarten teacher in
	 * Beijing at 5k-8k unless the name/value pairs say otherwise; returns its posId.
	 */
	public static String publish(String employer, String postName, String... changes) throws Exception {
		// Insertion order is kept, so a change to a default keeps that field's place and new
		// fields follow the defaults.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String[] defaults = { "userId", employer, "postTypeId", "100101", "postTypeName", "幼儿园教师", "postName", postName,
				"latestSalary", "5", "highestSalary", "8", "workYear", "1", "degreeId", "40", "degreeName", "大专",
				"cityId", "0100", "cityName", "北京", "postDuty", "带班" };
		// Changes come after the defaults and win; e.g. {"cityId", "0200"} replaces "0100". An odd
		// count throws at pairs[i + 1].
		for (String[] pairs : new String[][] { defaults, changes }) {
			for (int i = 0; i < pairs.length; i += 2) {
				fields.put(pairs[i], pairs[i + 1]);
			}
		}
		// A response without data.posId throws a JSONException.
		return new JSONObject(post("/position/savePosition.do", fields)).getJSONObject("data").getString("posId");
	}

	/** Sends a request as the app's screens do (signed), with name/value pairs. */
	public static String post(String path, Map<String, String> fields) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			params.add(new BasicNameValuePair(field.getKey(), field.getValue()));
		}
		// The path must begin with "/", since it is appended straight to the host.
		return HttpUtil.doPostWithSign("http://api.example" + path, params, null);
	}

	public static String post(String path, String... pairs) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		// Names and values alternate; an odd count throws, and a repeated name keeps its last
		// value.
		for (int i = 0; i < pairs.length; i += 2) {
			fields.put(pairs[i], pairs[i + 1]);
		}
		return post(path, fields);
	}

	/**
	 * Registers a job seeker whose resume (saved through the resume screens) wishes for the job sort in the
	 * city, and logs in; returns the screen the login leads to (MainActivity).
	 */
	public static Activity logIn(String sortId, String cityId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String mobile = TestSupport.newAccount();
		// The resume is saved before the role is written and the login runs.
		post("/resume/saveMyResume.do", "userId", TestSupport.account(mobile).getString("userId"), "userName", "王芳",
				"userSexId", "2", "userDegreeId", "50", "degreeName", "本科", "userWorkYear", "2", "expectSalary", "6",
				"jobIntentionId", sortId, "expectCityId", cityId, "cityName", "期望城市", "workStatusId", "1", "selfLable", "认真负责",
				"highLightDes", "带过三年大班");
		SharedPreferencesKeeper.writeInfomation(app, 5, "1"); // the job-seeker role, as TwoChoiceActivity writes it
		return TestSupport.logIn(mobile);
	}

	/** The position names that a list of CommPosAdapter rows shows. */
	public static List<String> rows(ListView list) {
		return texts(list, R.id.item_pos_name);
	}

	/** The texts of one view in each row of a list. */
	public static List<String> texts(ListView list, int id) {
		// The adapter must be a HeaderViewListAdapter; the wrapped one leaves out the pull-down
		// header and the footer rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Every row is built afresh, whether or not it is on screen.
			shown.add(((TextView) rows.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return shown;
	}

	public static String footer(ListView list) {
		return ((TextView) list.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	/** Pulls the list down and lets go, which refreshes it. */
	public static void pull(ListView list) {
		// All three events share one down time, so they form a single gesture: down at y 0, then
		// move and up 400 px lower.
		long now = SystemClock.uptimeMillis();
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 10, touch[1], 0));
		}
	}

	/** Whether the list's pull-down header still shows a refresh under way (until the screen completes it). */
	public static boolean refreshing(ListView list) {
		// Position 0 of the header adapter is the pull-down header; it counts as refreshing while
		// any view in it shows "正在刷新".
		ArrayList<View> found = new ArrayList<View>();
		((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).findViewsWithText(found, "正在刷新", View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** Scrolls the list to its end; the screen (its scroll listener) then loads the next page. */
	public static void scrollToEnd(ListView list, android.widget.AbsListView.OnScrollListener screen) {
		// setSelection alone does not report a scroll state change, so the looper is idled for the
		// layout and the listener is then told the scroll came to rest.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		screen.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
