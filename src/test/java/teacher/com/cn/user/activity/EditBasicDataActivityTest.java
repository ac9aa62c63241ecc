/*
 * Drives the basic-data screen as a real session would, with Robolectric: Seeker.complete builds a
 * logged-in seeker with a resume, and Seeker.fromMe opens the screen from the "Me" tab. The test
 * then plays the host, writing a PNG where each camera or crop request asks and returning
 * RESULT_OK. Its checks read the stored records in Users.USERS and Resumes.RESUMES as well as the
 * screen's own text. Order matters: the camera result leads to a crop request, and only the crop's
 * result leads to the upload.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Resumes;
import standin.Users;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class EditBasicDataActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so the requests that Seeker.complete and the screen send have a
		// server to answer them.
		TestSupport.startServer();
	}

	/** The avatar from the camera, cropped and uploaded, then a default one, shown; name, sex and WeChat each saved at once. */
	@Test
	public void changesTheAvatarNameSexAndWechat() throws Exception {
		Activity main = Seeker.complete();
		Activity screen = Seeker.fromMe(main, R.id.edit_basic);
		// Held once and read again after each upload and save below.
		JSONObject account = Users.USERS.get(Seeker.id());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage

		Intent shot = avatar(screen, R.id.from_camera_btn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera request names its output file in EXTRA_OUTPUT, and the picture is written to
		// that path before the result comes back.
		photo(screen, shot, shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The crop request names its file under the "output" extra instead, so the second picture
		// goes there.
		photo(screen, crop, crop.getParcelableExtra("output"));
		// Polls, because the upload finishes some time after the crop result is handed back.
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(account.getString("userPhoto").startsWith("upload/userHead/"));
		// Kept so the check at the default-avatar step can prove the path was replaced.
		String camera = account.getString("userPhoto");
		screen.findViewById(R.id.headpic_lay).performClick(); // a default avatar instead, written to the app's folder first
		ShadowDialog.getLatestDialog().findViewById(R.id.default_headpic).performClick();
		// Clears the first "上传成功", so the wait below cannot pass on the camera upload's toast.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().<ViewGroup>findViewById(R.id.default_headpic_lay).getChildAt(0).performClick();
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(camera, account.getString("userPhoto"));

		screen.findViewById(R.id.name_lay).performClick();
		Activity input = Launcher.next(1000);
		// A digit in the name is rejected with a toast, and the input screen stays open, so it is
		// finished by hand before the row is opened again.
		input.<EditText>findViewById(R.id.resume_name).setText("李4");
		input.findViewById(R.id.save).performClick();
		assertEquals("对不起，您输入的姓名格式有误", ShadowToast.getTextOfLatestToast());
		input.finish();
		screen.findViewById(R.id.name_lay).performClick();
		Seeker.input(screen, "李老师");
		screen.findViewById(R.id.weixin_lay).performClick();
		Seeker.input(screen, "li_teacher");
		// One row back on the wheel: the sex id goes from 2, as Seeker.complete saved it, to 1,
		// shown as 男.
		Seeker.wheel(screen, R.id.sex_lay, -1);
		JSONObject resume = Resumes.RESUMES.get(Seeker.id());
		assertEquals("李老师|li_teacher|1", Seeker.fields(resume, "userName", "wechat", "userSexId"));
		assertEquals("李老师", account.getString("userName"));
		assertEquals("李老师|li_teacher|男", String.join("|", Seeker.text(screen, R.id.name), Seeker.text(screen, R.id.weixin),
				Seeker.text(screen, R.id.sex)));

		screen.finish(); // back on the "Me" tab: the new name and photo, which opens in the preview
		// Replays the pause and resume that the host would give the "Me" tab once the edit screen
		// closes, so it can show the new name and photo.
		Seeker.backTo(main);
		TestSupport.waitFor(() -> "李老师".equals(Seeker.text(main, R.id.name))
				&& SharedPreferencesKeeper.readInfomation(main, 13).endsWith(account.optString("userPhoto")));
		main.findViewById(R.id.user_img).performClick();
		Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoPreview.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getStringArrayListExtra("pathList").get(0).endsWith(account.getString("userPhoto")));
	}

	/** Opens the avatar choices and takes the one given; returns the request it starts. */
	private static Intent avatar(Activity screen, int choice) {
		screen.findViewById(R.id.headpic_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		// The dialog's choice starts its screen for a result; this returns that request, so the
		// caller can answer it.
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** The host's part: the camera, crop or album screen writes its picture where it was asked to, and returns. */
	private static void photo(Activity screen, Intent request, Uri where) throws Exception {
		// The request's Uri names a local file, so its path is where the picture is written.
		Seeker.png(new File(where.getPath()));
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
	}
}
