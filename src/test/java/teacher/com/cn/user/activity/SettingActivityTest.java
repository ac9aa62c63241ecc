/*
 * Walks through the settings screen for both roles, logging in as a real account against the test
 * server each time. openSettings builds a complete account and writes the role flag under key 5,
 * with "1" for a job seeker and "2" for an employer. It then logs in and opens settings through
 * the "Me" tab. The seeker test covers several screens in turn: the reminder switch and its
 * persistence, feedback with a failed send followed by a retry, the update check, about us, FAQ
 * and help. Each new screen is taken with Launcher.next after the tap that starts it.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Settings;
import teacher.com.cn.GuideActivity;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.http.HttpUrlConstants;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The job seeker's settings: reminder sound off and kept, feedback, update check, about us, FAQ, help. */
	@Test
	public void settingsOfTheJobSeeker() throws Exception {
		Activity settings = openSettings("resumePer", "1");
		assertEquals("求职版", text(settings, R.id.version_type));

		settings.findViewById(R.id.prempt_setting).performClick();
		Activity prempt = loaded(Launcher.next(1000));
		// A new account starts with the reminder sound on.
		assertTrue(prempt.findViewById(R.id.voice_setting_state).isSelected());
		prempt.findViewById(R.id.voice_setting_state).performClick();
		TestSupport.waitFor(() -> !prempt.findViewById(R.id.voice_setting_state).isSelected());
		// Turning the sound off sets the push agent's play-sound mode to 2 and stores the same
		// value under preference key 29.
		assertEquals(2, PushAgent.getInstance(prempt).getNotificationPlaySound());
		assertEquals("2", SharedPreferencesKeeper.readInfomation(prempt, 29));
		prempt.finish();
		settings.findViewById(R.id.prempt_setting).performClick();
		// The reopened screen reads the stored value, so the switch stays off across screens.
		assertFalse(loaded(Launcher.next(1000)).findViewById(R.id.voice_setting_state).isSelected());

		settings.findViewById(R.id.advice_feed).performClick();
		Activity feed = Launcher.next(1000);
		feed.findViewById(R.id.btn_reques).performClick();
		WebView faq = feed.findViewById(R.id.ques_view);
		assertEquals(View.VISIBLE, faq.getVisibility());
		assertEquals("http://portal.example/FAQ.html", shadowOf(faq).getLastLoadedUrl());
		// TestSupport.page returns the content-type line followed by the body. The (?s) flag lets
		// the dot span the newlines between them.
		assertTrue(TestSupport.page(shadowOf(faq).getLastLoadedUrl()).matches("(?s)text/html; charset=UTF-8\n.*<h1>常见问题</h1>.*"));
		feed.findViewById(R.id.btn_advice).performClick();
		((EditText) feed.findViewById(R.id.edittext)).setText("希望多一些上海的职位");
		// Pointing the proxy at port 1 makes the request fail. The screen must then dismiss its
		// dialog, report the failure and keep the typed text.
		System.setProperty("http.proxyPort", "1"); // the server can't be reached: the dialog goes, and the text stays to send again
		feed.findViewById(R.id.sure).performClick();
		TestSupport.waitFor(() -> "系统繁忙，稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The retry relies on startServer making the server reachable again.
		TestSupport.startServer();
		// The dialog must be gone after the failure; otherwise the second tap could not send the
		// kept text.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		feed.findViewById(R.id.sure).performClick();
		TestSupport.waitFor(feed::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		JSONObject saved = Settings.FEEDBACK.get(Settings.FEEDBACK.size() - 1);
		assertEquals("希望多一些上海的职位", saved.getString("adviceContent"));
		// The saved record carries the user id stored under preference key 2, so feedback is tied
		// to the logged-in account.
		assertEquals(SharedPreferencesKeeper.readInfomation(feed, 2), saved.getString("userId"));

		settings.findViewById(R.id.update_versions_lay).performClick();
		// The update check waits on the server's answer, and the toast reports that no newer
		// version exists.
		TestSupport.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		settings.findViewById(R.id.about_us).performClick();
		assertEquals("关于我们", text(Launcher.next(1000), R.id.comm_top_bar_mid_text));
		settings.findViewById(R.id.nomal_ques).performClick();
		WebView ques = Launcher.next(1000).findViewById(R.id.mainWebView);
		assertEquals(HttpUrlConstants.URL_FAQ, shadowOf(ques).getLastLoadedUrl());
		assertTrue(TestSupport.page(HttpUrlConstants.URL_FAQ).matches("(?s)text/html; charset=UTF-8\n.*<h1>常见问题</h1>.*"));
		settings.findViewById(R.id.user_help).performClick();
		Activity guide = Launcher.next(1000);
		assertTrue(guide instanceof GuideActivity);
		// Without the extra, the default of 0 would fail this check, so the guide must be opened
		// with type 1.
		assertEquals(1, guide.getIntent().getIntExtra("type", 0));
	}

	/** The employer reaches the same settings from the company's "Me" tab, labelled as the recruiter version. */
	@Test
	public void settingsOfTheEmployer() throws Exception {
		assertEquals("招聘版", text(openSettings("companyPer", "2"), R.id.version_type));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		Activity settings = openSettings("resumePer", "1");
		settings.findViewById(R.id.advice_feed).performClick();
		Activity feed = Launcher.next(1000);
		// The record count is taken before the tap so the test can show that nothing new was
		// stored.
		int stored = Settings.FEEDBACK.size();
		((EditText) feed.findViewById(R.id.edittext)).setText("   ");
		feed.findViewById(R.id.sure).performClick();
		assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
		// A refused send keeps the screen open, so the user can type and send again.
		assertFalse(feed.isFinishing());
		assertEquals(stored, Settings.FEEDBACK.size());
	}

	/** Logs a new account in to the role's main screen (its data complete) and opens settings from the "Me" tab. */
	private static Activity openSettings(String completion, String role) throws Exception {
		String mobile = TestSupport.newAccount();
		TestSupport.account(mobile).put(completion, 100); // complete data (saved through the resume or company screens)
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 5, role); // as TwoChoiceActivity writes it
		Activity main = TestSupport.logIn(mobile);
		main.findViewById(R.id.tab_three_view).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.setting_lay) != null);
		main.findViewById(R.id.setting_lay).performClick();
		return Launcher.next(1000);
	}

	/** Waits until the reminder screen has loaded the setting. */
	private static Activity loaded(Activity prempt) throws Exception {
		// The reminder screen shows a dialog while it loads the setting. The latest dialog is
		// taken to be that one, and the screen counts as loaded once it closes.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return prempt;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
