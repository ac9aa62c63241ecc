/*
 * Shows the top-level job categories from the local database, each row listing its child category
 * names on one line. Tapping a row opens SearchPostTwoActivity with that row's SearchPosEntity.
 * The search button opens PosListActivity with the typed keyword. loadData runs after initView so
 * that notifyDataSetChanged reaches the adapter set there. The database service is kept in a field
 * but closed at the end of loadData.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.SearchPosEntity;

public class SearchPostOneActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private Button left_btn;
	private ListView hot_search_view;
	private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();
	private MyAdapter adapter;
	private EditText keyword_txt;
	private Button comm_top_bar_right_btn;
	private DatabaseService db;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_post_ui);
		mContext = this;
		initView();
		loadData();
	}

	/**
	 * Builds one entry per root category, holding the root's direct children, then closes the
	 * database and refreshes the list.
	 */
	private void loadData() {
		db = new DatabaseService(mContext);
		ArrayList<PostEntity> rootList = db.getFatherJobList();
		for (int i = 0; i < rootList.size(); i++) {
			SearchPosEntity entity = new SearchPosEntity();
			entity.setName(rootList.get(i).getSortName());
			entity.setList(db.getChildJobList(rootList.get(i).getSortId()));
			posList.add(entity);
		}
		db.closeDatabase("teacher.db");
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		left_btn.setOnClickListener(this);
		hot_search_view = (ListView) findViewById(R.id.hot_search_view);
		adapter = new MyAdapter();
		hot_search_view.setAdapter(adapter);
		hot_search_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(mContext, SearchPostTwoActivity.class);
				// The cast means SearchPosEntity must be Serializable, or this throws
				// ClassCastException. The child list it holds must be serializable too for the
				// extra to be written.
				intent.putExtra("entity", (Serializable) posList.get(position));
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
			this.finish();
			break;
		case R.id.comm_top_bar_right_btn:
			if (keyword_txt.getText().toString().trim().equals("")) {
				showToastMsg("请输入关键字");
			} else {
				Intent intent = new Intent(mContext, PosListActivity.class);
				intent.putExtra("keyword", keyword_txt.getText().toString()
						.trim());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return posList.size();
		}

		@Override
		public Object getItem(int position) {
			return posList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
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
			holder.root_text.setText(posList.get(position).getName());
			StringBuilder sb = new StringBuilder();
			// Each child adds "|  name  ". Children A and B give "|  A  |  B  ", which becomes "
			// A  |  B  " after the first two characters are cut.
			for (int i = 0; i < posList.get(position).getList().size(); i++) {
				sb.append("|  "
						+ posList.get(position).getList().get(i).getSortName()
						+ "  ");
			}
			// drop the leading separator; an empty child list gives an empty text
			String ss = sb.length() > 2 ? sb.toString().substring(2) : "";
			holder.father_text.setText(ss);
			return convertView;
		}

		class ViewHolder {
			TextView root_text;
			TextView father_text;
		}
	}
}
