/*
 * Last step of password recovery: it reads the mobile number from the launching Intent and checks
 * the two password fields. It then sends the reset request in a SaveTask on a background thread
 * and reports the outcome with toasts. RESULT_OK is returned only when the server replies with
 * code 0.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.AutoClearEditText;

public class SetNewPwdActivity extends BaseActivity implements View.OnClickListener {

	private Button comm_top_bar_left_btn, saveBtn;
	/**
	 * Taken from the "mobile" Intent extra and posted unchanged as the account key.
	 */
	private String mobile;
	private AutoClearEditText new_password, new_password_sure;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new);
		mContext = this;
		initView();
	}

	private void initView() {
		mobile = getIntent().getStringExtra("mobile");
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		TextView comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("找回密码");
		new_password = (AutoClearEditText) findViewById(R.id.new_password);
		new_password_sure = (AutoClearEditText) findViewById(R.id.new_password_sure);
		saveBtn = (Button) findViewById(R.id.save);
		saveBtn.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Checks run in order: new password empty, then confirmation empty, then mismatch;
			// only input that passes all three starts a SaveTask.
			if ("".equals(new_password.getText().toString())) {
				ToastDialog.showToast(mContext, "新密码不能为空");
			} else if ("".equals(new_password_sure.getText().toString())) {
				ToastDialog.showToast(mContext, "确认密码不能为空");
			} else if (!new_password.getText().toString()
					.equals(new_password_sure.getText().toString())) {
				ToastDialog.showToast(mContext, "两次输入的密码不同");
			} else {
				new SaveTask().execute();
			}
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		}
	}

	class SaveTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String url = "http://boss.example/user/resetPassword.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mobile", mobile));
			param.add(new BasicNameValuePair("newPassword", new_password
					.getText().toString()));
			param.add(new BasicNameValuePair("confirmPassword",
					new_password_sure.getText().toString()));
			return HttpUtil.doPostWithSign(url, param, mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The string "0" from HttpUtil marks a failed request; otherwise the body is JSON
			// whose "code" 0 means success and whose "msg" is shown on refusal.
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						ToastDialog.showToast(mContext, "密码修改成功");
						setResult(RESULT_OK);
						finish();
					} else {
						ToastDialog.showToast(mContext,
								object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON, or that lacks "code" or "msg", ends here
					// with the parse-failure toast.
					ToastDialog.showToast(mContext,
							getString(R.string.xml_parser_failed));
				}
			} else {
				ToastDialog.showToast(mContext, getString(R.string.app_get_fail));
			}
		}
	}
}
