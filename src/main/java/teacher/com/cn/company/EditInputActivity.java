/*
 * Lets the user edit one text value passed in through Intent extras, then either hands it back to
 * the caller or sends it to the server. initData reads "type" to choose which of the two edit
 * fields is shown, caps its length at "max" and fills it with "value". onClick checks that the
 * trimmed text is not empty. Types 0 and 2 return the text as the "name" extra; types 1 and 3 post
 * it with saveCompanyData under the parameter name "key", update the CompanyConfig property chosen
 * by "flag" on success, and then return it the same way.
 */
package teacher.com.cn.company;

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
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.user.entity.CompanyConfig;

/**
 * 单行/多行文本编辑页，保存后返回结果或提交单位信息
 */
public class EditInputActivity extends BaseActivity implements
		View.OnClickListener {

	/** 返回 */
	private Button comm_top_bar_left_btn;
	/** 保存 */
	private Button save;
	/**title*/
	private TextView comm_top_bar_mid_text;
	/**
	 * Shown only for types 0 and 1, while resume_name2 is shown only for types 2 and 3; both
	 * watchers write to the same counter, which is fine because only one field is visible.
	 */
	private EditText resume_name;
	private EditText resume_name2;
	private Context context;
	private CompanyConfig config;
	/** 文本显示长度 */
	private TextView text_num;
	private TextView max;
	/**
	 * Types 0 and 2 return the text straight to the caller; types 1 and 3 post it to the server
	 * first.
	 */
	private int type = 0;
	/**
	 * key is the request parameter name used for the server update, value is the original text
	 * used to skip saves that change nothing, and mid_txt is the title that also prefixes the
	 * empty-field toast.
	 */
	private String key = "" , value = "",mid_txt = "";
	/**
	 * Picks which CompanyConfig property is updated after a successful post; only 1 to 8 are
	 * handled, and any other value updates nothing but still returns the result.
	 */
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_resume_name_ui);
		config = CompanyConfig.getInstance();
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
		
		resume_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts untrimmed characters, so surrounding spaces count here even though save
				// trims them; the LengthFilter keeps this at or below max.
				text_num.setText(resume_name.getText().toString().length()+"");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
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
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});

	}
	
	private void initData() {
		// Extras are read in order, and any exception is swallowed, which leaves the remaining
		// setup steps unapplied.
		try {
			type = getIntent().getIntExtra("type", 0);
			mid_txt = getIntent().getStringExtra("mid_txt");
			comm_top_bar_mid_text.setText(mid_txt);
			
			// Defaults to 0 when absent, and a LengthFilter of 0 rejects all typing; with max 20
			// the counter reads, for example, "5" beside "/20".
			int max_num = getIntent().getIntExtra("max", 0);
			value = getIntent().getStringExtra("value");
			text_num.setText(value.length()+"");
			max.setText("/"+max_num);
			// Types 1 and 3 also read key and flag, which are needed only by the server path;
			// other types leave both fields as the layout defines them.
			switch (type) {
			case 0:
				resume_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_num) });
				resume_name.setText(value);
				resume_name.setVisibility(View.VISIBLE);
				resume_name2.setVisibility(View.GONE);
				break;
			case 1:
				resume_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_num) });
				resume_name.setText(value);
				resume_name.setVisibility(View.VISIBLE);
				resume_name2.setVisibility(View.GONE);
				key = getIntent().getStringExtra("key");
				flag = getIntent().getIntExtra("flag", 0);
				break;
			case 2:
				resume_name2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_num) });
				resume_name2.setText(value);
				resume_name.setVisibility(View.GONE);
				resume_name2.setVisibility(View.VISIBLE);
				
				break;
				
			case 3:
				resume_name2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_num) });
				resume_name2.setText(value);
				resume_name.setVisibility(View.GONE);
				resume_name2.setVisibility(View.VISIBLE);
				key = getIntent().getStringExtra("key");
				flag = getIntent().getIntExtra("flag", 0);
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save:
			switch (type) {
			case 0:
				// Trimmed empty input shows "<title> 不能为空" and keeps the screen open.
				if("".equals(resume_name.getText().toString().trim())){
					showToastMsg(mid_txt+"不能为空");
				}else {
					Intent intent = new Intent();
					// The caller reads the trimmed text from the "name" extra when the result is
					// RESULT_OK.
					intent.putExtra("name", resume_name.getText().toString().trim());
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
				
			case 1:
				if("".equals(resume_name.getText().toString().trim())){
					showToastMsg(mid_txt+"不能为空");
				}else {
					// Unchanged text finishes without calling setResult, so the caller gets the
					// default RESULT_CANCELED and no request is sent.
					if(value.equals(resume_name.getText().toString().trim())){
						finish();
					}else {
						saveCompanyData(resume_name.getText().toString().trim());
					}
				} 
				break;
				
			case 2:
				if("".equals(resume_name2.getText().toString().trim())){
					showToastMsg(mid_txt+"不能为空");
				}else {
					Intent intent = new Intent();
					intent.putExtra("name", resume_name2.getText().toString().trim());
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
				
			case 3:
				if("".equals(resume_name2.getText().toString().trim())){
					showToastMsg(mid_txt+"不能为空");
				}else {
					if(value.equals(resume_name2.getText().toString().trim())){
						finish();
					}else {
						saveCompanyData(resume_name2.getText().toString().trim());
					}
				} 
				break;
				
			default:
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
	 * Posts the edited value on a background thread, then updates local state and closes the
	 * screen on the main thread in onPostExecute.
	 */
	private void saveCompanyData(final String content) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String url = "http://boss.jobsite.example/company/updateMyCompany.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// The second parameter uses the name from the "key" extra, so a single endpoint
				// updates whichever field the caller chose.
				param.add(new BasicNameValuePair("userId",
						SharedPreferencesKeeper.readInfomation(context, 2)));
				param.add(new BasicNameValuePair(key,content));
				String result = HttpUtil
						.doPostWithSign(url, param, context);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// HttpUtil returning "0" counts as a failed request and only shows a busy toast;
				// any other result is parsed as JSON.
				if (!"0".equals(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						// A code of "0" is success; the cached CompanyConfig singleton is updated
						// so other screens see the new value, and flags 7 and 8 also persist it to
						// SharedPreferences.
						if (obj.getString("code").equals("0")) {
							switch (flag) {
							case 1:
								config.setCom_simple_name(content);
								break;
							case 2:
								config.setHold_post(content);
								break;
							case 3:
								config.setCom_web(content);
								break;
							case 4:
								config.setCom_full_name(content);
								break;
							case 5:
								config.setCom_address(content);
								break;
							case 6:
								config.setCom_shortIntro(content);
								break;
							case 7:
								config.setWechat(content);
								SharedPreferencesKeeper.writeInfomation(context, 19, content);
								break;
							case 8:
								config.setUser_name(content);
								SharedPreferencesKeeper.writeInfomation(context, 10, content);
								break;
							}
							showToastMsg("修改成功");
							Intent intent = new Intent();
							intent.putExtra("name", content);
							setResult(RESULT_OK, intent);
							finish();
						}else {
							// On a server-side error the message is shown and the screen stays
							// open, so the user can retry.
							showToastMsg(obj.getString("msg"));
						}
					} catch (JSONException e) {
						// A malformed response is only logged, with no toast, and the screen stays
						// open.
						e.printStackTrace();
					}
				} else {
					ToastDialog.showToast(context,"系统繁忙，稍后再试");
				}
			}
		}.execute();
	}

}
