package teacher.com.cn.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicLong;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.activity.LoginActivity;

/** A person's account as the login, register and settings screens see it. */
public final class Accounts {

	/**
	 * Seeded from the clock so separate runs start at different numbers. The counter keeps this
	 * run's mobiles apart.
	 */
	private static final AtomicLong MOBILES = new AtomicLong(System.nanoTime() % 100000000);

	private Accounts() {
	}

	/** A mobile that nobody has registered yet. */
	public static String freshMobile() {
		// "138" plus eight digits: a counter of 42 gives "13800000042". The modulo keeps the
		// number at eleven digits, and it repeats after 10^8 calls.
		return String.format("138%08d", MOBILES.incrementAndGet() % 100000000);
	}

	/** Opens the login screen and logs in with the given password; returns the login screen. */
	public static Activity tryLogIn(String mobile, String password) throws Exception {
		Activity login = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.username)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Returns without waiting for an answer; callers check the outcome.
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Opens Settings from the job seeker's "Me" tab of MainActivity. */
	public static Activity settings(Activity main) throws Exception {
		main.findViewById(R.id.tab_three_view).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.setting_lay) != null);
		main.findViewById(R.id.setting_lay).performClick();
		return Launcher.next(1000);
	}
}
