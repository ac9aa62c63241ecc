package teacher.com.cn.company;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.Users;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.entity.CompanyConfig;

/** An employer whose company set-up is saved, and the host's part of handing results back. */
final class Employer {

	private Employer() {
	}

	/**
	 * Starts the app, which fetches the dictionaries (job sorts, cities) into the local database,
	 * then registers and logs in an employer; returns the screen the login leads to (CompanyMainActivity).
	 */
	static Activity logIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Launcher.launch();
		Launcher.next(5000);
		DatabaseService db = new DatabaseService(app);
		TestSupport.waitFor(() -> db.getFatherJobList() != null && db.getInfoList() != null);
		String mobile = TestSupport.newAccount();
		for (JSONObject user : Users.USERS.values()) {
			if (mobile.equals(user.getString("mobile"))) {
				// as the company area's server does once the company set-up is saved (issue G)
				user.put("companyPer", 100);
			}
		}
		// the employer role, as TwoChoiceActivity writes it
		SharedPreferencesKeeper.writeInfomation(app, 5, "2");
		// a fresh start of the app: nothing cached from an earlier account
		CompanyConfig.getInstance().clear();
		return TestSupport.logIn(mobile);
	}

	/** The logged-in employer's id (pref 2). */
	static String id() {
		return SharedPreferencesKeeper.readInfomation(RuntimeEnvironment.getApplication(), 2);
	}

	/** Publishes a position through the request UpdatePosActivity sends; returns its posId. */
	static String publish(String postName) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		String[][] fields = { { "userId", id() }, { "postTypeId", "100101" }, { "postTypeName", "幼儿园教师" },
				{ "postName", postName }, { "latestSalary", "5" }, { "highestSalary", "8" }, { "workYear", "1" },
				{ "degreeId", "40" }, { "degreeName", "大专" }, { "cityId", "0100" }, { "cityName", "北京" },
				{ "postDuty", "带班" } };
		for (String[] f : fields) {
			p.add(new BasicNameValuePair(f[0], f[1]));
		}
		String reply = HttpUtil.doPostWithSign("http://api.example/position/savePosition.do", p, null);
		return new JSONObject(reply).getJSONObject("data").getString("posId");
	}

	/** Opens "my positions" from the "Me" tab; the list screen, kept to drive its pause and resume. */
	static ActivityController<PublishPosActivity> myPositions(Activity main) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		main.findViewById(R.id.tab_three_view).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.publish_lay) != null);
		main.findViewById(R.id.publish_lay).performClick();
		Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(PublishPosActivity.class, started[0]).setup();
	}

	/** The rows the list shows, as its adapter draws them: "name: salary | city | ...". */
	static List<String> rows(ListView list) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.posname)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.pos_desc)).getText());
		}
		return shown;
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	static void returnResult(Activity caller, Activity finished) {
		ShadowActivity shadow = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	/** Drags a wheel by the given number of rows (upwards: to later items). */
	static void spin(View wheel, int rows) {
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -rows * row, 0));
	}
}
