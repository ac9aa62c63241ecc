package teacher.com.cn.company;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.Seekers;
import teacher.com.cn.user.entity.CompanyConfig;

/** An employer whose company set-up is saved, and what the employer's tests see of positions. */
final class Employer {

	private Employer() {
	}

	/**
	 * Starts the app, which fetches the dictionaries (job sorts, cities) into the local database,
	 * then registers and logs in an employer; returns the screen the login leads to (CompanyMainActivity).
	 */
	static Activity logIn() throws Exception {
		Seekers.startApp();
		String mobile = TestSupport.newAccount();
		// as the company area's server does once the company set-up is saved
		TestSupport.account(mobile).put("companyPer", 100);
		// the employer role, as TwoChoiceActivity writes it
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 5, "2");
		// a fresh start of the app: nothing cached from an earlier account
		CompanyConfig.getInstance().clear();
		// The role and the cleared config are set before the log-in, which decides where the
		// log-in leads.
		return TestSupport.logIn(mobile);
	}

	/** Publishes a position through the request UpdatePosActivity sends; returns its posId. */
	static String publish(String postName) throws Exception {
		return Seekers.publish(Seeker.id(), postName);
	}

	/** Opens "my positions" from the "Me" tab; the list screen, kept to drive its pause and resume. */
	static ActivityController<PublishPosActivity> myPositions(Activity main) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		main.findViewById(R.id.tab_three_view).performClick();
		// The tab's views exist only after the tab is shown, so publish_lay stays null until then.
		TestSupport.waitFor(() -> main.findViewById(R.id.publish_lay) != null);
		main.findViewById(R.id.publish_lay).performClick();
		Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(PublishPosActivity.class, started[0]).setup();
	}

	/** The rows the list shows, as its adapter draws them: "name: salary | city | ...". */
	static List<String> rows(ListView list) {
		// The list wraps its adapter for a header and footer. Row i of the wrapped adapter is list
		// position i + 1.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Passing a null convertView inflates a fresh row each time, so the text is read
			// without the list being laid out.
			View row = rows.getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.posname)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.pos_desc)).getText());
		}
		return shown;
	}
}
