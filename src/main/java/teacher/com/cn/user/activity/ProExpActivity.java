/*
 * Lists the user's project experience entries, taken from the shared UserConfig instance, newest
 * start year first. Each row opens EditOrCreateProExpActivity for that entry, and the add row
 * opens the same activity in create mode. setData sorts the shared list in place and rebuilds the
 * rows, and onResume calls it again, so edits made in the other activity show up on return.
 */
package teacher.com.cn.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.user.entity.ProExpEntity;
import teacher.com.cn.user.entity.UserConfig;

public class ProExpActivity extends BaseActivity implements OnClickListener {

	private LinearLayout work_exp;
	private LinearLayout add_work_view;
	private Button comm_top_bar_left_btn;
	private TextView textview;
	private TextView comm_top_bar_mid_text;
	private UserConfig user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_work_exp);
		// proExp here is the same list the edit screen reaches by index, so the in-place sort
		// decides which entry each index points to.
		user = UserConfig.getInstance();
		initView();
	}

	private void initView() {
		work_exp = (LinearLayout) findViewById(R.id.work_exp);
		add_work_view = (LinearLayout) findViewById(R.id.add_work_view);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		textview = (TextView) findViewById(R.id.textview);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("项目经验");
		textview.setText("添加项目经验");
		setData();
		add_work_view.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
	}

	private void setData() {
		// setData runs from initView and again from onResume, so clearing first stops the rows
		// from being added twice.
		work_exp.removeAllViews();
		int i, j;
		/*
		 * 按开始时间倒序，没有开始时间的不参与交换
		 */
		for (i = 0; i < user.proExp.size() - 1; i++)
			for (j = i + 1; j < user.proExp.size(); j++) {
				// This is an exchange sort in descending year order. A pair is compared only when
				// both start times are neither empty nor "null", so entries without a start time
				// are never swapped.
				if(!"".equals(user.proExp.get(j).getStartTime()) && !"null".equals(user.proExp.get(j).getStartTime()))
					if(!"".equals(user.proExp.get(i).getStartTime()) && !"null".equals(user.proExp.get(i).getStartTime())){
						// Only the first four characters, the year, are compared. For example, i =
						// "2015-03" and j = "2018-01" gives 2015 < 2018, so they are swapped and
						// 2018 comes first.
						if (Integer.parseInt(user.proExp.get(i).getStartTime().substring(0, 4)) < Integer
								.parseInt(user.proExp.get(j).getStartTime().substring(0, 4))) {
							ProExpEntity temp = user.proExp.get(i);
							user.proExp.set(i, user.proExp.get(j));
							user.proExp.set(j, temp);
						}
					}
			}
		for (i = 0; i < user.proExp.size(); i++) {
			final ProExpEntity entity = user.proExp.get(i);
			View item_view = View.inflate(mBaseContext, R.layout.exp_item, null);
			TextView name_text = (TextView) item_view.findViewById(R.id.name);
			TextView time_text = (TextView) item_view
					.findViewById(R.id.time);
			name_text.setText(entity.getProjectName());
			// The check passes only when both the start and end times are non-empty; otherwise the
			// time text is cleared.
			if(!"".equals(entity.getStartTime()) && !"".endsWith(entity.getEndTime())){
				// Each time is cut to its year: "2016-09" becomes "2016", and strings of four
				// characters or fewer are shown as they are.
				String startTime = entity.getStartTime().length()>4?entity.getStartTime().substring(0, 4):entity.getStartTime();
				String endTime = entity.getEndTime().length()>4?entity.getEndTime().substring(0, 4):entity.getEndTime();
				time_text.setText(startTime+"-"+endTime);
			}else{
				time_text.setText("");
			}
			// The index refers to the list after sorting, which is the order the edit screen will
			// look up.
			final int index = i;
			item_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							mBaseContext,
							EditOrCreateProExpActivity.class);
					// Type "0" with an index edits an existing entry; type "1" with no index
					// creates a new one.
					intent.putExtra("type", "0");
					intent.putExtra("index", index);
					startActivityForResult(intent, 4);
				}
			});
			work_exp.addView(item_view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.add_work_view:
			Intent intent = new Intent(mBaseContext,
					EditOrCreateProExpActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every return to this screen, because the edit and create screens
		// may have changed the shared list.
		setData();
	}
}
