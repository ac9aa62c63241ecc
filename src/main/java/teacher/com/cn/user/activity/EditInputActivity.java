/*
 * A reusable screen for editing one text field. The caller passes these Intent extras: a title, a
 * starting value, a length limit, a mode and optional key/flag values. For modes 0–3 the screen
 * shows either the single-line or the multi-line box, with a live character counter against the
 * limit. On save, modes 0 and 2 hand the trimmed text straight back as the "name" result extra.
 * Modes 1 and 3 first post the text to the server under the given key and mirror it into the
 * shared UserConfig, then return the same extra. Both paths reject blank input and, when input is
 * 1, text that fails the name check.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CheckUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.user.entity.UserConfig;

public class EditInputActivity extends BaseActivity implements View.OnClickListener {
	private EditText resume_name;
	private EditText resume_name2;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private int type = 0;//0、1表示单行编辑,2、3表示多行编辑;1和3直接上传后台
	/**
	 * Stays empty unless type is 1 or 3, because only those branches read the "key" extra.
	 */
	private String key = "";//上传时的key
	private Button save;
	private Context context;
	private UserConfig user;
	/**
	 * Compared with the trimmed text on save in modes 1 and 3, so an unchanged value closes the
	 * screen without any request.
	 */
	private String value = "";//原值
	 private TextView text_num;
	 private TextView max;
	 /**
	  * Screen title, also used as the prefix of the "cannot be empty" warning.
	  */
	 private String mid_txt = "";
	 /**
	  * Read only in modes 1 and 3; any other value still uploads but updates no local field.
	  */
	 private int flag = 0;//上传成功后更新的字段 2表示主题描述，3表示姓名,4表示微信
     private  int input = 0;//输入框的类型 0没有验证 1姓名
	/**
	 * initView must run before initData, because initData writes into the views that initView
	 * looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_resume_name_ui);
		user = UserConfig.getInstance();
		context = this;
		initView();
		initData();
	}
	private void initView() {
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
		resume_name = (EditText) findViewById(R.id.resume_name);
		resume_name2 = (EditText) findViewById(R.id.resume_name2);
		text_num = (TextView) findViewById(R.id.text_num);
		max = (TextView) findViewById(R.id.max);
		// Both watchers write into the same counter, and only the visible box is edited, so the
		// counter follows whichever mode is active.
		resume_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				text_num.setText(resume_name.getText().toString().length()+"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		resume_name2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				text_num.setText(resume_name2.getText().toString().length()+"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * The length filter is installed before setText, so an over-long starting value is clipped
	 * too: with max 16, a 20-character value shows 16 characters. Any exception raised while
	 * reading the extras is caught and ignored, so setup simply stops where it failed.
	 */
	private void initData() {
		try {

			type = getIntent().getIntExtra("type", 0);
			mid_txt = getIntent().getStringExtra("mid_txt");

			comm_top_bar_mid_text.setText(mid_txt);

			// Defaults to 0 when the extra is absent, and a LengthFilter of 0 accepts no
			// characters.
			int max_num = getIntent().getIntExtra("max", 0);
			input = getIntent().getIntExtra("input", 0);
			value = getIntent().getStringExtra("value");
			// Shows the starting length at once; the watcher overwrites it when setText below
			// fires.
			text_num.setText(value.length() + "");
			// For example, max 16 shows "/16" beside the counter, giving "16/16" for a full field.
			max.setText("/" + max_num);
			switch (type) {
			case 0:
				resume_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_num)});
				resume_name.setText(value);
				resume_name.setVisibility(View.VISIBLE);
				resume_name2.setVisibility(View.GONE);
				
				break;
			case 1:
				resume_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_num)});
				resume_name.setText(value);
				resume_name.setVisibility(View.VISIBLE);
				resume_name2.setVisibility(View.GONE);
				// Key and flag are read only for the uploading modes; modes 0 and 2 never contact
				// the server.
				key = getIntent().getStringExtra("key");
				flag = getIntent().getIntExtra("flag", 0);
				break;
			case 2:
				resume_name2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_num)});
				resume_name2.setText(value);
				resume_name.setVisibility(View.GONE);
				resume_name2.setVisibility(View.VISIBLE);
				break;
			case 3:
				resume_name2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_num)});
				resume_name2.setText(value);
				resume_name.setVisibility(View.GONE);
				resume_name2.setVisibility(View.VISIBLE);
				key = getIntent().getStringExtra("key");
				flag = getIntent().getIntExtra("flag", 0);
				break;
			default:
				break;
			}
		} catch (Exception ex) {

		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Name validation runs before the mode switch, so it blocks both the returning and the
			// uploading paths.
			if(input == 1){
				if(!CheckUtil.isUserName(resume_name.getText().toString().trim())){
					showToastMsg("对不起，您输入的姓名格式有误");
					return;
				}
			}
			switch (type) {
			case 0:
				// Trimming makes whitespace-only input count as empty.
				if("".equals(resume_name.getText().toString().trim())){
					showToastMsg(mid_txt+"不能为空");
				}else{
					Intent intent = new Intent();
					intent.putExtra("name", resume_name.getText().toString().trim());
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case 1:
				if("".equals(resume_name.getText().toString().trim())){
					showToastMsg(mid_txt+"不能为空");
				}else{
					// Unchanged text finishes without calling setResult, so the caller receives
					// the default RESULT_CANCELED.
					if (value.equals(resume_name.getText().toString().trim())) {
						finish();
					} else {
						saveUserData(resume_name.getText().toString().trim());
					}
				}
				break;
			case 2:
				if("".equals(resume_name2.getText().toString().trim())){
					showToastMsg(mid_txt+"不能为空");
				}else{
					Intent intent = new Intent();
					intent.putExtra("name", resume_name2.getText().toString().trim());
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case 3:
				if("".equals(resume_name2.getText().toString().trim())){
					showToastMsg(mid_txt+"不能为空");
				}else{
					if (value.equals(resume_name2.getText().toString().trim())) {
						finish();
					} else {
						saveUserData(resume_name2.getText().toString().trim());
					}
				}
				break;
			}
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * The signed POST with userId plus the key/content pair runs on a background thread, and the
	 * reply is handled on the UI thread.
	 */
	private void saveUserData(final String content) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String url = "http://boss.example/resume/updateMyResume.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId",
						SharedPreferencesKeeper.readInfomation(context, 2)));
				param.add(new BasicNameValuePair(key, content));
				String result = HttpUtil.doPostWithSign(url, param, context);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// A "0" from the helper is treated as a failed request and shows the busy message.
				// Any other reply is parsed as JSON, where code "0" means success and msg carries
				// the error text. A parse failure is only printed, which leaves the screen open.
				if (!"0".equals(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getString("code").equals("0")) {
							// Flag selects which UserConfig field mirrors the saved text; flags 3
							// and 4 also persist it through SharedPreferencesKeeper.
							switch (flag) {
							case 2:
								user.highLightDes = content;
								break;
							case 3:
								user.name = content;
								SharedPreferencesKeeper.writeInfomation(context, 10, content);
								break;
							case 4:
								user.weixin = content;
								SharedPreferencesKeeper.writeInfomation(context, 19, content);
								break;
							default:
								break;
							}
							showToastMsg("修改成功");
							// Returns the same "name" extra as modes 0 and 2, so callers can
							// handle every mode alike.
							Intent intent = new Intent();
							intent.putExtra("name", content);
							setResult(RESULT_OK, intent);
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
		}.execute();
	}
}
