package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Companies;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.TwoChoiceActivity;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.activity.AddTagActivity;

@RunWith(RobolectricTestRunner.class)
public class CompanyBasicDataActivtyTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void setsUpTheCompanyInThreeStepsThenTheFirstPosition() throws Exception {
		String mobile = NewEmployer.start();
		Activity choice = TestSupport.logIn(mobile);
		assertTrue(choice instanceof TwoChoiceActivity);
		choice.findViewById(R.id.version_company).performClick();
		Activity form = Launcher.next(1000);
		assertTrue(form instanceof CompanyBasicDataActivty);

		// step 1: the photo from the album, then contact name, position and short name
		form.findViewById(R.id.headpic_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.from_album_btn).performClick();
		NewEmployer.takePhoto(form);
		// The upload finishes asynchronously, so the success toast is awaited before moving on.
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		form.findViewById(R.id.nextBtn_one).performClick();
		// With the name still empty, Next only shows this toast and page one stays.
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.name)).setText("张三");
		((EditText) form.findViewById(R.id.company_position)).setText("园长");
		((EditText) form.findViewById(R.id.company_for_short)).setText("阳光幼儿园");
		form.findViewById(R.id.nextBtn_one).performClick();
		// Page two appears asynchronously after Next, so its visibility is polled, not asserted.
		TestSupport.waitFor(() -> form.findViewById(R.id.com_basic_ui_two).getVisibility() == View.VISIBLE);

		// step 2: industry, scale, highlight tags (two of the list and one of one's own)
		form.findViewById(R.id.company_profession_lay).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		form.findViewById(R.id.company_scale_lay).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		// The wheel is moved to position 2; the saved record below expects companyScale "3" from
		// it, and industry row 0 expects "教育/培训" with code "1".
		Seeker.spin(wheel.findViewById(R.id.dialog_content_listview), 2);
		wheel.findViewById(R.id.save).performClick();
		form.findViewById(R.id.company_bright_lay).performClick();
		Activity tags = Launcher.next(1000);
		ViewGroup wel = (ViewGroup) tags.findViewById(R.id.wel);
		TestSupport.waitFor(() -> wel.getChildCount() > 0);
		// Rows 0 and 2 are list tags; the record expects them as "五险一金,寒暑假". The last child opens
		// AddTagActivity for a tag of one's own.
		tag(wel, 0);
		tag(wel, 2);
		tag(wel, wel.getChildCount() - 1);
		Activity add = Launcher.next(1000);
		assertTrue(add instanceof AddTagActivity);
		((EditText) add.findViewById(R.id.resume_name)).setText("环境优美");
		add.findViewById(R.id.comm_top_bar_right_btn).performClick();
		// Results pass back in nesting order: add-tag to the tag screen, then the tag screen to
		// the form, which then counts three tags.
		Seeker.returnResult(tags, add);
		tags.findViewById(R.id.save).performClick();
		Seeker.returnResult(form, tags);
		assertEquals("3个标签", ((TextView) form.findViewById(R.id.company_bright)).getText().toString());
		form.findViewById(R.id.nextBtn_two).performClick();
		TestSupport.waitFor(() -> form.findViewById(R.id.com_basic_ui_three).getVisibility() == View.VISIBLE);

		// step 3: full name, website, address, introduction
		input(form, R.id.company_full_name_lay, R.id.resume_name, "阳光市第一幼儿园");
		input(form, R.id.company_website_lay, R.id.resume_name2, "www.sun.example");
		input(form, R.id.company_address_lay, R.id.resume_name2, "阳光路1号");
		input(form, R.id.com_desc_lay, R.id.resume_name2, "一所公办幼儿园");
		// Saving must finish both the form and the role choice that opened it.
		form.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitFor(form::isFinishing);
		assertTrue(choice.isFinishing());

		JSONObject saved = Companies.COMPANIES.get(Seeker.id());
		// The ten fields are joined into one string so a mismatch shows all of them at once.
		assertEquals("园长|阳光幼儿园|教育/培训|1|3|五险一金,寒暑假,环境优美|阳光市第一幼儿园|www.sun.example|阳光路1号|一所公办幼儿园",
				String.join("|", saved.getString("companyUserPosition"), saved.getString("companyShortName"),
						saved.getString("callingName"), saved.getString("calling"), saved.getString("companyScale"),
						saved.getString("companyLables"), saved.getString("companyLongName"),
						saved.getString("companyWebPage"), saved.getString("companyAddress"),
						saved.getString("companyIntroduce")));
		JSONObject account = TestSupport.account(mobile);
		// Saving the form also marks the company complete on the account, with the step-one name
		// and the album photo's upload path.
		assertEquals(100, account.getInt("companyPer"));
		assertEquals("张三", account.getString("userName"));
		assertTrue(account.getString("userPhoto").startsWith("upload/userHead/"));

		// the first position, which leads to the employer's home when left
		Activity first = Launcher.next(1000);
		assertTrue(first instanceof UpdatePosActivity);
		// The notice is shown on this first position screen; leaving it opens the company home.
		assertEquals(View.VISIBLE, first.findViewById(R.id.notice).getVisibility());
		first.findViewById(R.id.comm_top_bar_left_btn).performClick();
		assertTrue(Launcher.next(1000) instanceof CompanyMainActivity);
	}

	@Test
	public void leavingAfterTheFirstStepOpensTheSetUpAgain() throws Exception {
		Activity choice = TestSupport.logIn(NewEmployer.start());
		choice.findViewById(R.id.version_company).performClick();
		Activity form = Launcher.next(1000);
		((EditText) form.findViewById(R.id.name)).setText("张三");
		((EditText) form.findViewById(R.id.company_position)).setText("园长");
		((EditText) form.findViewById(R.id.company_for_short)).setText("阳光幼儿园");
		form.findViewById(R.id.nextBtn_one).performClick();
		TestSupport.waitFor(() -> form.findViewById(R.id.com_basic_ui_two).getVisibility() == View.VISIBLE);
		// The first press only returns to page one; the second leaves the form.
		form.findViewById(R.id.comm_top_bar_left_btn).performClick(); // back to step 1
		form.findViewById(R.id.comm_top_bar_left_btn).performClick(); // and out
		assertTrue(form.isFinishing());

		// Only page one was saved, so the company data is not complete and the role leads to the
		// set-up again, not to the home.
		choice.findViewById(R.id.version_company).performClick();
		assertTrue(Launcher.next(1000) instanceof CompanyBasicDataActivty);
	}

	/**
	 * Taps the title view inside the given tag entry.
	 */
	private static void tag(ViewGroup wel, int index) {
		wel.getChildAt(index).findViewById(R.id.text_left_title).performClick();
	}

	/** Opens a field's company.EditInputActivity, types the text, saves, and hands the result back. */
	private static void input(Activity form, int field, int edit, String value) throws Exception {
		form.findViewById(field).performClick();
		Activity input = Launcher.next(1000);
		((EditText) input.findViewById(edit)).setText(value);
		input.findViewById(R.id.save).performClick();
		Seeker.returnResult(form, input);
	}
}
