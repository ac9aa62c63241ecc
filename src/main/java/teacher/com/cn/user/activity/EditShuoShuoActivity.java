/*
 * Lets the user write a text post with attached photos and upload it. Photo paths collect in
 * pathList, which backs the grid adapter. Camera shots, album picks and preview removals arrive
 * through onActivityResult, change the list, and then the adapter is told to refresh. The publish
 * button sends the text, a stored user id and one file part per path in a background task. On any
 * reply other than "0" it returns UIHelper.RESULT_OK to the caller and finishes.
 */
package teacher.com.cn.user.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import teacher.com.cn.AppException;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.UIHelper;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.adapter.MyAddPicAdapter;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;

public class EditShuoShuoActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout root;
    private Button comm_top_bar_right_btn;
    private Button comm_top_bar_left_btn;
    private TextView comm_top_bar_mid_text;
    private Context mContext;
    //手机拍照
    public boolean isPhotoShow = false;
    private String selectPhotoPath = "";
    public final int REQUEST_PHOTO_SEND = 1;
    public static final int MAX_PHOTO_COUNT = 6;
    public final int SEND_PHOTO_PREVIEW = 4;
    /**
     * Photo file paths in display order; the activity adds to and removes from it, and calls
     * notifyDataSetChanged after each change.
     */
    private ArrayList<String> pathList;
    private EditText editText;
    private GridView gridview;
    private MyAddPicAdapter photoAdapter;
    /**
     * Request codes 2, 3 and 5 are the ones onActivityResult reacts to; any other code falls
     * through the switch with no effect.
     */
    public static final int CAMERA_WITH_DATA = 2;
    public static final int PHOTO_PICKED_WITH_DATA = 3;
    private Button addView;
    public static final int REQUEST_PHORO_PREVIEW = 5;
    public Uri photoFromCamaraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shuoshuo);
        mContext = this;
        initView();
    }

    private void initView() {
        root= (LinearLayout) findViewById(R.id.root);

        comm_top_bar_right_btn= (Button) findViewById(R.id.comm_top_bar_right_btn);
        comm_top_bar_right_btn.setVisibility(View.VISIBLE);
        comm_top_bar_right_btn.setText(R.string.publish);
        comm_top_bar_mid_text= (TextView) findViewById(R.id.comm_top_bar_mid_text);
        comm_top_bar_mid_text.setText(R.string.spoken_tit);
        comm_top_bar_left_btn= (Button) findViewById(R.id.comm_top_bar_left_btn);

        editText= (EditText) findViewById(R.id.edittext);

        //动态添加展示图部分
        pathList = new ArrayList<>();
        gridview= (GridView) findViewById(R.id.image_gridview);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // pathList is created just above, so the adapter is given a non-null list.
        photoAdapter = new MyAddPicAdapter(mContext, root, pathList);
        gridview.setAdapter(photoAdapter);

        comm_top_bar_left_btn.setOnClickListener(this);
        comm_top_bar_right_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.comm_top_bar_left_btn:
                this.finish();
                break;
            case R.id.comm_top_bar_right_btn:
                publish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_WITH_DATA:// 调用相机拍照
                // The camera output URI is not taken from the result intent but read back through
                // SharedPreferencesKeeper under 7 and resolved to a file path. A null or blank
                // path shows a failure toast and returns before resultCode is looked at.
                photoFromCamaraUri = Uri.parse(SharedPreferencesKeeper.readInfomation(mContext, 7));
                String path =  getRealPathFromURI(photoFromCamaraUri,getContentResolver());
                if (path == null || path.toString().trim().equals("")) {
                    ToastDialog.showToast(this,"图片加载失败");
                    return;
                }
                // Only a confirmed capture adds the path to the grid.
                if (resultCode == RESULT_OK) {
                    showPhoto(path);
                    ToastDialog.showToast(mContext,"成功");
                }
                break;
            case PHOTO_PICKED_WITH_DATA:// 调用系统相册   多选用
                if (data != null) {
                    try {
                        // Album picks come back as a list of paths under the "path" extra; a
                        // missing list makes addAll throw, which the catch below logs.
                        List<String> list = data.getStringArrayListExtra("path");
                        if (pathList != null) {
                            pathList.addAll(list);//添加图片到数据源中 之后才能显示到GridView中
                            // The refresh is posted 100 ms later on a Handler created on the main
                            // thread, after the list has already grown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    photoAdapter.notifyDataSetChanged();
                                }
                            },100);
                        }
                    } catch (Exception e) {
                        L.e(e.toString());
                    }
                }
                break;
            case REQUEST_PHORO_PREVIEW:
                // The preview screen reports the positions to delete as a comma-separated string
                // in "posStr"; a blank or missing value means nothing is removed.
                if (resultCode == RESULT_OK) {
                    String posStr = "";
                    try {
                        posStr = data.getStringExtra("posStr");
                    } catch (Exception e) {
                    }
                    if (posStr != null && !"".equals(posStr)) {
                        removePhoto(posStr);
                    }
                }

                break;
        }
    }

    /**
     * Removes by index, one entry at a time in the order given, so each removal shifts the later
     * indices. For [a,b,c,d] and "1,2", index 1 drops b to give [a,c,d], then index 2 drops d,
     * leaving [a,c]. Non-numeric or out-of-range entries throw inside the loop and are skipped.
     */
    private void removePhoto(String posStr){
        if (pathList != null) {
            String[] posArray = null;
            try {
                posArray = posStr.split(",");
            } catch (Exception e) {
            }
            if (posArray != null && posArray.length > 0) {
                for (int i = 0; i < posArray.length; i++) {
                    try {
                        // parseInt yields an int, so remove(int) by position is called, not
                        // remove(Object).
                        pathList.remove(Integer.parseInt(posArray[i]));
                    } catch (Exception e) {
                    }
                }
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据相册uri获取实际路径
     *
     * @param uri
     * @param cr
     * @return
     */
    public String getRealPathFromURI(Uri uri, ContentResolver cr) {
        // Queries the provider for the DATA column of the first row. Any failure, such as a null
        // cursor or an empty result, is swallowed and leaves "" as the result. A row whose column
        // is null returns null, which is why callers check for both.
        String res = "";
        try {
            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor cursor = cr.query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            res = cursor.getString(column_index);
            cursor.close();
        } catch (Exception e) {
        }
        return res;
    }

    private void showPhoto(String path) {
        try {
            // Appends at the end, so a new shot shows as the last grid cell.
            pathList.add(path);
            photoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    private void publish() {
        // The text is compared with "" untrimmed, so a post of spaces counts as content; empty
        // text is accepted when at least one photo is attached.
        if("".equals(editText.getText().toString()) && pathList.size()==0){
            ToastDialog.showToast(mContext,"内容不能为空");
        }else{
            showProgressDialog(mContext,"正在发表");
            new AsyncTask<Void,Void,String>(){

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        String url="http://server.example/pic/androidUpload.do";
                        // The form carries the user id read under 2, a fixed type value and the
                        // raw text. Files are keyed file0, file1, and so on in pathList order, so
                        // three photos give file0 to file2.
                        Map<String, Object> map=new HashMap<String, Object>();
                        map.put("userId", SharedPreferencesKeeper.readInfomation(mBaseContext,2));
                        map.put("type", "talkCircle");
                        map.put("content", editText.getText().toString());
                        Map<String, File> files = new HashMap<String, File>();
                        for (int i = 0; i <pathList.size(); i++) {
                            files.put("file"+i, new File(pathList.get(i)));
                        }
                        return HttpUtil.doPostWithFile(WuerbaApplication.getInstance(), url, map,files);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    // An AppException is printed and mapped to "0", the same marker onPostExecute
                    // treats as failure.
                    return "0";
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    hideProgressDialog();
                    // Any reply other than "0" counts as success; the body is not inspected
                    // further.
                    if("0".equals(s)){
                        ToastDialog.showToast(mContext,"系统繁忙，稍后再试");
                    }else{
                        ToastDialog.showToast(mContext,"发表成功");
                        hideProgressDialog();
                        // UIHelper.RESULT_OK is what the calling screen receives before this one
                        // closes.
                        setResult(UIHelper.RESULT_OK);
                        finish();
                    }
                }
            }.execute();
        }

    }
}
