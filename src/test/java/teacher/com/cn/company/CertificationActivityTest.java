package teacher.com.cn.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Companies;
import teacher.com.cn.Launcher;
import teacher.com.cn.R;
import teacher.com.cn.TestSupport;
import teacher.com.cn.user.Seeker;

@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void uploadsABusinessCardThenTheMeTabShowsItUnderReview() throws Exception {
		Activity main = NewEmployer.withCompany();
		main.findViewById(R.id.tab_three_view).performClick();
		// The tab's views are built after the click, so the wait covers both the notice's
		// existence and its text.
		TestSupport.waitFor(() -> main.findViewById(R.id.notice) != null && "点击认证".equals(notice(main)));
		main.findViewById(R.id.notice).performClick();
		Activity card = Launcher.next(1000);
		assertTrue(card instanceof CertificationActivity);

		card.findViewById(R.id.btn_sumitted).performClick();
		assertEquals("请先选择名片", ShadowToast.getTextOfLatestToast());

		card.findViewById(R.id.img_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.from_camera_btn).performClick();
		NewEmployer.takePhoto(card);
		assertEquals(View.VISIBLE, card.findViewById(R.id.img_view).getVisibility());
		card.findViewById(R.id.btn_sumitted).performClick();
		TestSupport.waitFor(card::isFinishing);
		// The record is keyed by the logged-in account's id; status 1 and the upload path prefix
		// come from the submitted card.
		JSONObject record = Companies.CERTIFICATIONS.get(Seeker.id());
		assertEquals(1, record.getInt("bossStatus"));
		assertTrue(record.getString("cardPicUrl").startsWith("upload/authReal/"));

		// The notice only changes after the card screen's result is handed back to the main
		// screen.
		Seeker.returnResult(main, card);
		assertEquals("审核中", notice(main));
	}

	private static String notice(Activity main) {
		return ((TextView) main.findViewById(R.id.notice)).getText().toString();
	}
}
