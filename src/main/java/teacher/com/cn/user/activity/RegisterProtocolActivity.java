/*
 * Shows the registration agreement in a WebView with JavaScript enabled, keeping link navigation
 * inside that view except tel: links, which open the dialer. The BaseActivity progress dialog
 * appears when each page starts and is hidden when it finishes, and load errors show as a toast
 * with the WebView's description. Back steps through the WebView history first and closes the
 * screen only when no earlier page remains.
 */
package teacher.com.cn.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;

public class RegisterProtocolActivity extends BaseActivity {

	private WebView webView;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterProtocolActivity.this.finish();
			}
		});
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("注册协议");
		webView = (WebView) findViewById(R.id.mainWebView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new MyCustomWebViewClient());
		webView.loadUrl("http://api.example/agreementTC.html");
	}

	/** 点击返回键返回上一个页面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While history exists, Back is consumed by returning true; on the first page finish() is
		// called and the event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	private class MyCustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Uses contains rather than a prefix test, so any URL holding tel: opens the dialer.
			// Returning true in both branches means the WebView never handles the load itself, so
			// other URLs are loaded into the same view.
			if (url.contains("tel:")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgressDialog(RegisterProtocolActivity.this, "页面载入中...");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressDialog();
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(RegisterProtocolActivity.this, "抱歉, 加载失败" + description,
					Toast.LENGTH_SHORT).show();
		}
	}
}
