/*
 * Logs the user in again with the mobile number and password passed in the intent, then shows a
 * screen whose only action leads to TwoChoiceActivity. The HTTP login runs in an AsyncTask. On
 * success it writes the returned profile fields to numbered SharedPreferencesKeeper keys. Key 5
 * then selects which stored chat account is used for the chat login. A successful chat login loads
 * groups and conversations and seeds the local contact list. getExtra has to run before login,
 * because the background request reads the fields it fills.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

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

/**
 * 	交换用户显示
 */

public class ExchangeSuccessActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	
	private String mobile, password;
	
	private TextView next;
	
	private Button comm_top_bar_left_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_success);
		mContext = this;
		// login starts before initView, so the progress dialog is already up while the views are
		// still being bound.
		getExtra();
		login();
		initView();
	}

	private void getExtra() {
		mobile = getIntent().getStringExtra("mobile");
		password = getIntent().getStringExtra("password");
		
	}

	private void initView() {
		
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setVisibility(View.GONE);
		
		next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// TwoChoiceActivity is opened with type 1, and this screen finishes so that back does
			// not return here.
			Intent intent = new Intent(mContext, TwoChoiceActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			finish();
			break;
			
		default:
			break;
		}
		
	}

	private void login() {

		showProgressDialog(mContext, "正在登录");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Besides the credentials, the request sends the value stored under key 14 and a
				// fixed platForm of "1". The string HttpUtil.doPost returns is handed to
				// onPostExecute on the main thread.
				String url = "http://server.example/user/userLogin.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("mobile", mobile));
				param.add(new BasicNameValuePair("password", password));
				param.add(new BasicNameValuePair("deviceToken", SharedPreferencesKeeper.readInfomation(mContext, 14)));
				param.add(new BasicNameValuePair("platForm", "1"));
				return HttpUtil.doPost(url, param, mContext);
			}

			@Override
			protected void onPostExecute(String result) {
				hideProgressDialog();
				// A result of "0" counts as a failed request and gets the generic failure toast.
				// Any other result must be JSON whose code is 0 for success; any other code shows
				// the server's msg.
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 0) {
							JSONObject data = object.getJSONObject("data");
							// 成功
							SharedPreferencesKeeper.writeInfomation(mContext, 2, data.getInt("userId") + "");
							// 把用户信息保存到本地
							String userName = data.getString("userName");
							// These locals shadow the activity's mobile and password fields, so
							// the values stored below are the server's copy, not the ones from the
							// intent.
							String password = data.getString("password");
							String mobile = data.getString("mobile");
							String userPhoto = data.getString("userPhoto");
							// org.json returns the text "null" for a JSON null, so the name is
							// stored only when the server sent a real value. The photo is also
							// skipped when it is empty.
							if (!userName.equals("null")) {
								SharedPreferencesKeeper.writeInfomation(mContext, 10, userName);
							}
							if (!userPhoto.equals("null") && !userPhoto.equals("")) {
								SharedPreferencesKeeper.writeInfomation(mContext, 13, userPhoto);
							}
							SharedPreferencesKeeper.writeInfomation(mContext, 0, mobile);
							SharedPreferencesKeeper.writeInfomation(mContext, 1, password);
							SharedPreferencesKeeper.writeInfomation(mContext, 3, "0");
							SharedPreferencesKeeper.writeInfomation(mContext, 22, data.getString("resumePer"));
							SharedPreferencesKeeper.writeInfomation(mContext, 23, data.getString("companyPer"));
							JSONArray array = data.getJSONArray("easemobList");
							// Each easemob entry with userType 1 is written to key 15 and every
							// other type to key 16. If several entries share a type, the last one
							// overwrites the others.
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								if (obj.getInt("userType") == 1) {
									// 求职用户
									SharedPreferencesKeeper.writeInfomation(mContext, 15, obj.getString("easemobUserName"));
								} else {
									// 招聘用户
									SharedPreferencesKeeper.writeInfomation(mContext, 16, obj.getString("easemobUserName"));
								}
							}
							// 如果用户当前是求职用户，则登录环信服务的时候，请使用求职用户的easemob，否则使用招聘用户的。
							if (SharedPreferencesKeeper.readInfomation(mContext, 5).equals("1")) {
								// 求职用户
								login(SharedPreferencesKeeper.readInfomation(mContext, 15));
							} else if (SharedPreferencesKeeper.readInfomation(mContext, 5).equals("2")) {
								// If key 5 holds neither "1" nor "2", no chat login is attempted,
								// yet the HTTP login below still closes HomeActivity.
								login(SharedPreferencesKeeper.readInfomation(mContext, 16));
							}
							// HomeActivity is closed whether or not a chat login was started,
							// while this screen stays open until next is tapped.
							AppManager.getAppManager().finishActivity(HomeActivity.class);
						} else {
							ToastDialog.showToast(mContext, object.getString("msg"));
						}
					} catch (JSONException e) {
						// A malformed response is only printed. The dialog is already hidden and
						// no toast is shown.
						e.printStackTrace();
					}
				} else {
					ToastDialog.showToast(mContext, getString(R.string.app_get_fail));
				}
			}

		}.execute();
	}

	/**
	 * 登陆
	 */
	public void login(String username) {
		// The checks run in order: network, then username, then password. Each failure shows a
		// toast and returns without contacting the chat server.
		if (!CommonUtils.isNetWorkConnected(ExchangeSuccessActivity.this)) {
			Toast.makeText(ExchangeSuccessActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(username)) {
			Toast.makeText(ExchangeSuccessActivity.this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		String password = "<easemob-password>";
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(ExchangeSuccessActivity.this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(username, password, new EMCallBack() {

			// On success the name and password are kept in the application object before groups,
			// conversations and default contacts are loaded. If any of that throws, the app logs
			// out of chat, shows a failure toast and returns, skipping the nickname update.
			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				WuerbaApplication.getInstance().setUserName(username);
				WuerbaApplication.getInstance().setPassword("<easemob-password>");
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();

					// 取好友或者群聊失败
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
				// A failed nickname update is only logged and does not undo the login.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The SDK's error message is appended to the localized failure text.
						Toast.makeText(getApplicationContext(), ExchangeSuccessActivity.this.getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 初始化联系人列表："申请与通知"和"聊天机器人"，存入内存和db
	 */
	private void initializeContacts() {
		// Builds two fixed entries keyed by their usernames, "item_new_friends" and "item_robots".
		// The same set goes to the application's contact list in memory and, as a list, to the
		// database through UserDao.
		Map<String, User> userlist = new HashMap<String, User>();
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
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		WuerbaApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}
}
