/*
 * Shows job categories from the local database as groups of tappable tags, next to a keyword box;
 * both lead to ResumeListActivity. initData walks the top-level categories and, for each
 * second-level child, builds a SearchPosEntity named after that child and holding its own
 * children. Each row shows the second-level name with its third-level entries as tags. Tapping a
 * tag opens the resume list filtered by that entry's id, while the search button sends the typed
 * keyword. initView must run before initData because initData notifies the adapter.
 */
package teacher.com.cn.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.view.AutomaticWrapLayout;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.SearchPosEntity;

public class SearchEcossResumeActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private Button comm_top_bar_right_btn, comm_top_bar_left_btn;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * One entry per second-level category, in database order; this list backs MyAdapter.
	 */
	private ArrayList<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();
	private EditText keyword_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_ecoss_post);
		mContext = this;
		initView();
		initData();
	}

	private void initData() {
		
			// The database is opened, queried for every level and closed before the list is shown.
			DatabaseService db = new DatabaseService(mContext);

			ArrayList<PostEntity> rootList = db.getFatherJobList();


			ArrayList<PostEntity> temp_grandSun_list = new ArrayList<PostEntity>();
			// Top-level names are not shown themselves. For example, root A with children B and C,
			// where B has D and E, adds entries B[D,E] and C[C's children].
			for (int i = 0; i < rootList.size(); i++) {
				ArrayList<PostEntity> childList = db.getChildJobList(rootList.get(i).getSortId());
				for (int j = 0; j < childList.size(); j++) {
					SearchPosEntity entity = new SearchPosEntity();
					entity.setName(
							childList.get(j).getSortName());
					entity.setList(db.getChildJobList(childList.get(j).getSortId()));
					posList.add(entity);
				}
			}

			db.closeDatabase("teacher.db");
		// The adapter already exists because onCreate calls initView first.
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		keyword_txt = (EditText) findViewById(R.id.keyword_txt);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		adapter= new MyAdapter();
		listView.setAdapter(adapter);

		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn.setOnClickListener(this);
	}

	/**
	 * Builds one row per posList entry, with a heading and a wrapping layout of tags.
	 */
	class MyAdapter extends BaseAdapter {
		class ViewHolder {
			AutomaticWrapLayout wel;
			TextView father;
			View line;
		}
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
			ViewHolder viewHolder=null;
			if (convertView == null) {
				viewHolder=new ViewHolder();
				convertView = View.inflate(mContext, R.layout.search_ecoss_list_item, null);
				viewHolder.wel= (AutomaticWrapLayout) convertView.findViewById(R.id.wel);
				viewHolder.father= (TextView) convertView.findViewById(R.id.father);
				viewHolder.line=convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			}else{
				viewHolder= (ViewHolder) convertView.getTag();
			}

			List<PostEntity> list = posList.get(position).getList();
			// Recycled rows still hold the tags of their previous position, so they are cleared
			// before the tags are rebuilt.
			viewHolder.wel.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				View wel_item = View.inflate(mContext, R.layout.item_wels_item, null);
				final TextView textView = (TextView) wel_item.findViewById(R.id.text_left_title);
				textView.setText(list.get(i).getSortName());
				// The tag holds the entry's sortId, and the click handler sends it as postTypeId.
				textView.setTag(list.get(i).getSortId());
				textView.setBackgroundResource(R.drawable.item_tag_white_gray);
				textView.setTextColor(getResources().getColor(R.color.new_text_gray));
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ResumeListActivity.class);
						// An empty keyword together with postTypeId makes ResumeListActivity
						// search by type and use postTyName as its title.
						intent.putExtra("keyword", "");
						intent.putExtra("postTyName", textView.getText().toString());
						intent.putExtra("postTypeId", textView.getTag().toString());
						startActivity(intent);
					}
				});

				viewHolder.wel.addView(wel_item);
			}

			// The divider is hidden only under the last row.
			if (position == posList.size() - 1) {
				viewHolder.line.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			viewHolder.father.setText(posList.get(position).getName());

			return convertView;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.comm_top_bar_left_btn:
				finish();
				break;
			case R.id.comm_top_bar_right_btn:
				// Input that is empty or only whitespace shows a toast. Otherwise the trimmed text
				// is sent as the keyword.
				if (keyword_txt.getText().toString().trim().equals("")){
					showToastMsg("请输入关键字");
				}else {
					Intent intent=new Intent(mContext, ResumeListActivity.class);
					intent.putExtra("keyword",keyword_txt.getText().toString().trim());
					startActivity(intent);
				}
				break;
		}
	}
}
