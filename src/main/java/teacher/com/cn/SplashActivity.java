/*
 * Splash screen that fades in its layout and uses the animation time to start location updates,
 * compare server dictionary versions with stored ones and refresh stale local tables, and add a
 * launcher shortcut on first run. When the fade ends it waits 400 ms and then routes to the guide
 * or to a home screen chosen from stored preference keys. If the stored state calls for it, it
 * first logs into the chat server. The nested AsyncTasks and the location listener all reach
 * preferences, HTTP and the database through the shared context field, so onCreate must set it
 * before any of them run.
 */
package teacher.com.cn;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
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

import teacher.com.cn.common.chat.ChatHXSDKHelper;
import teacher.com.cn.common.chat.User;
import teacher.com.cn.common.chat.UserDao;
import teacher.com.cn.common.db.DBManager;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.company.CompanyMainActivity;
import teacher.com.cn.task.UpdatePosDataTask;
import teacher.com.cn.user.activity.BaiduMapActivity;
import teacher.com.cn.user.activity.MainActivity;
import teacher.com.cn.user.entity.CallingEntity;
import teacher.com.cn.user.entity.CityEntity;

public class SplashActivity extends BaseActivity {
	/**
	 * Assigned in onCreate before the animation, the location client or any task starts. Every
	 * nested task and the location listener read it.
	 */
	private Context context;

	// 百度地图
	// 定位
	LocationClient mLocClient; // 定位客户端
	/**
	 * Built with the activity so that it already exists when initLocation registers it with
	 * mLocClient.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	public BaiduMapActivity.NotifyLister mNotifyer = null; // 地图

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.splash_activity, null);
		setContentView(view);
		context = this;
		// Auto-login is enabled here, before goHome runs, so the chat helper may already report a
		// logged-in session when goHome checks.
		EMChat.getInstance().setAutoLogin(true);

		Animation animation = AnimationUtils
				.loadAnimation(this, R.anim.alpha);
		view.startAnimation(animation);
		// The animation only begins on the next draw pass, so a listener attached after
		// startAnimation still receives onAnimationStart.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// getDataTask runs only when key 3 reads "0" and key 22 or key 23 still reads "0".
				// It refreshes the two keys that goHome later compares against "100", and nothing
				// here waits for it to finish.
				if (SharedPreferencesKeeper.readInfomation(context, 3).equals(
						"0")) {
					if ("0".equals(SharedPreferencesKeeper.readInfomation(
							context, 22))
							|| "0".equals(SharedPreferencesKeeper
									.readInfomation(context, 23))) {
						new getDataTask().execute();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 400 ms after the fade ends, key 4 reading "true" leads to the guide screen and
				// any other value leads to goHome. Both paths finish this activity.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (SharedPreferencesKeeper.readInfomation(
								SplashActivity.this, 4).equals("true")) {
							goGuide();
						} else {
							goHome();
						}
					}
				}, 400);
			}
		});
		// Read before createShortcut writes "false" to key 24. The shortcut broadcast is therefore
		// sent only while the key still reads "true".
		String firstEnter = SharedPreferencesKeeper.readInfomation(this, 24);
		DBManager dbHelper = new DBManager(this);
		dbHelper.openDatabase();
		dbHelper.closeDatabase();
		initLocation();
		// Runs in parallel with the fade. Nothing here cancels it or the refresh tasks it starts,
		// so they can outlive this activity.
		new GetVersionTask().execute();
		if (firstEnter.equals("true")) {

			createShortcut();

		}

	}

	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// Requests GPS, gcj02 coordinates, a repeat scan every 30,000 ms and full address data, so
		// getCity and getAddrStr are filled in the listener.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setScanSpan(1000 * 30); // 设置定时定位的时间间隔。单位：毫秒
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		if (null != mLocClient) {
			// Fixes keep arriving every 30 s until onPause or onDestroy stops the client.
			mLocClient.start();
		}

	}

	// 跳转到引导页
	private void goGuide() {
		Intent intent = new Intent(context, GuideActivity.class);
		intent.putExtra("type", 0);
		this.startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the guide does not return
		// here.
		this.finish();
	}

	/**
	 * 跳转主页
	 */
	private void goHome() {
		// 判断环信是否登录
		if (SharedPreferencesKeeper.readInfomation(context, 3).equals("0")) {
			// An active session only needs its local groups and conversations loaded. Otherwise
			// login uses key 15 when key 5 is "1" and key 16 when it is "2". Login is
			// asynchronous, so the routing below proceeds without waiting.
			if (ChatHXSDKHelper.getInstance().isLogined()) {
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
			} else {
				if (SharedPreferencesKeeper.readInfomation(context, 5).equals(
						"1")) {
					login(SharedPreferencesKeeper.readInfomation(context, 15));
				} else if (SharedPreferencesKeeper.readInfomation(context, 5)
						.equals("2")) {
					login(SharedPreferencesKeeper.readInfomation(context, 16));
				}
			}
		}

		// Key 3 other than "0" leads to HomeActivity. Key 5 "1" with key 22 "100" leads to
		// MainActivity, and key 5 "2" with key 23 "100" leads to CompanyMainActivity, both with
		// type 1. Every other case leads to TwoChoiceActivity. For example, key 3 "0", key 5 "1"
		// and key 22 "60" lead to TwoChoiceActivity.
		if (SharedPreferencesKeeper.readInfomation(this, 3).equals("0")) {

			if (SharedPreferencesKeeper.readInfomation(this, 5).equals("1")) {

				if ("100".equals(SharedPreferencesKeeper.readInfomation(context,
						22))) {
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				} else {
					this.startActivity(new Intent(this,
							TwoChoiceActivity.class));
				}

			} else if (SharedPreferencesKeeper.readInfomation(this, 5).equals(
					"2")) {
				if ("100".equals(SharedPreferencesKeeper.readInfomation(context,
						23))) {

					Intent intent = new Intent(this,
							CompanyMainActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);

				} else {
					this.startActivity(new Intent(this,
							TwoChoiceActivity.class));
				}
			} else {
				this.startActivity(new Intent(this, TwoChoiceActivity.class));
			}

		} else {
			this.startActivity(new Intent(this, HomeActivity.class));
		}
		this.finish();
	}

	@SuppressWarnings("deprecation")
	private void createShortcut() {
		// The wrapped launch intent points back at this splash with MAIN and LAUNCHER, so the
		// shortcut starts the app the same way the launcher icon does.
		Intent it = new Intent();
		it.setClass(this, SplashActivity.class);
		it.setAction(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second copy when a shortcut with this name already
		// exists.
		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.ic_launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);

		sendBroadcast(shortcutIntent);
		// Written right after the broadcast whatever the launcher does with it, so the request
		// goes out at most once unless key 24 is reset.
		SharedPreferencesKeeper.writeInfomation(this, 24, "false");

	}

	/**
	 * 登陆
	 * 
	 * @param username
	 */
	public void login(final String username) {

		// Both early returns only show a toast. goHome has already chosen the next screen
		// regardless.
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
		final String pwd = "123456";
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 登陆环信
		System.currentTimeMillis();
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				WuerbaApplication.getInstance().setUserName(username);
				WuerbaApplication.getInstance().setPassword(pwd);
				// If loading local groups and conversations or saving contacts throws, the session
				// is logged out, a failure toast is shown and the nickname update is skipped.
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 处理好友和群组
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，不让进入主页面
					runOnUiThread(new Runnable() {
						public void run() {
							WuerbaApplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(),
									R.string.login_failure_failed, 1).show();
						}
					});
					return;
				}
				boolean updatenick = EMChatManager.getInstance()
						.updateCurrentUserNick(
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
						// The server's message is appended after the localized login-failed
						// prefix.
						Toast.makeText(getApplicationContext(),getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 处理联系人相关信息
	 */
	private void initializeContacts() {
		// Builds only two fixed placeholder entries, keyed by their usernames: the
		// application-and-notify item and the robot item. They are handed to the application's
		// in-memory contact list and saved through UserDao. No real contacts are fetched here.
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

	/**
	 * Posts with no parameters and treats a result of "0" as a failed request. On success it
	 * compares three server versions with keys 25, 26 and 27 and starts one refresh task for each
	 * version that differs.
	 */
	class GetVersionTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url_getVersion = "http://api.example/dic/getVersionSet.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();

			String result = HttpUtil.doPost(url_getVersion, param, context);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						// With org.json, getString on a JSON null yields "null", so this check
						// catches a null data field.
						if (!"null".equals(object.getString("data"))) {
							JSONObject data = object.getJSONObject("data");
							String jobSortVer = data.getString("jobSortVer");
							String cityVer = data.getString("cityVer");
							String callingVer = data.getString("callingVer");
							// A version is acted on only when it is non-empty, not "null" and
							// different from the stored key. For example, key 26 holding "3" while
							// cityVer is "4" starts UpdateCityDataTask("4").
							if (!"".equals(jobSortVer)
									&& !"null".equals(jobSortVer)) {
								if (!SharedPreferencesKeeper.readInfomation(
										context, 25).equals(jobSortVer)) {
									new UpdatePosDataTask(context, jobSortVer)
											.execute();
								}
							}
							if (!"".equals(cityVer) && !"null".equals(cityVer)) {
								if (!SharedPreferencesKeeper.readInfomation(
										context, 26).equals(cityVer)) {
									new UpdateCityDataTask(cityVer).execute();
								}
							}
							if (!"".equals(callingVer)
									&& !"null".equals(callingVer)) {
								if (!SharedPreferencesKeeper.readInfomation(
										context, 27).equals(callingVer)) {
									new GetCallingTask(callingVer).execute();
								}
							}
						} else {
							ToastDialog.showToast(context, "获取版本信息失败");
						}

					} else {
						ToastDialog.showToast(context,
								object.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(context,
							getString(R.string.xml_parser_failed));
				}
			} else {
				ToastDialog.showToast(context,
						getString(R.string.app_get_fail));
			}
		}

	}

	/**
	 * Downloads the full city list and stores it, then records cityVer in key 26 so the next
	 * launch skips the download.
	 */
	class UpdateCityDataTask extends AsyncTask<Void, Void, String> {
		private String cityVer;

		public UpdateCityDataTask(String cityVer) {
			this.cityVer = cityVer;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			List<NameValuePair> arguments = new ArrayList<NameValuePair>();
			String str = HttpUtil.doPost("http://api.example/dic/getDicCityList.do", arguments, getApplicationContext());
			return str;
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				if (!result.equals("0")) {
					JSONObject obj = new JSONObject(result);
					// The code field is compared here as a string, whereas the other tasks read it
					// with getInt.
					if (obj.getString("code").equals("0")) {
						if (!obj.getString("data").equals("null")) {
							final ArrayList<CityEntity> bis = new ArrayList<CityEntity>();
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								CityEntity bi = new CityEntity();
								bi.setCityId(json.getString("cityId"));
								bi.setCityName(json.getString("cityName"));
								bi.setGrade(json.getInt("iGrade"));
								// An empty supId is stored as "0", giving top-level cities a
								// parent id of "0".
								if (json.getString("supId").equals("")) {
									bi.setSupId("0");
								} else {
									bi.setSupId(json.getString("supId"));
								}
								bis.add(bi);
							}
							// An empty list leaves key 26 unchanged, so the download is retried on
							// the next launch.
							if (bis.size() > 0) {
								final DatabaseService dbs = new DatabaseService(
										getApplicationContext());
								// The database write runs on a plain thread to keep it off the
								// main thread. Key 26 is written at once, without waiting for the
								// save to finish.
								new Thread() {
									public void run() {
										dbs.saveCity(bis);
									}
								}.start();
								SharedPreferencesKeeper.writeInfomation(
										context, 26, cityVer);
							}
						}

					}

				}
			} catch (Exception e) {
				// Any parse or null-result exception is only printed, and the stored version stays
				// as it was.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Replaces the Dic_Callings table with the server list and then records callingVer in key 27.
	 */
	class GetCallingTask extends AsyncTask<Void, Void, String> {
		private String callingVer;

		public GetCallingTask(String callingVer) {
			this.callingVer = callingVer;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String url = "http://api.example/dic/getDicCallingsList.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			String result = HttpUtil.doPost(url, param, context);
			return result;
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			if (!"0".equals(data)) {
				JSONObject object;
				try {
					object = new JSONObject(data);
					if (object.getInt("code") == 0) {

						JSONArray array = object.getJSONArray("data");

						List<CallingEntity> callings = new ArrayList<CallingEntity>();
						CallingEntity e;
						for (int j = 0; j <  array.length(); j++) {
							JSONObject json = array.getJSONObject(j);
							e = new CallingEntity();
							// The numeric id is stored as a decimal string, so 12 becomes "12".
							e.setId(json.getInt("id") + "");
							e.setEngName(json.getString("engName"));
							e.setPName(json.getString("pname"));
							callings.add(e);
						}
						DatabaseService db = new DatabaseService(context);
						// The table is emptied before the insert, so entries removed on the server
						// also disappear locally. Both steps run on the main thread inside
						// onPostExecute.
						db.DeleteTable("Dic_Callings");
						db.saveCalling(callings);
						SharedPreferencesKeeper.writeInfomation(context, 27,
								callingVer);
					} else {
						ToastDialog.showToast(context,
								getString(R.string.xml_parser_failed));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			} else {
				ToastDialog.showToast(context,
						getString(R.string.app_get_fail));
			}
		}

	}

	/**
	 * Sends the user id from key 2. On code 0 it stores resumePer in key 22 and companyPer in key
	 * 23 as decimal strings, which goHome compares against "100".
	 */
	class getDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			String url = "http://api.example/user/getStatFulfillPer.do";

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId",
					SharedPreferencesKeeper.readInfomation(context, 2)));

			String result = HttpUtil.doPost(url, param, context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (!"0".equals(result)) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);

					if (obj.getInt("code") == 0) {
						JSONObject object = obj.getJSONObject("data");
						SharedPreferencesKeeper.writeInfomation(context, 22,
								object.getInt("resumePer") + "");
						SharedPreferencesKeeper.writeInfomation(context, 23,
								object.getInt("companyPer") + "");
					} else {
						// A non-zero code shows the server's msg. JSON errors are only printed.
						showToastMsg(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 定位监听，收到新位置时保存城市和地址信息
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			try {

				// Every 市 character is stripped from the city name before it is looked up in the
				// city table.
				String cityName = location.getCity().replace("市", "");
				String addressString = location.getAddrStr();
				// The city name is set before the database lookup, so if the lookup throws, the
				// new name stays paired with the previous city id and address.
				WuerbaApplication.getInstance().setCityName(cityName);
				DatabaseService db1 = new DatabaseService(context);
				CityEntity entity = db1.getInfoList3(cityName);
				WuerbaApplication.getInstance().setCityId(entity.getCityId());
				WuerbaApplication.getInstance().setAddressString(addressString);

			} catch (Exception e) {
			}

		}

		/**
		 * Point-of-interest results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing in this class restarts the client, so location updates stop once the splash
		// loses focus.
		if (mLocClient != null) {
			mLocClient.stop();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client again in case onPause was skipped. The null check guards against a
		// client that was never created.
		if (mLocClient != null) {

			mLocClient.stop();
		}

	}

}
