package teacher.com.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Users;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.activity.LoginActivity;

/** The stand-in server for the test run, accounts, and waiting for work that the app posts back. */
public final class TestSupport {

	public static final String PASSWORD = "123456";
	/**
	 * Seeded from the clock so that mobiles made in separate runs differ. Every call in one run
	 * takes the next value.
	 */
	private static final AtomicInteger MOBILES = new AtomicInteger((int) (System.nanoTime() % 100000000));

	private TestSupport() {
	}

	public static void startServer() throws Exception {
		StandInServer.start();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 10000 ms of wall-clock time, checked only after a full idle and check.
		// Slow work can therefore overrun it by one pass.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs what background requests posted to the main thread before each check. Without
			// it, their callbacks would never apply.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Leaves the request threads time to finish between idles.
			Thread.sleep(20);
		}
	}

	/** Registers a new account through the app's own requests (SMS code, then registration); returns its mobile. */
	public static String newAccount() {
		// "139" plus eight digits. The counter is taken mod 100000000, so a counter of 123 gives
		// 13900000123.
		String mobile = String.format("139%08d", MOBILES.incrementAndGet() % 100000000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		// The code must be sent before it is read from OUTBOX. The same list is reused, so
		// registration also carries the mobile.
		HttpUtil.doPostWithSsion("http://api.example/message/sendMessageTeacher.do", params, null);
		params.add(new BasicNameValuePair("password", PASSWORD));
		params.add(new BasicNameValuePair("securityCode", Users.OUTBOX.get(mobile)));
		HttpUtil.doPostWithSsion("http://api.example/user/userRegister.do", params, null);
		return mobile;
	}

	/** Logs the account in on the login screen; returns the screen the login leads to. */
	public static Activity logIn(String mobile) throws Exception {
		Activity login = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.username)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// Login counts as done once pref 3 reads "0". The screen it opens is only taken after
		// that.
		waitFor(() -> "0".equals(SharedPreferencesKeeper.readInfomation(login, 3)));
		return Launcher.next(1000);
	}

	/** The page that a WebView loads from the URL (through the proxy, as the app's requests go): its type, a line break, its text. */
	public static String page(String url) throws Exception {
		// getContentType connects first. getInputStream throws on an error status instead of
		// returning the body.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		return connection.getContentType() + "\n" + new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The server's stored record of an account, to set what another area's screens would. */
	public static JSONObject account(String mobile) throws Exception {
		// Tests change fields on this object (resumePer, companyPer, userName) in place of going
		// through the screens that would save them.
		return Users.byMobile(mobile);
	}
}
