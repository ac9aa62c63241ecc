/*
 * Tests the seeker's "Me" tab against the test server. It checks the completed profile's name and
 * summary, and hiding the resume, both in Resumes.RESUMES and on screen. It also checks the share
 * refusal while the resume is hidden, the share count after two recorded shares and a pull-down,
 * and the screens that three rows open.
 */
package teacher.com.cn.user.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Resumes;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.activity.EditBasicDataActivity;
import teacher.com.cn.user.activity.FavoritePosActivity;
import teacher.com.cn.user.activity.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class UserTabThreeFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The "Me" tab: the saved profile, the public/private switch, share counts on pull-down, its links. */
	@Test
	public void showsTheProfileAndSwitchesThePrivacy() throws Exception {
		Activity main = Seeker.complete();
		// Opening and closing the resume preview returns to the main screen, whose name line is
		// then awaited.
		Seeker.fromMe(main, R.id.my_resume_lay).finish();
		TestSupport.waitFor(() -> "张老师".equals(Seeker.text(main, R.id.name)));
		assertEquals("幼儿园教师 | 北京", Seeker.text(main, R.id.basic_text));
		assertEquals("简历已公开", Seeker.text(main, R.id.resume_state_text));
		main.findViewById(R.id.resume_state).performClick();
		// Hiding is confirmed first on the server record, where hideOrOpen becomes "1", and then
		// on the label.
		TestSupport.waitFor(() -> "1".equals(Resumes.RESUMES.get(Seeker.id()).optString("hideOrOpen")));
		TestSupport.waitFor(() -> "简历已隐藏".equals(Seeker.text(main, R.id.resume_state_text)));
		main.findViewById(R.id.comm_top_bar_right_btn).performClick();
		// While the resume is hidden, the share button only shows this toast.
		assertEquals("公开状态下的简历才可以分享哦", ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < 2; i++) { // shared twice meanwhile (as the share dialog records it), then pulled down
			// Posts the request the share dialog records, twice, for this seeker's resume, with
			// main as the context.
			HttpUtil.doPost("http://app.example/share/saveShareHistory.do", Arrays.asList(
					new BasicNameValuePair("shareId", Seeker.id()), new BasicNameValuePair("shareType", "resume")), main);
		}
		View fresh = main.findViewById(R.id.fresh_lay);
		// A downward drag of 1200 pixels on the refresh layout, after which the share count must
		// read 2.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_MOVE, 1200 },
				{ MotionEvent.ACTION_UP, 1200 } };
		for (int[] e : pull) {
			// obtain takes downTime, eventTime, action, x, y and metaState; x stays at 10 and only
			// y moves.
			fresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		TestSupport.waitFor(() -> "2".equals(Seeker.text(main, R.id.share_count_num_txt)));

		int[] links = { R.id.my_attention_lay, R.id.setting_lay, R.id.edit_basic };
		Class<?>[] screens = { FavoritePosActivity.class, SettingActivity.class, EditBasicDataActivity.class };
		for (int i = 0; i < links.length; i++) {
			main.findViewById(links[i]).performClick();
			// The intent each click started is compared by class name with the screen expected for
			// that row.
			assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
					.getComponent().getClassName());
		}
	}
}
