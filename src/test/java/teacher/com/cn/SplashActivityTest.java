/*
 * Checks the splash screen in three cases. A first start fetches lookup data, takes a location fix
 * and asks the launcher for a shortcut. A later start goes straight to the guest home, and a
 * logged-in start refreshes the cached completion figures and routes by the stored role.
 */
package teacher.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.company.CompanyMainActivity;
import teacher.com.cn.user.activity.MainActivity;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void firstStartLoadsTheDictionariesLocatesTheCityAndAsksForTheShortcut() throws Exception {
		Activity splash = Launcher.launch();
		DatabaseService db = new DatabaseService(splash);
		// Waits until keys 26 and 27 both read "1" and the database answers getInfoList2("0800"),
		// so the lookups are in place before the location fix is delivered.
		TestSupport.waitFor(() -> "1".equals(SharedPreferencesKeeper.readInfomation(splash, 26))
				&& "1".equals(SharedPreferencesKeeper.readInfomation(splash, 27)));
		TestSupport.waitFor(() -> db.getInfoList2("0800") != null);

		BDLocation location = new BDLocation();
		location.setCity("杭州市");
		location.setAddrStr("浙江省杭州市西湖区");
		// A fix for 杭州市 must come out as the name 杭州, without the trailing 市, and the id 080200.
		LocationClient.deliver(location);
		assertEquals("杭州", WuerbaApplication.getInstance().getCityName());
		assertEquals("080200", WuerbaApplication.getInstance().getCityId());
		assertEquals("1", SharedPreferencesKeeper.readInfomation(splash, 25));
		assertEquals("教育/培训", db.getCallingList().get(0).getPName());

		// The first broadcast the app sent is the launcher's install-shortcut request, after which
		// key 24 reads "false".
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("false", SharedPreferencesKeeper.readInfomation(splash, 24));
	}

	@Test
	public void laterStartsSkipTheGuideToTheGuestHome() throws Exception {
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 4, "false");
		Launcher.launch();
		assertTrue(Launcher.next(5000) instanceof HomeActivity);
	}

	@Test
	public void aLoggedInUserIsRoutedByRoleAndTheCompletionTheStartRefreshes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesKeeper.writeInfomation(app, 4, "false");
		String mobile = TestSupport.newAccount();
		// Logging in with a new account lands on TwoChoiceActivity.
		assertTrue(TestSupport.logIn(mobile) instanceof TwoChoiceActivity);

		// the seeker role, as TwoChoiceActivity writes it; the resume completed since the login
		SharedPreferencesKeeper.writeInfomation(app, 5, "1");
		// resumePer rises to 100 on the server only after the login, so key 22 reading "100" shows
		// that the start fetched the new figure.
		TestSupport.account(mobile).put("resumePer", 100);
		Launcher.launch();
		TestSupport.waitFor(() -> "100".equals(SharedPreferencesKeeper.readInfomation(app, 22)));
		// With role "1" stored, the start goes to MainActivity.
		assertTrue(Launcher.next(5000) instanceof MainActivity);

		// the employer role, its company set up elsewhere since the figure cached here (60)
		SharedPreferencesKeeper.writeInfomation(app, 5, "2");
		SharedPreferencesKeeper.writeInfomation(app, 23, "60");
		TestSupport.account(mobile).put("companyPer", 100);
		Launcher.launch();
		// With role "2" stored, the start shows TwoChoiceActivity again and key 23 moves from the
		// cached 60 to 100; picking the company version then opens CompanyMainActivity.
		Activity choice = Launcher.next(5000);
		assertTrue(choice instanceof TwoChoiceActivity);
		TestSupport.waitFor(() -> "100".equals(SharedPreferencesKeeper.readInfomation(app, 23)));
		choice.findViewById(R.id.version_company).performClick();
		assertTrue(Launcher.next(1000) instanceof CompanyMainActivity);
	}
}
