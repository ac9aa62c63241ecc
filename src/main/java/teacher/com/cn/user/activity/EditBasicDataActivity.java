/*
 * Lets the user edit basic profile data: name, sex, WeChat id and head picture. Values start from
 * the UserConfig singleton and shared preferences. Name and WeChat edits go to EditInputActivity
 * and come back through onActivityResult under request codes 100 and 101, and sex is picked in a
 * BottomView. A head picture comes from the camera followed by a crop activity, from the gallery
 * with cropping, or from a bundled default image written to app storage; each path sets
 * protraitPath and protraitFile before uploadAndSaveCuttedPic posts the file on a worker thread
 * and a Handler reports the outcome on the main thread. An inner AsyncTask fetches a degree list
 * and stores it through DatabaseService.
 */
package teacher.com.cn.user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppException;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.ImageUtils;
import teacher.com.cn.common.util.ImgLoader;
import teacher.com.cn.common.util.PopupWindowUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.CircleImageView;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.UserConfig;

/**
 * 编辑基本资料
 *
 */
public class EditBasicDataActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Holds this activity so anonymous listeners and the upload thread have a context without
     * qualifying the outer class.
     */
    private Activity activity;
    private UserConfig user;
    private Button comm_top_bar_left_btn;
    private TextView comm_top_bar_mid_text;
    private LinearLayout name_lay;
    private LinearLayout sex_lay;
    private LinearLayout headpic_lay;
    private LinearLayout weixin_lay;
    private TextView name;
    private TextView sex;
    private TextView weixin;
    private ImageView headPic;
    private String photoInSD;// 手机中照片存放的路径
    //保存头像的目录
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Teacher/Portrait/";
    /*头像存放路径*/
    private Uri origPicUri;                                     // 原图的Uri
    /**
     * Points at protraitFile, so crop output lands exactly where the upload step later reads it.
     */
    private Uri cutPicUri;                                      // 裁剪过的图的Uri
    /*头像文件和路径、以及上传的字符串*/
    private String protraitPath;
    /**
     * Must always name the same file as protraitPath; the upload guard checks that this file
     * exists before sending.
     */
    private File protraitFile;
    private Bitmap protraitBitmap;
    /**
     * Request codes 0 to 2 are kept apart from 100 and 101, which onActivityResult uses for the
     * two text edits.
     */
    private final int REQUEST_CODE_GETIMAGE_BYCAMERA = 0;        // 使用照相机
    private final int REQUEST_CODE_GETIMAGE_BYSDCARD = 1;        // 使用相册
    private final int REQUEST_CODE_GETIMAGE_BYCROP = 2;        // 裁剪图片
    /**
     * Shared by the sex picker and the head picture sheet; whichever was created last is the one
     * the upload success handler dismisses.
     */
    private BottomView bottomView;
    private String imag_url = "";
    private String headPicResult = "";
    /**
     * Byte-string form of the thumbnail, computed before upload and attached to the success
     * message.
     */
    private String portraitStr = "";// 用户头像转字符串
    private PopupWindowUtil popupWindowUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_basic_data);
        activity = this;
        user = UserConfig.getInstance();

        // initView must run first because initData writes into the views that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        name.setText(user.name);
        sex.setText(user.sex);
        sex.setTag(user.sexId);
        // Preference slot 19 holds the WeChat id, which is not taken from UserConfig.
        weixin.setText(SharedPreferencesKeeper.readInfomation(activity, 19));
        // The picture loads only when a non-empty value is stored; Picasso shows user_default if
        // loading fails.
        if (user.headPic != null && !user.headPic.equals("")) {
            Picasso.with(this)
                    .load(user.headPic).error(R.drawable.user_default).into(headPic);

        }
    }

    private void initView() {
        comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
        comm_top_bar_mid_text.setText(R.string.basic_data);
        comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
        name = (TextView) findViewById(R.id.name);
        name_lay = (LinearLayout) findViewById(R.id.name_lay);
        sex_lay = (LinearLayout) findViewById(R.id.sex_lay);
        sex = (TextView) findViewById(R.id.sex);
        headpic_lay = (LinearLayout) findViewById(R.id.headpic_lay);
        headPic = (ImageView) findViewById(R.id.headpic);
        // When called from onCreate, protraitPath has not been assigned yet, so this call receives
        // null together with the fallback drawable.
        ImgLoader.getInstance().displayImg(protraitPath, headPic,R.drawable.user_default);
        weixin_lay = (LinearLayout) findViewById(R.id.weixin_lay);
        weixin = (TextView) findViewById(R.id.weixin);

        comm_top_bar_left_btn.setOnClickListener(this);
        name_lay.setOnClickListener(this);
        sex_lay.setOnClickListener(this);
        headpic_lay.setOnClickListener(this);
        weixin_lay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped row; unknown ids fall through to the no-op default.
        switch (v.getId()) {
            case R.id.comm_top_bar_left_btn:
                finish();
                break;
            case R.id.headpic_lay:// 修改头像
                sendUserImg();
                break;
            case R.id.name_lay:
                // The extras set EditInputActivity's title, current value, a maximum length of 4
                // and the key "userName"; the new value returns under request code 100 in the
                // extra "name".
                Intent intent = new Intent(activity, EditInputActivity.class);
                intent.putExtra("mid_txt", "姓名");
                intent.putExtra("value", name.getText().toString());
                intent.putExtra("max", 4);
                intent.putExtra("key", "userName");
                intent.putExtra("flag", 3);
                intent.putExtra("input", 1);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 100);
                break;
            case R.id.sex_lay:// 修改性别
                // Passes the sex labels and values, the current label, the sex TextView and the
                // key "userSexId"; no result for this row comes back through onActivityResult.
                bottomView = new BottomView(this, BottomView.sex, BottomView.sex_value,"更改性别",
                        sex.getText().toString(), sex, "userSexId",1);
                bottomView.show();
                break;
            case R.id.weixin_lay:
                // Same contract as the name row, but with a maximum length of 16, the key "wechat"
                // and request code 101.
                Intent intent1 = new Intent(activity, EditInputActivity.class);
                intent1.putExtra("mid_txt", "微信号");
                intent1.putExtra("value", weixin.getText().toString());
                intent1.putExtra("max", 16);
                intent1.putExtra("key", "wechat");
                intent1.putExtra("flag", 4);
                intent1.putExtra("type", 1);
                startActivityForResult(intent1, 101);
                break;

            default:
                break;
        }

    }

    // 点击头像弹出底部选择框
    private void sendUserImg() {
        // The sheet is inflated from dialog_select_headpic; its camera and album buttons start the
        // matching activity and then dismiss the sheet.
        bottomView = new BottomView(EditBasicDataActivity.this,
                R.style.BottomViewTheme_Defalut, R.layout.dialog_select_headpic);
        bottomView.setAnimation(R.style.BottomToTopAnim);
        bottomView.setTop(false);
        bottomView.setCanceledOnTouchOutside(true);
        bottomView.show();

        Button from_camera_btn = (Button) bottomView.getView().findViewById(
                R.id.from_camera_btn);
        from_camera_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toGetPicFromCamera();
                bottomView.dismiss();
            }
        });
        Button from_album_btn = (Button) bottomView.getView().findViewById(
                R.id.from_album_btn);
        from_album_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toGetPicFromGallery();
                bottomView.dismiss();

            }
        });
        // Wires the default-picture panel that lives on the same sheet, so it must run after the
        // sheet is created.
        initDefaultHeadPic();
    }
    private void initDefaultHeadPic(){
        //默认图片的布局
        Button default_headpic = (Button) bottomView.getView().findViewById(R.id.default_headpic);
        // main_lay and default_headpic_lay are alternate panels on the sheet; they are final so
        // the listeners below can capture them.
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
                // Cancel works in two steps: from the default-picture panel it first returns to
                // the main panel, and only a press on the main panel dismisses the sheet.
                if(main_lay.getVisibility()==View.GONE) {
                    main_lay.setVisibility(View.VISIBLE);
                    default_headpic_lay.setVisibility(View.GONE);
                }else bottomView.dismiss();
            }
        });
        //为默认图片布局里的圆形图片设置点击监听,并把图片的bitmap按名字保存为文件
        for(int i=0;i<default_headpic_lay.getChildCount();i++){
            // Only CircleImageView children get a listener and a backing file; other children are
            // skipped but still count toward the index i.
            if(default_headpic_lay.getChildAt(i) instanceof CircleImageView){

                // The file name uses the child index, so the image at index 2 maps to
                // user_default2.png in the app's private data directory.
                final String path  = "/data/data/teacher.com.cn/user_default"+i+".png";
                CircleImageView imageView = (CircleImageView) default_headpic_lay.getChildAt(i);
                final File file =new File(path);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A default image skips cropping entirely and uploads its saved PNG at
                        // once.
                        protraitPath = path;
                        protraitFile = file;
                        uploadAndSaveCuttedPic();
                    }
                });
                // Each image is written as a full-quality PNG only the first time; later openings
                // reuse the existing file. The cast requires the view's drawable to be a
                // BitmapDrawable, otherwise a ClassCastException is thrown.
                if(!file.exists()){
                    Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                        bitmap.compress(Bitmap.CompressFormat.PNG,100,bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void toGetPicFromCamera() {
        // initPicData runs first so the URIs carry a fresh timestamp before the camera is
        // launched.
        initPicData();
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to origPicUri, and onActivityResult then sends it to
        // the crop step.
        it.putExtra(MediaStore.EXTRA_OUTPUT, origPicUri);
        startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCAMERA);
    }

    private void toGetPicFromGallery() {
        initPicData();
        Intent intent = new Intent(Intent.ACTION_PICK);


        intent.setType("image/*");
        // The gallery pick asks for a 1:1 crop at 300 by 300 written straight to cutPicUri, so its
        // result goes directly to upload without toCutOriginalPic.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cutPicUri);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1); // 输出是X方向的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300); // 输出X方向的像素
        intent.putExtra("outputY", 300);
        // Wrapping the intent in a chooser lets the user pick which app handles the image.
        startActivityForResult(Intent.createChooser(intent, "选择图片"),
                REQUEST_CODE_GETIMAGE_BYSDCARD);
    }

    private void initPicData() {
        // 创建File对象，用于存储拍照后的图片
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }

        // The stamp has second resolution, giving names "tc_<stamp>.png" and
        // "tc_crop_<stamp>.png"; two picks within one second reuse the same names.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        String origFileName = "tc_" + timeStamp + ".png";
        String cropFileName = "tc_crop_" + timeStamp + ".png";
        protraitPath = FILE_SAVEPATH + cropFileName;
        photoInSD = FILE_SAVEPATH + "teacher.jpg";
        protraitFile = new File(protraitPath);
        origPicUri = Uri.fromFile(new File(FILE_SAVEPATH, origFileName));
        cutPicUri = Uri.fromFile(protraitFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the path fields as initPicData set
        // them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GETIMAGE_BYCAMERA:
                    // The camera result goes on to cropping, and that crop result returns under
                    // REQUEST_CODE_GETIMAGE_BYCROP and falls into the upload case below.
                    toCutOriginalPic(origPicUri, cutPicUri);
                    break;
                case REQUEST_CODE_GETIMAGE_BYSDCARD:
                case REQUEST_CODE_GETIMAGE_BYCROP:
                    uploadAndSaveCuttedPic();
                    break;
                case 100:
                    // Both text edits read the returned value from the extra "name"; a null intent
                    // here would throw.
                    name.setText(data.getStringExtra("name"));
                    break;
                case 101:
                    weixin.setText(data.getStringExtra("name"));
                    break;
            }
        }

    }

    private void toCutOriginalPic(Uri origUri, Uri cutUri) {
        // Uses the system crop action with the same 1:1, 300 by 300 settings as the gallery pick,
        // writing to cutUri.
        Intent it = new Intent("com.android.camera.action.CROP");
        it.setDataAndType(origUri, "image/*");
        it.putExtra("output", cutUri);
        it.putExtra("crop", "true");
        it.putExtra("scale", true);
        it.putExtra("scaleUpIfNeeded", true);
        it.putExtra("aspectX", 1); // 输出是X方向的比例
        it.putExtra("aspectY", 1);
        it.putExtra("outputX", 300); // 输出X方向的像素
        it.putExtra("outputY", 300);
        startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCROP);
    }

    /**
     * 上传并保存
     */
    private void uploadAndSaveCuttedPic() {

        // The handler is created on the main thread, because this method runs from click or result
        // callbacks, so handleMessage can touch views and toasts.
        @SuppressLint("HandlerLeak")
        final Handler imhandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // The progress dialog is hidden for every message code before the code is
                // inspected.
                hideProgressDialog();
                switch (msg.what) {
                    // Codes used: 0 means uploaded, 1 means the server rejected it with a message,
                    // -1 means a request failure, and -2 means the reply was not valid JSON.
                    case 0:
                        ImgLoader.getInstance().displayImg(
                                "file://" + protraitPath, headPic,
                                R.drawable.user_default);

                        showToastMsg("上传成功");
                        // 分别将文件的路径保存
                        user.headPic = "file://" + protraitPath;
                        // 标记已设置头像
                        SharedPreferencesKeeper.writeInfomation(activity,17,"true");
                        bottomView.dismiss();
                        break;
                    case 1:
                        showToastMsg(msg.obj.toString());
                        break;
                    case -1:
                        showToastMsg(getString(R.string.app_get_fail));
                        break;
                    case -2:
                        showToastMsg(getString(R.string.xml_parser_failed));
                        break;
                    default:
                        break;
                }
            }
        };

        // Upload needs a non-blank path and an existing file; a crop that produced no file ends in
        // the failure toast instead.
        if (!isEmpty(protraitPath) && protraitFile.exists()) {

            // The thumbnail is bounded at 300 by 300 before being converted to its string form.
            protraitBitmap = ImageUtils
                    .loadImgThumbnail(protraitPath, 300, 300);

            portraitStr = ImageUtils.BitmapToBytes(protraitBitmap);
            // 开启子线程，去上传
            showProgressDialog(activity, "图片上传中..");
            new Thread() {
                @Override
                public void run() {
                    try {

                        Message msg = new Message();
                        String url = "http://api.example/pic/androidUpload.do";

                        Map<String, Object> map = new HashMap<String, Object>();
                        // The user id comes from preference slot 2, and "type" tags the upload as
                        // a head picture.
                        map.put("userId", SharedPreferencesKeeper
                                .readInfomation(mBaseContext, 2));
                        map.put("type", "userHead");

                        // The single file is always sent under the part name "file0".
                        Map<String, File> files = new HashMap<String, File>();
                        if (files.size() == 0) {
                            files.put("file" + 0, new File(protraitPath));
                        } else {
                            files.clear();
                            files.put("file" + 0, new File(protraitPath));
                        }

                        // A returned string of "0" is treated as a failed request, the same as an
                        // AppException.
                        String result = HttpUtil.doPostWithFile(WuerbaApplication.getInstance(), url,
                                map, files);// 消息接口上传图片

                        if (!result.equals("0")) {

                            try {
                                JSONObject object = new JSONObject(result);
                                String code = object.getString("code");
                                // Only a JSON code of "0" counts as success; the local path is
                                // also saved in preference slot 13, from this worker thread,
                                // before the handler runs.
                                if ("0".equals(code)) {
                                    msg.what = 0;
                                    msg.obj = portraitStr;
                                    SharedPreferencesKeeper.writeInfomation(activity,13,protraitPath);
                                } else {
                                    msg.what = 1;
                                    msg.obj = object.getString("msg");
                                }

                                imhandler.sendMessage(msg);

                            } catch (JSONException e) {
                                // A reply that cannot be parsed, or that lacks "code" or "msg", is
                                // reported as -2.
                                imhandler.sendEmptyMessage(-2);
                                e.printStackTrace();
                            }
                        } else {
                            imhandler.sendEmptyMessage(-1);
                        }

                    } catch (AppException e) {
                        imhandler.sendEmptyMessage(-1);
                        e.printStackTrace();
                    }
                }

            }.start();
        } else {
            showToastMsg("对不起，图片获取失败");
        }
    }

    /**
     * 判断字符串是否为空
     *
     * @return null and whitespace-only strings return true, others return false
     */
    private boolean isEmpty(String input) {
        // Returns true for null and for strings made only of spaces, tabs, CR or LF; "" is also
        // true because the loop never runs. For example " \t" gives true and " a" gives false.
        if (input == null || input.equals(" "))
            return true;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts an empty argument list, parses "data" as an array of objects carrying "id" and
     * "degree", maps them to PostEntity sortId and sortName, and saves them.
     */
    class UpdateDegreeDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // 初始化要上传的参数
            List<NameValuePair> arguments = new ArrayList<NameValuePair>();
            String url = "http://api.example/dic/getDicCityList.do";
            return HttpUtil.doPost(url, arguments,
                    getApplicationContext());
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A result of "0" is treated as failure and skipped silently.
                if (!result.equals("0")) {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");

                    if (code.equals("0")) {
                        // A literal "null" in data is checked first so getJSONArray is never
                        // called on it.
                        if (!obj.getString("data").equals("null")) {
                            ArrayList<PostEntity> bis = new ArrayList<PostEntity>();
                            JSONArray array = obj.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                PostEntity bi = new PostEntity();
                                bi.setSortId(json.getString("id"));
                                bi.setSortName(json.getString("degree"));
                                bis.add(bi);
                            }
                            // The database is written only when at least one entry was parsed.
                            if (bis.size() > 0) {
                                DatabaseService dbs = new DatabaseService(getApplicationContext());
                                dbs.saveDegree(bis);
                            }
                        }
                    }

                }
            } catch (Exception e) {

                // Any failure here, including a null result, is only logged and nothing is stored.
                e.printStackTrace();
            }
        }

    }
}
