/*
 * Shows the signed-in user's profile summary and drives the actions on it: opening the resume,
 * favourites, settings and photo screens, sharing the resume, and switching it between public and
 * private. Profile data lives in the shared UserConfig singleton and in SharedPreferencesKeeper
 * slots, which the fragment reads and three AsyncTasks fill. LoadDataTask fetches the base profile
 * and rebuilds the singleton, LoadShareCountTask fills the two counters, and changStatueTask flips
 * the visibility flag on the server. Views must be bound by initView before any task posts its
 * result, because every onPostExecute writes straight into those view fields.
 */
package teacher.com.cn.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseFragment;
import teacher.com.cn.HomeActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.ShareUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.PullDownElasticImpl;
import teacher.com.cn.common.view.PullDownScrollView;
import teacher.com.cn.user.activity.EditBasicDataActivity;
import teacher.com.cn.user.activity.FavoritePosActivity;
import teacher.com.cn.user.activity.PersonalMeinActivity;
import teacher.com.cn.user.activity.PhotoPreview;
import teacher.com.cn.user.activity.SeeMyResumeActivity;
import teacher.com.cn.user.activity.SettingActivity;
import teacher.com.cn.user.entity.EduExpEntity;
import teacher.com.cn.user.entity.ProExpEntity;
import teacher.com.cn.user.entity.UserConfig;
import teacher.com.cn.user.entity.WorkExpEntity;

/**
 * Acts as its own click listener and pull-to-refresh listener, so one onClick switch and one
 * onRefresh serve the whole layout.
 */
public class UserTabThreeFragment extends BaseFragment implements
		View.OnClickListener, PullDownScrollView.RefreshListener {
	
	private String content = "";
	/**
	 * The process-wide UserConfig instance, set in onCreateView; the tasks overwrite its fields,
	 * so other screens reading it see the latest load.
	 */
	private UserConfig user;
	private TextView my_attention_lay, my_resume_lay, resume_state, name,
			resume_state_text, basic_text, setting_lay, edit_basic,share_count_num_txt,show_count_num_txt;
	private ImageView headPic;
	private View view;
	/**
	 * Set to the same attached Activity as mContext in onAttach; the two are used interchangeably
	 * below.
	 */
	private Activity activity;
	private Button comm_top_bar_right_btn;

	private PullDownScrollView fresh_lay;
	private Timer timer;
	private Activity mContext;

	/**
	 * Keeps the host activity so that task callbacks and click handlers have a Context after the
	 * fragment is attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		mContext = activity;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout params are not applied against
		// the container.
		view = inflater.inflate(R.layout.user_fragment_three, null);
		user = UserConfig.getInstance();
		initView();
		// When offline the view is returned after a toast, before any task starts, so the labels
		// keep their layout defaults until a later refresh or resume.
		if (!AppManager.isNetworkConnected(mContext)) {
			ToastDialog.showToast(mContext,
					getString(R.string.connect_failuer_toast));

			return view;
		}
		// A missing or "0" city or position id is treated as not yet loaded and triggers a server
		// fetch; for example, work_city_id "0" starts LoadDataTask, while two real ids just redraw
		// from the cached singleton.
		if (user.work_city_id == null || user.wish_position_id == null || user.work_city_id.equals("0") || user.wish_position_id.equals("0")) {
			/** 加载数据 */
			LoadDataTask loadDataTask = new LoadDataTask();
			loadDataTask.execute();
		}else{
			setDataToView();
		}
		// Share counts are fetched on every online create, whichever branch above ran.
		LoadShareCountTask loadShareCountTask = new LoadShareCountTask();
		loadShareCountTask.execute();
		return view;
	}

	/**
	 * Binds every view field and registers the listeners; it must run before the tasks start,
	 * since their callbacks dereference these fields.
	 */
	private void initView() {
		comm_top_bar_right_btn = (Button) view.findViewById(R.id.comm_top_bar_right_btn);
		my_resume_lay = (TextView) view.findViewById(R.id.my_resume_lay);
		resume_state = (TextView) view.findViewById(R.id.resume_state);
		basic_text = (TextView) view.findViewById(R.id.basic_text);
		headPic = (ImageView) view.findViewById(R.id.user_img);
		name = (TextView) view.findViewById(R.id.name);
		resume_state_text = (TextView) view.findViewById(R.id.resume_state_text);
		my_attention_lay = (TextView) view
				.findViewById(R.id.my_attention_lay);
		fresh_lay = (PullDownScrollView) view.findViewById(R.id.fresh_lay);
		fresh_lay.setRefreshListener(this);
		// The elastic header implementation needs the attached activity, which is why onAttach has
		// to run before onCreateView.
		fresh_lay.setPullDownElastic(new PullDownElasticImpl(activity));
		my_attention_lay.setOnClickListener(this);
		my_resume_lay.setOnClickListener(this);
		resume_state.setOnClickListener(this);
		comm_top_bar_right_btn.setOnClickListener(this);
		setting_lay = (TextView) view.findViewById(R.id.setting_lay);
		setting_lay.setOnClickListener(this);
		// onClick has no case for this id, so a tap does nothing until setDataToView or
		// LoadDataTask replaces this listener with one that opens the photo preview.
		headPic.setOnClickListener(this);
		edit_basic = (TextView) view.findViewById(R.id.edit_basic);
		edit_basic.setOnClickListener(this);
		view.findViewById(R.id.photo_view).setOnClickListener(this);
		share_count_num_txt = (TextView) view.findViewById(R.id.share_count_num_txt);
		show_count_num_txt = (TextView) view.findViewById(R.id.show_count_num_txt);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_right_btn:
			// hideOrOpen 1 is the private state (setDataToView shows the private label for it),
			// and sharing is refused with a toast.
			if (user.hideOrOpen == 1) {
				showToastMsg("公开状态下的简历才可以分享哦");
				break;
			}
			String img="";
			// Uses the stored head-photo URL from slot 13 as the share image, falling back to a
			// fixed default picture when that slot is empty.
			if (SharedPreferencesKeeper.readInfomation(mContext, 13).equals("")) {
				img="http://images.example/upload/userHead/2015/12/31/default.png";
			}else{
				img=SharedPreferencesKeeper.readInfomation(mContext, 13);
			}
			// Slot 28 is written with "resume" before the share dialog opens.
			SharedPreferencesKeeper.writeInfomation(activity, 28, "resume");
			// Any exception while building the share texts or showing the chooser ends in the
			// share-failed toast rather than a crash.
			try {
				ShareUtil shareUtil = new ShareUtil(activity,setShareContent(),setShareDesc(),setSinaContent(),getShareUrl(),img);
				shareUtil.showChooseDialog();
			} catch (Exception e) {
				showToastMsg("对不起，启动分享失败");
			}
			
			break;

		case R.id.my_attention_lay:
			Intent intent = new Intent(mContext, FavoritePosActivity.class);

			startActivity(intent);

			break;
		case R.id.setting_lay:
			Intent intent1 = new Intent(mContext, SettingActivity.class);

			startActivity(intent1);

			break;
		case R.id.edit_basic:
			// 编辑基本信息
			Intent basic_data_intent = new Intent(mContext,
					EditBasicDataActivity.class);

			startActivity(basic_data_intent);

			break;
		case R.id.photo_view:
			// 个人风采
			startActivity(new Intent(mContext, PersonalMeinActivity.class));
			break;
		case R.id.my_resume_lay:
			// 进入我的简历页面
			Intent myresume = new Intent(mContext, SeeMyResumeActivity.class);
			startActivity(myresume);
			break;
		case R.id.resume_state:
			// 切换公开或保密状态
			hideorshow();
			break;
		default:
			break;
		}
	}
	
	
    
	/**
	 * Builds the share title from the name, an experience phrase and the wished position. Ids "-1"
	 * and "0" give the fresh-graduate phrase, "10" gives the fixed ten-plus phrase, and any other
	 * id appends the experience suffix to the display text in user.year_of_work.
	 */
	private String setShareContent(){
		String year = "";
    	if (!user.year_of_work_id.equals("-1") && !user.year_of_work_id.equals("0")) {
			
			if (user.year_of_work_id.equals("10")) {
				year = "10年以上工作经验";
			}else{
				year = user.year_of_work + "以上工作经验";
			}
		}else{
			year = "应届毕业生";
		}
    	String shareContent = "牛人"+user.name+" "+year+" 目标"+user.wish_position + "职位 " + "求靠谱Boss带走 ";
    	return shareContent;
    }
    
    /**
     * Same experience rules as setShareContent, but the text ends with the share link so that the
     * link travels inside the message body.
     */
    private String setSinaContent(){
    	String year = "";
    	if (!user.year_of_work_id.equals("-1") && !user.year_of_work_id.equals("0")) {
    		
    		if (user.year_of_work_id.equals("10")) {
    			year = "10年以上工作经验";
    		}else{
    			year = user.year_of_work + "以上工作经验";
    		}
    	}else{
    		year = "应届毕业生";
    	}
    	String shareContent = "牛人"+user.name+" "+year+" 目标"+user.wish_position + "职位 " + "求靠谱Boss带走   详情点击："+getShareUrl();
    	return shareContent;
    }
	
	
     /**
      * An empty tag gives a generic invitation line; otherwise the user's name is followed by
      * their self-written tag.
      */
     private String setShareDesc(){
    	 String shareContent;
    	 if (user.tag.equals("")) {
			shareContent = "如果一份简历写不尽你的才华，来老师直聘，我们直接聊！";
		}else{
		 shareContent = "牛人"+user.name+"是这样的："+user.tag;
		}
     	return shareContent;
     }
     
     /**
      * The value in slot 2 serves as both userId and shareId, so a shared link points back to the
      * sharer's own resume.
      */
     private String getShareUrl() {
 		String downloadApkUrl = "http://app.example"
 				+ "/resume/getResumeInfoDetail.do?userId="
 				+ SharedPreferencesKeeper.readInfomation(mContext, 2)
 				+ "&shareId="
 				+ SharedPreferencesKeeper.readInfomation(mContext, 2)
 				+ "&appType=" + "TC";
 		return downloadApkUrl;
 	}
	
	/**
	 * Redraws the header from the singleton without any network call. The photo is loaded only for
	 * a non-empty URL, with the default drawable on error, and hideOrOpen 1 means unselected and
	 * private while any other value means selected and public.
	 */
	private void setDataToView() {
		if (user.headPic!=null && !user.headPic.equals("")) {
			Picasso.with(mContext)
			.load(user.headPic)
			.error(R.drawable.user_default)
			.into(headPic);
			
			// Replaces the listener set in initView; the preview reads the URL from slot 13 rather
			// than user.headPic, so the two must agree.
			headPic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PhotoPreview.class); 
					intent.putExtra("type", 0);
					
					ArrayList<String> pathList = new ArrayList<String>(); 
					pathList.add(SharedPreferencesKeeper.readInfomation(activity, 13));
					intent.putStringArrayListExtra("pathList", pathList);
					startActivity(intent); 
				}
			});
		}

		// The display name comes from slot 10, which LoadDataTask fills from userName.
		name.setText(SharedPreferencesKeeper.readInfomation(mContext, 10));
		basic_text.setText(user.wish_position + " | " + user.work_city);
		if (user.hideOrOpen == 1) {
			resume_state.setSelected(false);
			resume_state_text.setText(mContext.getString(R.string.resume_private_state));

		} else {
			resume_state.setSelected(true);
			resume_state_text.setText(mContext.getString(R.string.resume_public_state));

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (timer != null) {

			timer.cancel();
		}
	}

	/**
	 * Slot 17 works as a one-shot reload flag: it is reset to "false" before LoadDataTask starts,
	 * so one "true" causes exactly one server reload, and every other resume just redraws from the
	 * singleton.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (SharedPreferencesKeeper.readInfomation(mContext, 17).equals("true")) {
			SharedPreferencesKeeper.writeInfomation(mContext, 17, "false");
			LoadDataTask loadDataTask = new LoadDataTask();
			loadDataTask.execute();
		}else{
			setDataToView();
		}
	}

	/**
	 * Offline, the toast is shown only while attached, because getString needs the fragment to be
	 * attached to its activity.
	 */
	private void hideorshow() {
		if (AppManager.isNetworkConnected(mContext)) {

			changStatueTask changStatueTask = new changStatueTask();
			changStatueTask.execute();

		} else {

			if (isAdded()) {

				showToastMsg(getString(R.string.network_not_connected));

			}
		}
	}

	/**
	 * Pull-to-refresh reloads both the profile and the counters; only LoadDataTask calls
	 * finishRefresh, so the indicator stops when the profile request returns.
	 */
	@Override
	public void onRefresh(PullDownScrollView view) {

		new LoadDataTask().execute();
		new LoadShareCountTask().execute();

	}

	/**
	 * Posts the user id from slot 2 and copies the returned profile into UserConfig,
	 * SharedPreferencesKeeper slots and the header views, then rebuilds the education, work and
	 * project lists.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://app.example"
					+ "/resume/getUserBaseInfo.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
					.readInfomation(mContext, 2)));

			// Per the check in onPostExecute, the string "0" signals a failed connection rather
			// than a body.
			String result = HttpUtil.doPost(url, param, mContext);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Called first so that the refresh indicator stops on every outcome, including
			// connection failure and parse errors.
			fresh_lay.finishRefresh();
			// 返回结果为0时代表连接失败
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					// 返回码为0时代表请求成功
					String code = object.getString("code");
					if ("0".equals(code)) {
						// A JSON null data field ends the callback silently, leaving the singleton
						// and the views as they were.
						if ("null".equals(object.getString("data")) || object.getString("data").equals("null")) {
							return ;
						}
						final JSONObject json = object.getJSONObject("data");
						final JSONObject obj = json.getJSONObject("myUsers");
						// Status 2 shows the frozen-account toast, writes "-1" to slot 3, opens
						// HomeActivity and finishes the host activity.
						int status = obj.getInt("status");
						if (status == 2) {
							ToastDialog.showToast(activity, "对不起，您的账号已被冻结！");
							SharedPreferencesKeeper.writeInfomation(activity, 3, "-1");
							Intent intent = new Intent(activity, HomeActivity.class);
							startActivity(intent);
							activity.finish();
						}
						
						// org.json getString turns a JSON null into the text "null", which is why
						// every optional field here is compared with "null".
						if (obj.getString("wechat").equals("null")) {
							user.weixin = "";
						}else{
							user.weixin = obj.getString("wechat");
							SharedPreferencesKeeper.writeInfomation(mContext, 19, obj.getString("wechat"));
		
						}
						// An empty or null photo clears slot 13; otherwise the image host is
						// prefixed, and the full URL goes to slot 13 and to user.headPic before
						// being loaded.
						if (obj.getString("userPhoto").equals("") || obj.getString("userPhoto").equals("null")){
							SharedPreferencesKeeper.writeInfomation(mContext, 13, "");
							
						}else{
							final String userPhoto = "http://images.example/"+obj.getString("userPhoto");
							SharedPreferencesKeeper.writeInfomation(mContext, 13, userPhoto);
							user.headPic = userPhoto;
							Picasso.with(mContext)
							.load(user.headPic)
							.error(R.drawable.user_default)
							.into(headPic);
							headPic.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (userPhoto == null || "null".equals(userPhoto) || "".equals(userPhoto)) {
										return;
									}
									
									Intent intent = new Intent(activity, PhotoPreview.class); 
									intent.putExtra("type", 0);
									
									ArrayList<String> pathList = new ArrayList<String>(); 
									pathList.add(SharedPreferencesKeeper.readInfomation(activity, 13));
									intent.putStringArrayListExtra("pathList", pathList);
									startActivity(intent); 
								}
							});
						}
						SharedPreferencesKeeper.writeInfomation(mContext, 10, obj.getString("userName"));
						// userSexId 1 and 2 map to the two sex labels, and any other value maps to
						// the undisclosed label.
						user.sexId = json.getInt("userSexId");
						if (json.getInt("userSexId") == 1) {
							user.sex = "男";
						} else if (json.getInt("userSexId") == 2) {
							user.sex = "女";
						} else {
							user.sex = "保密";
						}
						// Keeps both the display text built by CommonUtils and the raw id;
						// setShareContent branches on the raw id.
						user.year_of_work = CommonUtils.initWorkYearByUser(
								json.getString("userWorkYear"));
						user.year_of_work_id = json.getString("userWorkYear");
						// Degree, calling, first city and second city are overwritten only when
						// present, so an absent value keeps whatever the singleton held; the
						// second and third intentions are instead cleared to "".
						if (!"null".equals(json.getString("degreeName"))
								&& !"".equals(json.getString("degreeName"))) {
							user.edu_background_id = json.getString("userDegreeId");
							user.edu_background = json.getString("degreeName");
						}
						user.wish_position_id=json.getString("jobIntentionId");
						user.wish_position = json.getString("jobIntentionTypeName");
					if (!"null".equals(json.getString("secondJobIntentionName"))) {
					user.wish_position2_id=json.getString("secondJobIntentionId");
					user.wish_position2=json.getString("secondJobIntentionName");
					}else {
						user.wish_position2_id="";
						user.wish_position2="";
					}
					if (!"null".equals(json.getString("thirdJobIntentionName"))) {
						user.wish_position3_id=json.getString("thirdJobIntentionId");
						user.wish_position3=json.getString("thirdJobIntentionName");
					}else {
						user.wish_position3_id="";
						user.wish_position3="";
					}
					
						if (!"null".equals(json.getString("calling")) && !"".equals(json.getString("calling"))) {
							user.callingId = json.getString("calling");
							user.calling = json.getString("callingName");
						}
						user.hideOrOpen = json.getInt("hideOrOpen");
						if (!json.getString("cityName").equals("null")) {
							user.work_city_id = json.getString("expectCityId");
							user.work_city = json.getString("cityName");
						}
						if (!json.getString("secondCityName").equals("null")) {
							user.work_city2_id = json.getString("secondExpectCityId");
							user.work_city2 = json.getString("secondCityName");
						}
						
						user.wish_salary = json.getString("expectSalary");
						user.current_state_id = json.getString("workStatusId");

						// Status labels are resolved only while attached; values outside 1 to 4
						// leave current_state unchanged, and a detached fragment gets "".
						if (isAdded()) {
							switch (json.getInt("workStatusId")) {
							case 1:
								user.current_state = mContext
										.getString(R.string.always_ready);
								break;
							case 2:
								user.current_state = mContext
										.getString(R.string.no_consider_change);
								break;
							case 3:
								user.current_state = mContext
										.getString(R.string.consider_changer);
								break;
							case 4:
								user.current_state = mContext
										.getString(R.string.ready_for_month);
								break;
							}
						} else {
							user.current_state = "";
						}
						user.highLightDes  = json.getString("highLightDes");
						name.setText(SharedPreferencesKeeper.readInfomation(mContext, 10));
						basic_text.setText(user.wish_position + " | " + user.work_city + " | " + user.wish_salary );
						// Same public and private mapping as setDataToView; the label text is
						// guarded by isAdded because getString needs an attached fragment.
						if (user.hideOrOpen == 1) {

							resume_state.setSelected(false);
							if (isAdded()) {
								resume_state_text
										.setText(getString(R.string.resume_private_state));
							}

						} else {
							resume_state.setSelected(true);
							if (isAdded()) {
								resume_state_text
										.setText(getString(R.string.resume_public_state));
							}
						}
						
						if ( "null".equals(json.getString("selfLable"))) {
							user.tag = "";
						}else{
							user.tag = json.getString("selfLable");
						}
						
						user.easemobUserName =	json.getString("easemobUserName");
						
						// Redraws the header, including the photo listener, from the fields just
						// filled.
						setDataToView();
						// Each list is cleared before it is refilled, so repeated loads never
						// duplicate entries; fields that come back null keep the entity's default.
						user.eduExp.clear();
						JSONArray eduArr = json
								.getJSONArray("myEducationList");
						for (int i = 0; i < eduArr.length(); i++) {
							JSONObject eduJson = eduArr.getJSONObject(i);
							EduExpEntity entity = new EduExpEntity();
							entity.setId(eduJson.getString("id"));

							if (!"null".equals(eduJson
									.getString("schoolName"))) {
								entity.setSchoolName(eduJson
										.getString("schoolName"));
							}
							if (!"null".equals(eduJson
									.getString("subjectName"))) {
								entity.setSubjectName(eduJson
										.getString("subjectName"));
							}
							if (!"null".equals(eduJson
									.getString("degreeId"))) {
								entity.setDegreeId(eduJson
										.getString("degreeId"));
							}
							if (!"null".equals(eduJson
									.getString("degreeName"))) {
								entity.setDegreeName(eduJson
										.getString("degreeName"));
							}
							if (!"null".equals(eduJson
									.getString("startTime"))) {
								entity.setStart_time(eduJson
										.getString("startTime"));
							}
							if (!"null".equals(eduJson
									.getString("endTime"))) {
								entity.setEnd_time(eduJson
										.getString("endTime"));
							}

							user.eduExp.add(entity);
						}
						// Unlike the education id, the work id is also null-checked, so an entry
						// can be left without an id.
						user.workExp.clear();
						JSONArray workArr = json
								.getJSONArray("myWorkExpList");
						for (int i = 0; i < workArr.length(); i++) {
							JSONObject workJson = workArr.getJSONObject(i);
							WorkExpEntity entity = new WorkExpEntity();

							if (!"null".equals(workJson
									.getString("companyName"))) {
								entity.setCompanyName(workJson
										.getString("companyName"));
							}
							if (!"null".equals(workJson.getString("id"))) {
								entity.setWorkExpId(workJson
										.getString("id"));
							}
							if (!"null".equals(workJson
									.getString("postId"))) {
								entity.setPosTypeId(workJson
										.getString("postId"));
							}
							if (!"null".equals(workJson
									.getString("posIdName"))) {
								entity.setPosTypeName(workJson
										.getString("posIdName"));
							}
							if (!"null".equals(workJson
									.getString("postName"))) {
								entity.setPostName(workJson
										.getString("postName"));
							}
							if (!"null".equals(workJson
									.getString("deptName"))) {
								entity.setDepartment(workJson
										.getString("deptName"));
							}
							if (!"null".equals(workJson
									.getString("startTime"))) {
								entity.setStart_time(workJson
										.getString("startTime"));
							}
							if (!"null".equals(workJson
									.getString("endTime"))) {
								entity.setEnd_time(workJson
										.getString("endTime"));
							}
							if (!"null".equals(workJson
									.getString("workDes"))) {
								entity.setWorkDes(workJson
										.getString("workDes"));
							}
							if (!"null".equals(workJson
									.getString("isHiden"))) {
								entity.setIsHiden(workJson
										.getString("isHiden"));
							}

							user.workExp.add(entity);
						}
						// Project start and end times become "" when null instead of keeping the
						// entity default, so readers of these two fields get an empty string
						// rather than an unset value.
						user.proExp.clear();
						JSONArray proArr = json
								.getJSONArray("myProjectList");
						for (int i = 0; i < proArr.length(); i++) {
							JSONObject proJson = proArr.getJSONObject(i);
							ProExpEntity entity = new ProExpEntity();

							if (!"null".equals(proJson.getString("id"))) {
								entity.setProjectExpId(proJson.getString("id"));
							}
							if (!"null".equals(proJson
									.getString("dutyDes"))) {
								entity.setDutyDes(proJson
										.getString("dutyDes"));
							}
							if (!"null".equals(proJson
									.getString("projectDes"))) {
								entity.setProjectDes(proJson
										.getString("projectDes"));
							}
							if (!"null".equals(proJson
									.getString("projectName"))) {
								entity.setProjectName(proJson
										.getString("projectName"));
							}
							if (!"null".equals(proJson
									.getString("startTime"))) {
								entity.setStartTime(proJson
										.getString("startTime"));
							} else {
								entity.setStartTime("");
							}
							if (!"null".equals(proJson
									.getString("endTime"))) {
								entity.setEndTime(proJson
										.getString("endTime"));
							} else {
								entity.setEndTime("");
							}
							user.proExp.add(entity);
						}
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

	
	/**
	 * Posts slot 2 as shareId and fills the two counters. Each counter is set only when its value
	 * is neither empty nor "null", and any failure is only logged, with no toast.
	 */
	class LoadShareCountTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://app.example"
					+ "/share/getSharesByShareId.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("shareId", SharedPreferencesKeeper
					.readInfomation(mContext, 2)));
			String result = HttpUtil.doPost(url, param, mContext);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if ("0".equals(code)) {
						if (!"null".equals(object.getString("data"))) {
							JSONObject obj = object.getJSONObject("data");
							if (!"".equals(obj.getString("shareResumeCount")) && !"null".equals(obj.getString("shareResumeCount"))) {
								share_count_num_txt.setText(obj.getString("shareResumeCount"));
							}
							if (!"".equals(obj.getString("shareDisCount")) && !"null".equals(obj.getString("shareDisCount"))) {
								show_count_num_txt.setText(obj.getString("shareDisCount"));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks the server for the opposite visibility and flips the local state only on success. For
	 * example, hideOrOpen 1 sends "2", and on code "0" the flag becomes 2 and the public label is
	 * shown.
	 */
	class changStatueTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// Shows the progress dialog before the request; every path through onPostExecute hides
			// it again.
			showProgressDialog(mContext, "提交中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://app.example"
					+ "/resume/updateMyResume.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
					.readInfomation(mContext, 2)));

			if (user.hideOrOpen == 1) {
				param.add(new BasicNameValuePair("hideOrOpen", "2"));
			} else {
				param.add(new BasicNameValuePair("hideOrOpen", "1"));
			}

			// Uses the signed variant of the POST helper, unlike the two read-only tasks above.
			String result = HttpUtil.doPostWithSign(url, param, mContext);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Hidden before the result is examined, so the dialog never stays up after a failure.
			hideProgressDialog();
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					// A non-zero code changes nothing and shows no message; the button and flag
					// stay as they were.
					if ("0".equals(code)) {
						// 切换显示状态
						resume_state.setSelected(resume_state.isSelected() ? false
								: true);
						// Mirrors the value sent in doInBackground: 2 becomes private (1), and any
						// other value becomes public (2).
						if (user.hideOrOpen == 2) {
							user.hideOrOpen = 1;
							resume_state_text
									.setText(mContext.getString(R.string.resume_private_state));
						} else {
							user.hideOrOpen = 2;

							resume_state_text
									.setText(mContext.getString(R.string.resume_public_state));
						}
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
