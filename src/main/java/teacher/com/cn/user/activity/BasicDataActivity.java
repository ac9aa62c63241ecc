/*
 * Lets the user fill in or edit a job-seeker profile, where each field is a TextView whose text is
 * the shown label and whose tag is the id sent to the server. onCreate reads the "type" extra. In
 * edit mode LoadDataTask fetches the saved profile, copies it into the UserConfig singleton and
 * then into the views, while loadData builds the job category list for the position popup from the
 * local database. Clicks open pickers or child activities, and their answers come back through
 * onActivityResult keyed by request code. A head picture from the camera, the gallery or a bundled
 * default is uploaded on a worker thread that reports to a main-thread Handler. Saving checks the
 * required fields and then runs SaveTask or UpdateTask, which on success start SendResumeTask,
 * close every activity through AppManager and open MainActivity.
 */
package teacher.com.cn.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppException;
import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.ImageUtils;
import teacher.com.cn.common.util.ImgLoader;
import teacher.com.cn.common.util.PopupWindowUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.CircleImageView;
import teacher.com.cn.company.SearchResumeTwoActivity;
import teacher.com.cn.user.entity.CityEntity;
import teacher.com.cn.user.entity.EduExpEntity;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.ProExpEntity;
import teacher.com.cn.user.entity.SearchPosEntity;
import teacher.com.cn.user.entity.UserConfig;
import teacher.com.cn.user.entity.WorkExpEntity;

/****************************************
* 功能描述：基本资料页
*/
public class BasicDataActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Each picker field below keeps its label in the text and its id in the tag; SaveTask and
	 * UpdateTask call getTag().toString() on them, so every required field must have a tag set
	 * before save runs.
	 */
	private TextView comm_top_bar_mid_text;
	private Button comm_top_bar_left_btn;
	private TextView edu_background, current_status, weixin;

	private TextView year_of_work;
	
	private TextView  name,sex;
	
	private TextView wish_profession;
	
	private TextView wish_salary;

	private TextView wish_position, wish_position2, wish_position3;

	private TextView wish_city, wish_city2;
	
	private Button saveBtn;

	/**
	 * Same object as this, kept so the inner listeners and tasks have a Context to pass around.
	 */
	private Activity activity;

	private LinearLayout wish_salary_lay, wish_position_lay,name_lay,sex_lay,
			wish_position2_lay, wish_position3_lay, year_of_work_lay,
			wish_city_lay, wish_city2_lay, current_status_lay,
			edu_background_lay,wish_profession_lay,weixin_lay;

	/**
	 * Read from the launching intent, defaulting to 0; when it is 1, onCreate starts LoadDataTask
	 * and the save button runs UpdateTask instead of SaveTask.
	 */
	private int type;// 1为修改，0为添加

	private ImageView headPic;

	private LinearLayout headpic_lay;

	/**
	 * Shared by every bottom picker and by the head picture dialog; each click replaces it with a
	 * new instance, and the upload Handler dismisses whichever one is current.
	 */
	private BottomView bottomView;

	/**
	 * Process-wide singleton that LoadDataTask fills and SaveTask partly updates, so other screens
	 * reading it see the latest loaded values.
	 */
	private UserConfig user;
	// 拍照后原图保存路径
	private String photoInSD;
	// 保存在本地的文件名
	private String protraitPath;
	// 拍照后原图保存URI
	private Uri origPicUri;
	// 裁剪后图像保存路径
	private File protraitFile;
	// 裁剪后图像保存URI
	private Uri cutPicUri;
	/**
	 * Thumbnail made on the upload thread from protraitPath; only its converted string travels in
	 * the success message.
	 */
	private Bitmap protraitBitmap;
	/**
	 * Request codes for onActivityResult; these, the position codes 97 to 99 and the literals 100
	 * and 101 used for the name and WeChat editors must all differ, or one result would be read as
	 * another.
	 */
	private static final int REQUEST_CITY2 = 5;
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 0;
	private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 1;
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
	private static final int REQUEST_CITY = 3;
	private static final int REQUEST_SALARY = 4;
	
	//保存图片在sd卡的路径
		private final static String FILE_SAVEPATH = Environment
				.getExternalStorageDirectory().getAbsolutePath() + "/Teacher/Portrait/";
	
	private String imag_url = "", headPicResult = "";
	
	/**
	 * 职位类型选择弹框
	 */
	private PopupWindow postTypeWindow;
	/**
	 * Replaced on every profession click, with wish_profession passed as its target view.
	 */
	private PopupWindowUtil popupWindowUtil;//期望行业选择弹框
	/**
	 * Each position slot passes its own code into the category popup, so the child screen's answer
	 * lands in the matching slot.
	 */
	private static final int REQUEST_POSITION = 99;//第一个职位
	private static final int REQUEST_POSITION2 = 98;//第二个职位
	private static final int REQUEST_POSITION3 = 97;//第三个职位
	private MyAdapter adapter;
	/**
	 * Holds one entry per parent job category from the local database, each with its child
	 * categories; loadData fills it once, and MyAdapter and the popup's item click read it by the
	 * same index.
	 */
	private List<SearchPosEntity> posList=new ArrayList<SearchPosEntity>();//父类列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. activity must be set before initView, which reads preferences
		// through it, and the views must exist before LoadDataTask's onPostExecute writes into
		// them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_baseic_data);
		activity = this;
		user = UserConfig.getInstance();
		type = getIntent().getIntExtra("type", 0);
		initView();

		if (type == 1) {// 修改
			// Dismissed in LoadDataTask.onPostExecute on every outcome.
			showProgressDialog(activity, "正在获取数据");
			new LoadDataTask().execute();
		}
		// Runs synchronously in onCreate, so posList is filled before any click can open the
		// position popup.
		loadData();
	}

	private void loadData() {
		// Each parent row triggers a second query for its children. The database is closed only
		// when parents were found, and an empty result leaves posList empty, so the popup then
		// shows no rows.
		DatabaseService db = new DatabaseService(activity);
		ArrayList<PostEntity> rootList = db.getFatherJobList();
		if(null != rootList && rootList.size()>0){
		for(int i=0;i<rootList.size();i++){
			SearchPosEntity entity=new SearchPosEntity();
			entity.setName(rootList.get(i).getSortName());
			entity.setList(db.getChildJobList(rootList.get(i).getSortId()));
			posList.add(entity);
		}
		db.closeDatabase("teacher.db");
		}
	}

	/**
	 * Binds the views and gives picker fields their starting tags. It also registers this activity
	 * as click listener for every row and pre-fills the avatar, name and WeChat from stored
	 * preferences.
	 */
	private void initView() {
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(R.string.basic_data);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		saveBtn = (Button) findViewById(R.id.save);
		
		name = (TextView) findViewById(R.id.name);
		name_lay = (LinearLayout) findViewById(R.id.name_lay);
		
		sex_lay=(LinearLayout) findViewById(R.id.sex_lay);
		sex=(TextView) findViewById(R.id.sex);
		// Empty tags rather than null let the save tasks and onSaveInstanceState call toString on
		// fields the user hasn't touched.
		sex.setTag("");

		edu_background_lay = (LinearLayout) findViewById(R.id.edu_background_lay);
		edu_background = (TextView) findViewById(R.id.edu_background);

		year_of_work_lay = (LinearLayout) findViewById(R.id.year_of_work_lay);
		year_of_work = (TextView) findViewById(R.id.year_of_work);

		headpic_lay = (LinearLayout) findViewById(R.id.headpic_lay);
		headPic = (ImageView) findViewById(R.id.headpic);
		ImgLoader.getInstance().displayImg(protraitPath, headPic, R.drawable.user_default);
		weixin_lay=(LinearLayout) findViewById(R.id.weixin_lay);
		weixin=(TextView) findViewById(R.id.weixin);
		
		wish_profession_lay=(LinearLayout) findViewById(R.id.wish_profession_lay);
		wish_profession=(TextView) findViewById(R.id.wish_profession);

		
		
		
		wish_salary_lay = (LinearLayout) findViewById(R.id.wish_salary_lay);
		wish_salary = (TextView) findViewById(R.id.wish_salary);

		wish_position_lay = (LinearLayout) findViewById(R.id.wish_position_lay);
		wish_position = (TextView) findViewById(R.id.wish_position);

		wish_position2 = (TextView) findViewById(R.id.wish_position2);

		wish_position3 = (TextView) findViewById(R.id.wish_position3);

		wish_position2_lay = (LinearLayout) findViewById(R.id.wish_position2_lay);

		wish_position3_lay = (LinearLayout) findViewById(R.id.wish_position3_lay);

		wish_city_lay = (LinearLayout) findViewById(R.id.wish_city_lay);

		wish_city = (TextView) findViewById(R.id.wish_city);

		wish_city2 = (TextView) findViewById(R.id.wish_city2);

		wish_city2_lay = (LinearLayout) findViewById(R.id.wish_city2_lay);

		current_status_lay = (LinearLayout) findViewById(R.id.current_status_lay);

		current_status = (TextView) findViewById(R.id.current_status);
		current_status.setTag("");
		
		edu_background.setTag("");
		// The expected city defaults to the application's current city, with its id as tag, so it
		// passes validation without a choice.
		wish_city.setText(WuerbaApplication.getInstance().getCityName());
		wish_city.setTag(WuerbaApplication.getInstance().getCityId());// 当前城市
		wish_salary.setTag("");
		// Profession starts with a default label and the tag "0000", so it also passes validation
		// untouched.
		wish_profession.setText("不限");
		wish_profession.setTag("0000");
		comm_top_bar_left_btn.setOnClickListener(this);
		name_lay.setOnClickListener(this);
		sex_lay.setOnClickListener(this);
		edu_background_lay.setOnClickListener(this);
		year_of_work_lay.setOnClickListener(this);
		headpic_lay.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		weixin_lay.setOnClickListener(this);
		wish_profession_lay.setOnClickListener(this);

		wish_salary_lay.setOnClickListener(this);

		wish_city_lay.setOnClickListener(this);

		current_status_lay.setOnClickListener(this);

		wish_position_lay.setOnClickListener(this);

		wish_position2_lay.setOnClickListener(this);

		wish_position3_lay.setOnClickListener(this);

		wish_city2_lay.setOnClickListener(this);
		
		// Preference 13 holds the last head picture: a local path after an upload, or a full URL
		// written by LoadDataTask. An empty value keeps the image already shown.
		if(!"".equals(SharedPreferencesKeeper.readInfomation(activity, 13))){
			Picasso.with(activity).load(SharedPreferencesKeeper.readInfomation(activity, 13)).error(R.drawable.user_default)
			.into(headPic);
			
		}
		
		// LoadDataTask and SaveTask write preferences 10 and 19, so these show the last known name
		// and WeChat id.
		name.setText(SharedPreferencesKeeper.readInfomation(activity, 10));
		weixin.setText(SharedPreferencesKeeper.readInfomation(activity, 19));
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Rows that pick from a fixed list use BottomView,
		// free text goes to EditInputActivity, and cities and positions go to child activities.
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.headpic_lay:
			sendUserImg();
			break;
		case R.id.name_lay:
			// Name editor: gets the current text as starting value and a limit of 4, and returns
			// its answer under "name", handled as request code 100.
			Intent intent=new Intent(activity,EditInputActivity.class);
			intent.putExtra("mid_txt", "姓名");
			intent.putExtra("value", name.getText().toString());
			intent.putExtra("max", 4);
			intent.putExtra("type", 0);
			intent.putExtra("input", 1);
			startActivityForResult(intent, 100);
			break;
		case R.id.sex_lay:
			// The sex TextView is handed to BottomView as its target, with no request code, so
			// onActivityResult has no case for it; salary, education, years and status below
			// follow the same pattern.
			bottomView = new BottomView(activity, BottomView.sex,
					BottomView.sex_value, "性别", sex.getText().toString(),
					sex);
			bottomView.show();
			break;
		case R.id.weixin_lay:
			// WeChat editor with a limit of 16; its answer also comes back under the "name" extra,
			// with request code 101.
			Intent intent1=new Intent(activity,EditInputActivity.class);
			intent1.putExtra("mid_txt", "微信");
			intent1.putExtra("value", weixin.getText().toString());
			intent1.putExtra("max", 16);
			intent1.putExtra("type", 0);
			startActivityForResult(intent1, 101);
			break;
		case R.id.wish_position_lay:
			// The clicked row becomes the popup's anchor, and the code selects which of the three
			// position slots receives the answer.
			wishPositionOnclick(wish_position_lay,REQUEST_POSITION);
			break;
		case R.id.wish_position2_lay:
			wishPositionOnclick(wish_position2_lay,REQUEST_POSITION2);
			break;
		case R.id.wish_position3_lay:
			wishPositionOnclick(wish_position3_lay,REQUEST_POSITION3);
			break;
		case R.id.wish_city_lay:
			// Both city rows open the same picker; only the request code tells onActivityResult
			// whether to fill the first or the second city.
			startActivityForResult(new Intent(activity,
					SelectProvinceActivity.class), REQUEST_CITY);
			break;
		case R.id.wish_city2_lay:
			startActivityForResult(new Intent(activity,
					SelectProvinceActivity.class), REQUEST_CITY2);
			break;
		case R.id.wish_profession_lay:
			popupWindowUtil=new PopupWindowUtil(activity, R.layout.comm_pop_listview, 0);
			popupWindowUtil.show(wish_profession,"期望行业");
			break;
		case R.id.wish_salary_lay:
			// Builds 51 parallel entries. Index 0 is the negotiable label with value "-1", and
			// index i is "iK" with value "i", so values run from 1 to 50; choosing index 12 shows
			// "12K" and sets the tag "12".
			int length = 51;
			String[] salary = new String[length];
			String[] salary_value = new String[length];
			salary[0] = "面议";
			salary_value[0] = "-1";
			for (int i = 1; i < salary_value.length; i++) {
				salary[i] = i + "K";
				salary_value[i] = i + "";
			}
			bottomView = new BottomView(activity, salary, salary_value,
					getString(R.string.wish_salary), wish_salary.getText()
							.toString(), wish_salary);
			bottomView.show();
			break;
		case R.id.edu_background_lay:
			bottomView = new BottomView(activity, BottomView.degree,
					BottomView.degree_value, "学历", edu_background.getText()
							.toString(), edu_background);
			bottomView.show();
			break;
		case R.id.year_of_work_lay:
			bottomView = new BottomView(activity, BottomView.workExp,
					BottomView.workExp_value, "工作年限", year_of_work.getText()
							.toString(), year_of_work);
			bottomView.show();
			break;
		case R.id.current_status_lay:
			bottomView = new BottomView(activity, BottomView.statue,
					BottomView.statue_value, getString(R.string.current_status),
					current_status.getText().toString(), current_status);
			bottomView.show();
			break;
		case R.id.save:
			// Checks the required fields in this order: name, sex, years, education, profession,
			// salary, first position, status, city. The first one that is empty or holds the
			// literal text "null" gets a toast and stops the save. The second and third positions
			// and the second city are optional.
			if("".equals(name.getText().toString()) || "null".equals(name.getText().toString())){
				ToastDialog.showToast(activity, "姓名不能为空");
			}else{
				if("".equals(sex.getText().toString()) || "null".equals(sex.getText().toString())){
					ToastDialog.showToast(activity, "性别不能为空");
				}else{
					if("".equals(year_of_work.getText().toString()) || "null".equals(year_of_work.getText().toString())){
						ToastDialog.showToast(activity, "工作年限不能为空");
					}else{
						if("".equals(edu_background.getText().toString()) || "null".equals(edu_background.getText().toString())){
							ToastDialog.showToast(activity, "学历不能为空");
						}else{
							if("".equals(wish_profession.getText().toString()) || "null".equals(wish_profession.getText().toString())){
								ToastDialog.showToast(activity, "期望行业不能为空");
							}else{
								if("".equals(wish_salary.getText().toString()) || "null".equals(wish_salary.getText().toString())){
									ToastDialog.showToast(activity, "期望薪资不能为空");
								}else{
									if("".equals(wish_position.getText().toString()) || "null".equals(wish_position.getText().toString())){
										ToastDialog.showToast(activity, "期望职位不能为空");
									}else{
										if("".equals(current_status.getText().toString()) || "null".equals(current_status.getText().toString())){
											ToastDialog.showToast(activity, "请选择求职状态");
										}else{
											if("".equals(wish_city.getText().toString()) || "null".equals(wish_city.getText().toString())){
												ToastDialog.showToast(activity, "期望城市不能为空");
											}else{
												// Edit mode updates the existing resume; otherwise a
												// new one is saved.
												if (type == 1) {
													new UpdateTask().execute();
												} else {
													new SaveTask().execute();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			break;
		}
	}


	private void wishPositionOnclick(View wish_position_lay,int request) {
		View popView = View.inflate(activity, R.layout.pop_listview_top, null);
		// Popup height is the screen height minus the top of the visible window frame, e.g. 1920 −
		// 75 = 1845 px with a 75 px status bar. Anchored at the bottom, it fills the area below
		// that bar.
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		Rect outRect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		// The trailing true makes the popup focusable.
		postTypeWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				height - outRect.top, true);
		initPopupWindow(popView,request);
		postTypeWindow.showAtLocation(wish_position_lay, Gravity.BOTTOM, 0, 0);// 需要指定Gravity
	}

	/**
	 * Fills the popup with a transparent background, a back button that dismisses it, a title, a
	 * fresh MyAdapter over posList and a row click that opens the second-level category screen.
	 * request is final so the anonymous listener can capture it.
	 */
	private void initPopupWindow(View popView,final int request) {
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
		TextView text = (TextView) popView.findViewById(R.id.comm_top_bar_mid_text);
		text.setText("职位类型");
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Adapter rows map one to one onto posList, so position picks the clicked parent.
				// The child screen gets type 1 and the entity and answers with "text" and "tag"
				// extras under the slot's request code; the popup stays open until that answer
				// dismisses it.
				Intent intent=new Intent(activity,SearchResumeTwoActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("entity", (Serializable)posList.get(position));
				startActivityForResult(intent, request);
			}
		});
	}
	
	/**
	 * Shows the head picture dialog with three ways in. Camera and album dismiss it and launch
	 * their intents, while the default picture button switches panels inside it.
	 */
	private void sendUserImg() {
			bottomView = new BottomView(this,
					R.style.BottomViewTheme_Defalut,
					R.layout.dialog_select_headpic);
			bottomView.setAnimation(R.style.BottomToTopAnim);
			bottomView.setTop(false);
			bottomView.setCanceledOnTouchOutside(true);
			bottomView.show();

			Button from_camera_btn = (Button) bottomView.getView().findViewById(
					R.id.from_camera_btn);
			from_camera_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toGetPicFromCamera();
					bottomView.dismiss();
				}
			});

			Button from_album_btn = (Button) bottomView.getView().findViewById(
					R.id.from_album_btn);
			from_album_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toGetPicFromGallery();
					bottomView.dismiss();
				}
			});
			initDefaultHeadPic();
		
	}

	/**
	 * Wires the dialog's default-picture panel. The default button hides the main panel and shows
	 * the image grid; cancel returns to the main panel, or closes the dialog if the main panel is
	 * already showing.
	 */
	private void initDefaultHeadPic() {
		Button default_headpic = (Button) bottomView.getView().findViewById(R.id.default_headpic);
		final LinearLayout main_lay = (LinearLayout) bottomView.getView().findViewById(R.id.main_lay);
		final LinearLayout default_headpic_lay = (LinearLayout) bottomView.getView().findViewById(R.id.default_headpic_lay);
		
		default_headpic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main_lay.setVisibility(View.GONE);
				default_headpic_lay.setVisibility(View.VISIBLE);
			}
		});
		
		final TextView cancel = (TextView) bottomView.getView().findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(main_lay.getVisibility()==View.GONE){
					main_lay.setVisibility(View.VISIBLE);
					default_headpic_lay.setVisibility(View.GONE);
				}else{
					bottomView.dismiss();
				}
			}
		});
		
		
		
		
		// The file name uses the child index, not a count of images, so a non-image child leaves a
		// gap: with text at index 0 and images at 1 and 2, the files are user_default1.png and
		// user_default2.png.
		for (int i = 0; i < default_headpic_lay.getChildCount(); i++) {
			if (default_headpic_lay.getChildAt(i) instanceof CircleImageView) {
				final String path = "/data/data/"+"teacher.com.cn/"+"user_default" + i +".png";
				CircleImageView imageView = (CircleImageView) default_headpic_lay
						.getChildAt(i);
				final File file = new File(path);
				
				
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Picking a default sets the same two fields the camera and gallery paths
						// set, then reuses the upload path.
						protraitPath = path;
						protraitFile = file;
						uploadAndSaveCuttedPic();
					}
				});
				
				// Each image's bitmap is written to its PNG only when the file is missing, so
				// later openings reuse the files. The cast requires the view's drawable to be a
				// BitmapDrawable, and a failed write is only logged.
				if(!file.exists()){
				Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
				try {
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
							file));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
			}
		}
		
	}

	private void toGetPicFromCamera() {
		// initPicData must run first so origPicUri and cutPicUri hold fresh file locations. The
		// camera writes the full image to origPicUri, and the result then goes to cropping.
		initPicData();
		// 打开拍照
		final Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, origPicUri);
		startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	private void toGetPicFromGallery() {
		initPicData();
		// The picker is asked to crop to a 1:1, 150 x 150 image and write it to cutPicUri, so its
		// result skips toCutOriginalPic and goes straight to upload.
		final Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutPicUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	/**
	 * 初始化数据
	 */
	private void initPicData() {
		// 判断存储卡是否可用，存储照片文件
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The save directory is created only when external storage is mounted; file names then
			// come from a second-resolution timestamp, so two calls within the same second reuse
			// the same names.
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// With a 14-digit timestamp T these become 528_T.png for the camera image and
		// 528_crop_T.png for the crop; protraitPath and protraitFile point at the crop.
		String origFileName = "528_" + timeStamp + ".png";
		String cropFileName = "528_crop_" + timeStamp + ".png";

		protraitPath = FILE_SAVEPATH + cropFileName;
		photoInSD = FILE_SAVEPATH + "528.jpg";

		protraitFile = new File(protraitPath);
		origPicUri = Uri.fromFile(new File(FILE_SAVEPATH, origFileName));
		cutPicUri = Uri.fromFile(protraitFile);
	}

	/*
	 * 处理调用照相机、从相册选取并裁剪后的回调结果
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the cases below run only with RESULT_OK, and
		// those reading extras expect data to be non-null.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Camera images go to cropping first. Gallery results arrive already cropped and crop
		// results are ready, so both upload protraitPath.
		case REQUEST_CODE_GETIMAGE_BYCAMERA:
			toCutOriginalPic(origPicUri, cutPicUri);
			break;
		case REQUEST_CODE_GETIMAGE_BYSDCARD:
		case REQUEST_CODE_GETIMAGE_BYCROP:
			uploadAndSaveCuttedPic();
			break;
		case REQUEST_CITY:
			CityEntity city = (CityEntity) data.getSerializableExtra("city");
			wish_city.setText(city.getCityName());
			wish_city.setTag(city.getCityId());
			break;
		case REQUEST_CITY2:
			CityEntity city2 = (CityEntity) data.getSerializableExtra("city");
			wish_city2.setText(city2.getCityName());
			wish_city2.setTag(city2.getCityId());
			break;
		case REQUEST_SALARY:
			// "-1" is the negotiable value; any other value gets "K" appended to the label, and
			// the raw value becomes the tag.
			if ("-1".equals(data.getStringExtra("salary"))) {
				wish_salary.setText(getString(R.string.discuss_personally));
				wish_salary.setTag("-1");
			} else {
				wish_salary.setText(data.getStringExtra("salary") + "K");
				wish_salary.setTag(data.getStringExtra("salary"));
			}
			break;
		case REQUEST_POSITION://一级职位返回
			// The category popup is still open behind the child screen; it is closed here before
			// the chosen position and its id are shown.
			if(postTypeWindow.isShowing()){
			postTypeWindow.dismiss();
			}
			wish_position.setText(data.getStringExtra("text"));
			wish_position.setTag(data.getStringExtra("tag"));
			break;
		case REQUEST_POSITION2:
			if(postTypeWindow.isShowing()){
			postTypeWindow.dismiss();
			}
			wish_position2.setText(data.getStringExtra("text"));
			wish_position2.setTag(data.getStringExtra("tag"));
			break;
		case REQUEST_POSITION3:
			if(postTypeWindow.isShowing()){
			postTypeWindow.dismiss();
			}
			wish_position3.setText(data.getStringExtra("text"));
			wish_position3.setTag(data.getStringExtra("tag"));
			break;
		// Both text editors return their value under "name"; the request code decides which field
		// it fills.
		case 100:
			name.setText(data.getStringExtra("name"));
			break;
		case 101:
			weixin.setText(data.getStringExtra("name"));
			break;
		}
	}

	/**
	 * 拍照后裁剪
	 * 
	 * @param origUri
	 *            原图Uri
	 * @param cutUri
	 *            裁剪后图像Uri
	 */
	private void toCutOriginalPic(Uri origUri, Uri cutUri) {
		// Sends the camera image to the crop action with a 1:1 frame and a 150 x 150 output
		// written to cutUri; the answer comes back as REQUEST_CODE_GETIMAGE_BYCROP.
		final Intent it = new Intent("com.android.camera.action.CROP");
		it.setDataAndType(origUri, "image/*");
		it.putExtra(MediaStore.EXTRA_OUTPUT, cutUri);
		it.putExtra("crop", "true");
		// 裁剪框的比例
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		// 输出图片大小
		it.putExtra("outputX", 150);
		it.putExtra("outputY", 150);
		startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * 上传新照片
	 */
	private void uploadAndSaveCuttedPic() {
		// Created on the calling main thread, so handleMessage runs there, and every message first
		// hides the progress dialog. Codes: -1 is a request failure, -2 an unparsable reply, 0
		// success, and 1 a server error whose text is in obj.
		final Handler imhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				hideProgressDialog();
				switch (msg.what) {
				case -1:
					showToastMsg(getString(R.string.app_get_fail));
					break;
				case -2:
					showToastMsg(getString(R.string.xml_parser_failed));
					break;
				case 0:
					ImgLoader.getInstance().displayImg("file://"+protraitPath, headPic, R.drawable.user_default);
					if (bottomView != null) {
						bottomView.dismiss();
					}
					showToastMsg("上传成功");
					break;
				case 1:
					showToastMsg(msg.obj.toString());
					break;
				}
			}
		};
		
		showProgressDialog(activity, "图片上传中..");
		// Network work runs on a plain thread, and results return only through imhandler, never by
		// touching views here.
		new Thread() {

			@Override
			public void run() {
				try {
					String portraitStr = "";
					// The thumbnail is built only when protraitPath is non-blank and its file
					// exists. Its string form rides in msg.obj, while the upload itself sends the
					// file.
					if (!isEmpty(protraitPath) && protraitFile.exists()) {
						protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath,
								200, 200);
						portraitStr = ImageUtils.BitmapToBytes(protraitBitmap);
					}
					Message msg = new Message();
					String url = "http://service.jobsite.example/pic/androidUpload.do";
					Map<String, Object> map = new HashMap<String, Object>();
					// The user id stored under preference 2 and the fixed type "userHead" go as
					// form fields next to the file.
					map.put("userId", SharedPreferencesKeeper.readInfomation(mBaseContext, 2));
					map.put("type", "userHead");
					
					
					// Whichever branch runs, the map ends with a single entry "file0" pointing at
					// protraitPath.
					Map<String, File> files = new HashMap<String, File>();
					if (files.size() == 0) {
						files.put("file0", new File(protraitPath));
					} else {
						files.clear();
						files.put("file0", new File(protraitPath));
					}
					String result = HttpUtil.doPostWithFile(WuerbaApplication
							.getInstance(), url, map, files);
					
					// A raw reply of exactly "0" is handled as a failed request, here and in every
					// task below. Otherwise the JSON "code" decides, with "0" meaning success.
					if (!result.equals("0")) {
						try {
							final JSONObject object = new JSONObject(result);
							String code = object.getString("code");
							if ("0".equals(code)) {
								msg.what = 0;
								msg.obj = portraitStr;
								// Storing the local path under preference 13 lets initView show
								// the new picture on later openings.
								SharedPreferencesKeeper.writeInfomation(activity, 13, protraitPath);
							} else {
								msg.what = 1;
								msg.obj = object.getString("msg");
							}
							imhandler.sendMessage(msg);
						} catch (JSONException e) {
							imhandler.sendEmptyMessage(-2);
							e.printStackTrace();
						}
					} else {
						imhandler.sendEmptyMessage(-1);
					}
				} catch (AppException e) {
					e.printStackTrace();
					imhandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}		

	/**
	 * 判断是否为空
	 */
	private boolean isEmpty(String input) {
		// Returns true for null or for strings made only of spaces, tabs, CR and LF; the empty
		// string also counts because the loop never runs. Example: " \t" gives true, and " a"
		// gives false at its second character.
		if (null == input || input.equals(" ")) {
			return true;
		}

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Fetches the saved profile for the user id under preference 2, then on the main thread copies
	 * it into UserConfig, several preferences and the views.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://service.jobsite.example/resume/getUserBaseInfo.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId",SharedPreferencesKeeper
                    .readInfomation(activity, 2)));
			String result = HttpUtil.doPost(url, param, activity);
			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// A "0" reply means the request failed and only shows a toast.
			if (!"0".equals(result)) {
				try {
					final JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if ("0".equals(code)) {
						// A "data" value of the text "null" means nothing is stored yet, so the
						// views keep their defaults.
						if (!object.getString("data").equals("null")) {
							final JSONObject json = object.getJSONObject("data");
							JSONObject obj = json.getJSONObject("myUsers");
							// The server returns a relative photo path; prefixing the fixed image
							// host builds the URL that is stored and shown.
							String userPhoto = "http://pictures.jobsite.example/"
									+ obj.getString("userPhoto");
							// A "null" WeChat clears the field in UserConfig without touching
							// preference 19; otherwise the value goes to both.
							if(obj.getString("wechat").equals("null")){
								user.weixin = "";
							}else{
								user.weixin = obj.getString("wechat");SharedPreferencesKeeper.writeInfomation(activity, 19, obj.getString("wechat"));
							}
							SharedPreferencesKeeper.writeInfomation(activity, 18, obj.getString("mobile"));
							user.name = obj.getString("userName");
							user.headPic = userPhoto;
							
							SharedPreferencesKeeper.writeInfomation(activity, 10, obj.getString("userName"));
							user.sexId = json.getInt("userSexId");
							// Sex ids 1 and 2 map to their labels, and anything else maps to the
							// third label.
							if (json.getInt("userSexId") == 1) {
								user.sex = "男";
							} else if (json.getInt("userSexId") == 2) {
								user.sex = "女";
							} else {
								user.sex = "保密";
							}
							
							user.year_of_work = CommonUtils.initWorkYearByUser(json
									.getString("userWorkYear"));
							user.year_of_work_id = json
									.getString("userWorkYear");
							
							// The degree id is looked up in BottomView's parallel id array, and
							// the label at the same index is used; with no match,
							// user.edu_background keeps its earlier value.
							if(!"".equals(json.getString("userDegreeId"))){
								user.edu_background_id = json.getString("userDegreeId");
								
								for(int i=0;i<BottomView.degree_value.length;i++){
									if(BottomView.degree_value[i].equals(user.edu_background_id)){
										user.edu_background = BottomView.degree[i];
										break;
									}
								}
							}
							
							
							user.wish_position_id = json.getString("jobIntentionId");
							user.wish_position = json.getString("jobIntentionTypeName");
							
							// A "null" name for the second or third position clears both its id
							// and its name.
							if("null".equals(json.getString("secondJobIntentionName"))){
								user.wish_position2_id = "";
								user.wish_position2 = "";
							}else{
							user.wish_position2_id = json
									.getString("secondJobIntentionId");
							user.wish_position2 = json
									.getString("secondJobIntentionName");
							}
							
							if("null".equals(json.getString("thirdJobIntentionName"))){
								user.wish_position3_id = "";
								user.wish_position3 = "";
							}else{
							user.wish_position3_id = json
									.getString("thirdJobIntentionId");
							user.wish_position3 = json
									.getString("thirdJobIntentionName");
							}
							
							user.callingId = json.getString("calling");
							user.calling = json.getString("callingName");
							
							user.hideOrOpen = json.getInt("hideOrOpen");
							// "-1" becomes the negotiable label; other values get a lower-case
							// "k", so "8" shows as "8k", while the id keeps the raw value.
							if("-1".equals(json.getString("expectSalary"))){
								user.wish_salary = "面议";
							}else{
							user.wish_salary = json
									.getString("expectSalary") + "k";
							}
							user.wish_salary_id = json.getString("expectSalary");
							
							// userPhoto already carries the image host prefix
							SharedPreferencesKeeper.writeInfomation(activity, 13, userPhoto);
							user.headPic = userPhoto;
							
							user.highLightDes = json
									.getString("highLightDes");

							if("null".equals(json.getString("selfLable"))){
								user.tag = "";
							}else{
							user.tag = json.getString("selfLable");
							}
							
							// Each list is cleared before refilling, so repeated loads into the
							// shared singleton don't pile up duplicates.
							user.eduExp.clear();
							JSONArray eduArr = json
									.getJSONArray("myEducationList");
							for (int i = 0; i < eduArr.length(); i++) {
								JSONObject eduJson = eduArr.getJSONObject(i);
								EduExpEntity entity = new EduExpEntity();
								entity.setId(eduJson.getString("id"));
								entity.setSchoolName(eduJson
										.getString("schoolName"));
								entity.setSubjectName(eduJson
										.getString("subjectName"));
								entity.setDegreeId(eduJson
										.getString("degreeId"));
								entity.setDegreeName(eduJson
										.getString("degreeName"));
								entity.setStart_time(eduJson
										.getString("startTime"));
								entity.setEnd_time(eduJson.getString("endTime"));

								user.eduExp.add(entity);
							}

							user.workExp.clear();
							JSONArray workArr = json
									.getJSONArray("myWorkExpList");
							for (int i = 0; i < workArr.length(); i++) {
								JSONObject workJson = workArr.getJSONObject(i);
								WorkExpEntity entity = new WorkExpEntity();
								entity.setCompanyName(workJson
										.getString("companyName"));
								entity.setPosTypeId(workJson
										.getString("postId"));
								entity.setPosTypeName(workJson
										.getString("posIdName"));
								entity.setPostName(workJson
										.getString("postName"));
								entity.setDepartment(workJson
										.getString("deptName"));
								entity.setStart_time(workJson
										.getString("startTime"));
								entity.setEnd_time(workJson
										.getString("endTime"));
								entity.setWorkDes(workJson
										.getString("workDes"));
								entity.setIsHiden(workJson.getString("isHiden"));
								entity.setWorkExpId(workJson.getString("id"));
								user.workExp.add(entity);
							}

							user.proExp.clear();
							JSONArray proArr = json
									.getJSONArray("myProjectList");
							for (int i = 0; i < proArr.length(); i++) {
								JSONObject proJson = proArr.getJSONObject(i);
								ProExpEntity entity = new ProExpEntity();
								entity.setProjectExpId(proJson.getString("id"));
								entity.setDutyDes(proJson.getString("dutyDes"));
								entity.setEndTime(proJson.getString("endTime"));
								entity.setProjectDes(proJson
										.getString("projectDes"));
								entity.setProjectName(proJson
										.getString("projectName"));
								entity.setStartTime(proJson
										.getString("startTime"));
								user.proExp.add(entity);
							}
							
							// Views are filled only from values that aren't empty or the text
							// "null", so initView's defaults remain for missing fields.
							Picasso.with(activity).load(user.headPic).error(R.drawable.user_default)
							.into(headPic);
							if(!"null".equals(user.name) && !"".equals(user.name)){
							name.setText(user.name);
							}
							if(!"null".equals(user.sex) && !"".equals(user.sexId)){
							sex.setText(user.sex);
							sex.setTag(user.sexId);
							}
							if(!"".equals(user.weixin) && !"null".equals(user.weixin)){
							weixin.setText(user.weixin);
							}
							if(!"null".equals(user.edu_background) && !"".equals(user.edu_background)){
							edu_background.setText(user.edu_background);
							edu_background.setTag(user.edu_background_id);
							}
							
							if(!"null".equals(user.year_of_work) && !"".equals(user.year_of_work)){
							year_of_work.setText(user.year_of_work);
							year_of_work.setTag(user.year_of_work_id);
							}
							
							if(!"null".equals(user.calling) && !"".equals(user.calling)){
							wish_profession.setText(user.calling);
							wish_profession.setTag(user.callingId);
							}
							
							if(!"null".equals(user.wish_salary) && !"".equals(user.wish_salary)){
							wish_salary.setText(user.wish_salary);
							wish_salary.setTag(user.wish_salary_id);
							}
							
							if(!"null".equals(user.wish_position) && !"".equals(user.wish_position)){
							wish_position.setText(user.wish_position);
							wish_position.setTag(user.wish_position_id);
							}
							
							if(!"null".equals(user.wish_position2) && !"".equals(user.wish_position2)){
							wish_position2.setText(user.wish_position2);
							wish_position2.setTag(user.wish_position2_id);
							}
							
							if(!"null".equals(user.wish_position3) && !"".equals(user.wish_position3)){
							wish_position3.setText(user.wish_position3);
							wish_position3.setTag(user.wish_position3_id);
							}
							
							// work_city is not assigned in this task, so it holds whatever
							// UserConfig already had. If the city text is still empty afterwards,
							// the application's current city is used.
							if(!"null".equals(user.work_city) && !"".equals(user.work_city)){
							wish_city.setText(user.work_city);
							wish_city.setTag(user.work_city_id);
							}
							
							if("".equals(wish_city.getText().toString())){
								wish_city.setText(WuerbaApplication.getInstance().getCityName());
								wish_city.setTag(WuerbaApplication.getInstance().getCityId());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastDialog.showToast(activity, "系统繁忙，稍后再试");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves each field's text and tag. Text that is empty or "null" stores both as empty
		// strings, so restore doesn't set a null tag from them. Any exception stops the remaining
		// fields from being saved, and super still runs. The second and third positions and the
		// second city are not part of the bundle.
		try {
			// Reads the picture from preference 13 rather than from the image view, so a
			// just-uploaded picture is restored as well.
			outState.putString("headpic", SharedPreferencesKeeper.readInfomation(activity, 13));
			outState.putString("name", name.getText().toString());
			outState.putString("wechat", weixin.getText().toString());
			
			if ("".equals(sex.getText().toString()) || "null".equals(sex.getText().toString())) {
				outState.putString("sex", "");
				outState.putString("sex_tag", "");
			} else {
				outState.putString("sex", sex.getText().toString());
				outState.putString("sex_tag", sex.getTag().toString());
			}
			
			if ("".equals(edu_background.getText().toString()) || "null".endsWith(edu_background.getText().toString())) {
				outState.putString("edu_background", "");
				outState.putString("edu_background_tag", "");
			} else {
				outState.putString("edu_background", edu_background.getText().toString());
				outState.putString("edu_background_tag", edu_background.getTag().toString());
			}
			
			
			if ("".equals(year_of_work.getText().toString()) || "null".equals(year_of_work.getText().toString())) {
				outState.putString("year_of_work", "");
				outState.putString("year_of_work_tag", "");
			} else {
				outState.putString("year_of_work", year_of_work.getText().toString());
				outState.putString("year_of_work_tag", year_of_work.getTag().toString());
			}
			
			outState.putString("wish_profession", wish_profession.getText().toString());
			outState.putString("wish_profession_tag", wish_profession.getTag().toString());
			
			
			if ("".equals(wish_salary.getText().toString()) || "null".equals(wish_salary.getText().toString())) {
				outState.putString("wish_salary", "");
				outState.putString("wish_salary_tag", "");
			} else {
				outState.putString("wish_salary", wish_salary.getText().toString());
				outState.putString("wish_salary_tag", wish_salary.getTag().toString());
			}
			
			
			
			if ("".equals(wish_position.getText().toString()) || "null".equals(wish_position.getText().toString())) {
				outState.putString("wish_position", "");
				outState.putString("wish_position_tag", "");
			} else {
				outState.putString("wish_position", wish_position.getText().toString());
				outState.putString("wish_position_tag", wish_position.getTag().toString());
			}
			
			
			if ("".equals(wish_city.getText().toString()) || "null".equals(wish_city.getText().toString())) {
				outState.putString("wish_city", "");
				outState.putString("wish_city_tag", "");
			} else {
				outState.putString("wish_city", wish_city.getText().toString());
				outState.putString("wish_city_tag", wish_city.getTag().toString());
			}
			
			
			
			if ("".equals(current_status.getText().toString()) || "null".equals(current_status.getText().toString())) {
				outState.putString("current_status", "");
				outState.putString("current_status_tag", "");
			} else {
				outState.putString("current_status", current_status.getText().toString());
				outState.putString("current_status_tag", current_status.getTag().toString());
			}
			
			} catch (Exception e) {
				
			}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate has filled in defaults, so these values replace them; in edit mode,
		// a LoadDataTask started in onCreate may finish later and overwrite them again.
		super.onRestoreInstanceState(savedInstanceState);
		
		if(!"".equals(savedInstanceState.getString("headpic"))){
		Picasso.with(activity).load(savedInstanceState.getString("headpic")).error(R.drawable.user_default).into(headPic);
		}
		
		name.setText(savedInstanceState.getString("name"));
		weixin.setText(savedInstanceState.getString("wechat"));
		sex.setText(savedInstanceState.getString("sex"));
		sex.setTag(savedInstanceState.getString("sex_tag"));
		edu_background.setText(savedInstanceState.getString("edu_background"));
		edu_background.setTag(savedInstanceState.getString("edu_background_tag"));
		year_of_work.setText(savedInstanceState.getString("year_of_work"));
		year_of_work.setTag(savedInstanceState.getString("year_of_work_tag"));
		wish_profession.setText(savedInstanceState.getString("wish_profession"));
		wish_profession.setTag(savedInstanceState.getString("wish_profession_tag"));
		wish_salary.setText(savedInstanceState.getString("wish_salary"));
		wish_salary.setTag(savedInstanceState.getString("wish_salary_tag"));
		wish_position.setText(savedInstanceState.getString("wish_position"));
		wish_position.setTag(savedInstanceState.getString("wish_position_tag"));
		wish_city.setText(savedInstanceState.getString("wish_city"));
		wish_city.setTag(savedInstanceState.getString("wish_city_tag"));
		current_status.setText(savedInstanceState.getString("current_status"));
		current_status.setTag(savedInstanceState.getString("current_status_tag"));
	}
	
	/****************************************
	* 功能描述: ListView适配器
	****************************************/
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
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// TextViews are cached in a ViewHolder kept as the row's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.search_resume_one, null);
				holder = new ViewHolder();
				holder.root_text = (TextView) convertView
						.findViewById(R.id.root_text);

				holder.father_text = (TextView) convertView
						.findViewById(R.id.father_text);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			holder.root_text.setText((posList.get(position).getName()));
			// Each child adds "|  name  ", and substring(2) drops the leading "| ": children A and
			// B give "|  A  |  B  " and then " A  |  B  ". With no children the string is empty
			// and substring(2) throws, so each parent needs at least one child.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < posList.get(position).getList().size(); i++) {
				sb.append("|  "+posList.get(position).getList().get(i).getSortName()+"  ");
			}
			String ss=sb.toString().substring(2);
			holder.father_text.setText(ss);
			return convertView;
		}

		class ViewHolder {
			TextView root_text;
			TextView father_text;
		}
	}
	
	/**
	 * Creates a new resume from the form. It shows a progress dialog first and posts the fields
	 * with a signed request; on success it updates preferences and UserConfig before handing over
	 * to MainActivity.
	 */
	class SaveTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(activity, "正在保存...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String basicDataUrl = "http://service.jobsite.example/resume/saveMyResume.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
                    .readInfomation(activity, 2)));
			param.add(new BasicNameValuePair("userName", name.getText().toString()));
			param.add(new BasicNameValuePair("userSexId", sex.getTag().toString()));
			// Optional values are sent only when present: WeChat when not empty, and the second
			// and third positions and the second city only when the label is real and the id tag
			// is not empty.
			if(!"".equals(weixin.getText().toString())){
			param.add(new BasicNameValuePair("wechat", weixin.getText().toString()));
			}
			param.add(new BasicNameValuePair("userDegreeId", edu_background
					.getTag().toString()));
			param.add(new BasicNameValuePair("degreeName", edu_background.getText()
					.toString()));
			param.add(new BasicNameValuePair("userWorkYear", year_of_work
					.getTag().toString()));
			param.add(new BasicNameValuePair("calling", wish_profession
					.getTag().toString()));
			param.add(new BasicNameValuePair("callingName", wish_profession
					.getText().toString()));
			param.add(new BasicNameValuePair("expectSalary", wish_salary
					.getTag().toString()));
			param.add(new BasicNameValuePair("jobIntentionId",
					wish_position.getTag().toString()));
			if (!"".equals(wish_position2.getText().toString())&&!"null".equals(wish_position2.getText().toString())&& !"".equals(wish_position2.getTag().toString())) {
				param.add(new BasicNameValuePair("secondJobIntentionId",
						wish_position2.getTag().toString()));
				param.add(new BasicNameValuePair("secondJobIntentionName",
						wish_position2.getText().toString()));
			}
			if (!"".equals(wish_position3.getText().toString())&&!"null".equals(wish_position3.getText().toString())&& !"".equals(wish_position3.getTag().toString())) {
				param.add(new BasicNameValuePair("thirdJobIntentionId",
						wish_position3.getTag().toString()));
				param.add(new BasicNameValuePair("thirdJobIntentionName",
						wish_position3.getText().toString()));
			}
			param.add(new BasicNameValuePair("jobIntentionName", wish_position
					.getText().toString()));
			param.add(new BasicNameValuePair("expectCityId", wish_city.getTag()
					.toString()));
			param.add(new BasicNameValuePair("cityName", wish_city.getText()
					.toString()));
			if (!"".equals(wish_city2.getText().toString())&&!"null".equals(wish_city2.getText().toString())&& !"".equals(wish_city2.getTag().toString())) {
				param.add(new BasicNameValuePair("secondExpectCityId",
						wish_city2.getTag().toString()));
				param.add(new BasicNameValuePair("secondCityName", wish_city2
						.getText().toString()));
			}
			param.add(new BasicNameValuePair("workStatusId", current_status
					.getTag().toString()));
			String result = HttpUtil.doPostWithSign(basicDataUrl, param, activity);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if ("0".equals(code)) {
						// On success, preference 10 gets the name, and preferences 5 and 22 get
						// fixed values; a reply with any other code shows nothing.
						SharedPreferencesKeeper.writeInfomation(activity, 10, name.getText().toString());
						SharedPreferencesKeeper.writeInfomation(activity, 5, "1");
						user.sex = sex.getText().toString();
						user.edu_background = edu_background.getText()
								.toString();
						user.year_of_work = year_of_work.getText().toString();
						user.year_of_work_id = year_of_work.getTag().toString();
						ToastDialog.showToast(activity, "保存成功");
						SharedPreferencesKeeper.writeInfomation(activity, 22, "100");
						// SendResumeTask starts before every activity is closed and keeps its
						// reference to this activity for its toast.
						new SendResumeTask().execute();
						AppManager.getAppManager().finishAllActivity();
						startActivity(new Intent(activity,MainActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(activity, "数据异常");
				}
			} else {
				ToastDialog.showToast(activity, "系统繁忙，稍后再试");
			}
		}

	}
	
	/**
	 * Posts the user id as personId with a signed request and shows a toast only when the reply
	 * code is 0; failures are silent.
	 */
	class SendResumeTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://service.jobsite.example/boss/saveBossHistoryByPublishPos.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("personId", SharedPreferencesKeeper
                    .readInfomation(activity, 2)));
			return HttpUtil.doPostWithSign(url, param, activity);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"0".equals(result)) {
				try {
					final JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						ToastDialog.showToast(activity, "保存成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Fetches a dictionary list and turns each element's "id" and "degree" into a PostEntity. The
	 * entities are stored with saveDegree when at least one arrived; any exception, including one
	 * from a null reply, is only logged.
	 */
	class UpdateDegreeDataTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> arguments = new ArrayList<NameValuePair>();
			String cityList = HttpUtil
					.doPost(
							"http://service.jobsite.example/dic/getDicCityList.do",
							arguments,
							getApplicationContext());
			return cityList;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!result.equals("0")) {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("0")
							&& !obj.getString("data").equals("null")) {
						ArrayList<PostEntity> bis = new ArrayList<PostEntity>();
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							PostEntity bi=new PostEntity();
							bi.setSortId(json.getString("id"));
							bi.setSortName(json.getString("degree"));
							bis.add(bi);
						}
						if (bis.size() > 0) {
							DatabaseService dbs = new DatabaseService(getApplicationContext());
							dbs.saveDegree(bis);// 保存学历数据
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends the same fields as SaveTask to the update endpoint. Unlike SaveTask it shows no
	 * progress dialog, and when the server returns an error code it shows the reply's "msg" text.
	 */
	class UpdateTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://service.jobsite.example/resume/updateEXChangeMyResume.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
                    .readInfomation(activity, 2)));
			param.add(new BasicNameValuePair("userName", name.getText().toString()));
			param.add(new BasicNameValuePair("userSexId", sex.getTag().toString()));
			if(!"".equals(weixin.getText().toString())){
			param.add(new BasicNameValuePair("wechat", weixin.getText().toString()));
			}
			param.add(new BasicNameValuePair("userDegreeId", edu_background
					.getTag().toString()));
			param.add(new BasicNameValuePair("degreeName", edu_background.getText()
					.toString()));
			param.add(new BasicNameValuePair("userWorkYear", year_of_work
					.getTag().toString()));
			param.add(new BasicNameValuePair("calling", wish_profession
					.getTag().toString()));
			param.add(new BasicNameValuePair("callingName", wish_profession
					.getText().toString()));
			param.add(new BasicNameValuePair("expectSalary", wish_salary
					.getTag().toString()));
			param.add(new BasicNameValuePair("jobIntentionId",
					wish_position.getTag().toString()));
			param.add(new BasicNameValuePair("jobIntentionName", wish_position
					.getText().toString()));
			
			if (!"".equals(wish_position2.getText().toString())&&!"null".equals(wish_position2.getText().toString())&& !"".endsWith(wish_position2.getTag().toString())) {
				param.add(new BasicNameValuePair("secondJobIntentionId",
						wish_position2.getTag().toString()));
				param.add(new BasicNameValuePair("secondJobIntentionName",
						wish_position2.getText().toString()));
			}
			if (!"".equals(wish_position3.getText().toString())&&!"null".equals(wish_position3.getText().toString())&& !"".endsWith(wish_position3.getTag().toString())) {
				param.add(new BasicNameValuePair("thirdJobIntentionId",
						wish_position3.getTag().toString()));
				param.add(new BasicNameValuePair("thirdJobIntentionName",
						wish_position3.getText().toString()));
			}
			param.add(new BasicNameValuePair("expectCityId", wish_city.getTag()
					.toString()));
			
			param.add(new BasicNameValuePair("cityName", wish_city.getText()
					.toString()));
			if (!"".equals(wish_city2.getText().toString())&&!"null".equals(wish_city2.getText().toString())&& !"".equals(wish_city2.getTag().toString())) {
				param.add(new BasicNameValuePair("secondExpectCityId",
						wish_city2.getTag().toString()));
				param.add(new BasicNameValuePair("secondCityName", wish_city2
						.getText().toString()));
			}
			
			param.add(new BasicNameValuePair("workStatusId", current_status
					.getTag().toString()));

			String result = HttpUtil.doPostWithSign(url, param, activity);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					// Success mirrors SaveTask's hand-off: preference 22 gets the same fixed
					// value, SendResumeTask starts, every activity closes and MainActivity opens.
					if (object.getInt("code") == 0) {
						ToastDialog.showToast(activity, "修改成功");
						SharedPreferencesKeeper.writeInfomation(activity, 22, "100");
						new SendResumeTask().execute();
						AppManager.getAppManager().finishAllActivity();
						startActivity(new Intent(activity,MainActivity.class));
					} else {
						ToastDialog.showToast(activity,
								object.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply that isn't JSON or lacks "code" shows the parse-failure string; a
					// "0" reply shows the fetch-failure string.
					e.printStackTrace();
					ToastDialog.showToast(activity,
							getString(R.string.xml_parser_failed));
				}
			} else {
				ToastDialog.showToast(activity,
						getString(R.string.app_get_fail));

			}
		}

	}

}
