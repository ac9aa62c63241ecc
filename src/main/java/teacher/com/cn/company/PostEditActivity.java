/*
 * Shows a job posting's details and lets the user collapse sections, share the posting or open the
 * edit screen. onCreate reads the posId extra and binds the views. When a network connection
 * exists, initData posts userId and posId to the detail endpoint on a background thread. The JSON
 * reply fills the PostEntity, the job, salary, company and publisher views and the tag chips
 * through initWel, and posStatus sets the share button and status badge. onClick opens the share
 * dialog or starts UpdatePosActivity with the entity, and a RESULT_OK for request 10 reloads the
 * page. postDuty, postName, userName and companyShortName are written by the load and read later
 * by the click and share helpers, so those actions depend on a finished load.
 */
package teacher.com.cn.company;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.ShareUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.util.Util;
import teacher.com.cn.common.view.AutomaticWrapLayout;
import teacher.com.cn.user.entity.PostEntity;

/**
 * 职位基本信息修改页面
 */
public class PostEditActivity extends BaseActivity implements View.OnClickListener {

    private Button comm_top_bar_left_btn, comm_top_bar_right_btn;
    private TextView comm_top_bar_mid_text;
    /**
     * Set to this in onCreate and used as the Context for preferences, HTTP calls, toasts and
     * Picasso.
     */
    private Activity context;
    /**
     * Read from the "posId" intent extra and stays null when the intent carries no extras; it is
     * sent unchanged in the detail and delete requests and in the share URL.
     */
    private String posId;
    private LinearLayout pos_edit_view;
    private TextView item_pos_name, salary_txt, item_pos_city, item_pos_year, item_pos_degree, item_com_desc,
            item_pos_number, item_user_name, item_pos_puber;
    /**
     * Both fields are looked up from the same view id, item_com_wel; initWel fills it through wel.
     */
    private AutomaticWrapLayout item_com_wel, wel;
    private ImageView item_img, pos_statue;
    private TextView pos_statue_msg;
    private TextView pos_statement_view, com_info_view, com_desc_view, pos_statement, com_size, companyWeb, com_address,
            item_com_name;

    private String userName;
    /**
     * Expanded-state flags for the duty, company info and company description sections; each click
     * flips one, so the first click on a section takes its collapse branch.
     */
    private boolean pos_state_open = true, com_info_open = true, com_desc_open = true;
    private String postName;
    /**
     * Filled by initData from the detail reply and passed as the "entity" extra to the edit
     * screen; its posStatus decides sharing and the status badge.
     */
    private PostEntity entity = new PostEntity();
    private View wel_item, item_com_wel_line;
    /**
     * Full duty text from the last load, while the duty view may show only its first 140
     * characters plus an ellipsis.
     */
    private String postDuty = "";
    private String companyShortName;
    private View pos_statement_layout, com_desc_layout, company_info_layout;
    private View btn_show_all;
    private TextView txt_show_all;
    /**
     * True while the full duty text is shown; it starts false to match the truncated text that
     * initData sets.
     */
    private boolean is_show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_edit_ui);
        context = this;
        // 获取职位Id
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Reached only when the intent has extras; otherwise posId keeps its null default.
            posId = getIntent().getStringExtra("posId");
        }
        initViews();
        // Without a connection nothing is fetched and the views keep their layout defaults.
        if (AppManager.isNetworkConnected(context)) {
            // 获取职位基本信息
            initData();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
        comm_top_bar_left_btn.setOnClickListener(this);

        comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);

        pos_edit_view = (LinearLayout) findViewById(R.id.pos_edit_view);
        item_pos_name = (TextView) findViewById(R.id.item_pos_name);
        // 分享按钮
        comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
        salary_txt = (TextView) findViewById(R.id.salary_txt);
        item_pos_city = (TextView) findViewById(R.id.item_pos_city);
        item_pos_year = (TextView) findViewById(R.id.item_pos_year);
        item_pos_degree = (TextView) findViewById(R.id.item_pos_degree);
        item_com_name = (TextView) findViewById(R.id.companyName);

        // 企业规模
        com_size = (TextView) findViewById(R.id.com_size);

        companyWeb = (TextView) findViewById(R.id.companyWeb);

        com_address = (TextView) findViewById(R.id.com_address);

        item_com_desc = (TextView) findViewById(R.id.item_com_desc);

        item_user_name = (TextView) findViewById(R.id.item_user_name);
        item_pos_puber = (TextView) findViewById(R.id.item_pos_puber);
        item_com_desc = (TextView) findViewById(R.id.item_com_desc);

        wel = (AutomaticWrapLayout) findViewById(R.id.item_com_wel);
        pos_statement = (TextView) findViewById(R.id.pos_statement);

        item_pos_number = (TextView) findViewById(R.id.item_pos_number);
        item_com_wel = (AutomaticWrapLayout) findViewById(R.id.item_com_wel);
        item_com_wel_line = findViewById(R.id.item_com_wel_line);
        item_img = (ImageView) findViewById(R.id.item_img);

        // Tapping the whole posting block opens the edit screen through onClick.
        pos_edit_view.setOnClickListener(this);

        pos_statement_view = (TextView) findViewById(R.id.pos_statement_view);
        pos_statement_view.setOnClickListener(this);

        com_info_view = (TextView) findViewById(R.id.com_info_view);
        com_info_view.setOnClickListener(this);

        com_desc_view = (TextView) findViewById(R.id.com_desc_view);
        com_desc_view.setOnClickListener(this);

        // This container is only shown or hidden; the tap handler sits on txt_show_all.
        btn_show_all = findViewById(R.id.btn_show_all);

        txt_show_all = (TextView) findViewById(R.id.txt_show_all);
        txt_show_all.setOnClickListener(this);

        pos_statue = (ImageView) findViewById(R.id.pos_statue);

        pos_statue_msg = (TextView) findViewById(R.id.pos_statue_msg);

        pos_statement_layout = findViewById(R.id.pos_statement_layout);

        com_desc_layout = findViewById(R.id.com_desc_layout);

        company_info_layout = findViewById(R.id.company_info_layout);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; any id not listed falls to default and is ignored.
        switch (v.getId()) {
            case R.id.comm_top_bar_left_btn:
                finish();
                break;
            case R.id.comm_top_bar_right_btn:
                // Status "1" blocks sharing with a toast; any other status that reaches here
                // builds and shows the share dialog.
                if ("1".equals(entity.getPosStatus())) {
                    showToastMsg("公开的职位才可以分享");
                } else {
                    String img;
                    // The share image is the stored value at preference index 13, or a fixed
                    // default image URL when that value is empty.
                    if ("".equals(SharedPreferencesKeeper.readInfomation(context, 13))) {
                        img = "http://img.recruit.example/upload/userHead/2015/12/31/bossTC.png";
                    } else {
                        img = SharedPreferencesKeeper.readInfomation(context, 13);
                    }
                    // Writes "position" to preference slot 28 before the share dialog opens.
                    SharedPreferencesKeeper.writeInfomation(context, 28, "position");
                    // The share texts are built from companyShortName, userName and postName as
                    // the last load left them, so each one reads "null" if no load has finished.
                    ShareUtil shareUtil = new ShareUtil(context, setShareContent(), setShareDesc(), setSinaContent(), getShareUrl(), img);
                    shareUtil.showChooseDialog();
                }
                break;
            case R.id.pos_statement_view:
                // Flips the flag; on true the duty text and its divider show with an up arrow, and
                // on false they hide with a down arrow.
                pos_state_open = pos_state_open ? false : true;
                if (pos_state_open) {
                    pos_statement.setVisibility(View.VISIBLE);
                    findViewById(R.id.pos_line).setVisibility(View.VISIBLE);
                    setDrowableRight(pos_statement_view, R.drawable.pos_statement, R.drawable.item_right_up);
                } else {
                    pos_statement.setVisibility(View.GONE);
                    findViewById(R.id.pos_line).setVisibility(View.GONE);
                    setDrowableRight(pos_statement_view, R.drawable.pos_statement, R.drawable.item_right_down);
                }
                break;
            case R.id.txt_show_all:
                // Toggles between the full postDuty with a collapse label and its first 140
                // characters plus "..." with a show-all label.
                is_show = is_show ? false : true;
                if (is_show) {
                    pos_statement.setText(postDuty);
                    txt_show_all.setText("收起");
                } else {
                    // substring(0, 140) needs postDuty to have at least 140 characters; initData
                    // shows btn_show_all only when the text is longer than 140.
                    pos_statement.setText(postDuty.substring(0, 140) + "...");
                    txt_show_all.setText("显示全部");
                }
                break;
            case R.id.com_info_view:
                // Same toggle pattern, applied to com_info_layout with the company icon.
                com_info_open = com_info_open ? false : true;
                if (com_info_open) {
                    findViewById(R.id.com_info_layout).setVisibility(View.VISIBLE);
                    setDrowableRight(com_info_view, R.drawable.company_img, R.drawable.item_right_up);
                } else {
                    findViewById(R.id.com_info_layout).setVisibility(View.GONE);
                    setDrowableRight(com_info_view, R.drawable.company_img, R.drawable.item_right_down);
                }
                break;
            case R.id.com_desc_view:
                // Same toggle for the company introduction and its divider.
                com_desc_open = com_desc_open ? false : true;
                if (com_desc_open) {
                    item_com_desc.setVisibility(View.VISIBLE);
                    findViewById(R.id.com_desc_line).setVisibility(View.VISIBLE);
                    setDrowableRight(com_desc_view, R.drawable.com_desc_left, R.drawable.item_right_up);
                } else {
                    item_com_desc.setVisibility(View.GONE);
                    findViewById(R.id.com_desc_line).setVisibility(View.GONE);
                    setDrowableRight(com_desc_view, R.drawable.com_desc_left, R.drawable.item_right_down);
                }
                break;
            case R.id.pos_edit_view:
                // 进入职位编辑界面
                Intent intent = new Intent(context, UpdatePosActivity.class);
                // Request code 10 is the one matched in onActivityResult; "type" 1 is sent along
                // with the current entity.
                intent.putExtra("entity", entity);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 10);
                break;
            default:
                break;
        }
    }

    /**
     * Share headline that joins the company short name, user name and post name, all set by
     * initData.
     */
    private String setShareContent() {
        String shareContent = "【老师直聘】" + companyShortName + userName + "，正在直聘" + postName + "职位，来老师直聘，我们直接聊";
        return shareContent;
    }

    private String setSinaContent() {
        // Same text as setShareContent with the share URL appended; it is passed in the Sina
        // content slot of ShareUtil.
        String shareContent = "【老师直聘】" + companyShortName + userName + "，正在直聘" + postName + "职位，来老师直聘，我们直接聊，更多详情点击：" + getShareUrl();
        return shareContent;
    }

    private String setShareDesc() {
        // Fixed description passed to ShareUtil.
        return "如果一份简历写不尽你的才华，来老师直聘，我们直接聊！";
    }

    private String getShareUrl() {
        // The stored value at preference index 2 fills both userId and shareId, posId is appended
        // as is, so a null id becomes "null", and appType is fixed to TC.
        String downloadApkUrl = "http://boss.recruit.example/position/getPositionInfoDetail.do?userId=" + SharedPreferencesKeeper.readInfomation(context, 2) + "&posId=" + posId + "&shareId=" + SharedPreferencesKeeper.readInfomation(context, 2) + "&appType=TC";
        return downloadApkUrl;
    }

    /**
     * 编辑职位成功
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the edit screen started with code 10 that returns RESULT_OK triggers this; the
        // app-wide update flag is set and the details are fetched again so the page shows the
        // edited values.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            WuerbaApplication.getInstance().setUpdatePos(true);
            initData();
        }
    }

    /**
     * 设置右侧图标
     */
    private void setDrowableRight(TextView textView, int leftId, int rightId) {
        // Loads both icons, gives both the left icon's minimum width and height as bounds, then
        // places them left and right of the text.
        Drawable leftDrawable = getResources().getDrawable(leftId);
        Drawable rightDrawable = getResources().getDrawable(rightId);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        rightDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        // 设置图标位置
        textView.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
    }

    /**
     * 获取职位基本信息
     */
    private void initData() {
        // The progress dialog opened here is hidden in onPostExecute before any parsing.
        showProgressDialog(context, "正在查询");
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread: posts userId, the value at preference index 2, and
                // posId, and returns HttpUtil's raw string.
                String url = "http://boss.recruit.example/position/getPositionDetail.do";
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
                param.add(new BasicNameValuePair("posId", posId));
                String result = HttpUtil.doPost(url, param, context);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                hideProgressDialog();
                // A result of "0" is handled as a failed request with the fetch-failed toast;
                // anything else is parsed as JSON.
                if (!"0".equals(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Only code 0 updates the screen; any other code leaves the views
                        // unchanged and shows no message.
                        if (object.getInt("code") == 0) {
                            JSONObject data = object.getJSONObject("data");

                            // getString throws JSONException for any missing key, which stops the
                            // update and shows the parse-failed toast; fields assigned before the
                            // throw keep their new values.
                            String postId = data.getString("posId");
                            String postTypeId = data.getString("postTypeId");
                            String postTypeName = data.getString("postTypeName");

                            postName = data.getString("postName");
                            String latestSalary = data.getString("latestSalary");
                            String highestSalary = data.getString("highestSalary");
                            String workYear = data.getString("workYear");
                            String degreeId = data.getString("degreeId");
                            String degreeName = data.getString("degreeName");
                            String cityId = data.getString("cityId");
                            String cityName = data.getString("cityName");
                            postDuty = data.getString("postDuty");

                            // Company data and the publisher's user data are nested objects, and
                            // both must be present.
                            JSONObject myCompanyDTO = data.getJSONObject("myCompanyDTO");
                            // 公司简称
                            companyShortName = myCompanyDTO.getString("companyShortName");
                            String companyUserPosition = myCompanyDTO.getString("companyUserPosition");
                            String companyScale = myCompanyDTO.getString("companyScale");
                            String companyWebPage = myCompanyDTO.getString("companyWebPage");
                            String companyAddress = myCompanyDTO.getString("companyAddress");
                            String companyLongName = myCompanyDTO.getString("companyLongName");
                            String companyLables = myCompanyDTO.getString("companyLables");
                            String posCounts = myCompanyDTO.getString("posCounts");
                            String companyIntroduce = myCompanyDTO.getString("companyIntroduce");

                            JSONObject myUsers = myCompanyDTO.getJSONObject("myUsers");
                            // 头像
                            String userPhoto = myUsers.getString("userPhoto");
                            userName = myUsers.getString("userName");
                            entity.setPostTypeId(postTypeId);
                            entity.setPosTypename(postTypeName);
                            entity.setPosName(postName);
                            entity.setPosId(postId);
                            entity.setLatestSalary(latestSalary);
                            entity.setHighestSalary(highestSalary);
                            // WorkYearId keeps the raw value, while WorkYear holds the text that
                            // CommonUtils.initWorkYearByPos makes from it.
                            entity.setWorkYear(CommonUtils.initWorkYearByPos(workYear));
                            entity.setWorkYearId(workYear);
                            entity.setDegreeId(degreeId);
                            entity.setDegreeName(degreeName);
                            entity.setCityId(cityId);
                            entity.setCityName(cityName);
                            entity.setPostDuty(postDuty);
                            entity.setPosStatus(data.getString("posStatus"));

                            // org.json returns a JSON null read through getString as the text
                            // "null", so that text is treated as no reason, and the reason already
                            // in entity stays.
                            if (!"null".equals(data.getString("checkReason"))) {
                                entity.setReason(data.getString("checkReason"));
                            }

                            // Tags are drawn only when the label string is not "null".
                            if (!"null".equals(companyLables.trim())) {
                                initWel(companyLables);
                            }

                            item_pos_name.setText(postName);
                            comm_top_bar_mid_text.setText(postName);

                            // Both bounds must be non-zero: latest "5" and highest "8" give
                            // "5k-8k", while "0" on either side shows the negotiable text.
                            if (!latestSalary.equals("0") && !highestSalary.equals("0")) {
                                salary_txt.setText(latestSalary + "k-" + highestSalary + "k");
                            } else {
                                salary_txt.setText("面议");
                            }

                            item_pos_city.setText(cityName);

                            item_pos_year.setText(entity.getWorkYear());
                            item_pos_degree.setText(degreeName);

                            // The long company name is shown only when it is neither empty nor
                            // "null".
                            if (!"".equals(companyLongName) && !"null".equals(companyLongName)) {
                                item_com_name.setText(companyLongName);
                                item_com_name.setVisibility(View.VISIBLE);
                            } else {
                                item_com_name.setVisibility(View.GONE);
                            }

                            // A scale of "", "null" or "0" leaves com_size unchanged; otherwise
                            // the value is matched in BottomView.com_scale_value and the label at
                            // the same index is shown, with no change if nothing matches.
                            if (!"".equals(companyScale) && !"null".equals(companyScale) && !"0".equals(companyScale)) {
                                for (int i = 0; i < BottomView.com_scale_value.length; i++) {
                                    if (companyScale.equals(BottomView.com_scale_value[i])) {
                                        com_size.setText(BottomView.com_scale[i]);
                                    }
                                }
                            }

                            // 任一企业信息有值时显示企业信息区域
                            if (!companyWebPage.equals("") && !companyWebPage.equals("null")
                                    || !companyAddress.equals("null") && !companyAddress.equals("")
                                    || !"0".equals(companyScale) && !"".equals(companyScale) && !"null".equals(companyScale)
                                    || !"null".equals(companyLongName) && !"".equals(companyLongName)
                                    || !"".equals(companyLables) && !"null".equals(companyLables)) {
                                // && binds tighter than ||, so each line of the condition tests
                                // one field and any single true line shows the area; scale is also
                                // rejected when it is "0".
                                company_info_layout.setVisibility(View.VISIBLE);
                            } else {
                                company_info_layout.setVisibility(View.GONE);
                            }

                            if (!companyWebPage.equals("") && !"null".equals(companyWebPage)) {
                                companyWeb.setText(companyWebPage);
                                companyWeb.setVisibility(View.VISIBLE);
                            } else {
                                companyWeb.setVisibility(View.GONE);
                            }

                            if (!companyAddress.equals("") && !"null".equals(companyAddress)) {
                                com_address.setText(companyAddress);
                                com_address.setVisibility(View.VISIBLE);
                            } else {
                                com_address.setVisibility(View.GONE);
                            }

                            // The introduction section's visibility follows companyIntroduce,
                            // while its text is set even when the section is hidden.
                            if (!"".equals(companyIntroduce) && !"null".equals(companyIntroduce)) {
                                com_desc_layout.setVisibility(View.VISIBLE);
                            } else {
                                com_desc_layout.setVisibility(View.GONE);
                            }

                            item_com_desc.setText(companyIntroduce);

                            if (!"".equals(postDuty) && !"null".equals(postDuty)) {
                                // The duty section is hidden when postDuty is empty or "null".
                                pos_statement_layout.setVisibility(View.VISIBLE);
                            } else {
                                pos_statement_layout.setVisibility(View.GONE);
                            }

                            item_com_desc.setText(companyIntroduce);

                            // A 200-character duty shows characters 0 to 139 plus "..." and
                            // reveals the show-all control; a 140-character one is shown whole
                            // with the control hidden.
                            if (postDuty.length() > 140) {
                                pos_statement.setText(postDuty.substring(0, 140) + "...");
                                btn_show_all.setVisibility(View.VISIBLE);
                            } else {
                                pos_statement.setText(postDuty);
                                btn_show_all.setVisibility(View.GONE);
                            }

                            // posCounts "0" hides the count; "3", for example, shows "3个职位".
                            if ("0".equals(posCounts)) {
                                item_pos_number.setVisibility(View.GONE);
                            } else {
                                // 职位数量
                                item_pos_number.setText(posCounts + "个职位");
                                item_pos_number.setVisibility(View.VISIBLE);
                            }
                            item_user_name.setText(userName);
                            item_pos_puber.setText(companyShortName + " | " + companyUserPosition);
                            // The photo path is appended to a fixed image host; Picasso loads it
                            // asynchronously and falls back to user_default on error, and no load
                            // starts for an empty or "null" path.
                            if (!userPhoto.equals("null") && !userPhoto.equals("")) {
                                Picasso.with(context).load("http://img.recruit.example/" + userPhoto)
                                        .error(R.drawable.user_default).into(item_img);
                            }

                            // Statuses "0" and "2" get the normal share icon with the listener,
                            // and no badge or message.
                            if ("0".equals(entity.getPosStatus()) || "2".equals(entity.getPosStatus())) {
                                comm_top_bar_right_btn.setVisibility(View.VISIBLE);
                                // 设置图标位置
                                Util.setDrowableLeft(context, comm_top_bar_right_btn, R.drawable.share_app);
                                comm_top_bar_right_btn.setOnClickListener(PostEditActivity.this);
                                pos_statue.setVisibility(View.GONE);
                                pos_statue_msg.setVisibility(View.GONE);
                            } else if ("1".equals(entity.getPosStatus())) {
                                // Status "1" also gets the share listener, but onClick answers it
                                // with a toast; the badge is shown without a message.
                                comm_top_bar_right_btn.setVisibility(View.VISIBLE);
                                // 设置图标位置
                                Util.setDrowableLeft(context, comm_top_bar_right_btn, R.drawable.share_app);
                                comm_top_bar_right_btn.setOnClickListener(PostEditActivity.this);
                                pos_statue.setVisibility(View.VISIBLE);
                                pos_statue_msg.setVisibility(View.GONE);
                            } else {
                                // Any other status gets the gray share icon and no listener in
                                // this pass; the badge image and message then depend on the
                                // status.
                                comm_top_bar_right_btn.setVisibility(View.VISIBLE);
                                // 设置图标位置
                                Util.setDrowableLeft(context, comm_top_bar_right_btn, R.drawable.share_app_gray);
                                pos_statue.setVisibility(View.VISIBLE);
                                if ("1".equals(entity.getPosStatus())) {
                                    pos_statue_msg.setVisibility(View.GONE);
                                } else if ("3".equals(entity.getPosStatus())) {
                                    // Status "3" shows the rejection text built from
                                    // entity.getReason(), with its own left icon and the
                                    // choice_btn_press colour.
                                    pos_statue_msg.setVisibility(View.VISIBLE);
                                    pos_statue.setImageResource(R.drawable.pos_is_not);
                                    pos_statue_msg.setText("您的职位因" + entity.getReason() + "原因审核不通过");
                                    Util.setDrowableLeft(context, pos_statue_msg, R.drawable.pos_is_not_left);
                                    pos_statue_msg.setTextColor(getResources().getColor(R.color.choice_btn_press));
                                } else if ("4".equals(entity.getPosStatus())) {
                                    pos_statue_msg.setVisibility(View.GONE);
                                    // Statuses "4" and "5" only swap the badge image and keep the
                                    // message hidden.
                                    pos_statue.setImageResource(R.drawable.pos_is_jubao);
                                } else if ("5".equals(entity.getPosStatus())) {
                                    pos_statue_msg.setVisibility(View.GONE);
                                    pos_statue.setImageResource(R.drawable.pos_is_cold);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON errors are logged and reported with the parse-failed toast.
                        ToastDialog.showToast(context, getString(R.string.xml_parser_failed));
                    }
                } else {
                    ToastDialog.showToast(context, getString(R.string.app_get_fail));
                }
            }
        }.execute();
    }

    /**
     * 初始化标签
     */
    private void initWel(String tag) {
        // Old chips are removed first so a reload does not stack duplicates.
        wel.removeAllViews();
        // 初始化FlowLayout
        if (tag.equals("")) {
            // An empty string hides the tag area and its divider.
            wel.setVisibility(View.GONE);
            item_com_wel_line.setVisibility(View.GONE);
        } else {
            wel.setVisibility(View.VISIBLE);
            item_com_wel_line.setVisibility(View.VISIBLE);
            // Comma-separated labels become one chip each, so "a,b,c" inflates three
            // item_wels_item views, and text without a comma becomes a single chip; split drops
            // trailing empty parts, so "a,b," gives two.
            if (tag.contains(",")) {
                String[] tags = tag.split(",");
                for (int i = 0; i < tags.length; i++) {
                    // wel_item holds only the chip inflated most recently.
                    wel_item = View.inflate(this, R.layout.item_wels_item, null);
                    TextView textView = (TextView) wel_item.findViewById(R.id.text_left_title);
                    textView.setText(tags[i]);
                    wel.addView(wel_item);
                }
            } else {
                wel_item = View.inflate(this, R.layout.item_wels_item, null);
                TextView textView = (TextView) wel_item.findViewById(R.id.text_left_title);
                textView.setText(tag);
                wel.addView(wel_item);
            }
        }
    }

    /**
     * 删除职位
     */
    class DeleteTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Posts userId and posId through HttpUtil.doPostWithSign, unlike the detail request,
            // which uses doPost.
            String url = "http://boss.recruit.example/position/deletePosition.do";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
            param.add(new BasicNameValuePair("posId", posId));
            String result = HttpUtil.doPostWithSign(url, param, context);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A raw "0" means the request failed; otherwise code "0" sets the update flag and
            // closes the screen, and any other code shows the server's msg.
            if (!"0".equals(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // code is compared as a string here, while initData reads it with getInt.
                    if ((object.getString("code")).equals("0")) {
                        showToastMsg("职位删除成功");
                        WuerbaApplication.getInstance().setUpdatePos(true);
                        finish();
                    } else {
                        showToastMsg(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and no toast is shown.
                    e.printStackTrace();
                }
            } else {
                showToastMsg(getString(R.string.app_get_fail));
            }
        }
    }
}
