/*
 * Shows and edits a company profile screen: the user's name, WeChat, position, company short and
 * full name, website, address, scale, industry, tag count, description and head picture. On every
 * resume the views are filled from the CompanyConfig singleton and from numbered
 * SharedPreferencesKeeper slots. Each row click opens one of four things: EditInputActivity for a
 * result under request codes 100 to 107, a popup or bottom picker, or the tag screen.
 * onActivityResult writes the returned "name" extra into the matching view. A new head picture
 * comes from the camera plus the system crop, from the gallery with crop, or from a bundled
 * default image; uploadAndSaveCuttedPic then posts it on a worker thread, and a main-thread
 * Handler updates the picture and the stored path.
 */
package teacher.com.cn.company;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import teacher.com.cn.common.util.PopupWindowUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.view.CircleImageView;
import teacher.com.cn.user.entity.CompanyConfig;

/**
 * 公司基本资料
 */
public class EditCompanyDataActivty extends BaseActivity implements
        View.OnClickListener {
    private TextView comm_top_bar_mid_text;
    private Button comm_top_bar_left_btn;
    private LinearLayout company_for_short_lay;
    private TextView company_for_short;
    private LinearLayout company_position_lay;
    private TextView company_position;
    private LinearLayout company_scale_lay;
    private TextView company_scale;
    private LinearLayout company_website_lay;
    private TextView company_website;
    private LinearLayout company_full_name_lay;
    private TextView company_full_name;
    private LinearLayout company_address_lay;
    private TextView company_address;
    private LinearLayout com_desc_lay;
    private LinearLayout company_bright_lay;
    private TextView com_desc;
    private TextView company_bright;
    private LinearLayout headpic_lay;
    /**
     * Round head picture, filled from preference slot 13 in initData and from the local file after
     * a successful upload.
     */
    private CircleImageView headpic;
    // 拍照获取
    private final int REQUEST_CODE_GETIMAGE_BYCAMERA = 0;
    // 本地获取
    private final int REQUEST_CODE_GETIMAGE_BYSDCARD = 1;
    // 裁剪
    private final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
    private final int REQUEST_TAG = 3;
    private LinearLayout weixin_lay;
    private TextView weixin;
    private TextView name;
    private LinearLayout name_lay;
    // 图片保存路径
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/Teacher/Portrait/";
    /**
     * File the camera writes the full photo into; the crop step reads it back from here.
     */
    private Uri origPicUri;
    /**
     * Crop output target for both the camera path and the gallery path; it points at the same file
     * as protraitFile.
     */
    private Uri cutPicUri;
    /**
     * Path of the image to upload, set by initPicData or by a default-picture click; the upload
     * only starts when it is non-empty and the file exists.
     */
    private String protraitPath;
    private Bitmap protraitBitmap;
    private File protraitFile;
    /**
     * Comma-separated tag string read from config; it is handed to CompanyTagActivity when the tag
     * row is clicked.
     */
    private String tag = "";
    private TextView company_profession;
    private LinearLayout company_profession_lay;
    private Activity activity;
    /**
     * Holds whichever bottom sheet was created last, either the scale picker or the picture
     * chooser; the upload success handler dismisses this one.
     */
    private BottomView bottomView;
    private CompanyConfig config;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_activity_basic_data);
        activity = this;
        // The same singleton is read again on every resume, so changes stored in it by other
        // screens show up when the user comes back.
        config = CompanyConfig.getInstance();
        // Views must be bound here before onResume calls initData, which writes into them.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, after any onActivityResult call, so the texts end up
        // holding whatever config and preferences contain at this point.
        initData();
    }

    private void initData() {
        try {
            // Slot 13 holds the head picture address; when it is empty the layout's own image
            // stays, and Picasso's error image covers a load that fails. The catch keeps a bad
            // value from stopping the rest of initData.
            if (!"".equals(SharedPreferencesKeeper.readInfomation(activity, 13))) {
                Picasso.with(activity)
                        .load(SharedPreferencesKeeper.readInfomation(activity, 13))
                        .error(R.drawable.user_default)
                        .into(headpic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        name.setText(config.getUser_name());
        // Slot 19 holds the WeChat id.
        weixin.setText(SharedPreferencesKeeper.readInfomation(activity, 19));
        company_position.setText(config.getHold_post());
        // 标签
        tag = config.getTag();
        // The raw tag string also travels on the view's tag, while the visible text shows only a
        // count.
        company_bright.setTag(tag);
        // Example: "a,b,c" splits into 3 parts and shows "3个标签", while "a,b," also shows 2 because
        // String.split drops trailing empty parts. A value with no comma shows "1个标签". An empty
        // value or the literal text "null" leaves the previous text in place.
        if (!"".equals(tag) && !"null".equals(tag)) {
            if (tag.contains(",")) {
                company_bright.setText(tag.split(",").length + "个标签");
            } else {
                company_bright.setText("1个标签");
            }
        }
        // 描述
        if (!"".equals(config.getCom_shortIntro()) && config.getCom_shortIntro() != null) {
            com_desc.setTag(config.getCom_shortIntro());
            Drawable leftDrawable = getResources().getDrawable(
                    R.drawable.green_gou);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                    leftDrawable.getMinimumHeight());
            com_desc.setCompoundDrawables(leftDrawable, null, null, null);
            com_desc.setHint("");
        } else {
            com_desc.setTag("");
        }
        company_for_short.setText(config.getCom_simple_name());
        company_profession.setText(config.getCallings());
        // The industry id rides on the view tag next to the displayed label; the scale row below
        // works the same way.
        company_profession.setTag(config.getCallings_id());
        company_scale.setText(config.getCom_size());
        company_scale.setTag(config.getCom_size_id());
        company_full_name.setText(config.getCom_full_name());
        company_website.setText(config.getCom_web());
        company_address.setText(config.getCom_address());
    }

    /**
     * Binds all views and registers this activity as click listener for the back button and every
     * editable row, so onClick can dispatch by view id.
     */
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
        com_desc_lay = (LinearLayout) findViewById(R.id.com_desc_lay);
        company_bright_lay = (LinearLayout) findViewById(R.id.company_bright_lay);
        com_desc = (TextView) findViewById(R.id.com_desc);
        company_bright = (TextView) findViewById(R.id.company_bright);
        headpic_lay = (LinearLayout) findViewById(R.id.headpic_lay);
        headpic = (CircleImageView) findViewById(R.id.headpic);
        weixin_lay = (LinearLayout) findViewById(R.id.weixin_lay);
        weixin = (TextView) findViewById(R.id.weixin);
        name = (TextView) findViewById(R.id.name);
        name_lay = (LinearLayout) findViewById(R.id.name_lay);
        company_profession = (TextView) findViewById(R.id.company_profession);
        company_profession_lay = (LinearLayout) findViewById(R.id.company_profession_lay);
        company_profession_lay.setOnClickListener(this);

        company_for_short_lay.setOnClickListener(this);
        company_position_lay.setOnClickListener(this);
        company_scale_lay.setOnClickListener(this);
        company_website_lay.setOnClickListener(this);
        company_full_name_lay.setOnClickListener(this);
        company_address_lay.setOnClickListener(this);
        company_bright_lay.setOnClickListener(this);
        com_desc_lay.setOnClickListener(this);
        headpic_lay.setOnClickListener(this);
        weixin_lay.setOnClickListener(this);
        name_lay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        Intent intent2 = null;
        switch (v.getId()) {
            case R.id.comm_top_bar_left_btn:
                finish();
                break;
            case R.id.headpic_lay:
                //头像
                sendUserImg();
                break;
            case R.id.name_lay:
                //姓名
                intent2 = new Intent(activity,
                        EditInputActivity.class);
                intent2.putExtra("mid_txt", "姓名");
                intent2.putExtra("value",
                        name.getText().toString());
                intent2.putExtra("max", 4);
                intent2.putExtra("type", 1);
                intent2.putExtra("flag", 8);
                // Only the name row passes the "input" extra.
                intent2.putExtra("input", 1);
                intent2.putExtra("key", "userName");
                // Request code 107 matches case 107 in onActivityResult, which writes the result
                // into name.
                startActivityForResult(intent2, 107);
                break;
            case R.id.weixin_lay:
                //微信
                intent2 = new Intent(activity,
                        EditInputActivity.class);
                intent2.putExtra("mid_txt", getString(R.string.weixin));
                intent2.putExtra("value",
                        weixin.getText().toString());
                intent2.putExtra("max", 16);
                intent2.putExtra("type", 1);
                intent2.putExtra("flag", 7);
                intent2.putExtra("key", "wechat");
                startActivityForResult(intent2, 106);
                break;
            case R.id.company_position_lay:
                intent2 = new Intent(activity,
                        EditInputActivity.class);
                intent2.putExtra("mid_txt",
                        getString(R.string.company_position));
                intent2.putExtra("value",
                        company_position.getText().toString());
                intent2.putExtra("max", 20);
                intent2.putExtra("type", 3);
                intent2.putExtra("flag", 2);
                intent2.putExtra("key", "companyUserPosition");
                startActivityForResult(intent2, 101);
                break;
            // The tag screen is started without asking for a result, so its change can only reach
            // this screen through config when initData runs on resume.
            case R.id.company_bright_lay:
                intent = new Intent(activity,
                        CompanyTagActivity.class);
                intent.putExtra("tag", tag);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.com_desc_lay:
                intent2 = new Intent(activity,
                        EditInputActivity.class);
                intent2.putExtra("mid_txt", getString(R.string.com_desc));
                intent2.putExtra("value",
                        com_desc.getTag().toString());
                intent2.putExtra("max", 140);
                intent2.putExtra("type", 3);
                intent2.putExtra("flag", 6);
                intent2.putExtra("key", "companyIntroduce");
                startActivityForResult(intent2, 105);
                break;
            case R.id.company_for_short_lay:
                intent2 = new Intent(activity,
                        EditInputActivity.class);
                intent2.putExtra("mid_txt",
                        getString(R.string.company_for_short));
                intent2.putExtra("value",
                        company_for_short.getText().toString());
                intent2.putExtra("max", 10);
                intent2.putExtra("type", 1);
                intent2.putExtra("flag", 1);
                intent2.putExtra("key", "companyShortName");
                startActivityForResult(intent2, 100);
                break;
            case R.id.company_profession_lay:
                // The industry list pops up anchored on company_profession.
                PopupWindowUtil popupWindowUtil = new PopupWindowUtil(activity,R.layout.comm_pop_listview,2);
                popupWindowUtil.show(company_profession, "选择行业");
                break;
            case R.id.company_scale_lay:
                // A new picker is built on each click and given the target view and the key
                // "companyScale". showAtBottom gets the option labels and values, a title and the
                // current text.
                bottomView = new BottomView(
                        activity,
                        R.style.BottomViewTheme_Defalut, company_scale, "companyScale");
                bottomView.showAtBottom(BottomView.com_scale,BottomView.com_scale_value,
                        getString(R.string.company_scale),
                        company_scale.getText().toString());
                break;
            case R.id.company_full_name_lay:
                intent2 = new Intent(activity,
                        EditInputActivity.class);
                intent2.putExtra("mid_txt",
                        getString(R.string.company_full_name));
                intent2.putExtra("value",
                        company_full_name.getText().toString());
                intent2.putExtra("max", 30);
                intent2.putExtra("type", 1);
                intent2.putExtra("flag", 4);
                intent2.putExtra("key", "companyLongName");
                startActivityForResult(intent2, 103);
                break;
            case R.id.company_website_lay:
                intent2 = new Intent(activity,
                        EditInputActivity.class);
                intent2.putExtra("mid_txt",
                        getString(R.string.company_website));
                intent2.putExtra("value",
                        company_website.getText().toString());
                intent2.putExtra("max", 45);
                intent2.putExtra("type", 3);
                intent2.putExtra("flag", 3);
                intent2.putExtra("key", "companyWebPage");
                startActivityForResult(intent2, 102);
                break;
            case R.id.company_address_lay:
                intent2 = new Intent(activity,
                        EditInputActivity.class);
                intent2.putExtra("mid_txt",
                        getString(R.string.company_address));
                intent2.putExtra("value",
                        company_address.getText().toString());
                intent2.putExtra("max", 40);
                intent2.putExtra("type", 3);
                intent2.putExtra("flag", 5);
                intent2.putExtra("key", "companyAddress");
                startActivityForResult(intent2, 104);
                break;
            default :
                break;
        }
    }

    //修改头像
    private void sendUserImg(){
        bottomView = new BottomView(this,
                R.style.BottomViewTheme_Defalut, R.layout.dialog_select_headpic);
        bottomView.setAnimation(R.style.BottomToTopAnim);
        bottomView.setTop(false);
        bottomView.setCanceledOnTouchOutside(true);
        bottomView.show();
        Button from_camera_btn = (Button) bottomView.getView()
                .findViewById(R.id.from_camera_btn);
        from_camera_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGetPicFromCamera();
                bottomView.dismiss();
            }
        });
        Button from_album_btn = (Button) bottomView.getView()
                .findViewById(R.id.from_album_btn);
        from_album_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGetPicFromGallery();
                bottomView.dismiss();
            }
        });
        initDefaultHeadPic();
    }

    /**
     * 初始化系统默认头像
     */
    private void initDefaultHeadPic() {
        // The sheet has two panels: main_lay with the source buttons and default_headpic_lay with
        // the built-in pictures. This button swaps from the first to the second.
        Button default_headpic = (Button) bottomView.getView()
                .findViewById(R.id.default_headpic);
        final LinearLayout main_lay = (LinearLayout) bottomView.getView()
                .findViewById(R.id.main_lay);
        final LinearLayout default_headpic_lay = (LinearLayout) bottomView
                .getView().findViewById(R.id.default_headpic_lay);
        default_headpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_lay.setVisibility(View.GONE);
                default_headpic_lay.setVisibility(View.VISIBLE);
            }
        });
        TextView cancel = (TextView) bottomView.getView().findViewById(
                R.id.cancel);
        // Cancel steps back from the default-picture panel to the main panel first, and only
        // closes the sheet when the main panel is already showing.
        cancel.setOnClickListener(new View.OnClickListener() {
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
        // Child index i names the file, so counting includes every child: a picture at child index
        // 2 maps to user_default2.png even when other view types sit before it.
        for (int i = 0; i < default_headpic_lay.getChildCount(); i++) {
            if (default_headpic_lay.getChildAt(i) instanceof CircleImageView) {
                final String path = "/data/data/teacher.com.cn/user_default" + i + ".png";
                final File file = new File(path);
                final CircleImageView imageView = (CircleImageView) default_headpic_lay.getChildAt(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        protraitPath = path;
                        protraitFile = file;
                        uploadAndSaveCuttedPic();
                    }
                });
                // A file is written only when it is missing, from the view's drawable bitmap as
                // PNG; the quality value 100 has no effect for PNG. Files already on disk are
                // reused, so a changed drawable does not replace them.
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
     * 拍照获取图片
     */
    private void toGetPicFromCamera() {
        // initPicData runs first so that origPicUri names a fresh file for this shot. The camera
        // result then reaches onActivityResult, which starts the crop into cutPicUri.
        initPicData();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, origPicUri);
        startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
    }

    /**
     * 从相册获取图片
     */
    private void toGetPicFromGallery() {
        // The gallery app is asked to crop a 1:1 region to 300 by 300 and write it to cutPicUri,
        // so its result goes straight to upload with no toCutOriginalPic step.
        initPicData();
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cutPicUri);
        intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        startActivityForResult(Intent.createChooser(intent, "选择图片"),
                REQUEST_CODE_GETIMAGE_BYSDCARD);
    }

    /**
     * 初始化头像图片的保存路径
     */
    private void initPicData() {
        // The directory is made only when external storage is mounted. Otherwise the paths are
        // still set, and the later protraitFile.exists() check ends in the failure toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        // Both names share one second-resolution stamp T, giving tc_T.png and tc_crop_T.png; two
        // picks within the same second reuse the same names.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        String origFileName = "tc_" + timeStamp + ".png";
        String cropFileName = "tc_crop_" + timeStamp + ".png";
        protraitPath = FILE_SAVEPATH + cropFileName;
        protraitFile = new File(protraitPath);
        origPicUri = Uri.fromFile(new File(FILE_SAVEPATH, origFileName));
        cutPicUri = Uri.fromFile(protraitFile);
    }

    /**
     * 调用系统裁剪界面裁剪原始照片图片
     *
     * @param origUri 原始照片
     * @param cutUri  裁剪照片保存的路径
     */
    private void toCutOriginalPic(Uri origUri, Uri cutUri) {
        // Starts the system crop screen on the camera photo with a square 300 by 300 output
        // written to cutUri. Its result arrives as REQUEST_CODE_GETIMAGE_BYCROP, which leads to
        // upload.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(origUri, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cutUri);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
    }

    private void uploadAndSaveCuttedPic() {
        // The Handler is created on the calling thread, which is the main thread in every shown
        // caller, so handleMessage can touch views. Every outcome hides the progress dialog first.
        // Codes: 0 success, 1 server message, -1 raw reply "0", -2 unparsable reply.
        final Handler imhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideProgressDialog();
                switch (msg.what) {
                    case 0:
                            Picasso.with(activity)
                                    .load("file://" + protraitPath)
                                    .error(R.drawable.user_default)
                                    .into(headpic);
                        SharedPreferencesKeeper.writeInfomation(activity, 13, "file://" + protraitPath);
                            showToastMsg("上传成功");
                        // For a default picture this closes the chooser that is still open; for
                        // camera or gallery picks that sheet was already dismissed.
                        bottomView.dismiss();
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
        // Precondition for upload: a non-empty path whose file exists. Otherwise only the failure
        // toast is shown.
        if (!FileUtils.isEmpty(protraitPath) && protraitFile.exists()) {
            protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 300, 300);
            showProgressDialog(activity, "图片上传中..");
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    String url = "http://upload.example/pic/androidUpload.do";
                    Map<String, Object> map = new HashMap<>();
                    // The multipart form carries the user id from slot 2 and the type "userHead".
                    map.put("userId", SharedPreferencesKeeper.readInfomation(mBaseContext, 2));
                    map.put("type", "userHead");
                    Map<String, File> files = new HashMap<>();
                    // The map was just created, so its size is 0 and the file goes in once under
                    // the key "file0".
                    if (files.size() == 0) {
                        files.put("file" + 0, new File(protraitPath));
                    } else {
                        files.clear();
                        files.put("file" + 0, new File(protraitPath));
                    }
                    // result stays "" when doPostWithFile throws AppException. Since "" is not
                    // "0", it goes on to new JSONObject(""), which throws JSONException and sends
                    // -2.
                    String result = "";
                    try {
                        result = HttpUtil.doPostWithFile(WuerbaApplication.getInstance(), url, map, files);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    // Only a reply of exactly "0" gives -1; any other text is parsed as JSON.
                    if (!result.equals("0")) {
                        JSONObject object;
                        try {
                            object = new JSONObject(result);
                            String code = object.getString("code");
                            // The server's "code" field "0" means success; any other code shows
                            // the server's "msg" text. A missing field throws JSONException and
                            // gives -2.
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
        } else {
            showToastMsg("对不起，图片获取失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving views and the chosen files untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A camera shot still needs cropping; gallery picks arrive already cropped, and
                // the crop result is the final image, so those two go straight to upload.
                case REQUEST_CODE_GETIMAGE_BYCAMERA: {
                    toCutOriginalPic(origPicUri, cutPicUri);// 裁剪图片
                    break;
                }
                case REQUEST_CODE_GETIMAGE_BYSDCARD: {
                    uploadAndSaveCuttedPic();
                    break;
                }
                case REQUEST_CODE_GETIMAGE_BYCROP: {
                    uploadAndSaveCuttedPic();
                    break;
                }
                // Cases 100 to 107 match the request codes set in onClick and copy the editor's
                // "name" extra into the matching view.
                case 100:
                    company_for_short.setText(data
                            .getStringExtra("name"));
                    break;
                case 101:
                    company_position.setText(data
                            .getStringExtra("name"));
                    break;
                case 102:
                    company_website.setText(data
                            .getStringExtra("name"));
                    break;
                case 103:
                    company_full_name.setText(data
                            .getStringExtra("name"));
                    break;
                case 104:
                    company_address.setText(data
                            .getStringExtra("name"));
                    break;
                case 105:
                    // The edited description shows a check icon on the left and an arrow on the
                    // right, keeps the hint cleared, and stores the full text in the tag for the
                    // next edit.
                    Drawable leftDrawable = getResources().getDrawable(
                            R.drawable.green_gou);
                    leftDrawable.setBounds(0, 0,
                            leftDrawable.getMinimumWidth(),
                            leftDrawable.getMinimumHeight());
                    Drawable rightDrawable = getResources().getDrawable(
                            R.drawable.item_right_img);
                    rightDrawable.setBounds(0, 0,
                            rightDrawable.getMinimumWidth(),
                            rightDrawable.getMinimumHeight());
                    com_desc.setCompoundDrawables(leftDrawable, null,
                            rightDrawable, null);
                    com_desc.setHint("");
                    com_desc.setTag(data
                            .getStringExtra("name"));
                    break;
                case 106:
                    weixin.setText(data
                            .getStringExtra("name"));
                    break;
                case 107:
                    name.setText(data
                            .getStringExtra("name"));
                    break;
            }
        }
    }
}
