/*
 * Lets the user pick between a personal and a company section after login, routing each choice by
 * completion values kept in SharedPreferencesKeeper. On create, when the network is up and either
 * value under keys 22 or 23 is not "100", getDataTask refreshes both from the server. Each choice
 * first logs into the chat server with the name stored under key 15 or 16, then either opens the
 * matching basic-data screen or, when that value is "100", the matching main screen, recording the
 * section under key 5. The back key is consumed.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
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
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.chat.User;
import teacher.com.cn.common.chat.UserDao;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.company.CompanyBasicDataActivty;
import teacher.com.cn.company.CompanyMainActivity;

/**
 * Keys 22 and 23 hold completion values as strings, and key 5 records which main screen is active
 * ("1" personal, "2" company, "0" neither).
 */
public class NewChoiceActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private LinearLayout version_company;
	private LinearLayout version_person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_choice);		
		// 初始化
		mContext = this;
		initView();
		if (AppManager.isNetworkConnected(mContext)) {
			// The refresh is skipped only when both values already read "100"; without a network
			// the stored values are used as they are.
			if (!"100".equals(SharedPreferencesKeeper.readInfomation(mContext, 22))||!"100".equals(SharedPreferencesKeeper.readInfomation(mContext, 23))) {
				new getDataTask().execute();
			}
		}
	}

	private void initView() {
		version_person = (LinearLayout) findViewById(R.id.version_person);
		version_company = (LinearLayout) findViewById(R.id.version_company);
		
		version_person.setOnClickListener(this);
		version_company.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_person:
			login(SharedPreferencesKeeper.readInfomation(mContext, 15));
			// Any value other than "100" sends the user to fill in personal data: "0" opens it as
			// type 0, any other value as type 1.
			if (!"100".equals(SharedPreferencesKeeper.readInfomation(mContext, 22))) {
				Intent intent = new Intent(mContext, NewBasicDataActivity.class);
				if ("0".equals(SharedPreferencesKeeper.readInfomation(mContext, 22))) {
					intent.putExtra("type", 0);
				} else {
					intent.putExtra("type", 1);
				}
				startActivity(intent);
			} else {
				// Only values "0" and "2" open MainActivity; when key 5 already reads "1" this
				// screen simply finishes.
				if (SharedPreferencesKeeper.readInfomation(mContext, 5).equals("0")) {// 进入个人中心
					SharedPreferencesKeeper.writeInfomation(mContext, 5, "1");
					Intent intent1 = new Intent(mContext, MainActivity.class);
					startActivity(intent1);
				} else if (SharedPreferencesKeeper.readInfomation(
						mContext, 5).equals("2")) {
					SharedPreferencesKeeper.writeInfomation(mContext, 5, "1");
					Intent intent3 = new Intent(mContext, MainActivity.class);
					startActivity(intent3);
				}
				finish();
			}
			
			break;
		case R.id.version_company:
			toCompany();
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	
	}

	/**
	 * Mirrors the personal path for the company section, using the name under key 16 and the value
	 * under key 23.
	 */
	private void toCompany() {
		login(SharedPreferencesKeeper.readInfomation(mContext, 16));
		if (SharedPreferencesKeeper.readInfomation(mContext, 23).equals("100")) {
			if (SharedPreferencesKeeper.readInfomation(mContext, 5).equals("0")) {// 进入企业中心
				SharedPreferencesKeeper.writeInfomation(mContext, 5, "2");
				Intent intent2 = new Intent(mContext, CompanyMainActivity.class);
				startActivity(intent2);
			} else if (SharedPreferencesKeeper.readInfomation(
					mContext, 5).equals("1")) {
				// Coming from the personal section ("1"), its settings and main screens are closed
				// first so that only the company main screen remains.
				AppManager.getAppManager().finishActivity(SettingActivity.class);
				AppManager.getAppManager().finishActivity(MainActivity.class);
				SharedPreferencesKeeper.writeInfomation(mContext, 5, "2");
				Intent intent3 = new Intent(mContext, CompanyMainActivity.class);
				startActivity(intent3);
			}
			// This screen is closed through AppManager whenever the company value reads "100",
			// even when key 5 held a value other than "0" or "1".
			AppManager.getAppManager().finishActivity(NewChoiceActivity.class);
		} else {
			Intent intent = new Intent(mContext, CompanyBasicDataActivty.class);
			if ("0".equals(SharedPreferencesKeeper.readInfomation(mContext, 23))) {
				intent.putExtra("type", 0);
			} else {
				intent.putExtra("type", 1);
			}
			// fromNew tells the company data screen it was opened from this chooser.
			intent.putExtra("fromNew", 1);
			startActivity(intent);
		}
		
	}

	/**
	 * Fetches the user's base info and opens NewBasicDataActivity as type 0 when data is null, or
	 * type 1 otherwise.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(mContext,"加载中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.example/resume/getUserBaseInfo.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(mContext, 2)));
			String queryResult = HttpUtil.doPost(url, param, mContext);
			return queryResult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					if ("0".equals(code)) {
						Intent intent = new Intent(mContext, NewBasicDataActivity.class);
						// getString renders a JSON null as the text "null", which is how a missing
						// profile is detected.
						if (object.getString("data").equals("null")) {
							intent.putExtra("type", 0);
						} else {
							intent.putExtra("type", 1);
						}
						startActivity(intent);
					} else {
						ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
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

	/**
	 * Checks network and name before calling the chat SDK; on any failed check it shows a toast
	 * and returns without logging in.
	 */
	public void login(String username) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty("123456")) {
			Toast.makeText(this, R.string.Password_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(username, "123456", new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				WuerbaApplication.getInstance().setUserName(username);
				WuerbaApplication.getInstance().setPassword("123456");

				// Groups, conversations and contacts must load before the session is usable; any
				// failure logs out and reports the failure.
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 处理好友和群组
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，退出登录并提示
					runOnUiThread(new Runnable() {
						public void run() {
							
							WuerbaApplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(),
									R.string.login_failure_failed,
									Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance()
						.updateCurrentUserNick(
								WuerbaApplication.currentUserNick.trim());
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

						Toast.makeText(
								getApplicationContext(),
								getString(R.string.Login_failed) + message,
								Toast.LENGTH_SHORT).show();

					}
				});
			}
		});
	}
	
	
	/**
	 * Builds the two fixed entries, the notification item and the robot item, keyed by their
	 * usernames, then stores them both in memory on the application and in the database.
	 */
	private void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"Robot"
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Reads the completion values for the user under key 2 and stores them for later routing.
	 */
	class getDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(mContext,"加载中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://api.example/user/getStatFulfillPer.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(mContext, 2)));
			String queryResult = HttpUtil.doPost(url, param, mContext);
			return queryResult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (! "0".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("code") == 0) {
						JSONObject object = obj.getJSONObject("data");
						// The integers are stored as strings, for example 100 becomes "100",
						// matching the string comparisons in onCreate and onClick.
						SharedPreferencesKeeper.writeInfomation(mContext, 22, object.getInt("resumePer")+"");
						SharedPreferencesKeeper.writeInfomation(mContext, 23, object.getInt("companyPer")+"");
					} else {
						// A non-zero code shows the server's msg and leaves the stored values
						// unchanged; a raw "0" result is ignored silently.
						showToastMsg(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
