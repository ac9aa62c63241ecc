/*
 * Edits every row of the resume editing screen opened from the preview and checks the server's
 * stored resume, then reopens the screen to check the rows are shown from the saved data. Each row
 * saves on its own. The two job-sort picks are awaited one at a time by their "保存成功" toast. The
 * city and tag screens give their results back to the editing screen through Seeker.returnResult.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Resumes;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class MyResumeActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** "修改简历" from the preview: each row saved at once, and shown again when the screen is reopened. */
	@Test
	public void editsTheResumeRowByRow() throws Exception {
		Activity preview = Seeker.fromMe(Seeker.complete(), R.id.my_resume_lay);
		preview.findViewById(R.id.editresume).performClick();
		Activity screen = Launcher.next(1000);
		// The object the server updates, so the wait near the end can poll it as the saves land.
		JSONObject resume = Resumes.RESUMES.get(Seeker.id());

		// Each pick gives the row and two list indexes; {wish_position_lay, 0, 1} saves 早教老师 and
		// {wish_position2_lay, 1, 0} saves 语文教师, as the final check expects.
		for (int[] pick : new int[][] { { R.id.wish_position_lay, 0, 1 }, { R.id.wish_position2_lay, 1, 0 } }) {
			Seeker.jobSort(screen, pick[0], pick[1], pick[2]);
			TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
			// Cleared so that the next pick's wait can be met only by its own toast.
			ShadowToast.reset();
		}
		// The profession row opens a popup list; item 1 is chosen and saved as 互联网.
		screen.findViewById(R.id.wish_profession_lay).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		// Wheel rows are moved by the given number of steps, negative ones going back, e.g. degree
		// -1 ends at 大专 and work years -2 at 1年.
		Seeker.wheel(screen, R.id.wish_salary_lay, 8);
		Seeker.wheel(screen, R.id.current_status_lay, 2);
		Seeker.wheel(screen, R.id.degree_lay, -1);
		Seeker.wheel(screen, R.id.work_year_lay, -2);
		for (int row : new int[] { R.id.work_city_lay, R.id.work_city2_lay }) {
			screen.findViewById(row).performClick();
			Activity cities = Launcher.next(1000);
			((ListView) cities.findViewById(R.id.listview)).performItemClick(null, row == R.id.work_city_lay ? 2 : 3, 0);
			TestSupport.waitFor(cities::isFinishing);
			Seeker.returnResult(screen, cities);
		}
		screen.findViewById(R.id.my_bright_lay).performClick();
		Activity tags = Launcher.next(1000);
		ViewGroup chips = tags.findViewById(R.id.wel);
		// Tags load from the server, so more than two chips must be present before chip 4 is
		// tapped.
		TestSupport.waitFor(() -> chips.getChildCount() > 2);
		chips.getChildAt(4).findViewById(R.id.text_left_title).performClick();
		tags.findViewById(R.id.save).performClick();
		TestSupport.waitFor(tags::isFinishing);
		Seeker.returnResult(screen, tags);
		// The row shows the number of chosen tags.
		assertEquals("3个标签", Seeker.text(screen, R.id.my_bright));
		screen.findViewById(R.id.self_info_lay).performClick();
		Seeker.input(screen, "爱孩子，有耐心");

		// The last saves are asynchronous; the fields are compared only after work years reaches
		// "1".
		TestSupport.waitFor(() -> "1".equals(resume.optString("userWorkYear")));
		assertEquals("早教老师|语文教师|互联网|8|3|大专|" + Seeker.text(screen, R.id.work_city) + "|"
				+ Seeker.text(screen, R.id.work_city2) + "|认真负责,善于沟通,英语流利|爱孩子，有耐心", Seeker.fields(resume,
				"jobIntentionTypeName", "secondJobIntentionName", "callingName", "expectSalary", "workStatusId",
				"degreeName", "cityName", "secondCityName", "selfLable", "highLightDes"));

		// The screen is closed and reopened from the preview, so the rows below must come from
		// saved data, not from the earlier screen.
		screen.finish();
		preview.findViewById(R.id.editresume).performClick();
		Activity again = Launcher.next(1000);
		StringBuilder shown = new StringBuilder();
		for (int row : new int[] { R.id.wish_position, R.id.wish_position2, R.id.wish_profession, R.id.wish_salary,
				R.id.degree, R.id.work_year, R.id.current_status }) {
			shown.append(Seeker.text(again, row)).append("|");
		}
		// Stored values come back as labels: salary 8 as 8k, status 3 as 在职，考虑更好机会, work years 1
		// as 1年.
		assertEquals("早教老师|语文教师|互联网|8k|大专|1年|在职，考虑更好机会|", shown.toString());
	}
}
