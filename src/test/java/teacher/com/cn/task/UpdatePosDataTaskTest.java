/*
 * Checks the job-sort sync and the HTTP helper's failure value against the test server. Running
 * UpdatePosDataTask fills DatabaseService with three levels of sorts and records version "7" under
 * preference key 25. HttpUtil.doPost answers "0" both for an unknown path and for an unreachable
 * port.
 */
package teacher.com.cn.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import teacher.com.cn.TestSupport;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.entity.PostEntity;

@RunWith(RobolectricTestRunner.class)
public class UpdatePosDataTaskTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void jobSortsFromTheServerFillTheLocalDictionary() throws Exception {
		DatabaseService db = new DatabaseService(context);
		// The task finishes asynchronously, so the test polls until both the version and the three
		// top-level sorts are in place.
		new UpdatePosDataTask(context, "7").execute();
		// the version is written as the sorts' save starts on its own thread, which an earlier test's start
		// may have filled already
		TestSupport.waitFor(() -> "7".equals(SharedPreferencesKeeper.readInfomation(context, 25))
				&& db.getFatherJobList() != null && db.getFatherJobList().size() == 3);

		assertEquals("[教师, 培训, 学校管理]", names(db.getFatherJobList()));
		// 二级以一级在列表中的位置为父编码，三级以二级的编号为父编码
		assertEquals("[培训讲师, 教务管理]", names(db.getChildJobList("1")));
		assertEquals("[幼儿园教师, 早教老师]", names(db.getChildJobList("1001")));
		// The version is still "7" after the sorts were read back.
		assertEquals("7", SharedPreferencesKeeper.readInfomation(context, 25));
	}

	@Test
	public void aRequestThatFailsAnswersZero() {
		List<NameValuePair> none = new ArrayList<NameValuePair>();
		assertEquals("0", HttpUtil.doPost("http://server.hiring.example/no/such/path.do", none, context));
		assertEquals("0", HttpUtil.doPost("http://127.0.0.1:1/dic/getVersionSet.do", none, context));
	}

	/**
	 * Names are collected in list order, so the assertions also check the order of the sorts.
	 */
	private static String names(List<PostEntity> sorts) {
		List<String> names = new ArrayList<String>();
		for (PostEntity sort : sorts) {
			names.add(sort.getSortName());
		}
		return names.toString();
	}
}
