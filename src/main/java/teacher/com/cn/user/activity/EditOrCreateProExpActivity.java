/*
 * Lets the user add a project experience entry, or edit or delete one held in the in-memory list
 * user.proExp. The intent extra "type" picks the mode: "1" means add, and any other value means
 * edit the entry at the intent's "index". Text fields are filled by launching EditInputActivity
 * for a result, and the period is chosen in a BottomView that is handed the start_end_time view.
 * Saving or deleting posts to the server on an AsyncTask. Only when the reply's code is "0" is the
 * change copied into user.proExp, RESULT_OK set and the screen finished.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.user.entity.ProExpEntity;
import teacher.com.cn.user.entity.UserConfig;

/**
 * 添加或编辑项目经历
 */
public class EditOrCreateProExpActivity extends BaseActivity implements
		View.OnClickListener {
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private LinearLayout pro_name_lay; // 名称
	private LinearLayout pro_description_lay; // 项目描述
	private LinearLayout pro_duty_lay; // 描述
	private LinearLayout start_end_time_lay; // 时间
	private Button delBtn; // 删除
	private Button saveBtn; // 保存
	private TextView start_end_time; // 项目时间
	private TextView pro_name; // 项目名称
	private TextView pro_intro; // 项目描述
	private TextView pro_duty; // 相关描述
	/**
	 * Request code whose result carries start_time and end_time extras; the three text fields use
	 * request codes 100, 101 and 102 instead.
	 */
	private final int REQUEST_TIME = 1;
	private UserConfig user;
	private Context mContext;
	/**
	 * Compared as strings: only "1" selects add mode here, while saveTask sends the entry id only
	 * when this equals "0".
	 */
	private String type;// 0是编辑1是新增
	/**
	 * Both times hold year strings cut to at most four characters on load, and are re-read from
	 * the displayed period before the picker opens and before saving.
	 */
	private String endTime = "";
	private String startTime = "";
	/**
	 * Position in user.proExp that edit and delete work on; after a confirmed save the entry at
	 * this position is updated, and after a delete it is removed.
	 */
	private int index = 0; // 需要修改的项目经历下标
	/**
	 * Server id of the edited entry, sent as "id" when saving an edit and when deleting; never
	 * assigned in add mode.
	 */
	private String projectExpId; // Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_editorcreate_proexp);
		mContext = this;
		// Read before initView, because initView picks the title from it.
		type = getIntent().getStringExtra("type");
		initView();
		user = UserConfig.getInstance();
		if ("1".equals(type)) {// 添加
			delBtn.setVisibility(View.GONE);
		} else {// 编辑
			// Edit mode prefills every field from the stored entry, so index must be a valid
			// position in user.proExp.
			index = getIntent().getIntExtra("index", 0);
			delBtn.setVisibility(View.VISIBLE);
			ProExpEntity entity = user.proExp.get(index);
			startTime = entity.getStartTime();
			endTime = entity.getEndTime();
			projectExpId = entity.getProjectExpId(); // ID
			pro_name.setText(entity.getProjectName()); // 项目名称
			pro_intro.setText(entity.getProjectDes()); // 项目描述
			pro_duty.setText(entity.getDutyDes()); // 项目相关

			// Only the first four characters are kept, e.g. a stored start of "2015-09" becomes
			// "2015"; values of four characters or fewer pass through unchanged.
			startTime = entity.getStartTime().length() > 4 ? entity
					.getStartTime().substring(0, 4) : entity.getStartTime();
			endTime = entity.getEndTime().length() > 4 ? entity.getEndTime()
					.substring(0, 4) : entity.getEndTime();
			// The period is shown only when both years are non-empty and not the text "null";
			// otherwise start_end_time stays blank and a save sends the truncated fields as they
			// are.
			if (!"".equals(startTime) && !"null".equals(startTime)
					&& !"".equals(endTime) && !"null".equals(endTime)) {
				start_end_time
						.setText(new StringBuilder(startTime).append("-")
								.append(endTime).toString());
			}
		}
	}

	private void initView() {
		delBtn = (Button) findViewById(R.id.delete);
		saveBtn = (Button) findViewById(R.id.save);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		if ("1".equals(type)) {
			comm_top_bar_mid_text.setText(R.string.add_pro_exp);
		} else {
			comm_top_bar_mid_text.setText(R.string.edit_pro_exp);
		}
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		pro_name = (TextView) findViewById(R.id.pro_name);
		pro_intro = (TextView) findViewById(R.id.pro_description);
		pro_duty = (TextView) findViewById(R.id.pro_duty);
		pro_name_lay = (LinearLayout) findViewById(R.id.pro_name_lay);
		start_end_time_lay = (LinearLayout) findViewById(R.id.start_end_time_lay);
		pro_description_lay = (LinearLayout) findViewById(R.id.pro_description_lay);
		pro_duty_lay = (LinearLayout) findViewById(R.id.pro_duty_lay);
		delBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
		pro_name_lay.setOnClickListener(this);
		start_end_time_lay.setOnClickListener(this);
		pro_description_lay.setOnClickListener(this);
		start_end_time = (TextView) findViewById(R.id.start_end_time);
		pro_duty_lay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete: // 删除
			if (AppManager.isNetworkConnected(mContext)) {
				new deleteTask().execute();
			} else {
				showToastMsg(getString(R.string.network_not_connected));
			}
			break;
		// Save needs non-empty name, description and duty text; the period is not checked here.
		case R.id.save: // 保存
			if (!"".equals(pro_name.getText().toString())
					&& !"".equals(pro_intro.getText().toString())
					&& !"".equals(pro_duty.getText().toString())) {
				new saveTask().execute();
			} else {
				Toast.makeText(mContext, "请填写完全资料", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.comm_top_bar_left_btn: // 顶部返回按钮
			finish();
			break;
		case R.id.start_end_time_lay: // 项目时间
			// Reloads the years from the displayed text, e.g. "2015-2018" splits into "2015" and
			// "2018", so the picker opens on what is currently shown.
			String str = start_end_time.getText().toString();
			if(!"".equals(str)){
				startTime = str.split("-")[0];
				endTime = str.split("-")[1];
			}
			// The picker gets the current years and the target TextView; later reads of the period
			// come from that view's text.
			BottomView bottomView = new BottomView(this, startTime, endTime,
					start_end_time);
			bottomView.show();
			break;
		case R.id.pro_name_lay:
		  	// Each text field opens EditInputActivity with a title, the current value, a length
		  	// limit (16 for the name, 500 for both descriptions) and an input type; request codes
		  	// 100, 101 and 102 tell onActivityResult which field to fill.
		  	Intent intent = new Intent(this,EditInputActivity.class);
			intent.putExtra("mid_txt", getString(R.string.pro_name));
			intent.putExtra("value", pro_name.getText().toString());
			intent.putExtra("max", 16);
			intent.putExtra("type", 0);
			this.startActivityForResult(intent, 100);
			break;
		case R.id.pro_description_lay:
		  	Intent intent2 = new Intent(this,EditInputActivity.class);
			intent2.putExtra("mid_txt", getString(R.string.pls_input_pro_des));
			intent2.putExtra("value", pro_intro.getText().toString());
			intent2.putExtra("max", 500);
			intent2.putExtra("type", 2);
			this.startActivityForResult(intent2, 101);
			break;
		case R.id.pro_duty_lay:
		  	Intent intent3 = new Intent(this,EditInputActivity.class);
			intent3.putExtra("mid_txt", getString(R.string.pls_input_pro_duty));
			intent3.putExtra("value", pro_duty.getText().toString());
			intent3.putExtra("max", 500);
			intent3.putExtra("type", 2);
			this.startActivityForResult(intent3, 102);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without RESULT_OK are ignored and the fields keep their text; apart from the
		// time branch, each branch reads the returned text from the "name" extra.
		if ((requestCode == REQUEST_TIME) && (RESULT_OK == resultCode)) {
			Bundle bundle = data.getExtras();
			startTime = bundle.getString("start_time");
			endTime = bundle.getString("end_time");
			start_end_time.setText(new StringBuilder(String.valueOf(startTime)).append("-")
					.append(endTime).toString());
		}else if ((requestCode == 100) && (RESULT_OK == resultCode)) {
			pro_name.setText(data.getStringExtra("name"));
		}else if ((requestCode == 101) && (RESULT_OK == resultCode)) {
			pro_intro.setText(data.getStringExtra("name"));
		}else if ((requestCode == 102) && (RESULT_OK == resultCode)) {
			pro_duty.setText(data.getStringExtra("name"));
		}
	}

	// 删除项目经历
	class deleteTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(mContext, "正在删除...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.school.example/project/deleteMyProject.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
					.readInfomation(mContext, 2)));
			// projectExpId is only set in edit mode, which is also the only mode where the delete
			// button is visible.
			param.add(new BasicNameValuePair("id", projectExpId));
			String result = HttpUtil.doPostWithSign(url, param, mContext);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// A null result or the literal "0" counts as no usable response and shows the busy
			// toast; anything else must parse as JSON with a "code" field, or the data error toast
			// is shown.
			if (!"0".equals(result) && result != null) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("code").equals("0")) {
						ToastDialog.showToast(mContext, "删除成功");
						// The local copy is removed only after the server confirms, so the caller
						// receives RESULT_OK with a list that matches the server.
						user.proExp.remove(index);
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

	// 更新或者添加项目经历
	class saveTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(mContext, "正在保存...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.school.example/project/saveMyProject.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Only edit mode ("0") adds the entry id; add mode posts without one.
			if ("0".equals(type)) {
				param.add(new BasicNameValuePair("id", projectExpId));
			}
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
					.readInfomation(mContext, 2)));
			param.add(new BasicNameValuePair("projectName", pro_name.getText()
					.toString()));
			param.add(new BasicNameValuePair("projectDes", pro_intro.getText()
					.toString()));
			param.add(new BasicNameValuePair("dutyDes", pro_duty.getText()
					.toString()));
			// The displayed period takes precedence, and the split years are written back to
			// startTime and endTime, so onPostExecute stores the same years that were sent.
			String str = start_end_time.getText().toString();
			if (!"".equals(str)) {
				startTime = str.split("-")[0];
				endTime = str.split("-")[1];
			}
			param.add(new BasicNameValuePair("startTime", startTime));
			param.add(new BasicNameValuePair("endTime", endTime));
			String result = HttpUtil.doPostWithSign(url, param, mContext);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!"0".equals(result) && result != null) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("code").equals("0")) {
						ToastDialog.showToast(mContext, "保存成功");
						// 添加或者保存json在user中
						if (type.equals("0")) { // 修改
							// In edit mode the existing object in user.proExp is changed in place,
							// so its id stays as loaded.
							ProExpEntity entity = user.proExp.get(index);
							entity.setDutyDes(pro_duty.getText().toString());
							entity.setEndTime(endTime);
							entity.setProjectDes(pro_intro.getText().toString());
							entity.setProjectName(pro_name.getText().toString());
							entity.setStartTime(startTime);
						} else { // 新增
							ProExpEntity entity = new ProExpEntity();
							entity.setDutyDes(pro_duty.getText().toString());
							entity.setEndTime(endTime);
							entity.setProjectDes(pro_intro.getText().toString());
							// A new entry takes its id from data.id in the reply; if that is
							// missing, the JSONException skips the add and the finish and shows
							// the data error toast.
							JSONObject data = json.getJSONObject("data");
							entity.setProjectExpId(data.getString("id"));
							entity.setProjectName(pro_name.getText().toString());
							entity.setStartTime(startTime);
							user.proExp.add(entity);
						}
						// RESULT_OK tells the caller that user.proExp has changed.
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
