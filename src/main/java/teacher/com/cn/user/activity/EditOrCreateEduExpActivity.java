/*
 * A form for adding or editing one education entry held in UserConfig.eduExp. The "type" extra "1"
 * means add; any other value edits the entry at "index". School and major are typed in
 * EditInputActivity (request codes 100 and 101) and come back through onActivityResult. Degree and
 * time range are picked in BottomView sheets that receive the target TextView. Save requires all
 * four fields, posts them, and on success updates the in-memory list, either in place or by
 * appending the entry with the server's new id, before returning RESULT_OK. Delete posts the id
 * and removes the entry at index. The degree id travels in edu_background's tag, and the time
 * range is kept as "start-end" text that is split again whenever the two years are needed.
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
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.user.entity.EduExpEntity;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.UserConfig;

public class EditOrCreateEduExpActivity extends BaseActivity implements View.OnClickListener {

	private TextView comm_top_bar_mid_text;//顶部标题
	private Button comm_top_bar_left_btn;//返回
	private LinearLayout school_name_lay;//学校
	private LinearLayout major_name_lay;//专业
	private LinearLayout edu_background_lay;//学历
	private LinearLayout start_end_time_lay;//就读时段
	private TextView school_name;//学校
	private TextView major_name;//专业
	private TextView edu_background;//学历
	private TextView start_end_time;//就读时段
	private Button delBtn;//删除按钮
	private Button saveBtn;//保存按钮
	private String type;//编辑页面类型：0表示修改，1表示新建
	private UserConfig user;
	private Context mContext;
	private BottomView bottomView;
	/**
	 * Set only in edit mode; sent as "id" by both the edit save and the delete request.
	 */
	private String eduExpId;//教育经历id
	/**
	 * Request code checked in onActivityResult for a returned start_time/end_time pair.
	 */
	private final int REQUEST_TIME=1;
	/**
	 * Year strings kept in step with start_end_time's text; they are re-derived from that text
	 * before the picker opens and before saving.
	 */
	private String start_time = "";
	private String end_time = "";
	/**
	 * Position in user.eduExp used by both the edit save and the delete, so the list must not
	 * change order while this screen is open.
	 */
	private int index = 0;//修改时的角标
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_editorcreate_eduexp);
		user = UserConfig.getInstance();
		mContext = this;
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		initView();
		// Add mode hides delete and starts blank; edit mode prefills every field from the selected
		// entry.
		if("1".equals(type)){
			delBtn.setVisibility(View.GONE);
		}else{
			index = intent.getIntExtra("index", 0);
			EduExpEntity edEntity = user.eduExp.get(index);
			eduExpId = edEntity.getId();
			// A value that is "" or the literal text "null" is left blank, so the save check
			// treats that field as unfilled.
			if(!"".equals(edEntity.getSchoolName())&&!"null".equals(edEntity.getSchoolName())){
				school_name.setText(edEntity.getSchoolName());
			}
			if(!"".equals(edEntity.getSubjectName())&&!"null".equals(edEntity.getSubjectName())){
				major_name.setText(edEntity.getSubjectName());
			}
			if(!"".equals(edEntity.getDegreeName())&&!"null".equals(edEntity.getDegreeName())){
				edu_background.setText(edEntity.getDegreeName());
				// The degree id rides on the view's tag, and SaveTask later sends it with
				// toString, so the tag must be non-null before saving.
				edu_background.setTag(edEntity.getDegreeId());
			}else{
				edu_background.setTag("");
			}
			// Keeps only the first four characters, so "2010-09" becomes "2010" and the range
			// displays as years.
			start_time = edEntity.getStart_time().length()>4?edEntity.getStart_time().substring(0, 4):edEntity.getStart_time();
			end_time = edEntity.getEnd_time().length()>4?edEntity.getEnd_time().substring(0, 4):edEntity.getEnd_time();
			// The range is shown only when both ends are present; otherwise the field stays empty
			// and save will ask for it.
			if(!"".equals(start_time)&&!"null".equals(start_time)
					&&!"".equals(end_time)&&!"null".equals(end_time)){
				start_end_time.setText(start_time+"-"+end_time);
			}
			delBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView() {
		delBtn = (Button) findViewById(R.id.delete);
		saveBtn = (Button) findViewById(R.id.save);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		// The title depends on type, so onCreate must read the extra before calling initView.
		if("1".equals(type)){//type 0编辑 1新增
			comm_top_bar_mid_text.setText(R.string.add_edu_exp);
		}else{
			comm_top_bar_mid_text.setText(R.string.edit_edu_exp);
		}
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		school_name_lay = (LinearLayout) findViewById(R.id.school_name_lay);
		major_name_lay = (LinearLayout) findViewById(R.id.major_name_lay);
		edu_background_lay = (LinearLayout) findViewById(R.id.edu_background_lay);
		start_end_time_lay = (LinearLayout) findViewById(R.id.start_end_time_lay);
		school_name = (TextView) findViewById(R.id.school_name);
		major_name = (TextView) findViewById(R.id.major_name);
		edu_background = (TextView) findViewById(R.id.edu_background);
		start_end_time = (TextView) findViewById(R.id.start_end_time);
		delBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
		school_name_lay.setOnClickListener(this);
		major_name_lay.setOnClickListener(this);
		edu_background_lay.setOnClickListener(this);
		start_end_time_lay.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.delete:
			// Delete starts only when a network connection is reported; otherwise the tap does
			// nothing.
			if(AppManager.isNetworkConnected(mContext)){
				new DeleteTask().execute();
			}
			break;
		case R.id.save:
			// Checks the displayed text, not the degree tag; any empty field blocks the request
			// with a toast.
			if("".equals(school_name.getText().toString())
					||"".equals(major_name.getText().toString())
					||"".equals(edu_background.getText().toString())
					||"".equals(start_end_time.getText().toString())){
				Toast.makeText(mContext, "请填写完全资料", Toast.LENGTH_SHORT).show();
			}else{
				new SaveTask().execute();
			}
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.edu_background_lay:
				// Prefers the degree list from the local database, and falls back to BottomView's
				// built-in arrays when that list is null or empty. Labels and ids are filled into
				// parallel arrays at the same index.
				DatabaseService db = new DatabaseService(this);
				if(db.getDegreeList()!=null && db.getDegreeList().size()>0){
					String []degree = new String[db.getDegreeList().size()];
					String []degree_value = new String[db.getDegreeList().size()];
					for(int i=0;i<db.getDegreeList().size();i++){
						degree[i] = db.getDegreeList().get(i).getSortName();
						degree_value[i] = db.getDegreeList().get(i).getSortId();
					}
					bottomView = new BottomView(this, degree,degree_value,getString(R.string.edu_background), edu_background.getText().toString(), edu_background);
				}else{
					bottomView = new BottomView(this, BottomView.degree,BottomView.degree_value,getString(R.string.edu_background), edu_background.getText().toString(), edu_background);
				}
			bottomView.show();
			break;
		case R.id.start_end_time_lay:	
			// Splitting "2010-2014" gives start "2010" and end "2014" as the picker's initial
			// values; when the field is empty, the last stored years are used instead.
			String time_range = start_end_time.getText().toString();
			if(!"".equals(time_range)){
				start_time = time_range.split("-")[0];
				end_time = time_range.split("-")[1];
			}
			bottomView = new BottomView(this, start_time,end_time, start_end_time);
			bottomView.show();
			break;
		case R.id.school_name_lay:
			// Mode 0 makes EditInputActivity only return the trimmed text under "name" without
			// uploading; schools are capped at 16 characters and majors at 10.
			Intent schoolIntent = new Intent(this, EditInputActivity.class);
			schoolIntent.putExtra("mid_txt", getString(R.string.school_name));
			schoolIntent.putExtra("value", school_name.getText().toString());
			schoolIntent.putExtra("max", 16);
			schoolIntent.putExtra("type", 0);
			startActivityForResult(schoolIntent, 100);
			break;
		case R.id.major_name_lay:
			Intent majorIntent = new Intent(this, EditInputActivity.class);
			majorIntent.putExtra("mid_txt", getString(R.string.major_name));
			majorIntent.putExtra("value", major_name.getText().toString());
			majorIntent.putExtra("max", 10);
			majorIntent.putExtra("type", 0);
			startActivityForResult(majorIntent, 101);
			break;
		default:
			break;
			
		}
	}
	
	/**
	 * Any result other than RESULT_OK, such as leaving the input screen with back, leaves the
	 * fields unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_TIME && RESULT_OK == resultCode){
			Bundle bundle = data.getExtras();
			start_time  =bundle.getString("start_time");
			end_time = bundle.getString("end_time");
			start_end_time.setText(start_time+"-"+end_time);
		}else if(requestCode == 100 && RESULT_OK == resultCode){
			school_name.setText(data.getStringExtra("name"));
		}else if(requestCode == 101 && RESULT_OK == resultCode){
			major_name.setText(data.getStringExtra("name"));
		}
	}
	//保存
	class SaveTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			showProgressDialog(mContext, "保存中..");
		}

		/**
		 * The parameters are built from the current view contents on the background thread, and
		 * the signed POST result is returned to onPostExecute.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			String url = "http://boss.example/education/saveEducation.do";
			// Only edits send the existing id; adds omit it and later read the new id from the
			// reply's data object.
			if("0".equals(type)){
				param.add(new BasicNameValuePair("id", eduExpId));
			}
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
					.readInfomation(mContext, 2)));
			param.add(new BasicNameValuePair("schoolName", school_name.getText()
					.toString()));
			param.add(new BasicNameValuePair("subjectName", major_name
					.getText().toString()));
			param.add(new BasicNameValuePair("degreeId", edu_background.getTag()
					.toString()));
			param.add(new BasicNameValuePair("degreeName", edu_background
					.getText().toString()));
			// The years are taken again from the displayed text, so the saved values match what
			// the user sees even after the picker changed them.
			String time_range = start_end_time.getText().toString();
			if(!"".equals(time_range)){
				start_time = time_range.split("-")[0];
				end_time = time_range.split("-")[1];
			}
			param.add(new BasicNameValuePair("startTime", start_time));
			param.add(new BasicNameValuePair("endTime", end_time));
			String result = HttpUtil.doPostWithSign(url, param, mContext);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// A null or "0" from the helper is treated as a failed request. Otherwise the reply
			// must be JSON with code "0" on success and a msg to show on failure; a parse error is
			// only printed.
			if (!"0".equals(result) && result!=null) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("code").equals("0")) {
						// In edit mode the entry at index is changed in place; in add mode a new
						// entry with the server id is appended. Either way the caller gets
						// RESULT_OK and can refresh its list from UserConfig.
						if("0".equals(type)){
							showToastMsg("修改成功");
							EduExpEntity entity = user.eduExp.get(index);
							entity.setSchoolName(school_name.getText().toString());
							entity.setSubjectName(major_name.getText().toString());
							entity.setDegreeId(edu_background.getTag().toString());
							entity.setDegreeName(edu_background.getText().toString());
							entity.setStart_time(start_time);
							entity.setEnd_time(end_time);
						}else{
							showToastMsg("保存成功");
							JSONObject obj = object.getJSONObject("data");
							EduExpEntity entity = new EduExpEntity();
							entity.setId(obj.getString("id"));
							entity.setSchoolName(school_name.getText().toString());
							entity.setSubjectName(major_name.getText().toString());
							entity.setDegreeId(edu_background.getTag().toString());
							entity.setDegreeName(edu_background.getText().toString());
							entity.setStart_time(start_time);
							entity.setEnd_time(end_time);
							user.eduExp.add(entity);
						}
						setResult(RESULT_OK);
						finish();
					}else{
						showToastMsg(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
			}
		}
	}
	/**
	 * Posts the entry id with userId, and removes the local entry only after the server reports
	 * code "0".
	 */
	class DeleteTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			showProgressDialog(mContext, "删除中..");
		}

		@Override
		protected String doInBackground(Void... arg0) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			String url = "http://boss.example/education/deleteMyEducation.do";
			param.add(new BasicNameValuePair("id", eduExpId));
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
					.readInfomation(mContext, 2)));
			String result = HttpUtil.doPostWithSign(url, param, mContext);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!"0".equals(result) && result!=null) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("code").equals("0")) {
						// Removing by the same index that was used for prefilling keeps
						// user.eduExp in step with the server's records.
						user.eduExp.remove(index);
						showToastMsg("删除成功");
						setResult(RESULT_OK);
						finish();
					}else{
						showToastMsg(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
			}
		}
	}
}
