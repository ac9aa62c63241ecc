/*
 * Drives the employer's position form end to end under Robolectric, against the server that setUp
 * starts. The first test goes from the Me tab to the form and fills each field through its popup,
 * wheel dialog, city screen or input screen. It then saves and checks the record stored under the
 * new posId and the share screen that opens next. The second test saves an incomplete form twice
 * and checks that each attempt is refused and nothing is stored. The third shares a published
 * position, first with no WeChat package installed and then with one.
 */
package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Positions;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.view.WheelViews;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.activity.SelectProvinceActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdatePosActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test logs in and publishes or reads through this server, so it must be running
		// before any test body starts.
		TestSupport.startServer();
	}

	@Test
	public void publishesAPositionFromTheMeTab() throws Exception {
		Activity main = Employer.logIn();
		assertTrue(main instanceof CompanyMainActivity);
		main.findViewById(R.id.tab_three_view).performClick();
		// The Me tab fills in its content after the click, so the publish row can be missing at
		// first; waiting for it avoids clicking a null view.
		TestSupport.waitFor(() -> main.findViewById(R.id.publish_lay) != null);
		main.findViewById(R.id.publish_lay).performClick();
		// The form is the activity that the publish click started, taken through the shared next()
		// helper.
		Activity form = next();
		assertTrue(form instanceof UpdatePosActivity);

		// the category from the popup, which also names the position
		form.findViewById(R.id.pos_cate_view).performClick();
		// The category list is a popup window, not an activity, so it is read as the application's
		// latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView sections = (ListView) popup.getContentView().findViewById(R.id.listview);
		// The adapter builds the first section's row directly; its wel group holds that section's
		// entries, and clicking the first entry's title picks that category for both the category
		// and the name fields.
		View section = sections.getAdapter().getView(0, null, sections);
		((ViewGroup) section.findViewById(R.id.wel)).getChildAt(0).findViewById(R.id.text_left_title).performClick();
		assertEquals("幼儿园教师", text(form, R.id.pos_cate_txt));
		assertEquals("幼儿园教师", text(form, R.id.pos_name_txt));

		// The name opens a separate input screen, which input() fills and whose result it hands
		// back to the form.
		form.findViewById(R.id.pos_name_view).performClick();
		input(form, R.id.resume_name, "大班主班老师");
		form.findViewById(R.id.salary_view).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		// The low wheel moves 4 steps and the high wheel 2; the checks below show these land on 5K
		// and 8K, stored as 5 and 8.
		Seeker.spin(wheel.findViewById(R.id.low_txt), 4);
		Seeker.spin(wheel.findViewById(R.id.high_txt), 2);
		wheel.findViewById(R.id.save).performClick();
		form.findViewById(R.id.exp_view).performClick();
		wheel = ShadowDialog.getLatestDialog();
		// The experience wheel moves 3 steps and the degree wheel 5; the stored record shows them
		// as workYear 2 and degreeName 大专.
		Seeker.spin(wheel.findViewById(R.id.dialog_content_listview), 3);
		wheel.findViewById(R.id.save).performClick();
		form.findViewById(R.id.degree_view).performClick();
		wheel = ShadowDialog.getLatestDialog();
		Seeker.spin(wheel.findViewById(R.id.dialog_content_listview), 5);
		wheel.findViewById(R.id.save).performClick();
		form.findViewById(R.id.work_city_view).performClick();
		Activity cities = next();
		assertTrue(cities instanceof SelectProvinceActivity);
		ListView list = (ListView) cities.findViewById(R.id.listview);
		// a province (after the four popular cities), then its city from the popup
		list.performItemClick(null, 6, 0);
		ListView popupCities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		popupCities.performItemClick(null, 0, 0);
		// The form only sees the chosen city once the city screen's result is handed back to it,
		// as the system would do when that screen finishes.
		Seeker.returnResult(form, cities);
		form.findViewById(R.id.job_req_view).performClick();
		input(form, R.id.resume_name2, "负责大班的教学");
		assertEquals("5K-8K", text(form, R.id.salary_txt));
		form.findViewById(R.id.salary_view).performClick(); // reopened at 5K-8K, then 1K: the top follows (2K)
		// The reopened salary dialog is never saved, so the form still holds 5K-8K when it saves,
		// as the stored 5 and 8 show.
		Seeker.spin(ShadowDialog.getLatestDialog().findViewById(R.id.low_txt), -4);
		assertEquals("2K", ((WheelViews) ShadowDialog.getLatestDialog().findViewById(R.id.high_txt)).getSelectedText());
		assertEquals("广州", text(form, R.id.work_city_txt));

		form.findViewById(R.id.save).performClick();
		// Saving finishes the form once the publish succeeds, so waiting for that makes sure the
		// share screen has been started before next() looks for it.
		TestSupport.waitFor(form::isFinishing);
		Activity share = next();
		assertTrue(share instanceof PosToShareActivity);
		// The share screen's posId extra is the key under which the published position is kept in
		// Positions.POSITIONS.
		JSONObject saved = Positions.POSITIONS.get(share.getIntent().getStringExtra("posId"));
		assertEquals(Seeker.id(), saved.getString("userId"));
		// Joining ten stored fields with | checks them all in one assertion; the last one,
		// posStatus, is 0 for the new position.
		assertEquals("大班主班老师|幼儿园教师|5|8|2|大专|030200|广州|负责大班的教学|0", String.join("|",
				saved.getString("postName"), saved.getString("postTypeName"), saved.getString("latestSalary"),
				saved.getString("highestSalary"), saved.getString("workYear"), saved.getString("degreeName"),
				saved.getString("cityId"), saved.getString("cityName"), saved.getString("postDuty"),
				saved.getString("posStatus")));
		// A successful publish also sets the application's isUpdatePos flag.
		assertTrue(WuerbaApplication.getInstance().isUpdatePos());
	}

	@Test
	public void anEmptyCategoryOrCityIsRefused() throws Exception {
		Employer.logIn();
		// Here the form is started directly after login instead of through the Me tab.
		Activity form = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), UpdatePosActivity.class));
		form.findViewById(R.id.save).performClick();
		// With nothing chosen, the category check is the first to refuse the save.
		assertEquals("请选择职位类别", ShadowToast.getTextOfLatestToast());

		((TextView) form.findViewById(R.id.pos_cate_txt)).setText("幼儿园教师");
		((TextView) form.findViewById(R.id.pos_name_txt)).setText("幼儿园教师");
		// Once the category and name are set by hand, the next refusal is for the missing city.
		form.findViewById(R.id.save).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		// No stored position carries this account's userId, so neither refused save reached the
		// store.
		assertTrue(Positions.POSITIONS.values().stream().noneMatch(p -> Seeker.id().equals(p.optString("userId"))));
	}

	@Test
	public void sharesThePublishedPositionToWeChatMoments() throws Exception {
		Employer.logIn();
		String posId = Employer.publish("语文老师");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosToShareActivity.class);
		// The extras carry what the share screen reads: the posId that goes into the shared link,
		// the name used in the title, and from set to 0.
		intent.putExtra("from", 0).putExtra("posId", posId).putExtra("postName", "语文老师");
		Activity share = Launcher.start(intent);
		share.findViewById(R.id.share_btn).performClick();
		// With no WeChat package on the device, the share button only shows a toast.
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

		// Installing a package named com.tencent.mm in the shadow package manager is enough for
		// the app to treat WeChat as installed.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(share.getPackageManager()).installPackage(wechat);
		share.findViewById(R.id.share_btn).performClick();
		// WuerbaApplication.api keeps its last request; it must target the timeline scene and
		// carry the position name in its title and the posId in its link.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WuerbaApplication.api.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(req.message.title.contains("正在直聘语文老师职位"));
		assertTrue(req.message.mediaObject.webpageUrl.contains("posId=" + posId));
	}

	/**
	 * Every screen change in these tests goes through Launcher.next with 1000 as its limit.
	 */
	private static Activity next() throws Exception {
		return Launcher.next(1000);
	}

	/** Types the text into company.EditInputActivity, saves, and hands the result back to the form. */
	private static void input(Activity form, int field, String value) throws Exception {
		// The caller's click must already have started the input screen; field is the EditText to
		// fill, resume_name for the name and resume_name2 for the duties.
		Activity input = next();
		assertTrue(input instanceof EditInputActivity);
		((EditText) input.findViewById(field)).setText(value);
		input.findViewById(R.id.save).performClick();
		Seeker.returnResult(form, input);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
