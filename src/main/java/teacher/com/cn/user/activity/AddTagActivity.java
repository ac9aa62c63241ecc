/*
 * Lets the user type a new tag and returns it to the calling activity. It reuses the
 * update_resume_name_ui layout with its save view hidden and the title-bar right button acting as
 * confirm. A live counter shows the current length. Invalid input keeps the screen open and shows
 * a toast.
 */
package teacher.com.cn.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;

/**
 * 新增标签
 */
public class AddTagActivity extends BaseActivity implements View.OnClickListener{
	private TextView comm_top_bar_mid_text, text_num;
	private Button comm_top_bar_left_btn, comm_top_bar_right_btn;  
 
	private EditText resume_name; 
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.update_resume_name_ui);
		 
		initView();

	}

	private void initView() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.VISIBLE);
		comm_top_bar_right_btn.setText("确定");
		
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text); 
		comm_top_bar_mid_text.setText("添加标签");

		text_num = (TextView) findViewById(R.id.text_num);
		resume_name = (EditText) findViewById(R.id.resume_name);
		 
		View save = findViewById(R.id.save);
		save.setVisibility(View.GONE);

		resume_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the character count after every edit, for example 4 for "math".
				text_num.setText(resume_name.getText().toString().length() + "");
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
		comm_top_bar_right_btn.setOnClickListener(this);
		 
	}

	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.comm_top_bar_right_btn:
		    String addTagString=resume_name.getText().toString();
		    // Rejects empty text, a lone "+", the word "null", and any text containing a space or
		    // comma. For example, "a b" and "a,b" are refused while "math" passes.
		    if(!"+".equals(addTagString) && !"".equals(addTagString) && !addTagString.contains(" ")&& !addTagString.contains(",")&& !"null".equals(addTagString)){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("addTagString", addTagString);
				intent.putExtras(bundle);
				// The caller reads the tag from the extras under the key "addTagString" when the
				// result is RESULT_OK.
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Toast.makeText(this, "不符合规范的标签", Toast.LENGTH_SHORT).show();
			}
		    break;
		}
		
	}
}
