/*
 * Shows the top level of a three-level job-category tree as a list and offers a keyword search.
 * onCreate builds the views, then fetches the tree over HTTP only when the shared rootList is
 * still empty. The background task parses the JSON into the rootList, fatherList and postList of
 * UserConfig.getInstance() and groups the lists into posList. MyAdapter then reads rootList and
 * fatherList directly on every bind. Tapping a row opens SearchResumeTwoActivity, and the right
 * top-bar button opens ResumeListActivity with the typed keyword.
 */
package teacher.com.cn.company;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.SearchPosEntity;
import teacher.com.cn.user.entity.UserConfig;

public class SearchResumeOneActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;

	private Button left_btn;

	private EditText keyword_txt;

	private Button comm_top_bar_right_btn;

	private MyAdapter adapter;

	private ListView hot_search_view;

	private UserConfig user;

	/**
	 * Filled in initData with one entry per middle-level category, holding the leaf entries whose
	 * superCode equals that category's sortId.
	 */
	private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_resume_ui);
		user = UserConfig.getInstance();
		mContext = this;
		initView();
		// The tree is kept in the lists of UserConfig.getInstance(), so a list filled earlier
		// skips the network request and the adapter shows the existing data straight away.
		if (user.rootList.size() == 0) {
			initData();
		}
	}

	private void initView() {
		left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		left_btn.setOnClickListener(this);
		hot_search_view = (ListView) findViewById(R.id.hot_search_view);
		adapter = new MyAdapter();
		hot_search_view.setAdapter(adapter);
		hot_search_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only the clicked row index is passed on, as the "position" extra.
						Intent intent = new Intent(mContext,
								SearchResumeTwoActivity.class);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
		keyword_txt = (EditText) findViewById(R.id.keyword_txt);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.comm_top_bar_right_btn:
			// Trimming first means a keyword of only spaces is rejected with a toast instead of
			// starting a search.
			if (keyword_txt.getText().toString().trim().equals("")) {
				showToastMsg("请输入关键字");
				return;
			}
			Intent intent = new Intent(mContext, ResumeListActivity.class);
			intent.putExtra("keyword", keyword_txt.getText().toString().trim());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void initData() {
		new AsyncTask<Void, Void, String>() {

			protected String doInBackground(Void... params) {
				String url = "http://boss.example/dic/getDicJobSortNewListByTeacher.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				return HttpUtil.doPost(url, param, mContext);
			};

			@SuppressWarnings("deprecation")
			protected void onPostExecute(String result) {
				// The string "0" returned by HttpUtil.doPost is treated as a failed request, so
				// the lists are left untouched and only a toast is shown.
				if ("0".equals(result)) {
					ToastDialog.showToast(mContext,
							getString(R.string.app_get_fail));
				} else {
					try {
						// All three lists are cleared before parsing so that a repeated load does
						// not append duplicate entries.
						user.rootList.clear();
						user.fatherList.clear();
						user.postList.clear();

						JSONObject object = new JSONObject(result);
						JSONArray data = object.getJSONArray("data");
						// The response is a three-level tree: each element of "data" is a root
						// with a "list" of middle entries, and each middle entry has its own
						// "list" of leaves.
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.getJSONObject(i);
							PostEntity entity = new PostEntity();
							entity.setSortName(json.getString("sortName"));
							// A root's sortId is its array index, and the middle entries under it
							// get the same index as superCode. For example, the third root gets
							// sortId "2" and each of its children gets superCode "2", which is how
							// getView finds them again.
							entity.setSortId(i + "");
							JSONArray jsonArray = json.getJSONArray("list");
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(j);
								PostEntity fatherEntity = new PostEntity();
								fatherEntity.setSortId(jsonObject
										.getString("sortId"));
								fatherEntity.setSortName(jsonObject
										.getString("sortName"));
								fatherEntity
										.setiGrade(jsonObject.getInt("iGrade"));
								fatherEntity.setSuperCode(i + "");// 每条记录的父节点的code，跟数据的索引一直递增（通过每组的索引来过滤）
								JSONArray jsonArr = jsonObject
										.getJSONArray("list");
								for (int k = 0; k < jsonArr.length(); k++) {
									JSONObject postJson = jsonArr
											.getJSONObject(k);
									PostEntity postEntity = new PostEntity();
									postEntity.setSortId(postJson
											.getString("sortId"));
									postEntity.setSortName(postJson
											.getString("sortName"));
									postEntity.setiGrade(postJson
											.getInt("iGrade"));
									// Leaves keep the server's supCode, which the grouping loop
									// below matches against the middle entry's sortId.
									postEntity.setSuperCode(postJson
											.getString("supCode"));
									user.postList.add(postEntity);
								}
								user.fatherList.add(fatherEntity);
							}
							user.rootList.add(entity);
						}

						// Nested scan: every middle entry walks the whole postList, so the cost
						// grows with middle entries times leaves.
						for (int i = 0; i < user.fatherList.size(); i++) {
							List<PostEntity> list = new ArrayList<PostEntity>();
							SearchPosEntity entity = new SearchPosEntity();
							entity.setName(user.fatherList.get(i).getSortName());
							for (int j = 0; j < user.postList.size(); j++) {
								if (user.postList.get(j).getSuperCode()
										.equals(user.fatherList.get(i).getSortId())) {
									list.add(user.postList.get(j));
								}
							}
							entity.setList(list);
							posList.add(entity);
						}
						// onPostExecute runs on the UI thread, so the adapter can be refreshed
						// here directly.
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						ToastDialog.showToast(mContext,
								getString(R.string.xml_parser_failed));
					}
				}
			};
		}.execute();

	}

	/**
	 * Lists one row per root category, with its middle-level names joined on a second line.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return user.rootList.size();
		}

		@Override
		public Object getItem(int position) {
			return user.rootList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view is inflated and given a ViewHolder only when
			// convertView is null, otherwise the cached TextViews are reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_resume_one, null);
				holder = new ViewHolder();
				holder.root_text = (TextView) convertView
						.findViewById(R.id.root_text);
				holder.father_text = (TextView) convertView
						.findViewById(R.id.father_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.root_text.setText(user.rootList.get(position).getSortName());
			StringBuilder sb = new StringBuilder();
			List<PostEntity> strList = new ArrayList<PostEntity>();
			// Every entry of fatherList whose superCode matches this root's sortId is shown under
			// it.
			for (int i = 0; i < user.fatherList.size(); i++) {
				if (user.fatherList.get(i).getSuperCode()
						.equals(user.rootList.get(position).getSortId())) {
					strList.add(user.fatherList.get(i));
				}
			}
			for (int i = 0; i < strList.size(); i++) {
				// Each name is prefixed with a 7-character separator (three spaces, a bar, three
				// spaces). For example, children "A" and "B" give "   |   A   |   B", and
				// substring(7) turns that into "A   |   B".
				sb.append("   |   " + strList.get(i).getSortName());
			}
			// drop the leading separator; empty when the category has no children
			holder.father_text.setText(sb.length() >= 7 ? sb.substring(7) : "");
			return convertView;
		}

		class ViewHolder {
			TextView root_text;
			TextView father_text;
		}
	}
}
