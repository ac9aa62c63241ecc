package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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

import java.util.List;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private String employer;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		String seeker = TestSupport.newAccount();
		TestSupport.account(seeker).put("resumePer", 100); // a complete resume (saved through issue E's screens)
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 5, "1"); // as TwoChoiceActivity writes it
		TestSupport.logIn(seeker);
		employer = "c" + TestSupport.account(TestSupport.newAccount()).getInt("userId");
	}

	/** A chat message's notification opens the chat with its sender; a reply is sent and shows. */
	@Test
	public void notificationOpensChatAndReplyShows() throws Exception {
		EMMessage message = EMMessage.createTxtReceiveMessage("您好，看了您的简历", employer);
		EMChatManager.getInstance().receiveMessage(message);
		Intent open = EMChatManager.getInstance().getChatOptions().getOnNotificationClickListener().onNotificationClick(message);
		Activity chat = Launcher.start(open);
		assertEquals(employer, ((TextView) chat.findViewById(R.id.comm_top_bar_mid_text)).getText().toString());

		((EditText) chat.findViewById(R.id.msg_edit)).setText("您好，我明天有空");
		chat.findViewById(R.id.send_btn).performClick();
		ListView list = chat.findViewById(R.id.chat_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("您好，我明天有空", text(list, 1));
		assertEquals("您好，看了您的简历", text(list, 0));
		List<EMMessage> sent = EMChatManager.getInstance().getConversation(employer).getAllMessages();
		assertEquals(employer, sent.get(1).getTo());
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		Activity chat = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userid", employer).putExtra("type", "fromPos").putExtra("bossName", "张校长"));
		((EditText) chat.findViewById(R.id.msg_edit)).setText("  ");
		chat.findViewById(R.id.send_btn).performClick();
		assertEquals("不能发送空内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, EMChatManager.getInstance().getConversation(employer).getAllMessages().size());
	}

	private static String text(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
	}
}
