/*
 * Runs a four-page profile wizard for a job-seeker account: name and sex, job wishes, education
 * and self-description, then a first work experience. On creation it reads a job-category tree
 * from the local database into posList for the position popup, and it fetches the saved profile,
 * which fills the shared UserConfig singleton and prefills the fields. Each page's next button
 * checks its fields, mostly through IDs kept in view tags, and starts a save task whose success
 * reveals the next page; the fourth save opens MainActivity. Choices come back through popups,
 * BottomView sheets or onActivityResult, and a separate avatar flow picks or crops an image and
 * uploads it on a worker thread.
 */
package teacher.com.cn.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import teacher.com.cn.common.db.DatabaseService;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.ImageUtils;
import teacher.com.cn.common.util.PopupWindowUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.util.Util;
import teacher.com.cn.common.view.AutomaticWrapLayout;
import teacher.com.cn.common.view.CircleImageView;
import teacher.com.cn.user.entity.CityEntity;
import teacher.com.cn.user.entity.EduExpEntity;
import teacher.com.cn.user.entity.PostEntity;
import teacher.com.cn.user.entity.ProExpEntity;
import teacher.com.cn.user.entity.SearchPosEntity;
import teacher.com.cn.user.entity.UserConfig;
import teacher.com.cn.user.entity.WorkExpEntity;

/**
 * @Description: 基本资料
 */
public class NewBasicDataActivity extends BaseActivity implements OnClickListener {

    /**
     * Same object as this, kept as a field so the inner listeners, the adapter and the AsyncTasks
     * can pass it as the Context.
     */
    private Activity activity;
    /**
     * Holds the most recent sheet: a picker or the avatar chooser. Picker clicks replace it each
     * time, and the upload handler dismisses whatever it holds after a successful upload. The
     * start/end time case uses a local variable of the same name, so that sheet never lands in
     * this field.
     */
    private BottomView bottomView;
    /**
     * Process-wide profile singleton. LoadDataTask overwrites its fields from the server and
     * SaveFourTask appends to its workExp list, so these changes outlast this activity.
     */
    private UserConfig user;
    private Button comm_top_bar_left_btn;
    /**
     * The four wizard pages. The save tasks change which one is visible, and onKeyDown reads their
     * visibility to work out which page is current.
     */
    private View layout1, layout2, layout3, layout4;
    /**
     * Rows whose clicks open a picker that fills the TextView of the same base name below.
     */
    private LinearLayout wish_position_lay, wish_city_lay, wish_profession_lay,
            wish_salary_lay, edu_background_lay, year_of_work_lay,
            current_status_lay, my_bright_lay, wish_city2_lay,
            wish_position2_lay, wish_position3_lay;

    /**
     * For picker-backed fields the visible text is the label and the view's tag holds the ID or
     * value. The next-button checks and the save tasks read the tag.
     */
    private TextView wish_position, wish_city, wish_profession, wish_salary,
            edu_background, year_of_work, current_status, my_bright,
            wish_city2, wish_position2, wish_position3;

    /**
     * sex_lay opens the sex sheet, and self_info_lay opens the text editor for the
     * self-evaluation.
     */
    private LinearLayout name_lay, sex_lay, self_info_lay;

    /**
     * A plain text field. SaveOneTask sends its text, not a tag.
     */
    private EditText name;
    /**
     * self_info keeps the entered text in its tag and never changes its visible text. Page three's
     * check and SaveThreeTask read only the tag.
     */
    private TextView sex, self_info;

    /************* 第四页 ******************/
    private LinearLayout company_position_lay, start_end_time_lay;
    /**
     * Typed fields for page four. SaveFourTask sends their text as it is and also copies it into
     * the new WorkExpEntity.
     */
    private EditText company_name, position_name, department;
    /**
     * company_position uses the same category popup as the wish positions, with the category ID in
     * its tag. start_end_time holds a start and an end joined by a hyphen, and jump leaves the
     * wizard without saving page four.
     */
    private TextView company_position, jump, start_end_time;

    /************ 加载数据 **************/
    private List<SearchPosEntity> posList = new ArrayList<SearchPosEntity>();
    /**
     * The current category popup. It is rebuilt on every wishPositionOnclick and closed by a chip
     * click, by its own back button or by a position result.
     */
    private PopupWindow postTypeWindow;
    /**
     * Replaced each time a popup is built. Every instance reads the shared posList.
     */
    private MyAdapter adapter;
    /**
     * Set in initPopupWindow from the request code. A chip click writes the chip's name into this
     * view's text and its sort ID into its tag.
     */
    private TextView target; // 弹窗选中的职位填到的控件

    /****************************** 提交上传图片，修改头像 *************************************/

    private String protraitPath; // 头像地址
    /**
     * Holds the 200x200 thumbnail decoded on the upload thread before it is turned into the
     * portrait string.
     */
    private Bitmap protraitBitmap; // 头像Bitmap
    /**
     * Set by initPicData to a fixed file name inside FILE_SAVEPATH.
     */
    private String photoInSD; // 拍照图片地址
    private String imag_url = ""; // 头像链接
    private String headPicResult = "";
    /**
     * Rebuilt on every industry-row click and shown against wish_profession.
     */
    private PopupWindowUtil popupWindowUtil;

    /**
     * Request codes for the avatar flow, the city screens and salary. onActivityResult switches on
     * them, so they must stay distinct compile-time constants, distinct also from 96–99 below and
     * from the literals 100 and 102 used for the editor screens.
     */
    private final int REQUEST_CITY2 = 5,
            REQUEST_CODE_GETIMAGE_BYCAMERA = 0,
            REQUEST_CODE_GETIMAGE_BYSDCARD = 1,
            REQUEST_CODE_GETIMAGE_BYCROP = 2, REQUEST_CITY = 3,
            REQUEST_SALARY = 4;
    /**
     * Computed once, when the class loads, from the external storage root. Both the camera
     * originals and the crop outputs are written into this directory.
     */
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/Teacher/Portrait/";
    /**
     * The camera writes its full-size capture here, and toCutOriginalPic later reads it as the
     * crop input.
     */
    private Uri origPicUri; // 原始图片
    /**
     * Crop target for both the camera path and the gallery path. It points at protraitFile, so the
     * upload reads exactly what the crop wrote.
     */
    private Uri cutPicUri; // 截取后图片
    /**
     * Checked for existence before the upload makes a thumbnail. A default-avatar click also
     * replaces it.
     */
    private File protraitFile;

    /****************************** 提交上传图片，修改头像 *************************************/

    private final int REQUEST_POSITION = 99, REQUEST_POSITION2 = 98,
            REQUEST_POSITION3 = 97, REQUEST_COM_POSITION = 96;
    /**
     * Filled by splitting start_end_time's text. They seed the range picker and are sent by
     * SaveFourTask, and they keep their last values whenever the text is empty.
     */
    private String startTime = "", endTime = "";

    /**
     * Order matters. initView binds every view before LoadDataTask's onPostExecute writes into
     * them, and loadData fills posList synchronously on the main thread before the network fetch
     * starts. The progress dialog shown here is hidden in LoadDataTask.onPostExecute.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_newbasicdata);
        activity = this;
        user = UserConfig.getInstance();

        initView();
        loadData();
        showProgressDialog(activity, "正在获取数据");
        new LoadDataTask().execute();
    }

    /**
     * Flattens the three-level category tree into posList. Roots are skipped, each second-level
     * category becomes one entry, and the entry's list holds that category's third-level children.
     * For example, a root with children B and C, where B has X and Y, gives the entries B{X,Y} and
     * C{C's children}. posList is only ever appended to, so this runs once, from onCreate.
     */
    private void loadData() {
        DatabaseService db = new DatabaseService(activity);
        ArrayList<PostEntity> rootList = db.getFatherJobList();
        // With no root categories nothing is added and closeDatabase is never reached.
        if (rootList != null && rootList.size() > 0) {
            for (int i = 0; i < rootList.size(); i++) {
                ArrayList<PostEntity> childList = db.getChildJobList(rootList
                        .get(i).getSortId());
                for (int j = 0; j < childList.size(); j++) {
                    SearchPosEntity entity = new SearchPosEntity();
                    entity.setName(childList.get(j).getSortName());
                    entity.setList(db.getChildJobList(childList.get(j)
                            .getSortId()));
                    posList.add(entity);
                }
            }
            // Closed only after both loops, because every getChildJobList call above goes through
            // the same db object.
            db.closeDatabase("teacher.db");
        }
    }

    /**
     * @Title: initView
     * @Description: 初始化控件
     */
    private void initView() {
        comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
        ((TextView) findViewById(R.id.comm_top_bar_mid_text)).setText("个人资料");

        // Each page is bound through its own root view because every page contains a view with the
        // id nextBtn. Looking these up from the activity would find only one of them.
        layout1 = findViewById(R.id.layout1);
        initView1();
        layout2 = findViewById(R.id.layout2);
        initView2();
        layout3 = findViewById(R.id.layout3);
        initView3();
        layout4 = findViewById(R.id.layout4);
        initView4();

        comm_top_bar_left_btn.setOnClickListener(this);
    }

    /**
     * Binds page four. Its next button checks the fields in this order: company name, position
     * category tag, department, position name, time range. The first field that fails shows its
     * toast and nothing is saved.
     */
    private void initView4() {
        company_position_lay = (LinearLayout) layout4
                .findViewById(R.id.company_position_lay);
        company_name = (EditText) layout4.findViewById(R.id.company_name);
        position_name = (EditText) layout4.findViewById(R.id.position_name);
        department = (EditText) layout4.findViewById(R.id.department);
        company_position = (TextView) layout4
                .findViewById(R.id.company_position);
        jump = (TextView) layout4.findViewById(R.id.jump);
        start_end_time_lay = (LinearLayout) layout4
                .findViewById(R.id.start_end_time_lay);
        start_end_time = (TextView) layout4.findViewById(R.id.start_end_time);
        start_end_time_lay.setOnClickListener(this);
        company_position_lay.setOnClickListener(this);
        jump.setOnClickListener(this);
        layout4.findViewById(R.id.nextBtn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Every text check here rejects both an empty field and the literal text
                        // null.
                        if (!"".equals(company_name.getText().toString())
                                && !"null".equals(company_name.getText()
                                        .toString())) {
                            // The category is checked through its tag, which only a chip click or
                            // a position result sets.
                            if (company_position.getTag() != null
                                    && !"".equals(company_position.getTag()
                                            .toString())) {
                                if (!"".equals(department.getText().toString())
                                        && !"null".equals(department.getText()
                                                .toString())) {
                                    if (!"".equals(position_name.getText()
                                            .toString())
                                            && !"null".equals(position_name
                                                    .getText().toString())) {
                                        // The range must be non-empty before saving, because
                                        // SaveFourTask splits this text on the hyphen.
                                        if (!"".equals(start_end_time.getText()
                                                .toString())
                                                && !"null".equals(start_end_time
                                                        .getText().toString())) {
                                            // 保存第4步数据
                                            new SaveFourTask().execute();
                                        } else {
                                            ToastDialog
                                                    .showToast(activity, "起止时间不能为空");
                                        }
                                    } else {
                                        ToastDialog
                                                .showToast(activity, "职位名称不能为空");
                                    }
                                } else {
                                    ToastDialog
                                            .showToast(activity, "工作部门不能为空");
                                }
                            } else {
                                ToastDialog
                                        .showToast(activity, "期望职位不能为空");
                            }
                        } else {
                            ToastDialog.showToast(activity, "单位名称不能为空");
                        }
                    }
                });
    }

    /**
     * Binds page three. Every check here reads tags, so a field counts as filled only once a
     * sheet, the edit screens or the loaded profile has set its tag.
     */
    private void initView3() {
        edu_background = (TextView) layout3.findViewById(R.id.edu_background);
        edu_background_lay = (LinearLayout) layout3
                .findViewById(R.id.edu_background_lay);
        year_of_work = (TextView) layout3.findViewById(R.id.year_of_work);
        year_of_work_lay = (LinearLayout) layout3
                .findViewById(R.id.year_of_work_lay);
        current_status = (TextView) layout3.findViewById(R.id.current_status);
        current_status_lay = (LinearLayout) layout3
                .findViewById(R.id.current_status_lay);
        my_bright = (TextView) layout3.findViewById(R.id.my_bright);
        my_bright_lay = (LinearLayout) layout3.findViewById(R.id.my_bright_lay);
        self_info = (TextView) layout3.findViewById(R.id.self_info);
        self_info_lay = (LinearLayout) layout3.findViewById(R.id.self_info_lay);
        // Needed before the first click: the self_info_lay handler calls getTag().toString() to
        // seed the editor, which would fail on a null tag. An empty tag also makes the page-three
        // check fail until text comes back from the editor.
        self_info.setTag("");
        edu_background_lay.setOnClickListener(this);
        year_of_work_lay.setOnClickListener(this);
        current_status_lay.setOnClickListener(this);
        my_bright_lay.setOnClickListener(this);
        self_info_lay.setOnClickListener(this);

        layout3.findViewById(R.id.nextBtn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Education is the only page-three field whose visible text is checked as
                        // well as its tag.
                        if (edu_background.getTag() != null
                                && !"".equals(edu_background.getTag()
                                        .toString())
                                && !"".equals(edu_background.getText()
                                        .toString())
                                && !"null".equals(edu_background.getText()
                                        .toString())) {
                            if (year_of_work.getTag() != null
                                    && !"".equals(year_of_work.getTag()
                                            .toString())) {
                                if (current_status.getTag() != null
                                        && !"".equals(current_status.getTag()
                                                .toString())) {
                                    if (my_bright.getTag() != null
                                            && !"".equals(my_bright.getTag()
                                                    .toString())) {
                                        if (self_info.getTag() != null
                                                && !"".equals(self_info.getTag()
                                                        .toString())) {
                                            // 保存第3步数据
                                            new SaveThreeTask().execute();
                                        } else {
                                            ToastDialog
                                                    .showToast(activity, "自我评价不能为空");
                                        }
                                    } else {
                                        ToastDialog
                                                .showToast(activity, "我的亮点不能为空");
                                    }
                                } else {
                                    ToastDialog
                                            .showToast(activity, "求职状态不能为空");
                                }
                            } else {
                                ToastDialog.showToast(activity, "工作年限不能为空");
                            }
                        } else {
                            ToastDialog.showToast(activity, "最高学历不能为空");
                        }
                    }
                });
    }

    /**
     * Binds page two and sets defaults that other steps depend on. Salary starts at the negotiable
     * value, the position and industry tags start empty, and the city starts at the application's
     * current city.
     */
    private void initView2() {
        wish_position = (TextView) layout2.findViewById(R.id.wish_position);
        wish_position_lay = (LinearLayout) layout2
                .findViewById(R.id.wish_position_lay);
        wish_position2 = (TextView) layout2.findViewById(R.id.wish_position2);
        wish_position2_lay = (LinearLayout) layout2
                .findViewById(R.id.wish_position2_lay);
        wish_position3 = (TextView) layout2.findViewById(R.id.wish_position3);
        wish_position3_lay = (LinearLayout) layout2
                .findViewById(R.id.wish_position3_lay);
        wish_city_lay = (LinearLayout) layout2.findViewById(R.id.wish_city_lay);
        wish_city = (TextView) layout2.findViewById(R.id.wish_city);
        wish_city2 = (TextView) layout2.findViewById(R.id.wish_city2);
        wish_city2_lay = (LinearLayout) layout2
                .findViewById(R.id.wish_city2_lay);

        wish_profession = (TextView) layout2.findViewById(R.id.wish_profession);
        wish_profession_lay = (LinearLayout) layout2
                .findViewById(R.id.wish_profession_lay);
        wish_salary_lay = (LinearLayout) layout2
                .findViewById(R.id.wish_salary_lay);
        wish_salary = (TextView) layout2.findViewById(R.id.wish_salary);
        // The tag -1 goes with the negotiable label, matching index 0 of the salary choices in
        // onClick and the -1 branch of the salary result.
        wish_salary.setText("面议");
        wish_salary.setTag("-1");
        // Empty tags, rather than null ones, let SaveOneTask and SaveTwoTask call toString() on
        // them when nothing was chosen. SaveOneTask sends these page-two values even before page
        // two is shown.
        wish_position.setTag("");
        wish_profession.setTag("");

        // Default city from the application object. LoadDataTask replaces it when the profile has
        // a saved city.
        wish_city.setText(WuerbaApplication.getInstance().getCityName());
        wish_city.setTag(WuerbaApplication.getInstance().getCityId());
        wish_position_lay.setOnClickListener(this);
        wish_position2_lay.setOnClickListener(this);
        wish_position3_lay.setOnClickListener(this);
        wish_city_lay.setOnClickListener(this);
        wish_city2_lay.setOnClickListener(this);
        wish_profession_lay.setOnClickListener(this);
        wish_salary_lay.setOnClickListener(this);
        layout2.findViewById(R.id.nextBtn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Page two checks name and sex again before its own fields, then position,
                        // city and salary. The second and third positions, the second city and the
                        // industry are not required here.
                        if (!"".equals(name.getText().toString())
                                && !"null".equals(name)) {
                            if (sex.getTag() != null
                                    && !"".equals(sex.getTag().toString())) {
                                if (wish_position.getTag() != null
                                        && !"".equals(wish_position.getTag()
                                                .toString())) {
                                    if (wish_city.getTag() != null
                                            && !"".equals(wish_city.getTag()
                                                    .toString())
                                            && !"null".equals(wish_city
                                                    .getText().toString())) {
                                        if (wish_salary.getTag() != null
                                                && !"".equals(wish_salary
                                                        .getTag().toString())) {
                                            // 保存第二步数据
                                            new SaveTwoTask().execute();
                                        } else {
                                            ToastDialog
                                                    .showToast(activity, "期望薪水不能为空");
                                        }
                                    } else {
                                        ToastDialog
                                                .showToast(activity, "期望城市不能为空");
                                    }
                                } else {
                                    ToastDialog
                                            .showToast(activity, "期望职位不能为空");
                                }
                            } else {
                                ToastDialog.showToast(activity, "性别不能为空");
                            }
                        } else {
                            ToastDialog.showToast(activity, "名字不能为空");
                        }
                    }
                });
    }

    /**
     * Binds page one. Next requires a name and a sex tag, then runs SaveOneTask, which reveals
     * page two on success.
     */
    private void initView1() {
        name = (EditText) layout1.findViewById(R.id.name);
        name_lay = (LinearLayout) layout1.findViewById(R.id.name_lay);
        sex = (TextView) layout1.findViewById(R.id.sex);
        sex_lay = (LinearLayout) layout1.findViewById(R.id.sex_lay);
        sex_lay.setOnClickListener(this);
        layout1.findViewById(R.id.nextBtn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!"".equals(name.getText().toString())
                                && !"null".equals(name)) {
                            // The sex tag is set either by the prefill in LoadDataTask, as the
                            // numeric sex ID, or by whatever the sex sheet stores in the view
                            // passed to it.
                            if (sex.getTag() != null
                                    && !"".equals(sex.getTag().toString())) {
                                // 保存第一步数据
                                new SaveOneTask().execute();
                            } else {
                                ToastDialog.showToast(activity, "性别不能为空");
                            }
                        } else {
                            ToastDialog.showToast(activity, "名字不能为空");
                        }
                    }
                });
    }

    /**
     * Routes row clicks to pickers. Results reach the target views either straight from the picker
     * object or later through onActivityResult, keyed by the request code passed here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_top_bar_left_btn:
                finish();
                break;
            /**
             * 上传头像
             */
            case R.id.headpic_lay:
                sendUserImg();
                break;
            // BottomView gets parallel label and value arrays, a title, the current text and the
            // view to fill.
            case R.id.sex_lay:
                bottomView = new BottomView(activity, BottomView.sex,
                        BottomView.sex_value, "性别", sex.getText().toString(), sex);
                bottomView.show();
                break;
            // All three wish rows and the company-position row share one popup. The request code
            // only decides which TextView receives the chosen chip.
            case R.id.wish_position_lay:
                wishPositionOnclick(wish_position_lay, REQUEST_POSITION);
                break;
            case R.id.wish_position2_lay:
                wishPositionOnclick(wish_position2_lay, REQUEST_POSITION2);
                break;
            case R.id.wish_position3_lay:
                wishPositionOnclick(wish_position3_lay, REQUEST_POSITION3);
                break;
            // The province screen's result is read in onActivityResult as a CityEntity under the
            // city extra. The two request codes keep the first and second city apart.
            case R.id.wish_city_lay:
                startActivityForResult(new Intent(activity,
                        SelectProvinceActivity.class), REQUEST_CITY);
                break;
            case R.id.wish_city2_lay:
                startActivityForResult(new Intent(activity,
                        SelectProvinceActivity.class), REQUEST_CITY2);
                break;
            // A new popup helper is created on every click and shown for wish_profession.
            case R.id.wish_profession_lay:
                popupWindowUtil = new PopupWindowUtil(activity,
                        R.layout.comm_pop_listview,
                        0);
                popupWindowUtil.show(wish_profession, "期望行业");
                break;
            case R.id.wish_salary_lay:
                // Builds 51 choices. Index 0 is the negotiable label with value -1, and each index
                // i from 1 to 50 is shown as iK with value i, so picking 12K stores 12. The value
                // becomes wish_salary's tag, which the save tasks send as expectSalary.
                String[] salary = new String[51];
                String[] salary_value = new String[51];
                salary[0] = "面议";
                salary_value[0] = "-1";
                for (int i = 1; i < salary_value.length; i++) {
                    salary[i] = i + "K";
                    salary_value[i] = i + "";
                }
                bottomView = new BottomView(activity, salary, salary_value,
                        getString(R.string.wish_salary), wish_salary.getText()
                                .toString(), wish_salary);
                bottomView.show();
                break;
            case R.id.edu_background_lay:
                bottomView = new BottomView(activity, BottomView.degree,
                        BottomView.degree_value, "学历", edu_background.getText()
                        .toString(), edu_background);
                bottomView.show();
                break;
            case R.id.year_of_work_lay:
                bottomView = new BottomView(activity, BottomView.workExp,
                        BottomView.workExp_value, "工作年限", year_of_work
                        .getText().toString(), year_of_work);
                bottomView.show();
                break;
            case R.id.current_status_lay:
                bottomView = new BottomView(activity, BottomView.statue,
                        BottomView.statue_value, getString(R.string.current_status),
                        current_status.getText().toString(), current_status);
                bottomView.show();
                break;
            // Comes back as request 102 with a tag string and a count.
            case R.id.my_bright_lay:
                Intent intent = new Intent(activity, BrightTagActivity.class);
                startActivityForResult(intent, 102);
                break;
            // Seeds the editor with the text currently kept in self_info's tag and passes a max of
            // 140 and type 2. The result comes back as request 100.
            case R.id.self_info_lay:
                Intent intent3 = new Intent(activity, EditInputActivity.class);
                intent3.putExtra("mid_txt", getString(R.string.my_superiority));
                intent3.putExtra("value", self_info.getTag().toString());
                intent3.putExtra("max", 140);
                intent3.putExtra("type", 2);
                startActivityForResult(intent3, 100);
                break;
            case R.id.company_position_lay:
                // The keyboard opened for company_name is closed before the full-height popup
                // appears.
                Util.hideSoftKeyboard(activity, company_name);
                wishPositionOnclick(company_position_lay, REQUEST_COM_POSITION);
                break;
            // An existing range is split on the hyphen so the picker opens at the current values.
            // The text must contain a hyphen, and only the first two pieces are used. The local
            // bottomView hides the field of the same name.
            case R.id.start_end_time_lay:
                String str = start_end_time.getText().toString();
                if (!"".equals(str)) {
                    startTime = str.split("-")[0];
                    endTime = str.split("-")[1];
                }
                BottomView bottomView = new BottomView(this, startTime, endTime,
                        start_end_time);
                bottomView.show();
                break;
            // Leaves the wizard without saving page four. MainActivity is started, and AppManager
            // is asked to finish every activity except MainActivity.
            case R.id.jump:
                startActivity(new Intent(activity, MainActivity.class));
                AppManager.getAppManager().finishAllBesides(MainActivity.class);
                break;
        }
    }

    // 点击用户头像上传头像
    private void sendUserImg() {
        // Shows the avatar chooser as a bottom sheet. The camera and album buttons start their
        // flows and dismiss the sheet, and initDefaultHeadPic wires up the built-in avatars and
        // cancel.
        bottomView = new BottomView(this, R.style.BottomViewTheme_Defalut,
                R.layout.dialog_select_headpic);
        bottomView.setAnimation(R.style.BottomToTopAnim);
        bottomView.setTop(false); // 默认放在底部显示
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
        initDefaultHeadPic();
    }

    /**
     * The sheet has two panes: main_lay with the source buttons and default_headpic_lay with
     * built-in avatars. Cancel first returns from the avatar pane to the main pane, and it
     * dismisses the sheet only when the main pane is already showing.
     */
    private void initDefaultHeadPic() {
        Button default_headpic = (Button) bottomView.getView().findViewById(
                R.id.default_headpic);
        final LinearLayout main_lay = (LinearLayout) bottomView.getView()
                .findViewById(R.id.main_lay);
        final LinearLayout default_headpic_lay = (LinearLayout) bottomView
                .getView().findViewById(R.id.default_headpic_lay);
        default_headpic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                main_lay.setVisibility(View.GONE);
                default_headpic_lay.setVisibility(View.VISIBLE);
            }
        });

        TextView cancel = (TextView) bottomView.getView().findViewById(
                R.id.cancel);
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

        // The CircleImageView child at index i maps to user_default plus i plus .png in the app's
        // data directory. Here i counts every child, so if child 0 were not an image the first
        // avatar would use index 1.
        for (int i = 0; i < default_headpic_lay.getChildCount(); i++) {
            if (default_headpic_lay.getChildAt(i) instanceof CircleImageView) {
                final String path = "/data/data/teacher.com.cn/user_default"
                        + i + ".png";
                CircleImageView imageView = (CircleImageView) default_headpic_lay
                        .getChildAt(i);
                final File file = new File(path);
                // Picking a built-in avatar skips cropping. It points protraitPath and
                // protraitFile at that avatar's PNG and uploads it through the same method as a
                // cropped photo.
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        protraitPath = path;
                        protraitFile = file;
                        uploadAndSaveCuttedPic();
                    }
                });
                // Each PNG is written once, from the view's drawable, which must be a
                // BitmapDrawable for the cast. PNG ignores the quality value. A failed write is
                // only printed, which leaves the file missing, so the next time the sheet opens it
                // tries again.
                if (!file.exists()) {
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable())
                            .getBitmap();
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(file));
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
     * Uploads the image at protraitPath as the head picture. The handler is built on the calling
     * main thread, so its callbacks may touch the UI. The worker thread makes the thumbnail, does
     * the multipart POST and parses the JSON, then reports by message code: 0 success, 1 server
     * message in obj, -1 failed request, -2 unreadable reply.
     */
    private void uploadAndSaveCuttedPic() {
        final Handler imhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every outcome hides the dialog that was shown before the thread started.
                hideProgressDialog();
                switch (msg.what) {
                    case 0:
                        SharedPreferencesKeeper.writeInfomation(activity, 13,
                                "file://" + protraitPath);
                        if (bottomView != null)
                            bottomView.dismiss();
                        showToastMsg("上传成功");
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
        showProgressDialog(activity, "图片上传中..");
        new Thread() {
            public void run() {
                try {
                    String portraitStr = "";
                    // The thumbnail is made only when the path is not blank and the file exists.
                    // Otherwise portraitStr stays empty and the upload still sends whatever is at
                    // protraitPath.
                    if (!isEmpty(protraitPath) && protraitFile.exists()) {
                        protraitBitmap = ImageUtils.loadImgThumbnail(
                                protraitPath, 200, 200);
                        portraitStr = ImageUtils
                                .BitmapToBytes(protraitBitmap);
                    }
                    final Message msg = new Message();
                    String url = "http://boss.portal.example/pic/androidUpload.do";
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("userId", SharedPreferencesKeeper.readInfomation(
                            mBaseContext, 2));
                    map.put("type", "userHead");
                    Map<String, File> files = new HashMap<String, File>();
                    // files was just created empty, so this branch runs and file0 is the only part
                    // sent.
                    if (files.size() == 0) {
                        files.put("file0", new File(protraitPath));
                    } else {
                        files.clear();
                        files.put("file0", new File(protraitPath));
                    }
                    String result = HttpUtil.doPostWithFile(
                            WuerbaApplication.getInstance(), url, map, files);
                    // A reply of exactly 0 is treated as a failed request and reported as -1. Any
                    // other reply must be JSON with a code field, or the result is -2.
                    if (!result.equals("0")) {
                        try {
                            JSONObject object = new JSONObject(result);
                            String code = object.getString("code");
                            // A code of 0 means success. The bare local path is stored under key
                            // 13 here, before the handler adds its prefix.
                            if ("0".equals(code)) {
                                msg.what = 0;
                                msg.obj = portraitStr;
                                SharedPreferencesKeeper.writeInfomation(
                                        activity, 13,
                                        protraitPath);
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
                } catch (AppException e) {
                    e.printStackTrace();
                    imhandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Returns true for null and for strings made only of spaces, tabs, CR and LF, including the
     * empty string, because the loop then never runs. For example, a space followed by a tab is
     * empty, while a space followed by a is not.
     */
    private boolean isEmpty(String input) {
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
     * 从相机获取
     */
    private void toGetPicFromCamera() {
        // initPicData must run first so origPicUri and cutPicUri point at fresh timestamped files.
        // The camera writes to origPicUri, and its result triggers toCutOriginalPic.
        initPicData();
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, origPicUri);
        startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCAMERA);
    }

    /**
     * 从相册获取
     */
    private void toGetPicFromGallery() {
        // The gallery picker is asked to crop to a square 300x300 image written to cutPicUri. That
        // is why its result goes straight to the upload, with no separate crop step.
        initPicData();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cutPicUri);
        intent.putExtra("crop", "true");// 可裁剪
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        startActivityForResult(Intent.createChooser(intent, "选择图片"),
                REQUEST_CODE_GETIMAGE_BYSDCARD);
    }

    /**
     * 裁减原始图像
     *
     * @param origUri
     * @param cutUri
     */
    private void toCutOriginalPic(Uri origUri, Uri cutUri) {
        // The platform crop action reads origUri and writes a square 300x300 result to cutUri. Its
        // REQUEST_CODE_GETIMAGE_BYCROP result then starts the upload.
        Intent it = new Intent("com.android.camera.action.CROP");
        it.setDataAndType(origUri, "image/*");
        it.putExtra(MediaStore.EXTRA_OUTPUT, cutUri);
        it.putExtra("crop", "true");
        it.putExtra("aspectX", 1);
        it.putExtra("aspectY", 1);
        it.putExtra("outputX", 300);
        it.putExtra("outputY", 300);
        startActivityForResult(it, REQUEST_CODE_GETIMAGE_BYCROP);// 启动系统的裁减图像功能
    }

    /**
     * 填充bitmap属性，origPicUri，cutPicUri，protraitFile，protraitPath，photoInSD,
     * 无输入参数
     */
    private void initPicData() {
        // The directory is created only when external storage is mounted. The paths below are
        // built either way.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        // One 14-digit timestamp, to the second, names both files, so an original and its crop
        // share a stamp. Two calls in the same second reuse the same names.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        String origFileName = "528_" + timeStamp + ".png";
        String cropFileName = "528_crop_" + timeStamp + ".png";
        // protraitPath and protraitFile name the crop output, which is the file that gets
        // uploaded, not the camera original.
        protraitPath = FILE_SAVEPATH + cropFileName;
        photoInSD = FILE_SAVEPATH + "528.jpg";
        protraitFile = new File(protraitPath);
        origPicUri = Uri.fromFile(new File(FILE_SAVEPATH, origFileName));
        cutPicUri = Uri.fromFile(protraitFile);
    }

    /**
     * Opens the category popup at full width and as tall as the screen minus the top offset of the
     * visible frame, so it covers everything below that offset. It is shown at the bottom of the
     * clicked row's window, and the request code is passed on only to pick the field it fills.
     */
    private void wishPositionOnclick(View wish_position_lay, int request) {
        View popView = View.inflate(activity, R.layout.pop_listview_top, null);
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        Rect outRect = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        postTypeWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                height - outRect.top, true);

        // Must run after postTypeWindow is assigned, because initPopupWindow sets that window's
        // background and wires its close button.
        initPopupWindow(popView, request);
        postTypeWindow.showAtLocation(wish_position_lay, Gravity.BOTTOM, 0, 0);
    }

    private void initPopupWindow(View popView, int request) {
        ListView listView = (ListView) popView.findViewById(R.id.listview);
        // ColorDrawable(0) is a fully transparent background.
        ColorDrawable dw = new ColorDrawable(0);
        postTypeWindow.setBackgroundDrawable(dw);

        popView.findViewById(R.id.comm_top_bar_left_btn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        postTypeWindow.dismiss();
                    }
                });
        ((TextView) popView.findViewById(R.id.comm_top_bar_mid_text))
                .setText("职位类型");
        // Maps the request code to a field: REQUEST_POSITION2 to the second wish,
        // REQUEST_POSITION3 to the third, REQUEST_COM_POSITION to the company position, and
        // anything else, REQUEST_POSITION included, to the first wish.
        target = request == REQUEST_POSITION2 ? wish_position2 : request == REQUEST_POSITION3 ? wish_position3
                : request == REQUEST_COM_POSITION ? company_position : wish_position;
        // A new adapter over the shared posList each time. Chips read target only when clicked, so
        // they fill the field of the most recently opened popup.
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Gives one list row per second-level category in posList: its name as a header and its
     * third-level categories as wrapping chips.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return posList.size();
        }

        @Override
        public Object getItem(int position) {
            return posList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no row to reuse. Reused rows bring their
            // holder in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(activity,
                        R.layout.search_ecoss_list_item, null);
                viewHolder.wel = (AutomaticWrapLayout) convertView
                        .findViewById(R.id.wel);
                viewHolder.father = (TextView) convertView
                        .findViewById(R.id.father);
                viewHolder.line = convertView.findViewById(R.id.line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            List<PostEntity> list = posList.get(position).getList();
            // A reused row still holds the previous category's chips, so they are removed before
            // the current chips are added.
            viewHolder.wel.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                View wel_item = View.inflate(activity, R.layout.item_wels_item,
                        null);
                final TextView textView = (TextView) wel_item
                        .findViewById(R.id.text_left_title);
                textView.setText(list.get(i).getSortName());
                textView.setTag(list.get(i).getSortId());
                textView.setBackgroundResource(R.drawable.item_tag_white_gray);
                textView.setTextColor(getResources().getColor(
                        R.color.new_text_gray));
                // A chip click closes the popup, then copies the chip's name to target's text and
                // its sort ID, as a string, to target's tag. The page checks and save tasks read
                // that tag.
                textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (postTypeWindow.isShowing()) {
                            postTypeWindow.dismiss();
                        }
                        target.setText(textView.getText().toString());
                        target.setTag(textView.getTag().toString());
                    }
                });
                viewHolder.wel.addView(wel_item);
            }
            // The divider is hidden only under the last row. It is reset on every bind because
            // rows are reused.
            if (position == posList.size() - 1) {
                viewHolder.line.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            viewHolder.father.setText(posList.get(position).getName());
            return convertView;
        }

        /**
         * Caches a row's views in the row's tag, so findViewById runs once per inflated row.
         */
        class ViewHolder {
            TextView father;
            AutomaticWrapLayout wel;
            View line; // 下划线
        }
    }

    // 重写onActivityResult。
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled screen leaves every field as it was.
        // Codes 100 and 102 are the self-evaluation editor and the highlight-tag screen started in
        // onClick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GETIMAGE_BYCAMERA:// 当相机程序返回时开始裁剪
                    /*
                     * 当拍照返回时系统没有文件保存路径的数据，因此需要在发起Action获取图像时指明文件路径
					 */
                    toCutOriginalPic(origPicUri, cutPicUri);
                    break;
                // Both crop paths leave the image at cutPicUri, which is protraitPath, and that
                // file is uploaded.
                case REQUEST_CODE_GETIMAGE_BYCROP:
                case REQUEST_CODE_GETIMAGE_BYSDCARD:
                    uploadAndSaveCuttedPic();
                    break;
                // The city screen returns a CityEntity under city. Its name becomes the text and
                // its ID the tag.
                case REQUEST_CITY:
                    CityEntity city = (CityEntity) data
                            .getSerializableExtra("city");
                    wish_city.setText(city.getCityName());
                    wish_city.setTag(city.getCityId());
                    break;
                // The value -1 maps back to the negotiable label and tag -1. Any other value n
                // shows nK with tag n, so 8 shows 8K.
                case REQUEST_SALARY:
                    if ("-1".equals(data.getStringExtra("salary"))) {
                        wish_salary.setText(getString(R.string.discuss_personally));
                        wish_salary.setTag("-1");
                    } else {
                        wish_salary.setText(data.getStringExtra("salary")
                                + "K");
                        wish_salary.setTag(data.getStringExtra("salary"));
                    }
                    break;
                case REQUEST_CITY2:
                    CityEntity city2 = (CityEntity) data
                            .getSerializableExtra("city");
                    wish_city2.setText(city2.getCityName());
                    wish_city2.setTag(city2.getCityId());
                    break;
                // Position results carry the label in the text extra and the ID in the tag extra.
                // The popup is closed first, since it may still be showing over the page.
                case REQUEST_POSITION:
                    if (postTypeWindow.isShowing()) {
                        postTypeWindow.dismiss();
                    }
                    wish_position.setText(data.getStringExtra("text"));
                    wish_position.setTag(data.getStringExtra("tag"));
                    break;
                case REQUEST_POSITION2:
                    if (postTypeWindow.isShowing()) {
                        postTypeWindow.dismiss();
                    }
                    wish_position2.setText(data.getStringExtra("text"));
                    wish_position2.setTag(data.getStringExtra("tag"));
                    break;
                case REQUEST_POSITION3:
                    if (postTypeWindow.isShowing()) {
                        postTypeWindow.dismiss();
                    }
                    wish_position3.setText(data.getStringExtra("text"));
                    wish_position3.setTag(data.getStringExtra("tag"));
                    break;
                case REQUEST_COM_POSITION:
                    if (postTypeWindow.isShowing()) {
                        postTypeWindow.dismiss();
                    }
                    company_position.setText(data.getStringExtra("text"));
                    company_position.setTag(data.getStringExtra("tag"));
                    break;
                // Self-evaluation result: a check icon replaces the hint and the returned name
                // extra goes into the tag, which page three checks and SaveThreeTask sends. The
                // visible text is left unchanged.
                case 100:
                    Drawable rightDrawable = getResources().getDrawable(
                            R.drawable.green_gou);
                    // setCompoundDrawables needs explicit bounds, unlike the WithIntrinsicBounds
                    // variant, so they are set to the drawable's minimum size.
                    rightDrawable.setBounds(0, 0,
                            rightDrawable.getMinimumWidth(),
                            rightDrawable.getMinimumHeight());
                    self_info.setCompoundDrawables(null, null, rightDrawable,
                            null);
                    self_info.setHint("");
                    self_info.setTag(data.getStringExtra("name"));
                    break;
                // Highlight tags: the count is shown as text, and the tag string is kept for
                // SaveThreeTask to send as selfLable.
                case 102:
                    String tag = data.getStringExtra("tag");
                    String num = data.getStringExtra("num");
                    my_bright.setText(num + "个标签");
                    my_bright.setTag(tag);
                    break;
            }
        }
    }

    /**
     * Back walks the wizard backwards. Page one finishes the activity, page two returns to page
     * one and page three returns to page two. With page four showing, no branch matches. The back
     * key never reaches super, so these are its only effects.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layout1.getVisibility() == View.VISIBLE) {
                finish();
            } else if (layout2.getVisibility() == View.VISIBLE) {
                layout2.setVisibility(View.GONE);
                layout1.setVisibility(View.VISIBLE);
                layout3.setVisibility(View.GONE);
            } else if (layout3.getVisibility() == View.VISIBLE) {
                layout3.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                layout1.setVisibility(View.GONE);
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载数据
     *
     * @ClassName: LoadDataTask
     */
    class LoadDataTask extends AsyncTask<Void, Void, String> {

        /**
         * Posts the user ID stored under key 2, off the main thread, and hands the raw reply to
         * onPostExecute.
         */
        @Override
        protected String doInBackground(Void... params) {
            String url = "http://boss.portal.example/resume/getUserBaseInfo.do";

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
                    .readInfomation(activity, 2)));
            String result = HttpUtil.doPost(url, param, activity);
            return result;
        }

        /**
         * Runs on the main thread, so it may fill views. It first copies every reply field into
         * the UserConfig singleton and only then prefills the views. A JSONException at any point
         * skips the prefill entirely and leaves the singleton partly updated. When data is the
         * text null, only the name is restored, from key 10.
         */
        protected void onPostExecute(String result) {
            hideProgressDialog();
            // A reply of 0 means the request failed and shows a busy toast. A JSON reply whose
            // code is not 0 is ignored without a message.
            if (!"0".equals(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if ("0".equals(code)) {
                        // On a JSON null, org.json's getString returns the text null, which is why
                        // values are compared with that string throughout.
                        if (!object.getString("data").equals("null")) {
                            JSONObject json = object.getJSONObject("data");
                            JSONObject obj = json.getJSONObject("myUsers");
                            // userPhoto arrives as a relative path and is joined onto the image
                            // server's base address.
                            String userPhoto = "http://img.portal.example/"
                                    + obj.getString("userPhoto");
                            // WeChat is written to key 19 only when present. Mobile goes to key 18
                            // and the user name to key 10.
                            if (obj.getString("wechat").equals("null")) {
                                user.weixin = "";
                            } else {
                                user.weixin = obj.getString("wechat");
                                SharedPreferencesKeeper
                                        .writeInfomation(
                                                activity,
                                                19,
                                                obj.getString("wechat"));
                            }
                            SharedPreferencesKeeper
                                    .writeInfomation(
                                            activity,
                                            18,
                                            obj.getString("mobile"));
                            user.name = obj.getString("userName");
                            user.headPic = userPhoto;

                            SharedPreferencesKeeper.writeInfomation(activity,
                                    10,
                                    obj.getString("userName"));
                            // Sex ID 1 and 2 map to the two named labels, and any other value, 0
                            // included, maps to the third. The prefill below leaves the sex field
                            // empty when sexId is 0.
                            user.sexId = json.getInt("userSexId");
                            if (json.getInt("userSexId") == 1) {
                                user.sex = "男";
                            } else if (json.getInt("userSexId") == 2) {
                                user.sex = "女";
                            } else {
                                user.sex = "保密";
                            }
                            user.year_of_work = CommonUtils
                                    .initWorkYearByUser(json
                                            .getString("userWorkYear"));
                            user.year_of_work_id = json
                                    .getString("userWorkYear");
                            // The degree label is found by matching the ID in
                            // BottomView.degree_value and taking the same index in
                            // BottomView.degree. With an empty ID or no match, the singleton keeps
                            // its earlier label.
                            if (!"".equals(json.getString("userDegreeId"))) {
                                user.edu_background_id = json
                                        .getString("userDegreeId");
                                for (int i = 0; i < BottomView.degree_value.length; i++) {
                                    if (BottomView.degree_value[i]
                                            .equals(user.edu_background_id)) {
                                        user.edu_background = BottomView.degree[i];
                                        break;
                                    }
                                }
                            }
                            // 期望职位
                            user.wish_position_id = json
                                    .getString("jobIntentionId");
                            user.wish_position = json
                                    .getString("jobIntentionTypeName");
                            // 期望职位2
                            if (!"null".equals(json
                                    .getString("secondJobIntentionName"))) {
                                user.wish_position2_id = json
                                        .getString("secondJobIntentionId");
                                user.wish_position2 = json
                                        .getString("secondJobIntentionName");
                            } else {
                                user.wish_position2_id = "";
                                user.wish_position2 = "";
                            }
                            // 期望职位3
                            if (!"null".equals(json
                                    .getString("thirdJobIntentionName"))) {
                                user.wish_position3_id = json
                                        .getString("thirdJobIntentionId");
                                user.wish_position3 = json
                                        .getString("thirdJobIntentionName");
                            } else {
                                user.wish_position3_id = "";
                                user.wish_position3 = "";
                            }
                            // 期望城市1
                            if (!"null".equals(json.getString("cityName"))) {
                                user.work_city_id = json
                                        .getString("expectCityId");
                                user.work_city = json.getString("cityName");
                            } else {
                                user.work_city_id = "";
                                user.work_city = "";
                            }
                            // 期望城市2
                            if (!"null".equals(json
                                    .getString("secondCityName"))) {
                                user.work_city2_id = json
                                        .getString("secondExpectCityId");
                                user.work_city2 = json
                                        .getString("secondCityName");
                            } else {
                                user.work_city2_id = "";
                                user.work_city2 = "";
                            }
                            // 求职状态
                            for (int i = 0; i < BottomView.statue_value.length; i++) {
                                if (BottomView.statue_value[i].equals(json
                                        .getString("workStatusId"))) {
                                    user.current_state = BottomView.statue[i];
                                    user.current_state_id = BottomView.statue_value[i];
                                }
                            }

                            user.callingId = json.getString("calling");
                            user.calling = json.getString("callingName");
                            user.hideOrOpen = json.getInt("hideOrOpen");
                            // -1 gives the negotiable label and 0 leaves wish_salary unchanged.
                            // Any other n becomes n followed by a lowercase k, so 15 gives 15k.
                            // The raw value always goes to wish_salary_id.
                            if ("-1".equals(json.getString("expectSalary"))) {
                                user.wish_salary = "面议";
                            } else if (!"0".equals(json
                                    .getString("expectSalary"))) {
                                user.wish_salary = json
                                        .getString("expectSalary") + "k";
                            }
                            user.wish_salary_id = json
                                    .getString("expectSalary");

                            // The remote photo address is written to key 13, the same key the
                            // upload fills with local paths.
                            SharedPreferencesKeeper.writeInfomation(activity,
                                    13,
                                    userPhoto);
                            user.headPic = userPhoto;
                            user.highLightDes = json.getString("highLightDes");
                            if ("null".equals(json.getString("selfLable"))) {
                                user.tag = "";
                            } else {
                                user.tag = json.getString("selfLable");
                            }

                            // Each list is cleared before it is refilled, so repeated loads do not
                            // duplicate entries.
                            user.eduExp.clear();
                            JSONArray eduArr = json
                                    .getJSONArray("myEducationList");
                            for (int i = 0; i < eduArr.length(); i++) {
                                JSONObject eduJson = eduArr.getJSONObject(i);
                                EduExpEntity entity = new EduExpEntity();
                                entity.setId(eduJson.getString("id"));
                                entity.setSchoolName(eduJson
                                        .getString("schoolName"));
                                entity.setSubjectName(eduJson
                                        .getString("subjectName"));
                                entity.setDegreeId(eduJson.getString("degreeId"));
                                entity.setDegreeName(eduJson
                                        .getString("degreeName"));
                                entity.setStart_time(eduJson
                                        .getString("startTime"));
                                entity.setEnd_time(eduJson.getString("endTime"));
                                user.eduExp.add(entity);
                            }

                            user.workExp.clear();
                            JSONArray workArr = json
                                    .getJSONArray("myWorkExpList");
                            for (int i = 0; i < workArr.length(); i++) {
                                JSONObject workJson = workArr.getJSONObject(i);
                                WorkExpEntity entity = new WorkExpEntity();
                                entity.setCompanyName(workJson
                                        .getString("companyName"));
                                entity.setPosTypeId(workJson.getString("postId"));
                                entity.setPosTypeName(workJson
                                        .getString("posIdName"));
                                entity.setPostName(workJson
                                        .getString("postName"));
                                entity.setDepartment(workJson
                                        .getString("deptName"));
                                entity.setStart_time(workJson
                                        .getString("startTime"));
                                entity.setEnd_time(workJson
                                        .getString("endTime"));
                                entity.setWorkDes(workJson.getString("workDes"));
                                entity.setIsHiden(workJson.getString("isHiden"));
                                entity.setWorkExpId(workJson.getString("id"));
                                user.workExp.add(entity);
                            }

                            user.proExp.clear();
                            JSONArray proArr = json
                                    .getJSONArray("myProjectList");
                            for (int i = 0; i < proArr.length(); i++) {
                                JSONObject proJson = proArr.getJSONObject(i);
                                ProExpEntity entity = new ProExpEntity();
                                entity.setProjectExpId(proJson.getString("id"));
                                entity.setDutyDes(proJson.getString("dutyDes"));
                                entity.setEndTime(proJson.getString("endTime"));
                                entity.setProjectDes(proJson
                                        .getString("projectDes"));
                                entity.setProjectName(proJson
                                        .getString("projectName"));
                                entity.setStartTime(proJson
                                        .getString("startTime"));
                                user.proExp.add(entity);
                            }

                            // From here each view is filled only when the value is neither the
                            // text null nor empty, so fields with no saved data keep the defaults
                            // set in initView.
                            if (!"null".equals(user.name)
                                    && !"".equals(user.name)) {
                                name.setText(user.name);
                            }
                            if (!"null".equals(user.sex)
                                    && user.sexId != 0) { // 0: 未保存过性别
                                sex.setText(user.sex);
                                // The tag is the int sexId boxed as an Integer, not a String. The
                                // later getTag().toString() calls still give its digits.
                                sex.setTag(user.sexId);
                            }

                            if (!"null".equals(user.edu_background)
                                    && !"".equals(user.edu_background)) {
                                edu_background.setText(user.edu_background);
                                edu_background.setTag(user.edu_background_id);
                            }
                            if (!"null".equals(user.year_of_work)
                                    && !"".equals(user.year_of_work)) {
                                year_of_work.setText(user.year_of_work);
                                year_of_work.setTag(user.year_of_work_id);
                            }
                            if (!"null".equals(user.calling)
                                    && !"".equals(user.calling)) {
                                wish_profession.setText(user.calling);
                                wish_profession.setTag(user.callingId);
                            }
                            if (!"null".equals(user.wish_salary)
                                    && !"".equals(user.wish_salary)) {
                                wish_salary.setText(user.wish_salary);
                                wish_salary.setTag(user.wish_salary_id);
                            }
                            if (!"null".equals(user.wish_position)
                                    && !"".equals(user.wish_position)) {
                                wish_position.setText(user.wish_position);
                                wish_position.setTag(user.wish_position_id);
                            }
                            if (!"null".equals(user.wish_position2)
                                    && !"".equals(user.wish_position2)) {
                                wish_position2.setText(user.wish_position2);
                                wish_position2.setTag(user.wish_position2_id);
                            }
                            if (!"null".equals(user.wish_position3)
                                    && !"".equals(user.wish_position3)) {
                                wish_position3.setText(user.wish_position3);
                                wish_position3.setTag(user.wish_position3_id);
                            }
                            // With no saved first city, the field falls back to the application's
                            // current city.
                            if (!"null".equals(user.work_city)
                                    && !"".equals(user.work_city)) {
                                wish_city.setText(user.work_city);
                                wish_city.setTag(user.work_city_id);
                            } else {
                                wish_city.setText(WuerbaApplication.getInstance().getCityName());
                                wish_city.setTag(WuerbaApplication.getInstance().getCityId());
                            }
                            if (!"null".equals(user.work_city2)
                                    && !"".equals(user.work_city2)) {
                                wish_city2.setText(user.work_city2);
                                wish_city2.setTag(user.work_city2_id);
                            }
                            // Resets to the application city if the field still ended up with
                            // empty text.
                            if ("".equals(wish_city.getText().toString())) {
                                wish_city.setText(WuerbaApplication.getInstance().getCityName());
                                wish_city.setTag(WuerbaApplication.getInstance().getCityId());
                            }
                            // Same steps as request 100 in onActivityResult: check icon, cleared
                            // hint, text kept in the tag.
                            if (!"null".equals(user.highLightDes)
                                    && !"".equals(user.highLightDes)) {
                                Drawable rightDrawable = getResources()
                                        .getDrawable(R.drawable.green_gou);
                                rightDrawable.setBounds(0, 0,
                                        rightDrawable.getMinimumWidth(),
                                        rightDrawable.getMinimumHeight());
                                self_info.setCompoundDrawables(null, null,
                                        rightDrawable, null);
                                self_info.setHint("");
                                self_info.setTag(user.highLightDes);
                            }

                            if (!"null".equals(user.tag)
                                    && !"".equals(user.tag)) {
                                // Counts the comma-separated labels, so a,b,c shows 3.
                                my_bright.setText(user.tag.split(",").length
                                        + "个标签");
                                my_bright.setTag(user.tag);
                            }

                            if (!"null".equals(user.current_state_id)
                                    && !"".equals(user.current_state_id)) {
                                current_status.setText(user.current_state);
                                current_status.setTag(user.current_state_id);
                            }
                            // Returning here skips the fallback below that restores only the name
                            // from key 10.
                            return;
                        } else {
                            name.setText(SharedPreferencesKeeper
                                    .readInfomation(activity,
                                            10));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastDialog.showToast(activity, "系统繁忙，稍后再试");
            }
            return;
        }
    }

    // 保存第一步数据
    class SaveOneTask extends AsyncTask<Void, Void, String> {

        /**
         * Sends page one's name and sex together with page two's current city, first position and
         * salary. initView2 gives those non-null defaults. The request is signed through
         * doPostWithSign.
         */
        @Override
        protected String doInBackground(Void... params) {
            String url = "http://boss.portal.example/resume/saveMyResumeByOne.do";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
                    .readInfomation(activity, 2)));
            param.add(new BasicNameValuePair("userName", name.getText()
                    .toString()));
            param.add(new BasicNameValuePair("userSexId", sex.getTag()
                    .toString()));
            param.add(new BasicNameValuePair("expectCityId", wish_city.getTag()
                    .toString()));
            param.add(new BasicNameValuePair("cityName", wish_city.getText()
                    .toString()));
            param.add(new BasicNameValuePair("jobIntentionId", wish_position
                    .getTag().toString()));
            param.add(new BasicNameValuePair("expectSalary", wish_salary
                    .getTag().toString()));
            return HttpUtil.doPostWithSign(url, param, activity);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!"0".equals(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On code 0, key 5 is set to 1 and page two replaces page one. Any other code
                    // shows the server's msg.
                    if (object.getInt("code") == 0) {
                        ToastDialog.showToast(activity, "保存成功");
                        SharedPreferencesKeeper.writeInfomation(activity, 5, "1");
                        layout1.setVisibility(View.GONE);
                        layout2.setVisibility(View.VISIBLE);
                    } else {
                        ToastDialog.showToast(activity, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastDialog.showToast(activity,
                            getString(R.string.xml_parser_failed));
                }
            } else {
                ToastDialog.showToast(activity,
                        getString(R.string.app_get_fail));
            }
        }

    }

    // 保存第二步数据
    class SaveTwoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Required page-two values come first. The second and third wishes and the second city
            // are added only when their tag is set and their text is neither empty nor null, so
            // unset extras are absent from the request.
            String url = "http://boss.portal.example/resume/saveMyResumeBySecondStep.do";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
                    .readInfomation(activity, 2)));
            param.add(new BasicNameValuePair("jobIntentionId", wish_position
                    .getTag().toString()));
            param.add(new BasicNameValuePair("expectCityId", wish_city.getTag()
                    .toString()));
            param.add(new BasicNameValuePair("cityName", wish_city.getText()
                    .toString()));
            param.add(new BasicNameValuePair("calling", wish_profession.getTag()
                    .toString()));
            param.add(new BasicNameValuePair("callingName",
                    wish_profession.getText().toString()));
            param.add(new BasicNameValuePair("expectSalary", wish_salary
                    .getTag().toString()));
            if (wish_position2.getTag() != null
                    && !"".equals(wish_position2.getTag().toString())
                    && !"".equals(wish_position2.getText().toString())
                    && !"null".equals(wish_position2.getText().toString())) {
                param.add(new BasicNameValuePair("secondJobIntentionId",
                        wish_position2.getTag().toString()));
                param.add(new BasicNameValuePair("secondJobIntentionName",
                        wish_position2.getText().toString()));
            }

            if (wish_position3.getTag() != null
                    && !"".equals(wish_position3.getTag().toString())
                    && !"".equals(wish_position3.getText().toString())
                    && !"null".equals(wish_position3.getText().toString())) {
                param.add(new BasicNameValuePair("thirdJobIntentionId",
                        wish_position3.getTag().toString()));
                param.add(new BasicNameValuePair("thirdJobIntentionName",
                        wish_position3.getText().toString()));
            }
            if (wish_city2.getTag() != null
                    && !"".equals(wish_city2.getTag().toString())
                    && !"".equals(wish_city2.getText().toString())
                    && !"null".equals(wish_city2.getText().toString())) {
                param.add(new BasicNameValuePair("secondExpectCityId", wish_city2
                        .getTag().toString()));
                param.add(new BasicNameValuePair("secondCityName", wish_city2
                        .getText().toString()));
            }
            return HttpUtil.doPostWithSign(url, param, activity);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!"0".equals(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Success reveals page three and hides the other three pages.
                    if (object.getInt("code") == 0) {
                        layout2.setVisibility(View.GONE);
                        layout3.setVisibility(View.VISIBLE);
                        layout1.setVisibility(View.GONE);
                        layout4.setVisibility(View.GONE);
                    } else {
                        ToastDialog.showToast(activity, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastDialog.showToast(activity,
                            getString(R.string.xml_parser_failed));
                }
            } else {
                ToastDialog.showToast(activity,
                        getString(R.string.app_get_fail));
            }
        }
    }

    // 保存第三步数据
    class SaveThreeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Sends the tags of degree, work years, status, highlights and self-evaluation, plus
            // the degree's label text.
            String url = "http://boss.portal.example/resume/saveMyResumeByThirdStep.do";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
                    .readInfomation(activity, 2)));
            param.add(new BasicNameValuePair("userDegreeId", edu_background
                    .getTag().toString()));
            param.add(new BasicNameValuePair("degreeName", edu_background
                    .getText().toString()));
            param.add(new BasicNameValuePair("userWorkYear", year_of_work
                    .getTag().toString()));
            param.add(new BasicNameValuePair("workStatusId", current_status
                    .getTag().toString()));
            param.add(new BasicNameValuePair("selfLable", my_bright.getTag()
                    .toString()));
            param.add(new BasicNameValuePair("highLightDes", self_info.getTag()
                    .toString()));
            return HttpUtil.doPostWithSign(url, param, activity);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!"0".equals(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        layout2.setVisibility(View.GONE);
                        layout3.setVisibility(View.GONE);
                        layout1.setVisibility(View.GONE);
                        layout4.setVisibility(View.VISIBLE);
                        // Key 22 is set to 100 on success, after page four is shown.
                        SharedPreferencesKeeper.writeInfomation(activity,
                                22, "100");
                    } else {
                        ToastDialog.showToast(activity, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastDialog.showToast(activity,
                            getString(R.string.xml_parser_failed));
                }
            } else {
                ToastDialog.showToast(activity,
                        getString(R.string.app_get_fail));
            }
        }
    }

    // 保存第四步数据
    class SaveFourTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Posts one work-experience entry built from page four.
            String url = "http://boss.portal.example/workExp/saveMyWorkExp.do";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper
                    .readInfomation(activity, 2)));
            param.add(new BasicNameValuePair("companyName", company_name
                    .getText().toString()));
            param.add(new BasicNameValuePair("postId", company_position
                    .getTag().toString()));
            param.add(new BasicNameValuePair("deptName", department.getText()
                    .toString()));
            param.add(new BasicNameValuePair("postName", position_name.getText()
                    .toString()));
            // workDes is sent as an empty string from this page.
            param.add(new BasicNameValuePair("workDes", ""));
            // The range is split again here so startTime and endTime match the current text even
            // if the picker was never reopened. An empty text sends the previous values, which
            // start as empty strings.
            String str = start_end_time.getText().toString();
            if (!"".equals(str)) {
                startTime = str.split("-")[0];
                endTime = str.split("-")[1];
            }
            param.add(new BasicNameValuePair("startTime", startTime));
            param.add(new BasicNameValuePair("endTime", endTime));
            String result = HttpUtil.doPostWithSign(url, param, activity);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!"0".equals(result)) {
                // A null result is handled separately from the 0 failure reply, and both show the
                // busy toast.
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // On success a WorkExpEntity holding the server's data.id and the current
                        // field values is added to the singleton's workExp. Then AppManager
                        // finishes all activities and MainActivity is started.
                        if (json.getString("code").equals("0")) {
                            ToastDialog.showToast(activity, "保存成功");
                            WorkExpEntity entity = new WorkExpEntity();
                            entity.setWorkExpId(json.getJSONObject("data")
                                    .getString("id"));
                            entity.setCompanyName(company_name.getText()
                                    .toString());
                            entity.setStart_time(startTime);
                            entity.setEnd_time(endTime);
                            entity.setPostName(position_name.getText()
                                    .toString());
                            entity.setDepartment(department.getText()
                                    .toString());
                            entity.setPosTypeId(company_position.getTag()
                                    .toString());
                            entity.setPosTypeName(company_position.getText()
                                    .toString());
                            user.workExp.add(entity);
                            AppManager.getAppManager().finishAllActivity();
                            startActivity(new Intent(activity,
                                    MainActivity.class));
                        } else {
                            showToastMsg(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastDialog.showToast(activity, "数据异常");
                    }
                } else {
                    ToastDialog.showToast(activity, "系统繁忙，稍后再试");
                }
            } else {
                ToastDialog.showToast(activity, "系统繁忙，稍后再试");
            }
        }
    }

    /**
     * Posts the stored user ID as personId. Only a code 0 reply gives any feedback; a 0 reply,
     * another code or unparsable JSON produce no message.
     */
    class SendResumeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String url = "http://boss.portal.example/boss/saveBossHistoryByPublishPos.do";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("personId", SharedPreferencesKeeper
                    .readInfomation(activity, 2)));
            return HttpUtil.doPostWithSign(url, param, activity);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!"0".equals(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        ToastDialog.showToast(activity, "保存成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
