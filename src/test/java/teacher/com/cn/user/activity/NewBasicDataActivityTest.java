package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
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

import standin.Resumes;
import standin.Users;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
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
		assertTrue(wizard instanceof NewBasicDataActivity);
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		View page1 = wizard.findViewById(R.id.layout1);
		page1.findViewById(R.id.nextBtn).performClick();
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) page1.findViewById(R.id.name)).setText("张老师");
		wheel(wizard, R.id.sex_lay, -1);
		page1.findViewById(R.id.nextBtn).performClick();
		View page2 = wizard.findViewById(R.id.layout2);
		TestSupport.waitFor(() -> page2.getVisibility() == View.VISIBLE);
		JSONObject resume = Resumes.RESUMES.get(Seeker.id());
		assertEquals("张老师|2", resume.getString("userName") + "|" + resume.getString("userSexId"));

		jobSort(wizard, R.id.wish_position_lay, 1);
		jobSort(wizard, R.id.wish_position2_lay, 0);
		wizard.findViewById(R.id.wish_city_lay).performClick();
		Activity cities = Launcher.next(1000);
		((ListView) cities.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		Seeker.returnResult(wizard, cities);
		wizard.findViewById(R.id.wish_profession_lay).performClick();
		ListView callings = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		callings.performItemClick(null, 0, 0);
		wheel(wizard, R.id.wish_salary_lay, 5);
		page2.findViewById(R.id.nextBtn).performClick();
		View page3 = wizard.findViewById(R.id.layout3);
		TestSupport.waitFor(() -> page3.getVisibility() == View.VISIBLE);
		assertEquals("早教老师|幼儿园教师|5|1|" + Seeker.text(wizard, R.id.wish_city), String.join("|",
				resume.getString("jobIntentionTypeName"), resume.getString("secondJobIntentionName"),
				resume.getString("expectSalary"), resume.getString("calling"), resume.getString("cityName")));

		wheel(wizard, R.id.edu_background_lay, 5);
		wheel(wizard, R.id.year_of_work_lay, 3);
		wheel(wizard, R.id.current_status_lay, 0);
		wizard.findViewById(R.id.my_bright_lay).performClick();
		Activity tags = Launcher.next(1000);
		ViewGroup chips = tags.findViewById(R.id.wel);
		TestSupport.waitFor(() -> chips.getChildCount() > 2);
		chips.getChildAt(0).findViewById(R.id.text_left_title).performClick();
		chips.getChildAt(2).findViewById(R.id.text_left_title).performClick();
		tags.findViewById(R.id.save).performClick();
		Seeker.returnResult(wizard, tags);
		assertEquals("2个标签", Seeker.text(wizard, R.id.my_bright));
		wizard.findViewById(R.id.self_info_lay).performClick();
		Seeker.input(wizard, "十年幼教经验");
		page3.findViewById(R.id.nextBtn).performClick();
		View page4 = wizard.findViewById(R.id.layout4);
		TestSupport.waitFor(() -> page4.getVisibility() == View.VISIBLE);
		assertEquals("本科|3|1|教师资格证,认真负责|十年幼教经验", String.join("|", resume.getString("degreeName"),
				resume.getString("userWorkYear"), resume.getString("workStatusId"), resume.getString("selfLable"),
				resume.getString("highLightDes")));
		assertEquals(100, Users.USERS.get(Seeker.id()).getInt("resumePer"));

		((EditText) page4.findViewById(R.id.company_name)).setText("阳光幼儿园");
		((EditText) page4.findViewById(R.id.department)).setText("教学部");
		((EditText) page4.findViewById(R.id.position_name)).setText("主班老师");
		jobSort(wizard, R.id.company_position_lay, 0);
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the year wheel counts back from today
		wizard.findViewById(R.id.start_end_time_lay).performClick();
		Dialog years = ShadowDialog.getLatestDialog();
		Seeker.spin(years.findViewById(R.id.low_txt), 3);
		years.findViewById(R.id.save).performClick();
		page4.findViewById(R.id.nextBtn).performClick();
		TestSupport.waitFor(() -> resume.optJSONArray("myWorkExpList").length() == 1);
		assertTrue(Launcher.next(1000) instanceof MainActivity);
		JSONObject work = resume.getJSONArray("myWorkExpList").getJSONObject(0);
		assertEquals("阳光幼儿园|幼儿园教师|主班老师|" + (java.time.Year.now().getValue() - 3) + "|至今", String.join("|",
				work.getString("companyName"), work.getString("posIdName"), work.getString("postName"),
				work.getString("startTime"), work.getString("endTime")));
	}

	/** Opens a wheel from the row, turns it by the rows and keeps the choice. */
	private static void wheel(Activity screen, int row, int rows) {
		screen.findViewById(row).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		Seeker.spin(wheel.findViewById(R.id.dialog_content_listview), rows);
		wheel.findViewById(R.id.save).performClick();
	}

	/** Picks the job sort chip from the first section of the job-sort popup the row opens. */
	private static void jobSort(Activity screen, int row, int chip) {
		screen.findViewById(row).performClick();
		ListView sections = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		View section = sections.getAdapter().getView(0, null, sections);
		((ViewGroup) section.findViewById(R.id.wel)).getChildAt(chip).findViewById(R.id.text_left_title).performClick();
	}
}
