/*
 * Shows category names from the "entity" intent extra as a list and, for the highlighted row, a
 * wrapping layout of child category tags loaded through DatabaseService. posList is shared: row i
 * of MyAdapter and the tags built by initWel(i) both come from posList index i. Tapping a row
 * moves the adapter's highlight and rebuilds the tags. Tapping a tag opens PosListActivity with
 * that tag's name and id.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 *展示职位分类(2)  
 *  
 */  
public class SearchPostTwoActivity extends BaseActivity implements OnClickListener{
	
	private Context mContext;
	private TextView comm_top_bar_mid_text;
	private AutomaticWrapLayout wel;
	
	private TextView checkView;
	private ArrayList<PostEntity> fatherList = new ArrayList<PostEntity>(); 
	private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>(); 
	private ListView listView;
	private MyAdapter adapter;
	private SearchPosEntity entity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_resume_two);
		mContext = this;
		// initView has to run first, because initData uses wel, comm_top_bar_mid_text and adapter,
		// which initView assigns; any resulting exception would be swallowed by initData's catch.
		initView();
		initData();
		
	}


	/**
	 * 
	 *  数据信息的读取！
	 */
	private void initData() {
		try {
			entity = (SearchPosEntity) getIntent().getSerializableExtra("entity");
			comm_top_bar_mid_text.setText(entity.getName());
			fatherList.addAll(entity.getList());
			DatabaseService db = new DatabaseService(mContext);
			// Builds one SearchPosEntity per category, named by its sort name and holding the
			// children looked up by its sort id, so posList keeps the same order as
			// entity.getList().
			for (int i = 0; i < entity.getList().size(); i++) {
				SearchPosEntity posEntity = new SearchPosEntity();
				posEntity.setName(entity.getList().get(i).getSortName());
				posEntity.setList(db.getChildJobList(entity.getList().get(i).getSortId()));
				posList.add(posEntity);
			}
			db.closeDatabase("teacher.db");
			// Shows the first category's children. A missing extra or an empty category list
			// throws here or earlier, and the empty catch leaves the screen only partly filled.
			initWel(0);
			
			adapter.setIndex(0);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 
	 * 职位子分类标签
	 * @param position
	 */
	private void initWel(int position) {
		// Clears the previous row's tags so that switching rows replaces them instead of
		// appending.
		wel.removeAllViews();
		final List<PostEntity> list = posList.get(position).getList();
		for (int i = 0; i < list.size(); i++) {
			View wel_item = View.inflate(mContext, R.layout.item_wels_item, null);
			final TextView textView =  (TextView) wel_item.findViewById(R.id.text_left_title);
			textView.setText(list.get(i).getSortName());
			// The sort id stored as the tag is read back in the click handler as "postTypeId".
			textView.setTag(list.get(i).getSortId());
			textView.setBackgroundResource(R.drawable.item_tag_white_gray);
			textView.setTextColor(Color.BLACK);
			textView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PosListActivity.class);
					intent.putExtra("keyword", "");
					intent.putExtra("posTypeName", textView.getText().toString());
					intent.putExtra("postTypeId", textView.getTag().toString());
					startActivity(intent);
				}
			});
			wel.addView(wel_item);
		}
	}

	/**
	 * 
	 * 初始化界面显示！
	 */
	private void initView() {
		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(this);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		listView = (ListView) findViewById(R.id.listview);
		wel = (AutomaticWrapLayout) findViewById(R.id.wel);
		
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is set before notifyDataSetChanged so the redraw highlights the tapped
				// row; the tags are then rebuilt for the same position.
				adapter.setIndex(position);
				adapter.notifyDataSetChanged();
				initWel(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 适配器展示！
	 *  
	 */
	class MyAdapter extends BaseAdapter{
		/**
		 * Position of the highlighted row; it starts at 0 and is changed only through setIndex.
		 */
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
			// The row view is a bare TextView tagged with itself, so a recycled row gets it back
			// from getTag without another lookup.
			if (convertView == null ) {
				textView = new TextView(mContext);
				textView.setPadding(30, 30, 30, 30);
				textView.setTextColor(getResources().getColor(R.color.text_black));
				textView.setTextSize(15);
				textView.setBackgroundResource(R.color.item_bg_press);
				convertView = textView;
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(posList.get(position).getName());
			// Both branches set the background because a recycled view keeps its old one. With
			// index 2, row 2 gets item_bg and every other row gets item_bg_press.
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
