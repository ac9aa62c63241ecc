/*
 * Walks the set-up that follows choosing the job-seeker role through its four pages, each page
 * being saved to the server as the next one shows. Page one refuses an empty name, then an empty
 * sex, before letting the user on. Pages two and three fill the wish and education rows, with the
 * city and tag screens answered through Seeker.returnResult. Page four adds a first work entry and
 * ends on MainActivity. Between pages the server's resume and the local completion value in
 * preference slot 22 are checked; the value moves from "0" to "100" once page three is saved.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Year;

import standin.Resumes;
import standin.Users;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class NewBasicDataActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The set-up after choosing the job-seeker role: four pages, each saved, ending in MainActivity. */
	@Test
	public void setsUpTheResumePageByPage() throws Exception {
		Activity wizard = Seeker.choose();
		// The dialog shown as the wizard opens must close before page one is used.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		View page1 = wizard.findViewById(R.id.layout1);
		page1.findViewById(R.id.nextBtn).performClick();
		// The name is checked before sex, and the toast is read right after the click.
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) page1.findViewById(R.id.name)).setText("张老师");
		page1.findViewById(R.id.nextBtn).performClick();
		assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());
		Seeker.wheel(wizard, R.id.sex_lay, 1); // from 男 (nothing saved yet) to 女
		// next clicks page one's button and waits for page two to show; page one's values are
		// saved by then.
		View page2 = next(page1, wizard.findViewById(R.id.layout2));
		JSONObject resume = Resumes.RESUMES.get(Seeker.id());
		// Sex is stored as id 2 for 女, the wheel having moved one step from 男.
		assertEquals("张老师|2", Seeker.fields(resume, "userName", "userSexId"));
		assertEquals("0", SharedPreferencesKeeper.readInfomation(wizard, 22)); // not complete yet

		Seeker.jobSort(wizard, R.id.wish_position_lay, 0, 1);
		Seeker.jobSort(wizard, R.id.wish_position2_lay, 0, 0);
		wizard.findViewById(R.id.wish_city_lay).performClick();
		Activity cities = Launcher.next(1000);
		((ListView) cities.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		// The city screen's pick is handed back to the wizard, whose shown city name is used in
		// the check below.
		Seeker.returnResult(wizard, cities);
		wizard.findViewById(R.id.wish_profession_lay).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Seeker.wheel(wizard, R.id.wish_salary_lay, 5);
		View page3 = next(page2, wizard.findViewById(R.id.layout3));
		// Salary moved 5 steps stores expectSalary 5, and popup item 0 stores calling 1.
		assertEquals("早教老师|幼儿园教师|5|1|" + Seeker.text(wizard, R.id.wish_city), Seeker.fields(resume,
				"jobIntentionTypeName", "secondJobIntentionName", "expectSalary", "calling", "cityName"));

		Seeker.wheel(wizard, R.id.edu_background_lay, 5);
		Seeker.wheel(wizard, R.id.year_of_work_lay, 3);
		Seeker.wheel(wizard, R.id.current_status_lay, 0);
		wizard.findViewById(R.id.my_bright_lay).performClick();
		Activity tags = Launcher.next(1000);
		ViewGroup chips = tags.findViewById(R.id.wel);
		// Tags arrive from the server; chips 0 and 2 then give 教师资格证 and 认真负责, in that order.
		TestSupport.waitFor(() -> chips.getChildCount() > 2);
		chips.getChildAt(0).findViewById(R.id.text_left_title).performClick();
		chips.getChildAt(2).findViewById(R.id.text_left_title).performClick();
		tags.findViewById(R.id.save).performClick();
		Seeker.returnResult(wizard, tags);
		assertEquals("2个标签", Seeker.text(wizard, R.id.my_bright));
		wizard.findViewById(R.id.self_info_lay).performClick();
		Seeker.input(wizard, "十年幼教经验");
		// Saving page three completes the resume: the server's resumePer and local slot 22 must
		// both reach 100.
		View page4 = next(page3, wizard.findViewById(R.id.layout4));
		assertEquals("本科|3|1|教师资格证,认真负责|十年幼教经验", Seeker.fields(resume, "degreeName", "userWorkYear",
				"workStatusId", "selfLable", "highLightDes"));
		assertEquals(100, Users.USERS.get(Seeker.id()).getInt("resumePer"));
		assertEquals("100", SharedPreferencesKeeper.readInfomation(wizard, 22));

		((EditText) page4.findViewById(R.id.company_name)).setText("阳光幼儿园");
		((EditText) page4.findViewById(R.id.department)).setText("教学部");
		((EditText) page4.findViewById(R.id.position_name)).setText("主班老师");
		// The first type of the first group is stored as posIdName 幼儿园教师.
		Seeker.jobSort(wizard, R.id.company_position_lay, 0, 0);
		wizard.findViewById(R.id.start_end_time_lay).performClick();
		Dialog years = ShadowDialog.getLatestDialog();
		// The start year is moved three steps back, so startTime is now - 3; the end stays 至今.
		Seeker.spin(years.findViewById(R.id.low_txt), 3);
		years.findViewById(R.id.save).performClick();
		page4.findViewById(R.id.nextBtn).performClick();
		// The work entry is saved asynchronously; MainActivity is checked only once the entry is
		// stored.
		TestSupport.waitFor(() -> resume.optJSONArray("myWorkExpList").length() == 1);
		assertTrue(Launcher.next(1000) instanceof MainActivity);
		assertEquals("阳光幼儿园|幼儿园教师|主班老师|" + (Year.now().getValue() - 3) + "|至今", Seeker.fields(
				resume.getJSONArray("myWorkExpList").getJSONObject(0), "companyName", "posIdName", "postName", "startTime", "endTime"));
	}

	/** Goes on from the page; returns the next page once it shows. */
	private static View next(View page, View next) throws Exception {
		// The next page's view becoming VISIBLE is taken as the sign that the current page was
		// accepted and saved.
		page.findViewById(R.id.nextBtn).performClick();
		TestSupport.waitFor(() -> next.getVisibility() == View.VISIBLE);
		return next;
	}
}
