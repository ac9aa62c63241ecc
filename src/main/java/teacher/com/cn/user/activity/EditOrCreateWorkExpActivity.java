/*
 * Lets the user add a new work-experience record, or edit or delete an existing one, held in the
 * shared UserConfig.workExp list. The intent extra "type" picks the mode: "1" means add, and any
 * other value means edit the entry at extra "index", whose fields onCreate copies into the form.
 * Text fields are filled by EditInputActivity screens that report back through onActivityResult,
 * the year range by a BottomView, and the post type by a popup list built from the local job
 * database. Save and delete post to the server on AsyncTasks; on success they update the shared
 * list, set RESULT_OK and finish.
 */
package teacher.com.cn.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.AutomaticWrapLayout;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.SearchPosEntity;
import teacher.com.cn.user.entity.UserConfig;
import teacher.com.cn.user.entity.WorkExpEntity;

/**
 * 新增/编辑 简历 工作经历页面
 */

public class EditOrCreateWorkExpActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Kept so the inner adapter, listeners and tasks can use the activity as their context.
	 */
	private Activity mContext;
	private final int REQUEST_TIME = 1;
	private TextView comm_top_bar_mid_text;
	private Button delBtn, saveBtn, comm_top_bar_left_btn;
	private LinearLayout company_name_lay, pos_type_lay, work_content_lay,
			position_name_lay, start_end_time_lay, department_lay;
	private TextView company_name, pos_type, work_content, position_name,
			start_end_time, my_switch, department;
	private UserConfig user;
	/**
	 * Server id of the record being edited. It stays null in add mode, where SaveTask sends no id
	 * and the hidden delete button keeps deleteTask from running.
	 */
	private String workExpId;
	/**
	 * Mode flag from the intent: "1" means add, and any other value, null included, means edit,
	 * because every check compares with "1".equals.
	 */
	private String type = "";
	/**
	 * Year strings that mirror the start_end_time text, which shows them joined as start-end.
	 */
	private String startTime = "", endTime = "";
	/**
	 * Position of the edited record in user.workExp. SaveTask and deleteTask use it again to
	 * update or remove that same entry, so the list must keep its order while this screen is open.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_editorcreate_workexp);
		mContext = this;
		user = UserConfig.getInstance();
		type = getIntent().getStringExtra("type");
		// Must run before the mode branch below, which uses delBtn and the text views it looks up.
		// It also reads type, so type has to be set first.
		initView();
		if ("1".equals(type)) {
			delBtn.setVisibility(View.GONE);
		} else {
			delBtn.setVisibility(View.VISIBLE);
			// Edit mode reads the shared list directly, and an index outside user.workExp throws
			// on the next line.
			index = getIntent().getIntExtra("index", 0);
			WorkExpEntity entity = user.workExp.get(index);
			workExpId = entity.getWorkExpId();
			// Blank values and the literal text "null" both count as missing. The view then keeps
			// its empty text, and save validation will require a value.
			if (!"".equals(entity.getCompanyName())
					&& !"null".equals(entity.getCompanyName())) {
				company_name.setText(entity.getCompanyName());
			}
			if (!"".equals(entity.getDepartment())
					&& !"null".equals(entity.getDepartment())) {
				department.setText(entity.getDepartment());
			}
			// The post type id travels in the view's tag. With no name the tag is set to an empty
			// string, so in edit mode it is never null.
			if (!"".equals(entity.getPosTypeName())
					&& !"null".equals(entity.getPosTypeName())) {
				pos_type.setText(entity.getPosTypeName());
				pos_type.setTag(entity.getPosTypeId());
			} else {
				pos_type.setTag("");
			}
			if (!"".equals(entity.getPostName())
					&& !"null".equals(entity.getPostName())) {
				position_name.setText(entity.getPostName());
			}
			// Only the first four characters are kept, for example "2015-09-01" becomes "2015".
			// Values of four characters or fewer are used as they are.
			startTime = entity.getStart_time().length() > 4 ? entity
					.getStart_time().substring(0, 4) : entity.getStart_time();
			endTime = entity.getEnd_time().length() > 4 ? entity.getEnd_time()
					.substring(0, 4) : entity.getEnd_time();
			// The range is shown only when both ends are real values, as "2015-2018". onClick and
			// SaveTask later split this text on "-".
			if (!"".equals(startTime) && !"null".equals(startTime)
					&& !"".equals(endTime) && !"null".equals(endTime)) {
				start_end_time.setText(startTime + "-" + endTime);
			}
			if (!"".equals(entity.getWorkDes())
					&& !"null".equals(entity.getWorkDes())) {
				work_content.setText(entity.getWorkDes());
			}
			// A selected switch means hidden. A stored "2" selects it and anything else clears it,
			// the same mapping SaveTask sends back.
			if ("2".equals(entity.getIsHiden())) {
				my_switch.setSelected(true);
			} else {
				my_switch.setSelected(false);
			}
		}
	}

	/**
	 * Looks up the views, sets the title by mode and routes every clickable row and button to
	 * onClick.
	 */
	private void initView() {
		delBtn = (Button) findViewById(R.id.delete);
		saveBtn = (Button) findViewById(R.id.save);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		if ("1".equals(type)) {
			comm_top_bar_mid_text.setText(R.string.add_work_exp);
		} else {
			comm_top_bar_mid_text.setText(R.string.edit_work_exp);
		}

		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		company_name_lay = (LinearLayout) findViewById(R.id.company_name_lay);
		position_name_lay = (LinearLayout) findViewById(R.id.position_name_lay);
		start_end_time_lay = (LinearLayout) findViewById(R.id.start_end_time_lay);

		company_name = (TextView) findViewById(R.id.company_name);
		pos_type = (TextView) findViewById(R.id.pos_type);
		position_name = (TextView) findViewById(R.id.position_name);
		start_end_time = (TextView) findViewById(R.id.start_end_time);
		work_content = (TextView) findViewById(R.id.work_content);
		pos_type_lay = (LinearLayout) findViewById(R.id.pos_type_lay);
		work_content_lay = (LinearLayout) findViewById(R.id.work_content_lay);
		my_switch = (TextView) findViewById(R.id.my_switch);
		department_lay = (LinearLayout) findViewById(R.id.department_lay);
		department = (TextView) findViewById(R.id.department);
		delBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
		company_name_lay.setOnClickListener(this);
		pos_type_lay.setOnClickListener(this);
		position_name_lay.setOnClickListener(this);
		start_end_time_lay.setOnClickListener(this);
		work_content_lay.setOnClickListener(this);
		my_switch.setOnClickListener(this);
		department_lay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Department is the only optional field. pos_type text is only ever set together with
			// its tag, so a non-empty pos_type here means its tag exists, which SaveTask relies
			// on.
			if ("".equals(company_name.getText().toString())
					|| "".equals(pos_type.getText().toString())
					|| "".equals(position_name.getText().toString())
					|| "".equals(start_end_time.getText().toString())
					|| "".equals(work_content.getText().toString())) {
				Toast.makeText(mContext, "请填写完全资料", Toast.LENGTH_SHORT).show();
			} else {
				// Connectivity is checked before the task starts, so an offline save only shows a
				// message and the form is kept.
				if (AppManager.isNetworkConnected(mContext)) {
					new SaveTask().execute();
				} else {
					showToastMsg(getString(R.string.network_not_connected));
				}
			}
			break;
		// Finishes without setting a result, so the caller sees a cancel and the shared list is
		// unchanged.
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.company_name_lay:
			// Each text row opens EditInputActivity with a title, the current value and a maximum
			// length (30 here). The request code tells onActivityResult which view to fill.
			Intent intent = new Intent(this, EditInputActivity.class);
			intent.putExtra("mid_txt", getString(R.string.company_name));
			intent.putExtra("value", company_name.getText().toString());
			intent.putExtra("max", 30);
			intent.putExtra("type", 0);
			startActivityForResult(intent, 100);
			break;
		case R.id.position_name_lay:
			Intent intent1 = new Intent(this, EditInputActivity.class);
			intent1.putExtra("mid_txt", getString(R.string.position_name));
			intent1.putExtra("value", position_name.getText().toString());
			intent1.putExtra("max", 20);
			intent1.putExtra("type",0);
			startActivityForResult(intent1, 101);
			break;
		case R.id.department_lay:
			Intent intent3 = new Intent(this, EditInputActivity.class);
			intent3.putExtra("mid_txt", getString(R.string.department));
			intent3.putExtra("value", department.getText().toString());
			intent3.putExtra("max", 10);
			intent3.putExtra("type",0);
			// Request codes 100 to 103 stand for company, position, work content and department,
			// and must stay in step with the branches in onActivityResult.
			startActivityForResult(intent3, 103);
			break;
		case R.id.start_end_time_lay:
			// Seeds the picker with the years on display, for example "2015-2018" gives 2015 and
			// 2018. With no text shown, it gets the values from onCreate, or empty strings in add
			// mode.
			String str = start_end_time.getText().toString();
			if (!"".equals(str)) {
				startTime = str.split("-")[0];
				endTime = str.split("-")[1];
			}
			// The picker receives the start_end_time view itself along with the two years.
			BottomView bottomView = new BottomView(this, startTime, endTime,
					start_end_time);
			bottomView.show();
			break;
		case R.id.delete:
			// One tap starts the delete request when online. There is no confirmation step in this
			// code.
			if (AppManager.isNetworkConnected(mContext)) {
				new deleteTask().execute();
			} else {
				showToastMsg(getString(R.string.network_not_connected));
			}
			break;
		case R.id.pos_type_lay:
			// 显示职位类型弹出窗
			View popView = View.inflate(mContext, R.layout.pop_listview_top,
					null);
			// The popup fills the screen below the top of the visible frame. Its height is the
			// display height minus outRect.top, for example 1920 - 72 = 1848 pixels.
			int height = mContext.getWindowManager().getDefaultDisplay()
					.getHeight();
			Rect outRect = new Rect();
			mContext.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(outRect);
			// Order matters here. The window must exist before initPopupWindow sets its background
			// and dismiss button, and initPopupWindow creates the adapter that loadData then
			// notifies.
			postTypeWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
					height - outRect.top, true);
			initPopupWindow(popView);
			loadData();
			postTypeWindow.showAtLocation(pos_type_lay, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.work_content_lay:
			Intent intent2 = new Intent(this, EditInputActivity.class);
			intent2.putExtra("mid_txt", getString(R.string.work_content));
			intent2.putExtra("value", work_content.getText().toString());
			intent2.putExtra("max", 500);
			// Type 2 with a 500-character limit is used for the longer work description. The other
			// rows pass type 0.
			intent2.putExtra("type", 2);
			startActivityForResult(intent2, 102);
			break;
		case R.id.my_switch:
			// Flips the hide flag. It is only read back when saving.
			my_switch.setSelected(my_switch.isSelected() ? false : true);
			break;
		}
	}

	/**
	 * Popup state, rebuilt each time the post type row is tapped.
	 */
	private PopupWindow postTypeWindow;
	private MyAdapter adapter;
	/**
	 * Flat rows for the popup: one entry per second-level category, each holding its third-level
	 * posts.
	 */
	private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();
	private final int REQUEST_POSITION = 99;

	/**
	 * Reads the job tree from the local database synchronously on the UI thread. Root categories
	 * are walked only to reach their children. Each child becomes a row named after itself, whose
	 * tags are its own children, so two roots with three children each give six rows. The list is
	 * cleared first so reopening the popup does not duplicate rows.
	 */
	private void loadData() {
		DatabaseService db = new DatabaseService(this);
		ArrayList<PostEntity> rootList = db.getFatherJobList();
		posList.clear();
		for (int i = 0; i < rootList.size(); i++) {
			ArrayList<PostEntity> childList = db.getChildJobList(rootList
					.get(i).getSortId());
			for (int j = 0; j < childList.size(); j++) {
				SearchPosEntity entity = new SearchPosEntity();
				entity.setName(childList.get(j).getSortName());
				entity.setList(db.getChildJobList(childList.get(j).getSortId()));
				posList.add(entity);
			}
		}
		// Closed before the adapter is notified, because every row has already been copied into
		// posList.
		db.closeDatabase("teacher.db");
		adapter.notifyDataSetChanged();
	}

	private void getPostData() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				showProgressDialog(mContext, "正在加载..");
			}

			@Override
			protected String doInBackground(Void... params) {
				String url = "http://api.jobsite.example/dic/getDicJobSortNewListByTeacher.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				String result = HttpUtil.doPost(url, param, mContext);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				if (!"0".equals(result)) {
					try {
						user.rootList.clear();
						user.fatherList.clear();
						user.postList.clear();
						JSONObject json = new JSONObject(result);
						JSONArray data = json.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject json1 = data.getJSONObject(i);
							PostEntity entity = new PostEntity();
							entity.setSortName(json1.getString("sortName"));
							entity.setSortId(i + "");
							JSONArray jsonArray = json1.getJSONArray("list");
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(j);
								PostEntity fatherEntity = new PostEntity();
								fatherEntity.setSortId(jsonObject
										.getString("sortId"));
								fatherEntity.setSortName(jsonObject
										.getString("sortName"));
								fatherEntity.setiGrade(jsonObject
										.getInt("iGrade"));
								fatherEntity.setSuperCode(i + "");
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
									postEntity.setSuperCode(postJson
											.getString("supCode"));
									user.postList.add(postEntity);
								}
								user.fatherList.add(fatherEntity);
							}
							user.rootList.add(entity);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						ToastDialog.showToast(mContext,
								getString(R.string.xml_parser_failed));
					}
				} else {
					ToastDialog.showToast(mContext,
							getString(R.string.app_get_fail));
				}
			}

		}.execute();
	}

	/**
	 * A ColorDrawable of 0 gives the popup a transparent background. The popup's own back button
	 * dismisses it. A fresh adapter is bound each time, so the list shows the current posList.
	 */
	private void initPopupWindow(View popView) {
		ListView listView = (ListView) popView.findViewById(R.id.listview);
		ColorDrawable dw = new ColorDrawable(0);
		postTypeWindow.setBackgroundDrawable(dw);
		popView.findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						postTypeWindow.dismiss();
					}
				});
		((TextView) popView.findViewById(R.id.comm_top_bar_mid_text))
				.setText("职位类型");

		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Each row shows a category name and a wrapping layout of its posts as tappable tags.
	 */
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
			// Holder pattern: an inflated row keeps its sub-views in its tag, so recycled rows
			// skip findViewById.
			ViewHolder viewHolder = null;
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
			// A recycled row still holds the previous row's tags, so the wrap layout is emptied
			// before it is rebuilt.
			viewHolder.wel.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				View wel_item = View.inflate(mContext,
						R.layout.item_wels_item, null);
				final TextView textView = (TextView) wel_item
						.findViewById(R.id.text_left_title);
				textView.setText(list.get(i).getSortName());
				// The post's sortId is stored in the tag. On click it is copied to pos_type's tag
				// and later sent as postId by SaveTask.
				textView.setTag(list.get(i).getSortId());
				textView.setBackgroundResource(R.drawable.item_tag_white_gray);
				textView.setTextColor(getResources().getColor(
						R.color.new_text_gray));
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (postTypeWindow.isShowing()) {
							postTypeWindow.dismiss();
						}
						pos_type.setText(textView.getText().toString());
						pos_type.setTag(textView.getTag().toString());
						// The position name is prefilled with the post name only when it is empty
						// or "null", so a name the user typed is never overwritten.
						if ("".equals(position_name.getText().toString()) || "null".equals(position_name.getText().toString())) {
							position_name.setText(""+textView.getText().toString());
						}
					}
				});
				viewHolder.wel.addView(wel_item);
			}
			// The divider under the last row is hidden.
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

	/**
	 * Every branch requires RESULT_OK, so backing out of a sub-screen leaves the form unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TIME && RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			startTime = bundle.getString("start_time");
			endTime = bundle.getString("end_time");
			start_end_time.setText(startTime + "-" + endTime);
		} else if (requestCode == REQUEST_POSITION && resultCode == RESULT_OK) {
			if (postTypeWindow.isShowing()) {
				postTypeWindow.dismiss();
			}
			pos_type.setText(data.getStringExtra("text"));
			pos_type.setTag(data.getStringExtra("tag"));
			if ("".equals(position_name.getText().toString()) || "null".equals(position_name.getText().toString())) {
				position_name.setText(data.getStringExtra("text"));
			}
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			company_name.setText(data.getStringExtra("name"));
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			position_name.setText(data.getStringExtra("name"));
		} else if (requestCode == 102 && resultCode == RESULT_OK) {
			work_content.setText(data.getStringExtra("name"));
		} else if (requestCode == 103 && resultCode == RESULT_OK) {
			department.setText(data.getStringExtra("name"));
		}
	}

	/**
	 * Deletes the record named by workExpId, sending the user id read from
	 * SharedPreferencesKeeper.
	 */
	class deleteTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(mContext, "正在删除..");
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			String url = "http://api.jobsite.example/workExp/deleteMyWorkExp.do";
			param.add(new BasicNameValuePair("userId",
					SharedPreferencesKeeper.readInfomation(mContext, 2)));
			param.add(new BasicNameValuePair("id", workExpId));
			String result = HttpUtil.doPostWithSign(url, param, mContext);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// A raw result of "0" is treated as a failed request. Otherwise the JSON "code"
			// decides, and "0" there means success.
			if (!result.equals("0")) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("0")) {
						showToastMsg("删除成功");
						// Removing by index keeps the shared list in step with the server before
						// the caller receives RESULT_OK.
						user.workExp.remove(index);
						setResult(RESULT_OK);
						finish();
					} else {
						showToastMsg(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToastMsg(getString(R.string.app_get_fail));
			}
		}

	}

	/**
	 * Creates or updates the record. Both modes post the same fields, and only edit mode adds the
	 * existing id.
	 */
	class SaveTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(mContext, "保存中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			String url = "http://api.jobsite.example/workExp/saveMyWorkExp.do";
			if (!"1".equals(type)) {
				param.add(new BasicNameValuePair("id", workExpId));
			}
			param.add(new BasicNameValuePair("userId",
					SharedPreferencesKeeper.readInfomation(mContext, 2)));
			param.add(new BasicNameValuePair("companyName", company_name
					.getText().toString()));
			param.add(new BasicNameValuePair("postId", pos_type.getTag()
					.toString()));
			param.add(new BasicNameValuePair("deptName", department.getText()
					.toString()));
			param.add(new BasicNameValuePair("postName", position_name.getText()
					.toString()));
			param.add(new BasicNameValuePair("workDes", work_content.getText()
					.toString()));
			// Years are read again from the displayed text, so the request matches the screen. For
			// example, "2015-2018" sends startTime 2015 and endTime 2018.
			String str = start_end_time.getText().toString();
			if (!"".equals(str)) {
				startTime = str.split("-")[0];
				endTime = str.split("-")[1];
			}
			param.add(new BasicNameValuePair("startTime", startTime));
			param.add(new BasicNameValuePair("endTime", endTime));
			// A selected switch sends isHiden "2", otherwise "1", the mapping onCreate reads back.
			if (my_switch.isSelected()) {
				param.add(new BasicNameValuePair("isHiden", "2"));
			} else {
				param.add(new BasicNameValuePair("isHiden", "1"));
			}
			String result = HttpUtil.doPostWithSign(url, param, mContext);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// Checks for both the "0" failure marker and null before parsing.
			if (!"0".equals(result) && result != null) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("code").equals("0")) {
						// Add mode appends a new entity using the id returned in data.id. Edit
						// mode changes the entity at index in place, so the caller's list reflects
						// the edit without a reload.
						if ("1".equals(type)) {
							ToastDialog.showToast(mContext, "保存成功");
							WorkExpEntity entity = new WorkExpEntity();
							entity.setWorkExpId(json.getJSONObject("data")
									.getString("id"));
							entity.setCompanyName(company_name.getText()
									.toString());
							entity.setWorkDes(work_content.getText().toString());
							entity.setStart_time(startTime);
							entity.setEnd_time(endTime);
							if (my_switch.isSelected()) {
								entity.setIsHiden("2");
							} else {
								entity.setIsHiden("1");
							}
							entity.setPostName(position_name.getText()
									.toString());
							entity.setDepartment(department.getText()
									.toString());
							entity.setPosTypeId(pos_type.getTag().toString());
							entity.setPosTypeName(pos_type.getText().toString());
							user.workExp.add(entity);
						} else {
							WorkExpEntity entity = user.workExp.get(index);
							entity.setCompanyName(company_name.getText()
									.toString());
							entity.setWorkDes(work_content.getText().toString());
							entity.setStart_time(startTime);
							entity.setEnd_time(endTime);
							if (my_switch.isSelected()) {
								entity.setIsHiden("2");
							} else {
								entity.setIsHiden("1");
							}
							entity.setPostName(position_name.getText()
									.toString());
							entity.setDepartment(department.getText()
									.toString());
							entity.setPosTypeId(pos_type.getTag().toString());
							entity.setPosTypeName(pos_type.getText().toString());
						}
						// The caller learns of the change only through RESULT_OK.
						setResult(RESULT_OK);
						finish();
					} else {
						showToastMsg(json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(mContext, "数据异常");
				}
			} else {
				ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
			}
		}

	}
}
