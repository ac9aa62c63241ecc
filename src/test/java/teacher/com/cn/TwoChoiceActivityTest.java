package teacher.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.company.CompanyBasicDataActivty;
import teacher.com.cn.company.CompanyMainActivity;
import teacher.com.cn.user.Accounts;
import teacher.com.cn.user.activity.MainActivity;
import teacher.com.cn.user.activity.NewBasicDataActivity;

@RunWith(RobolectricTestRunner.class)
public class TwoChoiceActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, because newAccount and logIn need the server.
		TestSupport.startServer();
	}

	/** Each role leads to its set-up until that data is complete, then to its home; Settings switches the role. */
	@Test
	public void choosesARoleAfterLoginAndSwitchesInSettings() throws Exception {
		String mobile = TestSupport.newAccount();
		JSONObject account = TestSupport.account(mobile);
		Activity choice = TestSupport.logIn(mobile);
		// A new account has neither resume nor company data, so login stops at the role choice.
		assertTrue(choice instanceof TwoChoiceActivity);
		choice.findViewById(R.id.version_person).performClick();
		// The person set-up is asked for only once the looper has run 300 ms.
		assertEquals(NewBasicDataActivity.class.getName(), started(300).getComponent().getClassName());
		choice.findViewById(R.id.version_company).performClick();
		// The company set-up is asked for at once, with type 0.
		Intent company = started(0);
		assertEquals(CompanyBasicDataActivty.class.getName(), company.getComponent().getClassName());
		assertEquals(0, company.getIntExtra("type", -1));

		// Set before the second login, so the person role now leads past set-up to its home.
		account.put("resumePer", 100); // the resume saved through the resume screens
		choice = TestSupport.logIn(mobile);
		choice.findViewById(R.id.version_person).performClick();
		Activity main = Launcher.next(1000);
		assertTrue(main instanceof MainActivity);
		// Choosing the person role writes "1" to pref 5, and the company role writes "2".
		assertEquals("1", SharedPreferencesKeeper.readInfomation(app, 5));

		account.put("companyPer", 100); // the company data saved through the company screens
		Accounts.settings(main).findViewById(R.id.change_versions_lay).performClick();
		Activity newChoice = Launcher.next(1000);
		// Waits for pref 23 to hold the companyPer set above. Tapping before that would act on the
		// earlier value.
		TestSupport.waitFor(() -> "100".equals(SharedPreferencesKeeper.readInfomation(app, 23)));
		newChoice.findViewById(R.id.version_company).performClick();
		assertTrue(Launcher.next(1000) instanceof CompanyMainActivity);
		assertEquals("2", SharedPreferencesKeeper.readInfomation(app, 5));
		// In the company role, chat logs in as "c" + userId.
		assertEquals("c" + account.getString("userId"), EMChatManager.getInstance().getCurrentUser());
	}

	/** Logging out from the role choice and from Settings clears the login and the push token and shows the guest home. */
	@Test
	public void logsOutFromTheChoiceAndFromSettings() throws Exception {
		String mobile = TestSupport.newAccount();
		JSONObject account = TestSupport.account(mobile);
		TestSupport.logIn(mobile).findViewById(R.id.btn_loyout).performClick();
		assertLoggedOut(account);

		account.put("resumePer", 100); // the resume saved through the resume screens
		// With pref 5 at "1", logIn returns the person home rather than the choice.
		SharedPreferencesKeeper.writeInfomation(app, 5, "1");
		Accounts.settings(TestSupport.logIn(mobile)).findViewById(R.id.logout).performClick();
		assertLoggedOut(account);
	}

	private void assertLoggedOut(JSONObject account) throws Exception {
		assertTrue(Launcher.next(1000) instanceof HomeActivity);
		assertEquals("-1", SharedPreferencesKeeper.readInfomation(app, 3));
		assertEquals("", SharedPreferencesKeeper.readInfomation(app, 2));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// The server drops deviceToken after the screen changes, so this is waited for rather than
		// asserted.
		TestSupport.waitFor(() -> !account.has("deviceToken"));
	}

	/** The activity the app asked for after the given delay, not yet started. */
	private Intent started(long millis) {
		// getNextStartedActivity removes what it returns, so each call yields a later request or
		// null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return shadowOf(app).getNextStartedActivity();
	}
}
