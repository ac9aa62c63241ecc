/*
 * Builds a list of job categories from the local database, with one row per second-level category.
 * Each row shows that category's own children as tappable tags. Tapping a tag opens
 * PosListActivity with the tag's name and id, and the top-bar search button opens it with the
 * typed keyword instead. initView must run before initData, because initData calls
 * notifyDataSetChanged on the adapter that initView creates. posList is filled once and read by
 * the adapter.
 */
package teacher.com.cn.user.activity;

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

public class SearchEcossPostActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private Button comm_top_bar_right_btn;
	private EditText keyword_txt;
	private Button comm_top_bar_left_btn;
	private ArrayList<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();
	private ListView listView;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_ecoss_post);
		mContext = this;

		initView();
		initData();
	}

	/**
	 * Walks three levels of categories: each child of each root becomes one row, named after the
	 * child and holding the child's own children. Roots are not shown as rows themselves. For
	 * example, 2 roots with 3 and 4 children give 7 rows.
	 */
	private void initData() {
		DatabaseService db = new DatabaseService(mContext);
		ArrayList<PostEntity> rootList = db.getFatherJobList();
		ArrayList<PostEntity> fatherList = new ArrayList<PostEntity>();
		for (int i = 0; i < rootList.size(); i++) {
			ArrayList<PostEntity> childList = db.getChildJobList(rootList.get(i).getSortId());
			for (int j = 0; j < childList.size(); j++) {
				SearchPosEntity entity = new SearchPosEntity();
				entity.setName(childList.get(j).getSortName());
				entity.setList(db.getChildJobList(childList.get(j).getSortId()));
				posList.add(entity);
			}
		}
		// The database is closed once all rows are built, so the adapter works only from posList
		// afterwards.
		db.closeDatabase("teacher.db");
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		keyword_txt = (EditText) findViewById(R.id.keyword_txt);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_right_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.comm_top_bar_right_btn:
			// The keyword is trimmed, so a blank entry only shows a toast and stays on this
			// screen.
			if (keyword_txt.getText().toString().trim().equals("")) {
				showToastMsg("请输入关键字");
			} else {
				Intent intent = new Intent(mContext, PosListActivity.class);
				intent.putExtra("keyword", keyword_txt.getText().toString().trim());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row inflates its layout and caches the lookups in a ViewHolder. A recycled row
			// reads them back from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.search_ecoss_list_item, null);
				viewHolder.wel = (AutomaticWrapLayout) convertView
						.findViewById(R.id.wel);
				viewHolder.father = (TextView) convertView
						.findViewById(R.id.father);
				viewHolder.line = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			List<PostEntity> list = posList.get(position).getList();
			// A recycled row still holds the tags of the position it last showed, so they are
			// cleared before this position's tags are added.
			viewHolder.wel.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				View wel_item = View.inflate(mContext,
						R.layout.item_wels_item, null);
				final TextView textView = (TextView) wel_item
						.findViewById(R.id.text_left_title);
				textView.setText(list.get(i).getSortName());
				// The sort id is kept on the view so the click handler can read it back with
				// toString.
				textView.setTag(list.get(i).getSortId());
				textView.setBackgroundResource(R.drawable.item_tag_white_gray);
				textView.setTextColor(getResources().getColor(R.color.new_text_gray));
				textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PosListActivity.class);
						// Opens the list screen with an empty keyword and the tapped category's
						// name and id as the filter.
						intent.putExtra("keyword", "");
						intent.putExtra("posTypeName", textView.getText().toString());
						intent.putExtra("postTypeId", textView.getTag().toString());
						startActivity(intent);
					}
				});
				viewHolder.wel.addView(wel_item);
			}

			// The divider is hidden only on the last row and shown again when a recycled row lands
			// elsewhere.
			if (position == posList.size() - 1) {
				viewHolder.line.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			viewHolder.father.setText(posList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			AutomaticWrapLayout wel;
			TextView father;
			View line;
		}
	}
}
