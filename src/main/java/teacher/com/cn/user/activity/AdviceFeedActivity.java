/*
 * Hosts two tabs, a feedback form and a web view showing an FAQ page, and switches between them by
 * toggling visibility. Submitting checks the login state and the input, then posts the user id and
 * text on a background thread through HttpUtil.doPostWithSign. The reply is handled on the main
 * thread. A literal "0" counts as a failed request, while anything else is parsed as JSON with
 * code and msg fields. The nested WebViewClient sends tel: links to the dialer and keeps all other
 * links inside the same view.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.util.Util;

/**
 * 意见反馈，问题反馈
 */
public class AdviceFeedActivity extends BaseActivity implements View.OnClickListener {
	private TextView comm_top_bar_mid_text, text_num,btn_advice,btn_reques;
	private Button comm_top_bar_left_btn, sure;
	private EditText edittext;

	private WebView webView;
	/**
	 * Container of the feedback form, shown or hidden opposite webView by the two tab buttons in
	 * onClick.
	 */
	private View advice_view;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_feed);
		mContext = this;
		initView();
	}

	private void initView() {
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(R.string.advice_feed);

		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		sure = (Button) findViewById(R.id.sure);
		edittext = (EditText) findViewById(R.id.edittext);

		text_num = (TextView) findViewById(R.id.text_num);

		edittext.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the change arguments, so the counter always
				// shows the total length; typing a fourth character after "abc" shows 4.
				text_num.setText(edittext.getText().toString().length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		comm_top_bar_left_btn.setOnClickListener(this);
		sure.setOnClickListener(this);
		
		btn_advice = (TextView) findViewById(R.id.btn_advice);
		btn_advice.setOnClickListener(this);
		btn_reques = (TextView) findViewById(R.id.btn_reques);
		btn_reques.setOnClickListener(this);
		
		advice_view = findViewById(R.id.advice_view);
		webView = (WebView) findViewById(R.id.ques_view);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new MyCustomWebViewClient());
		// The FAQ page starts loading at once, even while the form tab is showing; later link
		// loads go through MyCustomWebViewClient.
		webView.loadUrl("http://portal.example/FAQ.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_advice:
			// The two tab cases mirror each other. The chosen label turns text_blue and the other
			// text_black, and the keyboard is shown for the form and hidden for the FAQ.
			Util.showSoftKeyboard(mContext, edittext);
			advice_view.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			btn_advice.setTextColor(getResources().getColor(R.color.text_blue));
			btn_reques.setTextColor(getResources().getColor(R.color.text_black));
			break;
		case R.id.btn_reques:
			Util.hideSoftKeyboard(mContext, edittext);
			advice_view.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			btn_advice.setTextColor(getResources().getColor(R.color.text_black));
			btn_reques.setTextColor(getResources().getColor(R.color.text_blue));
			break;
		case R.id.sure:
			sendFeed();
			break;
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private void sendFeed() {
		// A stored user id of "-1" under key 2 is treated as not logged in, and nothing is sent.
		if (SharedPreferencesKeeper.readInfomation(mContext, 2).equals(
				"-1")) {
			showToastMsg("登录后才可以反馈哦");
			return;
		}
		// Whitespace-only input is rejected, but the untrimmed text is what gets posted.
		if ("".equals(edittext.getText().toString().trim())) {
			ToastDialog.showToast(mContext, "请输入意见");
			return;
		}
		// This dialog stays up until onPostExecute hides it, whatever the outcome.
		showProgressDialog(mContext, "正在发送");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				String url = "http://portal.example/feedback/saveFeedback.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
						.readInfomation(mContext, 2)));
				param.add(new BasicNameValuePair("adviceContent", edittext.getText()
						.toString()));
				// The raw response string goes straight to onPostExecute, which treats a literal
				// "0" as a failed request rather than JSON.
				String result = HttpUtil.doPostWithSign(url, param, mContext);

				return result;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				hideProgressDialog();
				if (!"0".equals(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// Reply code "0" means success: a thank-you toast is shown and the screen
						// closes. Any other code shows the server's msg text instead.
						if ("0".equals(json.getString("code"))) {
							ToastDialog.showToast(mContext, "感谢您的反馈");
							finish();
						} else {
							showToastMsg(json.getString("msg"));
						}
					} catch (JSONException e) {
						// Reached for a reply that is not valid JSON or that lacks the code or msg
						// key, since getString throws when a key is absent.
						e.printStackTrace();
						ToastDialog.showToast(mContext, "数据异常");
					}
				} else {
					ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
				}
			};
		}.execute();
	}

	private class MyCustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// Any URL containing "tel:" opens the dialer with that number instead of loading.
			// Returning true marks both branches as handled here, so every other URL loads into
			// this same view.
			if (url.contains("tel:")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			} else
				view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(final WebView view, final String url,
				final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			// Reveals the web view whenever a page finishes loading, whichever tab is selected.
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
				final String description, final String failingUrl) {
			// Appends the WebView's error description to the failure text.
			Toast.makeText(AdviceFeedActivity.this,
					"抱歉, 加载失败" + description, Toast.LENGTH_SHORT).show();
		}
	}
}
