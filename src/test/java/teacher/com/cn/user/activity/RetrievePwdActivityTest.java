/*
 * Checks password recovery from the login screen against the test server. The mobile typed on the
 * login screen is the one whose code is read back, a wrong code is refused, and the right code
 * leads to a set-new-password screen. Afterwards the old password brings up an error dialog while
 * the new one logs in.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Users;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.CustomDialog;
import teacher.com.cn.user.Accounts;

@RunWith(RobolectricTestRunner.class)
public class RetrievePwdActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** From the login screen: the SMS code (a wrong one refused), then a new password, which logs in where the old no longer does. */
	@Test
	public void findsAPasswordBySmsCode() throws Exception {
		String mobile = TestSupport.newAccount();
		Activity login = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.username)).setText(mobile);
		// The mobile is typed first because the code is later read from Users.OUTBOX under this
		// same mobile, so the retrieve screen has to send to it.
		login.findViewById(R.id.forget_psw).performClick();
		Activity retrieve = Launcher.next(1000);
		TextView getCode = retrieve.findViewById(R.id.btn_get_code);
		getCode.performClick();
		// The button turning disabled marks that the request went out, so the code is read only
		// after that.
		TestSupport.waitFor(() -> !getCode.isEnabled());
		String sent = Users.OUTBOX.get(mobile);
		EditText code = retrieve.findViewById(R.id.register_code);
		// The sent code plus one, taken modulo 1000000 and padded to six digits, so it can never
		// equal the sent code.
		code.setText(String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
		retrieve.findViewById(R.id.save).performClick();
		TestSupport.waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		code.setText(sent);
		retrieve.findViewById(R.id.save).performClick();
		// This wait, which follows the code check, allows 5000 ms where the other steps allow 1000
		// ms.
		Activity setNew = Launcher.next(5000);
		((EditText) setNew.findViewById(R.id.new_password)).setText("654321");
		((EditText) setNew.findViewById(R.id.new_password_sure)).setText("654321");
		setNew.findViewById(R.id.save).performClick();
		TestSupport.waitFor(setNew::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		Accounts.tryLogIn(mobile, TestSupport.PASSWORD);
		// The old password must now fail with a CustomDialog whose message reads 密码不正确.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("密码不正确", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		Activity again = Accounts.tryLogIn(mobile, "654321");
		// Logging in with the new password shows as preference slot 3 turning "0".
		TestSupport.waitFor(() -> "0".equals(SharedPreferencesKeeper.readInfomation(again, 3)));
	}
}
