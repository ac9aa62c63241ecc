/*
 * Lets the user pick up to eight highlight tags shown as toggleable chips in a wrapping layout.
 * The full tag list comes from the CompanyConfig singleton, or is fetched by GetTagTask and cached
 * there, while the preselected tags arrive as a comma-separated "tag" extra. checkList holds the
 * selection and each chip's view tag holds its Boolean checked state, kept in step by the click
 * handler. A trailing "+" chip opens AddTagActivity, whose result becomes a new checked chip.
 * Saving joins the selection with commas and, depending on type, posts it or returns it to the
 * caller.
 */
package teacher.com.cn.company;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.AutomaticWrapLayout;
import teacher.com.cn.user.activity.AddTagActivity;
import teacher.com.cn.user.entity.CompanyConfig;

public class CompanyTagActivity extends BaseActivity implements View.OnClickListener {
	private Button comm_top_bar_left_btn;
	private Button comm_top_bar_right_btn;
	private TextView comm_top_bar_mid_text;
	private Context mContext;
	private CompanyConfig company;
	private AutomaticWrapLayout wel;
	private View wel_item;
	private Button save;
	/**
	 * Request code that onActivityResult matches to recognise the reply from AddTagActivity.
	 */
	private final int REQUEST_ADD_TAG = 0;
	/**
	 * The "+" chip that launched AddTagActivity; onActivityResult rewrites it into the new tag.
	 */
	private TextView clickTextView;
	private String addTagString;
	/**
	 * Comma-separated selection, read from the intent on start and rebuilt from checkList on save.
	 */
	private String tag = "";
	private List<String> allList = new ArrayList<>();// 全部标签
	private List<String> checkList = new ArrayList<>();// 选中的标签
	/**
	 * 0：保存为公司标签   其他：将所选标签返回给调用方
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_bright_tag);
		mContext = this;
		company = CompanyConfig.getInstance();
		initView();
		initBrightList();
	}

	/**
	 * 初始化亮点标签
	 */
	private void initBrightList() {
		try {
			tag = getIntent().getStringExtra("tag");
			type = getIntent().getIntExtra("type", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A cached list means the tags were fetched earlier, so the request is skipped; otherwise
		// GetTagTask renders the chips once its response arrives.
		if (company.getTagList() == null) {
			new GetTagTask().execute();
		} else
			initWelData();

	}

	private void initView() {
		wel = (AutomaticWrapLayout) findViewById(R.id.wel);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(R.string.bright_tag);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_right_btn.setText(getString(R.string.save));
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		comm_top_bar_left_btn.setOnClickListener(this);

	}

	private void initWelData() {
		// Splits the incoming selection, e.g. "a,b" becomes checkList [a, b]; a tag without commas
		// is added whole.
		if (!tag.equals("")) {
			if (tag.contains(",")) {
				String[] tags = tag.split(",");
				for (int i = 0; i < tags.length; i++)
					checkList.add(tags[i]);
			} else {
				checkList.add(tag);
			}
		}

		// Orders chips as unselected tags, then selected ones, then "+": with server tags [x, y,
		// a] and selection "a,b" the list is [x, y, a, b, +], so a selected tag missing from the
		// server list still gets a chip.
		allList.addAll(company.getTagList());// 为标签列表添加所有标签
		allList.removeAll(checkList);// 为标签列表去除已选标签
		allList.addAll(checkList);
		allList.add("+");

		wel.removeAllViews();
		for (int i = 0; i < allList.size(); i++) {
			wel_item = View.inflate(mContext, R.layout.item_wels_item, null);
			TextView textView = (TextView) wel_item
					.findViewById(R.id.text_left_title);
			textView.setClickable(true);
			textView.setOnClickListener(this);
			textView.setText(allList.get(i));
			textView.setBackgroundResource(R.drawable.item_tag_white);
			textView.setTextColor(getResources().getColor(R.color.top_bg));
			// The view tag records checked state; the inner loop switches it to true and to the
			// highlighted style when the text matches any selected tag.
			textView.setTag(false);
			for (int j = 0; j < checkList.size(); j++) {
				if (allList.get(i).equals(checkList.get(j))) {
					textView.setBackgroundResource(R.drawable.item_tag_bg);
					textView.setTextColor(getResources().getColor(R.color.white));
					textView.setTag(true);
					break;
				}
			}
			// The "+" entry is restyled as the add button after the matching loop has run.
			if ("+".equals(allList.get(i)))
				setAdd(textView);
			wel.addView(wel_item);
		}
	}

	private void setAdd(TextView textView) {
		// Fixes the add chip at a seventh of the display width, e.g. 154 px on a 1080 px screen,
		// and marks it unchecked.
		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		layoutParams.width = width / 7;
		textView.setLayoutParams(layoutParams);
		textView.setBackgroundResource(R.drawable.item_tag_white);
		textView.setTextColor(getResources().getColor(R.color.tag_text));
		textView.setTag(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.save:
			// Saving needs between one and eight selected tags.
			if (checkList.size() == 0) {
				showToastMsg("请至少选择一个标签");
				return;
			}
			if (checkList.size() > 8) {
				showToastMsg("最多可选8个标签");
				return;
			}
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < checkList.size(); i++)
				buffer.append(",").append(checkList.get(i));
			// Appending builds ",a,b" and stripping the first comma leaves "a,b".
			tag = buffer.toString().replaceFirst(",", "");
			if (type==0)
				saveData();
			else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The count is sent as a string alongside the joined tags.
				bundle.putString("num", checkList.size() + "");
				bundle.putString("tag", tag);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.text_left_title:
			TextView textView = (TextView) v;
			Boolean isChecked = (Boolean) textView.getTag();
			// The checked state is flipped up front, so below a value of true means the chip is
			// being selected right now.
			textView.setTag(!isChecked);
			if ("+".equals(textView.getText().toString())) {
				// More than seven already selected means the limit of eight is reached, so no tag
				// may be added.
				if (checkList.size() > 7) {
					showToastMsg("最多可选8个标签");
					return;
				}
				Intent intent = new Intent(mContext, AddTagActivity.class);
				clickTextView = textView;
				startActivityForResult(intent, REQUEST_ADD_TAG);
			} else {
				Boolean isChecked1 = (Boolean) textView.getTag();
				if (isChecked1) {
					// Selecting a ninth tag is refused and the flip is undone so the chip stays
					// unchecked.
					if (checkList.size() > 7) {
						textView.setTag(false);
						showToastMsg("最多可选8个标签");
						return;
					}
					textView.setBackgroundResource(R.drawable.item_tag_bg);
					textView.setTextColor(getResources().getColor(R.color.white));
					checkList.add(textView.getText().toString());
				} else {
					textView.setBackgroundResource(R.drawable.item_tag_white);
					textView.setTextColor(getResources()
							.getColor(R.color.tag_text));
					// Removes the first entry equal to the chip text, which is the same text added
					// when the chip was selected.
					checkList.remove(textView.getText().toString());
				}
			}
			break;
		default:
			break;
		}
	}

	private void saveData() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = "http://boss.company.example/company/updateMyCompany.do";
				List<NameValuePair> param = new ArrayList<>();
				// 2：用户ID
				param.add(new BasicNameValuePair("userId",
						SharedPreferencesKeeper.readInfomation(mContext, 2)));
				param.add(new BasicNameValuePair("companyLables", tag));
				// Sends the stored user id and the joined tags as companyLables through the signed
				// POST.
				String result = HttpUtil.doPostWithSign(url, param, mContext);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// A raw result of "0" is treated as a failed request; otherwise a JSON code of "0"
				// means saved, so the cached company tag string is updated before closing.
				if (!"0".equals(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getString("code").equals("0")) {
							company.setTag(tag);
							showToastMsg("保存成功");
							finish();
						} else
							showToastMsg(obj.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
			}
		}.execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_TAG && resultCode == RESULT_OK) {
			addTagString = data.getExtras().getString("addTagString");
			clickTextView.setText(addTagString);
			ViewGroup.LayoutParams layoutParams = clickTextView.getLayoutParams();
			// Undoes the fixed width from setAdd so the chip fits the new tag text.
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			clickTextView.setLayoutParams(layoutParams);
			clickTextView.setTag(true);
			clickTextView.setBackgroundResource(R.drawable.item_tag_bg);
			clickTextView.setTextColor(getResources().getColor(R.color.tag_text));
			// The new tag counts as selected at once, so it is included when saving.
			checkList.add(addTagString);

			// A fresh "+" chip is appended at the end of the layout so more tags can still be
			// added.
			View view = View.inflate(mContext, R.layout.item_wels_item, null);
			TextView textView = (TextView) view
					.findViewById(R.id.text_left_title);
			textView.setText("+");
			textView.setClickable(true);
			textView.setOnClickListener(this);
			setAdd(textView);
			wel.addView(view);
		}
	}

	/**
	 * 获取公司标签列表
	 */
	class GetTagTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog opened here is closed first thing in onPostExecute, whatever the outcome.
			showProgressDialog(mContext, "加载中。。");
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://boss.company.example/dic/getCompanyDicHighLightsList.do";
			List<NameValuePair> parma = new ArrayList<NameValuePair>();
			return HttpUtil.doPost(url, parma, mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						JSONArray data = object.getJSONArray("data");
						List<String> list = new ArrayList<>();
						// Collects each entry's highLightsValue as a tag name.
						for (int i = 0; i < data.length(); i++) {
							list.add(data.getJSONObject(i).getString(
									"highLightsValue"));
						}
						// Caching the list lets later opens of this screen skip the request.
						company.setTagList(list);
						initWelData();
					} else
						ToastDialog.showToast(mContext, object.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(mContext,
							getString(R.string.xml_parser_failed));
				}
			} else
				ToastDialog.showToast(mContext,
						getString(R.string.app_get_fail));
		}
	}

}
