/*
 * Shows a list of views as pages in a ViewPager and makes the last page a tap target that leaves
 * the pager. When type is 0, a tap first writes "false" under preference key 4. It then may log
 * into the chat service with a stored id, starts HomeActivity and finishes the activity. Any other
 * type just finishes the activity. A successful login stores the account on the application
 * object, loads local groups and conversations, and seeds two fixed contact entries into memory
 * and into the local database through UserDao.
 */
package teacher.com.cn.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import teacher.com.cn.HomeActivity;
import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.chat.ChatHXSDKHelper;
import teacher.com.cn.common.chat.User;
import teacher.com.cn.common.chat.UserDao;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.SharedPreferencesKeeper;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Page at position i is views.get(i); destroyItem and instantiateItem both index into this
     * list, so its order and size must not change while the pager shows it.
     */
    private List<View> views;
    private Activity activity;
    /**
     * Selects the last-page action: 0 goes through goHome, any other value only finishes the
     * activity.
     */
    private int type;

    public ViewPagerAdapter(List<View> views, Activity activity, int type) {
        this.views = views;
        this.activity = activity;
        this.type = type;
    }

    /**
     * Removes exactly the view instance that instantiateItem added for the same position.
     */
    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView(views.get(arg1));
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        // A null list is treated as zero pages rather than failing.
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
        ((ViewPager) arg0).addView(views.get(arg1), 0);
        // Only the final position gets a click listener; with three views, only position 2 reacts
        // to taps.
        if (arg1 == views.size() - 1) {
            views.get(arg1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 0) {
                        SharedPreferencesKeeper.writeInfomation(activity, 4, "false");
                        goHome();
                    } else {
                        activity.finish();
                    }
                }
            });
        }
        // The view itself is the page key, which isViewFromObject matches by reference.
        return views.get(arg1);
    }

    /**
     * 如有需要登录环信账号，然后跳转到主页
     */
    private void goHome() {
        // Chat work happens only when the value under key 3 is "0"; any other value goes straight
        // to the home screen.
        String isFourLogin = SharedPreferencesKeeper.readInfomation(activity, 3);
        if (isFourLogin.equals("0")) {
            // An existing session needs no login, so local groups and conversations are reloaded
            // directly.
            if (ChatHXSDKHelper.getInstance().isLogined()) {
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
            } else {
                // The value under key 5 picks the stored id: "1" reads key 15, "2" reads key 16,
                // and any other value skips login.
                String is_third = SharedPreferencesKeeper.readInfomation(activity, 5);
                if (is_third.equals("1")) {
                    String uid = SharedPreferencesKeeper.readInfomation(activity, 15);
                    login(uid);
                } else if (is_third.equals("2")) {
                    String uid = SharedPreferencesKeeper.readInfomation(activity, 16);
                    login(uid);
                }
            }
        }

        // Runs whether or not a login was started; the login outcome is reported only through its
        // callback.
        activity.startActivity(new Intent(activity, HomeActivity.class));
        activity.finish();
    }

    /**
     * 登录环信账号
     *
     * @param username
     */
    public void login(final String username) {
        // Each precondition shows a toast and returns before any login call is made.
        if (!CommonUtils.isNetWorkConnected(activity)) {
            Toast.makeText(activity, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(activity, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty("123456")) {
            Toast.makeText(activity, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        final long start = System.currentTimeMillis();

        // call login method
        EMChatManager.getInstance().login(username, "123456", new EMCallBack() {

            @Override
            public void onSuccess() {
                // Credentials are stored on the application object before loading, so the later
                // logout in the catch block can undo them.
                WuerbaApplication.getInstance().setUserName(username);
                WuerbaApplication.getInstance().setPassword("123456");
                try {
                    // ** 第一次登录或者之前logout后，加载所有本地群和回话
                    // ** manually load all local groups and
                    // conversations in case we are auto login
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    // Any exception from loading or contact seeding logs out, shows a failure
                    // toast on the UI thread, and returns before the nickname update.
                    initializeContacts();
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            WuerbaApplication.getInstance().logout(null);
                            Toast.makeText(activity, R.string.login_failure_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                // update current user nick
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                        WuerbaApplication.currentUserNick.trim());
                // A failed nickname update is only logged; the login still stands.
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }

            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                // The toast is posted through runOnUiThread and shows the localized failure text
                // followed by the server message.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        });
    }

    /**
     * 初始化本地数据集
     */
    private void initializeContacts() {
        // Keys equal each User's username, so the map holds exactly two entries, and the same two
        // rows are saved to the database.
        Map<String, User> userlist = new HashMap<String, User>();
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = activity.getResources().getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);

        userlist.put("item_new_friends", newFriends);
        // 添加"机器人"
        User robotUser = new User();
        String strRobot = activity.getResources().getString(R.string.robot_chat);
        robotUser.setUsername("item_robots");
        robotUser.setNick(strRobot);
        robotUser.setHeader("");
        userlist.put("item_robots", robotUser);

        // 存入内存
        WuerbaApplication.getInstance().setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(activity);
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Reference comparison works because instantiateItem returns the page view itself as its
        // key.
        return (arg0 == arg1);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // No paging state is saved, and restoreState ignores its input, so the pager restarts from
        // its defaults.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

}
