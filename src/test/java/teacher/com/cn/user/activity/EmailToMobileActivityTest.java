/*
 * Follows an old email account through its move to a mobile account. The login hands off to the
 * exchange screen, an SMS code is requested and checked, and the login screen receives the
 * exchange's result and closes. The test then steps through the success screen and the role choice
 * to the resume preview, to confirm that the old account's resume now shows for the mobile login.
 * The sent code is read from Users.OUTBOX, and a wrong code is built from it, so a refusal is
 * checked before the real code succeeds.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Exchange;
import standin.Users;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.TwoChoiceActivity;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Accounts;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.entity.UserConfig;

@RunWith(RobolectricTestRunner.class)
public class EmailToMobileActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * A seeded old email account logs in, binds a new mobile by SMS code (a wrong one is refused) and is
	 * logged in with it; the job seeker then finds the old account's resume.
	 */
	@Test
	public void exchangesAnOldEmailAccountForAMobileOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String mobile = Accounts.freshMobile();
		String email = "wang@old.example";
		UserConfig.getInstance().clearUser(); // a fresh start: nothing cached from an earlier account
		Activity login = Accounts.tryLogIn(email, "old123");
		// peekNextStartedActivity leaves the intent in place; it is kept so it can be passed back
		// with the exchange's result below.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent toExchange = shadowOf(app).peekNextStartedActivity();
		Activity exchange = Launcher.next(1000);
		assertTrue(exchange instanceof EmailToMobileActivity);

		((EditText) exchange.findViewById(R.id.mobile_view)).setText(mobile);
		exchange.findViewById(R.id.btn_get_code).performClick();
		TestSupport.waitFor(() -> "验证码已发送到您的手机".equals(ShadowToast.getTextOfLatestToast()));
		String sent = Users.OUTBOX.get(mobile);
		EditText code = exchange.findViewById(R.id.code_txt);
		// A code that is certainly wrong: the sent one plus one, wrapped to six digits, e.g.
		// 123456 becomes 123457 and 999999 becomes (999999 + 1) % 1000000 = 0, formatted as
		// 000000.
		code.setText(String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
		exchange.findViewById(R.id.sure_btn).performClick();
		TestSupport.waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));

		code.setText(sent);
		exchange.findViewById(R.id.sure_btn).performClick();
		TestSupport.waitFor(exchange::isFinishing);
		// The server marks the old email record as exchanged once the right code is accepted.
		assertTrue(Exchange.OLD_USERS.get(email).getBoolean("exchanged"));
		// The exchange's result code is handed to the login together with the intent that started
		// it; the login must finish on receiving it.
		shadowOf(login).receiveResult(toExchange, shadowOf(exchange).getResultCode(), null);
		assertTrue(login.isFinishing());

		Activity success = Launcher.next(1000);
		// Preference slot 3 turns "0" once the new login is stored; slots 2 and 0 must then hold
		// the new user's id and the mobile.
		TestSupport.waitFor(() -> "0".equals(SharedPreferencesKeeper.readInfomation(app, 3)));
		assertEquals(Users.byMobile(mobile).getString("userId"), SharedPreferencesKeeper.readInfomation(app, 2));
		assertEquals(mobile, SharedPreferencesKeeper.readInfomation(app, 0));
		success.findViewById(R.id.next).performClick();
		Activity choice = Launcher.next(1000);
		assertTrue(choice instanceof TwoChoiceActivity);
		choice.findViewById(R.id.version_person).performClick();
		// Choosing the job-seeker role leads to the home screen, from whose "Me" tab the resume
		// preview is opened.
		Activity preview = Seeker.fromMe(Launcher.next(1000), R.id.my_resume_lay);
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] { R.id.user_name, R.id.invite_pos_txt, R.id.item_city, R.id.degree_txt, R.id.calling_text, R.id.self_txt }) {
			shown.append(Seeker.text(preview, id)).append("|");
		}
		View work = ((ViewGroup) preview.findViewById(R.id.work_exp)).getChildAt(0);
		// The six fields are joined with "|" and the first work entry's title is appended last, so
		// a single comparison covers the whole preview.
		assertEquals("王老师|语文教师|北京|本科|教育/培训|八年小学语文教学|实验小学", shown + ((TextView) work.findViewById(R.id.title)).getText().toString());
	}
}
