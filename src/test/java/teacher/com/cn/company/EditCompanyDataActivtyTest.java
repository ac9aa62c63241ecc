/*
 * Drives the company-data edit screen end to end against the test server. An employer whose
 * company set-up is already saved opens the screen from the "Me" tab. The test then edits each
 * text field through its own input screen, adds a tag, picks a scale and an industry, and uploads
 * an album photo. Each sub-screen is taken with Launcher.next, and its result is handed back with
 * Seeker.returnResult, as onActivityResult would deliver it. Every step runs on one screen
 * instance, so the final checks of the stored record and of a freshly opened screen depend on all
 * earlier saves.
 */
package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Companies;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class EditCompanyDataActivtyTest {

	@Before
	public void setUp() throws Exception {
		// The server must be up before NewEmployer.withCompany posts the company set-up and logs
		// in.
		TestSupport.startServer();
	}

	@Test
	public void editsEachFieldSavedAtOnceAndShownAgain() throws Exception {
		Activity main = NewEmployer.withCompany();
		main.findViewById(R.id.tab_three_view).performClick();
		// open() clicks data_basic_lay inside this tab, so the tab's content must be shown first;
		// the null check comes before text() because text() would fail on a missing view.
		TestSupport.waitFor(() -> main.findViewById(R.id.basic_text) != null && !text(main, R.id.basic_text).isEmpty());
		// The controller is kept, not just the activity, so the screen can later be paused and
		// resumed to make it refresh its tag count.
		ActivityController<EditCompanyDataActivty> screen = open(main);
		Activity edit = screen.get();
		// The short name saved by withCompany's first step.
		assertEquals("阳光幼儿园", text(edit, R.id.company_for_short));

		// an emptied field is refused
		edit.findViewById(R.id.company_for_short_lay).performClick();
		// The text is set to a single space, so the refusal also covers a value that is only
		// whitespace.
		Activity input = Launcher.next(1000);
		((EditText) input.findViewById(R.id.resume_name)).setText(" ");
		input.findViewById(R.id.save).performClick();
		// The toast shows the save was refused; the loop below opens a fresh input screen for each
		// field.
		assertEquals("公司简称不能为空", ShadowToast.getTextOfLatestToast());

		// Each row holds the layout to click on the edit screen, the EditText id in the input
		// screen it opens (resume_name or resume_name2, depending on the field), and the value to
		// enter. The short-name row also replaces the value refused above.
		Object[][] fields = { { R.id.name_lay, R.id.resume_name, "李四" }, { R.id.weixin_lay, R.id.resume_name, "lisi01" },
				{ R.id.company_position_lay, R.id.resume_name2, "副园长" }, { R.id.company_for_short_lay, R.id.resume_name, "阳光双语幼儿园" },
				{ R.id.company_full_name_lay, R.id.resume_name, "阳光市双语幼儿园" }, { R.id.company_website_lay, R.id.resume_name2, "www.sun2.example" },
				{ R.id.company_address_lay, R.id.resume_name2, "阳光路2号" }, { R.id.com_desc_lay, R.id.resume_name2, "一所双语幼儿园" } };
		for (Object[] f : fields) {
			edit.findViewById((Integer) f[0]).performClick();
			Activity field = Launcher.next(1000);
			((EditText) field.findViewById((Integer) f[1])).setText((String) f[2]);
			field.findViewById(R.id.save).performClick();
			// Waits for the input screen to finish after its save, then passes its result to the
			// edit screen before the next field is opened.
			TestSupport.waitFor(field::isFinishing);
			Seeker.returnResult(edit, field);
		}

		// tags: one more of one's own
		edit.findViewById(R.id.company_bright_lay).performClick();
		Activity tags = Launcher.next(1000);
		ViewGroup wel = (ViewGroup) tags.findViewById(R.id.wel);
		TestSupport.waitFor(() -> wel.getChildCount() > 0);
		// The last chip in the tag grid opens a screen for a tag of one's own.
		wel.getChildAt(wel.getChildCount() - 1).findViewById(R.id.text_left_title).performClick();
		Activity add = Launcher.next(1000);
		((EditText) add.findViewById(R.id.resume_name)).setText("环境优美");
		// This screen confirms with its top bar's right button rather than a save button.
		add.findViewById(R.id.comm_top_bar_right_btn).performClick();
		Seeker.returnResult(tags, add);
		tags.findViewById(R.id.save).performClick();
		TestSupport.waitFor(tags::isFinishing);
		// After a pause and resume the count reads three: the two tags saved at set-up plus the
		// new one.
		screen.pause().resume();
		assertEquals("3个标签", text(edit, R.id.company_bright));

		// the scale wheel and the industry popup
		edit.findViewById(R.id.company_scale_lay).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		// Seeker.spin moves the wheel's list three steps, and the label checked below is the one
		// left selected.
		Seeker.spin(wheel.findViewById(R.id.dialog_content_listview), 3);
		wheel.findViewById(R.id.save).performClick();
		// Polled rather than read at once, since the label may not change right after the click.
		TestSupport.waitFor(() -> "500-2000人".equals(text(edit, R.id.company_scale)));
		edit.findViewById(R.id.company_profession_lay).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		// The industry list comes as a popup window rather than a dialog; item 1 is clicked, and
		// the success toast confirms the change.
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		// the photo from the album
		String photo = TestSupport.account(mobile(edit)).getString("userPhoto");
		edit.findViewById(R.id.headpic_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.from_album_btn).performClick();
		// Plays the album: writes a small PNG where the request's EXTRA_OUTPUT points and returns
		// RESULT_OK to the edit screen.
		NewEmployer.takePhoto(edit);
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Checks only that the stored photo changed, not what it became.
		assertTrue(!photo.equals(TestSupport.account(mobile(edit)).getString("userPhoto")));

		// The company record as the test server holds it, keyed by the logged-in user's id.
		JSONObject saved = Companies.COMPANIES.get(Seeker.id());
		// The fields are joined in order: position, short and full name, web page, address,
		// introduction, then the tags with the new one after the two from set-up, then scale,
		// industry code and industry name from the wheel and popup. Name and WeChat are not in
		// this record; the reopened screen checks them.
		assertEquals("副园长|阳光双语幼儿园|阳光市双语幼儿园|www.sun2.example|阳光路2号|一所双语幼儿园|五险一金,寒暑假,环境优美|5|2|互联网",
				String.join("|", saved.getString("companyUserPosition"), saved.getString("companyShortName"),
						saved.getString("companyLongName"), saved.getString("companyWebPage"),
						saved.getString("companyAddress"), saved.getString("companyIntroduce"),
						saved.getString("companyLables"), saved.getString("companyScale"), saved.getString("calling"),
						saved.getString("callingName")));

		// reopened, the screen shows what was saved
		edit.finish();
		// A new controller built through the same row click, so the values come from a fresh load
		// rather than the finished screen's state.
		Activity again = open(main).get();
		assertEquals("李四|lisi01|副园长|阳光双语幼儿园|阳光市双语幼儿园|www.sun2.example|阳光路2号|3个标签|500-2000人|互联网",
				String.join("|", text(again, R.id.name), text(again, R.id.weixin), text(again, R.id.company_position),
						text(again, R.id.company_for_short), text(again, R.id.company_full_name),
						text(again, R.id.company_website), text(again, R.id.company_address),
						text(again, R.id.company_bright), text(again, R.id.company_scale),
						text(again, R.id.company_profession)));
	}

	/**
	 * Precondition: main is showing the "Me" tab. The edit screen is built from the intent the row
	 * click started, and setup() takes it through create, start and resume.
	 */
	private static ActivityController<EditCompanyDataActivty> open(Activity main) throws Exception {
		main.findViewById(R.id.data_basic_lay).performClick();
		return Robolectric.buildActivity(EditCompanyDataActivty.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
	}

	private static String mobile(Activity activity) {
		// The mobile the account was registered with, read from shared preferences, used to look
		// the account up on the test server.
		return SharedPreferencesKeeper.readInfomation(activity, 18);
	}

	private static String text(Activity activity, int id) {
		// Throws a NullPointerException when the view is absent, so callers that may run before
		// the view exists check for null first.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
