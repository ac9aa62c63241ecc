/*
 * Exercises the resume's work, education and project lists in turn, starting from the resume
 * preview. KINDS gives, per kind, the preview's add row and list link and the editor's rows.
 * STORED gives the server field names for the same kind at indexes 2k and 2k+1, so both arrays
 * must keep the same order. Each round adds one entry from the preview and one from the list
 * screen, checks their order, edits the first, deletes the second, and checks what the server
 * kept. fill and rows work on the screens that Launcher.next hands back.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Year;

import standin.Resumes;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class ExperienceTest {

	/** Per kind: the preview's add row and list link, then the editor's text rows (the first is the name). */
	private static final int[][] KINDS = { { R.id.add_work_view, R.id.work_txt, R.id.company_name_lay, R.id.work_content_lay },
			{ R.id.add_edu_view, R.id.edu_txt, R.id.school_name_lay, R.id.major_name_lay },
			{ R.id.add_pro_view, R.id.pro_txt, R.id.pro_name_lay, R.id.pro_description_lay, R.id.pro_duty_lay } };
	/**
	 * Pairs of the resume's list field and its entry-name field, in KINDS order: index 2k is the
	 * list and 2k+1 the name.
	 */
	private static final String[] STORED = { "myWorkExpList", "companyName", "myEducationList", "schoolName",
			"myProjectList", "projectName" };

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** Work, education (its degree from the app's own list) and projects: each added twice, listed newest first, one edited, the other deleted. */
	@Test
	public void addsEditsAndDeletesEachKind() throws Exception {
		// Seeker.complete gives an account with a finished resume, and the preview is reached from
		// it through the resume row.
		Activity preview = Seeker.fromMe(Seeker.complete(), R.id.my_resume_lay);
		// Year ranges are set relative to the current year, so the expected times are computed
		// from it rather than fixed.
		int now = Year.now().getValue();
		for (int k = 0; k < 3; k++) {
			int[] kind = KINDS[k];
			preview.findViewById(kind[0]).performClick();
			fill(kind, "旧" + k, 5);
			Seeker.backTo(preview);
			preview.findViewById(kind[1]).performClick();
			Activity list = Launcher.next(1000);
			// The list screen's add button carries the work id for every kind.
			list.findViewById(R.id.add_work_view).performClick();
			fill(kind, "新" + k, 2);
			Seeker.backTo(list);
			// Rows read "name start-至今" joined by "|"; the entry started two years back must come
			// before the one started five years back.
			assertEquals("新" + k + " " + (now - 2) + "-至今|旧" + k + " " + (now - 5) + "-至今", rows(list));

			((ViewGroup) list.findViewById(R.id.work_exp)).getChildAt(0).performClick();
			Activity editor = Launcher.next(1000);
			editor.findViewById(kind[2]).performClick();
			Seeker.input(editor, "改" + k);
			editor.findViewById(R.id.save).performClick();
			TestSupport.waitFor(editor::isFinishing);
			Seeker.backTo(list);
			((ViewGroup) list.findViewById(R.id.work_exp)).getChildAt(1).performClick();
			editor = Launcher.next(1000);
			editor.findViewById(R.id.delete).performClick();
			TestSupport.waitFor(editor::isFinishing);
			Seeker.backTo(list);
			assertEquals("改" + k + " " + (now - 2) + "-至今", rows(list));
			// The server's resume must keep just the edited entry, under the field names STORED
			// gives for this kind.
			JSONArray stored = Resumes.RESUMES.get(Seeker.id()).getJSONArray(STORED[2 * k]);
			assertEquals(1, stored.length());
			assertEquals("改" + k, stored.getJSONObject(0).getString(STORED[2 * k + 1]));
			// Only education stores a degree, the one picked in fill; work and projects must yield
			// an empty degreeName.
			assertEquals(k == 1 ? "初中" : "", stored.getJSONObject(0).optString("degreeName"));
		}
	}

	/** Fills the editor just started: its text rows, the work's position type or the degree, the years; saves. */
	private static void fill(int[] kind, String name, int yearsBack) throws Exception {
		// Takes the editor that the preceding click started.
		Activity editor = Launcher.next(1000);
		// Editor rows start at index 2 of the kind; the first of them gets the entry's name, the
		// rest a fixed text.
		for (int i = 2; i < kind.length; i++) {
			editor.findViewById(kind[i]).performClick();
			Seeker.input(editor, i == 2 ? name : "内容");
		}
		// Work needs a position type and education a degree; the degree dialog is saved as it
		// opens.
		if (kind[2] == R.id.company_name_lay) {
			Seeker.jobSort(editor, R.id.pos_type_lay, 0, 0);
		} else if (kind[2] == R.id.school_name_lay) {
			editor.findViewById(R.id.edu_background_lay).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		}
		// The year dialog's start wheel is moved yearsBack steps, e.g. 5 gives a start of now - 5;
		// the end is left as it is and lists as 至今.
		editor.findViewById(R.id.start_end_time_lay).performClick();
		Dialog years = ShadowDialog.getLatestDialog();
		Seeker.spin(years.findViewById(R.id.low_txt), yearsBack);
		years.findViewById(R.id.save).performClick();
		editor.findViewById(R.id.save).performClick();
		// Finishing is awaited so that the next step sees the saved entry.
		TestSupport.waitFor(editor::isFinishing);
	}

	/** The list screen's rows: "name time|...". */
	private static String rows(Activity list) {
		// Each row holds a name and a time view; the result reads e.g. "新0 (now-2)-至今|旧0
		// (now-5)-至今".
		ViewGroup rows = list.findViewById(R.id.work_exp);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = rows.getChildAt(i).findViewById(R.id.name);
			TextView time = rows.getChildAt(i).findViewById(R.id.time);
			shown.append(i == 0 ? "" : "|").append(name.getText()).append(" ").append(time.getText());
		}
		return shown.toString();
	}
}
