/*
 * Lets the user change their password. The screen has three password fields with show/hide
 * toggles, runs local checks, then sends a signed POST on a background task. Each eye icon flips
 * its own flag and swaps both the field's transformation method and the icon. On a reply with code
 * "0", the new password is written to SharedPreferencesKeeper slot 1 and the screen closes; other
 * replies show the server's msg or an error toast.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 修改密码
 */
public class EditPwdActivity extends BaseActivity implements View.OnClickListener {
	private Button comm_top_bar_left_btn;// 返回按钮
	private TextView comm_top_bar_mid_text;// 标题
	private Button sure;// 提交修改
	private EditText original_pwd;// 原密码
	private EditText new_pwd;// 新密码
	private EditText affirm_new_pwd;// 确认新密码
	private ImageView original_pwd_img; // 显示隐藏图标
	/**
	 * A false flag means the field is masked; the first tap sets it true and shows plain text, and
	 * the next tap masks it again.
	 */
	private boolean is_visible1 = false; // 显示隐藏标识1
	private ImageView new_pwd_img; // 显示隐藏图标
	private boolean is_visible2 = false; // 显示隐藏标识2
	private ImageView affirm_new_pwd_img; // 显示隐藏图标
	private boolean is_visible3 = false; // 显示隐藏标识3
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);
		mContext = this;
		initView();
	}

	private void initView() {
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(R.string.edit_psw);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		sure = (Button) findViewById(R.id.sure);

		// EditText
		original_pwd = (EditText) findViewById(R.id.original_pwd);// 原密码
		new_pwd = (EditText) findViewById(R.id.new_pwd);// 新密码
		affirm_new_pwd = (EditText) findViewById(R.id.affirm_new_pwd);// 确认新密码

		// btn
		comm_top_bar_left_btn.setOnClickListener(this);
		sure.setOnClickListener(this);

		// ImageView
		original_pwd_img = (ImageView) findViewById(R.id.original_pwd_img);// 显示隐藏图标
		original_pwd_img.setOnClickListener(this);
		new_pwd_img = (ImageView) findViewById(R.id.new_pwd_img);// 显示隐藏图标
		new_pwd_img.setOnClickListener(this);
		affirm_new_pwd_img = (ImageView) findViewById(R.id.affirm_new_pwd_img);// 显示隐藏图标
		affirm_new_pwd_img.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure: // 保存
			saveData();
			break;
		case R.id.original_pwd_img: // 显示隐藏
			// The original-password icon uses the register_psw drawables, while the two
			// new-password icons use display_psw and hide_psw.
			is_visible1 = is_visible1 ? false : true;
			if (is_visible1) {
				original_pwd_img
						.setImageResource(R.drawable.register_psw_visible);
				original_pwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance()); // 显示密码
			} else {
				original_pwd_img
						.setImageResource(R.drawable.register_psw_invible);
				original_pwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance()); // 隐藏密码
			}
			break;
		case R.id.new_pwd_img: // 显示隐藏
			is_visible2 = is_visible2 ? false : true;
			if (is_visible2) {
				new_pwd_img.setImageResource(R.drawable.display_psw);
				new_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance()); // 显示密码
			} else {
				new_pwd_img.setImageResource(R.drawable.hide_psw);
				new_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance()); // 隐藏密码
			}
			break;
		case R.id.affirm_new_pwd_img: // 显示隐藏
			is_visible3 = is_visible3 ? false : true;
			if (is_visible3) {
				affirm_new_pwd_img.setImageResource(R.drawable.display_psw);
				affirm_new_pwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance()); // 显示密码
			} else {
				affirm_new_pwd_img.setImageResource(R.drawable.hide_psw);
				affirm_new_pwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance()); // 隐藏密码
			}
			break;
		case R.id.comm_top_bar_left_btn: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存数据
	 */
	private void saveData() {
		// Checks run in order and only the first failure is shown. The empty and match checks use
		// trimmed text, so a new password "abc " and a confirmation "abc" match. The same-as-old
		// check and the request use untrimmed text, so "abc " as new and "abc" as old is accepted.
		if ("".equals(original_pwd.getText().toString().trim())) {
			ToastDialog.showToast(mContext, "请填写原始密码");
		} else if ("".equals(new_pwd.getText().toString().trim())) {
			ToastDialog.showToast(mContext, "请填写新密码");
		} else if ("".equals(affirm_new_pwd.getText().toString().trim())) {
			ToastDialog.showToast(mContext, "请确认新密码");
		} else if (!affirm_new_pwd.getText().toString().trim()
				.equals(new_pwd.getText().toString().trim())) {
			ToastDialog.showToast(mContext, "两次输入的新密码不同");
		} else if (new_pwd.getText().toString()
				.equals(original_pwd.getText().toString())) {
			ToastDialog.showToast(mContext, "新密码与原始密码相同");
		} else {
			// The progress dialog opens before the task starts and is closed first thing in
			// onPostExecute, whatever the outcome.
			showProgressDialog(mContext, "正在修改密码");
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String url = "http://api.school.example/user/updatePassword.do";
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The user id is read from SharedPreferencesKeeper slot 2, and the
					// confirmation is sent alongside the new password.
					param.add(new BasicNameValuePair("userId",
							SharedPreferencesKeeper.readInfomation(mContext, 2)));
					param.add(new BasicNameValuePair("password",
							original_pwd.getText().toString()));
					param.add(new BasicNameValuePair("newPassword", new_pwd
							.getText().toString()));
					param.add(new BasicNameValuePair("confirmPassword",
							affirm_new_pwd.getText().toString()));
					String result = HttpUtil.doPostWithSign(url, param, mContext);
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					hideProgressDialog();
					// A null result or the literal "0" counts as no response; anything else must
					// parse as JSON with a "code" field, or the data error toast is shown.
					if (!"0".equals(result) && result != null) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.getString("code");
							if ("0".equals(code)) {
								ToastDialog.showToast(mContext, "密码修改成功");
								// Slot 1 is overwritten only after the server reports code "0", so
								// a failed change leaves the stored value as it was.
								SharedPreferencesKeeper.writeInfomation(
										mContext, 1, new_pwd.getText().toString());
								EditPwdActivity.this.finish();
							} else {
								EditPwdActivity.this.showToastMsg(object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastDialog.showToast(mContext, "数据异常");
						}
					} else {
						ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
					}
				}

			}.execute();
		}
	}

}
