package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.CustomDialog;
import teacher.com.cn.user.Accounts;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** A wrong password offers the find-password screen; the right one stores the user and opens the seeker's home. */
	@Test
	public void logsInAndRoutesTheJobSeeker() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String mobile = TestSupport.newAccount();
		JSONObject account = TestSupport.account(mobile);
		String photo = "head/1.png"; // the path the server stores an upload under
		account.put("userName", "张老师").put("userPhoto", photo).put("resumePer", 100); // saved through the resume screens
		SharedPreferencesKeeper.writeInfomation(app, 5, "1"); // the role TwoChoiceActivity wrote earlier

		// This must differ from the account's password to reach the refusal dialog.
		Accounts.tryLogIn(mobile, "wrong1");
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("密码不正确", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// button1 is the dialog's positive button. It must open the find-password screen with the
		// mobile already filled in.
		dialog.findViewById(android.R.id.button1).performClick();
		Activity retrieve = Launcher.next(1000);
		assertTrue(retrieve instanceof RetrievePwdActivity);
		assertEquals(mobile, ((TextView) retrieve.findViewById(R.id.username)).getText().toString());

		// With the role written above and resumePer 100, the login must end in MainActivity.
		assertTrue(TestSupport.logIn(mobile) instanceof MainActivity);
		String id = account.getString("userId");
		assertEquals(id, SharedPreferencesKeeper.readInfomation(app, 2));
		// Name, photo and resume percentage are stored locally from the account set up above.
		assertEquals("张老师", SharedPreferencesKeeper.readInfomation(app, 10));
		// as the login stores it, or as the home tab then writes it with the image host
		assertTrue(SharedPreferencesKeeper.readInfomation(app, 13).endsWith(photo));
		assertEquals("100", SharedPreferencesKeeper.readInfomation(app, 22));
		// Two ids derive from the user id, with the prefixes c and p. The chat login uses the p
		// one.
		assertEquals("c" + id, SharedPreferencesKeeper.readInfomation(app, 16));
		assertEquals("p" + id, SharedPreferencesKeeper.readInfomation(app, 15));
		assertEquals("p" + id, EMChatManager.getInstance().getCurrentUser());
	}
}
