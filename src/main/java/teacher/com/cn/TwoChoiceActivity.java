/*
 * Lets a logged-in user pick between the personal-resume side and the company side, or log out.
 * When online, onCreate fetches both completion percentages from the server unless both stored
 * values already read "100", and saves them under preference keys 22 and 23. Picking a side logs
 * into the chat SDK with that side's stored username. It then opens that side's basic-data form if
 * its percentage is not "100", or else its main screen, writing the choice to key 5. Logout clears
 * account keys, asks the server to drop the device token, logs out of chat and returns to
 * HomeActivity.
 */
package teacher.com.cn;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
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
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.common.chat.User;
import teacher.com.cn.common.chat.UserDao;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.company.CompanyBasicDataActivty;
import teacher.com.cn.company.CompanyMainActivity;
import teacher.com.cn.user.activity.MainActivity;
import teacher.com.cn.user.activity.NewBasicDataActivity;

/**
 * 个人简历版与企业版选择界面
 *
 */
public class TwoChoiceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * 个人简历版
	 */
	private LinearLayout version_person;
	
	/**
	 * 企业版
	 */
	private LinearLayout version_company;
	
	/**
	 * 退出登录
	 */
	private TextView btn_loyout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_choice_ui);
		mContext = this;
		initView();
		// When offline nothing is fetched, so toUser and toCompany route on whatever percentages
		// are already stored.
		if(AppManager.isNetworkConnected(mContext)){
			// If either side is below "100", both values are refreshed. The request is skipped
			// only when both read "100".
			if(!"100".equals(SharedPreferencesKeeper.readInfomation(mContext, 22)) || 
					!"100".equals(SharedPreferencesKeeper.readInfomation(mContext, 23))){
				new getDataTask().execute();
			}
		}
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		version_person = (LinearLayout) findViewById(R.id.version_person);
		version_company = (LinearLayout) findViewById(R.id.version_company);
		btn_loyout = (TextView) findViewById(R.id.btn_loyout);
		version_person.setOnClickListener(this);
		version_company.setOnClickListener(this);
		btn_loyout.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_person:
			//进入个人简历版
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					toUser();
				}
			}, 300);
			break;
		case R.id.version_company:
			//进入企业版
			toCompany();
			break;
		case R.id.btn_loyout:
			//退出当前账号状态
			logout();
			break;
		}
	}

	private void logout() {
		final String userId = SharedPreferencesKeeper.readInfomation(mContext, 2); // read before it is cleared below
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				String url = "http://boss.app.example/send/deleteSendDeviceToken.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", userId));
				param.add(new BasicNameValuePair("deviceToken", SharedPreferencesKeeper.readInfomation(mContext, 14)));
				param.add(new BasicNameValuePair("platForm", "1"));
				// onPostExecute treats the string "0" as no usable reply and otherwise only parses
				// it.
				String result = HttpUtil.doPostWithSign(url, param, mContext);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if(!"0".equals(result)){
					try {
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}.execute();
		// These writes run right after execute() without waiting for the request. The request
		// still sends the userId captured above, and the device token in key 14 is not among the
		// keys cleared here.
		SharedPreferencesKeeper.writeInfomation(mContext, 3, "-1");
		SharedPreferencesKeeper.writeInfomation(mContext, 2, "");
		SharedPreferencesKeeper.writeInfomation(mContext, 8, "");
		SharedPreferencesKeeper.writeInfomation(mContext, 10, "");
		SharedPreferencesKeeper.writeInfomation(mContext, 13, "");
		
		/**
		 * 退出登录
		 */
		EMChatManager.getInstance().logout();
		/**
		 * 返回首页
		 */
		startActivity(new Intent(mContext, HomeActivity.class));
		// Finishing keeps Back on the home screen from reopening this chooser.
		finish();
	}

	//跳转到企业版界面
	private void toCompany() {
		String user = SharedPreferencesKeeper.readInfomation(mContext, 16);
		// login() is asynchronous, so the screen switch below does not wait for the chat login. A
		// failed login only shows a toast.
		login(user);
		//资料未完善时跳转到企业版的基本资料填写界面
		if(!"100".equals(SharedPreferencesKeeper.readInfomation(mContext, 23))){
			Intent intent = new Intent(mContext, CompanyBasicDataActivty.class);
			// A stored "0" passes type 0 to the form, and any other value below "100", including
			// empty, passes type 1. This screen stays open beneath the form, so leaving the form
			// lands here again.
			if("0".equals(SharedPreferencesKeeper.readInfomation(mContext, 23))){
				intent.putExtra("type", 0);
			}else{
				intent.putExtra("type", 1);
			}
			startActivity(intent);
		}else{
			
			if(SharedPreferencesKeeper.readInfomation(mContext, 5).equals("0")){
				SharedPreferencesKeeper.writeInfomation(mContext, 5, "2");
				startActivity(new Intent(mContext,
						CompanyMainActivity.class));
			}else{ // "1" or "2": nothing is open beneath this screen
				SharedPreferencesKeeper.writeInfomation(mContext, 5, "2");
				startActivity(new Intent(mContext,
						CompanyMainActivity.class));
			}
			// Only the main-screen path finishes this activity.
			finish();
		}
	}

	//跳转到个人简历的界面
	private void toUser() {
		String user = SharedPreferencesKeeper.readInfomation(mContext, 15);
		login(user);
		//资料未完善时跳转到个人简历的基本资料填写界面
		if(!"100".equals(SharedPreferencesKeeper.readInfomation(mContext, 22))){
			Intent intent = new Intent(mContext, NewBasicDataActivity.class);
			startActivity(intent);
		}else{
			SharedPreferencesKeeper.writeInfomation(mContext, 5, "1");
			startActivity(new Intent(mContext, MainActivity.class));
			finish();
		}
	}
	
	// 以下是登陆
	/**
	 * 登陆
	 * 
	 * @param username
	 */
	public void login(final String username) {
		// Checks run in order: network, then username, then password. The first failure shows a
		// toast and returns before the SDK call.
		final String password = "YOUR_CHAT_PASSWORD";
		if (!CommonUtils.isNetWorkConnected(TwoChoiceActivity.this)) {
			Toast.makeText(TwoChoiceActivity.this, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(TwoChoiceActivity.this, R.string.User_name_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(TwoChoiceActivity.this, R.string.Password_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Groups and conversations are loaded before the default contacts are built. If
				// any of these throws, the app-level logout runs on the UI thread and the method
				// returns before the nickname update.
				WuerbaApplication.getInstance().setUserName(username);
				WuerbaApplication.getInstance().setPassword(password);
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 处理好友和群组
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，退出登录
					runOnUiThread(new Runnable() {
						public void run() {
							WuerbaApplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, 1).show();
						}
					});
					return;
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						WuerbaApplication.currentUserNick.trim());
				// A failed nickname update is only logged and does not undo the login.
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
						// The SDK's error message is appended to the localized failure text.
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 初始化默认的联系人条目并保存
	 */
	private void initializeContacts() {
		// 添加“新朋友”
		Map<String, User> userlist = new HashMap<String, User>();
		// Two fixed entries are keyed by their usernames. The map replaces the in-memory contact
		// list, and the same entries are then saved to the database.
		User newFriends = new User();
		newFriends.setUsername(UIHelper.NEW_FRIENDS_USERNAME);
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put(UIHelper.NEW_FRIENDS_USERNAME, newFriends);
		//添加“Robot”
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername(UIHelper.CHAT_ROBOT);
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put(UIHelper.CHAT_ROBOT, robotUser);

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
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;

		// Back is consumed above, so the three choices are the only way off this screen.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取个人简历与企业资料的完成度
	 *
	 */
	class getDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog is hidden in onPostExecute whatever the outcome.
			showProgressDialog(mContext, "加载中..");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://boss.app.example/user/getStatFulfillPer.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(mContext, 2)));
			String result = HttpUtil.doPost(url,param, mContext);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// For example, data {"resumePer":80,"companyPer":100} stores "80" and "100". toUser
			// would then open the resume form, while toCompany opens CompanyMainActivity.
			if(!"0".equals(result)){
				try {
					JSONObject obj = new JSONObject(result);
					if(obj.getInt("code") == 0){
						JSONObject object = obj.getJSONObject("data");
						SharedPreferencesKeeper.writeInfomation(mContext, 22, object.getInt("resumePer")+"");
						SharedPreferencesKeeper.writeInfomation(mContext, 23, object.getInt("companyPer")+"");
					}else{
						// A non-zero code shows the server's msg. JSON errors are only printed,
						// and in both cases the stored values stay unchanged.
						showToastMsg(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
