/*
 * Checks the employer's list of followed resumes. Eleven candidate resumes are saved and followed
 * for one published position through the server's favourite request. The list opened from the "Me"
 * tab must then show ten rows and load the eleventh on scrolling. Its last row must open the
 * earliest-followed resume's detail, carrying the user and position ids.
 */
package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seeker;
import teacher.com.cn.user.Seekers;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void listsTheFollowedResumesTenAPage() throws Exception {
		Activity main = Employer.logIn();
		String posId = Employer.publish("大班老师");
		String first = null;
		for (int i = 1; i <= 11; i++) {
			String seeker = Candidate.save("userName", "关注" + i);
			// Keeps the first seeker saved; the list shows it last, because the newest follow
			// comes first.
			first = first == null ? seeker : first;
			// as UserDetailActivity's follow sends it
			Seekers.post("/resumeFav/saveResumeFavorite.do", Map.of("userId", Seeker.id(), "resId", seeker, "posId", posId));
		}
		main.findViewById(R.id.tab_three_view).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.my_attention_lay) != null);
		main.findViewById(R.id.my_attention_lay).performClick();
		MyFavoriteActivity follows = (MyFavoriteActivity) Launcher.next(1000);
		ListView list = (ListView) follows.findViewById(R.id.user_list);
		TestSupport.waitFor(() -> Candidate.rows(list).size() == 10);
		// The newest follow is at the top, so row 0 is the eleventh.
		assertEquals("关注11 | 女", Candidate.rows(list).get(0));
		Seekers.scrollToEnd(list, follows);
		TestSupport.waitFor(() -> Candidate.rows(list).size() == 11);
		assertEquals("已全部加载", Seekers.footer(list));

		// Row 10 is the eleventh and last row, which is the first seeker followed.
		Candidate.open(list, 10);
		Activity detail = Launcher.next(1000);
		assertEquals(first, detail.getIntent().getStringExtra("userId"));
		assertEquals(posId, detail.getIntent().getStringExtra("posId"));
		// The detail screen loads its follow state after opening; it must come to read as already
		// followed.
		TestSupport.waitFor(() -> "已关注".equals(((TextView) detail.findViewById(R.id.focus_view)).getText().toString()));
	}
}
