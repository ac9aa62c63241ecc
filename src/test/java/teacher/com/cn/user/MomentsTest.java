package teacher.com.cn.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import teacher.com.cn.R;
import teacher.com.cn.TestSupport;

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
		String author = Moments.account("李老师");
		Moments.setPhoto(author, Moments.photo(Color.RED));
		Moments.post(author, "动态1", Moments.photo(Color.BLUE), Moments.photo(Color.GREEN));
		for (int i = 2; i <= 11; i++) {
			Moments.post(author, "动态" + i);
		}
		Activity main = Moments.openFeed(Moments.account("王同学"), "1");
		ListView list = Moments.feed(main);
		TestSupport.waitFor(() -> Moments.rows(list).size() == 10);
		View first = Moments.rows(list).get(0);
		assertEquals("动态11", Moments.text(first, R.id.content));
		assertEquals("李老师", Moments.text(first, R.id.name));
		ImageView avatar = (ImageView) first.findViewById(R.id.headpic);
		TestSupport.waitFor(() -> Moments.shown(avatar) == Color.RED);

		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Moments.tab(main).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> Moments.rows(list).size() == 11);
		View last = Moments.rows(list).get(10);
		assertEquals("动态1", Moments.text(last, R.id.content));
		ImageView second = Moments.gridPhoto(last, 1);
		TestSupport.waitFor(() -> Moments.shown(second) == Color.GREEN);

		Moments.post(author, "动态12");
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		Moments.pullDown(list);
		TestSupport.waitFor(() -> "动态12".equals(Moments.text(Moments.rows(list).get(0), R.id.content)));
		assertEquals(10, Moments.rows(list).size());
	}
}
