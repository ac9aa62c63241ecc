/*
 * Shows the reminder-settings screen and keeps one on/off switch for notification sound and
 * vibration in step with the server. onCreate builds the views and, when online, starts
 * LoadSettingTask to fetch the stored value. A tap on the switch sets flag to the opposite of
 * soundSet and starts changStatueTask to save it. Each task's onPostExecute applies the outcome in
 * three places: the switch's selected state, preference key 29, and the PushAgent sound and
 * vibrate settings. soundSet holds the current state, and it changes only after the server
 * answers.
 */
package teacher.com.cn.user.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;

/**
 * 个人设置--提醒设置
 */
public class PremptSettingActivity extends BaseActivity implements OnClickListener{

    private TextView voice_setting_state;
    private Button comm_top_bar_left_btn;
    private TextView comm_top_bar_mid_text;
    private Context mContext;
    /**
     * Starts as on, so the screen shows "on" until the server answers; it is flipped only after a
     * successful save.
     */
    private boolean soundSet = true;    //是否开启通知设置
    /**
     * Holds the value to send to the server; onClick sets it before each save request.
     */
    private int flag = 1;  // 1:开启 2：关闭
    private PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prempt_ui);
        mContext = this;
        initView();
        mPushAgent = PushAgent.getInstance(this);
        // When offline, no load runs and the switch stays at its default "on" state.
        if(AppManager.isNetworkConnected(mContext)){
            LoadSettingTask mSettingLoadTask = new LoadSettingTask();
            mSettingLoadTask.execute();
        }
    }

    private void initView() {
        voice_setting_state = (TextView) findViewById(R.id.voice_setting_state);
        //声音设置
        voice_setting_state.setOnClickListener(this);
        // Matches the default of soundSet, so the view and the field agree before any server
        // reply.
        voice_setting_state.setSelected(true);
        comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
        comm_top_bar_left_btn.setOnClickListener(this);
        comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
        comm_top_bar_mid_text.setText("提醒设置");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.comm_top_bar_left_btn:
            finish();
            break;
        case R.id.voice_setting_state://声音设置
            // For example, if soundSet is true, flag becomes 2 and the request asks the server to
            // turn sound off.
            if(soundSet){//当前是开启，接下来是关闭
                flag = 2;//关
            }else{
                flag = 1;//开
            }
            // When offline, the tap does nothing and shows no message.
            if(AppManager.isNetworkConnected(mContext)){
                changStatueTask mchangStatueTask = new changStatueTask();
                mchangStatueTask.execute();
            }
            break;
        default:
            break;
        }
    }

    class LoadSettingTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            showProgressDialog(mContext, "加载中..");
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "http://boss.example/remindSet/getRemindSetByUserId.do";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // 2: 用户ID
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(mContext, 2)));
            // The returned string is either the JSON body or "0", which onPostExecute treats as a
            // failed request.
            String result = HttpUtil.doPost(url, param, mContext);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            if ("0".equals(result)) {
                ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
            }else{
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if("0".equals(code)){
                        // The server can send data as the literal string "null"; in that case the
                        // defaults are kept.
                        if(!"null".equals(object.getString("data"))){
                            int soundSet = object.getJSONObject("data").getInt("soundSet"); 
                            // Only 1 means on; any other value is handled as off.
                            if(soundSet == 1){
                                PremptSettingActivity.this.soundSet = true;
                                // 29: 声音提醒开关
                                SharedPreferencesKeeper.writeInfomation(mContext, 29, "1");
                                voice_setting_state.setSelected(true);
                                //开启声音提醒
                                mPushAgent.setNotificationPlayVibrate(1);
                                mPushAgent.setNotificationPlaySound(1);  
                            }else{
                                PremptSettingActivity.this.soundSet = false;
                                SharedPreferencesKeeper.writeInfomation(mContext, 29, "2");
                                voice_setting_state.setSelected(false);
                                mPushAgent.setNotificationPlayVibrate(2);
                                mPushAgent.setNotificationPlaySound(2);
                            }
                        }else{
                            /*默认开启*/
                            flag = 1;
                            // soundSet is left at its field value here, so with no stored setting
                            // the screen stays "on".
                            voice_setting_state.setSelected(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON, or that lacks code or data, ends here with a
                    // message; the state is left unchanged.
                    ToastDialog.showToast(mContext, "数据异常");
                }
            }
        }

    }

    class changStatueTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            showProgressDialog(mContext, "提交中..");
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "http://boss.example/remindSet/saveRemindSet.do";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(mContext, 2)));
            // Sends "1" or "2", which flag was set to in onClick.
            param.add(new BasicNameValuePair("soundSet", flag+""));
            // Unlike the load request, the save request is sent through the signed post.
            String result = HttpUtil.doPostWithSign(url, param, mContext);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            if ("0".equals(result)) {
                ToastDialog.showToast(mContext, "系统繁忙，稍后再试");
            }else{
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if("0".equals(code)){
                        //成功
                        soundSet=!soundSet;
                        if(soundSet){
                            voice_setting_state.setSelected(true);
                            SharedPreferencesKeeper.writeInfomation(mContext, 29, "1");
                            //开启声音提醒
                            mPushAgent.setNotificationPlayVibrate(1);
                            mPushAgent.setNotificationPlaySound(1);  
                        }else{
                            SharedPreferencesKeeper.writeInfomation(mContext, 29, "2");
                            //关闭声音提醒
                            voice_setting_state.setSelected(false);
                            mPushAgent.setNotificationPlayVibrate(2);
                            mPushAgent.setNotificationPlaySound(2);
                        }
                    }else{
                        // A non-zero code shows the server's msg, and the switch, the preference
                        // and PushAgent all stay as they were.
                        showToastMsg(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A bad save response is only logged, so the user sees no message.
                    e.printStackTrace();
                }
            }
        }

    }
}
