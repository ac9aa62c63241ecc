/*
 * Downloads the job-category tree and, on the UI thread, flattens its three levels into one
 * PostEntity list. The list is saved through DatabaseService on a separate thread, and the given
 * jobSortVer is stored in SharedPreferencesKeeper slot 25. Parents always precede their children
 * in the list.
 */
package teacher.com.cn.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.user.entity.PostEntity;

/**
 * 更新岗位标签数据
 */
public class UpdatePosDataTask extends AsyncTask<Void, Void, String> {

	private Context context;
	/**
	 * Written to preferences only after a non-empty list is parsed, so a failed update leaves the
	 * old version in place.
	 */
	private String jobSortVer;

	public UpdatePosDataTask(Context context, String jobSortVer) {
		this.context = context;
		this.jobSortVer = jobSortVer;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		return HttpUtil
				.doPost(
						"http://portal.example/dic/getDicJobSortNewListByTeacher.do",
						list, context);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// A response of "0" skips parsing entirely.
			if (!"0".equals(result)) {
				JSONObject json = new JSONObject(result);
				String code = json.getString("code");
				if ("0".equals(code)) {
					// The server may send the literal text "null" for data, which is checked
					// before getJSONArray would throw.
					if (!"null".equals(json.getString("data"))) {
						ArrayList<PostEntity> posList = new ArrayList<PostEntity>();
						JSONArray jsonarray = json.getJSONArray("data");

						for (int j = 0; j < jsonarray.length(); j++) {
							JSONObject object = jsonarray.getJSONObject(j);

							PostEntity pe = new PostEntity();
							// Top-level entries take their array index as sortId, since their own
							// sortId is not read.
							pe.setSortId(j + "");
							pe.setSuperCode(object.getString("supCode").equals(
									"null") ? "" : object.getString("supCode"));
							pe.setSortName(object.getString("sortName"));
							pe.setiGrade(object.getInt("iGrade"));
							posList.add(pe);

							JSONArray jsonarray_childfirst = object
									.getJSONArray("list");

							for (int k = 0; k < jsonarray_childfirst.length(); k++) {
								JSONObject object_lv2 = jsonarray_childfirst
										.getJSONObject(k);

								PostEntity pe_lv2 = new PostEntity();
								pe_lv2.setSortId(object_lv2.getString("sortId"));
								// An empty supCode links a second-level entry to its parent by
								// index j, matching the sortId set above.
								pe_lv2.setSuperCode("".equals(object_lv2
										.getString("supCode")) ? j + ""
										: object_lv2.getString("supCode"));
								pe_lv2.setSortName(object_lv2
										.getString("sortName"));
								pe_lv2.setiGrade(object_lv2.getInt("iGrade"));
								posList.add(pe_lv2);

								JSONArray jsonarray_childsecond = object_lv2
										.getJSONArray("list");

								for (int i = 0; i < jsonarray_childsecond
										.length(); i++) {
									JSONObject object_lv3 = jsonarray_childsecond
											.getJSONObject(i);

									PostEntity pe_lv3 = new PostEntity();
									pe_lv3.setSortId(object_lv3
											.getString("sortId"));
									pe_lv3.setSuperCode(object_lv3
											.getString("supCode"));
									pe_lv3.setSortName(object_lv3
											.getString("sortName"));
									pe_lv3.setiGrade(object_lv3
											.getInt("iGrade"));
									posList.add(pe_lv3);
								}
							}
						}
						// The version is saved only when at least one entry was parsed.
						if (posList.size() > 0) {
							final DatabaseService dbs = new DatabaseService(
									context);
							new Thread() {
								@Override
								public void run() {
									dbs.savePos(posList);
								}
							}.start();
							SharedPreferencesKeeper.writeInfomation(context,
									25, jobSortVer);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any missing key or type mismatch abandons the whole update, so no partial list is
			// saved.
			e.printStackTrace();
		}

	}
}
