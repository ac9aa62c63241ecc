/*
 * Shows and edits a job seeker's resume: job intentions, basic details, a self-description and
 * lists of work, education and project experience. onCreate fills the views from the shared
 * UserConfig instance. Taps then open pickers, popups or editor screens. Picked values go back to
 * the server through the updateMyResume.do endpoint on a background thread. A Handler tied to the
 * main thread then writes the accepted value into both the view and UserConfig. Each edited view
 * keeps the display name as its text and the matching id or raw value as its tag, and later saves
 * read the tag.
 */
package teacher.com.cn.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import teacher.com.cn.common.util.PopupWindowUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.AutomaticWrapLayout;
import teacher.com.cn.user.entity.CityEntity;
import teacher.com.cn.user.entity.EduExpEntity;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.ProExpEntity;
import teacher.com.cn.user.entity.SearchPosEntity;
import teacher.com.cn.user.entity.UserConfig;
import teacher.com.cn.user.entity.WorkExpEntity;

/**
 * Handles every tap on the fixed rows itself through the single onClick switch, while experience
 * rows and popup chips get their own anonymous listeners.
 */
public class MyResumeActivity extends BaseActivity implements OnClickListener {
	//我的求职意向
	private TextView wish_position;													//期望职位
	private TextView wish_profession;												//期望行业
	private TextView wish_salary;													//期望薪资
	private TextView work_city;														//期望城市
	private TextView current_status;												//目前状态	
	private TextView self_info;														//自我评价
	
	/**
	 * Second and third desired positions plus the second city are optional slots; setData leaves
	 * them blank when no id is stored.
	 */
	private TextView wish_position2;
	private TextView wish_position3;
	private TextView work_city2;
	private LinearLayout wish_position2_lay;
	private LinearLayout wish_position3_lay;
	private LinearLayout work_city2_lay;
	
	//我的基本信息
	private TextView degree;														//学历
	private TextView work_year;														//工作年限
	private Button comm_top_bar_left_btn;											//左上角返回键
	private TextView comm_top_bar_mid_text;											//中间的标题
	private Activity activity;
	private BottomView bottomView;
	private PopupWindowUtil popupWindowUtil;
	private UserConfig user;
	
	//工作经历，教育经历，项目经验
	private LinearLayout work_exp;													//显示工作的地方
	private LinearLayout add_work_exp;
	private LinearLayout edu_exp;
	private LinearLayout add_edu_exp;
	private LinearLayout pro_exp;
	private LinearLayout add_pro_exp;
	
	//标签
	private TextView my_bright;
	
	//布局
	private LinearLayout wish_position_lay;											//期望职位
	private LinearLayout wish_profession_lay;										//期望行业
	private LinearLayout wish_salary_lay;											//期望薪资
	private LinearLayout work_city_lay;												//期望工作城市
	private LinearLayout current_status_lay;										//目前的状态			
	private LinearLayout my_bright_lay;												//我的标签的布局
	private LinearLayout self_info_lay;												//我的自我评价
																	
	private LinearLayout degree_lay;												//学历
	private LinearLayout work_year_lay;												//工作年限
	
	/**
	 * Rebuilt on every position tap. onActivityResult and the chip listeners dismiss whichever
	 * instance is current.
	 */
	private PopupWindow postTypeWindow;
	private MyAdapter adapter;
	/**
	 * Shared between loadData, which fills it, and MyAdapter, which renders it, so the two must
	 * refer to the same list object.
	 */
	private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();

	/**
	 * Request codes for startActivityForResult and the popup. They must stay distinct from the
	 * literal codes 0, 2, 4, 9 and 100 used in onActivityResult, or two results would share one
	 * branch.
	 */
	private final int REQUEST_TAG = 98;
	private final int REQUEST_POSITION = 99;
	private final int REQUEST_POSITION2 = 96;
	private final int REQUEST_POSITION3 = 97;
	private final int REQUEST_CITY2 = 95;
	
	/**
	 * initViews must run before setData and the experience builders, because they all write into
	 * the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_resume_ui);
		user = UserConfig.getInstance();
		activity = this;
		initViews();
		setData();
		initWork();
		initEdu();
		initPro();
		
		// An empty list is assigned before the fetch starts, so a later opening of this screen
		// sees a non-null list and does not fetch the tags again, even while the first fetch is
		// still running.
		if (user.tagList == null) {
			user.tagList = new ArrayList<String>();
			new GetUserTagTask().execute();
		}
	}

	private void initViews() {
		comm_top_bar_mid_text = (TextView)findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("修改简历");
		comm_top_bar_left_btn = (Button)findViewById(R.id.comm_top_bar_left_btn);
		
		wish_position_lay = (LinearLayout)findViewById(R.id.wish_position_lay);							//期望职位
		wish_position = (TextView)findViewById(R.id.wish_position);										//期望职位的内容
		wish_salary_lay = (LinearLayout)findViewById(R.id.wish_salary_lay);								//期望薪资
		wish_salary = (TextView)findViewById(R.id.wish_salary);											//期望薪资的内容
		work_city_lay = (LinearLayout)findViewById(R.id.work_city_lay);									//期望工作城市
		work_city = (TextView)findViewById(R.id.work_city);												//期望工作城市的内容
		current_status_lay = (LinearLayout)findViewById(R.id.current_status_lay);						//目前状态的布局
		current_status = (TextView)findViewById(R.id.current_status);									//目前状态的内容
		my_bright_lay = (LinearLayout)findViewById(R.id.my_bright_lay);									//我的标签
		my_bright = (TextView)findViewById(R.id.my_bright);												//我的标签的内容
		self_info_lay = (LinearLayout)findViewById(R.id.self_info_lay);									//我的自我评价
		self_info = (TextView)findViewById(R.id.self_info);
		// Gives the salary view a non-null tag before setData runs.
		wish_salary.setTag("");			
		
		degree_lay = (LinearLayout)findViewById(R.id.degree_lay);										//学历的布局
		degree = (TextView)findViewById(R.id.degree);													//学历的内容
		work_year_lay = (LinearLayout)findViewById(R.id.work_year_lay);									//选择工作年限
		work_year = (TextView)findViewById(R.id.work_year);												//工作年限的内容
		wish_profession_lay = (LinearLayout)findViewById(R.id.wish_profession_lay);						//期望行业的选择
		wish_profession = (TextView)findViewById(R.id.wish_profession);									//期望行业的内容
		
		work_exp = (LinearLayout)findViewById(R.id.work_exp);											//显示工作的列表
		edu_exp = (LinearLayout)findViewById(R.id.edu_exp);												//教育经历
		pro_exp = (LinearLayout)findViewById(R.id.pro_exp);												//项目经验
		
		
		wish_position2 = (TextView)findViewById(R.id.wish_position2);
		wish_position3 = (TextView)findViewById(R.id.wish_position3);
		work_city2 = (TextView)findViewById(R.id.work_city2);
		work_city2_lay = (LinearLayout)findViewById(R.id.work_city2_lay);
		wish_position2_lay = (LinearLayout)findViewById(R.id.wish_position2_lay);
		wish_position3_lay = (LinearLayout)findViewById(R.id.wish_position3_lay);
		// Every clickable row routes to onClick below, which switches on the view id.
		wish_position2_lay.setOnClickListener(this);
		wish_position3_lay.setOnClickListener(this);
		work_city2_lay.setOnClickListener(this);
		
		
		
		comm_top_bar_left_btn.setOnClickListener(this);
		wish_position_lay.setOnClickListener(this);
		wish_salary_lay.setOnClickListener(this);
		work_city_lay.setOnClickListener(this);
		current_status_lay.setOnClickListener(this);
		degree_lay.setOnClickListener(this);
		work_year_lay.setOnClickListener(this);
		wish_profession_lay.setOnClickListener(this);
		my_bright_lay.setOnClickListener(this);
		self_info_lay.setOnClickListener(this);
	}
	
	/**
	 * Each field shows the name as text and keeps the id in the tag. When the id is missing, both
	 * are set to empty strings so later getTag().toString() calls do not hit null.
	 */
	private void setData() {
		if (user.edu_background_id != null) {
			degree.setText(user.edu_background);
			degree.setTag(user.edu_background_id);
		} else {
			degree.setText("");
			degree.setTag("");
		}
		work_year.setText(user.year_of_work);
		work_year.setTag(user.year_of_work_id);
		
		// The literal string "null" is treated like an absent value, as well as Java null and the
		// empty string.
		if (user.calling != null && !"null".equals(user.calling) && !"".equals(user.calling)) {
			wish_profession.setText(user.calling);
			wish_profession.setTag(user.callingId);
		} else {
			wish_profession.setText("");
			wish_profession.setTag("");
		}
		
		// The salary value "-1" means negotiable and shows as 面议. Any other value is shown with a
		// k suffix, so "8" displays as "8k" while the tag keeps "8".
		if (user.wish_salary.equals("-1")) {
			wish_salary.setText("面议");
			wish_salary.setTag("-1");
		} else {
			wish_salary.setText(user.wish_salary + "k");
			wish_salary.setTag(user.wish_salary);
		}
		if (user.wish_position_id != null) {
			wish_position.setText(user.wish_position);
			wish_position.setTag("");
		} else {
			wish_position.setText("");
			wish_position.setTag("");
		}
		
		
		if (user.wish_position2_id != null && !"null".equals(user.wish_position2_id)) {
			wish_position2.setText(user.wish_position2);
			wish_position2.setTag(user.wish_position2_id);
		} else {
			wish_position2.setText("");
			wish_position2.setTag("");
		}
		
		if (user.wish_position3_id != null && !"null".equals(user.wish_position3_id)) {
			wish_position3.setText(user.wish_position3);
			wish_position3.setTag(user.wish_position3_id);
		} else {
			wish_position3.setText("");
			wish_position3.setTag("");
		}
		
		
		
		// With no saved work city, the app's current city name and id are used as the default.
		if (user.work_city_id != null) {
			work_city.setText(user.work_city);
			work_city.setTag(user.work_city_id);
		} else {
			work_city.setText(WuerbaApplication.getInstance().getCityName());
			work_city.setTag(WuerbaApplication.getInstance().getCityId());
		}
		
		if (user.work_city2_id != null && !"null".equals(user.work_city2_id)) {
			work_city2.setText(user.work_city2);
			work_city2.setTag(user.work_city2_id);
		} else {
			work_city2.setText("");
			work_city2.setTag("");
		}
		
		
		// The self-description text itself is kept only in the tag. onClick passes it to the
		// editor as the starting value.
		self_info.setTag(user.highLightDes);
		if (user.current_state_id != null) {
			current_status.setText(user.current_state);
			current_status.setTag(user.current_state_id);
		} else {
			current_status.setText("");
			current_status.setTag("");
		}
	}
											
	/**
	 * Sorts user.eduExp in place, newest first, and then builds one row per entry. Because the
	 * sort changes the shared list, the index given to the editor matches the entry's position
	 * after sorting.
	 */
	private void initEdu() {
		edu_exp.removeAllViews();
		// Exchange sort on the four-digit year that starts start_time. Pairs where either time is
		// empty or "null" are skipped. For example, years 2010, 2015, 2012 become 2015, 2010, 2012
		// after i=0, then 2015, 2012, 2010 after i=1.
		for (int i = 0; i < user.eduExp.size() - 1; i++) {
			for (int j = i + 1; j < user.eduExp.size(); j++) {
				if (!"".equals(user.eduExp.get(j).getStart_time()) && !"null".equals(user.eduExp.get(j).getStart_time()) && !"".equals(user.eduExp.get(i).getStart_time()) && !"null".equals(user.eduExp.get(i).getStart_time())) {
					int arg1 = Integer.parseInt(user.eduExp.get(i).getStart_time().substring(0, 4));
					int arg2 = Integer.parseInt(user.eduExp.get(j).getStart_time().substring(0, 4));
					
					if (arg1 < arg2) {
						EduExpEntity temp = user.eduExp.get(i);
						user.eduExp.set(i, user.eduExp.get(j));
						user.eduExp.set(j, temp);
					}
				}
			}
		}
		for (int i = 0; i < user.eduExp.size(); i++) {
			final EduExpEntity entity = user.eduExp.get(i);
			View item_view = View.inflate(activity, R.layout.exp_item, null);
			TextView name_text = (TextView)item_view.findViewById(R.id.name);
			TextView time_text = (TextView)item_view.findViewById(R.id.time);
			name_text.setText(entity.getSchoolName());
			String startTime;
			String endTime;
			// Only the first four characters, the year, are shown, so "2015-09" and "2019-07"
			// display as "2015-2019".
			if (entity.getStart_time().length() > 4) {
				startTime = entity.getStart_time().substring(0, 4);
			} else {
				startTime = entity.getStart_time();
			}
			
			if (entity.getEnd_time().length() > 4) {
				endTime = entity.getEnd_time().substring(0, 4);
			} else {
				endTime = entity.getEnd_time();
			}
			
			time_text.setText(startTime + "-" + endTime);
			// Copied into a final local so the click listener remembers this row's position rather
			// than the loop variable.
			final int index = i;
			item_view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type "0" opens the editor on an existing entry. Request code 2 makes
					// onActivityResult rebuild this list when the result is RESULT_OK.
					Intent intent = new Intent(activity, EditOrCreateEduExpActivity.class);
					intent.putExtra("type", "0");			//修改
					intent.putExtra("index", index);
					startActivityForResult(intent, 2);
				}
			});
			edu_exp.addView(item_view);
		}
	}
	
	/**
	 * Same newest-first in-place sort and row building as initEdu, applied to user.workExp and
	 * showing the company name. Request code 0 triggers the rebuild.
	 */
	private void initWork() {
		work_exp.removeAllViews();
		for (int i = 0; i < user.workExp.size() - 1; i++) {
			for (int j = i + 1; j < user.workExp.size(); j++) {
				if (!"".equals(user.workExp.get(j).getStart_time()) && !"null".equals(user.workExp.get(j).getStart_time()) && !"".equals(user.workExp.get(i).getStart_time()) && !"null".equals(user.workExp.get(i).getStart_time())) {
					int arg1 = Integer.parseInt(user.workExp.get(i).getStart_time().substring(0, 4));
					int arg2 = Integer.parseInt(user.workExp.get(j).getStart_time().substring(0, 4));
					
					if (arg1 < arg2) {
						WorkExpEntity temp = user.workExp.get(i);
						user.workExp.set(i, user.workExp.get(j));
						user.workExp.set(j, temp);
					}
				}
			}
		}
		for (int i = 0; i < user.workExp.size(); i++) {
			final WorkExpEntity entity = user.workExp.get(i);
			View item_view = View.inflate(activity, R.layout.exp_item, null);
			TextView name_text = (TextView)item_view.findViewById(R.id.name);
			TextView time_text = (TextView)item_view.findViewById(R.id.time);
			name_text.setText(entity.getCompanyName());
			String startTime;
			String endTime;
			if (entity.getStart_time().length() > 4) {
				startTime = entity.getStart_time().substring(0, 4);
			} else {
				startTime = entity.getStart_time();
			}
			
			if (entity.getEnd_time().length() > 4) {
				endTime = entity.getEnd_time().substring(0, 4);
			} else {
				endTime = entity.getEnd_time();
			}
			
			time_text.setText(startTime + "-" + endTime);
			final int index = i;
			item_view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, EditOrCreateWorkExpActivity.class);
					intent.putExtra("type", "0");			//修改
					intent.putExtra("index", index);
					startActivityForResult(intent, 0);
				}
			});
			work_exp.addView(item_view);
		}
	}
	
	/**
	 * Same sort and rows for user.proExp with project names and request code 4. The time range is
	 * shown only when both times are present.
	 */
	private void initPro() {
		pro_exp.removeAllViews();
		for (int i = 0; i < user.proExp.size() - 1; i++) {
			for (int j = i + 1; j < user.proExp.size(); j++) {
				if (!"".equals(user.proExp.get(j).getStartTime()) && !"null".equals(user.proExp.get(j).getStartTime()) && !"".equals(user.proExp.get(i).getStartTime()) && !"null".equals(user.proExp.get(i).getStartTime())) {
					int arg1 = Integer.parseInt(user.proExp.get(i).getStartTime().substring(0, 4));
					int arg2 = Integer.parseInt(user.proExp.get(j).getStartTime().substring(0, 4));
					
					if (arg1 < arg2) {
						ProExpEntity temp = user.proExp.get(i);
						user.proExp.set(i, user.proExp.get(j));
						user.proExp.set(j, temp);
					}
				}
			}
		}
		for (int i = 0; i < user.proExp.size(); i++) {
			final ProExpEntity entity = user.proExp.get(i);
			View item_view = View.inflate(activity, R.layout.exp_item, null);
			TextView name_text = (TextView)item_view.findViewById(R.id.name);
			TextView time_text = (TextView)item_view.findViewById(R.id.time);
			name_text.setText(entity.getProjectName());
			// When the check fails, the time text is set to empty, so no stray "-" separator
			// appears.
			if (!"".equals(entity.getStartTime()) && !"".endsWith(entity.getEndTime())) {
				String startTime;
				String endTime;
				if (entity.getStartTime().length() > 4) {
					startTime = entity.getStartTime().substring(0, 4);
				} else {
					startTime = entity.getStartTime();
				}
				
				if (entity.getEndTime().length() > 4) {
					endTime = entity.getEndTime().substring(0, 4);
				} else {
					endTime = entity.getEndTime();
				}
				
				time_text.setText(startTime + "-" + endTime);
				
			} else {
				time_text.setText("");
			}
			final int index = i;
			item_view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, EditOrCreateProExpActivity.class);
					intent.putExtra("type", "0");			//修改
					intent.putExtra("index", index);
					startActivityForResult(intent, 4);
				}
			});
			pro_exp.addView(item_view);
		}
	}
	
	/**
	 * Some rows open in-place pickers (BottomView, PopupWindowUtil, the position popup). Others
	 * start a separate activity whose result is handled in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		//返回按钮
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		//期望职位
		case R.id.wish_position_lay:
			// All three position slots share one popup. The request code passed here decides which
			// slot a chip tap saves to.
			wishPositionOnclick(wish_position_lay, REQUEST_POSITION);
			break;
		case R.id.wish_position2_lay:
			wishPositionOnclick(wish_position2_lay, REQUEST_POSITION2);
			break;
		case R.id.wish_position3_lay:
			wishPositionOnclick(wish_position3_lay, REQUEST_POSITION3);
			break;
			
		//期望行业
		case R.id.wish_profession_lay:
			// A new PopupWindowUtil is built on each tap and given the profession view, so the
			// chosen value can be shown there.
			popupWindowUtil = new PopupWindowUtil(activity, R.layout.comm_pop_listview, 1);
			popupWindowUtil.show(wish_profession, "修改行业");
			break;
			
		//期望薪资
		case R.id.wish_salary_lay:
			// Builds 51 parallel entries. Index 0 is "面议" with value "-1", and indices 1..50 are
			// "1K".."50K" with values "1".."50". Values are strings so that "-1" can sit beside
			// the numbers.
			String[] salary = new String[51];													//50k以内
			String[] salary_value = new String[51];												//都是String,防止有些选项是"面议"
			salary[0] = "面议";
			salary_value[0] = "-1";
			for (int i = 1; i < salary_value.length; i++) {
				salary[i] = "" + i + "K";
				salary_value[i] = "" + i;
			}
			// The current text is passed so the picker can start on it. wish_salary is the view to
			// update, and "expectSalary" is passed as the key.
			bottomView = new BottomView(this, salary, salary_value, "薪资要求",  wish_salary.getText().toString(), wish_salary, "expectSalary", 3);
			bottomView.show();
			break;
			
		//目前求职状态
		case R.id.current_status_lay:
			bottomView = new BottomView(this, BottomView.statue, BottomView.statue_value, "选择目前状态",  current_status.getText().toString(), current_status, "workStatusId", 0);
			bottomView.show();
			break;
			
		case R.id.my_bright_lay:
			// Uses code REQUEST_TAG, so onActivityResult recounts the tags from user.tag when the
			// screen returns.
			Intent intent2 = new Intent(activity, BrightTagActivity.class);
			intent2.putExtra("type", 1);
			startActivityForResult(intent2, REQUEST_TAG);
			break;
		case R.id.self_info_lay:
			// Opens a text editor limited to 140 characters and seeded with the current
			// description from the tag. Request code 100 stores the returned text.
			Intent intent3 = new Intent(activity, EditInputActivity.class);
			intent3.putExtra("mid_txt", getString(R.string.my_superiority));
			intent3.putExtra("value", self_info.getTag().toString());
			intent3.putExtra("max", 140);
			intent3.putExtra("key", "highLightDes");
			intent3.putExtra("flag", 2);
			intent3.putExtra("type", 3);
			startActivityForResult(intent3, 100);
			break;
		
			
		//学历
		case R.id.degree_lay:
			// Unlike the other pickers here, this one is given no title or key string.
			bottomView = new BottomView(activity, BottomView.degree, BottomView.degree_value, degree.getText().toString(), degree);
			bottomView.show();
			break;
			
		//工作年限
		case R.id.work_year_lay:
			bottomView = new BottomView(this, BottomView.workExp, BottomView.workExp_value, "工作年限", work_year.getText().toString(), work_year, "userWorkYear", 2);
			bottomView.show();
			break;
			
			
		case R.id.work_city_lay:
			// need_upload together with the key names is passed to the province picker. Request
			// code 9 copies the picked city into the view and UserConfig.
			Intent intent4 = new Intent(this, SelectProvinceActivity.class);
			intent4.putExtra("need_upload", true);
			intent4.putExtra("id_key", "expectCityId");
			intent4.putExtra("name_key", "cityName");
			startActivityForResult(intent4, 9);
			break;
		// Same picker for the second city with its own keys. REQUEST_CITY2 routes the result to
		// work_city2.
		case R.id.work_city2_lay:
			Intent intent7 = new Intent(this, SelectProvinceActivity.class);
			intent7.putExtra("need_upload", true);
			intent7.putExtra("id_key", "secondExpectCityId");
			intent7.putExtra("name_key", "secondCityName");
			startActivityForResult(intent7, REQUEST_CITY2);
			break;
		}
		
	}
	
	/**
	 * The popup is sized to the display height minus the top of the visible frame, for example
	 * 1920 - 72 = 1848 pixels. It is anchored at the bottom, so it covers everything below the
	 * status bar.
	 */
	private void wishPositionOnclick(View wish_position_lay, final int request) {
		View popView = View.inflate(activity, R.layout.pop_listview_top, null);
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		Rect outRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		postTypeWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				height - outRect.top, true);
		// Must run before loadData, because initPopupWindow creates the adapter that loadData
		// notifies.
		initPopupWindow(popView, request);
		loadData();
		postTypeWindow.showAtLocation(wish_position_lay, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 从数据库加载数据
	 */
	private void loadData() {
		// Flattens the job tree from the local database. Each child of a root category becomes one
		// section named after that child, holding the child's own children as chips. posList is
		// cleared first so repeated opens do not duplicate sections.
		DatabaseService db = new DatabaseService(activity);
		ArrayList<PostEntity> rootList = db.getFatherJobList();
		posList.clear();
		for (int i = 0; i < rootList.size(); i++) {
			ArrayList<PostEntity> childList = db.getChildJobList(rootList.get(i).getSortId());
			
			for (int j = 0; j < childList.size(); j++) {
				SearchPosEntity entity = new SearchPosEntity();
				entity.setName(childList.get(j).getSortName());
				entity.setList(db.getChildJobList(childList.get(j).getSortId()));
				
				posList.add(entity);
			}
		}
		
		// The database is closed only after all three levels have been read.
		db.closeDatabase("teacher.db");
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 职位类型获取
	 */
	private void getPostData() {
		// Fetches the job-category tree from the server into user.rootList, fatherList and
		// postList, clearing them first so a repeated call replaces rather than appends. A result
		// of "0" is treated as a request failure.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String url = "http://api.example/dic/getDicJobSortNewListByTeacher.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				return HttpUtil.doPost(url, param, activity);
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (!"0".equals(result)) {
					try {
						user.rootList.clear();
						user.fatherList.clear();
						user.postList.clear();
						
						JSONObject object = new JSONObject(result);
						JSONArray data = object.getJSONArray("data");
						
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.getJSONObject(i);
							PostEntity entity = new PostEntity();
							entity.setSortName(json.getString("sortName"));
							// Root entries get their loop index as id. Each second-level entry
							// stores that same index as its superCode, which links the two levels,
							// while third-level entries keep the server's supCode.
							entity.setSortId("" + i);
							JSONArray jsonArray = json.getJSONArray("list");
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObject = jsonArray.getJSONObject(j);
								PostEntity fatherEntity = new PostEntity();
								fatherEntity.setSortId(jsonObject.getString("sortId"));
								fatherEntity.setSortName(jsonObject.getString("sortName"));
								fatherEntity.setiGrade(jsonObject.getInt("iGrade"));
								fatherEntity.setSuperCode("" + i);
								JSONArray jsonArr = jsonObject.getJSONArray("list");
								for (int k = 0; k < jsonArr.length(); k++) {
									JSONObject postJson = jsonArr.getJSONObject(k);
									PostEntity postEntity = new PostEntity();
									postEntity.setSortId(postJson.getString("sortId"));
									postEntity.setSortName(postJson.getString("sortName"));
									postEntity.setiGrade(postJson.getInt("iGrade"));
									postEntity.setSuperCode(postJson.getString("supCode"));
									user.postList.add(postEntity);
								}
								user.fatherList.add(fatherEntity);
							}
							user.rootList.add(entity);
						}
						
						adapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						e.printStackTrace();
						ToastDialog.showToast(activity, getString(R.string.xml_parser_failed));
					}
				} else {
					ToastDialog.showToast(activity, getString(R.string.app_get_fail));
				}				
			}
			
		}.execute();
	}
	
	/**
	 * 初始化职位popupWindow
	 * @param popView
	 */
	private void initPopupWindow(View popView, int request) {
		// The ListView in the popup gets a new MyAdapter bound to this request code, so chip taps
		// know which position slot to save.
		ListView listView = (ListView)popView.findViewById(R.id.listview);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A transparent background drawable is set, which PopupWindow needs on older platforms to
		// react to outside touches and the back key.
		postTypeWindow.setBackgroundDrawable(dw);
		
		popView.findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postTypeWindow.dismiss();
			}
		});
		
		((TextView)popView.findViewById(R.id.comm_top_bar_mid_text)).setText("职位类型");;
		adapter = new MyAdapter(request);
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * Results other than RESULT_OK, such as a cancelled editor, leave the screen unchanged.
	 */
	@Override																	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			//经历修改后刷新列表
			case 0:
				initWork();
				break;
				
			case 2:
				initEdu();
				break;
				
			case 4:
				initPro();
				break;
				
			// The picker returns a serializable CityEntity under "city". Its name and id update
			// both the view and UserConfig.
			case 9:
				String cityName = ((CityEntity)data.getSerializableExtra("city")).getCityName();
				String cityId = ((CityEntity)data.getSerializableExtra("city")).getCityId();
				work_city.setText(cityName);
				work_city.setTag(cityId);
				user.work_city = cityName;
				user.work_city_id = cityId;
				// Every successful edit on this screen writes "true" under index 17 through
				// SharedPreferencesKeeper.
				SharedPreferencesKeeper.writeInfomation(activity, 17, "true");
				break;
				
			case REQUEST_CITY2:
				String cityName2 = ((CityEntity)data.getSerializableExtra("city")).getCityName();
				String cityId2 = ((CityEntity)data.getSerializableExtra("city")).getCityId();
				work_city2.setText(cityName2);
				work_city2.setTag(cityId2);
				user.work_city2 = cityName2;
				user.work_city2_id = cityId2;
				SharedPreferencesKeeper.writeInfomation(activity, 17, "true");
				break;
				
			// Results under the position codes carry the name in "text" and the id in "tag". The
			// popup is closed before saving.
			case REQUEST_POSITION:
				if (postTypeWindow.isShowing()) {
					postTypeWindow.dismiss();
				}
				
				saveTask("jobIntentionId", data);
				break;
				
			case REQUEST_POSITION2:
				if (postTypeWindow.isShowing()) {
					postTypeWindow.dismiss();
				}
				// The second-slot and third-slot saves send both the id and the name under the key
				// pair given here.
				savePosition2Task("secondJobIntentionId", "secondJobIntentionName", data);
				break;
			case REQUEST_POSITION3:
				if (postTypeWindow.isShowing()) {
					postTypeWindow.dismiss();
				}
				savePosition2Task("thirdJobIntentionId", "thirdJobIntentionName", data);
				break;
			case REQUEST_TAG:
				//标签修改完成
				if (user.tag.contains(",")) {
					// Counts comma-separated tags in user.tag. "a,b,c" gives 3, a lone "a" gives 1
					// and "" gives 0. Java's split drops trailing empty pieces, so "a,b," also
					// gives 2.
					String[] brightArr = user.tag.split(",");
					my_bright.setText( brightArr.length + "个标签");
				} else {
					if ("".equals(user.tag)) {
						my_bright.setText("0个标签");
					} else {
						my_bright.setText( "1" + "个标签");
					}
				}
				
				break;
			case 100:
				Drawable leftDrawable = getResources().getDrawable(R.drawable.green_gou);
				// setCompoundDrawables draws by the drawable's bounds, so each one is sized to its
				// minimum size first or it would not appear.
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());    
				
				Drawable rightDrawable = getResources().getDrawable(R.drawable.item_right_img);
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
				self_info.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
				self_info.setHint("");
				// The edited text is kept in the tag, and the next tap on the row passes it back
				// to the editor as the starting value.
				self_info.setTag(data.getStringExtra("name"));
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Saves the first desired position from an activity result. The Handler is created here on the
	 * main thread, so handleMessage can touch views, while the network call runs on a plain
	 * thread.
	 */
	private void saveTask(final String key, final Intent data) {
		final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 0 means the server answered with code 0, 1 means the request
				// returned "0", 2 means the reply was not valid JSON, and 3 means any other server
				// code. Only code 0 changes the view and UserConfig.
				switch (msg.what) {
				case 0:
					wish_position.setText(data.getStringExtra("text"));
					wish_position.setTag(data.getStringExtra("tag"));
					
					user.wish_position = wish_position.getText().toString();
					user.wish_position_id = wish_position.getTag().toString();
					
					SharedPreferencesKeeper.writeInfomation(activity, 17, "true");
					
					ToastDialog.showToast(activity, "保存成功");
					break;
					
				case 1:
					ToastDialog.showToast(activity, getString(R.string.app_get_fail));
					break;
					
				case 2:
					ToastDialog.showToast(activity, getString(R.string.xml_parser_failed));
					break;
					
				case 3:
					ToastDialog.showToast(activity, "上传失败");
					break;
				}
			}
		};
		
		new Thread() {

			@Override
			public void run() {
				super.run();
				String url = "http://api.example/resume/updateMyResume.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// The user id read from SharedPreferencesKeeper slot 2 goes along with the chosen
				// position id under the given key.
				param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
				param.add(new BasicNameValuePair(key, data.getStringExtra("tag")));
				
				// The signed post variant is used for this update, while the dictionary fetches in
				// this class use the plain doPost.
				String result = HttpUtil.doPostWithSign(url, param, activity);
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}
			
		}.start();
	}
	
	/**
	 * 修改职位
	 * @param key
	 * @param text
	 * @param tag
	 */
	private void saveTaskNew(final String key, final String text, final String tag) {
		// Same flow as saveTask, but the name and id come straight from the tapped chip instead of
		// an Intent. This is the path the popup in this class uses for the first position.
		final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					wish_position.setText(text);
					wish_position.setTag(tag);
					
					user.wish_position = wish_position.getText().toString();
					user.wish_position_id = wish_position.getTag().toString();
					
					SharedPreferencesKeeper.writeInfomation(activity, 17, "true");
					
					ToastDialog.showToast(activity, "保存成功");
					break;
					
				case 1:
					ToastDialog.showToast(activity, getString(R.string.app_get_fail));
					break;
					
				case 2:
					ToastDialog.showToast(activity, getString(R.string.xml_parser_failed));
					break;
					
				case 3:
					ToastDialog.showToast(activity, "上传失败");
					break;
				}
			}
		};
		
		new Thread() {

			@Override
			public void run() {
				super.run();
				String url = "http://api.example/resume/updateMyResume.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
				param.add(new BasicNameValuePair(key, tag));
				
				String result = HttpUtil.doPostWithSign(url, param, activity);
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}
			
		}.start();
	}
	
	/**
	 * Saves the second or third position from an Intent, sending both id and name. key1 picks the
	 * slot: "secondJobIntentionId" updates slot two, and any other key updates slot three.
	 */
	private void savePosition2Task(final String key1, final String key2, final Intent data) {
		final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The view is updated first and UserConfig is then read back from the view, so
					// both end up holding the same strings.
					if ("secondJobIntentionId".equals(key1)) {
						wish_position2.setText(data.getStringExtra("text"));
						wish_position2.setTag(data.getStringExtra("tag"));
						user.wish_position2 = wish_position2.getText().toString();
						user.wish_position2_id = wish_position2.getTag().toString();
					} else {
						wish_position3.setText(data.getStringExtra("text"));
						wish_position3.setTag(data.getStringExtra("tag"));
						
						user.wish_position3 = wish_position3.getText().toString();
						user.wish_position3_id = wish_position3.getTag().toString();
					}
					
					SharedPreferencesKeeper.writeInfomation(activity, 17, "true");
					
					ToastDialog.showToast(activity, "保存成功");
					break;
					
				case 1:
					ToastDialog.showToast(activity, getString(R.string.app_get_fail));
					break;
					
				case 2:
					ToastDialog.showToast(activity, getString(R.string.xml_parser_failed));
					break;
					
				case 3:
					ToastDialog.showToast(activity, "上传失败");
					break;
				}
			}
		};
		
		new Thread() {

			@Override
			public void run() {
				super.run();
				String url = "http://api.example/resume/updateMyResume.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
				param.add(new BasicNameValuePair(key1, data.getStringExtra("tag")));
				param.add(new BasicNameValuePair(key2, data.getStringExtra("text")));
				
				
				String result = HttpUtil.doPostWithSign(url, param, activity);
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}
			
		}.start();
	}
	
	/**
	 * Chip-tap variant of savePosition2Task, with the name and id passed in directly. The same
	 * key1 test selects the slot.
	 */
	private void savePosition2TaskNew(final String key1, final String key2, final String text, final String tag) {
		final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if ("secondJobIntentionId".equals(key1)) {
						wish_position2.setText(text);
						wish_position2.setTag(tag);
						user.wish_position2 = wish_position2.getText().toString();
						user.wish_position2_id = wish_position2.getTag().toString();
					} else {
						wish_position3.setText(text);
						wish_position3.setTag(tag);
						
						user.wish_position3 = wish_position3.getText().toString();
						user.wish_position3_id = wish_position3.getTag().toString();
					}
					
					SharedPreferencesKeeper.writeInfomation(activity, 17, "true");
					
					ToastDialog.showToast(activity, "保存成功");
					break;
					
				case 1:
					ToastDialog.showToast(activity, getString(R.string.app_get_fail));
					break;
					
				case 2:
					ToastDialog.showToast(activity, getString(R.string.xml_parser_failed));
					break;
					
				case 3:
					ToastDialog.showToast(activity, "上传失败");
					break;
				}
			}
		};
		
		new Thread() {

			@Override
			public void run() {
				super.run();
				String url = "http://api.example/resume/updateMyResume.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
				param.add(new BasicNameValuePair(key1, tag));
				param.add(new BasicNameValuePair(key2, text));
				
				
				String result = HttpUtil.doPostWithSign(url, param, activity);
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}
			
		}.start();
	}
	
	/**
	 * 标签获取
	 */
	class GetUserTagTask extends AsyncTask<Void, Void, String> {

			/**
			 * Fetches the selectable highlight tags and appends each highLightsValue to
			 * user.tagList, which onCreate has already set to an empty list.
			 */
			@Override
			protected String doInBackground(Void... params) {
				String url = "http://api.example/dic/getDicHighLightsList.do";
			    List<NameValuePair> parma = new ArrayList<NameValuePair>();
			    return (HttpUtil.doPost(url, parma, activity));
			}
			
			@Override
			protected void onPostExecute(String result) {
				// A non-zero server code shows the server's "msg" text. Parse errors and a "0"
				// result show the app's own failure strings.
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 0) {
							//成功
							JSONArray data = object.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject json = data.getJSONObject(i);
								user.tagList.add(json.getString("highLightsValue"));
							}
						} else {
							ToastDialog.showToast(activity, object.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastDialog.showToast(activity, getString(R.string.xml_parser_failed));
					}
				} else {
					ToastDialog.showToast(activity, getString(R.string.app_get_fail));
				}
			}
			
		}
	
	/**
	 * Renders posList as sections: each row shows the section name above a wrapping set of chips,
	 * one per job. request records which position slot a chip tap saves to.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Left at 0 by the no-argument constructor. initPopupWindow always passes a request code.
		 */
		private int request;

		public MyAdapter() {
			
		}
		
		public MyAdapter(int request) {
			this.request = request;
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

		/**
		 * Reuses recycled rows through ViewHolder, but always removes the old chips first, because
		 * a recycled row still holds the chips of the section it last showed.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.search_ecoss_list_item, null);
				viewHolder.wel = (AutomaticWrapLayout)convertView.findViewById(R.id.wel);
				viewHolder.father = (TextView)convertView.findViewById(R.id.father);
				viewHolder.line = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			List<PostEntity> list = posList.get(position).getList();
			viewHolder.wel.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				View wel_item = View.inflate(activity, R.layout.item_wels_item, null);
				final TextView textView = (TextView)wel_item.findViewById(R.id.text_left_title);
				textView.setText(list.get(i).getSortName());
				// The chip's text is the job name and its tag is the job id, and the click
				// listener reads both back.
				textView.setTag(list.get(i).getSortId());
				textView.setBackgroundResource(R.drawable.item_tag_white_gray);
				textView.setTextColor(getResources().getColor(R.color.new_text_gray));
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup closes before the save starts, so the save result is shown as
						// a toast on the resume screen.
						if (postTypeWindow.isShowing()) {
							postTypeWindow.dismiss();
						}
						// REQUEST_POSITION saves only the id of the first slot. The second and
						// third slots also send the name under their own name keys.
						switch (request) {
						case REQUEST_POSITION:
							saveTaskNew("jobIntentionId", textView.getText().toString(), textView.getTag().toString());
							break;
						case REQUEST_POSITION2:
							savePosition2TaskNew("secondJobIntentionId", "secondJobIntentionName", textView.getText().toString(), textView.getTag().toString());
							
							break;
						case REQUEST_POSITION3:
							savePosition2TaskNew("thirdJobIntentionId", "thirdJobIntentionName", textView.getText().toString(), textView.getTag().toString());
							
							break;
						}
					}
					
				});
				viewHolder.wel.addView(wel_item);
			}
			
			// Hides the divider under the last section only. The visibility is set on every call
			// because recycled rows can come from any position.
			if (position == posList.size() - 1) {
				viewHolder.line.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			
			viewHolder.father.setText(posList.get(position).getName());
			return convertView;
		}
		
		/**
		 * Holds the lookups for one inflated row so recycled rows skip findViewById.
		 */
		class ViewHolder {
			AutomaticWrapLayout wel;
			TextView father;
			View line;
			
		}
	}
}
