package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.Accounts;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private String seeker;
	private Activity main;
	private String boss;
	private String employer;

	@Before
	public void setUp() throws Exception {
		// Each test starts its own server, so accounts and messages never carry over between
		// tests.
		TestSupport.startServer();
		seeker = TestSupport.newAccount();
		TestSupport.account(seeker).put("resumePer", 100); // a complete resume (saved through the resume screens)
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 5, "1"); // as TwoChoiceActivity writes it
		main = TestSupport.logIn(seeker);
		boss = TestSupport.newAccount();
		TestSupport.account(boss).put("companyPer", 100); // the company set up
		// The employer's chat id is "c" plus its numeric userId; a person's is "p" plus the id
		// (see aMessageReachesTheOtherAccount).
		employer = "c" + TestSupport.account(boss).getInt("userId");
	}

	/** A chat message's notification opens the chat with its sender; a reply is sent and shows. */
	@Test
	public void notificationOpensChatAndReplyShows() throws Exception {
		EMMessage message = EMMessage.createTxtReceiveMessage("您好，看了您的简历", employer);
		EMChatManager.getInstance().receiveMessage(message);
		// The notification listener returns the intent that opens the chat with the message's
		// sender.
		Intent open = EMChatManager.getInstance().getChatOptions().getOnNotificationClickListener().onNotificationClick(message);
		Activity chat = Launcher.start(open);
		assertEquals(employer, ((TextView) chat.findViewById(R.id.comm_top_bar_mid_text)).getText().toString());

		((EditText) chat.findViewById(R.id.msg_edit)).setText("您好，我明天有空");
		chat.findViewById(R.id.send_btn).performClick();
		ListView list = chat.findViewById(R.id.chat_list);
		// Two rows: the received message at 0 and the reply at 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("您好，我明天有空", text(list, 1));
		assertEquals("您好，看了您的简历", text(list, 0));
		List<EMMessage> sent = EMChatManager.getInstance().getConversation(employer).getAllMessages();
		// The conversation is keyed by the partner, so it holds both messages, and the reply at
		// index 1 is addressed to the employer.
		assertEquals(employer, sent.get(1).getTo());
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		Activity chat = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userid", employer).putExtra("type", "fromPos").putExtra("bossName", "张校长"));
		((EditText) chat.findViewById(R.id.msg_edit)).setText("  ");
		// Whitespace alone counts as empty: only the toast appears, and nothing is added to the
		// conversation.
		chat.findViewById(R.id.send_btn).performClick();
		assertEquals("不能发送空内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, EMChatManager.getInstance().getConversation(employer).getAllMessages().size());
	}

	/** The employer's text shows in the seeker's chat once the seeker logs in, and the seeker's reply in the employer's. */
	@Test
	public void aMessageReachesTheOtherAccount() throws Exception {
		String person = "p" + Seeker.id();
		// Each chat is opened after the login it belongs to, so it shows that account's
		// conversation.
		Activity bossMain = logInAs(main, boss, "2");
		send(chat(person, "fromUserDetail"), "您好，看了您的简历"); // as ChoicePublishActivity opens it (立即沟通)
		Activity seekerMain = logInAs(bossMain, seeker, "1");
		ListView list = send(chat(employer, "fromPos"), "您好，我明天有空"); // as the contacts list opens it
		assertEquals(List.of("< 您好，看了您的简历", "> 您好，我明天有空"), shown(list));
		logInAs(seekerMain, boss, "2");
		// These are the same two messages with the sides swapped, because each side draws its own
		// messages on the right.
		assertEquals(List.of("> 您好，看了您的简历", "< 您好，我明天有空"), shown(chat(person, "fromUserDetail")));
	}

	/** Logs out from the settings of the "Me" tab, then logs the account in with the role (pref 5) TwoChoiceActivity writes. */
	private static Activity logInAs(Activity main, String mobile, String role) throws Exception {
		Accounts.settings(main).findViewById(R.id.logout).performClick();
		Launcher.next(1000); // HomeActivity
		// The role is written after the logout and before the login, so the login takes it.
		SharedPreferencesKeeper.writeInfomation(main, 5, role);
		return TestSupport.logIn(mobile);
	}

	private static ListView chat(String userid, String type) throws Exception {
		return Launcher.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userid", userid).putExtra("type", type)).findViewById(R.id.chat_list);
	}

	private static ListView send(ListView list, String text) {
		// The list's context is the chat screen that holds it.
		Activity chat = (Activity) list.getContext();
		((EditText) chat.findViewById(R.id.msg_edit)).setText(text);
		chat.findViewById(R.id.send_btn).performClick();
		return list;
	}

	/** The messages as the chat draws them: "< text" on the left (the partner's), "> text" on the right (one's own). */
	private static List<String> shown(ListView list) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
			// Only an exact LEFT reads as the partner's side; START or no horizontal gravity reads
			// as "> ".
			String side = (row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? "< " : "> ";
			shown.add(side + ((TextView) row.findViewById(R.id.tv_chatcontent)).getText());
		}
		return shown;
	}

	private static String text(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
	}
}
