package teacher.com.cn.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.umeng.api.sns.UMSnsService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Shares;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.company.PosToShareActivity;
import teacher.com.cn.user.entity.UserConfig;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		UMSnsService.bindSina(null);
		UserConfig.getInstance().clearUser();
	}

	/** A Weibo share of the resume is recorded, and the "Me" tab then counts it. */
	@Test
	public void weiboShareIsCountedOnTheMeTab() throws Exception {
		String mobile = TestSupport.newAccount();
		TestSupport.account(mobile).put("resumePer", 100); // a complete resume (saved through the resume screens)
		SharedPreferencesKeeper.writeInfomation(app, 5, "1"); // as TwoChoiceActivity writes it
		Activity me = meTab(TestSupport.logIn(mobile));
		// the resume as UserTabOneFragment loads it (/resume/getUserBaseInfo.do)
		UserConfig.getInstance().year_of_work_id = "0";
		UserConfig.getInstance().tag = "";
		UMSnsService.bindSina("wangfang"); // the person signs in to Weibo

		row(me, R.id.sina_share);
		assertEquals("微博分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UMSnsService.getLastSinaContent().contains("/resume/getResumeInfoDetail.do?userId="));
		String userId = SharedPreferencesKeeper.readInfomation(me, 2);
		TestSupport.waitFor(() -> last().optString("shareId").equals(userId));
		assertEquals("resume", last().optString("shareType"));

		TextView again = meTab(Launcher.start(new Intent(app, me.getClass()))).findViewById(R.id.share_count_num_txt);
		TestSupport.waitFor(() -> "1".equals(again.getText().toString()));
	}

	/** The company's share sheet: WeChat only once installed, to a chat or to Moments; QQ is not there. */
	@Test
	public void sheetRowsGoToTheirStandIns() throws Exception {
		String mobile = TestSupport.newAccount();
		TestSupport.account(mobile).put("companyPer", 100); // a complete company (saved through the company screens)
		SharedPreferencesKeeper.writeInfomation(app, 5, "2"); // as TwoChoiceActivity writes it
		Activity me = meTab(TestSupport.logIn(mobile));
		row(me, R.id.wechat_share);
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		row(me, R.id.qq_share);
		assertEquals("分享失败：没有安装QQ", ShadowToast.getTextOfLatestToast());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		row(me, R.id.wechat_share);
		TestSupport.waitFor(() -> lastWeChat() != null); // sent from a worker thread, after its thumbnail
		assertEquals(SendMessageToWX.Req.WXSceneSession, lastWeChat().scene);
		assertTrue(lastWeChat().message.mediaObject.webpageUrl.contains("/company/getMyCompanyDetail.do?userId="));
		row(me, R.id.wxcircle_share);
		TestSupport.waitFor(() -> lastWeChat().scene == SendMessageToWX.Req.WXSceneTimeline);

		// a new position's share screen, as UpdatePosActivity opens it
		Activity published = Launcher.start(new Intent(me, PosToShareActivity.class)
				.putExtra("from", 1).putExtra("posId", "31").putExtra("postName", "数学教师"));
		published.findViewById(R.id.share_btn).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWeChat().scene);
		assertTrue(lastWeChat().message.mediaObject.webpageUrl.contains("&posId=31&"));
		assertTrue(lastWeChat().message.title.contains("数学教师"));
	}

	/** Opens the "Me" tab of the main screen. */
	private static Activity meTab(Activity main) throws Exception {
		main.findViewById(R.id.tab_three_view).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.setting_lay) != null);
		return main;
	}

	/** Opens the share sheet from the "Me" tab's top bar and taps a row. */
	private static void row(Activity me, int id) {
		me.findViewById(R.id.three_fragment_container).findViewById(R.id.comm_top_bar_right_btn).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(id).performClick();
	}

	private static JSONObject last() {
		return Shares.RECORDS.isEmpty() ? new JSONObject() : Shares.RECORDS.get(Shares.RECORDS.size() - 1);
	}

	private static SendMessageToWX.Req lastWeChat() {
		return (SendMessageToWX.Req) WuerbaApplication.api.getLastReq();
	}
}
