package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import standin.Resumes;
import standin.Users;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class EditBasicDataActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The avatar from the camera (cropped) and from the album, each uploaded; name, sex and WeChat saved at once. */
	@Test
	public void changesTheAvatarNameSexAndWechat() throws Exception {
		Activity main = Seeker.complete();
		main.findViewById(R.id.tab_three_view).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.edit_basic) != null);
		main.findViewById(R.id.edit_basic).performClick();
		Activity screen = Launcher.next(1000);
		JSONObject account = Users.USERS.get(Seeker.id());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage

		avatar(screen, R.id.from_camera_btn);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		picture(crop.getParcelableExtra("output"));
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String first = account.getString("userPhoto");
		assertTrue(first.startsWith("upload/userHead/"));

		avatar(screen, R.id.from_album_btn);
		Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
		Intent pick = album.getParcelableExtra(Intent.EXTRA_INTENT);
		picture(pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent());
		TestSupport.waitFor(() -> !first.equals(account.optString("userPhoto")));

		screen.findViewById(R.id.name_lay).performClick();
		Activity input = Launcher.next(1000);
		input.<android.widget.EditText>findViewById(R.id.resume_name).setText("李4");
		input.findViewById(R.id.save).performClick();
		assertEquals("对不起，您输入的姓名格式有误", ShadowToast.getTextOfLatestToast());
		input.finish();
		screen.findViewById(R.id.name_lay).performClick();
		Seeker.input(screen, "李老师");
		screen.findViewById(R.id.weixin_lay).performClick();
		Seeker.input(screen, "li_teacher");
		screen.findViewById(R.id.sex_lay).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		Seeker.spin(wheel.findViewById(R.id.dialog_content_listview), -1);
		wheel.findViewById(R.id.save).performClick();
		TestSupport.waitFor(() -> "男".equals(Seeker.text(screen, R.id.sex)));
		JSONObject resume = Resumes.RESUMES.get(Seeker.id());
		assertEquals("李老师|li_teacher|1|李老师", String.join("|", resume.getString("userName"),
				resume.getString("wechat"), resume.getString("userSexId"), account.getString("userName")));
		assertEquals("李老师|li_teacher", Seeker.text(screen, R.id.name) + "|" + Seeker.text(screen, R.id.weixin));

		// back on the "Me" tab: the new name and photo, which opens in the preview
		screen.finish();
		Seeker.backTo(main);
		TestSupport.waitFor(() -> "李老师".equals(Seeker.text(main, R.id.name)));
		main.findViewById(R.id.user_img).performClick();
		Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoPreview.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getStringArrayListExtra("pathList").get(0).endsWith(account.getString("userPhoto")));
	}

	/** Opens the avatar choices and takes the one given. */
	private static void avatar(Activity screen, int choice) {
		screen.findViewById(R.id.headpic_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** The host's part: the camera, crop or album screen writes its picture where it was asked to. */
	private static void picture(Uri where) throws Exception {
		FileOutputStream out = new FileOutputStream(where.getPath());
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
