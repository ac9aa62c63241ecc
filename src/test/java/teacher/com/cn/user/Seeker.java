package teacher.com.cn.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.entity.UserConfig;

/** A job seeker, registered and logged in, and the steps a person takes on the resume screens. */
public final class Seeker {

	private Seeker() {
	}

	/** Starts the app, registers and logs in a new account, chooses the job seeker; returns the next screen. */
	public static Activity choose() throws Exception {
		// Logging in a new account leads to the role choice, where the job-seeker button is
		// clicked.
		Activity choice = TestSupport.logIn(start());
		choice.findViewById(R.id.version_person).performClick();
		return Launcher.next(1000);
	}

	/** An account with its resume set up, plus more saves as {path, name, value, ...} ({"avatar"}: a photo); returns MainActivity. */
	public static Activity complete(String[]... more) throws Exception {
		// The resume is saved on the server before the role is written and the login runs, so the
		// login already finds a set-up resume.
		String mobile = start();
		save(mobile, "/resume/saveMyResumeByOne.do", "userName", "张老师", "userSexId", "2", "expectCityId", "0100",
				"cityName", "北京", "jobIntentionId", "100101", "expectSalary", "5");
		save(mobile, "/resume/saveMyResumeByThirdStep.do", "userDegreeId", "50", "degreeName", "本科", "userWorkYear", "3",
				"workStatusId", "1", "selfLable", "认真负责,善于沟通", "highLightDes", "热爱教育");
		// Each extra step is {path, name, value, ...} with whole pairs after the path, or
		// {"avatar"} alone.
		for (String[] step : more) {
			save(mobile, step);
		}
		// Pref 5 set to "1" is the job-seeker role, as TwoChoiceActivity writes it.
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 5, "1");
		return TestSupport.logIn(mobile);
	}

	/**
	 * The account's userId goes first in every save, so the saves land on this account; an empty
	 * step throws on step[0].
	 */
	private static void save(String mobile, String... step) throws Exception {
		String userId = TestSupport.account(mobile).getString("userId");
		if (step[0].equals("avatar")) {
			Map<String, Object> fields = new HashMap<String, Object>();
			fields.put("userId", userId);
			fields.put("type", "userHead");
			// The avatar goes up as a multipart file field "file0", typed "userHead", holding an
			// 8x8 PNG in a temp file.
			HttpUtil.doPostWithFile(RuntimeEnvironment.getApplication(), "http://api.example/pic/androidUpload.do", fields,
					Collections.singletonMap("file0", png(File.createTempFile("head", ".png"))));
			return;
		}
		// Index 1 onward drops the path, leaving only the name/value pairs.
		Seekers.post(step[0], Stream.concat(Stream.of("userId", userId), Arrays.stream(step, 1, step.length))
				.toArray(String[]::new));
	}

	private static String start() throws Exception {
		// The app starts first, so the dictionaries are in the database before the account is
		// made.
		Seekers.startApp();
		UserConfig.getInstance().clearUser(); // a fresh start: nothing cached from an earlier account
		return TestSupport.newAccount();
	}

	/** The logged-in account's id (pref 2). */
	public static String id() {
		return SharedPreferencesKeeper.readInfomation(RuntimeEnvironment.getApplication(), 2);
	}

	/** Opens the "Me" tab and the item given there; returns the screen it starts. */
	public static Activity fromMe(Activity main, int item) throws Exception {
		main.findViewById(R.id.tab_three_view).performClick();
		// The item exists only once the tab has built its content, so it is looked up after the
		// wait.
		TestSupport.waitFor(() -> main.findViewById(item) != null);
		main.findViewById(item).performClick();
		return Launcher.next(1000);
	}

	/** Types the text into EditInputActivity (started from the screen) and hands its result back. */
	public static void input(Activity from, String text) throws Exception {
		Activity input = Launcher.next(1000);
		// EditInputActivity shows one of two fields; the text goes into resume_name when it is
		// visible, else into resume_name2.
		EditText line = input.findViewById(R.id.resume_name);
		(line.getVisibility() == View.VISIBLE ? line : input.<EditText>findViewById(R.id.resume_name2)).setText(text);
		input.findViewById(R.id.save).performClick();
		// The result is handed back only after the screen is finishing, so its result code and
		// intent are set.
		TestSupport.waitFor(input::isFinishing);
		returnResult(from, input);
	}

	/** Opens the wheel of the row, turns it by the rows (negative: to earlier items) and keeps the choice. */
	public static void wheel(Activity screen, int row, int rows) throws Exception {
		screen.findViewById(row).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		// Rows are counted from the current choice; -1 moves one item back.
		spin(wheel.findViewById(R.id.dialog_content_listview), rows);
		wheel.findViewById(R.id.save).performClick();
		// The choice counts as kept only once the dialog has closed.
		TestSupport.waitFor(() -> !wheel.isShowing());
	}

	/** Picks the chip of a section of the job-sort popup that the row opens. */
	public static void jobSort(Activity screen, int row, int section, int chip) {
		screen.findViewById(row).performClick();
		ListView sections = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		// The row is built anew by the adapter, not taken from the screen, so the click reaches
		// only listeners that getView itself sets.
		View rowView = sections.getAdapter().getView(section, null, sections);
		((ViewGroup) rowView.findViewById(R.id.wel)).getChildAt(chip).findViewById(R.id.text_left_title).performClick();
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		// The request is the intent that started the finished screen, so the caller's pending
		// request is matched by it.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The host's part when the screen on top finishes: the screen below pauses no more and resumes. */
	public static void backTo(Activity below) {
		// The pause comes first so the resume is a real transition and onResume runs.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(below);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(below);
	}

	/** Drags a wheel by the given number of rows (upwards: to later items). */
	public static void spin(View wheel, int rows) {
		// One wheel row is 40 dp; at density 2 that is 80 px, so 3 rows drag 240 px.
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		// There is no move event, only a down at y 0 and an up at -rows * row; a positive count
		// drags upward.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -rows * row, 0));
	}

	/** Writes a small picture to the file, as a camera or an album does; returns the file. */
	public static File png(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The stored record's fields, joined by "|". */
	public static String fields(JSONObject record, String... names) {
		StringBuilder joined = new StringBuilder();
		for (String name : names) {
			// optString gives "" for a missing field, so fields a, b, c with b absent join as
			// "x||z".
			joined.append(joined.length() == 0 ? "" : "|").append(record.optString(name));
		}
		return joined.toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
