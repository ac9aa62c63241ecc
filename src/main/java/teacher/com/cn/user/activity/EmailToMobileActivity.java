/*
 * Moves an account identified by email to a mobile number. The caller supplies uid, mid, email,
 * password, an optional pcId and a prefill mobile as extras. The user requests an SMS code, which
 * starts a 60-second countdown on the code button, then confirms. The confirm request sends the
 * extras plus the typed mobile and code. A reply with code 0 opens ExchangeSuccessActivity with
 * the mobile and password, sets RESULT_OK and finishes; any other code shows the server's msg.
 */
package teacher.com.cn.user.activity;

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

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.CheckUtil;
import teacher.com.cn.common.util.ToastDialog;

public class EmailToMobileActivity extends BaseActivity implements View.OnClickListener {
	private EditText mobile_view, code_txt;
	private TextView btn_get_code, sure_btn;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private String uid, mid, email, password, pcId, mobile;
	private Context context;
	/**
	 * Created lazily by recordTime and set back to null by its own task when the countdown ends.
	 */
	protected Timer timer;// 获取验证码定时器

	/**
	 * Built as a field on the main thread, so messages posted from the timer thread are handled on
	 * the UI thread. arg1 carries the seconds left, and 0 restores the button's text, enabled
	 * state and colour.
	 */
	Handler countDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				btn_get_code.setText("获取验证码");
				btn_get_code.setEnabled(true);
				btn_get_code.setTextColor(getResources().getColor(
						R.color.text_blue1));
			} else {
				btn_get_code.setText(String.valueOf(msg.arg1) + "s后重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_to_mobile_ui);
		getExtra();
		init();
	}

	private void getExtra() {
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		mid = intent.getStringExtra("mid");
		email = intent.getStringExtra("email");
		mobile = intent.getStringExtra("mobile");
		password = intent.getStringExtra("password");
		pcId = intent.getStringExtra("pcId");
	}

	private void init() {
		context = this;
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("手机认证");
		mobile_view = (EditText) findViewById(R.id.mobile_view);
		code_txt = (EditText) findViewById(R.id.code_txt);
		btn_get_code = (TextView) findViewById(R.id.btn_get_code);
		btn_get_code.setOnClickListener(this);
		sure_btn = (TextView) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(this);
		// A mobile of "" or the literal "null" is not prefilled.
		if (!"".equals(mobile) && !"null".equals(mobile)) {
			mobile_view.setText(mobile);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			toGetCode();
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.sure_btn:
			toBind();
			break;
		}
	}

	/**
	 * Posts whatever is typed; the outcome is decided by the server's code and msg.
	 */
	private void toBind() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String url = "http://server.example/exchange/exchangeResume.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("email", email));
				param.add(new BasicNameValuePair("mobile", mobile_view.getText()
						.toString()));
				param.add(new BasicNameValuePair("password", password));
				param.add(new BasicNameValuePair("securityCode", code_txt
						.getText().toString()));
				param.add(new BasicNameValuePair("uid", uid));
				// pcId is sent only when present and not the literal "null"; the other fields are
				// added without any check.
				if (pcId != null && !"".equals(pcId) && !"null".equals(pcId)) {
					param.add(new BasicNameValuePair("pcId", pcId));
				}
				param.add(new BasicNameValuePair("mid", mid));
				return HttpUtil.doPostWithSsion(url, param, context);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// "0" is the marker for a failed request; anything else is parsed as JSON, with
				// code 0 meaning success.
				if (!"0".equals(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 0) {
							ToastDialog.showToast(context, "数据迁移成功");
							Intent intent = new Intent(context,
									ExchangeSuccessActivity.class);
							intent.putExtra("mobile", mobile_view.getText()
									.toString());
							intent.putExtra("password", password);
							startActivity(intent);
							setResult(RESULT_OK);
							finish();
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
		}.execute();
	}

	private void toGetCode() {
		// Checks run in order: blank after trim, format via CheckUtil, then connectivity; the SMS
		// request starts only when all three pass.
		if (mobile_view.getText().toString().trim().equals("")) {
			showToastMsg("请填入手机号");
		} else {
			if (!CheckUtil.isMobileNO(mobile_view.getText().toString())) {
				showToastMsg("手机格式不正确");
			} else if (AppManager.isNetworkConnected(context)) {
				new getCodeTask().execute();
			} else {
				showToastMsg(getString(R.string.network_not_connected));
			}
		}
	}

	public void recordTime() {
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask tt = new TimerTask() {
			// Counts down from 60. The value is decremented before it is sent, so ticks post 59
			// down to 0, one per second, starting immediately; the next tick finds -1 and cancels
			// the timer.
			private int secondsLeft = 60;

			@Override
			public void run() {
				--secondsLeft;
				if (secondsLeft < 0) {
					// Clearing the field lets a later recordTime create a fresh Timer, since a
					// cancelled Timer cannot be scheduled again.
					timer.cancel();
					timer = null;
				} else {
					countDownHandler.obtainMessage(0, secondsLeft, 0).sendToTarget();
				}
			}
		};
		timer.schedule(tt, 0, 1000);
	}
	/**
	 * 获取验证码
	 * */
	class getCodeTask extends AsyncTask<Void,Void,String>{
		@Override
		protected String doInBackground(Void... voids) {
			String url="http://server.example/message/sendMessageTeacher.do";
			List<NameValuePair> param=new ArrayList<NameValuePair>();
			// Sends the trimmed mobile, unlike the bind request, which sends the field as typed.
			param.add(new BasicNameValuePair("mobile",mobile_view.getText().toString().trim()));
			return HttpUtil.doPostWithSsion(url, param,context);
		}

		@Override
		protected void onPostExecute(String s) {
			if(!s.equals("0")){
				try {
					JSONObject object=new JSONObject(s);
					// On code 0 the button is disabled and greyed before the countdown starts; the
					// handler enables it again when the count reaches 0. A JSON error is only
					// printed, with no toast.
					if(object.getInt("code")==0){
						showToastMsg("验证码已发送到您的手机");
						btn_get_code.setEnabled(false);
						btn_get_code.setTextColor(getResources().getColor(R.color.text_gray));
						recordTime();
					}else{
						ToastDialog.showToast(context,object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastDialog.showToast(context,getString(R.string.app_get_fail));
			}
		}
	}
}
