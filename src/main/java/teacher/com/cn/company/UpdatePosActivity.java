/*
 * Lets a company user create a new position or edit an existing one, and then posts it to the
 * server. onCreate binds the views and sets defaults in initViews; initData then overwrites them
 * from the launching intent when editing, or from the last saved city when adding. Each row opens
 * a picker. Salary, experience and degree use BottomView dialogs. Name, duty and city use child
 * activities whose results return through onActivityResult. Category uses a full-screen popup
 * whose list loadData builds from the local database. Chosen values live in the text views, with
 * their ids held in the view tags, and saveData reads them all back when posting.
 */
package teacher.com.cn.company;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.AutomaticWrapLayout;
import teacher.com.cn.user.activity.SelectProvinceActivity;
import teacher.com.cn.user.entity.CityEntity;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.SearchPosEntity;
import teacher.com.cn.user.entity.UserConfig;

public class UpdatePosActivity extends BaseActivity implements View.OnClickListener {
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private BottomView bottomView;
	private Button saveBtn;
	private UserConfig user;
	private TextView pos_cate_txt;
	private TextView pos_name_txt;
	private TextView salary_txt;
	private TextView exp_xt;
	private TextView degree_txt;
	private TextView work_city_txt;
	private TextView job_req_txt;
	private Activity context;
	private PopupWindow postTypeWindow;
	/**
	 * Request code matched in onActivityResult; a result for it must carry "from" and "to" extras.
	 */
	private int REQUEST_FOR_SALARY = 0;
	/**
	 * Read from the intent's "type" extra. When it is 1, an "entity" extra must be present,
	 * because initData and saveData dereference it.
	 */
	private int type = 0;// 0添加职位，1，修改职位
	/**
	 * The salary bounds are kept as the strings sent to the server. When editing, "0" in either
	 * bound is shown as 面议. Both bounds stay at "0" while the salary text is 面议 or empty.
	 */
	private String highestSalary = "0";
	private String latestSalary = "0";
	/**
	 * Filled from the entity when editing, or from the server reply after a new post;
	 * saveHistoryTask sends it.
	 */
	private String posId = "";
	private PostEntity entity;
	private LinearLayout pos_cate_view;
	private TextView notice;
	private ListView listview;
	private MyAdapter adapter;
	/**
	 * Request code for a category result carrying "text" and "tag" extras.
	 */
	private final int REQUEST_POSITION = 99;
	/**
	 * When 1, leaving by back or by the top-left button opens CompanyMainActivity before
	 * finishing. The value is also forwarded to PosToShareActivity.
	 */
	private int from = 0;
	/**
	 * When 1, initData shows the notice view; otherwise the notice is hidden.
	 */
	private int first = 0;
	/**
	 * Holds one entry per second-level job category, filled by loadData and read by MyAdapter. It
	 * persists across popup openings, so the database is read only while the list is empty.
	 */
	private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pos_ui);
		user = UserConfig.getInstance();
		context = this;
		// initViews must run first, because initData writes into the views it finds and replaces
		// the defaults it sets.
		initViews();
		initData();
	}

	/**
	 * 设置显示数据
	 * 
	 */
	private void initData() {

		// The intent reads are wrapped in a try, so a failing extra leaves type, from and first at
		// their default of 0.
		try {
			type = getIntent().getIntExtra("type", 0);
			from = getIntent().getIntExtra("from", 0);
			first = getIntent().getIntExtra("first", 0);
			entity = (PostEntity) getIntent().getSerializableExtra("entity");
		} catch (Exception e) {
		}
		if (first == 1) {
			notice.setVisibility(View.VISIBLE);
		} else {
			notice.setVisibility(View.GONE);
		}
		// When editing, every field is copied from the entity, including the ids kept in view
		// tags, so saving without changes resends the same ids.
		if (type == 1) {
			posId = entity.getPosId();
			latestSalary = entity.getLatestSalary();
			highestSalary = entity.getHighestSalary();
			pos_cate_txt.setText(entity.getPosTypename());
			pos_cate_txt.setTag(entity.getPostTypeId());
			pos_name_txt.setText(entity.getPosName());
			// A "0" in either bound means no range. Otherwise bounds of 10 and 20 show as "10K -
			// 20K", the format that the salary click and saveData split on.
			if ("0".equals(entity.getLatestSalary())
					|| "0".equals(entity.getHighestSalary())) {
				salary_txt.setText("面议");
			} else {
				salary_txt.setText(entity.getLatestSalary() + "K - "
						+ entity.getHighestSalary() + "K");
			}
			exp_xt.setText(entity.getWorkYear());
			exp_xt.setTag(entity.getWorkYearId());
			work_city_txt.setText(entity.getCityName());
			work_city_txt.setTag(entity.getCityId());
			degree_txt.setText(entity.getDegreeName());
			degree_txt.setTag(entity.getDegreeId());
			job_req_txt.setText(entity.getPostDuty());
		} else {
			// When adding, the city from the last successful save is preferred (keys 20 for the
			// text and 21 for the id, written in onPostExecute). Otherwise the application's
			// current city is used.
			if (!"".equals((SharedPreferencesKeeper.readInfomation(context, 20)))) {// 有上次添加记录

				work_city_txt.setText(SharedPreferencesKeeper.readInfomation(
						context, 20));
				work_city_txt.setTag(SharedPreferencesKeeper.readInfomation(
						context, 21));
			} else {// 全局登录数据
				work_city_txt
						.setText(WuerbaApplication.getInstance().getCityName());
				work_city_txt
						.setTag(WuerbaApplication.getInstance().getCityId());
			}
		}
	}

	/**
	 * 加载页面布局
	 * 
	 */
	private void initViews() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(getString(R.string.add_position));
		pos_cate_txt = (TextView) findViewById(R.id.pos_cate_txt);
		pos_name_txt = (TextView) findViewById(R.id.pos_name_txt);
		salary_txt = (TextView) findViewById(R.id.salary_txt);
		exp_xt = (TextView) findViewById(R.id.exp_xt);
		// Experience and degree start at 不限 with tag ids "-2" and "5". Those tags are what
		// saveData sends if the user picks nothing.
		exp_xt.setText("不限");
		exp_xt.setTag("-2");
		degree_txt = (TextView) findViewById(R.id.degree_txt);
		degree_txt.setTag("5");
		degree_txt.setText("不限");
		work_city_txt = (TextView) findViewById(R.id.work_city_txt);
		// An empty tag marks that no city has been chosen; the save check tests this tag, not the
		// text.
		work_city_txt.setTag("");
		salary_txt.setText("面议");
		job_req_txt = (TextView) findViewById(R.id.job_req_txt);
		saveBtn = (Button) findViewById(R.id.save);
		pos_cate_view = (LinearLayout) findViewById(R.id.pos_cate_view);
		notice = (TextView) findViewById(R.id.notice);

		pos_cate_view.setOnClickListener(this);
		findViewById(R.id.pos_name_view).setOnClickListener(this);
		findViewById(R.id.salary_view).setOnClickListener(this);
		findViewById(R.id.exp_view).setOnClickListener(this);
		findViewById(R.id.degree_view).setOnClickListener(this);
		findViewById(R.id.work_city_view).setOnClickListener(this);
		findViewById(R.id.job_req_view).setOnClickListener(this);
		saveBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.save:
			// The checks run in order and stop at the first missing field: category text, then
			// name text, then the city id in the tag.
			if ("".equals(pos_cate_txt.getText().toString())) {
				showToastMsg("请选择职位类别");
			} else if ("".equals(pos_name_txt.getText().toString())) {
				showToastMsg("请填写职位名称");
			} else if ("".equals(work_city_txt.getTag().toString())) {
				showToastMsg("请选择城市");
			} else {
				saveData();
			}
			break;
		case R.id.comm_top_bar_left_btn:
			// Mirrors the back key in onKeyDown, so both exits behave the same.
			if (from == 1) {
				startActivity(new Intent(context, CompanyMainActivity.class));
				finish();
			} else {
				finish();
			}
			break;
		case R.id.pos_name_view:
			// The result returns with request code 100 as the "name" extra; a max of 20 is passed
			// along with the current value.
			Intent inputIntent = new Intent(context, EditInputActivity.class);
			inputIntent.putExtra("mid_txt", "职位名称");
			inputIntent.putExtra("value", pos_name_txt.getText().toString());
			inputIntent.putExtra("max", 20);
			inputIntent.putExtra("type", 0);
			startActivityForResult(inputIntent, 100);
			break;
		case R.id.pos_cate_view:// 点击显示显示职位列表
			// The popup height is the display height minus the top of the visible frame, so it
			// fills the screen below the status bar. For example, a 1920-pixel display with a
			// 72-pixel bar gives 1848.
			View popView = View.inflate(context, R.layout.pop_listview_top,
					null);
			int height = context.getWindowManager().getDefaultDisplay()
					.getHeight();
			Rect outRect = new Rect();
			context.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(outRect);
			postTypeWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT,
					height - outRect.top, true);
			// initPopupWindow creates a fresh adapter, so it must run before loadData, whose
			// notifyDataSetChanged needs that adapter. The data is loaded only while posList is
			// empty.
			initPopupWindow(popView);
			if (posList.size() == 0) {
				loadData();
			}
			postTypeWindow.showAtLocation(pos_cate_view, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.salary_view:// 选择工资范围

			String str = salary_txt.getText().toString();
			// Only a range text is parsed. "10K - 20K" splits on "-" into "10K " and " 20K";
			// stripping K and trimming gives "10" and "20". The 面议 and 不限 labels keep the previous
			// bounds.
			if ("".equals(str) || str.equals("面议") || "不限".equals(str)) {

			} else {
				latestSalary = str.split("-")[0].replace("K", "").trim();
				highestSalary = str.split("-")[1].replace("K", "").trim();
			}
			bottomView = new BottomView(context, "选择薪资范围", latestSalary,
					highestSalary, salary_txt);
			bottomView.show();
			break;
		case R.id.exp_view:// 选择经验要求
			bottomView = new BottomView(context, BottomView.work_exp,
					BottomView.work_exp_value, "选择经验要求", exp_xt.getText()
							.toString(), exp_xt);
			bottomView.show();
			break;
		case R.id.degree_view:// 选择学历
			bottomView = new BottomView(context, BottomView.pos_degree,
					BottomView.pos_degree_value, "选择学历要求", degree_txt.getText()
							.toString(), degree_txt);
			bottomView.show();
			break;
		case R.id.work_city_view:
			// The city returns with request code 9 as a CityEntity under "city".
			startActivityForResult(
					new Intent(this, SelectProvinceActivity.class), 9);
			break;
		case R.id.job_req_view:
			// The duty text returns with request code 101 as the "name" extra; a max of 500 is
			// passed.
			Intent inputIntent2 = new Intent(context, EditInputActivity.class);
			inputIntent2.putExtra("mid_txt", "岗位职责");
			inputIntent2.putExtra("value", job_req_txt.getText().toString());
			inputIntent2.putExtra("max", 500);
			inputIntent2.putExtra("type", 2);
			startActivityForResult(inputIntent2, 101);
			break;
		}

	}

	/**
	 * 加载数据
	 * 
	 */
	private void loadData() {
		// Flattens the three-level category tree. Root levels are walked but not shown. Each
		// second-level category becomes one SearchPosEntity named after it, holding its
		// third-level children as the clickable items. For example, two roots with three children
		// each give posList six entries.
		DatabaseService db = new DatabaseService(context);
		ArrayList<PostEntity> rootList = db.getFatherJobList();
		for (int i = 0; i < rootList.size(); i++) {
			ArrayList<PostEntity> childList = db.getChildJobList(rootList.get(
					i).getSortId());
			for (int j = 0; j < childList.size(); j++) {
				SearchPosEntity entity = new SearchPosEntity();
				entity.setName(childList.get(j).getSortName());
				entity.setList(db.getChildJobList(childList.get(j).getSortId()));
				posList.add(entity);
			}
		}
		// The database is closed only after all child queries have run, and the adapter is
		// refreshed afterwards.
		db.closeDatabase("teacher.db");
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化窗口
	 * 
	 * @param popView
	 */
	private void initPopupWindow(View popView) {
		listview = (ListView) popView.findViewById(R.id.listview);
		ColorDrawable dw = new ColorDrawable(0);
		postTypeWindow.setBackgroundDrawable(dw);
		// The popup's own top-bar back button only dismisses the popup and leaves the selection
		// unchanged.
		popView.findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						postTypeWindow.dismiss();
					}
				});
		((TextView) popView.findViewById(R.id.comm_top_bar_mid_text))
				.setText("职位类型");
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
	}

	/**
	 * 保存职位到服务器
	 * 
	 */
	private void saveData() {

		// Uses the same split as the salary click, so a range shown in salary_txt overrides bounds
		// copied from the entity, while a label leaves them as they were.
		String str = salary_txt.getText().toString();
		if ("".equals(str) || str.equals("面议") || "不限".equals(str)) {
		} else {
			// 设置薪资范围
			latestSalary = str.split("-")[0].replace("K", "").trim();
			highestSalary = str.split("-")[1].replace("K", "").trim();
		}
		// The dialog is hidden at the start of onPostExecute, whatever the outcome.
		showProgressDialog(context, "正在保存");
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String url = "http://api.example/position/savePosition.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId",
						SharedPreferencesKeeper.readInfomation(context, 2)));
				// Only edits send posId, taken from the entity.
				if (type == 1) {
					param.add(new BasicNameValuePair("posId", entity.getPosId()));
				}
				param.add(new BasicNameValuePair("postTypeId", pos_cate_txt
						.getTag().toString()));
				param.add(new BasicNameValuePair("postTypeName", pos_cate_txt
						.getText().toString()));
				param.add(new BasicNameValuePair("postName", pos_name_txt
						.getText().toString()));
				param.add(new BasicNameValuePair("latestSalary", latestSalary));
				param.add(new BasicNameValuePair("highestSalary", highestSalary));
				param.add(new BasicNameValuePair("workYear", exp_xt.getTag()
						.toString()));
				param.add(new BasicNameValuePair("degreeId", degree_txt.getTag()
						.toString()));
				param.add(new BasicNameValuePair("degreeName", degree_txt
						.getText().toString()));
				param.add(new BasicNameValuePair("cityId", work_city_txt.getTag()
						.toString()));
				param.add(new BasicNameValuePair("cityName", work_city_txt
						.getText().toString()));
				param.add(new BasicNameValuePair("postDuty", job_req_txt
						.getText().toString()));
				String result = HttpUtil.doPostWithSign(url, param, context);
				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				hideProgressDialog();
				// A result of "0" is treated as a failed request; anything else is parsed as JSON.
				if (!"0".equals(result)) {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						// A code of "0" means success. The chosen city is stored under keys 20 and
						// 21 to prefill the next new position, and the application's update flag
						// is raised.
						if (obj.getString("code").equals("0")) {
							SharedPreferencesKeeper.writeInfomation(context,
									20, work_city_txt.getText().toString());
							SharedPreferencesKeeper.writeInfomation(context,
									21, work_city_txt.getTag().toString());
							WuerbaApplication.getInstance().setUpdatePos(true);
							SharedPreferencesKeeper.writeInfomation(context,
									17, "true");
							if (type == 1) {
								showToastMsg("职位修改成功");
								setResult(RESULT_OK);
								// After an edit, the history task runs only when posStatus is "0"
								// or "2". Nothing waits for it, and finish below runs at once.
								if ("0".equals(entity.getPosStatus())
										|| "2".equals(entity.getPosStatus())) {
									new saveHistoryTask()
											.execute(new Void[] {});
								}
							} else {
								// A new post reads its id from data.posId in the reply and passes
								// it, together with from and the name, to PosToShareActivity.
								posId = obj.getJSONObject("data").getString(
										"posId");
								showToastMsg("职位发布成功");
								Intent intent = new Intent(context,
										PosToShareActivity.class);
								intent.putExtra("from", from);
								intent.putExtra("posId", posId);
								intent.putExtra("postName", pos_name_txt
										.getText().toString());
								startActivity(intent);
							}
							finish();
						} else {
							showToastMsg(obj.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					ToastDialog.showToast(context, "系统繁忙，稍后再试");
				}
			}
		}.execute(new Void[] {});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 请求码
		if (requestCode == REQUEST_FOR_SALARY && resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			latestSalary = bundle.getString("from");
			highestSalary = bundle.getString("to");
			// For example, "from" 10 and "to" 20 show as "10-20K". This still splits on "-" into
			// "10" and "20" after K is stripped.
			salary_txt.setText(latestSalary + "-" + highestSalary + "K");
		} else if (requestCode == 9 && resultCode == RESULT_OK) {
			// The city name goes to the text and its id to the tag, which is what the save check
			// and saveData read.
			work_city_txt.setText(((CityEntity) data
					.getSerializableExtra("city")).getCityName());
			work_city_txt.setTag(((CityEntity) data
					.getSerializableExtra("city")).getCityId());

		} else if (requestCode == REQUEST_POSITION && resultCode == RESULT_OK) {
			if (postTypeWindow.isShowing()) {
				postTypeWindow.dismiss();
			}
			pos_cate_txt.setText(data.getStringExtra("text"));
			pos_cate_txt.setTag(data.getStringExtra("tag"));
			// The category name also becomes the position name, but only when none has been
			// entered yet (empty or the literal "null").
			if ("".equals(pos_name_txt.getText().toString())
					|| "null".equals(pos_name_txt.getText().toString())) {
				pos_name_txt.setText(data.getStringExtra("text"));
			}
		} else if (requestCode == 100 && resultCode == RESULT_OK) {

			pos_name_txt.setText(data.getStringExtra("name"));
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			job_req_txt.setText(data.getStringExtra("name"));
		}
	}

	/**
	 * 获取职位信息
	 */
	private void getPostData() {
		// Downloads the full category tree and rebuilds the three UserConfig lists. The lists are
		// cleared first, so a repeated call does not duplicate entries.
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String url = "http://api.example/dic/getDicJobSortNewListByTeacher.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				return HttpUtil.doPost(url, param, context);
			}

			protected void onPostExecute(String result) {

				if (!"0".equals(result)) {

					try {

						user.rootList.clear();
						user.fatherList.clear();
						user.postList.clear();
						// root,father,child,3
						JSONObject json = new JSONObject(result);
						JSONArray jsonArray = json.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							PostEntity rootBean = new PostEntity();
							rootBean.setSortName(object.getString("sortName"));
							// Roots have no server id, so their array index becomes the sortId,
							// and each father's superCode points back to that index. Children keep
							// the supCode the server gives.
							rootBean.setSortId(i + "");

							JSONArray fatherArray = object.getJSONArray("list");
							for (int j = 0; j < fatherArray.length(); j++) {
								JSONObject fatherObject = fatherArray
										.getJSONObject(j);
								PostEntity fatherBean = new PostEntity();
								fatherBean.setSortId(fatherObject
										.getString("sortId"));
								fatherBean.setSortName(fatherObject
										.getString("sortName"));
								fatherBean.setiGrade(fatherObject
										.getInt("iGrade"));
								fatherBean.setSuperCode(i + "");

								JSONArray childArray = fatherObject
										.getJSONArray("list");
								for (int k = 0; k < childArray.length(); k++) {
									JSONObject childObject = childArray
											.getJSONObject(k);
									PostEntity bean = new PostEntity();
									bean.setSortId(childObject
											.getString("sortId"));
									bean.setSortName(childObject
											.getString("sortName"));
									bean.setiGrade(childObject.getInt("iGrade"));
									bean.setSuperCode(childObject
											.getString("supCode")); // 关联父类Code
									// Children are appended as they are parsed, so postList keeps
									// server order across all fathers. Each father is added after
									// its children.
									user.postList.add(bean);
								}
								user.fatherList.add(fatherBean);
							}
							user.rootList.add(rootBean);
						}
						adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not the expected JSON shows a parse-failure toast; lists
						// cleared above stay partly filled.
						ToastDialog.showToast(context,
								getString(R.string.xml_parser_failed));
					}
				} else {
					// A result of "0" shows the fetch-failure toast and leaves the lists
					// untouched.
					ToastDialog.showToast(context,
							getString(R.string.app_get_fail));
				}

			}
		}.execute(new Void[] {});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled like the top-left button; every other key goes to the
		// default handling.
		boolean ret = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			if (from == 1) {
				startActivity(new Intent(context, CompanyMainActivity.class));
				finish();
			} else {
				finish();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Feeds posList to the category popup, one row per second-level category with its children
	 * shown as tags.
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

		class ViewHolder {
			TextView father;
			AutomaticWrapLayout wel;
			View line;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context,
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
			// Recycled rows still hold the previous row's tags, so the layout is cleared before
			// this row's tags are added.
			viewHolder.wel.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				View wel_item = View.inflate(context, R.layout.item_wels_item,
						null);
				final TextView textView = (TextView) wel_item
						.findViewById(R.id.text_left_title);
				textView.setText(list.get(i).getSortName());
				// The tag keeps the category sortId. A click copies it into pos_cate_txt's tag,
				// and saveData sends it as postTypeId.
				textView.setTag(list.get(i).getSortId());
				textView.setBackgroundResource(R.drawable.item_tag_white_gray);
				textView.setTextColor(context.getResources().getColor(
						R.color.new_text_gray));
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tag click does the same as a category result in onActivityResult: it
						// closes the popup, sets the category, and fills an empty name.
						if (postTypeWindow.isShowing()) {
							postTypeWindow.dismiss();
						}
						pos_cate_txt.setText(textView.getText().toString());
						pos_cate_txt.setTag(textView.getTag().toString());
						if ("".equals(pos_name_txt.getText().toString())
								|| "null".equals(pos_name_txt.getText()
										.toString())) {
							pos_name_txt.setText(textView.getText().toString());
						}
					}
				});
				viewHolder.wel.addView(wel_item);
			}
			// The divider is hidden on the last row only.
			if (position == posList.size() - 1) {
				viewHolder.line.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			viewHolder.father.setText(posList.get(position).getName());
			return convertView;
		}
	}

	/**
	 * Posts the id stored under key 2 as bossId, together with posId. There is no onPostExecute,
	 * so the reply is ignored.
	 */
	class saveHistoryTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... params) {
			String url = "http://api.example/history/savePersonalHistoryByPublishPos.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("bossId",
					SharedPreferencesKeeper.readInfomation(context, 2)));
			param.add(new BasicNameValuePair("posId", posId));
			return HttpUtil.doPostWithSign(url, param, context);
		}
	}
}
