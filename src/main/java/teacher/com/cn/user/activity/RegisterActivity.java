/*
 * Registers a new account by phone number in three steps. As the user types, an 11-character
 * number is checked with the server, and only a cleared number enables the code button. A code
 * request starts a 60-second countdown on that button, and a successful register chains straight
 * into a login that stores the returned profile and opens TwoChoiceActivity. Each server call runs
 * in an AsyncTask that reads the EditText fields in the background. A body of "0" from HttpUtil
 * counts as a failed request; otherwise the JSON "code" 0 means success and "msg" is shown on
 * error.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.HomeActivity;
import teacher.com.cn.R;
import teacher.com.cn.TwoChoiceActivity;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CheckUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;

public class RegisterActivity extends BaseActivity implements OnClickListener {
	private TextView register_btn, btn_get_code;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text, notice;
	private EditText user_name, psw_view, register_code;
	private ImageView psw_visible;
	/** 标识密码 是否可见 */
	private boolean psw_is_visible = false;
	/**
	 * Set to this activity in onCreate and passed to every HTTP call, preference access and toast,
	 * so none of the tasks may run before onCreate.
	 */
	private Context context;
	/** 友盟api */
	private PushAgent mPushAgent;

	/**
	 * Created on demand by recordTime and set back to null by its own task when the countdown
	 * ends, so the next code request builds a fresh Timer.
	 */
	protected Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_ui);
		context = this;

		// 友盟推送 获取deviceToken
		if ("".equals(SharedPreferencesKeeper.readInfomation(context, 14))) {
			// Runs only while slot 14 holds an empty string; the registration id read below is
			// stored there and later sent by LoginTask as deviceToken, so this setup is skipped
			// once a token is stored.
			mPushAgent = PushAgent.getInstance(context);
			mPushAgent.onAppStart();
			// 设置可以推送通知
			mPushAgent.enable();
			// 获取deviceToken
			String device_tokens = mPushAgent.getRegistrationId();
			SharedPreferencesKeeper.writeInfomation(context, 14, device_tokens);
		}

		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		register_btn = (TextView) findViewById(R.id.register_btn);
		notice = (TextView) findViewById(R.id.notice);
		register_btn.setOnClickListener(this);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(getString(R.string.register_text));
		user_name = (EditText) findViewById(R.id.user_name);
		psw_view = (EditText) findViewById(R.id.psw_view);
		register_code = (EditText) findViewById(R.id.register_code);
		psw_visible = (ImageView) findViewById(R.id.psw_visible);
		psw_visible.setOnClickListener(this);
		btn_get_code = (TextView) findViewById(R.id.btn_get_code);
		btn_get_code.setOnClickListener(this);
		findViewById(R.id.register_letter).setOnClickListener(this);
		// Checked on every edit: exactly 11 characters triggers checkMobile, and any other length
		// hides the notice and disables the code button, so after an edit a code can be requested
		// only once the server clears the number.
		user_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (user_name.getText().toString().length() == 11) {
					checkMobile();

				} else {
					notice.setVisibility(View.INVISIBLE);
					btn_get_code.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			this.finish();
			break;
		case R.id.btn_get_code:// 获取验证码按钮
			toGetCode();
			break;
		case R.id.register_btn:
			toRegister();
			break;
		case R.id.psw_visible:
			// The icon and the transformation method change together, keeping both in step with
			// psw_is_visible.
			psw_is_visible = !psw_is_visible;
			if (psw_is_visible) {
				psw_visible.setImageResource(R.drawable.register_psw_visible);
				psw_view.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				psw_visible.setImageResource(R.drawable.register_psw_invible);
				psw_view.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			break;
		case R.id.register_letter:
			// Opens the agreement page on top; this screen and its input stay in place underneath.
			startActivity(new Intent(context, RegisterProtocolActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("ondestroy");
	}

	/** 获取验证码按钮方法 */
	private void toGetCode() {
		// Checks run in order and stop at the first failure: empty after trimming, then format
		// through CheckUtil.isMobileNO on the untrimmed text, then connectivity; only a number
		// passing all three starts getCodeTask.
		if (user_name.getText().toString().trim().equals("")) {
			showToastMsg("请填入手机号");
		} else if (!CheckUtil.isMobileNO(user_name.getText().toString())) {
			showToastMsg("手机格式不正确");
		} else if (AppManager.isNetworkConnected(context)) {
			new getCodeTask().execute();
		} else {
			showToastMsg(getString(R.string.network_not_connected));
		}
	}

	/** 注册提交按钮方法 */
	private void toRegister() {
		// Same cascade as toGetCode, adding non-empty password and code checks; RegisterTask trims
		// these values again when it sends them.
		if (user_name.getText().toString().trim().equals("")) {
			showToastMsg("请填入手机号");
		} else if (!CheckUtil.isMobileNO(user_name.getText().toString())) {
			showToastMsg("手机格式不正确");
		} else if (psw_view.getText().toString().trim().equals("")) {
			showToastMsg("密码不可以为空");
		} else if (register_code.getText().toString().trim().equals("")) {
			showToastMsg("请输入验证码");
		} else if (AppManager.isNetworkConnected(context)) {
			new RegisterTask().execute();
		} else {
			showToastMsg(getString(R.string.network_not_connected));
		}
	}

	/**
	 * Handles messages on the main thread, so the timer thread posts the seconds here instead of
	 * touching the button. arg1 carries the seconds left; 0 restores the label, re-enables the
	 * button and turns its text blue.
	 */
	Handler countDownHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.arg1 == 0) {// 提示重试，按钮可用
				btn_get_code.setText("获取验证码");
				btn_get_code.setEnabled(true);
				btn_get_code.setTextColor(getResources().getColor(
						R.color.text_blue1));
			} else {
				btn_get_code.setText(msg.arg1 + "s后重试");
			}
		};
	};

	/** 验证码倒计时方法 */
	public void recordTime() {
		// Each call schedules a new task counting from 60; run fires at once and then every 1000
		// ms, pre-decrementing, so it posts 59, 58, … 0. On the next tick secondsLeft becomes -1
		// and the timer is cancelled and cleared, which gives 60 messages over about 59 seconds.
		if (timer == null)
			timer = new Timer();
		TimerTask task = new TimerTask() {
			private int secondsLeft = 60;

			@Override
			public void run() {
				if (--secondsLeft < 0) {
					timer.cancel();
					timer = null;
				} else
					countDownHandler.obtainMessage(0, secondsLeft, 0)
							.sendToTarget();
			}
		};

		timer.schedule(task, 0, 1000);
	}

	/** 检查此手机号是否已被占用 */
	private void checkMobile() {
		// Posts the current text as mobile. The code button is enabled only when the JSON code is
		// 0; otherwise the notice shows the server msg, a parse-failure string or, for a "0" body,
		// a request-failure string, and the button is disabled in each case.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = "http://api.example/user/checkMobileExist.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("mobile", user_name.getText()
						.toString()));
				return HttpUtil.doPost(url, param, context);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!"0".equals(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						if (object.getInt("code") == 0) {
							notice.setVisibility(View.INVISIBLE);
							btn_get_code.setEnabled(true);
						} else {
							notice.setVisibility(View.VISIBLE);
							notice.setText(object.getString("msg"));
							btn_get_code.setEnabled(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						notice.setVisibility(View.VISIBLE);
						notice.setText(getString(R.string.xml_parser_failed));
						btn_get_code.setEnabled(false);
					}
				} else {
					// 提示失败信息
					notice.setVisibility(View.VISIBLE);
					notice.setText(getString(R.string.app_get_fail));
					btn_get_code.setEnabled(false);
				}
			}
		}.execute();
	}

	/** 登录异步方法 */
	class LoginTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(context, "正在登录..");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Sends the trimmed phone and password just registered, the token from slot 14 and
			// platForm fixed at 1; only RegisterTask starts this task, after a successful
			// register.
			String url = "http://api.example/user/userLogin.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mobile", user_name.getText().toString().trim()));
			param.add(new BasicNameValuePair("password", psw_view.getText().toString().trim()));
			param.add(new BasicNameValuePair("deviceToken", SharedPreferencesKeeper.readInfomation(context, 14)));
			param.add(new BasicNameValuePair("platForm", "1"));
			return HttpUtil.doPost(url, param, context);
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						JSONObject data = object.getJSONObject("data");// 内容保存在data里面
						// On success, fills numbered preference slots: 3 gets "0", 2 the userId,
						// 10 the userName with the literal string "null" mapped to empty, 22 and
						// 23 the resumePer and companyPer values, 0 the trimmed phone and 1 the
						// password from the response.
						SharedPreferencesKeeper.writeInfomation(context, 3, "0");
						SharedPreferencesKeeper.writeInfomation(context, 2, data.getString("userId"));// 保存个人信息
						String userName = "";
						if (data.getString("userName").equals("null")) {
							userName = "";
						} else {
							userName = data.getString("userName");
						}
						SharedPreferencesKeeper.writeInfomation(context, 10, userName);
						data.getString("email");
						String password = data.getString("password");
						SharedPreferencesKeeper.writeInfomation(context, 22, data.getString("resumePer"));
						SharedPreferencesKeeper.writeInfomation(context, 23, data.getString("companyPer"));
						data.getString("mobile");
						if (!data.getString("userPhoto").equals("null")) {
							data.getString("userPhoto");
						}
						SharedPreferencesKeeper.writeInfomation(context, 0, user_name.getText().toString().trim());
						SharedPreferencesKeeper.writeInfomation(context, 1, password);// 保存真实密码

						// Entries with userType 1 go to slot 15 and any other type to slot 16; if
						// several entries share a kind, the last one written wins.
						JSONArray array = data.getJSONArray("easemobList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							if (obj.getInt("userType") == 1) {
								SharedPreferencesKeeper.writeInfomation(context, 15, obj.getString("easemobUserName"));
							} else {
								SharedPreferencesKeeper.writeInfomation(context, 16, obj.getString("easemobUserName"));
							}
						}
						showToastMsg("登录成功");
						// Opens TwoChoiceActivity, then asks AppManager to finish HomeActivity and
						// LoginActivity before this screen finishes itself.
						startActivity(new Intent(context,TwoChoiceActivity.class));
						AppManager.getAppManager().finishActivity(HomeActivity.class);
						AppManager.getAppManager().finishActivity(LoginActivity.class);
						RegisterActivity.this.finish();
					} else {
						ToastDialog.showToast(context, object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {// 请求失败
				ToastDialog.showToast(context, getString(R.string.app_get_fail));
			}
		}
	}

	/** 注册提交异步方法 */
	class RegisterTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(context, "正在注册..");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Uses doPostWithSsion like getCodeTask, while checkMobile and LoginTask use doPost.
			String url = "http://api.example/user/userRegister.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mobile", user_name.getText().toString().trim()));
			param.add(new BasicNameValuePair("password", psw_view.getText().toString().trim()));
			param.add(new BasicNameValuePair("securityCode", register_code.getText().toString().trim()));
			return HttpUtil.doPostWithSsion(url, param, context);
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!"0".equals(result)) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						ToastDialog.showToast(context, "注册成功");
						// This screen stays open; LoginTask reads the same phone and password
						// fields, so they must keep their values until it runs.
						new LoginTask().execute();
					} else {
						ToastDialog.showToast(context, object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {// 请求失败
				ToastDialog.showToast(context, getString(R.string.app_get_fail));
			}
		}
	}

	/**获取验证码异步方法*/
	class getCodeTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.example/message/sendMessageTeacher.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("mobile", user_name.getText().toString().trim()));
			return HttpUtil.doPostWithSsion(url, param, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("0")) {
				try {
					JSONObject object = new JSONObject(result);
					// On code 0 the button is disabled and greyed before recordTime starts the
					// countdown, whose last tick re-enables it; any other code shows the server
					// msg and leaves the button unchanged.
					if (object.getInt("code") == 0) {
						showToastMsg("验证码已发送到您的手机");
						btn_get_code.setEnabled(false);
						btn_get_code.setTextColor(getResources().getColor(R.color.text_gray));
						recordTime();
					} else {
						ToastDialog.showToast(context, object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastDialog.showToast(context, getString(R.string.app_get_fail));
			}
		}
	}
}
