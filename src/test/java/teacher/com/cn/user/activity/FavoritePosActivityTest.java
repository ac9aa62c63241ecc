/*
 * Checks the seeker's list of marked positions, opened from the "Me" tab. Eleven positions are
 * published and marked through the server, then a twelfth is marked and deleted by its employer,
 * so it must not appear. The list loads in pages: the first shows the newest marks with a "加载更多"
 * footer; scrolling to the end loads the rest and turns the footer to "已全部加载". A row then opens
 * the position's detail, which shows it as marked.
 */
package teacher.com.cn.user.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.Seekers;

@RunWith(RobolectricTestRunner.class)
public class FavoritePosActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** The marked positions from the "Me" tab, newest mark first, ten a page (a deleted one left out); a row opens one. */
	@Test
	public void listsMarkedPositionsTenAPage() throws Exception {
		String boss = Seekers.employer("钱老师");
		Activity main = Seekers.logIn("100101", "0100");
		// Marks are posted in publishing order, so 老师11 is the newest and must head the list.
		for (int i = 1; i <= 11; i++) {
			// as PostDetailActivity marks it
			Seekers.post("/favorite/savePositionFavorite.do", "userId", Seeker.id(), "posId", Seekers.publish(boss, "老师" + i));
		}
		String gone = Seekers.publish(boss, "老师12"); // marked last, then deleted by its employer: not shown
		Seekers.post("/favorite/savePositionFavorite.do", "userId", Seeker.id(), "posId", gone);
		Seekers.post("/position/deletePosition.do", "userId", boss, "posIds", gone);
		main.findViewById(R.id.tab_three_view).performClick();
		// The tab's content is built after the click, so the row is polled until it exists.
		TestSupport.waitFor(() -> main.findViewById(R.id.my_attention_lay) != null);
		main.findViewById(R.id.my_attention_lay).performClick();
		FavoritePosActivity marked = (FavoritePosActivity) Launcher.next(1000);
		ListView list = (ListView) marked.findViewById(R.id.user_list);
		// The first page is awaited at nine rows, the deleted twelfth position being left out.
		TestSupport.waitFor(() -> Seekers.rows(list).size() == 9);
		assertEquals("老师11", Seekers.rows(list).get(0));
		assertEquals("加载更多", Seekers.footer(list));
		Seekers.scrollToEnd(list, marked);
		TestSupport.waitFor(() -> Seekers.rows(list).size() == 11);
		assertEquals("已全部加载", Seekers.footer(list));

		// Position 11 with id 10 is the last row, the oldest mark 老师1, as the detail screen then
		// shows.
		list.performItemClick(null, 11, 10);
		Activity detail = Launcher.next(1000);
		TextView focus = (TextView) detail.findViewById(R.id.focus_view);
		TestSupport.waitFor(() -> "老师1".equals(((TextView) detail.findViewById(R.id.item_pos_name)).getText().toString()));
		assertEquals("已关注", focus.getText().toString());
	}
}
