/*
 * Tests "my positions": paging ten at a time, manage mode where ticked rows are hidden, published
 * again or deleted together, and the toast shown when nothing is ticked. Positions are published
 * through Employer.publish, and their stored status is read from the test server's Positions map,
 * where posStatus "1" is hidden and "0" public. Because the list has a header, adapter row r sits
 * at list position r + 1.
 */
package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Positions;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seekers;

@RunWith(RobolectricTestRunner.class)
public class PublishPosActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void listsMyPositionsTenAPage() throws Exception {
		Activity main = Employer.logIn();
		for (int i = 1; i <= 11; i++) {
			Employer.publish("职位" + i);
		}
		PublishPosActivity screen = Employer.myPositions(main).get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		TestSupport.waitFor(() -> Employer.rows(list).size() == 10);
		// The newest position comes first, in Employer.rows' "name: description" form.
		assertEquals("职位11: 5k-8k | 北京 | 1年以上 | 大专", Employer.rows(list).get(0));
		// While a further page remains, the footer reads 加载更多; after the last page it reads 已全部加载.
		assertEquals("加载更多", Seekers.footer(list));

		// scrolled to the end, the next page comes
		Seekers.scrollToEnd(list, screen);
		TestSupport.waitFor(() -> Employer.rows(list).size() == 11);
		// The eleventh row, from the second page, is the oldest position.
		assertTrue(Employer.rows(list).get(10).startsWith("职位1: "));
		assertEquals("已全部加载", Seekers.footer(list));
	}

	@Test
	public void hidesAndPublishesAgainSeveralAtOnce() throws Exception {
		Activity main = Employer.logIn();
		String first = Employer.publish("语文老师");
		String second = Employer.publish("数学老师");
		Employer.publish("英语老师");
		PublishPosActivity screen = Employer.myPositions(main).get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		TestSupport.waitFor(() -> Employer.rows(list).size() == 3);

		// The top bar's right button switches the list to manage mode, where a tap ticks a row
		// instead of opening it.
		screen.findViewById(R.id.comm_top_bar_right_btn).performClick();
		// Newest first, so rows 1 and 2 are the second and first positions published.
		pick(list, 1, 2);
		screen.findViewById(R.id.hide_lay).performClick();
		TestSupport.waitFor(() -> "修改职位状态成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", Positions.POSITIONS.get(second).getString("posStatus"));
		assertEquals("1", Positions.POSITIONS.get(first).getString("posStatus"));
		// Row 2, the first published, shows the hidden badge; row 0, which was never ticked, does
		// not.
		TestSupport.waitFor(() -> badgeShown(list, 2));
		assertFalse(badgeShown(list, 0));

		screen.findViewById(R.id.comm_top_bar_right_btn).performClick();
		// Only row 2, the first published, is ticked, so the second stays hidden.
		pick(list, 2);
		screen.findViewById(R.id.public_lay).performClick();
		TestSupport.waitFor(() -> "0".equals(Positions.POSITIONS.get(first).optString("posStatus")));
		TestSupport.waitFor(() -> !badgeShown(list, 2));
		assertEquals("1", Positions.POSITIONS.get(second).getString("posStatus"));
	}

	@Test
	public void deletesSeveralAtOnce() throws Exception {
		Activity main = Employer.logIn();
		String first = Employer.publish("语文老师");
		String second = Employer.publish("数学老师");
		Employer.publish("英语老师");
		PublishPosActivity screen = Employer.myPositions(main).get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		TestSupport.waitFor(() -> Employer.rows(list).size() == 3);

		screen.findViewById(R.id.comm_top_bar_right_btn).performClick();
		pick(list, 1, 2);
		screen.findViewById(R.id.delete_lay).performClick();
		// Only the English-teacher position, which was not ticked, remains.
		TestSupport.waitFor(() -> Employer.rows(list).size() == 1);
		assertTrue(Employer.rows(list).get(0).startsWith("英语老师: "));
		assertFalse(Positions.POSITIONS.containsKey(first) || Positions.POSITIONS.containsKey(second));
		// The publish entry is still shown with one position left.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.publish_lay).getVisibility());
	}

	@Test
	public void manageActionsNeedAChosenPosition() throws Exception {
		Activity main = Employer.logIn();
		String only = Employer.publish("语文老师");
		PublishPosActivity screen = Employer.myPositions(main).get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		TestSupport.waitFor(() -> Employer.rows(list).size() == 1);

		screen.findViewById(R.id.comm_top_bar_right_btn).performClick();
		for (int action : Arrays.asList(R.id.hide_lay, R.id.public_lay, R.id.delete_lay)) {
			// Clearing toasts before each click makes each assertion see that action's own toast,
			// not a leftover one.
			ShadowToast.reset();
			screen.findViewById(action).performClick();
			assertEquals("请至少选择一个职位", ShadowToast.getTextOfLatestToast());
		}
		// Nothing was ticked, so the position's status is unchanged.
		assertEquals("0", Positions.POSITIONS.get(only).getString("posStatus"));
	}

	/** Taps the rows (0 = the first position) in manage mode, which ticks them. */
	private static void pick(ListView list, int... rows) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int row : rows) {
			// Adapter row r is list position r + 1 behind the header; the row view is drawn fresh
			// only to pass it to the click.
			list.performItemClick(adapter.getView(row, null, list), row + 1, row);
		}
	}

	private static boolean badgeShown(ListView list, int row) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The badge is read from a freshly drawn row, so it reflects the adapter's current data.
		return adapter.getView(row, null, list).findViewById(R.id.pos_is_hidden).getVisibility() == View.VISIBLE;
	}
}
