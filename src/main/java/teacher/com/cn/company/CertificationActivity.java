/*
 * Lets the user pick an image by camera or gallery from a bottom sheet, shows a thumbnail, and
 * uploads the file on submit. initPicData sets protraitPath, protraitFile and the URIs before
 * either picker starts. onActivityResult then reads the camera's output file directly, or for the
 * gallery replaces protraitPath with the picked image's path on a worker thread and posts to a
 * Handler that draws the thumbnail. Submit requires protraitPath to name an existing file;
 * uploadAndSaveCuttedPic then posts that file on a background thread and reports the outcome
 * through a second Handler.
 */
package teacher.com.cn.company;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppException;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.FileUtils;
import teacher.com.cn.common.util.ImageUtils;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

public class CertificationActivity extends BaseActivity implements OnClickListener {

	private TextView left_btn;
	private TextView mid_txt;
	private LinearLayout img_layout;
	private ImageView img_view;
	private ImageView img_view1;
	private TextView img_txt;
	private Button btn_sumitted;
	private Activity activity;

	/**
	 * These request codes tell onActivityResult which picker produced the result.
	 */
	private final int REQUEST_CODE_GETIMAGE_BYCAMERA = 0;
	private final int REQUEST_CODE_GETIMAGE_BYSDCARD = 1;
	private Uri origPicUri;
	private Uri cutPicUri;
	/**
	 * protraitPath is the file that submit uploads: initPicData points it at a new crop file, and
	 * a gallery pick overwrites it with the gallery image's own path.
	 */
	private String protraitPath;
	private File protraitFile;
	private Bitmap protraitBitmap;
	private BottomView bottomView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certification_ui);
		// Kept so the upload code can pass this screen to showProgressDialog.
		activity=this;
		initView();
	}
	
	private void initView(){
		left_btn=(TextView) findViewById(R.id.comm_top_bar_left_btn);
		left_btn.setOnClickListener(this);
		mid_txt=(TextView) findViewById(R.id.comm_top_bar_mid_text);
		mid_txt.setText("企业认证");
		img_view=(ImageView) findViewById(R.id.img_view);
		img_view1=(ImageView) findViewById(R.id.img_view1);
		img_txt=(TextView) findViewById(R.id.img_txt);
		img_layout=(LinearLayout) findViewById(R.id.img_layout);
		img_layout.setOnClickListener(this);
		btn_sumitted=(Button) findViewById(R.id.btn_sumitted);
		btn_sumitted.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.img_layout:
			sendImg();
			break;
		case R.id.btn_sumitted:
			// A null or empty path and a path whose file does not exist get the same prompt and
			// stop before upload; for example, a cancelled camera capture leaves the planned crop
			// file missing.
			if(protraitPath!=null&&!"".equals(protraitPath)){
				File file=new File(protraitPath);
				if(!file.exists()){
					showToastMsg("请先选择名片");
					return;
				}
			}else{
				showToastMsg("请先选择名片");
				return;
			}
			uploadAndSaveCuttedPic();
			break;
		default:
			break;
		}
	}
	
	private void sendImg() {
		// A new sheet is built on each tap and kept in the field so that a successful upload can
		// dismiss it.
		bottomView = new BottomView(this, R.style.BottomViewTheme_Defalut, R.layout.dialog_select_headpic);
		bottomView.setAnimation(R.style.BottomToTopAnim);
		bottomView.setTop(false);
		bottomView.setCanceledOnTouchOutside(true);
		bottomView.show();

		Button from_camera_btn = (Button) bottomView.getView().findViewById(R.id.from_camera_btn);
		from_camera_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toGetPicFromCamera();
				bottomView.dismiss();
			}
		});

		Button from_album_btn = (Button) bottomView.getView().findViewById(R.id.from_album_btn);
		from_album_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toGetPicFromGallery();
				bottomView.dismiss();
			}
		});

		// The shared dialog layout also offers a default picture, which this screen hides.
		bottomView.getView().findViewById(R.id.default_headpic).setVisibility(View.GONE);
	}
	
	private void toGetPicFromCamera() {
		initPicData();
		// The camera writes its output straight to cutPicUri, which is protraitFile, so the camera
		// branch of onActivityResult does not need the result intent.
		Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		it.putExtra(MediaStore.EXTRA_OUTPUT, cutPicUri);
		startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	private void toGetPicFromGallery() {
		initPicData();
		// The gallery result comes back as a content URI in the result intent's data.
		startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片"), REQUEST_CODE_GETIMAGE_BYSDCARD);
	}
	
	private void initPicData() {
		FileUtils.mkPhotoDir();
		// Names have one-second precision, so two picks within the same second reuse the same file
		// names.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String origFileName = "Teacherjob" + timeStamp + ".png";
		String cropFileName = "Teacher_crop_" + timeStamp + ".png";
		this.protraitPath = FileUtils.getPhotoPath() + cropFileName;
		this.protraitFile = new File(protraitPath);
		this.origPicUri = Uri.fromFile(new File(FileUtils.getPhotoPath(), origFileName));
		this.cutPicUri = Uri.fromFile(protraitFile);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// initPicData has already pointed protraitPath at a new, not yet existing file, so after a
		// cancel the submit check rejects it.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_GETIMAGE_BYCAMERA:
			if (!FileUtils.isEmpty(this.protraitPath) && this.protraitFile.exists()) {
				
				// The thumbnail is bounded by the layout size less 20 pixels; for a 400x300 layout
				// it is loaded at most 380x280.
				int width=img_layout.getWidth()-20;
				int height=img_layout.getHeight()-20;
				this.protraitBitmap=ImageUtils.loadImgThumbnail(this.protraitPath, width, height);
			}
			img_txt.setVisibility(View.GONE);
			img_view1.setVisibility(View.GONE);
			img_view.setVisibility(View.VISIBLE);
			img_view.setImageBitmap(protraitBitmap);
			break;
		case REQUEST_CODE_GETIMAGE_BYSDCARD:
			// The Handler is created here on the main thread, so handleMessage runs where the
			// image views may be touched.
			Handler sdcardHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what==2) {
						int width=img_layout.getWidth()-20;
						int height=img_layout.getHeight()-20;
						protraitBitmap=ImageUtils.loadImgThumbnail(protraitPath, width, height);
						img_txt.setVisibility(View.GONE);
						img_view1.setVisibility(View.GONE);
						img_view.setVisibility(View.VISIBLE);
						img_view.setImageBitmap(protraitBitmap);
					}
				}
			};
			// The worker resolves the content URI through the MediaStore DATA column, so the later
			// upload sends the gallery file itself rather than a copy.
			Thread thread = new Thread() {
				@Override
				public void run() {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					protraitPath = cursor.getString(columnIndex);
					cursor.close();
					Bitmap bitmap = ImageUtils.compressImageFromFile(protraitPath);
					String qualificationStr=BitmapToBytes(bitmap);
					Message msg = new Message();
					// The handler acts only on what == 2; it reloads the thumbnail from
					// protraitPath rather than using obj.
					msg.what = 2;
					msg.obj=qualificationStr;
					sdcardHandler.sendMessage(msg);
					// Recycling after sending is possible because the handler builds its own
					// bitmap from the path.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			};
			thread.start();
			break;
		}
	}

	@SuppressLint("NewApi")
	public static String BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

		String string = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		return string;
	}
	
	private void uploadAndSaveCuttedPic() {
		// Message codes: 0 means success and dismisses the sheet, returns RESULT_OK and finishes;
		// -1 means no usable response; -2 means unparsable JSON; 1 carries the server's message in
		// obj. The progress dialog is hidden first in every case.
		Handler imhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideProgressDialog();
				switch (msg.what) {
				case 0:
					if (bottomView != null) {
						bottomView.dismiss();
					}
					showToastMsg("上传成功");
					setResult(RESULT_OK);
					finish();
					break;
				case -1:
					showToastMsg(getString(R.string.app_get_fail));
					break;
				case -2:
					showToastMsg(getString(R.string.xml_parser_failed));
					break;
				case 1:
					showToastMsg(msg.obj.toString());
					break;
				}
			}
		};

		showProgressDialog(activity, "图片上传中..");
		new Thread() {
			public void run() {
				Message msg = new Message();
				String url = "http://api.jobsite.example/authReal/upload.do";
				Map<String, Object> map = new HashMap<String, Object>();
				// bossId is stored preference entry 2, the same entry ChoicePublishActivity sends
				// as userId.
				map.put("bossId", SharedPreferencesKeeper.readInfomation(mBaseContext,2));
				Map<String, File> files = new HashMap<String, File>();
				files.put("file", new File(protraitPath));
				// If doPostWithFile throws, result stays "", which is not "0", so JSON parsing
				// fails and the user sees the -2 message.
				String result="";
				try {
					result = HttpUtil.doPostWithFile(WuerbaApplication.getInstance(), url, map, files);
				} catch (AppException e1) {
					e1.printStackTrace();
				}
				// A bare "0" from HttpUtil is treated as a failed request; inside the JSON body,
				// code "0" means success instead.
				if (!result.equals("0")) {
					try {
						JSONObject object=new JSONObject(result);
						String code=object.getString("code");
						if ("0".equals(code)) {
							msg.what = 0;
						} else {
							msg.what = 1;
							msg.obj=object.getString("msg");
						}
						imhandler.sendMessage(msg);
					} catch (JSONException e) {
						imhandler.sendEmptyMessage(-2);
						e.printStackTrace();
					}
				}else {
					imhandler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
	
}
