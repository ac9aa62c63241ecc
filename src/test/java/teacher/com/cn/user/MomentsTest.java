/*
 * Exercises the moments feature from the job seeker's and the employer's main screens against the
 * test server. Accounts, posts, likes and comments are mostly set up with the Moments helper's
 * direct requests. The screens are then driven by clicks and polled with waitFor until the loaded
 * results appear. The tests cover paging and pull-to-refresh, opening offline, likes, comments and
 * replies, posting with album and camera photos, the my-moments and detail screens, and what the
 * server keeps for a talk.
 */
package teacher.com.cn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The job seeker's moments tab: newest first, ten a page, more at the end, new posts on a pull; the avatar and photos show. */
	@Test
	public void feedPagesAndRefreshes() throws Exception {
		// Eleven posts are one more than a page: the first page shows 动态11 down to 动态2, and
		// scrolling to the end adds 动态1, the only post with photos, at row 10.
		String author = Moments.account("李老师");
		Moments.setPhoto(author, Moments.photo(Color.RED));
		Moments.post(author, "动态1", Moments.photo(Color.BLUE), Moments.photo(Color.GREEN));
		for (int i = 2; i <= 11; i++) {
			Moments.post(author, "动态" + i);
		}
		Activity main = Moments.openFeed(Moments.account("王同学"), "1");
		ListView list = Moments.feed(main);
		TestSupport.waitFor(() -> Moments.topIs(list, "动态11"));
		assertEquals("动态", Moments.text(main.findViewById(R.id.four_fragment_container), R.id.comm_top_bar_mid_text));
		assertEquals(10, Moments.rows(list).size());
		View first = Moments.rows(list).get(0);
		assertEquals("李老师", Moments.text(first, R.id.name));
		ImageView avatar = (ImageView) first.findViewById(R.id.headpic);
		// The avatar loads asynchronously, so its colour is polled until it shows red.
		TestSupport.waitFor(() -> Moments.shown(avatar) == Color.RED);

		// Passing the tab as the scroll listener lets scrollToEnd trigger the loading of the next
		// page.
		Seekers.scrollToEnd(list, Moments.tab(main));
		TestSupport.waitFor(() -> Moments.rows(list).size() > 10);
		View last = Moments.rows(list).get(10);
		assertEquals("动态1", Moments.text(last, R.id.content));
		// Grid cell 1 is the second photo posted with 动态1, the green one.
		ImageView second = Moments.gridPhoto(last, 1);
		TestSupport.waitFor(() -> Moments.shown(second) == Color.GREEN);

		Moments.post(author, "动态12");
		// The list goes back to its top and the main looper is idled before the pull; the refresh
		// replaces the list with the first page, so 动态12 is on top and there are still ten rows.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		Seekers.pull(list);
		TestSupport.waitFor(() -> Moments.topIs(list, "动态12"));
		assertEquals(10, Moments.rows(list).size());
	}

	/** Opened with no network, the job seeker's moments tab says so at its end. */
	@Test
	public void feedOpensOffline() throws Exception {
		Activity main = Moments.logIn(Moments.account("赵同学"), "1");
		// Clearing the active network before the tab opens makes the list's footer show 网络无连接.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.tab_four_view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络无连接", Seekers.footer(Moments.feed(main)));
	}

	/** The employer's moments tab: a like and a comment with an emoji, a reply to a comment, each shown at once and kept; an empty comment is not sent. */
	@Test
	public void likesCommentsAndReplies() throws Exception {
		String author = Moments.account("李老师");
		String talkId = Moments.post(author, "招聘语文老师");
		String student = Moments.account("赵同学");
		// Receiver "0" makes this a comment on the post itself rather than a reply to a person.
		Moments.comment(student, talkId, "0", "我想应聘");
		Activity main = Moments.openFeed(Moments.account("陈校长"), "2");
		ListView list = Moments.feed(main);
		View tab = main.findViewById(R.id.four_fragment_container);
		TestSupport.waitFor(() -> Moments.topIs(list, "招聘语文老师"));
		assertEquals("动态", Moments.text(tab, R.id.comm_top_bar_mid_text));

		Moments.rows(list).get(0).findViewById(R.id.lay_support).performClick();
		// The like shows at once as a count of 1 with the like icon selected.
		TestSupport.waitFor(() -> "1".equals(Moments.text(Moments.rows(list).get(0), R.id.support_number)));
		assertTrue(Moments.rows(list).get(0).findViewById(R.id.tv_support).isSelected());

		Moments.rows(list).get(0).findViewById(R.id.lay_comment).performClick();
		// Opening the comment bar hides the tab bar; it shows again once a comment has been sent.
		assertEquals(View.GONE, main.findViewById(R.id.tab_lay).getVisibility());
		EditText input = (EditText) tab.findViewById(R.id.msg_edit);
		// Sending with an empty input only shows a toast and sends nothing, which is why two
		// comments, not three, follow the next send.
		tab.findViewById(R.id.send_btn).performClick();
		assertEquals("不能发送空内容", ShadowToast.getTextOfLatestToast());
		// The emoji goes in before 欢迎 is appended, so the comment shows as the name, then the
		// emoji, then 欢迎.
		String emoji = Moments.pickEmoji(tab);
		input.append("欢迎");
		tab.findViewById(R.id.send_btn).performClick();
		TestSupport.waitFor(() -> Moments.comments(Moments.rows(list).get(0), R.id.comment_list_lay).size() == 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_lay).getVisibility());

		View row = Moments.rows(list).get(0);
		// Tapping the "：我想应聘" span of the first comment turns the next send into a reply to its
		// author, shown as 陈校长回复赵同学.
		Moments.tap(((ViewGroup) row.findViewById(R.id.comment_list_lay)).getChildAt(0), "：我想应聘");
		input.setText("请投简历");
		tab.findViewById(R.id.send_btn).performClick();
		List<String> shown = Arrays.asList("赵同学：我想应聘", "陈校长：" + emoji + "欢迎", "陈校长回复赵同学：请投简历");
		TestSupport.waitFor(() -> Moments.comments(Moments.rows(list).get(0), R.id.comment_list_lay).equals(shown));

		// A new post by the student pushes the commented post to row 1 after a pull; its comments
		// and its like, now reloaded from the server, must match what was shown before.
		Moments.post(student, "求职中");
		Seekers.pull(list);
		TestSupport.waitFor(() -> Moments.topIs(list, "求职中"));
		row = Moments.rows(list).get(1);
		assertEquals(shown, Moments.comments(row, R.id.comment_list_lay));
		assertEquals("1", Moments.text(row, R.id.support_number));
		assertTrue(row.findViewById(R.id.tv_support).isSelected());
	}

	/** A moment from the feed's top button: text, photos from the album and the camera, one removed in the preview; the feed reloads with it. */
	@Test
	public void postsAMomentWithPhotos() throws Exception {
		Activity main = Moments.openFeed(Moments.account("王同学"), "1");
		ListView list = Moments.feed(main);
		main.findViewById(R.id.four_fragment_container).findViewById(R.id.comm_top_bar_right_btn).performClick();
		Activity edit = Moments.next();
		((EditText) edit.findViewById(R.id.edittext)).setText("今天面试通过了");
		GridView grid = (GridView) edit.findViewById(R.id.image_gridview);

		File red = Moments.photo(Color.RED), blue = Moments.photo(Color.BLUE), green = Moments.photo(Color.GREEN);
		// The album holds only the red and blue photos; the green one arrives later through the
		// camera.
		Moments.Phone.holds(red, blue);
		Moments.addPhoto(edit, R.id.select_galery_btn);
		Activity album = Moments.next();
		// The album is opened with a limit of 6 photos.
		assertEquals(6, album.getIntent().getIntExtra("max", 0));
		GridView phone = (GridView) album.findViewById(R.id.myGrid);
		phone.performItemClick(null, 0, 0);
		phone.performItemClick(null, 1, 1);
		album.findViewById(R.id.done_button).performClick();
		Seeker.returnResult(edit, album);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Picking both photos gives three tiles: two photos plus the add tile.
		assertEquals(3, grid.getAdapter().getCount());

		Moments.addPhoto(edit, R.id.take_photo_btn);
		// The editor stored the camera's output Uri under preference key 7; Phone.insert gave it
		// an empty path, so the green photo's path is put there before the RESULT_OK result is
		// returned.
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		Uri shot = Uri.parse(SharedPreferencesKeeper.readInfomation(edit, 7));
		Moments.Phone.PHOTOS.put(shot, green.getPath());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(4, grid.getAdapter().getCount());

		// Tile 0 is the red photo, as the preview shows; deleting it there leaves blue and green,
		// the two photos the finished post shows.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		Activity preview = Moments.next();
		TestSupport.waitFor(() -> Moments.shown((ImageView) preview.findViewById(R.id.photo_img)) == Color.RED);
		preview.findViewById(R.id.delete_btn).performClick();
		preview.findViewById(R.id.top_bar_back_btn).performClick();
		Seeker.returnResult(edit, preview);
		assertEquals(3, grid.getAdapter().getCount());

		// The top right button publishes the post; handing the editor's result back to the main
		// screen makes the feed reload with it.
		edit.findViewById(R.id.comm_top_bar_right_btn).performClick();
		TestSupport.waitFor(edit::isFinishing);
		Seeker.returnResult(main, edit);
		TestSupport.waitFor(() -> Moments.topIs(list, "今天面试通过了"));
		View row = Moments.rows(list).get(0);
		assertEquals(2, ((GridView) row.findViewById(R.id.image_gridView)).getAdapter().getCount());
		ImageView first = Moments.gridPhoto(row, 0), second = Moments.gridPhoto(row, 1);
		TestSupport.waitFor(() -> Moments.shown(first) == Color.BLUE && Moments.shown(second) == Color.GREEN);
	}

	/** My moments from the feed's avatar: only my posts, with likes and comments; a post's detail with its comments; a commenter's moments. */
	@Test
	public void myMomentsAndADetail() throws Exception {
		String me = Moments.account("王同学"), friend = Moments.account("赵同学");
		Moments.post(me, "第一条");
		Moments.post(friend, "别人的");
		String talkId = Moments.post(me, "第二条");
		Moments.like(friend, talkId);
		Moments.like(me, talkId);
		Moments.comment(friend, talkId, "0", "恭喜");
		Moments.comment(me, talkId, Moments.id(friend), "谢谢");
		Activity main = Moments.openFeed(me, "1");
		// Tapping the feed's avatar opens the account's own moments.
		main.findViewById(R.id.four_fragment_container).findViewById(R.id.iv_head_img).performClick();
		Activity mine = Moments.next();
		ListView list = (ListView) mine.findViewById(R.id.listview);
		// Only the account's two posts appear, newest first; the friend's post is left out.
		TestSupport.waitFor(() -> Moments.rows(list).size() == 2);
		View row = Moments.rows(list).get(0);
		assertEquals("第二条", Moments.text(row, R.id.content));
		assertEquals("第一条", Moments.text(Moments.rows(list).get(1), R.id.content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.myself_tv).getVisibility());
		assertEquals("赵同学", ((TextView) ((ViewGroup) row.findViewById(R.id.support_name_lay)).getChildAt(0)).getText().toString());
		// Both likes are counted here, the friend's and the account's own.
		assertEquals("2", Moments.text(row, R.id.tv_support));
		// In my moments the comment lines use ':' while the feed uses '：'; the reply shows as
		// 王同学回复赵同学.
		assertEquals(Arrays.asList("赵同学:恭喜", "王同学回复赵同学:谢谢"), Moments.comments(row, R.id.comment_content));
		// Tapping 赵同学 in the reply line opens that person's moments, which hold their one post.
		Moments.tap(((ViewGroup) row.findViewById(R.id.comment_content)).getChildAt(1), "赵同学");
		ListView friends = (ListView) Moments.next().findViewById(R.id.listview);
		TestSupport.waitFor(() -> Moments.rows(friends).size() == 1);

		// Tapping a post's text opens its detail screen; the post's name and text are read from
		// the list's header.
		row.findViewById(R.id.content).performClick();
		Activity detail = Moments.next();
		assertEquals("王同学", Moments.text(detail.findViewById(R.id.listview), R.id.name));
		assertEquals("第二条", Moments.text(detail.findViewById(R.id.listview), R.id.content));
		// rows() reads the wrapped adapter, so the header is skipped and comments.get(0) is the
		// first comment; the second one is labelled 2楼.
		List<View> comments = Moments.rows((ListView) detail.findViewById(R.id.listview));
		assertEquals("赵同学", Moments.text(comments.get(0), R.id.item_user_name));
		assertEquals("恭喜", Moments.text(comments.get(0), R.id.comment_content));
		assertEquals("2楼", Moments.text(comments.get(1), R.id.floor_num));

		// a commenter's name in the feed opens that person's moments
		ListView feed = Moments.feed(main);
		TestSupport.waitFor(() -> Moments.topIs(feed, "第二条"));
		// The first comment under the top post is the friend's, so tapping the name opens the
		// friend's moments with only 别人的.
		Moments.tap(((ViewGroup) Moments.rows(feed).get(0).findViewById(R.id.comment_list_lay)).getChildAt(0), "赵同学");
		ListView theirs = (ListView) Moments.next().findViewById(R.id.listview);
		TestSupport.waitFor(() -> Moments.rows(theirs).size() == 1);
		assertEquals("别人的", Moments.text(Moments.rows(theirs).get(0), R.id.content));
	}

	/** My moments: a post's photos; a like and a comment there, shown and kept for that post; a reply sent from its detail. */
	@Test
	public void likesAndCommentsInMyMoments() throws Exception {
		String me = Moments.account("王同学");
		String talkId = Moments.post(me, "毕业照", Moments.photo(Color.BLUE), Moments.photo(Color.GREEN));
		Activity main = Moments.openFeed(me, "1");
		main.findViewById(R.id.four_fragment_container).findViewById(R.id.iv_head_img).performClick();
		Activity mine = Moments.next();
		ListView list = (ListView) mine.findViewById(R.id.listview);
		TestSupport.waitFor(() -> Moments.rows(list).size() == 1);
		ImageView first = Moments.gridPhoto(Moments.rows(list).get(0), 0), second = Moments.gridPhoto(Moments.rows(list).get(0), 1);
		TestSupport.waitFor(() -> Moments.shown(first) == Color.BLUE && Moments.shown(second) == Color.GREEN);

		Moments.rows(list).get(0).findViewById(R.id.lay_support).performClick();
		TestSupport.waitFor(() -> "1".equals(Moments.text(Moments.rows(list).get(0), R.id.tv_support)));
		// TALKS holds each talk record by its integer id; its praises and replies arrays show what
		// reached the server.
		JSONObject talk = standin.Moments.TALKS.get(Integer.valueOf(talkId));
		assertEquals(Moments.id(me), talk.getJSONArray("praises").getJSONObject(0).getString("praiseUserId"));

		Moments.rows(list).get(0).findViewById(R.id.lay_comment).performClick();
		((EditText) mine.findViewById(R.id.msg_edit)).setText("留念");
		mine.findViewById(R.id.send_btn).performClick();
		// A comment on the account's own post shows as its name, a colon and the text.
		TestSupport.waitFor(() -> Moments.comments(Moments.rows(list).get(0), R.id.comment_content).equals(Arrays.asList("王同学:留念")));

		Moments.rows(list).get(0).findViewById(R.id.content).performClick();
		Activity detail = Moments.next();
		((EditText) detail.findViewById(R.id.msg_edit)).setText("谢谢");
		detail.findViewById(R.id.send_btn).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.listview);
		TestSupport.waitFor(() -> Moments.rows(comments).size() == 2);
		assertEquals("谢谢", Moments.text(Moments.rows(comments).get(1), R.id.comment_content));
		// The comment sent from my moments and the one sent from the detail screen are both stored
		// as replies by the account with receiveUserId "0", in the order they were sent.
		JSONArray replies = talk.getJSONArray("replies");
		assertEquals(2, replies.length());
		for (int i = 0; i < 2; i++) {
			assertEquals(Moments.id(me), replies.getJSONObject(i).getString("replyUserId"));
			assertEquals("0", replies.getJSONObject(i).getString("receiveUserId"));
			assertEquals(i == 0 ? "留念" : "谢谢", replies.getJSONObject(i).getString("replyContent"));
		}
	}
}
