/*
 * Signs a user in and routes them to a screen. A phone-number login posts the credentials off the
 * UI thread and saves the returned profile fields into numbered SharedPreferencesKeeper slots. It
 * then opens a screen chosen from the stored role and completion values, and logs into the chat
 * server with that role's chat account. An account containing "@" goes through toExchange instead,
 * which opens EmailToMobileActivity for a result; an OK result closes this screen. A successful
 * chat login loads groups and conversations and saves two fixed contact entries to memory and the
 * database.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.chat.User;
import teacher.com.cn.common.chat.UserDao;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.CustomDialog;
import teacher.com.cn.company.CompanyMainActivity;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	public static final int REQUEST_CODE_SETNICK = 1;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button comm_top_bar_left_btn;

	private Context mContext;
	private Button login_btn;
	private PushAgent mPushAgent;
	private TextView btn_register;
	private TextView forget_psw;
	private TextView comm_top_bar_mid_text;
	/**
	 * Request code for EmailToMobileActivity; onActivityResult matches it to decide whether to
	 * close this screen.
	 */
	private final int REQUST_EXCHANGE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mContext = this;
		// 14: 推送设备号
		String str = SharedPreferencesKeeper.readInfomation(mContext, 14);
		// Only when no push id is stored yet is the push agent started and its registration id
		// saved, so later logins can send it as deviceToken.
		if ("".equals(str)) {
			mPushAgent = PushAgent.getInstance(mContext);
			mPushAgent.onAppStart();
			mPushAgent.enable();
			String device_tokens = mPushAgent.getRegistrationId();
			SharedPreferencesKeeper.writeInfomation(mContext, 14, device_tokens);
		}
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("用户登录");
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		btn_register = (TextView) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		forget_psw = (TextView) findViewById(R.id.forget_psw);
		forget_psw.setOnClickListener(this);

		// 如果用户名改变，清空密码
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every change to the username, including the programmatic setText below.
				passwordEditText.setText(null);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// 0: 登录账号, 1: 密码
		if (!SharedPreferencesKeeper.readInfomation(mContext, 0).equals("")) {
			// Order matters: the username must be restored before the password, because the
			// watcher above clears the password field on this setText.
			usernameEditText.setText(SharedPreferencesKeeper.readInfomation(mContext, 0));
		}
		if (!SharedPreferencesKeeper.readInfomation(mContext, 1).equals("")) {
			passwordEditText.setText(SharedPreferencesKeeper.readInfomation(mContext, 1));
		}
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.forget_psw:
			Intent intent = new Intent(mContext, RetrievePwdActivity.class);
			intent.putExtra("mobile", usernameEditText.getText().toString());
			startActivity(intent);
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private void login() {
		// Whitespace-only input counts as empty; any input containing "@" is treated as an email
		// account and skips the progress dialog.
		if (usernameEditText.getText().toString().trim().equals("")) {
			showToastMsg("请输入手机号/邮箱");
		} else if (usernameEditText.getText().toString().contains("@")) { // 邮箱: 旧账号
			toExchange();
		} else {
			showProgressDialog(mContext, "正在登录");
			new AsyncTask<Void, Void, String>() {
				// Posts the typed mobile and password, the push id from slot 14 and platForm "1";
				// the HTTP call runs on the background thread.
				protected String doInBackground(Void... params) {
					String url = "http://api.example/user/userLogin.do";
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("mobile", usernameEditText.getText().toString()));
					param.add(new BasicNameValuePair("password", passwordEditText.getText().toString()));
					param.add(new BasicNameValuePair("deviceToken", SharedPreferencesKeeper.readInfomation(mContext, 14)));
					param.add(new BasicNameValuePair("platForm", "1"));
					String result = HttpUtil.doPost(url, param, mContext);
					return result;
				}

				protected void onPostExecute(String result) {
					// Hidden before any branch, so the dialog closes on success and on every
					// failure path alike.
					hideProgressDialog();
					// A result of "0" from HttpUtil.doPost is treated as a failed request and gets
					// the generic failure dialog below.
					if (!"0".equals(result)) {
						try {
							// A malformed body or missing key throws JSONException, which is only
							// printed, so the user sees no message in that case.
							JSONObject object = new JSONObject(result);
							if (object.getInt("code") == 0) {
								JSONObject data = object.getJSONObject("data");
								// The numeric userId is stored as text by appending an empty
								// string.
								SharedPreferencesKeeper.writeInfomation(mContext, 2, data.getInt("userId") + "");
								String username = data.getString("userName");
								String pass = data.getString("password");
								String mobile = data.getString("mobile");
								String headImgUrl = data.getString("userPhoto");

								// org.json returns a JSON null as the text "null", so such values
								// are skipped and any previously stored name or photo is kept.
								if (!username.equals("null")) {
									SharedPreferencesKeeper.writeInfomation(mContext, 10, username);
								}
								if (!headImgUrl.equals("null") && !headImgUrl.equals("")) {
									SharedPreferencesKeeper.writeInfomation(mContext, 13, headImgUrl);
								}
								SharedPreferencesKeeper.writeInfomation(mContext, 22, data.getString("resumePer"));
								SharedPreferencesKeeper.writeInfomation(mContext, 23, data.getString("companyPer"));
								// The account is saved as typed, while the password slot takes the
								// password value returned by the server.
								SharedPreferencesKeeper.writeInfomation(mContext, 0, usernameEditText.getText().toString());
								SharedPreferencesKeeper.writeInfomation(mContext, 1, pass);
								SharedPreferencesKeeper.writeInfomation(mContext, 3, "0");

								// Each easemobList entry with userType 1 fills slot 15 and any
								// other type fills slot 16; if a type repeats, the last entry
								// wins.
								JSONArray array = data.getJSONArray("easemobList");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									if (obj.getInt("userType") == 1) {
										SharedPreferencesKeeper.writeInfomation(mContext, 15, obj.getString("easemobUserName"));
									} else {
										SharedPreferencesKeeper.writeInfomation(mContext, 16, obj.getString("easemobUserName"));
									}
								}
								// Role in slot 5 picks the completion value: "1" checks resumePer
								// (slot 22), "2" checks companyPer (slot 23). Only exactly "100"
								// opens the main screen. For example, role "2" with companyPer
								// "80" opens TwoChoiceActivity, as does any other role.
								if (SharedPreferencesKeeper.readInfomation(mContext, 5).equals("1")) { // 求职者
									if (!"100".equals(SharedPreferencesKeeper.readInfomation(mContext, 22))) {
										startActivity(new Intent(mContext, TwoChoiceActivity.class));
									} else {
										startActivity(new Intent(mContext, MainActivity.class));
									}
								} else if (SharedPreferencesKeeper.readInfomation(mContext, 5).equals("2")) { // 雇主
									if (!"100".equals(SharedPreferencesKeeper.readInfomation(mContext, 23))) {
										startActivity(new Intent(mContext, TwoChoiceActivity.class));
									} else {
										startActivity(new Intent(mContext, CompanyMainActivity.class));
									}
								} else {
									startActivity(new Intent(mContext, TwoChoiceActivity.class));
								}
								// Chat login uses the chat account matching the same role; when
								// the role is neither "1" nor "2", no chat login is attempted.
								if (SharedPreferencesKeeper.readInfomation(mContext, 5).equals("1")) {
									login(SharedPreferencesKeeper.readInfomation(mContext, 15));
								} else if (SharedPreferencesKeeper.readInfomation(mContext, 5).equals("2")) {
									login(SharedPreferencesKeeper.readInfomation(mContext, 16));
								}
								// Closes HomeActivity and this screen right after starting the
								// next one; the chat login callbacks still run after finish.
								AppManager.getAppManager().finishActivity(HomeActivity.class);
								finish();
							} else {
								// Only a message equal to this exact text gets the two-button
								// dialog offering password recovery; any other server message gets
								// a single-button dialog.
								if ("密码不正确".equals(object.getString("msg"))) {
									final CustomDialog dialog = new CustomDialog(mContext, object.getString("msg"), "找回密码", "知道了", false);
									if (null != dialog && !dialog.isShowing()) {
										dialog.show();
									}
									dialog.setClickListenerInterface(new CustomDialog.ClickListenerInterface() {

										@Override
										public void doConfirm() {
											// Opens recovery prefilled with whatever is currently
											// typed in the account field.
											Intent intent = new Intent(mContext, RetrievePwdActivity.class);
											intent.putExtra("mobile", usernameEditText.getText().toString());
											startActivity(intent);
											if (null != dialog && dialog.isShowing()) {
												dialog.dismiss();
											}
										}

										@Override
										public void doCancel() {
											if (null != dialog && dialog.isShowing()) {
												dialog.dismiss();
											}
										}
									});
								} else {
									CustomDialog dialog = new CustomDialog(mContext, object.getString("msg"), "", "知道了", true);
									if (null != dialog && !dialog.isShowing()) {
										dialog.show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Shown when the request itself failed, i.e. the result was "0".
						CustomDialog dialog = new CustomDialog(mContext, getString(R.string.app_get_fail), "找回密码", "知道了", true);
						if (null != dialog && !dialog.isShowing()) {
							dialog.show();
						}

					}
				}
			}.execute();
		}

	}

	// 旧数据交换
	private void toExchange() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Posts the typed email and password to the old-account endpoint.
				String url = "http://api.example/exchange/oldUserLogin.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("email", usernameEditText.getText().toString()));
				param.add(new BasicNameValuePair("password", passwordEditText.getText().toString()));
				String result = HttpUtil.doPost(url, param, mContext);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Uses the same "0" failure convention as login(). On code 0, the returned uid,
				// mid, email, mobile and password are handed to EmailToMobileActivity, which is
				// started for a result.
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 0) {
							JSONObject data = object.getJSONObject("data");
							String uid = data.getString("uid");
							String mid = data.getString("mid");
							String email = data.getString("email");
							String mobile = data.getString("mobile");
							String password = data.getString("password");
							Intent intent = new Intent(mContext, EmailToMobileActivity.class);
							intent.putExtra("uid", uid);
							intent.putExtra("mid", mid);
							intent.putExtra("email", email);
							intent.putExtra("mobile", mobile);
							intent.putExtra("password", password);
							startActivityForResult(intent, REQUST_EXCHANGE);
						} else {
							// A non-zero code shows the server's msg as a toast.
							ToastDialog.showToast(mContext, object.getString("msg"));
						}
					} catch (JSONException e) {
						// Unlike the phone login path, a parse failure here is also reported to
						// the user.
						e.printStackTrace();
						ToastDialog.showToast(mContext, getString(R.string.xml_parser_failed));
					}
				} else {
					ToastDialog.showToast(mContext, getString(R.string.app_get_fail));
				}
			}
		}.execute();
	}

	/**
	 * 登录聊天服务器
	 * 
	 * @param username 聊天账号
	 */
	public void login(final String username) {
		// Network and account checks run before the SDK call; a failed check only shows a toast
		// and returns.
		if (!CommonUtils.isNetWorkConnected(LoginActivity.this)) {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		final String pwd = "<chat_password>";
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		long start = System.currentTimeMillis();
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {

				// Records the chat account in the application object before loading local data.
				WuerbaApplication.getInstance().setUserName(username);
				WuerbaApplication.getInstance().setPassword("<chat_password>");
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 初始化联系人
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// 加载失败则登出
					runOnUiThread(new Runnable() {
						public void run() {
							WuerbaApplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}

				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(WuerbaApplication.currentUserNick.trim());
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The SDK's error message is appended to the generic failure text.
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 初始化通讯录中的固定条目，存入内存和数据库
	 * 
	 */
	private void initializeContacts() {
		// Holds exactly two fixed entries, keyed by their usernames; the same entries go to the
		// application object and to UserDao.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);

		// 添加"聊天机器人"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		// Only the robot entry gets an explicit empty header.
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		WuerbaApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LoginActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}
	/**
	 * ActivityForResult 回调函数
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the exchange request closes this screen; a cancel leaves the user
		// on the login form to retry.
		if (resultCode==RESULT_OK && requestCode == REQUST_EXCHANGE) {
			finish();
		} 
	}
}
