/*
 * Checks an employer's "Me" tab against the server's data, end to end. The test logs in an
 * employer whose company is saved and opens the third tab. It then certifies the company on the
 * server side and shows that a pull-down picks the change up. Next it shares the company to a
 * WeChat chat once WeChat counts as installed. Last, it taps each link and reads the intent the
 * app starts. The opened helper polls Robolectric's started-activity queue, because some taps
 * start their screen only after asynchronous work.
 */
package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Companies;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.activity.PhotoPreview;
import teacher.com.cn.user.activity.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class CompanyTabThreeFragmentTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void showsTheCompanyRefreshesSharesAndLinks() throws Exception {
		Activity main = NewEmployer.withCompany();
		main.findViewById(R.id.tab_three_view).performClick();
		// The fragment fills its views asynchronously. The null check comes first because
		// basic_text may not exist until the tab's fragment is attached.
		TestSupport.waitFor(() -> main.findViewById(R.id.basic_text) != null && "阳光幼儿园 | 园长".equals(text(main, R.id.basic_text)));
		assertEquals("张三", text(main, R.id.name));
		assertEquals("点击认证", text(main, R.id.notice));

		// the server's reviewers certify the company meanwhile; a pull-down shows it
		Companies.CERTIFICATIONS.put(Seeker.id(), new JSONObject().put("id", 1)
				.put("bossId", Integer.parseInt(Seeker.id())).put("bossStatus", 2).put("cardPicUrl", "upload/authReal/1.png"));
		View fresh = main.findViewById(R.id.fresh_lay);
		// Each pair is an action and a y coordinate at x 10. The gesture presses at y 0, drags
		// down through 600 to 1200 and lifts there. This drag of 1200 px is what triggers the
		// refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_MOVE, 1200 }, { MotionEvent.ACTION_UP, 1200 } }) {
			// The events go straight to fresh_lay, so its own touch handling sees the whole
			// gesture.
			fresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		TestSupport.waitFor(() -> main.findViewById(R.id.notice_img).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.notice).getVisibility());

		// share the company to a WeChat friend
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		// Registering the package makes the share path find WeChat installed; without it, the
		// WeChat row shows an install prompt instead of sending.
		shadowOf(main.getPackageManager()).installPackage(wechat);
		main.findViewById(R.id.comm_top_bar_right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wechat_share).performClick();
		// The request is sent from a worker thread, so the test polls until the WeChat API has
		// stored it as its last request.
		TestSupport.waitFor(() -> WuerbaApplication.api.getLastReq() != null); // sent from a worker thread
		SendMessageToWX.Req req = (SendMessageToWX.Req) WuerbaApplication.api.getLastReq();
		assertTrue(req.message.title.startsWith("【老师直聘】阳光幼儿园张三，正在直聘"));
		assertTrue(req.message.mediaObject.webpageUrl
				.contains("getMyCompanyDetail.do?userId=" + Seeker.id()));

		// the links: publish (no position yet), company data, follows, settings, photo
		assertEquals(UpdatePosActivity.class.getName(), opened(main, R.id.publish_lay).getComponent().getClassName());
		assertEquals(EditCompanyDataActivty.class.getName(), opened(main, R.id.data_basic_lay).getComponent().getClassName());
		assertEquals(MyFavoriteActivity.class.getName(), opened(main, R.id.my_attention_lay).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), opened(main, R.id.setting_lay).getComponent().getClassName());
		Intent photo = opened(main, R.id.headpic);
		assertEquals(PhotoPreview.class.getName(), photo.getComponent().getClassName());
		assertTrue(photo.getStringArrayListExtra("pathList").get(0).contains("/upload/userHead/"));
	}

	/** Taps the view and returns the activity the app asks to start. */
	private static Intent opened(Activity main, int id) throws Exception {
		main.findViewById(id).performClick();
		// A one-element array lets the polling lambda hand back the intent it found.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns. Each call of opened therefore sees
		// the start caused by its own tap rather than an earlier one.
		TestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
