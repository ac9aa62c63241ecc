/*
 * Shows one middle-level category from the job tree: a left list of its sub-groups and a wrapping
 * panel of tags for the selected group's jobs. initData reads the "entity" and "type" extras,
 * loads each sub-group's jobs with DatabaseService.getChildJobList into posList, and selects index
 * 0. Selecting a list row updates MyAdapter's index and rebuilds the tag panel through initWel.
 * Tapping a tag either opens ResumeListActivity or returns the choice to the caller, depending on
 * type.
 */
package teacher.com.cn.company;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class SearchResumeTwoActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;

	private TextView comm_top_bar_mid_text;
	private ListView listView;
	private TextView checkView;
	private AutomaticWrapLayout wel;
	private MyAdapter adapter;

	private ArrayList<PostEntity> fatherList = new ArrayList<PostEntity>();
	private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();

	private int type = 0;// 0 搜索 1选择
	private SearchPosEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_resume_two);

		mContext = this;
		initView();
		initData();
	}

	private void initData() {
		// Any exception during setup is caught and ignored, so the screen keeps whatever had been
		// built up to that point.
		try {
			// Without the extra, type is 0, so tag taps open a search instead of returning a
			// result.
			type = getIntent().getIntExtra("type", 0);

			entity = (SearchPosEntity) getIntent().getSerializableExtra("entity");
			comm_top_bar_mid_text.setText(entity.getName());
			fatherList.addAll(entity.getList());

			DatabaseService db = new DatabaseService(mContext);
			// Each child's sortId is looked up in the local database for its job list. The
			// database is closed only after the loop, so one connection serves every lookup.
			for (int i = 0; i < entity.getList().size(); i++) {
				SearchPosEntity posEntity = new SearchPosEntity();
				posEntity.setName(entity.getList().get(i).getSortName());
				posEntity.setList(db.getChildJobList(entity.getList().get(i)
						.getSortId()));
				posList.add(posEntity);
			}
			db.closeDatabase("teacher.db");

			// The first group is selected by default, and the tag panel and list highlight are
			// both set to index 0 so that they agree.
			initWel(0);
			adapter.setIndex(0);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	private void initWel(int position) {
		// Old tags are removed first so that switching groups replaces the panel rather than
		// appending to it.
		wel.removeAllViews();
		List<PostEntity> list = posList.get(position).getList();
		for (int i = 0; i < list.size(); i++) {
			View wel_item = View.inflate(mContext, R.layout.item_wels_item,
					null);
			final TextView textView = (TextView) wel_item
					.findViewById(R.id.text_left_title);
			textView.setText(list.get(i).getSortName());
			// The tag stores the job's sortId, which the click handler reads back as the id to
			// pass on.
			textView.setTag(list.get(i).getSortId());
			textView.setBackgroundResource(R.drawable.item_tag_white_gray);
			textView.setTextColor(Color.BLACK);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In mode 0 a resume search is started with the job's name and id. In any
					// other mode the name and id go back to the caller through setResult, and the
					// activity closes.
					if (type == 0) {
						Intent intent = new Intent(mContext,
								ResumeListActivity.class);
						intent.putExtra("postTyName", textView.getText()
								.toString());
						intent.putExtra("postTypeId", textView.getTag()
								.toString());
						startActivity(intent);
					} else {
						Intent in = new Intent();
						in.putExtra("text", textView.getText().toString());
						in.putExtra("tag", textView.getTag().toString());
						setResult(Activity.RESULT_OK, in);
						finish();
					}
				}
			});
			wel.addView(wel_item);
		}

	}

	private void initView() {
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(this);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		listView = (ListView) findViewById(R.id.listview);
		wel = (AutomaticWrapLayout) findViewById(R.id.wel);

		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight index and the tag panel are updated together, so the highlighted
				// row always matches the tags shown.
				adapter.setIndex(position);
				adapter.notifyDataSetChanged();
				initWel(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		}

	}

	/**
	 * One plain TextView per sub-group, with the row at index drawn in the selected colour.
	 */
	class MyAdapter extends BaseAdapter {

		private int index = 0;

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
			TextView textView;
			if (convertView == null) {
				textView = new TextView(mContext);
				textView.setPadding(30, 30, 30, 30);
				textView.setTextColor(getResources()
						.getColor(R.color.text_black));
				textView.setTextSize(15);
				textView.setBackgroundResource(R.color.item_bg_press);
				convertView = textView;
				// The TextView is its own tag, so a recycled convertView gives back the same view
				// to rebind.
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(posList.get(position).getName());
			// The background is set on every bind because recycled views may carry the selected
			// colour from another position.
			if (index == position) {
				textView.setBackgroundResource(R.color.item_bg);
			} else {
				textView.setBackgroundResource(R.color.item_bg_press);
			}
			return convertView;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

	}
}
