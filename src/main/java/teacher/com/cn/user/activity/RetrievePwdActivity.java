/*
 * Lets a user request a verification code for a mobile number and then submit the number and code
 * to the server. On success it opens SetNewPwdActivity, and when that screen returns RESULT_OK it
 * passes RESULT_OK back and closes. getCodeTask posts the trimmed mobile number. When the reply's
 * "code" is 0, it disables the code button and starts recordTime, whose timer drives
 * countDownHandler once per second. SaveTask posts the mobile number untrimmed together with the
 * code. Both tasks treat a raw result of "0" as a failed request.
 */
package teacher.com.cn.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.AutoClearEditText;

public class RetrievePwdActivity extends BaseActivity implements
		View.OnClickListener {
	private final int REQUST_SET_PWD = 1;
	private Context mContext;
	private AutoClearEditText userName;
	private EditText register_code;
	private TextView btn_get_code;
	private Button save;
	private Timer timer;
	/**
	 * Created with the activity on the main thread, so messages sent from the Timer thread are
	 * handled here, where the button may be touched. arg1 carries the seconds left, and 0 restores
	 * the original label and re-enables the button.
	 */
	Handler countDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				btn_get_code.setText("获取验证码");
				btn_get_code.setEnabled(true);
			} else {
				btn_get_code.setText(String.valueOf(msg.arg1) + "s后重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_pwd);
		mContext = this;
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.comm_top_bar_mid_text)).setText("找回密码");
		userName = (AutoClearEditText) findViewById(R.id.username);
		register_code = (EditText) findViewById(R.id.register_code);
		btn_get_code = (TextView) findViewById(R.id.btn_get_code);
		save = (Button) findViewById(R.id.save);

		// Prefills the number from the "mobile" extra of the launching intent.
		userName.setText(getIntent().getStringExtra("mobile"));

		findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.save:
			// Only an empty string is rejected, so a number made only of spaces passes this check.
			if ("".equals(userName.getText().toString())) {
				ToastDialog.showToast(mContext, "手机号不能为空");
				break;
			}
			if ("".equals(register_code.getText().toString())) {
				ToastDialog.showToast(mContext, "验证码不能为空");
				break;
			}

			new SaveTask().execute();
			break;
		case R.id.btn_get_code:
			new getCodeTask().execute();
			break;
		}
	}

	class getCodeTask extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... params) {
			String url = "http://api.example/message/sendPasswordMessageTeacher.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mobile", userName.getText()
					.toString().trim()));
			// Returns the raw response body, which onPostExecute checks against "0" before parsing
			// it as JSON.
			return HttpUtil.doPostWithSsion(url, param, mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("0")) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						showToastMsg("验证码已发送到您的手机");
						
						// The button stays disabled until countDownHandler receives 0 at the end
						// of the countdown.
						btn_get_code.setEnabled(false);
						recordTime();
					} else {
						ToastDialog.showToast(mContext, object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				ToastDialog.showToast(mContext,
						getString(R.string.app_get_fail));

			}

		}

	}

	/**
	 * Reuses the existing timer or creates one, then schedules a task with its own 60-second
	 * counter. The first run at delay 0 takes 60 to 59 and posts 59. After 59 more ticks it posts
	 * 0, which re-enables the button. The next tick reaches -1, cancels the timer and clears the
	 * field, so the next call builds a fresh Timer.
	 */
	private void recordTime() {
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask tt = new TimerTask() {
			private int secondsLeft = 60;

			@Override
			public void run() {
				--secondsLeft;
				if (secondsLeft < 0) {
					timer.cancel();
					timer = null;
				} else {
					// what is 0 and arg1 is the remaining seconds, which the handler reads for the
					// label.
					Message msg = countDownHandler.obtainMessage(0, secondsLeft, 0);
					msg.sendToTarget();
				}
			}
		};
		timer.schedule(tt, 0, 1000);
	}

	class SaveTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String url = "http://api.example/user/checkPassword.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mobile", userName.getText()
					.toString()));
			param.add(new BasicNameValuePair("securityCode", register_code
					.getText().toString()));
			return HttpUtil.doPostWithSsion(url, param, mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Unlike getCodeTask, a reply that fails to parse as JSON also shows a toast here, not
			// just a stack trace.
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						Intent intent = new Intent(mContext,
								SetNewPwdActivity.class);
						intent.putExtra("mobile", userName.getText().toString());
						// The request code lets onActivityResult tell this return apart from
						// others.
						startActivityForResult(intent, REQUST_SET_PWD);
					} else {
						ToastDialog.showToast(mContext, object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(mContext,
							getString(R.string.xml_parser_failed));
				}
			} else {
				ToastDialog.showToast(mContext,
						getString(R.string.app_get_fail));
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the set-password screen is passed on. Any other result leaves this
		// screen open so the user can retry.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUST_SET_PWD) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
}
