/*
 * Tests the screen that shows one of the employer's own positions. The first test seeds the user's
 * name and saved company on the test server, publishes a position and opens it from "my
 * positions". It checks every field, then renames the position through UpdatePosActivity and its
 * input screen, and checks the stored position, the publish history and the reloaded list. The
 * second test hides one of two positions with the status request and checks that only the public
 * one can be shared.
 */
package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Positions;
import standin.SavedCompany;
import standin.Users;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class PostEditActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void showsMyPositionWithItsCompanyAndEditsIt() throws Exception {
		Activity main = Employer.logIn();
		// the name and company as the company set-up saves them
		Users.USERS.get(Seeker.id()).put("userName", "王老师");
		SavedCompany.put(Seeker.id(), new JSONObject().put("companyShortName", "阳光幼儿园")
				.put("companyUserPosition", "园长").put("companyLongName", "北京阳光幼儿园有限公司")
				.put("companyLables", "五险一金,带薪年假").put("companyAddress", "北京市海淀区"));
		String posId = Employer.publish("语文老师");
		ActivityController<PublishPosActivity> myPositions = Employer.myPositions(main);
		ListView list = (ListView) myPositions.get().findViewById(R.id.listview);
		TestSupport.waitFor(() -> Employer.rows(list).size() == 1);
		// The list has a header, so the wrapped adapter's row 0 is list position 1, hence
		// performItemClick(row, 1, 0).
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		list.performItemClick(row, 1, 0);
		Activity detail = Launcher.next(1000);
		assertTrue(detail instanceof PostEditActivity);
		TestSupport.waitFor(() -> "语文老师".equals(text(detail, R.id.item_pos_name)));
		// Salary, city, experience and degree come from the publish request. Company name,
		// address, user name and the "short name | position" line come from the records seeded
		// above.
		assertEquals(Arrays.asList("5k-8k", "北京", "1年以上", "大专", "北京阳光幼儿园有限公司", "北京市海淀区", "王老师",
				"阳光幼儿园 | 园长", "1个职位", "带班"), Arrays.asList(text(detail, R.id.salary_txt),
				text(detail, R.id.item_pos_city), text(detail, R.id.item_pos_year), text(detail, R.id.item_pos_degree),
				text(detail, R.id.companyName), text(detail, R.id.com_address), text(detail, R.id.item_user_name),
				text(detail, R.id.item_pos_puber), text(detail, R.id.item_pos_number), text(detail, R.id.pos_statement)));
		// One welfare chip for each comma-separated tag in the seeded companyLables.
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.item_com_wel)).getChildCount());
		// The hidden badge stays gone for a public position.
		assertEquals(View.GONE, detail.findViewById(R.id.pos_statue).getVisibility());

		// edit the name through UpdatePosActivity
		detail.findViewById(R.id.pos_edit_view).performClick();
		Activity form = Launcher.next(1000);
		assertTrue(form instanceof UpdatePosActivity);
		assertEquals("1年以上", text(form, R.id.exp_xt));
		form.findViewById(R.id.pos_name_view).performClick();
		Activity input = Launcher.next(1000);
		((EditText) input.findViewById(R.id.resume_name)).setText("高中语文老师");
		input.findViewById(R.id.save).performClick();
		// The input's result goes back to the form, then the form saves, then the form's result
		// goes back to the detail screen, each in that order.
		Seeker.returnResult(form, input);
		form.findViewById(R.id.save).performClick();
		TestSupport.waitFor(form::isFinishing);
		Seeker.returnResult(detail, form);
		TestSupport.waitFor(() -> "高中语文老师".equals(text(detail, R.id.item_pos_name)));
		JSONObject saved = Positions.POSITIONS.get(posId);
		// Only the name changed; the rest are the published values, and posStatus 0 is the public
		// state.
		assertEquals("高中语文老师|100101|5|8|1|40|0100|0", String.join("|", saved.getString("postName"),
				saved.getString("postTypeId"), saved.getString("latestSalary"), saved.getString("highestSalary"),
				saved.getString("workYear"), saved.getString("degreeId"), saved.getString("cityId"),
				saved.getString("posStatus")));
		// The save also leaves an entry for this position in the server's publish history.
		TestSupport.waitFor(() -> Positions.PUBLISH_HISTORY.stream().anyMatch(h -> posId.equals(h.optString("posId"))));

		// back on the list, which reloads after the change
		detail.finish();
		// Pausing and resuming the kept list controller makes it reload, after which the first row
		// carries the new name.
		myPositions.pause().resume();
		TestSupport.waitFor(() -> Employer.rows(list).get(0).startsWith("高中语文老师: "));
		// The application-wide isUpdatePos flag must read false once the list has reloaded.
		assertFalse(WuerbaApplication.getInstance().isUpdatePos());
	}

	@Test
	public void sharesOnlyAPublicPosition() throws Exception {
		Employer.logIn();
		String shown = Employer.publish("语文老师");
		String hidden = Employer.publish("数学老师");
		// posStatus 1 is the hidden state, the same value the hide action in "my positions"
		// stores.
		HttpUtil.doPost("http://api.example/position/updatePosStatus.do", Arrays.<NameValuePair>asList(
				new BasicNameValuePair("userId", Seeker.id()), new BasicNameValuePair("posIds", hidden),
				new BasicNameValuePair("posStatus", "1")), null);

		Activity detail = open(hidden);
		// The hidden badge shows for the hidden position.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pos_statue).getVisibility());
		detail.findViewById(R.id.comm_top_bar_right_btn).performClick();
		assertEquals("公开的职位才可以分享", ShadowToast.getTextOfLatestToast());
		// For a hidden position the share button only shows a toast, and no share targets appear.
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.sina_share));

		detail = open(shown);
		detail.findViewById(R.id.comm_top_bar_right_btn).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.sina_share));
		// Sharing a public position writes "position" under preference key 28.
		assertEquals("position", SharedPreferencesKeeper.readInfomation(detail, 28));
	}

	/** Opens the position as a row of "my positions" does. */
	private static Activity open(String posId) throws Exception {
		// Carries only the posId extra, as a row of "my positions" does.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostEditActivity.class).putExtra("posId", posId);
		Activity detail = Launcher.start(intent);
		// The detail screen loads the position after it starts; an empty name means the load has
		// not arrived yet.
		TestSupport.waitFor(() -> !"".equals(text(detail, R.id.item_pos_name)));
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
