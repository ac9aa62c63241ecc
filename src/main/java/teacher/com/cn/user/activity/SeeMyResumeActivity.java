/*
 * Renders a read-only resume preview from the UserConfig instance and sends taps on its sections
 * to the screens that edit them. initView looks up views and attaches listeners once in onCreate,
 * while setData runs in every onResume, so the page is refilled whenever the user returns from an
 * editing screen. For the tags, self-description, education and work sections, setData shows
 * either the filled content and its title or an "add" view, depending on whether data exists.
 * Experience items are inflated from item_basic_exp and rebuilt on each refresh. onClick maps each
 * tappable view to one target activity and its extras.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.AutomaticWrapLayout;
import teacher.com.cn.common.view.CircleImageView;
import teacher.com.cn.user.entity.EduExpEntity;
import teacher.com.cn.user.entity.ProExpEntity;
import teacher.com.cn.user.entity.UserConfig;
import teacher.com.cn.user.entity.WorkExpEntity;

/***
 * 简历预览界面
 * 
 */
public class SeeMyResumeActivity extends BaseActivity implements
		OnClickListener {
	private Context mContext;

	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;

	// 个人信息
	private ImageView sex; // 性别
	private TextView current_status; // 目前状况
	private TextView invite_pos_txt; // 期望职位
	private TextView salary_txt; // 期望月薪
	private TextView item_city; // 期望城市
	private TextView item_work_year; // 工作时间
	private TextView degree_txt; // 学历背景

	private CircleImageView user_img;

	private TextView user_name;// 姓名
	private TextView self_txt;// 自我描述
	private View bright_line;
	private TextView bright_txt;
	private TextView work_txt; // 工作经验
	private TextView edu_txt; // 教育经历
	private TextView pro_txt; // 项目经历
	private View bright_lay_title;
	private View work_exp_lay_title; // 显示工作经历的title
	private View edu_exp_lay_title; // 显示教育经历的title
	private View pro_view;

	private LinearLayout bright_view;

	private LinearLayout work_exp; // 工作经验

	private LinearLayout edu_exp; // 教育经历

	private LinearLayout pro_exp; // 项目经历

	private LinearLayout des_lay;

	int maxDescripLine = 6;

	private UserConfig user;

	private LinearLayout add_bright_view;

	private View add_des_view;

	private LinearLayout add_edu_view;

	private LinearLayout add_pro_view;

	private LinearLayout add_work_view;

	private View editresume;

	private TextView des_txt;

	private boolean work_desc_show = false;

	private int deltaValue;

	// 亮点标签
	private AutomaticWrapLayout wel;
	private View wel_item;

	private TextView calling_text;
	private LinearLayout callingline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_see_resume);
		mContext = this;
		// Keeps the object returned by UserConfig.getInstance(); setData reads its fields on each
		// resume rather than copying them here.
		user = UserConfig.getInstance();
		initView();

	}

	private void initView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);

		user_name = (TextView) findViewById(R.id.user_name);

		user_img = (CircleImageView) findViewById(R.id.user_img);

		sex = (ImageView) findViewById(R.id.sex);

		current_status = (TextView) findViewById(R.id.current_status);

		invite_pos_txt = (TextView) findViewById(R.id.invite_pos_txt);

		salary_txt = (TextView) findViewById(R.id.salary_txt);

		item_city = (TextView) findViewById(R.id.item_city);

		item_work_year = (TextView) findViewById(R.id.item_work_year);

		degree_txt = (TextView) findViewById(R.id.degree_txt);

		wel = (AutomaticWrapLayout) findViewById(R.id.item_user_wel);

		self_txt = (TextView) findViewById(R.id.self_txt);

		bright_line = findViewById(R.id.bright_line);

		work_txt = (TextView) findViewById(R.id.work_txt);

		bright_view = (LinearLayout) findViewById(R.id.bright_view);

		edu_txt = (TextView) findViewById(R.id.edu_txt);

		pro_txt = (TextView) findViewById(R.id.pro_txt);
		// 编辑按钮
		editresume = findViewById(R.id.editresume);

		bright_txt = (TextView) findViewById(R.id.bright_txt);

		work_exp = (LinearLayout) findViewById(R.id.work_exp);

		edu_exp = (LinearLayout) findViewById(R.id.edu_exp);

		pro_exp = (LinearLayout) findViewById(R.id.pro_exp);

		bright_lay_title = findViewById(R.id.bright_lay_title);

		work_exp_lay_title = findViewById(R.id.work_exp_lay_title);

		edu_exp_lay_title = findViewById(R.id.edu_exp_lay_title);
		pro_view = findViewById(R.id.pro_view);

		add_des_view = findViewById(R.id.add_des_view);

		callingline = (LinearLayout) findViewById(R.id.calling_line);
		calling_text = (TextView) findViewById(R.id.calling_text);

		add_bright_view = (LinearLayout) findViewById(R.id.add_bright_view);

		add_edu_view = (LinearLayout) findViewById(R.id.add_edu_view);

		add_work_view = (LinearLayout) findViewById(R.id.add_work_view);

		add_pro_view = (LinearLayout) findViewById(R.id.add_pro_view);

		des_txt = (TextView) findViewById(R.id.des_txt);
		
		des_lay = (LinearLayout) findViewById(R.id.des_lay);

		editresume.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
		work_txt.setOnClickListener(this);
		edu_txt.setOnClickListener(this);
		bright_txt.setOnClickListener(this);
		pro_txt.setOnClickListener(this);
		user_img.setOnClickListener(this);
		add_des_view.setOnClickListener(this);
		des_txt.setOnClickListener(this);
		add_bright_view.setOnClickListener(this);
		add_edu_view.setOnClickListener(this);
		add_pro_view.setOnClickListener(this);
		add_work_view.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Filling the page here rather than in onCreate is what refreshes it after the edit
		// screens started from onClick finish.
		setData();
	}

	private void setData() {
		comm_top_bar_mid_text.setText(getString(R.string.my_resume));

		user_name.setText(user.name);

		// Only a non-empty headPic is loaded, with user_default shown if loading fails; otherwise
		// the layout's own image stays in user_img.
		if (user.headPic != null && !user.headPic.equals("")) {
			Picasso.with(this).load(user.headPic)
					.error(R.drawable.user_default).into(user_img);
		}

		// Only the two exact literals select sex_male or sex_female; any other value, including
		// null, hides the icon.
		if ("男".equals(user.sex)) {
			sex.setVisibility(View.VISIBLE);
			sex.setImageResource(R.drawable.sex_male);
		} else if ("女".equals(user.sex)) {
			sex.setVisibility(View.VISIBLE);
			sex.setImageResource(R.drawable.sex_female);
		} else {
			sex.setVisibility(View.GONE);
		}

		current_status.setText(user.current_state);

		// Joins the wished positions with two spaces, skipping a second or third entry that is
		// empty or the literal string "null".
		StringBuilder sb = new StringBuilder(user.wish_position);
		if (!"".equals(user.wish_position2)&&!"null".equals(user.wish_position2)) {
			sb.append("  " + user.wish_position2);
		}
		if (!"".equals(user.wish_position3)&&!"null".equals(user.wish_position3)) {
			sb.append("  " + user.wish_position3);
		}

		invite_pos_txt.setText(sb);
		String str = new String(sb);
		// Everything from the first double space to the end is greyed. For "A  B  C", index is 1,
		// so the span covers "  B  C" and only "A" keeps the default colour.
		if (str.contains("  ")) {
			int index = str.indexOf("  ");
			SpannableStringBuilder builder = new SpannableStringBuilder(
					invite_pos_txt.getText().toString());
			ForegroundColorSpan secondSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.new_text_gray));
			// 第一个期望职位之后的文字显示为灰色
			builder.setSpan(secondSpan, index, str.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			invite_pos_txt.setText(builder);
		}

		// A wish_salary of "-1" or "0" shows the negotiable label. Any other value gets a "K"
		// suffix, so "8" becomes "8K".
		if (!user.wish_salary.equals("-1") && !"0".equals(user.wish_salary)) {
			salary_txt.setText(new StringBuilder(String
					.valueOf(user.wish_salary)).append("K").toString());
		} else {
			salary_txt.setText("面议");
		}

		item_city.setText(user.work_city);
		calling_text.setText(user.calling);

		// Work years are hidden only when the string is exactly empty, but the degree is hidden
		// only when it is null, so an empty degree still shows an empty visible view.
		if ("".equals(user.year_of_work)) {
			item_work_year.setVisibility(View.GONE);
		} else {
			item_work_year.setVisibility(View.VISIBLE);
			item_work_year.setText(user.year_of_work);
		}

		if (user.edu_background != null) {
			degree_txt.setText(user.edu_background);
			degree_txt.setVisibility(View.VISIBLE);
		} else {
			degree_txt.setVisibility(View.GONE);
		}

		// 亮点
		if (user.tag != null && !"".equals(user.tag)) {
			bright_lay_title.setVisibility(View.VISIBLE);
			add_bright_view.setVisibility(View.GONE);
			initWel();
		} else {
			bright_lay_title.setVisibility(View.GONE);
			add_bright_view.setVisibility(View.VISIBLE);
		}

		// 自我描述

		if (user.highLightDes != null && !"".equals(user.highLightDes)) {
			des_lay.setVisibility(View.VISIBLE);
			add_des_view.setVisibility(View.GONE);
			self_txt.setText(user.highLightDes);
		} else {
			des_lay.setVisibility(View.GONE);
			add_des_view.setVisibility(View.VISIBLE);
		}

		// 教育、工作、项目经历

		work_exp.removeAllViews();
		edu_exp.removeAllViews();
		pro_exp.removeAllViews();

		if (user.eduExp.size() == 0) {
			edu_exp_lay_title.setVisibility(View.GONE);
			add_edu_view.setVisibility(View.VISIBLE);
		} else {
			add_edu_view.setVisibility(View.GONE);
			edu_exp_lay_title.setVisibility(View.VISIBLE);
			for (int i = 0; i < user.eduExp.size(); i++) {
				EduExpEntity entity = user.eduExp.get(i);
				View eduExpItem = View.inflate(mContext,
						R.layout.item_basic_exp, null);
				// Education items hide the detail line, while work and project items fill it with
				// their descriptions.
				eduExpItem.findViewById(R.id.detail).setVisibility(View.GONE);

				TextView title = (TextView) eduExpItem
						.findViewById(R.id.title);
				TextView time = (TextView) eduExpItem.findViewById(R.id.time);
				TextView small_title = (TextView) eduExpItem
						.findViewById(R.id.small_title);

				title.setText(entity.getSchoolName());
				String starttime = null;
				entity.getStart_time();
				// Dates longer than four characters are cut to their first four. A start of
				// "2012-09" and an end of "2016" produce "2012-2016"; shorter strings are kept
				// whole.
				if (entity.getStart_time().length() > 4) {
					starttime = entity.getStart_time().substring(0, 4);
				} else {
					starttime = entity.getStart_time();
				}
				String endtime = null;
				entity.getEnd_time();
				if (entity.getEnd_time().length() > 4) {
					endtime = entity.getEnd_time().substring(0, 4);
				} else {
					endtime = entity.getEnd_time();
				}
				time.setText(new StringBuilder(String.valueOf(starttime))
						.append("-").append(endtime).toString());
				// The subtitle reads subject and degree joined by "|", for example
				// "Math|Bachelor".
				small_title.setText(new StringBuilder(
						String.valueOf(entity.getSubjectName())).append("|")
						.append(entity.getDegreeName()).toString());

				edu_exp.addView(eduExpItem);
			}
		}

		if (user.workExp.size() == 0) {
			add_work_view.setVisibility(View.VISIBLE);
			work_exp_lay_title.setVisibility(View.GONE);
		} else {
			add_work_view.setVisibility(View.GONE);
			work_exp_lay_title.setVisibility(View.VISIBLE);
			for (int i = 0; i < user.workExp.size(); i++) {
				WorkExpEntity entity = user.workExp.get(i);
				View workExpItem = View.inflate(mContext,
						R.layout.item_basic_exp, null);

				TextView title = (TextView) workExpItem
						.findViewById(R.id.title);
				TextView time = (TextView) workExpItem.findViewById(R.id.time);
				TextView small_title = (TextView) workExpItem
						.findViewById(R.id.small_title);
				TextView desc = (TextView) workExpItem.findViewById(R.id.detail);

				desc.setText(entity.getWorkDes());
				title.setText(entity.getCompanyName());
				String starttime = null;
				entity.getStart_time();
				if (entity.getStart_time().length() > 4) {
					starttime = entity.getStart_time().substring(0, 4);
				} else {
					starttime = entity.getStart_time();
				}
				String endtime = null;
				entity.getEnd_time();
				if (entity.getEnd_time().length() > 4) {
					endtime = entity.getEnd_time().substring(0, 4);
				} else {
					endtime = entity.getEnd_time();
				}
				time.setText(new StringBuilder(String.valueOf(starttime))
						.append("-").append(endtime).toString());
				// For work items, the subtitle shows the post name.
				small_title.setText(entity.getPostName());

				work_exp.addView(workExpItem);
			}
		}

		// Projects toggle only pro_view. Unlike education and work, setData never changes
		// add_pro_view's visibility, so that view keeps whatever state the layout gives it.
		if (user.proExp.size() == 0) {
			pro_view.setVisibility(View.GONE);
		} else {
			pro_view.setVisibility(View.VISIBLE);
			for (int i = 0; i < user.proExp.size(); i++) {
				ProExpEntity entity = user.proExp.get(i);
				View proExpItem = View.inflate(mContext,
						R.layout.item_basic_exp, null);

				TextView title = (TextView) proExpItem
						.findViewById(R.id.title);
				TextView time = (TextView) proExpItem.findViewById(R.id.time);
				TextView small_title = (TextView) proExpItem
						.findViewById(R.id.small_title);
				TextView desc = (TextView) proExpItem.findViewById(R.id.detail);

				title.setText(entity.getProjectName());
				String starttime = null;
				entity.getStartTime();
				if (entity.getStartTime().length() > 4) {
					starttime = entity.getStartTime().substring(0, 4);
				} else {
					starttime = entity.getStartTime();
				}
				String endtime = null;
				entity.getEndTime();
				if (entity.getEndTime().length() > 4) {
					endtime = entity.getEndTime().substring(0, 4);
				} else {
					endtime = entity.getEndTime();
				}
				time.setText(new StringBuilder(String.valueOf(starttime))
						.append("-").append(endtime).toString());
				// Project items have no subtitle, so it is hidden and only the title, years and
				// description remain.
				small_title.setVisibility(View.GONE);
				desc.setText(entity.getProjectDes());

				pro_exp.addView(proExpItem);
			}
		}
	}

	private void initWel() {
		wel.removeAllViews();
		// Builds one tag chip per comma-separated piece of user.tag. "a,b" gives two chips and "a"
		// gives one. Because split drops trailing empty pieces, "a," gives one chip, while ",a"
		// gives an empty chip followed by "a".
		if (user.tag == null || user.tag.length() == 0) {
			wel.setVisibility(View.GONE);
		} else {
			TextView textView;

			wel.setVisibility(View.VISIBLE);

			if (user.tag.contains(",")) {
				String[] brightArr = user.tag.split(",");
				for (int i = 0; i < brightArr.length; i++) {
					wel_item = View.inflate(mContext, R.layout.item_wels_item,
							null);
					textView = (TextView) wel_item
							.findViewById(R.id.text_left_title);
					textView.setText(brightArr[i]);
					wel.addView(wel_item);
				}
			} else {

				wel_item = View
						.inflate(mContext, R.layout.item_wels_item, null);
				textView = (TextView) wel_item
						.findViewById(R.id.text_left_title);
				textView.setText(user.tag);
				wel.addView(wel_item);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.user_img:
			// headPic only decides whether the preview opens; the path handed to PhotoPreview is
			// read from SharedPreferencesKeeper, not from headPic.
			if (user.headPic == null || "null".equals(user.headPic)
					|| "".equals(user.headPic)) {
				return;
			}
			Intent intent = new Intent(mContext, PhotoPreview.class);
			intent.putExtra("type", 0);
			ArrayList<String> pathList = new ArrayList<String>();
			String photo = SharedPreferencesKeeper.readInfomation(mContext,
					13);
			pathList.add(photo);
			intent.putStringArrayListExtra("pathList",
					pathList);
			startActivity(intent);
			break;

		// 编辑简历
		case R.id.editresume:

			startActivity(new Intent(mContext, MyResumeActivity.class));

			break;

		// The section title and the add prompt both open BrightTagActivity with the same int type
		// of 1.
		case R.id.bright_txt:
		case R.id.add_bright_view:

			Intent addbright = new Intent(mContext, BrightTagActivity.class);
			addbright.putExtra("type", 1);
			startActivity(addbright);

			break;

		// 完善工作经历

		case R.id.work_txt:

			startActivity(new Intent(mContext, WorkExpActivity.class));

			break;

		case R.id.add_work_view:

			// "type" is sent here as the String "1", not as an int like the tag and description
			// extras, so the receiving screen has to read it as a String.
			Intent addWork = new Intent(mContext,
					EditOrCreateWorkExpActivity.class);
			addWork.putExtra("type", "1");
			startActivity(addWork);

			break;

		case R.id.edu_txt:
			startActivity(new Intent(mContext, EduExpActivity.class));
			break;

		case R.id.add_edu_view:

			Intent addEdu = new Intent(mBaseContext,
					EditOrCreateEduExpActivity.class);
			addEdu.putExtra("type", "1");
			startActivity(addEdu);

			break;

		case R.id.pro_txt:
			startActivity(new Intent(mContext, ProExpActivity.class));
			break;

		case R.id.add_pro_view:

			Intent addPro = new Intent(mBaseContext,
					EditOrCreateProExpActivity.class);
			addPro.putExtra("type", "1");
			startActivity(addPro);

			break;

		// 修改自我描述

		case R.id.des_txt:

			// Editing passes the current description as "value", a 140-character maximum and the
			// key "highLightDes"; the add case below sends the same extras with an empty value.
			Intent des = new Intent(mContext, EditInputActivity.class);
			des.putExtra("mid_txt", getString(R.string.my_superiority));
			des.putExtra("value", self_txt.getText().toString());
			des.putExtra("max", 140);
			des.putExtra("key", "highLightDes");
			des.putExtra("flag", 2);
			des.putExtra("type", 3);
			startActivity(des);
			break;

		case R.id.add_des_view:

			// 添加自我描述

			Intent sdes = new Intent(mContext, EditInputActivity.class);
			sdes.putExtra("mid_txt", getString(R.string.my_superiority));
			sdes.putExtra("value", "");
			sdes.putExtra("max", 140);
			sdes.putExtra("key", "highLightDes");
			sdes.putExtra("flag", 2);
			sdes.putExtra("type", 3);
			startActivity(sdes);

			break;

		}
	}

	/**
	 * Gives the TextView a right-hand drawable sized to its minimum width and height. setBounds is
	 * required here because setCompoundDrawables draws with whatever bounds the drawable already
	 * has.
	 */
	private void setDrowableRight(TextView textView, int rightId) {
		Drawable rightDrawable = getResources().getDrawable(rightId);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());
		textView.setCompoundDrawables(null, null, rightDrawable, null);
	}

}
