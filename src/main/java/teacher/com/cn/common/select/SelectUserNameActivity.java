/*
 * Shows the user's chat contacts in an indexed list and lets them open a chat or delete a contact.
 * On creation it posts to URL_46 with an easemobUserName taken from preference slot 15 or 16,
 * chosen by the intent's "type", and fills mItems from the JSON "data" array. A tap builds a
 * ChatActivity intent whose personal and boss roles are swapped according to preference slot 5. A
 * long press opens a confirm dialog that posts the delete to URL_100; on success the list is
 * cleared and fetched again. The dialog field is shared by show, dismiss and the delete task, and
 * onDestroy closes it.
 */
package teacher.com.cn.common.select;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teacher.com.cn.AppManager;
import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.http.HttpUrlConstants;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.view.CustomDialog;
import teacher.com.cn.user.activity.ChatActivity;

public class SelectUserNameActivity extends BaseActivity {

	private IndexableListView mListView;
	private ContentAdapter adapter;
	private CustomDialog dialog;
	public final static int CITY_CHOOSE_REQUEST_CODE = 0x1001;
	public final static int CITY_CHOOSE_RESPONSE_CODE = 0x1000;
	private Context context;

	private Button comm_top_bar_left_btn;

	
	private TextView comm_top_bar_mid_text;
	private ArrayList<UserNameItem> mItems = new ArrayList<UserNameItem>();
	/**
	 * Falls back to 1 when the launching intent carries no "type" extra; any value other than 1 is
	 * treated as the second address book.
	 */
	private int type = 1; // 1。企信境通讯录 2。信境人事通讯录
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_name);
		context = SelectUserNameActivity.this;
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText(getString(R.string.contact_person));
		
		try {
		type = getIntent().getIntExtra("type", 1);
		}catch(Exception e) {}
		
		mListView = (IndexableListView) findViewById(R.id.listview);
		mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                UserNameItem item = (UserNameItem)mListView.getAdapter().getItem(position);
                // id is filled from friendUserName in getFriendsTask, so rows built there open a
                // chat.
                if (item.getId() != null) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("userid", item.getId());

                    // When preference slot 5 reads "1", the signed-in user fills the personal
                    // fields and the tapped contact fills the boss fields; otherwise the roles are
                    // reversed. For example, with slot 5 "1", slot 2 "42" and an item userId of
                    // "7", personalUserid is 42 and bossUserId is 7.
                    if(SharedPreferencesKeeper.readInfomation(context,
                            5).equals("1")) {
                        intent.putExtra("type", "fromPos");
                        intent.putExtra(
                                "personalName",
                                SharedPreferencesKeeper.readInfomation(
                                        context, 10));
                        intent.putExtra(
                                "personalPhoto",
                                SharedPreferencesKeeper.readInfomation(
                                        context, 13));
                        // Integer.parseInt requires slot 2 and the item's userId to hold integer
                        // text.
                        intent.putExtra("personalUserid", Integer.parseInt(SharedPreferencesKeeper.readInfomation(
                                context, 2)));
                        intent.putExtra("bossUserId", Integer.parseInt(item.getUserId()));
                        intent.putExtra("bossName",
                                item.getUserName());
                        // posId is compared with the literal "null" because org.json's getString
                        // returns that text for a JSON null; in that case bossPosId is left out of
                        // the intent.
                        if(!item.getPosId().equals("null")) {
                            intent.putExtra("bossPosId",
                                    Integer.parseInt(item.getPosId()));
                        }
                        intent.putExtra("bossPhoto", item.getUserPhoto());
                    } else {
                        intent.putExtra("type", "");
                        intent.putExtra("personalName", item.getUserName());
                        intent.putExtra("personalPhoto",item.getUserPhoto());
                        intent.putExtra("personalUserid", Integer.parseInt(item.getUserId()));
                        intent.putExtra("bossUserId",
                                Integer.parseInt(SharedPreferencesKeeper.readInfomation(context, 2)));
                        intent.putExtra("bossName",
                                SharedPreferencesKeeper.readInfomation(context, 10));
                        if(!item.getPosId().equals("null")) {
                            intent.putExtra("bossPosId",
                                    Integer.parseInt(item.getPosId()));
                        }
                        intent.putExtra("bossPhoto", SharedPreferencesKeeper.readInfomation(context, 13));
                    }
                    startActivity(intent);
                }

            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                UserNameItem item = (UserNameItem)mListView.getAdapter().getItem(position);
                show(item.getUserName(),item.getEasemobUserName(),item.getFriendUserName());
                // Returning true consumes the long press, so the click listener does not also open
                // a chat for the same touch.
                return true;
            }
        });
		comm_top_bar_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getContactList();
	}

	
	 /**
	  * The dialog stays open while the delete request runs; it is closed by deleteTask only when
	  * the server reports success, or by Cancel.
	  */
	 private void show(String name, final String easemobUserName, final String friendUserName) {
	        dialog = new CustomDialog(context,
	                "是否删除联系人" + name, "确定", "取消", false);
	        dialog.show();
	        dialog.setClickListenerInterface(new CustomDialog.ClickListenerInterface() {

	            @Override
	            public void doConfirm() {

	                if (AppManager.isNetworkConnected(context)) {
	                    new deleteTask().execute(easemobUserName,friendUserName);
	                } else {
	                    showToastMsg(getString(R.string.network_not_connected));
	                }

	            }

	            @Override
	            public void doCancel() {
	                dismiss();
	            }
	        });
	    }
	 private void getContactList() {
			// Without a network connection nothing is fetched and no message is shown, so the list
			// stays as it was.
			if (AppManager.isNetworkConnected(context)) {
				new getFriendsTask().execute();
			}
		}
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing a dialog that is still showing here keeps it from outliving the activity's
		// window.
		dismiss();
	}
	
	 /**
	  * Safe to call repeatedly: it checks for null, closes only a showing dialog, and then clears
	  * the field.
	  */
	 private void dismiss() {
	        if (dialog != null && dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        dialog = null;
	    }
	class deleteTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Parameters must be passed in the order easemobUserName, friendUserName, matching the
            // execute call in show.
            String easemobUserName = params[0];
            String friendUserName = params[1];
            String url = HttpUrlConstants.URL_100;
            List<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("easemobUserName", easemobUserName));
            param.add(new BasicNameValuePair("friendUserName", friendUserName));

            String result = HttpUtil.doPost(url, param, context);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // A result of "0" from doPost is treated as a failed request. Any exception while
                // parsing the reply is swallowed without a message.
                if (!("0".equals(result))) {

                    JSONObject obj = new JSONObject(result);
                    if (("0").equals(obj.getString("code"))) {
                        showToastMsg("删除成功");
                        dismiss();
                        // getFriendsTask appends to mItems, so the list is emptied first; without
                        // this, every contact would appear twice after the reload.
                        mItems.clear();
                        getContactList();
                    } else {
                        showToastMsg(obj.getString("msg"));
                    }

                } else {
                    showToastMsg(getString(R.string.app_get_fail));
                }

            } catch (Exception e) {
            }

        }

    }

	class getFriendsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			String url = HttpUrlConstants.URL_46;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
            // type 1 sends the account name stored in slot 15, and every other type sends the one
            // in slot 16.
            if(type == 1) {
                param.add(new BasicNameValuePair("easemobUserName",
                        SharedPreferencesKeeper.readInfomation(
                                context, 15)));
            } else {
                param.add(new BasicNameValuePair("easemobUserName",
                        SharedPreferencesKeeper.readInfomation(
                                context, 16)));
            }
			param.add(new BasicNameValuePair("pageNo", "1"));
            // All contacts are requested as a single page of up to 1000; any beyond that are not
            // loaded.
            param.add(new BasicNameValuePair("pageSize", "1000"));
			String result = HttpUtil.doPost(url, param, context);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// A result of "0" means the request failed, and the user gets a busy toast instead of
			// a list.
			if (!(result.equals("0"))) {

				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("0")) {
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							UserNameItem user = new UserNameItem();
							// img is always set, even for an empty photo path, in which case it is
							// just the URL_IMG prefix. userPhoto is set only when the path is
							// neither empty nor "null", so for a path of "" userPhoto stays unset.
							user.setImg(HttpUrlConstants.URL_IMG
									+ object.getString("userPhoto"));
							user.setName(object.getString("userName"));
							// Both id and friendUserName carry the friendUserName value; id is
							// what the click handler checks and what it sends as "userid".
							user.setId(object.getString("friendUserName"));
							user.setPosId(object.getString("posId"));
							user.setUserName(object.getString("userName"));
                            if(!"".equals(object.getString("userPhoto")) && !"null".equals(object.getString("userPhoto"))) {
                                user.setUserPhoto(HttpUrlConstants.URL_IMG + object.getString("userPhoto"));
                            }
                            user.setEasemobUserName(object.getString("easemobUserName"));
                            user.setFriendUserName(object.getString("friendUserName"));
                            user.setUserId(object.getString("userId"));
                            // Rows whose userName or posId came back as JSON null are dropped, so
                            // every listed item has a real posId.
                            if(!("null".equals(object.getString("userName"))) && !("null".equals(object.getString("posId")))) {
                                mItems.add(user);
                            }

						}
                        
                        

						// A fresh adapter is built over the whole mItems list after each load,
						// replacing the previous one.
						adapter = new ContentAdapter(context, mItems);
						mListView.setAdapter(adapter);

					} else {
						showToastMsg(obj.getString("msg"));
					}
				} catch (JSONException e) {
					// Only JSON errors are caught here; the list simply stays empty.
					e.printStackTrace();
				}

			} else {
				ToastDialog.showToast(context, "系统繁忙，稍后再试");
			}

		}

	}

}
