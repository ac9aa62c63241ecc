package teacher.com.cn.company;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import teacher.com.cn.TestSupport;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Seekers;
import teacher.com.cn.user.entity.CompanyConfig;

/** A new account before the company set-up, one whose set-up is saved, and the camera or album's part. */
final class NewEmployer {

	private NewEmployer() {
	}

	/** Starts the app (the dictionaries into the local database); returns a new account's mobile. */
	static String start() throws Exception {
		Seekers.startApp();
		// The config singleton outlives the activities; clearing it keeps an earlier account's
		// company out of this one.
		CompanyConfig.getInstance().clear();
		return TestSupport.newAccount();
	}

	/**
	 * Saves the company set-up's three steps and a photo through the requests CompanyBasicDataActivty
	 * sends, chooses the employer role and logs in; returns CompanyMainActivity.
	 */
	static Activity withCompany() throws Exception {
		String mobile = start();
		String id = TestSupport.account(mobile).getString("userId");
		// The three steps are posted in order, each to /company/<step>.do with the userId ahead of
		// the fields.
		post("saveMyCompanyByFirstStep", id, "userName", "张三", "companyUserPosition", "园长", "companyShortName", "阳光幼儿园");
		post("saveMyCompanyBySecondStep", id, "userName", "张三", "companyScale", "2", "calling", "1",
				"callingName", "教育/培训", "companyLables", "五险一金,寒暑假", "companyShortName", "阳光幼儿园");
		post("saveMyCompanyByThirdStep", id, "companyIntroduce", "一所公办幼儿园", "companyWebPage", "www.sun.example",
				"companyLongName", "阳光市第一幼儿园", "companyAddress", "阳光路1号");
		File photo = File.createTempFile("head", ".png");
		// An 8×8 PNG serves as the head photo. Type userHead is what puts its path under
		// /upload/userHead/, as the tab's preview expects.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		HttpUtil.doPostWithFile(RuntimeEnvironment.getApplication(), "http://api.example/pic/androidUpload.do",
				new HashMap<String, Object>(Map.of("userId", id, "type", "userHead")), Map.of("file0", photo));
		// The employer role is written before the log-in, as in Employer.logIn.
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 5, "2");
		return TestSupport.logIn(mobile);
	}

	private static void post(String step, String id, String... fields) {
		// Fields alternate between name and value, and userId with its id goes first. An odd count
		// would pair names with the wrong values.
		Seekers.post("/company/" + step + ".do", Stream.concat(Stream.of("userId", id), Stream.of(fields)).toArray(String[]::new));
	}

	/**
	 * The camera or album that the screen asked for: writes a photo where the request says (its
	 * EXTRA_OUTPUT, in a chooser's inner intent too) and hands RESULT_OK back.
	 */
	static void takePhoto(Activity screen) throws Exception {
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		// A chooser wraps the real request in EXTRA_INTENT. The output path is read from the inner
		// intent, but the result is answered against the outer intent the screen started, so it
		// matches that request.
		Intent request = asked.intent.hasExtra(Intent.EXTRA_INTENT)
				? (Intent) asked.intent.getParcelableExtra(Intent.EXTRA_INTENT) : asked.intent;
		File file = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output directory may not exist yet in the test file system.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
	}
}
