package teacher.com.cn.common.select;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

@RunWith(RobolectricTestRunner.class)
public class SelectUserNameActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The employers a job seeker contacted, in an indexed list; a tap opens the chat, a long press deletes. */
	@Test
	public void contactsListOpensChatAndDeletes() throws Exception {
		String seeker = TestSupport.newAccount();
		String zhang = employer("张校长");
		String li = employer("李老师");
		// This and the role preference below must be set before logging in, so that the login's
		// next screen is the main screen used here and not the role choice.
		TestSupport.account(seeker).put("resumePer", 100); // a complete resume (saved through the resume screens)
		SharedPreferencesKeeper.writeInfomation(RuntimeEnvironment.getApplication(), 5, "1"); // as TwoChoiceActivity writes it
		Activity main = TestSupport.logIn(seeker);
		// each contacted from a position, as PostDetailActivity's contact button reports it
		String own = SharedPreferencesKeeper.readInfomation(main, 15);
		// Employers are named by "c" plus their userId, the same form of chat user that a company
		// login sets; the two position ids only need to differ.
		contact(own, "c" + TestSupport.account(zhang).getInt("userId"), "11");
		contact(own, "c" + TestSupport.account(li).getInt("userId"), "12");

		main.findViewById(R.id.tab_two_view).performClick();
		main.findViewById(R.id.contact_view).performClick();
		Activity contacts = Launcher.next(1000);
		ListView list = contacts.findViewById(R.id.listview);
		// The adapter is only set once the contacts response arrives, so it is polled before being
		// read.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// 张校长 was contacted first but comes second, so the list is ordered by name, not by contact
		// order, with one section for each leading character.
		assertEquals(Arrays.asList("李老师", "张校长"), names(list));
		assertArrayEquals(new Object[] {"李", "张"}, ((SectionIndexer) list.getAdapter()).getSections());

		// Position 1 is 张校长 in the order just checked, so the chat bar must show that name.
		list.performItemClick(null, 1, 1);
		Activity chat = Launcher.next(1000);
		assertEquals("张校长", ((TextView) chat.findViewById(R.id.comm_top_bar_mid_text)).getText().toString());

		// The long press on position 0 targets 李老师; button1 is the dialog's positive button, and
		// after the toast only 张校长 must remain.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor(() -> names(list).equals(Arrays.asList("张校长")));
	}

	/**
	 * Registers an account and sets the name that the contacts list shows directly on the server
	 * record.
	 */
	private static String employer(String name) throws Exception {
		String mobile = TestSupport.newAccount();
		TestSupport.account(mobile).put("userName", name); // the name the employer's data gives
		return mobile;
	}

	private static void contact(String own, String friend, String posId) {
		List<NameValuePair> param = Arrays.<NameValuePair>asList(new BasicNameValuePair("easemobUserName", own),
				new BasicNameValuePair("friendUserName", friend), new BasicNameValuePair("posId", posId));
		HttpUtil.doPost("http://api.example/friends/saveMakeFriends.do", param, null);
	}

	/**
	 * Reads each row back through the adapter as a UserNameItem, so the checks see the adapter's
	 * data rather than the drawn views.
	 */
	private static List<String> names(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((UserNameItem) list.getAdapter().getItem(i)).getName();
		}
		return Arrays.asList(names);
	}
}
