package teacher.com.cn.company;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

/** Job seekers whose resumes employers find, saved through the requests the seeker's screens send. */
final class Candidate {

	private Candidate() {
	}

	/**
	 * Registers a seeker and saves the resume as BasicDataActivity does: a kindergarten teacher in Beijing,
	 * 6k, 2 years, 本科, unless the name/value pairs say otherwise; returns the seeker's userId.
	 */
	static String save(String... pairs) throws Exception {
		String userId = TestSupport.account(TestSupport.newAccount()).getString("userId");
		String[] fields = { "userId", userId, "userName", "王老师", "userSexId", "2", "userDegreeId", "50",
				"degreeName", "本科", "userWorkYear", "2", "expectSalary", "6", "jobIntentionId", "100101",
				"jobIntentionName", "幼儿园教师", "expectCityId", "0100", "cityName", "北京", "workStatusId", "1",
				"selfLable", "认真负责", "highLightDes", "带过三年大班" };
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String[] list : new String[][] { fields, pairs }) {
			for (int i = 0; i < list.length; i += 2) {
				values.put(list[i], list[i + 1]);
			}
		}
		post("/resume/saveMyResume.do", values);
		return userId;
	}

	/**
	 * After positions are published: UpdatePosActivity marks them changed (pref 17), and the main screen
	 * it leads back to (PosToShareActivity, from 1) reloads them; returns that screen.
	 */
	static Activity reopen(Activity main) throws Exception {
		SharedPreferencesKeeper.writeInfomation(main, 17, "true");
		return Launcher.start(new Intent(main, CompanyMainActivity.class));
	}

	static String post(String path, Map<String, String> values) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : values.entrySet()) {
			params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return HttpUtil.doPostWithSign("http://api.example" + path, params, null);
	}

	/** The candidates a list shows, as CommUserAdapter draws them: "name | sex". */
	static List<String> rows(ListView list) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			shown.add(((TextView) rows.getView(i, null, list).findViewById(R.id.item_user_name)).getText().toString());
		}
		return shown;
	}

	/** Taps the row (0 = the first candidate) below the pull-to-refresh header. */
	static void open(ListView list, int row) {
		list.performItemClick(null, row + 1, row);
	}

	/** Pulls the list down from its top and lets go, as a finger does to refresh. */
	static void pull(ListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	/** Scrolls to the end of the list, whose screen then asks for the next page. */
	static void scrollToEnd(ListView list, AbsListView.OnScrollListener screen) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String footer(ListView list) {
		return ((TextView) list.findViewById(R.id.listview_foot_more)).getText().toString();
	}
}
