/*
 * An editing screen for an employer's profile: contact name, WeChat, avatar, position, highlight
 * tags, description, short and full name, industry, scale, website and address. Each row opens an
 * editor activity, a tag screen or a picker, and the result comes back through onActivityResult,
 * keyed by request code, into a TextView; the description and the id-backed fields keep their
 * value in the view's tag. Saving checks the required fields in a fixed order and posts every
 * field. If the server answers with code "0", the values are copied into the shared CompanyConfig,
 * a few preferences are written and the app restarts at CompanyMainActivity. Avatars come from the
 * camera (then crop), the gallery with crop extras, or a bundled default image, and each is
 * uploaded on a worker thread that reports back through a Handler.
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
import android.text.InputType;
import android.view.View;
import android.widget.Button;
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
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.FileUtils;
import teacher.com.cn.common.util.ImageUtils;
import teacher.com.cn.common.util.PopupWindowUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.CircleImageView;
import teacher.com.cn.user.activity.EditInputActivity;
import teacher.com.cn.user.entity.CompanyConfig;

/**
 * Implements View.OnClickListener so that one switch in onClick serves every row and button
 * registered in initView.
 */
public class CompanyDataActivty extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	private LinearLayout com_desc_lay, company_address_lay, company_full_name_lay,
			company_website_lay, company_scale_lay, company_position_lay,
			company_for_short_lay,headpic_lay,weixin_lay,name_lay,company_profession_lay;
	private LinearLayout company_bright_lay;
	private TextView com_desc, company_address, company_full_name, company_website,
			company_scale,company_profession,company_position, company_for_short,weixin,name;
	private TextView company_bright;
	private Button comm_top_bar_left_btn,saveBtn;
	private BottomView bottomView;
	private TextView comm_top_bar_mid_text;
	/**
	 * Shared singleton. onCreate reads its tag list to decide whether to fetch one, and saveData
	 * writes every form value into it after a successful save.
	 */
	private CompanyConfig config;
	/**
	 * Raw tag string returned by CompanyTagActivity under "tag". It is passed back when that
	 * screen reopens and is sent as companyLables on save.
	 */
	private String tag = "";
	/**
	 * Shares the onActivityResult switch with image codes 0 to 2 and field codes 100 to 107, so
	 * every code must stay distinct.
	 */
	private final int REQUEST_TAG = 3;
	private CircleImageView headpic;

	/**
	 * 拍照得到图片
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 0;
	/**
	 * 从相册中选择图片
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 1;
	/**
	 * 裁剪图片
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
	/**
	 * 裁剪头像Bitmap
	 */
	private Bitmap protraitBitmap;

	/**
	 * 裁剪头像的路径
	 */
	private String protraitPath;

	/**
	 * 裁剪头像的绝对路径
	 */
	private Uri cutPicUri;
	/**
	 * 原始图片的绝对路径
	 */
	private Uri origPicUri;
	/**
	 * 裁剪头像的绝对路径
	 */
	private File protraitFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches the current
		// content view.
		setContentView(R.layout.company_activity_basic_data);
		activity = this;
		config = CompanyConfig.getInstance();
		initView();
		// The highlight list is fetched only when online and when the singleton has no list yet,
		// so a list loaded on an earlier visit is reused.
		if(AppManager.isNetworkConnected(this)&&config.getTagList() == null){
			new GetCompanyTagTask().execute();
		}
	}
	
	private void initView() {
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(R.string.company_data);
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		company_for_short_lay = (LinearLayout) findViewById(R.id.company_for_short_lay);
		company_for_short = (TextView) findViewById(R.id.company_for_short);
		company_position_lay = (LinearLayout) findViewById(R.id.company_position_lay);
		company_position = (TextView) findViewById(R.id.company_position);
		company_scale_lay = (LinearLayout) findViewById(R.id.company_scale_lay);
		company_scale = (TextView) findViewById(R.id.company_scale);
		company_website_lay = (LinearLayout) findViewById(R.id.company_website_lay);
		company_website = (TextView) findViewById(R.id.company_website);
		company_full_name_lay = (LinearLayout) findViewById(R.id.company_full_name_lay);
		company_full_name = (TextView) findViewById(R.id.company_full_name);
		company_address_lay = (LinearLayout) findViewById(R.id.company_address_lay);
		company_address = (TextView) findViewById(R.id.company_address);
		saveBtn = (Button) findViewById(R.id.save);
		com_desc_lay = (LinearLayout) findViewById(R.id.com_desc_lay);
		company_bright_lay = (LinearLayout) findViewById(R.id.company_bright_lay);
		com_desc = (TextView) findViewById(R.id.com_desc);
		company_bright = (TextView) findViewById(R.id.company_bright);
		headpic_lay = (LinearLayout) findViewById(R.id.headpic_lay);
		headpic = (CircleImageView) findViewById(R.id.headpic);
		weixin_lay = (LinearLayout) findViewById(R.id.weixin_lay);
		weixin = (TextView) findViewById(R.id.weixin);
		name = (TextView)findViewById(R.id.name);
		name_lay = (LinearLayout)findViewById(R.id.name_lay);
		// These tags start as empty strings because validation, saving and onSaveInstanceState
		// call getTag().toString(), which would throw on a null tag.
		company_scale.setTag("");
		company_profession = (TextView)findViewById(R.id.company_profession);
		company_profession_lay = (LinearLayout)findViewById(R.id.company_profession_lay);
		company_profession.setTag("");
		company_for_short.setTag("");
		// com_desc holds the description in its tag, not its text. The text area only shows icons
		// and a hint.
		com_desc.setTag("");
		company_profession_lay.setOnClickListener(this);
		company_for_short_lay.setOnClickListener(this);
		company_position_lay.setOnClickListener(this);
		company_scale_lay.setOnClickListener(this);
		company_website_lay.setOnClickListener(this);
		company_full_name_lay.setOnClickListener(this);
		company_address_lay.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		company_bright_lay.setOnClickListener(this);
		com_desc_lay.setOnClickListener(this);
		headpic_lay.setOnClickListener(this);
		weixin_lay.setOnClickListener(this);
		name_lay.setOnClickListener(this);
		// A non-empty value stored under key 13 is loaded as an image URL into the avatar, falling
		// back to user_default on error.
		if(!"".equals(SharedPreferencesKeeper.readInfomation(activity, 13))){
			Picasso.with(activity)
			.load(SharedPreferencesKeeper.readInfomation(activity, 13))
			.error(R.drawable.user_default)
			.into(headpic);
		}
		// Only name and WeChat are prefilled from preferences. Every other field starts empty.
		name.setText(SharedPreferencesKeeper.readInfomation(activity, 10));
		weixin.setText(SharedPreferencesKeeper.readInfomation(activity, 19));
	}

	@Override
	public void onClick(View v) {
		// Most rows open EditInputActivity with a title, the current value and a "max" extra,
		// under a per-field request code. onActivityResult then writes the "name" extra back into
		// the matching view.
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.name_lay:
			// Request 107. The current name is passed as "value" and 4 as "max".
			Intent nameIntent = new Intent(activity, EditInputActivity.class);
			nameIntent.putExtra("mid_txt", "姓名");
			nameIntent.putExtra("value", name.getText().toString());
			nameIntent.putExtra("max", 4);
			nameIntent.putExtra("type", 0);
			nameIntent.putExtra("input", InputType.TYPE_CLASS_TEXT);
			startActivityForResult(nameIntent, 107);
			break;
		case R.id.weixin_lay:
			// Request 106. Unlike the name row, no "input" extra is sent.
			Intent weixinIntent = new Intent(activity, EditInputActivity.class);
			weixinIntent.putExtra("mid_txt", getString(R.string.weixin));
			weixinIntent.putExtra("value", weixin.getText().toString());
			weixinIntent.putExtra("max", 16);
			weixinIntent.putExtra("type", 0);
			startActivityForResult(weixinIntent, 106);
			break;
		case R.id.headpic_lay:
			sendUserImg();
			break;
		case R.id.company_position_lay:
			// Request 101. Example: the user enters a title, EditInputActivity returns RESULT_OK
			// with "name", and case 101 sets company_position.
			Intent positionIntent = new Intent(activity, EditInputActivity.class);
			positionIntent.putExtra("mid_txt", getString(R.string.company_position));
			positionIntent.putExtra("value", company_position.getText().toString());
			positionIntent.putExtra("max", 20);
			positionIntent.putExtra("type", 0);
			startActivityForResult(positionIntent, 101);
			break;
		case R.id.company_bright_lay:
			// Sends the current tag string and type 1. Request REQUEST_TAG returns "tag" and
			// "num".
			Intent tagIntent = new Intent(activity, CompanyTagActivity.class);
			tagIntent.putExtra("tag", tag);
			tagIntent.putExtra("type", 1);
			startActivityForResult(tagIntent, REQUEST_TAG);
			break;
		case R.id.com_desc_lay:
			Intent descIntent = new Intent(activity, EditInputActivity.class);
			descIntent.putExtra("mid_txt", getString(R.string.com_desc));
			// Sends the stored description from the tag, because com_desc's text is never set to
			// it.
			descIntent.putExtra("value", com_desc.getTag().toString());
			descIntent.putExtra("max", 140);
			descIntent.putExtra("type", 2);
			startActivityForResult(descIntent, 105);
			break;
		case R.id.company_for_short_lay:
			Intent i = new Intent(activity, EditInputActivity.class);
			i.putExtra("mid_txt", getString(R.string.company_for_short));
			i.putExtra("value", company_for_short.getText().toString());
			i.putExtra("max", 10);
			i.putExtra("type", 0);
			startActivityForResult(i, 100);
			break;
		case R.id.company_profession_lay:
			// The popup is anchored to company_profession. At save time the industry is read back
			// from that view's text (name) and tag (id).
			PopupWindowUtil popupWindowUtil = new PopupWindowUtil(activity, R.layout.comm_pop_listview);
			popupWindowUtil.show(company_profession, "选择行业");
			break;
		case R.id.company_scale_lay:
			// The bottom picker gets the scale labels and values, a title, the current text and
			// the target view. saveData later sends the view's tag as the scale id.
			bottomView = new BottomView(activity, BottomView.com_scale, BottomView.com_scale_value,
					getString(R.string.company_scale), company_scale.getText().toString(),
					company_scale);
			bottomView.show();
			break;
		case R.id.company_full_name_lay:
			Intent fullNameIntent = new Intent(activity, EditInputActivity.class);
			fullNameIntent.putExtra("mid_txt", getString(R.string.company_full_name));
			fullNameIntent.putExtra("value", company_full_name.getText().toString());
			fullNameIntent.putExtra("max", 30);
			fullNameIntent.putExtra("type", 0);
			startActivityForResult(fullNameIntent, 103);
			break;
		case R.id.company_website_lay:
			Intent websiteIntent = new Intent(activity, EditInputActivity.class);
			websiteIntent.putExtra("mid_txt", getString(R.string.company_website));
			websiteIntent.putExtra("value", company_website.getText().toString());
			websiteIntent.putExtra("max", 45);
			websiteIntent.putExtra("type", 2);
			startActivityForResult(websiteIntent, 102);
			break;
		case R.id.company_address_lay:
			Intent addressIntent = new Intent(activity, EditInputActivity.class);
			addressIntent.putExtra("mid_txt", getString(R.string.company_address));
			addressIntent.putExtra("value", company_address.getText().toString());
			addressIntent.putExtra("max", 40);
			addressIntent.putExtra("type", 2);
			startActivityForResult(addressIntent, 104);
			break;
		case R.id.save:// 保存操作
			// The checks run in this order, and the first empty field shows a toast and stops. For
			// example, a filled name with an empty position shows the position toast and never
			// reaches saveData. Website, full name, address and WeChat are optional.
			if("".equals(name.getText().toString())){
				ToastDialog.showToast(activity, "请填写姓名");
				break;
			}
			if("".equals(company_position.getText().toString())){
				ToastDialog.showToast(activity, "请填写担任职位");
				break;
			}
			if("".equals(company_bright.getText().toString())){
				ToastDialog.showToast(activity, "请选择单位亮点");
				break;
			}
			if("".equals(com_desc.getTag().toString())){
				ToastDialog.showToast(activity, "请填写单位简介");
				break;
			}
			if("".equals(company_for_short.getText().toString())){
				ToastDialog.showToast(activity, "请填写单位简称");
				break;
			}
			if("".equals(company_profession.getText().toString())){
				ToastDialog.showToast(activity, "请选择单位行业");
				break;
			}
			if("".equals(company_scale.getText().toString())){
				ToastDialog.showToast(activity, "请选择单位规模");
				break;
			}
			saveData();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Wires the default-avatar panel inside the current bottomView. It must run after sendUserImg
	 * creates bottomView from dialog_select_headpic, which holds these ids.
	 */
	private void initDefaultHeadPic(){
		Button default_headpic = (Button) bottomView.getView().findViewById(R.id.default_headpic);
		final LinearLayout main_lay = (LinearLayout) bottomView.getView().findViewById(R.id.main_lay);
		final LinearLayout default_headpic_lay = (LinearLayout) bottomView.getView().findViewById(R.id.default_headpic_lay);
		default_headpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main_lay.setVisibility(View.GONE);
				default_headpic_lay.setVisibility(View.VISIBLE);
			}
		});
		TextView cancel = (TextView) bottomView.getView().findViewById(R.id.cancel);
		// Cancel is two-step: from the default-avatar panel it returns to the main panel, and from
		// the main panel it closes the sheet.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(main_lay.getVisibility() == View.GONE){
					main_lay.setVisibility(View.VISIBLE);
					default_headpic_lay.setVisibility(View.GONE);
				}else{
					bottomView.dismiss();
				}
			}
		});
		// Index i counts every child, not only images, so the CircleImageView at child 2 maps to
		// user_default2.png in the app's files directory.
		for (int i = 0; i < default_headpic_lay.getChildCount(); i++) {
			if (default_headpic_lay.getChildAt(i) instanceof CircleImageView) {
				CircleImageView imageView = (CircleImageView) default_headpic_lay.getChildAt(i);
				final String path = activity.getFilesDir().getAbsolutePath() + "/user_default" + i + ".png";
				final File file = new File(path);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastDialog.showToast(activity, "响应点击");
						// The upload reads protraitPath and protraitFile, so both must be set
						// before uploadAndSaveCuttedPic runs.
						protraitPath = path;
						protraitFile = file;
						uploadAndSaveCuttedPic();
					}
				});
				// Each default image is written to disk once, as a full-quality PNG of its
				// displayed bitmap. Later opens reuse the existing file.
				if (!file.exists()) {
					Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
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
	 * Builds a bottom sheet with camera and album buttons. Each button starts its flow and then
	 * dismisses the sheet, and the default-avatar panel is wired last.
	 */
	private void sendUserImg() {
		bottomView = new BottomView(this, R.style.BottomViewTheme_Defalut,
				R.layout.dialog_select_headpic);
		bottomView.setAnimation(R.style.BottomToTopAnim);
		bottomView.setTop(false);
		bottomView.setCanceledOnTouchOutside(true);
		bottomView.show();
		Button from_camera_btn = (Button) bottomView.getView().findViewById(R.id.from_camera_btn);
		from_camera_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toGetPicFromCamera();
				bottomView.dismiss();
			}
		});
		Button from_album_btn = (Button) bottomView.getView().findViewById(R.id.from_album_btn);
		from_album_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toGetPicFromGallery();
				bottomView.dismiss();
			}
		});
		
		initDefaultHeadPic();

	}
	
	private void toGetPicFromCamera() {
		// initPicData runs first so that origPicUri and cutPicUri name fresh files. The camera
		// writes the full image to origPicUri, and its result (code 0) leads to cropping.
		initPicData();
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, origPicUri);
		startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	private void toGetPicFromGallery() {
		// The pick intent asks for a square 150x150 crop written to cutPicUri. Its result (code 1)
		// goes straight to upload, which reads protraitPath, the same file.
		initPicData();
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutPicUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	/**
	 * 初始化数据
	 */
	private void initPicData() {
		// Both file names share one timestamp with second resolution. A time T gives
		// Teacherjob_T.png as the original and Teacher_crop_T.png as the crop, and cutPicUri
		// points at protraitFile so the crop lands where the upload reads.
		FileUtils.mkPhotoDir();
		// 用时间作为文件名
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String timestamp = timeStampFormat.format(new Date());
		String orifileName = "Teacherjob_" + timestamp + ".png";
		String cutfileName = "Teacher_crop_" + timestamp + ".png";
		protraitPath = FileUtils.getPhotoPath() + cutfileName;
		protraitFile = new File(protraitPath);
		origPicUri = Uri.fromFile(new File(FileUtils.getPhotoPath(),
				orifileName));
		cutPicUri = Uri.fromFile(protraitFile);
	}

	/**
	 * 裁剪原始的图片
	 */
	private void toCutOriginalPic(Uri origUri, Uri cutUri) {
		// Starts the system crop on the camera image with the same 1:1, 150x150 settings and
		// output to cutUri. Result code 2 then triggers the upload.
		Intent it = new Intent("com.android.camera.action.CROP");
		it.setDataAndType(origUri, "image/*");
		it.putExtra("output", cutUri);
		it.putExtra("crop", "true");
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		it.putExtra("outputX", 150);
		it.putExtra("outputY", 150);
		startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCROP);

	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 */
	private void uploadAndSaveCuttedPic() {
		// The Handler is created on the calling UI thread, so handleMessage can touch views.
		// Codes: -2 for unparseable JSON, -1 for a "0" response, 0 for success, and 1 for a server
		// error message in obj.
		final Handler imhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideProgressDialog();
				switch (msg.what) {
				case -2:
					showToastMsg(getString(R.string.xml_parser_failed));
					break;
				case -1:
					showToastMsg(getString(R.string.app_get_fail));
					break;
				case 0:
					// On success the avatar is shown from the local cropped file, not from a
					// server URL.
					Picasso.with(activity)
					.load("file://"+protraitPath)
					.error(R.drawable.user_default)
					.into(headpic);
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

		// The progress dialog opened here is closed in handleMessage for every message code.
		showProgressDialog(activity, "图片上传中..");
		new Thread() {
			public void run() {

				// A 200x200 thumbnail is decoded only when the path is non-empty and the file
				// exists.
				if (!FileUtils.isEmpty(protraitPath)
						&& protraitFile.exists()) {
					protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath,
							200, 200);
				}
				Message msg = new Message();
				String url = "http://jobs-host.example/pic/androidUpload.do";
				Map<String, Object> map = new HashMap<String, Object>();
				
				// Sends the user id stored under key 2, with type "userHead".
				map.put("userId", SharedPreferencesKeeper.readInfomation(mBaseContext, 2));
				map.put("type", "userHead");
				// The request always carries exactly one file, under the key "file0", taken from
				// protraitPath.
				Map<String, File> files = new HashMap<String, File>();
				if (files.size() == 0) {
					files.put("file" + 0, new File(protraitPath));
				} else {
					files.clear();
					files.put("file" + 0, new File(
							protraitPath));
				}

				String result = "";
				try {
					result = HttpUtil.doPostWithFile(WuerbaApplication.getInstance(),
							url, map, files);
				} catch (AppException e1) {
					e1.printStackTrace();
				}
				// A reply of exactly "0" counts as a failed request (-1). Anything else must parse
				// as JSON with a "code", and "0" there means success.
				if (!result.equals("0")) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						String code = object.getString("code");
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
	 * The POST runs in an AsyncTask. onPostExecute then runs on the UI thread, closes the dialog
	 * and applies the outcome.
	 */
	private void saveData() {
		showProgressDialog(activity, "正在保存");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = "http://jobs-host.example/company/saveMyCompany.do";
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userId",SharedPreferencesKeeper.readInfomation(activity, 2)));
				param.add(new BasicNameValuePair("userName",name.getText().toString()));
				param.add(new BasicNameValuePair("companyShortName",company_for_short.getText().toString()));
				param.add(new BasicNameValuePair("wechat",weixin.getText().toString()));
				param.add(new BasicNameValuePair("companyUserPosition",company_position.getText().toString()));
				// Scale and industry send their tag values as ids. The industry name is also sent
				// from its text.
				param.add(new BasicNameValuePair("companyScale",company_scale.getTag().toString()));
				param.add(new BasicNameValuePair("calling",company_profession.getTag().toString()));
				param.add(new BasicNameValuePair("callingName",company_profession.getText().toString()));	//行业名称
				param.add(new BasicNameValuePair("companyWebPage",company_website.getText().toString()));
				param.add(new BasicNameValuePair("companyLongName",company_full_name.getText().toString()));
				param.add(new BasicNameValuePair("companyAddress",company_address.getText().toString()));
				// The description comes from the tag, matching how case 105 stores it.
				param.add(new BasicNameValuePair("companyIntroduce", com_desc.getTag().toString()));
				param.add(new BasicNameValuePair("companyLables", tag));
				// Returns the raw response, and onPostExecute treats "0" as a request failure.
				String result = HttpUtil.doPostWithSign(url, param, activity);
				return result;
			}

			protected void onPostExecute(String result) {
				hideProgressDialog();
				if (!"0".equals(result)) {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						// Only code "0" updates the config. Size and industry are stored both as
						// display text and as tag id.
						if (obj.getString("code").equals("0")) {
							config.setCom_address(company_address.getText().toString());
							config.setCom_full_name(company_full_name.getText().toString());
							config.setCom_shortIntro(com_desc.getTag().toString());
							config.setCom_simple_name(company_for_short.getText().toString());
							config.setCom_size(company_scale.getText().toString());
							config.setCom_size_id(company_scale.getTag().toString());
							config.setCom_web(company_website.getText().toString());
							config.setHold_post(company_position.getText().toString());
							config.setTag(tag);
							config.setUser_name(name.getText().toString());
							config.setCallings(company_profession.getText().toString());
							config.setCallings_id(company_profession.getTag().toString());
							showToastMsg("保存成功");
							// Writes the name under key 10, where initView reads it, plus the
							// values "2" under key 5 and "100" under key 23.
							SharedPreferencesKeeper.writeInfomation(activity, 10, name.getText().toString());
							SharedPreferencesKeeper.writeInfomation(activity, 5, "2");
							SharedPreferencesKeeper.writeInfomation(activity, 23, "100");
							// All activities are finished before CompanyMainActivity starts, so
							// the main screen opens with the others closed.
							AppManager.getAppManager().finishAllActivity();
							startActivity(new Intent(activity, CompanyMainActivity.class));
						}else{
							// A non-zero code shows the server's "msg" and keeps the form open for
							// another try.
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
		// Only RESULT_OK is handled, so a cancelled editor or picker leaves every field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GETIMAGE_BYCAMERA:
				// Uses the URIs that initPicData set before launching the camera.
				toCutOriginalPic(origPicUri, cutPicUri);
				break;
			case REQUEST_CODE_GETIMAGE_BYCROP:
			// Crop and gallery results share one path because both write the image to cutPicUri,
			// the file behind protraitPath.
			case REQUEST_CODE_GETIMAGE_BYSDCARD:
				uploadAndSaveCuttedPic();
				break;
			case REQUEST_TAG:
				// The "num" extra becomes the label. For example, "3" shows "3个标签", which makes
				// the highlight check in save pass.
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
				// The description is marked as filled with a check icon on the left and an arrow
				// on the right. The hint is cleared, and the text goes into the tag.
				Drawable leftDrawable = getResources().getDrawable(R.drawable.green_gou);
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
				Drawable rightDrawable = getResources().getDrawable(R.drawable.item_right_img);
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
				com_desc.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
				com_desc.setHint("");
				com_desc.setTag(data.getStringExtra("name"));
				break;
			case 106:
				weixin.setText(data.getStringExtra("name"));
				break;
			case 107:
				name.setText(data.getStringExtra("name"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the highlight choices. It posts with no parameters and, if the integer code is 0,
	 * stores the "highLightsValue" of each entry of "data" in the config.
	 */
	class GetCompanyTagTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://jobs-host.example/dic/getCompanyDicHighLightsList.do";
			List<NameValuePair> parma = new ArrayList<NameValuePair>();
			String result = HttpUtil.doPost(url, parma, activity);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// A "0" response shows the generic fetch-failure toast. A non-zero code shows the
			// server message, and a parse error shows the parser-failure toast.
			if (!"0".equals(result)) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 0) {
						JSONArray data = object.getJSONArray("data");
						List<String> list = new ArrayList<String>();
						for(int i = 0;i<data.length();i++){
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
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves every form value as a string so it can be restored after the activity is
		// recreated.
		outState.putString("headpic", SharedPreferencesKeeper.readInfomation(activity, 13));
		outState.putString("name", name.getText().toString());
		outState.putString("wechat", weixin.getText().toString());
		outState.putString("company_position", company_position.getText().toString());
		// The highlight label and tag are saved only when tag is non-empty and not the text
		// "null". Otherwise both are saved blank.
		if("".equals(tag)||"null".equals(tag)||tag==null){
			outState.putString("company_bright", "");
			outState.putString("company_bright_tag", "");
		}else{
			outState.putString("company_bright", company_bright.getText().toString());
			outState.putString("company_bright_tag", tag);
		}
		outState.putString("com_desc", com_desc.getTag().toString());
		outState.putString("company_for_short", company_for_short.getText().toString());
		outState.putString("company_profession", company_profession.getText().toString());
		outState.putString("company_profession_tag", company_profession.getTag().toString());
		// The scale pair uses the same test on tag, so scale is saved only when a highlight tag
		// exists.
		if("".equals(tag)||"null".equals(tag)||tag==null){
			outState.putString("company_scale", "");
			outState.putString("company_scale_tag", "");
		}else{
			outState.putString("company_scale", company_scale.getText().toString());
			outState.putString("company_scale_tag", company_scale.getTag().toString());
		}
		
		outState.putString("company_full_name", company_full_name.getText().toString());
		outState.putString("company_website", company_website.getText().toString());
		outState.putString("company_address", company_address.getText().toString());
		
		// super is called last, after all the extra keys are written.
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Runs after onCreate, so restored values replace initView's defaults. The whole body is
	 * wrapped in a try, and any exception skips the remaining fields silently.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			if(!"".equals(savedInstanceState.getString("headpic"))){
				Picasso.with(activity)
				.load(savedInstanceState.getString("headpic"))
				.error(R.drawable.user_default)
				.into(headpic);
			}
			name.setText(savedInstanceState.getString("name"));
			weixin.setText(savedInstanceState.getString("wechat"));
			company_position.setText(savedInstanceState.getString("company_position"));
			company_bright.setText(savedInstanceState.getString("company_bright"));
			tag = savedInstanceState.getString("company_bright_tag");
			// An empty or "null" description resets the tag. Otherwise the same filled look as
			// case 105 is applied.
			if("".equals(savedInstanceState.getString("com_desc"))||"null".equals(savedInstanceState.getString("com_desc"))){
				com_desc.setTag("");
			}else{
				Drawable leftDrawable = activity.getResources().getDrawable(R.drawable.green_gou);
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
				Drawable rightDrawable = activity.getResources().getDrawable(R.drawable.item_right_img);
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
				com_desc.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
				com_desc.setHint("");
				com_desc.setTag(savedInstanceState.getString("com_desc"));
			}
			company_for_short.setText(savedInstanceState.getString("company_for_short"));
			company_profession.setText(savedInstanceState.getString("company_profession"));
			// Defaults to "" so that later getTag().toString() calls on the industry view still
			// have a string.
			company_profession.setTag(savedInstanceState.getString("company_profession_tag", ""));
			company_scale.setText(savedInstanceState.getString("company_scale"));
			company_scale.setTag(savedInstanceState.getString("company_scale_tag"));
			
			company_full_name.setText(savedInstanceState.getString("company_full_name"));
			company_website.setText(savedInstanceState.getString("company_website"));
			company_address.setText(savedInstanceState.getString("company_address"));
		} catch (Exception e) {
		}
	}
}
