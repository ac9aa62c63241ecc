/*
 * Shows one user's resume, fetched from the server, and lets the viewer follow it, share it,
 * preview the photo or open a chat. onCreate binds every view in initViews; initData then reads
 * userId and posId from the intent and starts LoadDataAsynctask. That task posts to the resume
 * endpoint and, on code "0", fills the header through setBasicData and keeps the data object in
 * expjson for initEdu, initPro and initWork. The loaded resId, easemobUserName, personalName,
 * personalPhoto, shareContent and desc are fields that the click handlers read later, so those
 * handlers see empty strings until a load succeeds. Follow state lives in is_favire and changes
 * only when a follow or unfollow task gets server code 0; views and follows are both logged
 * through saveHistoryTask.
 */
package teacher.com.cn.company;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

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
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.ShareUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.AutomaticWrapLayout;
import teacher.com.cn.user.activity.LoginActivity;
import teacher.com.cn.user.activity.PhotoPreview;

/**
 * Serves as the click listener for the back button, follow, share, contact and avatar views, all
 * registered in initViews.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView comm_top_bar_mid_text;

	/**
	 * Holds this activity, set in onCreate before any task starts, because every task and helper
	 * passes it to HttpUtil and SharedPreferencesKeeper.
	 */
	private Activity context = null;
	private TextView work_txt;
	private LinearLayout edu_exp_layout;
	private LinearLayout work_exp_layout;
	private LinearLayout pro_exp_layout;
	private LinearLayout edu_exp_lay_title;
	private LinearLayout work_exp_lay_title;
	private TextView des_txt;
	private ImageView sex_txt;

	private TextView edu_txt;

	private TextView pro_txt;
	private TextView self_txt;
	private TextView degree_txt;
	private TextView invite_pos_txt;
	private TextView salary_txt;
	private TextView current_status;
	private TextView item_city;
	private TextView item_work_year;
	private TextView bright_txt;
	private AutomaticWrapLayout item_user_wel;
	private LinearLayout bright_lay_title;
	private LinearLayout des_lay;
	private TextView user_name;
	private ImageView user_img;
	private TextView focus_view, share_view;
	/**
	 * The "data" object of the last successful load; initEdu, initPro and initWork read their
	 * arrays from it, so it must be assigned before they run.
	 */
	private JSONObject expjson = null;
	private TextView editresume;// 编辑简历
	private LinearLayout to_contact_btn;
	private Button comm_top_bar_left_btn;
	/**
	 * The current load task, kept so that a reload, a back press or onDestroy can cancel it.
	 */
	private LoadDataAsynctask asynctask;
	private View footer;

	private String userId, posId;
	/**
	 * Resume id from the load response; it stays empty until then, and both follow tasks send it.
	 */
	private String resId = "";
	/**
	 * Whether the viewer follows this resume, set from isFavorite on load and by the follow tasks;
	 * a focus click uses it to choose between FavoriteTask and DeleteFavoriteTask.
	 */
	private boolean is_favire = false;
	private TextView calling_text;
	private LinearLayout callingLine;
	private String easemobUserName = "";// 简历所属用户的环信用户名
	private String personalName = "";// 简历所属用户的姓名
	private String personalPhoto = ""; // 简历所属用户的头像
	private View pro_view;
	private View bright_line;

	/**
	 * shareContent and desc are derived in setBasicData and read only when the share view is
	 * clicked.
	 */
	private String shareContent = "";// 分享的内容
	private String desc = "";// 分享副标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_ui);
		context = this;
		// initViews must run before initData, because the load task's onPostExecute writes into
		// the views it looks up.
		initViews();
		initData();
	}

	private void initData() {
		// getStringExtra gives null for an absent extra rather than throwing, so posId can stay
		// null; the click handlers check for that before using it.
		try {
			userId = getIntent().getStringExtra("userId");
			posId = getIntent().getStringExtra("posId");
		} catch (Exception e) {
			userId = "";
		}
		if (AppManager.isNetworkConnected(context)) {
			// Cancelling an earlier task keeps two loads from writing into the same views.
			if (asynctask != null) {
				asynctask.cancel(true);
			}
			asynctask = new LoadDataAsynctask();
			asynctask.execute();
		} else {
			// Without a network nothing is requested and the page keeps the empty layout from
			// initViews.
			showToastMsg(getString(R.string.network_not_connected));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the finished
		// request never touches the views of a destroyed activity.
		if (asynctask != null) {
			asynctask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// On the back key's ACTION_DOWN the load is cancelled, if there is one, and the page
		// closes either way; the key counts as handled. Every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (asynctask != null) {
				asynctask.cancel(true);
				finish();
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Fetches the base resume info for userId as seen by the stored viewer; the result is applied
	 * on the UI thread in onPostExecute.
	 */
	class LoadDataAsynctask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute hides it, whatever the outcome.
			showProgressDialog(context, "加载中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.example/resume/getUserBaseInfo.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", userId));
			// The value stored under key 2 is sent as bossId here, and the other requests in this
			// class send it as the viewer's own id.
			param.add(new BasicNameValuePair("bossId", SharedPreferencesKeeper.readInfomation(context, 2)));
			String result = HttpUtil.doPost(url, param, context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// HttpUtil returning "0" is treated as a request failure. Any other result must parse
			// as JSON with a string code, and only code "0" updates the page; other codes change
			// nothing and show no message.
			if (!result.equals("0")) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if ("0".equals(code)) {
						JSONObject json = object.getJSONObject("data");
						// getString throws JSONException when a key is absent, and the catch below
						// then skips every later step, including the follow state and the
						// experience lists.
						resId = json.getString("resId");
						easemobUserName = json.getString("easemobUserName");
						setBasicData(json);
						// expjson is assigned here, before initEdu, initPro and initWork, which
						// all read from it.
						expjson = object.getJSONObject("data");

						// isFavorite "1" shows the followed label and pressed icon; any other
						// value shows the unfollowed ones.
						if (json.getString("isFavorite").equals("1")) {
							is_favire = true;
							focus_view.setText(getString(R.string.focud_txt));
							setDrowableTop(focus_view, R.drawable.focus_press);
						} else {
							is_favire = false;
							focus_view.setText(getString(R.string.focus_txt));
							setDrowableTop(focus_view, R.drawable.focus_nomal);
						}
						initEdu();
						initPro();
						initWork();
                        // 保存浏览记录
                        if (SharedPreferencesKeeper.readInfomation(context, 3).equals("0") && !userId.equals(SharedPreferencesKeeper.readInfomation(context, 2))) {
                            // A view is logged with operateType "1" only when key 3 reads "0" and
                            // the resume is not the viewer's own, that is, when userId differs
                            // from the value under key 2.
                            new saveHistoryTask().execute("1");
                        }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToastMsg(getString(R.string.http_exception_error));
			}
		}
	}

	/**
	 * Binds every view and hides the edit link plus bright_txt, work_txt, edu_txt, pro_txt and
	 * des_txt; no method of this class makes them visible again.
	 */
	private void initViews() {

		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		item_user_wel = (AutomaticWrapLayout) findViewById(R.id.item_user_wel);

		bright_line = findViewById(R.id.bright_line);
		user_img = (ImageView) findViewById(R.id.user_img);
		user_name = (TextView) findViewById(R.id.user_name);
		focus_view = ((TextView) findViewById(R.id.focus_view));
		focus_view.setOnClickListener(this);

		share_view = (TextView) findViewById(R.id.share_view);
		share_view.setOnClickListener(this);

		to_contact_btn = (LinearLayout) findViewById(R.id.to_contact_btn);
		to_contact_btn.setOnClickListener(this);
		pro_view = findViewById(R.id.pro_view);

		current_status = (TextView) findViewById(R.id.current_status);
		self_txt = (TextView) findViewById(R.id.self_txt);

		work_exp_layout = (LinearLayout) findViewById(R.id.work_exp);
		edu_exp_layout = (LinearLayout) findViewById(R.id.edu_exp);
		pro_exp_layout = (LinearLayout) findViewById(R.id.pro_exp);
		footer = findViewById(R.id.footer);
		sex_txt = (ImageView) findViewById(R.id.sex);
		invite_pos_txt = (TextView) findViewById(R.id.invite_pos_txt);
		salary_txt = (TextView) findViewById(R.id.salary_txt);
		item_city = (TextView) findViewById(R.id.item_city);
		item_work_year = (TextView) findViewById(R.id.item_work_year);
		degree_txt = (TextView) findViewById(R.id.degree_txt);
		bright_lay_title = (LinearLayout) findViewById(R.id.bright_lay_title);
		work_exp_lay_title = (LinearLayout) findViewById(R.id.work_exp_lay_title);
		edu_exp_lay_title = (LinearLayout) findViewById(R.id.edu_exp_lay_title);
		calling_text = (TextView) findViewById(R.id.calling_text);
		callingLine = (LinearLayout) findViewById(R.id.calling_line);
		des_lay = (LinearLayout) findViewById(R.id.des_lay);
		editresume = (TextView) findViewById(R.id.editresume);
		editresume.setVisibility(View.GONE);
		bright_txt = (TextView) findViewById(R.id.bright_txt);
		bright_txt.setVisibility(View.GONE);

		work_txt = (TextView) findViewById(R.id.work_txt);
		work_txt.setVisibility(View.GONE);

		edu_txt = (TextView) findViewById(R.id.edu_txt);
		edu_txt.setVisibility(View.GONE);

		pro_txt = (TextView) findViewById(R.id.pro_txt);
		pro_txt.setVisibility(View.GONE);

		des_txt = (TextView) findViewById(R.id.des_txt);
		des_txt.setVisibility(View.GONE);
		user_img.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The top bar's left button just closes the page without cancelling the load task.
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.focus_view: {
			// Key 3 reading "-1" sends the viewer to LoginActivity, and nothing is requested.
			if (SharedPreferencesKeeper.readInfomation(context, 3).equals("-1")) {
				showToastMsg("对不起，你还未登录");
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				// Following needs a posId from the intent, because FavoriteTask sends it with the
				// request.
				if (posId == null || "".equals(posId)) {
					showToastMsg("请先发布职位");
				} else {
					// is_favire picks the opposite action, so a click toggles the follow; the flag
					// changes only after the server confirms.
					if (is_favire) {
						new DeleteFavoriteTask().execute();
					} else {
						new FavoriteTask().execute();
					}
				}
			}
			break;
		}
		case R.id.to_contact_btn:
			// Same login and posId checks as the follow button, in the same order.
			if (SharedPreferencesKeeper.readInfomation(context, 3).equals("-1")) {
				showToastMsg("对不起，你还未登录");
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				if (posId == null || "".equals(posId)) {
					showToastMsg("请先发布职位");
				} else {
					// 添加好友
					new AddFriendTask().execute();
					// The friend request runs in the background with its result ignored, and the
					// chat choice page opens right away. userId, key 2 and posId must be numeric
					// strings, because Integer.parseInt throws NumberFormatException on anything
					// else.
					Intent intent = new Intent(context, ChoicePublishActivity.class);
					intent.putExtra("personalName", personalName);
					intent.putExtra("personalPhoto", personalPhoto);
					intent.putExtra("personalUserid", Integer.parseInt(userId)); // 个人用户id
					intent.putExtra("bossUserId", Integer.parseInt(SharedPreferencesKeeper.readInfomation(context, 2))); // 老板id
					intent.putExtra("bossName", SharedPreferencesKeeper.readInfomation(context, 10)); // 公司老板名
					intent.putExtra("bossPosId", Integer.parseInt(posId)); // 聊天的老板提交的职位id
					intent.putExtra("bossPhoto", SharedPreferencesKeeper.readInfomation(context, 13)); // 公司头像url
					intent.putExtra("type", "fromUserDetail");
					intent.putExtra("userid", easemobUserName);// 简历所属用户的环信用户名
					startActivity(intent);
				}
			}
			break;
		case R.id.share_view:
			String img;// 分享图片
			// personalPhoto stays empty when the server sent "null" for userPhoto, so a fixed
			// default image is shared instead.
			if (personalPhoto.equals("")) {
				img = "http://img.example/upload/userHead/2015/12/31/share_default.png";
			} else {
				img = personalPhoto;
			}
			// 分享
			SharedPreferencesKeeper.writeInfomation(context, 28, "resume");// 保存分享的是简历
			
			// Key 28 is set to "resume" just before the dialog opens, to record what is being
			// shared. If the load has not finished, shareContent and desc are still empty strings.
			ShareUtil shareUtil = new ShareUtil(context, shareContent, desc, setSinaContent(), getShareUrl(), img);
			shareUtil.showChooseDialog();

			break;
		case R.id.user_img:
			// The preview opens only for a real photo URL; when the user has no photo, tapping the
			// avatar does nothing.
			if (personalPhoto != null && !"null".equals(personalPhoto) && !"".equals(personalPhoto)) {
				Intent intent = new Intent(context, PhotoPreview.class);
				intent.putExtra("type", 0);
				ArrayList<String> pathList = new ArrayList<String>();
				pathList.add(personalPhoto);
				intent.putStringArrayListExtra("pathList", pathList);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 新浪微博分享的内容
	 */
	private String setSinaContent() {
		// Adds two spaces, the label and the share link to the share text; for example, "X"
		// becomes "X  详情点击：" followed by the URL from getShareUrl.
		String shareContent = this.shareContent + "  详情点击：" + getShareUrl();
		return shareContent;
	}

	/**
	 * 获取分享的链接
	 */
	private String getShareUrl() {
        // For userId "42" and key 2 reading "7", this yields
        // ".../getResumeInfoDetail.do?userId=42&shareId=7&appType=TC"; the values are joined in as
        // they are.
        String downloadApkUrl = "http://api.example/resume/getResumeInfoDetail.do?userId=" + userId + "&shareId=" + SharedPreferencesKeeper.readInfomation(context, 2) + "&appType=TC";
		return downloadApkUrl;
	}

	/**
	 * 设置drawable的top属性
	 */
	private void setDrowableTop(TextView textView, int resid) {
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here
		// first; without bounds the icon would have zero size and not show.
		Drawable topDrawable = getResources().getDrawable(resid);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		textView.setCompoundDrawables(null, topDrawable, null, null);
	}

	/**
	 * 设置drawable的left属性
	 */
	private void setDrowableLeft(TextView textView, int resid) {
		// Same bounds setup as setDrowableTop, with the icon placed on the left.
		Drawable topDrawable = getResources().getDrawable(resid);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		textView.setCompoundDrawables(topDrawable, null, null, null);
	}

	private void setDrowableRight(TextView textView, int rightId) {
		// Same bounds setup, with the icon placed on the right.
		Drawable rightDrawable = getResources().getDrawable(rightId);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
		textView.setCompoundDrawables(null, null, rightDrawable, null);
	}

	/**
	 * Fills the header from the data object and its nested myUsers object, and derives the share
	 * text. All steps share one try whose catch drops the exception, so the first absent or
	 * mistyped key leaves every later field at its previous or layout value.
	 */
	private void setBasicData(JSONObject json) {
		try {
			JSONObject obj = json.getJSONObject("myUsers");
			// The server sends the literal string "null" when there is no photo; the avatar is
			// then left as laid out and personalPhoto stays empty.
			if (!obj.getString("userPhoto").equals("null")) {
				String userPhoto = "http://img.example/" + obj.getString("userPhoto");
				personalPhoto = userPhoto; // 保存用户头像url
				Picasso.with(context).load(userPhoto).error(R.drawable.user_default).into(user_img);
			}
			personalName = obj.getString("userName"); // 保存用户姓名
			
			comm_top_bar_mid_text.setText(personalName);
			user_name.setText(obj.getString("userName"));

			// 判断性别
			int sexId = json.getInt("userSexId");
			// userSexId 1 and 2 show the male and female icons; any other value hides the icon.
			if (sexId == 1) {
				sex_txt.setVisibility(View.VISIBLE);
				sex_txt.setImageResource(R.drawable.sex_male);
			} else if (sexId == 2) {
				sex_txt.setVisibility(View.VISIBLE);
				sex_txt.setImageResource(R.drawable.sex_female);
			} else {
				sex_txt.setVisibility(View.GONE);
			}

			String year;
			String year_of_work = json.getString("userWorkYear");
			
			// The work-year label comes from CommonUtils, while the local year phrase below is
			// used only in the share text.
			item_work_year.setText(CommonUtils.initWorkYearByUser(year_of_work));
			
			// Examples: "-1" or "0" gives 应届生, "10" gives 10年以上工作经验, and "3" gives "3年工作经验".
			if ("-1".equals(year_of_work) || "0".equals(year_of_work)) {
				year = "应届生";
			} else if ("10".equals(year_of_work)) {
				year = "10年以上工作经验";
			} else {
				year = year_of_work + "年工作经验";
			}

			if ("null".equals(json.getString("degreeName")) || "".equals(json.getString("degreeName"))) {
				degree_txt.setVisibility(View.GONE);
			} else {
				degree_txt.setText(json.getString("degreeName"));
				degree_txt.setVisibility(View.VISIBLE);
			}

			// Only "0" hides the work-year label; "-1" is still shown.
			if ("0".equals(year_of_work)) {
				item_work_year.setVisibility(View.GONE);
			} else {
				item_work_year.setVisibility(View.VISIBLE);
			}

			String wish_salary = "";
			// expectSalary "-1" shows 面议 and "15" shows "15k". wish_salary is never empty, so the
			// visibility check below always shows the view.
			if (json.getString("expectSalary").equals("-1")) {
				wish_salary = "面议";
			} else {
				wish_salary = json.getString("expectSalary") + "k";
			}
			salary_txt.setText(wish_salary);

			if ("".equals(wish_salary)) {
				salary_txt.setVisibility(View.GONE);
			} else {
				salary_txt.setVisibility(View.VISIBLE);
			}

			String wish_position = "";
			// Each intention field is kept only when it is not the literal "null".
			if (!json.getString("jobIntentionTypeName").equals("null")) {
				wish_position = json.getString("jobIntentionTypeName");
			}

			String wish_position2 = "";
			if (!json.getString("secondJobIntentionName").equals("null")) {
				wish_position2 = json.getString("secondJobIntentionName");
			}

			String wish_position3 = "";
			if (!json.getString("thirdJobIntentionName").equals("null")) {
				wish_position3 = json.getString("thirdJobIntentionName");
			}
			// The first intention comes first, and any further ones follow, each after two spaces.
			StringBuilder builder = new StringBuilder(wish_position);
			if (!"".equals(wish_position2) && !"null".equals(wish_position2)) {
				builder.append("  " + wish_position2);
			}
			if (!"".equals(wish_position3) && !"null".equals(wish_position3)) {
				builder.append("  " + wish_position3);
			}
			invite_pos_txt.setText(builder);
			String str = builder.toString();
			// Everything from the first double space to the end turns gray. For "A  B  C" the span
			// runs from index 1 to 7, so only the first intention keeps the normal color; when the
			// first is empty, the text starts with the spaces and all of it is gray.
			if (str.contains("  ")) {
				int index = str.indexOf("  ");
				SpannableStringBuilder sbb = new SpannableStringBuilder(invite_pos_txt.getText().toString());
				ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.new_text_gray));
				sbb.setSpan(fcs, index, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				invite_pos_txt.setText(sbb);
			}

			String work_city = "";
			String callingName = json.getString("callingName");// 期望行业
			// The expected-industry row and its divider show only for a value that is neither
			// empty nor "null".
			if (!"".equals(callingName) && !("null".equals(callingName))) {
				callingLine.setVisibility(View.VISIBLE);
				calling_text.setVisibility(View.VISIBLE);
				calling_text.setText("期望行业:" + callingName);
			} else {
				callingLine.setVisibility(View.GONE);
				calling_text.setVisibility(View.GONE);
			}
			if (!json.getString("cityName").equals("null")) {
				work_city = json.getString("cityName");
			}

			item_city.setText(work_city);
			// The city is hidden when empty; work_city never holds "null", since that value was
			// filtered above.
			if ("".equals(item_city.getText().toString()) || "null".equals(item_city.getText().toString())) {
				item_city.setVisibility(View.GONE);
			} else {
				item_city.setVisibility(View.VISIBLE);
			}

			String current_state = "";
			// workStatusId values 1 to 4 map to string resources; any other value leaves the
			// status text empty.
			switch (json.getInt("workStatusId")) {
			case 1:
				current_state = getString(R.string.always_ready);
				break;
			case 2:
				current_state = getString(R.string.no_consider_change);
				break;
			case 3:
				current_state = getString(R.string.consider_changer);
				break;
			case 4:
				current_state = getString(R.string.ready_for_month);
				break;
			}
			String bright = "";
			// selfLable is the label string that builds the tag views and the share subtitle.
			if (!json.getString("selfLable").equals("null")) {
				bright = json.getString("selfLable");
			}

			// 分享的副标题
			if (bright.equals("")) {
				// Without labels the subtitle falls back to a string resource. The share content
				// built next uses the year phrase and only the first intention: name A, year "3"
				// and intention B give "牛人A 3年工作经验 目标B职位 求靠谱Boss带走".
				desc = getString(R.string.share_desc);
			} else {
				desc = "牛人" + personalName + "是这样的：" + bright;
			}

			// 分享的内容
			shareContent = "牛人" + personalName + " " + year + " 目标" + wish_position + "职位 求靠谱Boss带走";

			// Non-empty labels are turned into tag views by CommonUtils.initWels; otherwise the
			// old tags are removed and the section title hidden.
			if (bright == null || bright.length() == 0) {
				item_user_wel.removeAllViews();
				bright_lay_title.setVisibility(View.GONE);
			} else {
				bright_lay_title.setVisibility(View.VISIBLE);
				CommonUtils.initWels(context, bright, item_user_wel);
			}

			// The highlight section shows only for text that is neither empty nor "null".
			if ("".equals(json.getString("highLightDes")) || "null".equals(json.getString("highLightDes"))) {
				des_lay.setVisibility(View.GONE);
			} else {
				des_lay.setVisibility(View.VISIBLE);
				self_txt.setText(json.getString("highLightDes"));
			}

			// The status text is set last, so any exception above leaves it unchanged.
			current_status.setText(current_state);
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds the education rows from myEducationList, one item_basic_exp view per entry, with
	 * the detail line hidden. Clearing first keeps a reload from duplicating rows, and an
	 * exception partway through keeps the rows added so far.
	 */
	private void initEdu() {
		try {
			edu_exp_layout.removeAllViews();
			JSONArray array = expjson.getJSONArray("myEducationList");
			if (array.length() > 0) {
				edu_exp_lay_title.setVisibility(View.VISIBLE);
				for (int i = 0; i < array.length(); i++) {
					View eduExpItem = View.inflate(context, R.layout.item_basic_exp, null);
					JSONObject object = array.getJSONObject(i);
					eduExpItem.findViewById(R.id.detail).setVisibility(View.GONE);
					TextView title = (TextView) eduExpItem.findViewById(R.id.title);
					TextView time = (TextView) eduExpItem.findViewById(R.id.time);
					TextView small_title = (TextView) eduExpItem.findViewById(R.id.small_title);

					if (!"null".equals(object.getString("schoolName"))) {
						title.setText(object.getString("schoolName"));
					}
					// The time line stays blank if either end is "null". Otherwise the first four
					// characters of each end are kept: "2012-09-01" and "2016-07-01" give
					// "2012-2016".
					if ("null".equals(object.getString("startTime")) || "null".equals(object.getString("endTime"))) {
						time.setText("");
					} else {
						String startTime = "";
						object.getString("startTime");
						if (object.getString("startTime").length() > 4) {
							startTime = object.getString("startTime").substring(0, 4);
						} else {
							startTime = object.getString("startTime");
						}
						String endTime = "";
						object.getString("endTime");
						if (object.getString("endTime").length() > 4) {
							endTime = object.getString("endTime").substring(0, 4);
						} else {
							endTime = object.getString("endTime");
						}
						time.setText(startTime + "-" + endTime);
					}
					// Subject and degree are shown as received, joined by "|".
					small_title.setText(object.getString("subjectName") + "|" + object.getString("degreeName"));
					edu_exp_layout.addView(eduExpItem);
				}
			} else {
				edu_exp_lay_title.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the work rows from myWorkExpList in the same way as initEdu, but shows each entry's
	 * description in the detail line.
	 */
	private void initWork() {
		work_exp_layout.removeAllViews();
		try {
			JSONArray array = expjson.getJSONArray("myWorkExpList");

			if (array.length() > 0) {
				work_exp_lay_title.setVisibility(View.VISIBLE);
				for (int i = 0; i < array.length(); i++) {
					View eduExpItem = View.inflate(context, R.layout.item_basic_exp, null);

					JSONObject object = array.getJSONObject(i);
					TextView title = (TextView) eduExpItem.findViewById(R.id.title);
					TextView time = (TextView) eduExpItem.findViewById(R.id.time);
					TextView small_title = (TextView) eduExpItem.findViewById(R.id.small_title);

					TextView desc = (TextView) eduExpItem.findViewById(R.id.detail);
					title.setText(object.getString("companyName"));

					// Same four-character year range as in initEdu.
					if ("null".equals(object.getString("startTime")) || "null".equals(object.getString("endTime"))) {
						time.setText("");
					} else {
						String startTime = "";
						object.getString("startTime");
						if (object.getString("startTime").length() > 4) {
							startTime = object.getString("startTime").substring(0, 4);
						} else {
							startTime = object.getString("startTime");
						}
						String endTime = "";
						object.getString("endTime");
						if (object.getString("endTime").length() > 4) {
							endTime = object.getString("endTime").substring(0, 4);
						} else {
							endTime = object.getString("endTime");
						}
						time.setText(startTime + "-" + endTime);
					}
					// The position line is hidden when the post name is "null" or empty.
					if (object.getString("postName").equals("null") || object.getString("postName").equals("")) {
						small_title.setVisibility(View.GONE);
					} else {
						small_title.setVisibility(View.VISIBLE);
						small_title.setText(object.getString("postName"));
					}

					// A "null" description is shown as blank.
					if (!"null".equals(object.getString("workDes"))) {
						desc.setText(object.getString("workDes"));
					} else {
						desc.setText("");
					}
					work_exp_layout.addView(eduExpItem);
				}
			} else {
				work_exp_lay_title.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the project rows from myProjectList; pro_view is hidden when the list is empty.
	 */
	private void initPro() {
		pro_exp_layout.removeAllViews();
		try {
			JSONArray array = expjson.getJSONArray("myProjectList");
			if (array.length() > 0) {
				pro_view.setVisibility(View.VISIBLE);
				for (int i = 0; i < array.length(); i++) {
					View eduExpItem = View.inflate(context, R.layout.item_basic_exp, null);
					JSONObject object = array.getJSONObject(i);

					TextView title = (TextView) eduExpItem.findViewById(R.id.title);
					TextView time = (TextView) eduExpItem.findViewById(R.id.time);
					TextView small_title = (TextView) eduExpItem.findViewById(R.id.small_title);
					TextView desc = (TextView) eduExpItem.findViewById(R.id.detail);
					if (!"null".equals(object.getString("projectName"))) {
						title.setText(object.getString("projectName"));
					} else {
						title.setText("");
					}

					// Same four-character year range as in initEdu.
					if ("null".equals(object.getString("startTime")) || "null".equals(object.getString("endTime"))) {
						time.setText("");
					} else {
						String startTime = "";
						object.getString("startTime");
						if (object.getString("startTime").length() > 4) {
							startTime = object.getString("startTime").substring(0, 4);
						} else {
							startTime = object.getString("startTime");
						}
						String endTime = "";
						object.getString("endTime");
						if (object.getString("endTime").length() > 4) {
							endTime = object.getString("endTime").substring(0, 4);
						} else {
							endTime = object.getString("endTime");
						}
						time.setText(startTime + "-" + endTime);
					}

					// Projects have no subtitle, so that line is always hidden and dutyDes fills
					// the detail line.
					small_title.setVisibility(View.GONE);
					desc.setText(object.getString("dutyDes"));
					pro_exp_layout.addView(eduExpItem);
				}
			} else {
				pro_view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关注任务
	 */
	class FavoriteTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(context, "关注简历中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Follows the resume by posting the viewer id from key 2, resId and posId. Here an
			// empty result counts as a request failure, whereas the load task checks for "0".
			String url = "http://api.example/resumeFav/saveResumeFavorite.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
			param.add(new BasicNameValuePair("resId", resId));
			param.add(new BasicNameValuePair("posId", posId));
			String result = HttpUtil.doPost(url, param, context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					// Code 0 switches the button to the followed state; any other code shows the
					// server's msg.
					if (obj.getInt("code") == 0) {
						is_favire = true;
						focus_view.setText(getString(R.string.focud_txt));
						setDrowableTop(focus_view, R.drawable.focus_press);
						// A follow is logged with operateType "0", except when the resume is the
						// viewer's own.
						if (!userId.equals(SharedPreferencesKeeper.readInfomation(context, 2))) {
							// 保存关注记录
							new saveHistoryTask().execute("0");
                        }
					} else {
						showToastMsg(obj.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToastMsg(getString(R.string.http_exception_error));
			}
		}
	}

	/**
	 * Unfollows with the same flow as FavoriteTask, but it sends no posId and logs no history.
	 */
	class DeleteFavoriteTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(context, "取消关注中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.example/resumeFav/deleteResumeFavorite.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
			param.add(new BasicNameValuePair("resId", resId));
			String result = HttpUtil.doPost(url, param, context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					// Code 0 restores the unfollowed label and icon; any other code shows the
					// server's msg.
					if (obj.getInt("code") == 0) {
						is_favire = false;
						focus_view.setText(getString(R.string.focus_txt));
						setDrowableTop(focus_view, R.drawable.focus_nomal);
					} else {
						showToastMsg(obj.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToastMsg(getString(R.string.http_exception_error));
			}
		}
	}

	/**
	 * 添加好友
	 */
	class AddFriendTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Sends the viewer's chat name from key 16 and the resume owner's easemobUserName,
			// which is empty if no load has succeeded. With no onPostExecute, the response is
			// dropped.
			param.add(new BasicNameValuePair("easemobUserName", SharedPreferencesKeeper.readInfomation(context, 16)));
			param.add(new BasicNameValuePair("friendUserName", easemobUserName));
			param.add(new BasicNameValuePair("posId", posId));
			String result = HttpUtil.doPost("http://api.example/friends/saveMakeFriends.do", param, context);
			return result;
		}
	}

	/**
	 * params[0] is the operateType: "1" after a successful load and "0" after a successful follow.
	 * Unlike the other requests it uses doPostWithSign, and its result is ignored.
	 */
	class saveHistoryTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String url = "http://api.example/history/savePersonalHistory.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("personId", userId));
			param.add(new BasicNameValuePair("bossId", SharedPreferencesKeeper.readInfomation(context, 2)));
			param.add(new BasicNameValuePair("posId", posId));
			param.add(new BasicNameValuePair("operateType", params[0]));
			return HttpUtil.doPostWithSign(url, param, context);
		}
	}

}
