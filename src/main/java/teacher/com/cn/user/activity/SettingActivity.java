/*
 * Builds the settings screen and routes every clickable row through one onClick switch that opens
 * another screen, runs an update check or logs out. The logout row is shown only when preference
 * slot 3 holds "0". onResume sets the version label from slot 5 each time the screen returns. The
 * update check swaps the version text for a progress bar until the Umeng listener reports back,
 * and onDestroy clears that listener. Logout sends a background request to drop the device token,
 * then clears stored login data and chat, user and company state, closes the matching main screen
 * and opens HomeActivity.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.GuideActivity;
import teacher.com.cn.HomeActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.DeviceInfo;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.company.CompanyMainActivity;
import teacher.com.cn.user.entity.CompanyConfig;
import teacher.com.cn.user.entity.UserConfig;

/**
 * 设置-Activity
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to the activity itself in onCreate before initView runs; used as the Context for
	 * preferences, intents and HTTP calls.
	 */
	private Context mContext;

	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private View update_versions_lay;
	private LinearLayout change_versions_lay;
	private TextView edit_psw, advice_feed, logout, about_us, version_type;
	private TextView cuurent_version;

	/**
	 * Copy of preference slot 5, refreshed in onResume; "1" selects the apply-for-job label, any
	 * other value the recruitment label.
	 */
	private String user_flag;
	/**
	 * Shown in place of cuurent_version while an update check is running; onUpdateReturned swaps
	 * them back.
	 */
	private ProgressBar verion_pb;

	private View nomal_ques;

	private TextView user_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext = this;
		initView();
	}

	private void initView() {
		change_versions_lay = (LinearLayout) findViewById(R.id.change_versions_lay);
		version_type = (TextView) findViewById(R.id.version_type);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(R.string.setting);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		edit_psw = (TextView) findViewById(R.id.edit_psw);
		advice_feed = (TextView) findViewById(R.id.advice_feed);
		logout = (TextView) findViewById(R.id.logout);
		about_us = (TextView) findViewById(R.id.about_us);
		user_help = (TextView) findViewById(R.id.user_help);

		change_versions_lay.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);
		edit_psw.setOnClickListener(this);
		advice_feed.setOnClickListener(this);
		about_us.setOnClickListener(this);
		logout.setOnClickListener(this);
		user_help.setOnClickListener(this);

		// The logout row is visible only for the exact string "0"; any other stored value,
		// including the "-1" that logout() writes, hides it.
		if (SharedPreferencesKeeper.readInfomation(mContext, 3).equals("0")) {
			logout.setVisibility(View.VISIBLE);
		} else {
			logout.setVisibility(View.GONE);
		}

		update_versions_lay = findViewById(R.id.update_versions_lay);
		update_versions_lay.setOnClickListener(this);
		cuurent_version = (TextView) findViewById(R.id.cuurent_version);
		// The same text is rebuilt in onUpdateReturned after every update check.
		cuurent_version.setText("当前版本V" + DeviceInfo.getAppVer(this));
		verion_pb = (ProgressBar) findViewById(R.id.verion_pb);

		nomal_ques = findViewById(R.id.nomal_ques);

		nomal_ques.setOnClickListener(this);

		findViewById(R.id.prempt_setting).setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		// Back, update and logout act on this screen; every other handled id starts another
		// activity.
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.prempt_setting:
			startActivity(new Intent(mContext, PremptSettingActivity.class));
			break;
		case R.id.change_versions_lay:
			startActivity(new Intent(mContext, NewChoiceActivity.class));
			// Finishing here removes settings from the back stack, so returning from
			// NewChoiceActivity does not land on this screen.
			finish();
			break;
		case R.id.update_versions_lay:
			checkVersionUpdate();
			break;
		case R.id.nomal_ques:
			startActivity(new Intent(mContext, NomalQuesActivity.class));
			break;
		case R.id.edit_psw:
			startActivity(new Intent(mContext, EditPwdActivity.class));
			break;
		case R.id.advice_feed:
			startActivity(new Intent(mContext, AdviceFeedActivity.class));
			break;
		case R.id.user_help:
			Intent intent = new Intent(mContext, GuideActivity.class);
			// GuideActivity receives "type" = 1; how that value is read is decided inside
			// GuideActivity.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.about_us:
			startActivity(new Intent(mContext, AboutUsNewActivity.class));
			break;
		case R.id.logout:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查版本更新
	 */
	public void checkVersionUpdate() {
		// The progress bar replaces the version text until onUpdateReturned flips both views back.
		verion_pb.setVisibility(View.VISIBLE);
		cuurent_version.setVisibility(View.GONE);
		// Passing false lets the check run on mobile data as well as Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 判断是否是wifi下检查更新
		UmengUpdateAgent.forceUpdate(mContext);// 自动更新，点击按钮显示更新提示
		// The listener is registered on the static agent rather than on this activity, so it stays
		// set until onDestroy clears it.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				verion_pb.setVisibility(View.GONE);
				cuurent_version.setVisibility(View.VISIBLE);
				// A status outside 0–3 shows no toast, but the views are still restored and the
				// label is still rewritten.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
					break;
				case 1: // has no update
					showToastMsg("已经是最新版本");
					break;
				case 2: // none wifi
					showToastMsg(getString(R.string.http_status_code_error));
					break;
				case 3: // time out
					showToastMsg("链接超时");
					break;
				}
				// The label is rewritten with the installed version whatever the status was.
				cuurent_version.setText("当前版本V" + DeviceInfo.getAppVer(mContext));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Comparing with "1".equals avoids a NullPointerException if the slot read returns null;
		// anything other than "1" falls to the recruitment label.
		user_flag = SharedPreferencesKeeper.readInfomation(mContext, 5);
		if ("1".equals(user_flag)) {
			version_type.setText(R.string.apply_for_job_version);
		} else {
			version_type.setText(R.string.recruitment_version);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static listener stops the agent from calling back into this destroyed
		// activity and its views.
		UmengUpdateAgent.setUpdateListener(null);
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// 先读取登录信息，后台任务执行时这些数据可能已被清空
		final String userId = SharedPreferencesKeeper.readInfomation(mContext, 2);
		final String deviceToken = SharedPreferencesKeeper.readInfomation(mContext, 14);
		// The request runs in the background while the local logout below continues at once; its
		// result is never used to change the UI or undo the logout.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String url = "http://api.example/send/deleteSendDeviceToken.do";

				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", // user id
						userId));
				param.add(new BasicNameValuePair("deviceToken", // device token
						deviceToken));
				// platForm is sent as the fixed value "1".
				param.add(new BasicNameValuePair("platForm", "1"));
				return HttpUtil.doPostWithSign(url, param, mContext);
			}

			protected void onPostExecute(String result) {
				// A result of "0" skips parsing; otherwise getInt("code") only checks that the
				// body is JSON with a code field, and a JSONException is just printed.
				if (!"0".equals(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						obj.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
		// Writing "-1" to slot 3 hides the logout row next time initView runs; slots 2, 8, 10, 13
		// and 19 are emptied.
		SharedPreferencesKeeper.writeInfomation(mContext, 3, "-1");
		SharedPreferencesKeeper.writeInfomation(mContext, 2, "");
		SharedPreferencesKeeper.writeInfomation(mContext, 8, "");
		SharedPreferencesKeeper.writeInfomation(mContext, 10, "");
		SharedPreferencesKeeper.writeInfomation(mContext, 13, "");
		SharedPreferencesKeeper.writeInfomation(mContext, 19, "");
		EMChatManager.getInstance().logout();
		UserConfig.getInstance().clearUser();
		CompanyConfig.getInstance().clear();
		// Slot 5 is not cleared above, so it still picks which main screen to close: "1" closes
		// MainActivity, and anything else closes CompanyMainActivity.
		if (SharedPreferencesKeeper.readInfomation(mContext, 5).equals("1")) {
			AppManager.getAppManager().finishActivity(MainActivity.class);
		} else {
			AppManager.getAppManager().finishActivity(CompanyMainActivity.class);
		}

		// HomeActivity is started before finish() so the app has a screen to land on once settings
		// closes.
		Intent intent = new Intent(mContext, HomeActivity.class);
		startActivity(intent);

		finish();
	}

}
