/*
 * Checks the resume preview built from a completed profile, and saving the profile photo.
 * Seeker.complete gets an avatar and four save calls, each a server path followed by field/value
 * pairs. The preview's texts, the child count of item_user_wel and the first row of each
 * experience list are compared as joined strings. Tapping the photo opens a viewer whose save
 * button must write into DCIM/Camera on external storage.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class SeeMyResumeActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The preview shows everything saved; the photo opens in PhotoPreview, which saves it to the device. */
	@Test
	public void showsTheSavedResumeAndSavesThePhoto() throws Exception {
		Activity main = Seeker.complete(new String[] { "avatar" },
				new String[] { "/resume/updateMyResume.do", "calling", "1", "callingName", "教育/培训",
						"secondJobIntentionId", "100201", "secondJobIntentionName", "语文教师" },
				new String[] { "/workExp/saveMyWorkExp.do", "companyName", "阳光幼儿园", "postName", "主班老师",
						"startTime", "2020", "endTime", "至今", "workDes", "带大班" },
				new String[] { "/education/saveEducation.do", "schoolName", "师范学院", "subjectName", "学前教育",
						"degreeName", "本科", "startTime", "2012", "endTime", "2016" },
				new String[] { "/project/saveMyProject.do", "projectName", "绘本课", "projectDes", "绘本课程设计",
						"startTime", "2021", "endTime", "2022" });
		Activity preview = Seeker.fromMe(main, R.id.my_resume_lay);
		int[] views = { R.id.user_name, R.id.current_status, R.id.invite_pos_txt, R.id.salary_txt, R.id.item_city,
				R.id.item_work_year, R.id.degree_txt, R.id.calling_text, R.id.self_txt };
		// Each text is followed by "|", so the expected line ends with one as well.
		StringBuilder shown = new StringBuilder();
		for (int id : views) {
			shown.append(Seeker.text(preview, id)).append("|");
		}
		assertEquals("张老师|已离职，可以随时到岗|幼儿园教师  语文教师|5K|北京|3年|本科|教育/培训|热爱教育|", shown.toString());
		assertEquals(2, ((ViewGroup) preview.findViewById(R.id.item_user_wel)).getChildCount());
		// This join adds only two "|"; the third, before 本科, comes from a text inside one of the
		// rows, because row() joins texts with spaces.
		assertEquals("阳光幼儿园 2020-至今 主班老师 带大班|师范学院 2012-2016 学前教育|本科|绘本课 2021-2022 绘本课程设计",
				row(preview, R.id.work_exp) + "|" + row(preview, R.id.edu_exp) + "|" + row(preview, R.id.pro_exp));

		// External storage is marked mounted before the photo is opened, so the save has somewhere
		// to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		preview.findViewById(R.id.user_img).performClick();
		Activity photo = Launcher.next(1000);
		// The viewer receives its image URL as the first entry of the "pathList" extra.
		String url = photo.getIntent().getStringArrayListExtra("pathList").get(0);
		// Save is tapped only after the application holds the cached photo for that URL.
		TestSupport.waitFor(() -> WuerbaApplication.getInstance().getTempCachedPhoto(url) != null);
		photo.findViewById(R.id.save_photo).performClick();
		assertEquals("图片已保存到/DCIM/Camera/目录下", ShadowToast.getTextOfLatestToast());
		// At least one file must now be in DCIM/Camera under the external storage directory.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list().length > 0);
	}

	/** The texts of the first row of an experience list. */
	private static String row(Activity screen, int list) {
		// Only the first row is read, so the list must have at least one child.
		ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(list)).getChildAt(0);
		StringBuilder texts = new StringBuilder();
		for (int id : new int[] { R.id.title, R.id.time, R.id.small_title, R.id.detail }) {
			TextView text = row.findViewById(id);
			// Hidden texts are skipped, so a row yields three or four parts, with a space between
			// parts and none before the first.
			if (text.getVisibility() == View.VISIBLE) {
				texts.append(texts.length() == 0 ? "" : " ").append(text.getText());
			}
		}
		return texts.toString();
	}
}
