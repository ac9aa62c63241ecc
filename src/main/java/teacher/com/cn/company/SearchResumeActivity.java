/*
 * Lists top-level job categories from the local database, each row showing the category name and
 * its direct children joined by separators. Tapping a row passes that category's SearchPosEntity
 * to SearchResumeTwoActivity. The search button opens ResumeListActivity with the trimmed keyword.
 * initViews creates the adapter before loadData fills posList and notifies it.
 */
package teacher.com.cn.company;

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

import java.util.ArrayList;
import java.util.List;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.SearchPosEntity;

public class SearchResumeActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private Button left_btn,comm_top_bar_right_btn;
	private ListView hot_search_view;
	private MyAdapter adapter;
	/**
	 * One entry per top-level category, holding that category's direct children, in database
	 * order.
	 */
	private List<SearchPosEntity> posList=new ArrayList<SearchPosEntity>();
	private EditText keyword_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_post_ui);
		context=this;
		initViews();
		loadData();
	}
	
	private void loadData(){
		
			// Opened for one pass and closed once every category's children have been read.
			DatabaseService db = new DatabaseService(context);

			ArrayList<PostEntity> rootList = db.getFatherJobList();

			// The database is queried once for each top-level category's children.
			for (int i = 0; i < rootList.size(); i++) {
				SearchPosEntity entity = new SearchPosEntity();
				entity.setName(rootList.get(i).getSortName());
				entity.setList(db.getChildJobList(rootList.get(i).getSortId()));
				posList.add(entity);
			}
			db.closeDatabase("teacher.db");
		adapter.notifyDataSetChanged();
	}
	
	private void initViews(){
		left_btn=(Button) findViewById(R.id.comm_top_bar_left_btn);
		left_btn.setOnClickListener(this);
		comm_top_bar_right_btn=(Button) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setOnClickListener(this);
		keyword_txt=(EditText) findViewById(R.id.keyword_txt);
		hot_search_view=(ListView) findViewById(R.id.hot_search_view);
		adapter=new MyAdapter();
		hot_search_view.setAdapter(adapter);
		hot_search_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(context,SearchResumeTwoActivity.class);
				// There is no header here, so the position indexes posList directly. putExtra
				// accepts the entity only because SearchPosEntity is Serializable or Parcelable.
				intent.putExtra("entity", posList.get(position));
				startActivity(intent);
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.comm_top_bar_right_btn:
			// Input that is empty or only whitespace shows a toast instead of starting a search.
			if(keyword_txt.getText().toString().trim().equals("")){
				showToastMsg("请输入关键字");
			}else{
				Intent intent=new Intent(context,ResumeListActivity.class);
				intent.putExtra("keyword",keyword_txt.getText().toString().trim());
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Builds one row per category: the category name, and a line of its children's names.
	 */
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
			ViewHolder holder=null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.search_resume_one, null);
				holder=new ViewHolder();
				holder.root_text=(TextView) convertView.findViewById(R.id.root_text);
				holder.father_text=(TextView) convertView.findViewById(R.id.father_text);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.root_text.setText(posList.get(position).getName());
			// Each child adds "|  name  ". For example, children A and B build "|  A  |  B  ", and
			// dropping the first two characters leaves " A  |  B  ". With no children the text
			// stays empty.
			StringBuilder sb=new StringBuilder();
			for (int i = 0; i < posList.get(position).getList().size(); i++) {
				sb.append("|  "+posList.get(position).getList().get(i).getSortName()+"  ");
			}
			// 去掉开头的分隔符
			String ss=sb.length() > 2 ? sb.toString().substring(2) : sb.toString();
			holder.father_text.setText(ss);
			return convertView;
		}

		class ViewHolder{
			TextView root_text,father_text;
		}
	}
}
