/*
 * Shows the company user's profile tab: name, head photo, a "company | position" line and a
 * certification badge, plus entries to publish positions, edit data, favorites, settings and
 * sharing. On creation and on each pull-down refresh, DataTask posts the stored user id, parses
 * the returned company and user record, and writes it into the CompanyConfig singleton and
 * SharedPreferencesKeeper slots. onResume redraws the header from those same stored values, so
 * edits made in other screens appear when the user returns. PositionTask runs on the publish tap
 * and picks the next screen from the fetched position count. All tasks deliver results on the UI
 * thread and touch views directly.
 */
package teacher.com.cn.company.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.HomeActivity;
import teacher.com.cn.R;
import teacher.com.cn.UIHelper;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.ShareUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.CircleImageView;
import teacher.com.cn.common.view.PullDownElasticImpl;
import teacher.com.cn.common.view.PullDownScrollView;
import teacher.com.cn.company.CertificationActivity;
import teacher.com.cn.company.EditCompanyDataActivty;
import teacher.com.cn.company.MyFavoriteActivity;
import teacher.com.cn.company.PublishPosActivity;
import teacher.com.cn.company.UpdatePosActivity;
import teacher.com.cn.user.activity.PhotoPreview;
import teacher.com.cn.user.activity.SettingActivity;
import teacher.com.cn.user.entity.CompanyConfig;
import teacher.com.cn.user.entity.PostEntity;

/**
 * 公司端个人页
 */
public class CompanyTabThreeFragment extends Fragment implements View.OnClickListener, PullDownScrollView.RefreshListener {
    /**
     * Inflated root; initView looks up every child view through it, so it must be set before
     * initView runs.
     */
    private View view;
    /**
     * Host activity captured in onAttach; it is the context for preferences, HTTP calls, Picasso
     * and every Intent in this class.
     */
    private Activity activity;

    /**
     * Pull-down container; DataTask.onPostExecute calls finishRefresh on it for both the first
     * load and user refreshes.
     */
    private PullDownScrollView fresh_lay;
    private TextView publish_lay;
    private TextView setting_lay;
    private TextView name;
    private TextView data_basic_lay;
    private TextView my_attention_lay;
    private TextView basic_text;
    /**
     * Certification badge whose text, background, visibility and clickability are driven by
     * bossStatus in DataTask and by the certification result in onActivityResult.
     */
    private TextView notice;
    private Button comm_top_bar_right_btn;
    private CircleImageView headPic;
    /**
     * Shown only for certification status 2 and hidden in every other state the code sets.
     */
    private ImageView notice_img;
    public final int REQUEST_BASIC_DATA = 0;
    public final int REQUEST_COMPANY_INFO = 1;
    public final int REQUEST_COMPANY_BRIGHT = 2;
    /**
     * The only request code tested in onActivityResult; it pairs with the certification launch in
     * onClick.
     */
    private final int REQUEST_CHECK = 3;

    public final String EDIT_TYPE = "0";
    public final String CREATE_TYPE = "1";

    /**
     * Process-wide singleton from CompanyConfig.getInstance(); DataTask and PositionTask write
     * into it, while the share text and onResume read it back.
     */
    private CompanyConfig config;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Loads config before initView and starts DataTask only when a network is available; offline,
     * the header shows only what onResume reads from stored values until the user pulls to
     * refresh.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.company_tab_three_ui, null);
        config = CompanyConfig.getInstance();
        initView();
        if (AppManager.isNetworkConnected(activity)) {
            new DataTask().execute();
        }
        return view;
    }

    /**
     * Binds views and registers this fragment as click and refresh listener; notice_img is looked
     * up but gets no listener.
     */
    private void initView() {
        comm_top_bar_right_btn = (Button) view
                .findViewById(R.id.comm_top_bar_right_btn);
        publish_lay = (TextView) view.findViewById(R.id.publish_lay);
        headPic = (CircleImageView) view.findViewById(R.id.headpic);
        name = (TextView) view.findViewById(R.id.name);
        data_basic_lay = (TextView) view.findViewById(R.id.data_basic_lay);
        my_attention_lay = (TextView) view.findViewById(R.id.my_attention_lay);
        basic_text = (TextView) view.findViewById(R.id.basic_text);
        notice = (TextView) view.findViewById(R.id.notice);
        fresh_lay = (PullDownScrollView) view.findViewById(R.id.fresh_lay);
        setting_lay = (TextView) view.findViewById(R.id.setting_lay);

        // 设置下拉刷新的监听器
        fresh_lay.setRefreshListener(this);
        // 弹性拉动的监听器
        fresh_lay.setPullDownElastic(new PullDownElasticImpl(activity));

        publish_lay.setOnClickListener(this);
        data_basic_lay.setOnClickListener(this);
        my_attention_lay.setOnClickListener(this);
        comm_top_bar_right_btn.setOnClickListener(this);
        setting_lay.setOnClickListener(this);
        notice.setOnClickListener(this);
        notice_img = (ImageView) view.findViewById(R.id.notice_img);
    }

    /**
     * Dispatches taps by view id; ids not listed are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_lay:
                // Publishing first fetches the position list, and PositionTask then decides which
                // activity opens.
                new PositionTask().execute();
                break;
            case R.id.comm_top_bar_right_btn:
                String img = "";
                // Uses the stored head photo from slot 13 as the share image, with a fixed default
                // image when that slot is empty.
                if ("".equals(SharedPreferencesKeeper.readInfomation(activity, 13))) {
                    img = "http://img.teacherjobs.example/upload/userHead/2015/12/31/bossTC.png";
                } else {
                    img = SharedPreferencesKeeper.readInfomation(activity, 13);
                }
                // Slot 28 is set to "company" before the share dialog is built.
                SharedPreferencesKeeper.writeInfomation(activity, 28, "company");
                // Arguments in order: main text, description, text for Sina Weibo, link, image.
                ShareUtil shareUtil = new ShareUtil(activity, setShareContent(), setShareDesc(), setSinaContent(), getShareUrl(), img);
                shareUtil.showChooseDialog();
                break;
            case R.id.notice://点击认证
                // Launched for a result so onActivityResult can switch the badge to pending
                // without a reload.
                startActivityForResult(new Intent(activity, CertificationActivity.class), REQUEST_CHECK);
                break;
            case R.id.data_basic_lay:
                startActivity(new Intent(activity, EditCompanyDataActivty.class));
                break;
            case R.id.my_attention_lay:
                startActivity(new Intent(activity, MyFavoriteActivity.class));
                break;
            case R.id.setting_lay:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
        }
    }

    /**
     * 设置分享的内容
     *
     * @return
     */
    private String setShareContent() {
        String shareContent;
        if (config.getPublishPostList() != null && config.getPublishPostList().size() > 0) {
            shareContent = "【老师直聘】" + config.getCom_simple_name() + config.getUser_name() +
                    "，正在直聘" + config.getPublishPostList().get(0).getPosName() + "等职位，来老师直聘，我们直接聊";
        } else {
            shareContent = "【老师直聘】" + config.getCom_simple_name() + config.getUser_name() +
                    "，正在直聘，来老师直聘，我们直接聊";
        }
        return shareContent;
    }

    /**
     * 设置新浪微博的分享内容
     *
     * @return
     */
    private String setSinaContent() {
        String shareContent;
        if (config.getPublishPostList() != null && config.getPublishPostList().size() > 0) {
            shareContent = "【老师直聘】" + config.getCom_simple_name() + config.getUser_name() +
                    "，正在直聘" + config.getPublishPostList().get(0).getPosName() + "等职位，来老师直聘，我们直接聊。更多详情点击：" + getShareUrl();
        } else {
            shareContent = "【老师直聘】" + config.getCom_simple_name() + config.getUser_name() +
                    "，正在直聘，来老师直聘，我们直接聊。更多详情点击：" + getShareUrl();
        }
        return shareContent;
    }

    /**
     * 分享的文本描述
     *
     * @return
     */
    private String setShareDesc() {
        return "如果一份简历写不尽你的才华，来老师直聘，我们直接聊！";
    }

    /**
     * 设置url
     *
     * @return
     */
    private String getShareUrl() {
        String downloadApkUrl = "http://boss.teacherjobs.example/company/getMyCompanyDetail.do?userId="
                + SharedPreferencesKeeper.readInfomation(activity, 2)
                + "&shareId=" + SharedPreferencesKeeper.readInfomation(activity, 2) + "&appType=TC";
        return downloadApkUrl;
    }

    /**
     * Maps a company-scale id to its label by scanning the parallel arrays
     * BottomView.com_scale_value and com_scale. If id equals com_scale_value[2], it returns
     * com_scale[2]. With no match it returns "", and a later match overwrites an earlier one. id
     * must not be null, because id.equals is called on it.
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


    @Override
    public void onResume() {
        super.onResume();

        name.setText(SharedPreferencesKeeper.readInfomation(activity, 10));
        if (!SharedPreferencesKeeper.readInfomation(activity, 13).equals("")) {
            // Loads the photo only when slot 13 is non-empty and falls back to user_default if the
            // load fails.
            Picasso.with(activity).load(SharedPreferencesKeeper.readInfomation(activity, 13))
                    .error(R.drawable.user_default).into(headPic);
        }

        // Sets "short name | position", such as "A | Manager", only when both parts are non-empty;
        // otherwise the previous text stays.
        if (!config.getCom_simple_name().equals("") && !config.getHold_post().equals("")) {
            basic_text.setText(config.getCom_simple_name() + " | " + config.getHold_post());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHECK) {
            notice.setVisibility(View.VISIBLE);
            notice.setText("审核中");
            notice_img.setVisibility(View.GONE);
            notice.setClickable(false);
            notice.setBackgroundResource(R.drawable.btn_com_three_gray_bg);
        }
    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        new DataTask().execute();
    }

    /**
     * Fetches the first page of the user's valid positions, caches them in config, then opens
     * either UpdatePosActivity or PublishPosActivity.
     */
    class PositionTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // Always requests page 1 with UIHelper.PAGE_SIZE entries, so the cached list holds at
            // most one page.
            String url = "http://boss.teacherjobs.example/position/getValidPositionListByUserId.do";
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("pageNo", "1"));
            param.add(new BasicNameValuePair("pageSize", UIHelper.PAGE_SIZE + ""));
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
            return HttpUtil.doPost(url, param,activity);
        }


        @Override
        protected void onPostExecute(String result) {
            // A result of "0" is treated as a failed request and shows a toast. isAdded guards
            // getString, which needs the fragment to be attached.
            if (!"0".equals(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // Only code 0 proceeds; any other code ends the task with no message.
                    if (code == 0) {
                        ArrayList<PostEntity> list = new ArrayList<>();
                        // org.json returns the text "null" from getString for a JSON null, so this
                        // check skips parsing when there is no data array.
                        if (!object.getString("data").equals("null")) {
                            JSONArray postList = object.getJSONArray("data");
                            if (postList.length() > 0) {
                                // pos_size is written only for a non-empty array, and the branch
                                // below reads it.
                                config.setPos_size(postList.length());
                            }
                            for (int i = 0; i < postList.length(); i++) {
                                JSONObject json = postList.getJSONObject(i);
                                String postId = json.getString("posId");
                                String postName = json.getString("postName");
                                PostEntity entity = new PostEntity();
                                entity.setPosId(postId);
                                entity.setPosName(postName);
                                entity.setPostTypeId(json.getString("postTypeId"));
                                entity.setLatestSalary(json.getString("latestSalary"));
                                entity.setHighestSalary(json.getString("highestSalary"));
                                // workYear is converted through CommonUtils.initWorkYearByPos
                                // before it is stored.
                                entity.setWorkYear(CommonUtils.initWorkYearByPos(json.getString("workYear")));
                                entity.setDegreeName(json.getString("degreeName"));
                                entity.setCityName(json.getString("cityName"));
                                entity.setPosStatus(json.getString("posStatus"));
                                entity.setCityId(json.getString("cityId"));
                                list.add(entity);
                            }
                        }
                        // The list is stored even when empty, replacing any earlier list.
                        config.setPostList(list);
                        // A stored count of zero opens UpdatePosActivity; any other count opens
                        // PublishPosActivity.
                        if (config.getPos_size() == 0) {
                            startActivity(new Intent(activity, UpdatePosActivity.class));
                        } else {
                            startActivity(new Intent(activity, PublishPosActivity.class));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                if(isAdded()){
                    ToastDialog.showToast(activity, getString(R.string.app_get_fail));
                }
            }
        }

    }

    /**
     * Loads the company base info and user record for the slot 2 user id, updates config,
     * preferences and the header, and handles certification and frozen-account states.
     */
    class DataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String url = "http://boss.teacherjobs.example/company/getMyCompanyBaseInfo.do";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
            String result = HttpUtil.doPost(url, param,activity);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Ends the refresh indicator before any result check, so it stops on success, failure
            // and parse errors alike.
            fresh_lay.finishRefresh();

            if (!"0".equals(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    // Here the code is read as a string and compared to "0"; the data object must
                    // be present to go on.
                    if ("0".equals(code) && !object.getString("data").equals("null")) {

                        JSONObject data = object.getJSONObject("data");
                        String companyShortName = data.getString("companyShortName");
                        String companyLongName = data.getString("companyLongName");
                        // Slot 30 gets the short name, or the placeholder "某某单位" when it is empty
                        // or "null"; config.setCom_simple_name below receives the raw value.
                        if (!"".equals(companyShortName) && !"null".equals(companyShortName)) {
                            SharedPreferencesKeeper.writeInfomation(activity, 30, companyShortName);
                        } else {
                            SharedPreferencesKeeper.writeInfomation(activity, 30, "某某单位");
                        }
                        String companyUserPosition = data.getString("companyUserPosition");
                        String companyScale = data.getString("companyScale");
                        String companyWebPage = data.getString("companyWebPage");
                        String companyAddress = data.getString("companyAddress");
                        String pcMemId = data.getString("pcMemId");
                        // A null authRealBoss means the user never applied, so the badge shows
                        // "点击认证" and stays clickable.
                        if (!"null".equals(data.getString("authRealBoss"))) {
                            JSONObject authRealBoss = data.getJSONObject("authRealBoss");
                            authRealBoss.getInt("id"); //boss认证ID
                            authRealBoss.getInt("bossId"); //登录BossID
                            // bossStatus 1 gives a gray, unclickable "审核中" badge; 2 hides the
                            // badge and shows notice_img; 3 shows a clickable retry message. Any
                            // other value leaves the badge as it was.
                            int auStatus = authRealBoss.getInt("bossStatus");  //认证状态
                            authRealBoss.getString("cardPicUrl");
                            if (1 == auStatus) {
                                notice.setText("审核中");
                                notice.setVisibility(View.VISIBLE);
                                notice_img.setVisibility(View.GONE);
                                notice.setBackgroundResource(R.drawable.btn_com_three_gray_bg);
                                notice.setClickable(false);
                            } else if (auStatus == 2) {
                                notice.setVisibility(View.GONE);
                                notice_img.setVisibility(View.VISIBLE);
                                notice.setBackgroundResource(R.drawable.btn_com_three_selector);
                                notice.setClickable(false);
                            } else if (auStatus == 3) {
                                notice_img.setVisibility(View.GONE);
                                notice.setText("认证失败,请重新认证");
                                notice.setBackgroundResource(R.drawable.btn_com_three_selector);
                                notice.setVisibility(View.VISIBLE);
                                notice.setClickable(true);
                            }
                        } else {
                            notice_img.setVisibility(View.GONE);
                            notice.setText("点击认证");
                            notice.setVisibility(View.VISIBLE);
                            notice.setBackgroundResource(R.drawable.btn_com_three_selector);
                            notice.setClickable(true);
                        }

                        config.setPcMemId(pcMemId);
                        // Address, full name and web page turn the "null" text into "" before they
                        // are stored in config.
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
                        config.setCom_simple_name(companyShortName);
                        config.setCom_size_id(companyScale);
                        // Both the raw scale id and its label from idToName are kept, so edit
                        // screens can use either.
                        config.setCom_size(idToName(companyScale));
                        if (!"null".equals(companyWebPage)) {
                            config.setCom_web(companyWebPage);
                        } else {
                            config.setCom_web("");
                        }
                        config.setHold_post(companyUserPosition);
                        // Tags and introduction are overwritten only when present; otherwise
                        // config keeps its earlier values.
                        if (data.getString("companyLables") != null && !"null".equals(data.getString("companyLables"))) {
                            config.setTag(data.getString("companyLables"));
                        }
                        config.setCallings_id(data.getString("calling"));
                        config.setCallings(data.getString("callingName"));
                        if (!data.getString("companyIntroduce").equals("null")) {
                            config.setCom_shortIntro(data.getString("companyIntroduce"));
                        }
                        // getJSONObject throws if myUsers is missing or null, which leads to the
                        // xml_parser_failed toast below.
                        JSONObject obj = data.getJSONObject("myUsers");

                        int status = obj.getInt("status");
                        // Status 2 marks a frozen account: it shows a toast, writes "-1" to slot
                        // 3, opens HomeActivity and finishes the host activity.
                        if (status == 2) {
                            ToastDialog.showToast(activity, "对不起，您的账号已被冻结！");
                            SharedPreferencesKeeper.writeInfomation(activity, 3, "-1");
                            startActivity(new Intent(activity, HomeActivity.class));
                            activity.finish();
                        }

                        SharedPreferencesKeeper.writeInfomation(activity, 10, obj.getString("userName"));
                        SharedPreferencesKeeper.writeInfomation(activity, 18, obj.getString("mobile"));

                        // The photo path is prefixed with the image host and saved to slot 13 and
                        // config only when it is non-null, non-"null" and non-empty; otherwise
                        // slot 13 keeps its old value.
                        if (obj.getString("userPhoto") != null && !"null".equals(obj.getString("userPhoto")) && !"".equals(obj.getString("userPhoto"))) {
                            SharedPreferencesKeeper.writeInfomation(activity, 13,
                                    "http://img.teacherjobs.example/" + obj.getString("userPhoto"));
                            config.setHead_img("http://img.teacherjobs.example/" + obj.getString("userPhoto"));
                        }
                        // WeChat is kept in both config and slot 19, with "" standing for a JSON
                        // null.
                        if (!"null".equals(obj.getString("wechat"))) {
                            config.setWechat(obj.getString("wechat"));
                            SharedPreferencesKeeper.writeInfomation(activity, 19, obj.getString("wechat"));
                        } else {
                            config.setWechat("");
                            SharedPreferencesKeeper.writeInfomation(activity, 19, "");
                        }

                        config.setUser_name(obj.getString("userName"));

                        SharedPreferencesKeeper.writeInfomation(activity, 10, obj.getString("userName"));
                        // Shows the user name just stored in slot 10, matching what onResume
                        // displays.
                        name.setText(SharedPreferencesKeeper.readInfomation(activity, 10));

                        if (!SharedPreferencesKeeper.readInfomation(activity, 13).equals("")) {
                            Picasso.with(activity).load(SharedPreferencesKeeper.readInfomation(activity, 13))
                                    .error(R.drawable.user_default).into(headPic);

                            // The preview listener is attached only when a photo URL exists. It
                            // reads slot 13 at tap time and passes it as a one-item pathList with
                            // type 0.
                            headPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, PhotoPreview.class);
                                    intent.putExtra("type", 0);
                                    ArrayList<String> pathList = new ArrayList<String>();
                                    pathList.add(SharedPreferencesKeeper.readInfomation(activity, 13));
                                    intent.putStringArrayListExtra("pathList", pathList);
                                    startActivity(intent);
                                }
                            });

                        }

                        // Same both-parts-non-empty rule as onResume, applied to the freshly
                        // parsed values.
                        if (!config.getCom_simple_name().equals("") && !config.getHold_post().equals("")) {
                            basic_text.setText(config.getCom_simple_name() + " | " + config.getHold_post());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        ToastDialog.showToast(activity, getString(R.string.xml_parser_failed));
                    }
                }
            } else {
                if (isAdded()) {
                    ToastDialog.showToast(activity, getString(R.string.app_get_fail));
                }
            }
        }
    }


    /**
     * Posts userId and pcMemId through HttpUtil.doPostWithSign; pcMemId comes from config, so it
     * is whatever DataTask last stored.
     */
    class CopyPositionTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String url = "http://boss.teacherjobs.example/exchange/synchronousPosition.do";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(activity, 2)));
            param.add(new BasicNameValuePair("pcMemId", config.getPcMemId()));
            return HttpUtil.doPostWithSign(url, param,activity);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
