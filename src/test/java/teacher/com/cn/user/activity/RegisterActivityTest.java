/*
 * Drives registration end to end under Robolectric against the server that TestSupport.startServer
 * starts before each test. A guest opens the register screen from HomeActivity, where a mobile
 * that is already registered is refused and the agreement page is checked. A fresh mobile then
 * goes through an empty password, a wrong code and finally the code that Users.OUTBOX recorded for
 * it. Success is judged by the next screen being TwoChoiceActivity and by the values saved through
 * SharedPreferencesKeeper.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Users;
import teacher.com.cn.HomeActivity;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.TwoChoiceActivity;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Accounts;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** From the guest home: a taken mobile, empty fields and a wrong code are refused; the sent code registers and logs in. */
	@Test
	public void registersWithTheSentCodeAndLogsIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Launcher.start(new Intent(app, HomeActivity.class)).findViewById(R.id.btn_register).performClick();
		Activity register = Launcher.next(1000);
		EditText mobile = register.findViewById(R.id.user_name);
		TextView notice = register.findViewById(R.id.notice);
		TextView getCode = register.findViewById(R.id.btn_get_code);
		mobile.setText(TestSupport.newAccount());
		// The mobile check answers asynchronously, so the notice is awaited rather than read at
		// once; a registered mobile also leaves the get-code button disabled.
		TestSupport.waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals("该手机号已注册", notice.getText().toString());
		assertFalse(getCode.isEnabled());

		register.findViewById(R.id.register_letter).performClick();
		WebView agreement = Launcher.next(1000).findViewById(R.id.mainWebView);
		assertEquals("http://api.example/agreementTC.html", shadowOf(agreement).getLastLoadedUrl());
		// (?s) lets .* cross line breaks, so the page must begin with its content-type line and
		// hold the agreement heading anywhere after it.
		assertTrue(TestSupport.page(shadowOf(agreement).getLastLoadedUrl()).matches("(?s)text/html; charset=UTF-8\n.*<h1>注册协议</h1>.*"));

		String fresh = Accounts.freshMobile();
		mobile.setText(fresh);
		TestSupport.waitFor(getCode::isEnabled);
		register.findViewById(R.id.register_btn).performClick();
		// With a valid mobile but no password typed, the register button is refused by a toast
		// before any code has been asked for.
		assertEquals("密码不可以为空", ShadowToast.getTextOfLatestToast());
		getCode.performClick();
		// After a code is requested the button counts down and stays disabled; only its first tick
		// is awaited.
		TestSupport.waitFor(() -> "59s后重试".equals(getCode.getText().toString()));
		assertFalse(getCode.isEnabled());
		String sent = Users.OUTBOX.get(fresh);
		((EditText) register.findViewById(R.id.psw_view)).setText("abc123");
		EditText code = register.findViewById(R.id.register_code);
		// Builds a code that always differs from the sent one but keeps six digits: sent 004217
		// gives 004218, and sent 999999 wraps to 000000.
		code.setText(String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
		register.findViewById(R.id.register_btn).performClick();
		TestSupport.waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));

		code.setText(sent);
		register.findViewById(R.id.register_btn).performClick();
		TestSupport.waitFor(register::isFinishing);
		assertTrue(Launcher.next(1000) instanceof TwoChoiceActivity);
		// Being logged in shows as preference slot 3 holding "0" and slot 2 holding the userId the
		// server stored for this mobile.
		assertEquals("0", SharedPreferencesKeeper.readInfomation(app, 3));
		assertEquals(Users.byMobile(fresh).getString("userId"), SharedPreferencesKeeper.readInfomation(app, 2));
	}
}
