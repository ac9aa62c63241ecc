package teacher.com.cn.company;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Seekers;

/** Job seekers whose resumes employers find, saved through the requests the seeker's screens send. */
final class Candidate {

	private Candidate() {
	}

	/**
	 * Registers a seeker and saves the resume as BasicDataActivity does: a kindergarten teacher in Beijing,
	 * 6k, 2 years, 本科, unless the name/value pairs say otherwise; returns the seeker's userId.
	 */
	static String save(String... pairs) throws Exception {
		// Registers a fresh account and reads its userId from the server's record.
		String userId = TestSupport.account(TestSupport.newAccount()).getString("userId");
		// pairs are appended after these defaults. Overriding a field therefore sends its name
		// twice, default first. pairs must alternate name and value.
		String[] fields = { "userId", userId, "userName", "王老师", "userSexId", "2", "userDegreeId", "50",
				"degreeName", "本科", "userWorkYear", "2", "expectSalary", "6", "jobIntentionId", "100101",
				"jobIntentionName", "幼儿园教师", "expectCityId", "0100", "cityName", "北京", "workStatusId", "1",
				"selfLable", "认真负责", "highLightDes", "带过三年大班" };
		Seekers.post("/resume/saveMyResume.do", Stream.of(fields, pairs).flatMap(Arrays::stream).toArray(String[]::new));
		return userId;
	}

	/**
	 * After positions are published: UpdatePosActivity marks them changed (pref 17), and the main screen
	 * it leads back to (PosToShareActivity, from 1) reloads them; returns that screen.
	 */
	static Activity reopen(Activity main) throws Exception {
		// Written before the screen starts, so the new instance reloads the positions.
		SharedPreferencesKeeper.writeInfomation(main, 17, "true");
		return Launcher.start(new Intent(main, CompanyMainActivity.class));
	}

	/** The candidates a list shows, as CommUserAdapter draws them: "name | sex". */
	static List<String> rows(ListView list) {
		return Seekers.texts(list, R.id.item_user_name);
	}

	/** Taps the row (0 = the first candidate) below the pull-to-refresh header. */
	static void open(ListView list, int row) {
		// Position 0 is the pull-to-refresh header. So row 0 is position 1, and the id passed is
		// the row.
		list.performItemClick(null, row + 1, row);
	}
}
