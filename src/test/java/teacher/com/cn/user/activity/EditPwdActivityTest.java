/*
 * Drives the settings screen's change-password flow against the server started before each test,
 * checking both the server's stored password and the locally saved one. The account is first given
 * a full resume and a saved role, as earlier screens would leave them. A wrong old password is
 * tried before the right one on the same edit screen, so the refused attempt must leave the stored
 * password untouched.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Accounts;

@RunWith(RobolectricTestRunner.class)
public class EditPwdActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts the server first; newAccount, account and logIn below read and write
		// its records.
		TestSupport.startServer();
	}

	/** Settings' change of password: a wrong old password is refused, the right one changes it. */
	@Test
	public void changesThePasswordInSettings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String mobile = TestSupport.newAccount();
		TestSupport.account(mobile).put("resumePer", 100); // saved through the resume screens
		SharedPreferencesKeeper.writeInfomation(app, 5, "1"); // the role TwoChoiceActivity wrote earlier
		// Clicking the change-password row in settings starts the edit screen, which
		// Launcher.next(1000) then picks up.
		Accounts.settings(TestSupport.logIn(mobile)).findViewById(R.id.edit_psw).performClick();
		Activity edit = Launcher.next(1000);
		EditText old = edit.findViewById(R.id.original_pwd);
		old.setText("111111");
		((EditText) edit.findViewById(R.id.new_pwd)).setText("abcdef");
		((EditText) edit.findViewById(R.id.affirm_new_pwd)).setText("abcdef");
		edit.findViewById(R.id.sure).performClick();
		// The server's answer arrives asynchronously, so the toast is polled for instead of being
		// read straight after the click.
		TestSupport.waitFor(() -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// The refused attempt must leave the server's password at the account's original one.
		assertEquals(TestSupport.PASSWORD, TestSupport.account(mobile).getString("password"));

		// Only the old-password field changes; the two new-password fields keep their earlier
		// value.
		old.setText(TestSupport.PASSWORD);
		edit.findViewById(R.id.sure).performClick();
		// A successful change closes the screen, which is why finishing is awaited before the
		// toast is read.
		TestSupport.waitFor(edit::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", TestSupport.account(mobile).getString("password"));
		// Preference slot 1 must hold the new password too, not only the server's record.
		assertEquals("abcdef", SharedPreferencesKeeper.readInfomation(app, 1));
	}
}
