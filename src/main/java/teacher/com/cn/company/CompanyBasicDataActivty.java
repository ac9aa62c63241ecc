/*
 * Runs a three-panel company profile form and sends each panel to the server as its own step.
 * BasicTask saves name, position and short name. BasicTwoTask saves short name, highlights,
 * industry and scale. saveData sends intro, website, full name and address. flag records which
 * panel is visible, and the back key and top-left button step back one panel at a time. When
 * started with type 1, DataTask fills the CompanyConfig singleton and initData copies it into the
 * views. Avatars come from the camera, the gallery or built-in defaults, and each one is uploaded
 * on a background thread.
 */
package teacher.com.cn.company;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppException;
import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.TwoChoiceActivity;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.CheckUtil;
import teacher.com.cn.common.util.FileUtils;
import teacher.com.cn.common.util.ImageUtils;
import teacher.com.cn.common.util.PopupWindowUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.CircleImageView;
import teacher.com.cn.user.activity.NewChoiceActivity;
import teacher.com.cn.user.entity.CompanyConfig;

/**
 * 单位基本资料
 */
public class CompanyBasicDataActivty extends BaseActivity implements OnClickListener {
	private EditText company_position;
	private Button nextBtn_one;
	private LinearLayout headpic_lay;
	private CircleImageView headpic;
	private EditText name;
	private TextView company_profession;
	private LinearLayout company_profession_lay;
	private EditText company_for_short;
	private LinearLayout company_bright_lay;
	private TextView company_bright;
	private LinearLayout company_scale_lay;
	private TextView company_scale;
	private Button nextBtn_two;
	private TextView company_full_name;
	private LinearLayout company_full_name_lay;
	private TextView company_address;
	private LinearLayout company_address_lay;
	private TextView com_desc;
	private LinearLayout com_desc_lay;
	private Button saveBtn;
	/**
	 * The three panels; exactly one is VISIBLE at a time, chosen to match flag (1, 2 or 3).
	 */
	private View com_basic_ui_one;
	private View com_basic_ui_two;
	private View com_basic_ui_three;
	/**
	 * Shared between the avatar dialog and the scale picker; the upload handler dismisses
	 * whichever instance is current.
	 */
	private BottomView bottomView;
	private TextView company_website;
	private LinearLayout company_website_lay;
	private Activity activity;

	private String protraitPath; // 照片路径
	private Bitmap protraitBitmap;
	/**
	 * File behind protraitPath; the upload thread checks it exists before building a thumbnail.
	 */
	private File protraitFile;

	/**
	 * Full-size camera output, later handed to the crop intent as its source.
	 */
	private Uri origPicUri;
	/**
	 * Crop output; it points at protraitFile, so a finished crop is already in place for upload.
	 */
	private Uri cutPicUri;
	/**
	 * Request codes 0 to 3 belong to the image and highlight flows; onActivityResult also handles
	 * 100 to 107 for single-field edits.
	 */
	private final int REQUEST_CODE_GETIMAGE_BYCAMERA = 0; // 拍照获取
	private final int REQUEST_CODE_GETIMAGE_BYSDCARD = 1; // 本地获取
	private final int REQUEST_CODE_GETIMAGE_BYCROP = 2; // 裁剪
	// 选择单位亮点
	private final int REQUEST_TAG = 3;
	private TextView comm_top_bar_mid_text;
	private Button comm_top_bar_left_btn;
	/**
	 * Process-wide singleton shared with other screens; it keeps the highlight list and the loaded
	 * profile between visits.
	 */
	private CompanyConfig config;
	/**
	 * Comma-separated highlight string, sent as companyLables and passed back into
	 * CompanyTagActivity so current choices can be shown.
	 */
	private String tag = "";
	/**
	 * Current panel: 1 = personal info, 2 = company info, 3 = description and contacts.
	 */
	private int flag = 1;
	/**
	 * Read from the "type" extra; 1 makes onCreate load the saved profile.
	 */
	private int type = 0;
	/**
	 * Chooses which chooser activity saveData closes after a successful final save: 0 closes
	 * TwoChoiceActivity, anything else NewChoiceActivity.
	 */
	private int fromNew = 0;

	/**
	 * initView must run before DataTask can start, because DataTask's callback writes into the
	 * views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_basic_data_ui);
		activity = this;
		config = CompanyConfig.getInstance();
		initView();
		// The highlight list is fetched only while the singleton has none, so it is downloaded at
		// most once while config keeps it.
		if (AppManager.isNetworkConnected(this) && config.getTagList() == null) {
			new GetCompanyTagTask().execute();
		}
		// Any exception while reading the extras is swallowed, leaving type and fromNew at 0 and
		// skipping the profile load.
		try {
			type = getIntent().getIntExtra("type", 0);
			fromNew = getIntent().getIntExtra("fromNew", 0);
			if (type == 1) {
				new DataTask().execute();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Maps a scale id to its display label by scanning the parallel arrays com_scale_value and
	 * com_scale. For example, if id equals com_scale_value[2], the result is com_scale[2]. It
	 * returns "" when nothing matches, and a null id would throw on equals.
	 */
	private String idToName(String id) {
		String name = "";
		for (int i = 0; i < BottomView.com_scale_value.length; i++) {
			if (id.equals(BottomView.com_scale_value[i])) {
				name = BottomView.com_scale[i];
			}
		}
		return name;
	}

	/**
	 * 标签列表请求网络
	 * 
	 */
	class GetCompanyTagTask extends AsyncTask<Void, Void, String> {

		/**
		 * Posts with an empty parameter list; the result string comes straight from HttpUtil.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String url = "http://boss.jobsite.example/dic/getCompanyDicHighLightsList.do";
			List<NameValuePair> parma = new ArrayList<NameValuePair>();
			String result = HttpUtil.doPost(url, parma, activity);
			return result;
		}

		/**
		 * Every task here treats the result "0" as a failed request. Anything else is parsed as
		 * JSON with a numeric code, where 0 means success.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						JSONArray data = object.getJSONArray("data");
						List<String> list = new ArrayList<String>();
						// Keeps only each entry's highLightsValue, in server order.
						for (int i = 0; i < data.length(); i++) {
							list.add(data.getJSONObject(i).getString("highLightsValue"));
						}

						config.setTagList(list);
					} else {
						ToastDialog.showToast(activity, object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(activity, getString(R.string.xml_parser_failed));
				}
			} else {
				ToastDialog.showToast(activity, getString(R.string.app_get_fail));
			}
		}

	}

	/**
	 * 用已加载的单位资料填充页面
	 */
	private void initData() {
		try {
			// Reads the avatar URL stored under key 13, which DataTask writes just before calling
			// here; the catch keeps a bad value from breaking the rest of the fill.
			Picasso.with(activity).load(SharedPreferencesKeeper.readInfomation(activity, 13)).error(R.drawable.user_default).into(headpic);
		} catch (Exception e) {
			e.printStackTrace();
		}
		name.setText(config.getUser_name());
		company_position.setText(config.getHold_post());
		tag = config.getTag();
		company_bright.setTag(tag);
		// Shows a count instead of the labels. For example, "a,b,c" splits into 3 and displays
		// "3个标签", while a non-empty string with no comma shows "1个标签".
		if (!"".equals(tag)) {
			if (tag.contains(",")) {
				company_bright.setText(tag.split(",").length + "个标签");
			} else {
				company_bright.setText("1个标签");
			}
		}
		// The intro is kept in the view's tag, not its text. A non-empty intro is marked with a
		// left-side check icon, and the hint is cleared.
		if (!"".equals(config.getCom_shortIntro()) && config.getCom_shortIntro() != null) {
			com_desc.setTag(config.getCom_shortIntro());
			Drawable drawable = getResources().getDrawable(R.drawable.green_gou);
			// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
			// intrinsic size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			com_desc.setCompoundDrawables(drawable, null, null, null);
			com_desc.setHint("");
		} else {
			com_desc.setTag("");
		}
		company_for_short.setText(config.getCom_simple_name());
		// Text holds the display name and the tag holds the id; BasicTwoTask sends the tag ids, so
		// both must be set together.
		company_profession.setText(config.getCallings());
		company_profession.setTag(config.getCallings_id());
		company_scale.setText(config.getCom_size());
		company_scale.setTag(config.getCom_size_id());
		company_full_name.setText(config.getCom_full_name());
		company_website.setText(config.getCom_web());
		company_address.setText(config.getCom_address());

	}

	/**
	 * 初始化页面
	 */
	private void initView() {

		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(R.string.company_data);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		com_basic_ui_one = findViewById(R.id.com_basic_ui_one);
		company_position = (EditText) findViewById(R.id.company_position);
		nextBtn_one = (Button) findViewById(R.id.nextBtn_one);
		headpic_lay = (LinearLayout) findViewById(R.id.headpic_lay);
		headpic = (CircleImageView) findViewById(R.id.headpic);
		name = (EditText) findViewById(R.id.name);
		// Starts with the locally saved name (key 10), which saveData updates after a successful
		// final save.
		name.setText(SharedPreferencesKeeper.readInfomation(activity, 10));
		// Loads the avatar only when a URL has been stored under key 13.
		if (!"".equals(SharedPreferencesKeeper.readInfomation(activity, 13))) {
			Picasso.with(activity).load(SharedPreferencesKeeper.readInfomation(activity, 13)).error(R.drawable.user_default).into(headpic);
		}
		com_basic_ui_two = findViewById(R.id.com_basic_ui_two);
		company_profession = (TextView) findViewById(R.id.company_profession);
		company_profession_lay = (LinearLayout) findViewById(R.id.company_profession_lay);
		// Tags start as "" because later code calls getTag().toString() on these views, which
		// would throw on a null tag.
		company_profession.setTag("");
		company_for_short = (EditText) findViewById(R.id.company_for_short);
		company_for_short.setTag("");
		company_bright_lay = (LinearLayout) findViewById(R.id.company_bright_lay);
		company_bright = (TextView) findViewById(R.id.company_bright);
		company_scale_lay = (LinearLayout) findViewById(R.id.company_scale_lay);
		company_scale = (TextView) findViewById(R.id.company_scale);
		company_scale.setTag("");
		nextBtn_two = (Button) findViewById(R.id.nextBtn_two);
		com_basic_ui_three = findViewById(R.id.com_basic_ui_three);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		company_website_lay = (LinearLayout) findViewById(R.id.company_website_lay);
		company_website = (TextView) findViewById(R.id.company_website);
		company_full_name_lay = (LinearLayout) findViewById(R.id.company_full_name_lay);
		company_full_name = (TextView) findViewById(R.id.company_full_name);
		company_address_lay = (LinearLayout) findViewById(R.id.company_address_lay);
		company_address = (TextView) findViewById(R.id.company_address);
		com_desc_lay = (LinearLayout) findViewById(R.id.com_desc_lay);
		com_desc = (TextView) findViewById(R.id.com_desc);
		// The intro tag is seeded too; the save checks and the intro editor both read it.
		com_desc.setTag("");
		// Each listener is this activity, so all clicks go through onClick's switch on view id.
		nextBtn_one.setOnClickListener(this);
		nextBtn_two.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		company_profession_lay.setOnClickListener(this);
		company_scale_lay.setOnClickListener(this);
		company_website_lay.setOnClickListener(this);
		company_full_name_lay.setOnClickListener(this);
		company_address_lay.setOnClickListener(this);
		company_bright_lay.setOnClickListener(this);
		com_desc_lay.setOnClickListener(this);
		headpic_lay.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks fields in a fixed order and reports only the first empty one. The intro is
		// checked through its tag because its text is never set.
		case R.id.save:
			if ("".equals(name.getText().toString())) {
				ToastDialog.showToast(activity, "请填写姓名");
			} else if ("".equals(company_position.getText().toString())) {
				ToastDialog.showToast(activity, "请填写担任职位");
			} else if ("".equals(company_bright.getText().toString())) {
				ToastDialog.showToast(activity, "请选择单位亮点");
			} else if ("".equals(com_desc.getTag().toString())) {
				ToastDialog.showToast(activity, "请填写单位简介");
			} else if ("".equals(company_for_short.getText().toString())) {
				ToastDialog.showToast(activity, "请填写单位简称");
			} else if ("".equals(company_profession.getText().toString())) {
				ToastDialog.showToast(activity, "请选择单位行业");
			} else if ("".equals(company_scale.getText().toString())) {
				ToastDialog.showToast(activity, "请选择单位规模");
			} else {
				saveData();
			}
			break;
		// Steps back one panel: 3 goes to 2, 2 goes to 1, and 1 closes the screen; onKeyDown does
		// the same for the back key.
		case R.id.comm_top_bar_left_btn:
			if (flag == 1) {
				finish();
			} else if (flag == 2) {
				flag = 1;
				com_basic_ui_one.setVisibility(View.VISIBLE);
				com_basic_ui_two.setVisibility(View.GONE);
				com_basic_ui_three.setVisibility(View.GONE);
			} else {
				flag = 2;
				com_basic_ui_one.setVisibility(View.GONE);
				com_basic_ui_two.setVisibility(View.VISIBLE);
				com_basic_ui_three.setVisibility(View.GONE);
			}
			break;
		case R.id.headpic_lay:// 头像
			sendUserImg();
			break;
		case R.id.company_position_lay:// 职位
			// Each text field is edited in EditInputActivity, which receives a title, the current
			// value, a maximum length and an input type. The request code picks the field to
			// update in onActivityResult.
			Intent intent1 = new Intent(activity, EditInputActivity.class);
			intent1.putExtra("mid_txt", getString(R.string.company_position));
			intent1.putExtra("value", company_position.getText().toString());
			intent1.putExtra("max", 20);
			intent1.putExtra("type", 0);
			startActivityForResult(intent1, 101);
			break;
		case R.id.company_bright_lay: // 亮点
			Intent intent5 = new Intent(activity, CompanyTagActivity.class);
			// The current tag string goes along so the selector opens with existing choices; the
			// reply arrives under REQUEST_TAG.
			intent5.putExtra("tag", tag);
			intent5.putExtra("type", 1);
			startActivityForResult(intent5, REQUEST_TAG);
			break;
		case R.id.com_desc_lay: // 简介
			Intent intent6 = new Intent(activity, EditInputActivity.class);
			intent6.putExtra("mid_txt", getString(R.string.com_desc));
			// The current intro comes from the tag, matching where onActivityResult stores it; the
			// limit is 140.
			intent6.putExtra("value", com_desc.getTag().toString());
			intent6.putExtra("max", 140);
			intent6.putExtra("type", 2);
			startActivityForResult(intent6, 105);
			break;
		case R.id.company_for_short_lay:// 简称
			Intent intent = new Intent(activity, EditInputActivity.class);
			intent.putExtra("mid_txt", getString(R.string.company_for_short));
			intent.putExtra("value", company_for_short.getText().toString());
			intent.putExtra("max", 10);
			intent.putExtra("type", 0);
			startActivityForResult(intent, 100);
			break;
		case R.id.company_profession_lay:// 行业
			// The industry list opens as a popup anchored at the industry text view.
			PopupWindowUtil popupWindowUtil = new PopupWindowUtil(activity, R.layout.comm_pop_listview);
			popupWindowUtil.show(company_profession, "选择行业");
			break;
		case R.id.company_scale_lay: // 规模
			// The scale picker receives the labels, the matching ids, a title, the current label
			// and the view it targets.
			bottomView = new BottomView(activity, BottomView.com_scale, BottomView.com_scale_value, getString(R.string.company_scale), company_scale.getText().toString(), company_scale);
			bottomView.show();
			break;
		case R.id.company_full_name_lay:// 全名
			Intent intent3 = new Intent(activity, EditInputActivity.class);
			intent3.putExtra("mid_txt", getString(R.string.company_full_name));
			intent3.putExtra("value", company_full_name.getText().toString());
			intent3.putExtra("max", 30);
			intent3.putExtra("type", 0);
			startActivityForResult(intent3, 103);
			break;
		case R.id.company_website_lay:// 网址
			Intent intent2 = new Intent(activity, EditInputActivity.class);
			intent2.putExtra("mid_txt", getString(R.string.company_website));
			intent2.putExtra("value", company_website.getText().toString());
			intent2.putExtra("max", 45);
			intent2.putExtra("type", 2);
			startActivityForResult(intent2, 102);
			break;
		case R.id.company_address_lay:// 地址
			Intent intent4 = new Intent(activity, EditInputActivity.class);
			intent4.putExtra("mid_txt", getString(R.string.company_address));
			intent4.putExtra("value", company_address.getText().toString());
			intent4.putExtra("max", 40);
			intent4.putExtra("type", 2);
			startActivityForResult(intent4, 104);
			break;
		case R.id.nextBtn_one:// 下一步
			// Panel one trims input before checking, so whitespace-only values count as empty. The
			// name must also pass CheckUtil.isUserName.
			if ("".equals(name.getText().toString().trim())) {
				showToastMsg("请填写姓名");
			} else if (!CheckUtil.isUserName(name.getText().toString().trim())) {
				showToastMsg("对不起，您输入的姓名格式有误");
			} else if ("".equals(company_position.getText().toString().trim())) {
				showToastMsg("请填写担任职位");
			} else if ("".equals(company_for_short.getText().toString().trim())) {
				showToastMsg("请填写单位名称");
			} else {
				// The network is checked before sending; without a connection only a toast is
				// shown and the panel stays.
				if (AppManager.isNetworkConnected(activity)) {
					new BasicTask().execute();// 保存基本信息
				} else {
					showToastMsg(getString(R.string.network_not_connected));
				}
			}
			break;
		case R.id.nextBtn_two:// 下一步
			if ("".equals(company_for_short.getText().toString().trim())) {
				showToastMsg("单位简称不能为空");
			} else if ("".equals(company_bright.getText().toString().trim())) {
				showToastMsg("请选择单位亮点");
			} else if ("".equals(company_profession.getText().toString())) {
				ToastDialog.showToast(activity, "请选择单位行业");
			} else if ("".equals(company_scale.getText().toString())) {
				ToastDialog.showToast(activity, "请选择单位规模");
			} else {
				// If short name, highlights, industry id and scale id all equal the values cached
				// in config, panel three opens without a request; any change sends BasicTwoTask.
				if (config.getCom_simple_name().equals(company_for_short.getText().toString()) && config.getTag().equals(tag) && config.getCallings_id().equals(company_profession.getTag().toString())
						&& config.getCom_size_id().equals(company_scale.getTag().toString())) {
					flag = 3;
					com_basic_ui_one.setVisibility(View.GONE);
					com_basic_ui_two.setVisibility(View.GONE);
					com_basic_ui_three.setVisibility(View.VISIBLE);
				} else {
					if (AppManager.isNetworkConnected(activity)) {
						new BasicTwoTask().execute();// 保存信息
					} else {
						showToastMsg(getString(R.string.network_not_connected));
					}
				}
			}
			break;
		case R.id.saveBtn:// 保存
			// Only the intro is required on panel three; website, full name and address may be
			// empty.
			if ("".equals(com_desc.getTag().toString())) {
				ToastDialog.showToast(activity, "请填写单位简介");
			} else {
				if (AppManager.isNetworkConnected(activity)) {
					saveData();// 保存所有信息
				} else {
					showToastMsg(getString(R.string.network_not_connected));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the bottom avatar dialog. The camera and album buttons start their flow and close the
	 * dialog, and initDefaultHeadPic wires the default-image panel.
	 */
	private void sendUserImg() {
		// 设置选择头像的布局
		bottomView = new BottomView(this, R.style.BottomViewTheme_Defalut, R.layout.dialog_select_headpic);
		// 设置动画
		bottomView.setAnimation(R.style.BottomToTopAnim);
		// The dialog sits at the bottom and closes when tapped outside.
		bottomView.setTop(false);
		bottomView.setCanceledOnTouchOutside(true);
		// 设置点击事件
		bottomView.show();
		Button from_camera_btn = (Button) bottomView.getView().findViewById(R.id.from_camera_btn);
		from_camera_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toGetPicFromCamera();
				bottomView.dismiss();
			}
		});
		Button from_album_btn = (Button) bottomView.getView().findViewById(R.id.from_album_btn);
		from_album_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toGetPicFromGallery();
				bottomView.dismiss();
			}
		});
		initDefaultHeadPic();

	}

	/**
	 * Switches the dialog between its main options and a panel of default avatars. Cancel returns
	 * from the defaults panel to the main options, or closes the dialog from the main options.
	 */
	private void initDefaultHeadPic() {
		Button default_headpic = (Button) bottomView.getView().findViewById(R.id.default_headpic);
		final LinearLayout main_lay = (LinearLayout) bottomView.getView().findViewById(R.id.main_lay);
		final LinearLayout default_headpic_lay = (LinearLayout) bottomView.getView().findViewById(R.id.default_headpic_lay);
		default_headpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				main_lay.setVisibility(View.GONE);
				default_headpic_lay.setVisibility(View.VISIBLE);
			}
		});
		TextView cancel = (TextView) bottomView.getView().findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (main_lay.getVisibility() == View.GONE) {
					main_lay.setVisibility(View.VISIBLE);
					default_headpic_lay.setVisibility(View.GONE);
				} else {
					bottomView.dismiss();
				}
			}
		});
		// Child index i names the file user_default{i}.png in the app's data directory. Non-image
		// children still use up an index, so if child 0 is a label and child 1 an image, that
		// image maps to user_default1.png.
		for (int i = 0; i < default_headpic_lay.getChildCount(); i++) {
			if (default_headpic_lay.getChildAt(i) instanceof CircleImageView) {
				final CircleImageView imageView = (CircleImageView) default_headpic_lay.getChildAt(i);
				final String path = "/data/data/teacher.com.cn/user_default" + i + ".png";
				final File file = new File(path);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastDialog.showToast(activity, "响应点击");
						protraitPath = path;
						protraitFile = file;
						uploadAndSaveCuttedPic();
					}
				});
				// 默认头像首次使用时写入本地文件
				if (!file.exists()) {
					// Assumes the image view holds a BitmapDrawable. The file is written once and
					// reused while it exists, and PNG ignores the quality value of 100.
					Bitmap bitmap = ((BitmapDrawable) (imageView.getDrawable())).getBitmap();
					try {
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 拍照获取图片
	 */
	private void toGetPicFromCamera() {
		initPicData();
		// 跳转到相机Activity
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, origPicUri);
		startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	/**
	 * 相册获取图片
	 */
	private void toGetPicFromGallery() {
		initPicData();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 指定裁剪后图片的存储路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutPicUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_GETIMAGE_BYSDCARD);

	}

	/**
	 * Both file names use one timestamp at second resolution, so an original and its crop share a
	 * suffix. protraitPath always points at the crop file, which is what gets uploaded.
	 */
	private void initPicData() {
		FileUtils.mkPhotoDir(); // 创建照片目录
		// SimpleDateFormat without a locale uses the device default locale.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String origFileName = "Teacherjob" + timeStamp + ".png";
		String cropFileName = "Teacher_crop_" + timeStamp + ".png";
		protraitPath = FileUtils.getPhotoPath() + cropFileName;

		protraitFile = new File(protraitPath);
		origPicUri = Uri.fromFile(new File(FileUtils.getPhotoPath(), origFileName)); // 返回路径
		cutPicUri = Uri.fromFile(protraitFile);
	}

	private void toCutOriginalPic(Uri origUri, Uri cutUri) {
		// 照相后回到裁减原图片
		Intent it = new Intent("com.android.camera.action.CROP");
		it.setDataAndType(origUri, "image/*");
		it.putExtra(MediaStore.EXTRA_OUTPUT, cutUri);
		it.putExtra("crop", "true");
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		it.putExtra("outputX", 300);
		it.putExtra("outputY", 300);
		startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCROP);

	}

	/**
	 * 上传并保存裁减头像
	 */
	private void uploadAndSaveCuttedPic() {

		final Handler imhandler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message hides the progress dialog first, so a dialog shown before the
				// thread starts is always closed.
				hideProgressDialog();
				switch (msg.what) {
				case -1:
					showToastMsg(getString(R.string.app_get_fail));
					break;
				case -2:
					showToastMsg(getString(R.string.xml_parser_failed));
					break;
				case 0:
					// 上传成功后加载头像
					Picasso.with(activity).load("file://" + protraitPath).error(R.drawable.user_default).into(headpic);
					if (bottomView != null) {
						bottomView.dismiss();
					}
					showToastMsg("上传成功");
					break;
				case 1:
					showToastMsg(msg.obj.toString());
					break;
				default:

					break;
				}
			}
		};
		showProgressDialog(activity, "图片上传中..");
		new Thread() {
			public void run() {
				// A thumbnail is decoded only when the path is non-empty and the file exists; the
				// upload below sends the file itself.
				if (!FileUtils.isEmpty(protraitPath) && protraitFile.exists()) {
					protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 300, 300);
				}
				Message msg = new Message();
				String url = "http://boss.jobsite.example/pic/androidUpload.do";
				Map<String, Object> map = new HashMap<String, Object>();
				// Form fields sent with the file: the stored user id from key 2, and a fixed type.
				map.put("userId", SharedPreferencesKeeper.readInfomation(mBaseContext, 2));
				map.put("type", "userHead");
				String result = "";
				Map<String, File> files = new HashMap<String, File>();
				if (files.size() == 0) {
					files.put("file0", new File(protraitPath));
				} else {
					files.clear();
					files.put("file0", new File(protraitPath));
				}
				try {
					// If the upload throws, result stays "". That is not "0", so it reaches JSON
					// parsing, fails, and is reported as -2.
					result = HttpUtil.doPostWithFile(WuerbaApplication.getInstance(), url, map, files);
				} catch (AppException e1) {
					e1.printStackTrace();
				}
				if (!result.equals("0")) {
					try {
						JSONObject object = new JSONObject(result);
						String code = object.getString("code");
						// The server code is compared as a string here, while GetCompanyTagTask
						// reads it with getInt.
						if ("0".equals(code)) {
							msg.what = 0;
						} else {
							msg.what = 1;
							msg.obj = object.getString("msg");
						}
						imhandler.sendMessage(msg);
					} catch (JSONException e) {
						imhandler.sendEmptyMessage(-2);
						e.printStackTrace();

					}
				} else {
					imhandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * 保存数据
	 */
	private void saveData() {
		showProgressDialog(activity, "正在保存");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String url = "http://boss.jobsite.example/company/saveMyCompanyByThirdStep.do";

				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
				// The intro comes from the view's tag, where onActivityResult code 105 and
				// initData put it.
				param.add(new BasicNameValuePair("companyIntroduce", com_desc.getTag().toString()));
				param.add(new BasicNameValuePair("companyWebPage", company_website.getText().toString()));
				param.add(new BasicNameValuePair("companyLongName", company_full_name.getText().toString()));
				param.add(new BasicNameValuePair("companyAddress", company_address.getText().toString()));
				// The three save steps use doPostWithSign; the two read requests use plain doPost.
				String result = HttpUtil.doPostWithSign(url, param, activity);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// The progress dialog is hidden before the result is inspected, so every path
				// below leaves it closed.
				hideProgressDialog();
				if (!"0".equals(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.getString("code").equals("0")) {
							showToastMsg("保存成功");
							// 保存姓名
							SharedPreferencesKeeper.writeInfomation(activity, 10, name.getText().toString());
							SharedPreferencesKeeper.writeInfomation(activity, 5, "2");
							SharedPreferencesKeeper.writeInfomation(activity, 23, "100");
							if (fromNew == 0) {
								AppManager.getAppManager().finishActivity(TwoChoiceActivity.class);
							} else {
								AppManager.getAppManager().finishActivity(NewChoiceActivity.class);
							}

							// The extras "from" 1 and "first" 1 go to UpdatePosActivity; this
							// activity then finishes so back does not return here.
							Intent intent = new Intent(activity, UpdatePosActivity.class);
							intent.putExtra("from", 1);
							intent.putExtra("first", 1);
							startActivity(intent);
							finish();
						} else {
							showToastMsg(obj.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastDialog.showToast(activity, "系统繁忙，稍后再试");
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GETIMAGE_BYCAMERA:
				// After the camera, the full image is cropped first; the crop result (code 2) then
				// triggers upload.
				toCutOriginalPic(origPicUri, cutPicUri);
				break;
			case REQUEST_CODE_GETIMAGE_BYSDCARD:
			// The gallery result is already cropped to cutPicUri, so it joins the crop result and
			// goes straight to upload.
			case REQUEST_CODE_GETIMAGE_BYCROP:
				uploadAndSaveCuttedPic();
				break;
			case REQUEST_TAG:
				// The selector returns both the tag string and its count; only the count is shown,
				// and the string is kept for sending.
				tag = data.getStringExtra("tag");
				company_bright.setText(data.getStringExtra("num") + "个标签");
				break;
			case 100:
				company_for_short.setText(data.getStringExtra("name"));
				break;
			case 101:
				company_position.setText(data.getStringExtra("name"));
				break;
			case 102:
				company_website.setText(data.getStringExtra("name"));
				break;
			case 103:
				company_full_name.setText(data.getStringExtra("name"));
				break;
			case 104:
				company_address.setText(data.getStringExtra("name"));
				break;
			case 105:
				// The intro goes into the tag, not the text, and the check icon marks it as
				// filled, as in initData.
				Drawable drawable = getResources().getDrawable(R.drawable.green_gou);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				com_desc.setCompoundDrawables(drawable, null, null, null);
				com_desc.setHint("");
				com_desc.setTag(data.getStringExtra("name"));
				break;
			case 107:
				name.setText(data.getStringExtra("name"));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (flag == 1) {
				finish();
			} else if (flag == 2) {
				flag = 1;
				com_basic_ui_one.setVisibility(View.VISIBLE);
				com_basic_ui_two.setVisibility(View.GONE);
				com_basic_ui_three.setVisibility(View.GONE);
			} else {
				flag = 2;
				com_basic_ui_one.setVisibility(View.GONE);
				com_basic_ui_two.setVisibility(View.VISIBLE);
				com_basic_ui_three.setVisibility(View.GONE);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 保存基本资料
	 */
	class BasicTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://boss.jobsite.example/company/saveMyCompanyByFirstStep.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
			// Values are read from the views inside doInBackground, off the UI thread.
			param.add(new BasicNameValuePair("userName", name.getText().toString()));
			param.add(new BasicNameValuePair("companyUserPosition", company_position.getText().toString()));
			param.add(new BasicNameValuePair("companyShortName", company_for_short.getText().toString()));
			String result = HttpUtil.doPostWithSign(url, param, activity);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("code").equals("0")) {
						showToastMsg("保存成功");
						SharedPreferencesKeeper.writeInfomation(activity, 30, company_for_short.getText().toString());
						SharedPreferencesKeeper.writeInfomation(activity, 5, "2");
						flag = 2;
						com_basic_ui_one.setVisibility(View.GONE);
						com_basic_ui_two.setVisibility(View.VISIBLE);
					} else {
						showToastMsg(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToastMsg(getString(R.string.app_get_fail));
			}
		}
	}

	/**
	 * 保存单位信息
	 */
	class BasicTwoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://boss.jobsite.example/company/saveMyCompanyBySecondStep.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
			param.add(new BasicNameValuePair("userName", name.getText().toString()));
			param.add(new BasicNameValuePair("companyScale", company_scale.getTag().toString()));
			param.add(new BasicNameValuePair("calling", company_profession.getTag().toString()));
			param.add(new BasicNameValuePair("callingName", company_profession.getText().toString()));
			param.add(new BasicNameValuePair("companyLables", tag));
			param.add(new BasicNameValuePair("companyShortName", company_for_short.getText().toString()));
			String result = HttpUtil.doPostWithSign(url, param, activity);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					// Success moves to panel three; a server error shows its msg and stays on
					// panel two.
					if (object.getString("code").equals("0")) {
						flag = 3;
						com_basic_ui_one.setVisibility(View.GONE);
						com_basic_ui_two.setVisibility(View.GONE);
						com_basic_ui_three.setVisibility(View.VISIBLE);
					} else {
						showToastMsg(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToastMsg(getString(R.string.app_get_fail));
			}
		}
	}

	/**
	 * 加载单位基本资料
	 * 
	 */
	class DataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://boss.jobsite.example/company/getMyCompanyBaseInfo.do";
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
			String result = HttpUtil.doPost(url, param, activity);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					// org.json's getString returns "null" for a JSON null, so the data field and
					// every value below are compared with the string "null".
					if ("0".equals(code) && !(object.getString("data").equals("null"))) {
						JSONObject data = object.getJSONObject("data");
						final String companyShortName = data.getString("companyShortName");
						final String companyLongName = data.getString("companyLongName");
						final String companyUserPosition = data.getString("companyUserPosition");
						final String companyScale = data.getString("companyScale");
						final String companyWebPage = data.getString("companyWebPage");
						final String companyAddress = data.getString("companyAddress");
						final String pcMemId = data.getString("pcMemId");
						config.setPcMemId(pcMemId);

						// Address, full name, short name and website fall back to "" when null,
						// while scale, position, labels and intro keep their previous config
						// values.
						if (!"null".equals(companyAddress)) {
							config.setCom_address(companyAddress);
						} else {
							config.setCom_address("");
						}
						if (!"null".equals(companyLongName)) {
							config.setCom_full_name(companyLongName);
						} else {
							config.setCom_full_name("");
						}
						if (!"null".equals(companyShortName)) {
							config.setCom_simple_name(companyShortName);
						} else {
							config.setCom_simple_name("");
						}
						// Both the scale id and its label are stored, so the label can be shown
						// and the id compared in the panel-two check.
						if (!"null".equals(companyScale)) {
							config.setCom_size_id(companyScale);
							config.setCom_size(idToName(companyScale));
						}
						if (!"null".equals(companyWebPage)) {
							config.setCom_web(companyWebPage);
						} else {
							config.setCom_web("");
						}
						if (!"null".equals(companyUserPosition)) {
							config.setHold_post(companyUserPosition);
						}
						// The industry id is stored as-is, even when it is "null", and then looked
						// up in the local database to get its display name.
						config.setCallings_id(data.getString("calling"));
						if (!"null".equals(data.getString("companyLables"))) {
							config.setTag(data.getString("companyLables"));
						}
						DatabaseService service = new DatabaseService(activity);
						String name = service.getCallingName(data.getString("calling"));
						// The display name is set only when the lookup returns a non-empty name,
						// otherwise the old one stays.
						if (!"".equals(name)) {
							config.setCallings(name);
						}
						if (!data.getString("companyIntroduce").equals("null")) {
							config.setCom_shortIntro(data.getString("companyIntroduce"));
						}
						// The avatar and user name come from a nested myUsers object. A non-empty
						// photo path gets the image host prefix and is stored both in key 13 and
						// in config.
						JSONObject obj = data.getJSONObject("myUsers");
						if (!("null".equals(obj.getString("userPhoto")))&&!("".equals(obj.getString("userPhoto")))) {
							SharedPreferencesKeeper.writeInfomation(activity, 13, "http://img.jobsite.example/" + obj.getString("userPhoto"));
							config.setHead_img("http://img.jobsite.example/" + obj.getString("userPhoto"));
						}
						if (!"null".equals(obj.getString("userName"))) {
							config.setUser_name(obj.getString("userName"));
						}
						initData();
					} else {
						// With no stored profile, only the locally saved name is shown.
						name.setText(SharedPreferencesKeeper.readInfomation(activity, 10));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastDialog.showToast(activity, getString(R.string.xml_parser_failed));
				}
			} else {
				ToastDialog.showToast(activity, getString(R.string.app_get_fail));
			}
		}
	}

}
