/*
 * Drives the app's first start and the help entry in settings through the guide pager, checking
 * where closing its last page leads and what the preference under key 4 reads afterwards.
 */
package teacher.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.activity.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so the server is up before any activity starts.
		TestSupport.startServer();
	}

	@Test
	public void firstStartGoesThroughTheGuideToTheGuestHome() throws Exception {
		assertTrue(Launcher.launch() instanceof SplashActivity);
		// Launcher.next lets up to 5000 ms of clock run until the splash starts its next activity.
		Activity guide = Launcher.next(5000);
		assertTrue(guide instanceof GuideActivity);

		clickLastPage(guide);
		assertTrue(Launcher.next(1000) instanceof HomeActivity);
		assertTrue(guide.isFinishing());
		assertEquals("false", SharedPreferencesKeeper.readInfomation(guide, 4));
	}

	@Test
	public void helpInSettingsShowsTheGuideWhoseLastPageJustCloses() throws Exception {
		Activity settings = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		settings.findViewById(R.id.user_help).performClick();
		Activity guide = Launcher.next(1000);
		assertTrue(guide instanceof GuideActivity);

		clickLastPage(guide);
		assertTrue(guide.isFinishing());
		// From settings the guide opens no further activity within 500 ms, and key 4 reads "true"
		// here while the first start leaves "false".
		assertNull(Launcher.next(500));
		assertEquals("true", SharedPreferencesKeeper.readInfomation(guide, 4));
	}

	/**
	 * Jumps to the last page without animation and idles the main looper so the pager lays out its
	 * pages. It then clicks every attached page that has a click listener, because neighbouring
	 * pages stay attached as well.
	 */
	private static void clickLastPage(Activity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}
	}
}
