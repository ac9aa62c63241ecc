/*
 * Shows the detail screen for one job position and lets the viewer favourite it, share it, open a
 * chat with its poster or open related screens. onCreate binds every view in initViews, then
 * initData reads posId and userId from the Intent and starts LoadDataAsy, which posts them to the
 * detail endpoint and fills the views from the JSON reply in onPostExecute. Most fields that
 * onClick later reads (userPhoto, userName, easemobUserName, companyWebPage, postDuty, company,
 * posName) are set only in that callback, so clicks made before the load finishes see their empty
 * initial values. Favourite changes go through attention(), and view or favourite history is
 * posted by IsFavoriteTask on a plain thread.
 */
package teacher.com.cn.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import teacher.com.cn.baidu.RoutePlanActivity;
import teacher.com.cn.common.http.HttpUtil;
import teacher.com.cn.common.util.BottomView;
import teacher.com.cn.common.util.CommonUtils;
import teacher.com.cn.common.util.ShareUtil;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.ToastDialog;
import teacher.com.cn.common.util.Util;
import teacher.com.cn.common.view.AutomaticWrapLayout;

public class PostDetailActivity extends BaseActivity implements View.OnClickListener{
	private String posId = "";
	/**
	 * Raw "isFavorite" string from the detail reply; only "1" selects the favourited look, and
	 * is_favire is what later requests consult.
	 */
	private String isFavorite = "2";
	/**
	 * True selects the expanded branch of the company-description toggle; each click flips it
	 * before branching.
	 */
	private Boolean com_desc_click = true;
	private Boolean pos_click = true;
	private boolean com_info_open = true;
	/**
	 * The single detail-load task, kept so a running load can be cancelled before a new one
	 * starts, on back key and on destroy.
	 */
	private LoadDataAsy asy;
	private View com_desc_layout;
	private View pos_statement_layout;
	private View company_info_layout;
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	private Button comm_top_bar_right_btn;
    /**
     * Chat id of the poster, read from myCompanyDTO; used as friendUserName in AddFriendTask and
     * as the "userid" extra for ChatActivity.
     */
    private String easemobUserName = "";
    /**
     * Poster's user id from the Intent; it is compared with the value stored under key 2 so no
     * history is saved for the viewer's own posting.
     */
    private String userId = "";
    
	
	private TextView item_pos_name;
	private TextView salary_txt;
	private TextView item_pos_city;
	private TextView item_pos_year;
	private TextView item_pos_degree;
	private TextView item_com_name;
	private TextView item_com_desc;
	private TextView com_size;
	private TextView companyWeb;
	private TextView com_address;
	private TextView item_pos_number;
	private TextView item_user_name;
	private ImageView item_img;
	private TextView item_pos_puber;
	private TextView com_desc_view;
	private TextView pos_statement_view;
	private TextView pos_statement;
	private View btn_show_all;
	private TextView txt_show_all;
	private View item_com_wel_line;
	private View pos_line;
	private View com_desc_line;
	private AutomaticWrapLayout wel;
	private View wel_item;
	private TextView focus_view;
	private TextView share_view;
	private TextView com_info_view;
	private View footer;
	
	private LinearLayout to_contact_btn;
    private Activity context;

	/**
	 * Poster id from myUsers.userId, handed to BossPublishedActivity when the position count is
	 * tapped.
	 */
	private String bossId;
	private String userName = "";
	/**
	 * Local favourite state: chooses the delete or save endpoint in attention(), is seeded from
	 * isFavorite and flips only on a code-0 reply.
	 */
	private boolean is_favire = false;
	/**
	 * Full image URL built by prefixing the image host; stays "" when the reply holds "null" or
	 * "", which blocks the preview, skips the Picasso load and makes sharing use the default
	 * image.
	 */
	private String userPhoto = "";
	private String companyWebPage = "";
	private String posName = "";
	private String company = "";
	/**
	 * Full description text; the screen shows at most its first 140 characters until "show all" is
	 * toggled.
	 */
	private String postDuty = "";
	/**
	 * False while the truncated description is shown, matching the initial text LoadDataAsy sets.
	 */
	private boolean is_show = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_detail_ui);
		context = this;
		initViews();
		initData();
	}
	
	private void initData() {
        try {
			// getStringExtra returns null for a missing extra; the catch only logs, so both ids
			// may stay null.
			posId = getIntent().getStringExtra("posId");
			userId = getIntent().getStringExtra("userId");
		} catch (Exception e) {
			e.printStackTrace();
		}
        // When offline nothing loads and no message appears; the layout keeps its default content.
        if(AppManager.isNetworkConnected(context)){
        	// Cancelling first prevents two loads from racing to fill the same views.
        	if (asy != null) {
				asy.cancel(true);
			}
        	asy = new LoadDataAsy();
        	asy.execute();
        }
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 if (asy != null) {
	            asy.cancel(true);
	        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
			if (asy != null) {
				asy.cancel(true);
				finish();
			}else {
				finish();
			}
		}else {
			isFlag = super.onKeyDown(keyCode, event);
		}
		return isFlag;
	};
	
	

	/**
	 * Looks up each view once and registers this activity as the click handler; the top-right
	 * button gets a label but is left GONE, so its branch in onClick only runs if something makes
	 * it visible.
	 */
	private void initViews() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_mid_text = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		comm_top_bar_right_btn.setText("举报");
		comm_top_bar_right_btn.setVisibility(View.GONE);
		comm_top_bar_right_btn.setOnClickListener(this);
		focus_view = (TextView) findViewById(R.id.focus_view);
		focus_view.setOnClickListener(this);
		share_view = (TextView) findViewById(R.id.share_view);
		share_view.setOnClickListener(this);
		to_contact_btn = (LinearLayout) findViewById(R.id.to_contact_btn);
		to_contact_btn.setOnClickListener(this);
		com_info_view = (TextView) findViewById(R.id.com_info_view);
		com_info_view.setOnClickListener(this);
		item_img = (ImageView) findViewById(R.id.item_img);
		item_img.setOnClickListener(this);
		item_user_name = (TextView) findViewById(R.id.item_user_name);
		item_pos_number = (TextView) findViewById(R.id.item_pos_number);
		item_pos_name = (TextView) findViewById(R.id.item_pos_name);
		item_pos_puber = (TextView) findViewById(R.id.item_pos_puber);
		item_com_name = (TextView) findViewById(R.id.companyName);
		item_com_desc = (TextView) findViewById(R.id.item_com_desc);
		pos_statement = (TextView) findViewById(R.id.pos_statement);
		com_size = (TextView) findViewById(R.id.com_size);
		companyWeb = (TextView) findViewById(R.id.companyWeb);
		item_pos_city = (TextView) findViewById(R.id.item_pos_city);
		item_pos_year = (TextView) findViewById(R.id.item_pos_year);
		item_pos_degree = (TextView) findViewById(R.id.item_pos_degree);
		com_address = (TextView) findViewById(R.id.com_address);
		
		wel = (AutomaticWrapLayout) findViewById(R.id.item_com_wel);
		com_desc_view = (TextView) findViewById(R.id.com_desc_view);
		com_desc_view.setOnClickListener(this);
		com_desc_line = findViewById(R.id.com_desc_line);
		pos_statement_view = (TextView) findViewById(R.id.pos_statement_view);
		pos_statement_view.setOnClickListener(this);
		companyWeb.setOnClickListener(this);
		salary_txt = (TextView) findViewById(R.id.salary_txt);
		
		pos_line = findViewById(R.id.pos_line);
		
		footer = findViewById(R.id.footer);
		
		item_com_wel_line = findViewById(R.id.item_com_wel_line);
		btn_show_all = findViewById(R.id.btn_show_all);
		txt_show_all = (TextView) findViewById(R.id.txt_show_all);
		txt_show_all.setOnClickListener(this);
		pos_statement_layout = findViewById(R.id.pos_statement_layout);
		com_desc_layout = findViewById(R.id.com_desc_layout);
		company_info_layout = findViewById(R.id.company_info_layout);
		com_address.setOnClickListener(this);
	}
	
	


	
	
	/**
	 * setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
	 * size first or the icon would draw with empty bounds.
	 */
	private void setDrowableTop(TextView textView,int resid){
		Drawable drawable=getResources().getDrawable(resid);  
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
		textView.setCompoundDrawables(null, drawable, null, null);  
	}
	
	
	/**
	 * Turns a comma-separated label string into one chip per entry, e.g. "a,b" gives two chips and
	 * "a" gives one; removeAllViews runs first so a second call does not duplicate chips, and ""
	 * hides both the row and its divider.
	 */
	private void initWel(String s) {
		wel.removeAllViews();
		if (s.equals("")) {
			item_com_wel_line.setVisibility(View.GONE);
			wel.setVisibility(View.GONE);
		}else {
			item_com_wel_line.setVisibility(View.VISIBLE);
			wel.setVisibility(View.VISIBLE);
			if (s.contains(",")) {
				// String.split drops trailing empty entries, so "a,b," yields two chips while
				// "a,,b" yields three with an empty middle one.
				String[] temp = s.split(",");
				for (int i = 0; i < temp.length; i++) {
					wel_item = View.inflate(this, R.layout.item_wels_item, null);
					TextView text = (TextView) wel_item.findViewById(R.id.text_left_title);
					text.setText(temp[i]);
					wel.addView(wel_item);
				 }
			}else {
				wel_item = View.inflate(this, R.layout.item_wels_item, null);
				TextView text = (TextView) wel_item.findViewById(R.id.text_left_title);
				text.setText(s);
				wel.addView(wel_item);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.comm_top_bar_left_btn:
			finish();
			break;
		case R.id.comm_top_bar_right_btn://举报
			BottomView bottomView = new BottomView(context, BottomView.report_reasons,BottomView.report_reasons_value);
			bottomView.show();
			break;
		case R.id.item_img:// 放大图片
			// Preview opens only once a real photo URL is loaded; it is passed as a one-element
			// list with type 0.
			if (userPhoto != null && !"null".equals(userPhoto) && !"".equals(userPhoto)) {
				Intent intent2 = new Intent(context,PhotoPreview.class);
				intent2.putExtra("type", 0);
				ArrayList<String> pathList = new ArrayList<String>();
				pathList.add(userPhoto);
				intent2.putStringArrayListExtra("pathList", pathList);
				startActivity(intent2);
			}
			break;
		case R.id.pos_statement_view://职位描述
			// The flag flips before the test, so the first click on an expanded section collapses
			// it; the up arrow marks expanded, the down arrow collapsed.
			pos_click = !pos_click;
			if (pos_click) {
				Util.setDrowableRight(context, pos_statement_view, R.drawable.item_right_up);
				pos_statement.setVisibility(View.VISIBLE);
				pos_line.setVisibility(View.VISIBLE);
			}else {
				Util.setDrowableRight(context, pos_statement_view, R.drawable.item_right_down);
				pos_statement.setVisibility(View.GONE);
				pos_line.setVisibility(View.GONE);
			}
			break;
		case R.id.txt_show_all://显示全部/收起
			// Collapsing rebuilds the same truncated form LoadDataAsy first shows, e.g. a
			// 300-character duty becomes its first 140 characters plus "...".
			is_show = !is_show;
			if (is_show) {
				pos_statement.setText(postDuty);
				txt_show_all.setText("收起");
			}else {
				pos_statement.setText(postDuty.substring(0, 140)+"...");
				txt_show_all.setText("显示全部");
			}
			break;

		case R.id.com_info_view:
			com_info_open = !com_info_open;
			if (com_info_open) {
				Util.setDrowableRight(context, com_info_view, R.drawable.item_right_up);
				// com_info_layout is not cached in a field, so it is looked up by id on every
				// toggle.
				findViewById(R.id.com_info_layout).setVisibility(View.VISIBLE);
			}else {
				Util.setDrowableRight(context, com_info_view, R.drawable.item_right_down);
				findViewById(R.id.com_info_layout).setVisibility(View.GONE);
			}
			break;
			
		case R.id.companyWeb://跳转到公司网站
			Intent intent1 = new Intent();        
		    intent1.setAction("android.intent.action.VIEW");    
		    Uri content_url;
		    if (companyWebPage.startsWith("http://") || companyWebPage.startsWith("https://")) {
		    	content_url = Uri.parse(companyWebPage);   
			}else{
				content_url = Uri.parse("http://"+companyWebPage);  
			}
		     
		    intent1.setData(content_url);  
		    startActivity(intent1);
			break;
			
		case R.id.com_address://百度地图
			Intent intent3 = new Intent(context,RoutePlanActivity.class);
			// Passes the displayed city and address text, so the route screen receives whatever
			// LoadDataAsy wrote there.
			intent3.putExtra("city", item_pos_city.getText().toString());
			intent3.putExtra("company_adress", com_address.getText().toString());
			startActivity(intent3);
			break;
		case R.id.com_desc_view:
			com_desc_click = !com_desc_click;
			if (com_desc_click) {
				Util.setDrowableRight(context, com_desc_view, R.drawable.item_right_up);
				item_com_desc.setVisibility(View.VISIBLE);
				com_desc_line.setVisibility(View.VISIBLE);
			}else {
				Util.setDrowableRight(context, com_desc_view, R.drawable.item_right_down);
				item_com_desc.setVisibility(View.GONE);
				com_desc_line.setVisibility(View.GONE);
			}
			
			
			break;
		case R.id.focus_view:
			// When the value stored under key 3 is "-1" the user is sent to LoginActivity;
			// otherwise the favourite call needs a network connection.
			String loginState = SharedPreferencesKeeper.readInfomation(context, 3);
	           if (loginState.equals("-1" )) {
					showToastMsg("对不起，你还未登录");
					intent = new Intent(context,LoginActivity.class);
			        startActivity(intent);
				}else{
					if(AppManager.isNetworkConnected(context)){
						attention();
					}else{
						showToastMsg(getString(R.string.network_not_connected));
					}
				}
			break;
		case R.id.to_contact_btn:
			   // Same gate as the favourite branch; past it, the friend report is fired and
			   // ChatActivity is opened without waiting for its result.
			   String chatLoginState = SharedPreferencesKeeper.readInfomation(context, 3);
	           if (chatLoginState.equals("-1" )) {
					showToastMsg("对不起，你还未登录");
					intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
					
				}else{
					//添加好友上报
					new AddFriendTask().execute();
					
					intent=new Intent(context,ChatActivity.class);
					intent.putExtra("type", "fromPos");
					intent.putExtra("userid", easemobUserName);
					intent.putExtra("personalName", SharedPreferencesKeeper.readInfomation(context, 10));
					intent.putExtra("personalPhoto", SharedPreferencesKeeper.readInfomation(context, 13));
					// Integer.parseInt needs numeric strings here: the value under key 2, userId
					// and posId must all parse or a NumberFormatException is thrown.
					intent.putExtra("personalUserid", Integer.parseInt(SharedPreferencesKeeper.readInfomation(context, 2)));
					intent.putExtra("bossUserId", Integer.parseInt(userId));
				    intent.putExtra("bossName", userName);
				    intent.putExtra("bossPosId", Integer.parseInt(posId));
					intent.putExtra("bossPhoto", userPhoto);
					startActivity(intent);
				}
			
			break;
		case R.id.share_view:
			
			String img;
			// A fixed default image is shared when the poster has no photo.
			if ("".equals(userPhoto)) {
				img = "http://images.example/upload/userHead/2015/12/31/defaultTC.png";
			}else {
				img = userPhoto;
			}
	      // Key 28 is written before ShareUtil is built so the share flow can read it.
	      SharedPreferencesKeeper.writeInfomation(context, 28, "position");
		  ShareUtil shareUtil = new ShareUtil(context, setShareContent(),setShareDesc(),setSinaContent(),getShareUrl(),img);
		  shareUtil.showChooseDialog();
			
			break;
			
		default:
			break;
		}
	}
	


	/**
	 * Share title built from the company short name, poster name and position name, all empty
	 * until the detail load completes.
	 */
	private String setShareContent() {
		String shareContent = "【老师直聘】"+company+userName+"，正在直聘"+posName+"，...";
		return shareContent;
	}
	
	
	/**
	 * Same title as setShareContent but with the share link appended.
	 */
	private String setSinaContent() {
		String shareContent = "【老师直聘】"+company+userName+"，正在直聘"+posName+"，更多详情点击："+getShareUrl();
		return shareContent;
	}
	
	private String setShareDesc() {
		return "如果一份简历写不尽你的才华，来老师直聘，我们直接聊！";
	}
	
	
	/**
	 * Link built by plain concatenation of userId, posId and the value under key 2 as shareId,
	 * with no URL encoding.
	 */
	private String getShareUrl() {
		String downloadApkUrl = "http://api.example/position/getPositionInfoDetail.do?userId="+userId+"&posId="+posId+"&shareId="+SharedPreferencesKeeper.readInfomation(context, 2)+"&appType="+"TC";
		return downloadApkUrl;
	}

	private void attention() {
        // The progress dialog shown here is hidden in onPostExecute on every path.
        showProgressDialog(context, "加载中");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url;
                // is_favire decides the direction: already favourited means this request removes
                // it, otherwise it saves it.
                if (is_favire) {
                    url = "http://api.example/favorite/deletePositionFavorite.do";
				}else {
					url = "http://api.example/favorite/savePositionFavorite.do";	
				}
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(context, 2)));
                param.add(new BasicNameValuePair("posId", posId));
                return HttpUtil.doPostWithSign(url,param,context);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                hideProgressDialog();
                // "0" is what HttpUtil returns for a failed request and gets the fetch-failed
                // toast; any other string is parsed as JSON.
                if (!"0".equals(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A non-zero code changes nothing and shows no message.
                        if (object.getInt("code") == 0) {
                            is_favire = !is_favire;
                            if (is_favire) {
                            	focus_view.setText(getString(R.string.focud_txt));
                            	setDrowableTop(focus_view, R.drawable.focus_press);
                            	// Only a newly added favourite on someone else's posting is
                            	// recorded, with operateType 0.
                            	if (!userId.equals(SharedPreferencesKeeper.readInfomation(context, 2))) {
            						IsFavoriteTask(0);
            					}
                            }else{
                            	focus_view.setText(getString(R.string.focus_txt));
                            	setDrowableTop(focus_view, R.drawable.focus_nomal);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastDialog.showToast(context,getString(R.string.xml_parser_failed));
                    }
                }else {
                    ToastDialog.showToast(context,getString(R.string.app_get_fail));
                }
            }
        }.execute();
    }
	
	/**
	 * Posts a history record (operateType 0 from a favourite, 1 from a view) on a raw thread; the
	 * Handler is created on the calling thread, which is the main thread for both callers in
	 * onPostExecute, so its toasts run on the UI thread.
	 */
	private void IsFavoriteTask(final int operateType) {
    	 
    	final Handler handler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch (msg.what) {
    			// A reply with a non-zero code.
    			case -3:
    				ToastDialog.showToast(context,"保存失败");
    				break;
    			case -2:// 数据解析异常
    				ToastDialog.showToast(context,getString(R.string.xml_parser_failed));
    				break;
    			case -1:// 操作失败
    				ToastDialog.showToast(context,getString(R.string.app_get_fail));
    				break;
    			}
    		}
    	 };
    	 
    	 new Thread(){
         	@Override
         	public void run() {
         		try {
         			String url = "http://api.example/boss/saveBossHistory.do";
         			handler.obtainMessage();						
         			List<NameValuePair> param = new ArrayList<NameValuePair>();
         			param.add(new BasicNameValuePair("personId", SharedPreferencesKeeper.readInfomation(context, 2)));
         			param.add(new BasicNameValuePair("bossId",userId));
         			param.add(new BasicNameValuePair("posId",posId));
         			param.add(new BasicNameValuePair("operateType", operateType+""));
         			String result = HttpUtil.doPostWithSign(url,param,context);
         			if (!"0".equals(result)) {
         				JSONObject object = new JSONObject(result);
         				if(object.getInt("code") == 0){
         					// Success sends 0, which has no case in the handler, so it finishes
         					// silently.
         					handler.sendEmptyMessage(0);
         				}else {
         					handler.sendEmptyMessage(-3);
         				}
         			}else{
         				handler.sendEmptyMessage(-1);
         			}
         		} catch (JSONException e) {// 数据解析异常
         			e.printStackTrace();
         			handler.sendEmptyMessage(-2);
         		}
         	};
            
         }.start();
	}
	
	
	
	/**
	 * Reports the chat pairing of the stored id under key 15 with the poster's chat id for this
	 * position; there is no onPostExecute, so the result is only printed.
	 */
	class AddFriendTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("easemobUserName", SharedPreferencesKeeper.readInfomation(context, 15)));
			param.add(new BasicNameValuePair("friendUserName", easemobUserName));//聊天对象的环信id
			param.add(new BasicNameValuePair("posId", posId));
			String result = HttpUtil.doPost("http://api.example/friends/saveMakeFriends.do",param,context);
			System.out.println("添加好友结果==="+result);
			return result;
		}

		
	}
	
	
	
	
	
	/**
	 * Fetches the position detail and fills the whole screen in onPostExecute, finishing the
	 * activity when the position cannot be shown.
	 */
	class LoadDataAsy extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the background work; onPostExecute hides it first, before any branch.
			showProgressDialog(context,"加载中..");
		}
		
		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", userId));
			param.add(new BasicNameValuePair("posId", posId));
			param.add(new BasicNameValuePair("personId", SharedPreferencesKeeper.readInfomation(context, 2)));
			String result = HttpUtil.doPost("http://api.example/position/getPositionDetail.do",param,context);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			// "0" marks a failed request: the error toast is shown and the screen closes.
			if (!result.equals("0")) {
				try {
					JSONObject object = new JSONObject(result);
					 // JSONObject.getString turns a numeric 0 into "0", so a string or numeric
					 // code both pass.
					 if (object.getString("code").equals("0")) {
						// getString returns the text "null" for a JSON null, which is why "null"
						// comparisons appear throughout this method.
						if (!object.getString("data").equals("null")) {
							JSONObject dataObject = object.getJSONObject("data");
							// Only posStatus "0" or "2" is rendered; any other status shows the
							// refresh toast and finishes.
							if ("0".equals(dataObject.getString("posStatus")) || "2".equals(dataObject.getString("posStatus"))) {
							// getString throws JSONException when a key is absent, so the reply
							// must contain postTypeName even though the value is not kept.
							dataObject.getString("postTypeName");
							String postName = dataObject.getString("postName");
							String latestSalary = dataObject.getString("latestSalary");
							String highestSalary = dataObject.getString("highestSalary");
							String workYear = dataObject.getString("workYear");
							String degreeName = dataObject.getString("degreeName");
							String cityName = dataObject.getString("cityName");
							postDuty = dataObject.getString("postDuty");
							isFavorite = dataObject.getString("isFavorite");
							
							JSONObject myCompanyJsonObject = dataObject.getJSONObject("myCompanyDTO");
							
							String companyShortName = myCompanyJsonObject.getString("companyShortName");
							company = companyShortName;
							posName = postName;
							String companyLongName = myCompanyJsonObject.getString("companyLongName");
							String companyUserPosition = myCompanyJsonObject.getString("companyUserPosition");
							String companyScale = myCompanyJsonObject.getString("companyScale");
							companyWebPage = myCompanyJsonObject.getString("companyWebPage");
							String companyAddress = myCompanyJsonObject.getString("companyAddress");
							String companyLables = myCompanyJsonObject.getString("companyLables");
							String posCounts = myCompanyJsonObject.getString("posCounts");
							String companyIntroduce = myCompanyJsonObject.getString("companyIntroduce");
								
							JSONObject myUserJsonObject = myCompanyJsonObject.getJSONObject("myUsers");
								
							comm_top_bar_mid_text.setText(postName);
							// The photo field may hold the text "null" or "", and both leave
							// userPhoto as "".
							if (!"null".equals(myUserJsonObject.getString("userPhoto")) && !"".equals(myUserJsonObject.getString("userPhoto"))) {
								userPhoto = "http://images.example/"+myUserJsonObject.getString("userPhoto");
							}
							userName = myUserJsonObject.getString("userName");
							bossId = myUserJsonObject.getString("userId");
							easemobUserName = myCompanyJsonObject.getString("easemobUserName");
							
							if (!"null".equals(companyLables)) {
								initWel(companyLables);
							}
							item_pos_name.setText(postName);
							// Either bound equal to "0" shows the negotiable label; otherwise e.g.
							// "8" and "12" give "8k-12k".
							if ("0".equals(latestSalary) || "0".equals(highestSalary)) {
								salary_txt.setText("面议");
							}else {
								salary_txt.setText(latestSalary+"k"+"-"+highestSalary+"k");
							}
							item_pos_city.setText(cityName);
							item_pos_year.setText(CommonUtils.initWorkYearByPos(workYear));
							item_pos_degree.setText(degreeName);
							if (!"null".equals(companyLongName)&&!"".equals(companyLongName) ) {
								item_com_name.setVisibility(View.VISIBLE);
								item_com_name.setText(companyLongName);
							}else {
								item_com_name.setVisibility(View.GONE);
							}
							if (!"".equals(companyScale)&&!"null".equals(companyScale)) {
								 // Maps the raw scale code to the label at the same index in
								 // BottomView.com_scale; with no match com_size keeps its previous
								 // text.
								 for (int i = 0; i < BottomView.com_scale_value.length; i++) {
									 if (companyScale.equals(BottomView.com_scale_value[i])) {
										 com_size.setText(BottomView.com_scale[i]);
									 }
								 }
							 }
							
							if (companyWebPage.equals("") || companyWebPage.equals("null")) {
								companyWeb.setVisibility(View.GONE);
							}else {
								companyWeb.setText(companyWebPage);
								companyWeb.setVisibility(View.VISIBLE);
							}
							
							if (companyAddress.equals("null") || companyAddress.equals("")) {
								com_address.setVisibility(View.GONE);
							}else{
								com_address.setText(companyAddress);
								com_address.setVisibility(View.VISIBLE);
							}
							
							// The company block is hidden only when all five values count as
							// empty; here a scale of "0" also counts as empty.
							if ((companyWebPage.equals("") || companyWebPage.equals("null")) && (companyAddress.equals("null") || companyAddress.equals("")) && ("0".equals(companyScale) || "".equals(companyScale) || "null".equals(companyScale)) && ("null".equals(companyLongName)||"".equals(companyLongName)) && ("".equals(companyLables) || "null".equals(companyLables))) {
								company_info_layout.setVisibility(View.GONE);
							}else {
								company_info_layout.setVisibility(View.VISIBLE);
							}
							
							// Any value other than "1", including the initial "2", gives the
							// not-favourited label and icon.
							if (isFavorite.equals("1")) {
								is_favire = true;
								focus_view.setText(getString(R.string.focud_txt));
								setDrowableTop(focus_view, R.drawable.focus_press);
							}else {
								is_favire = false;
								focus_view.setText(getString(R.string.focus_txt));
								setDrowableTop(focus_view, R.drawable.focus_nomal);
							}
							for (int i = 0; i < BottomView.com_scale_value.length; i++) {
								if (companyScale.equals(BottomView.com_scale_value[i])) {
									com_size.setText(BottomView.com_scale[i]);
									break;
								}
							}
							
							if ("".equals(companyIntroduce) || "null".equals(companyIntroduce)) {
								com_desc_layout.setVisibility(View.GONE);
							}else {
								com_desc_layout.setVisibility(View.VISIBLE);
							}
							item_com_desc.setText(companyIntroduce);
							
							if ("".equals(postDuty) || "null".equals(postDuty)) {
								pos_statement_layout.setVisibility(View.GONE);
							}else {
								pos_statement_layout.setVisibility(View.VISIBLE);
							}
							
							// Longer than 140 characters: show the first 140 plus "..." and reveal
							// the show-all control; otherwise show the full text and hide it.
							if (postDuty.length()>140) {
								pos_statement.setText(postDuty.substring(0, 140)+"...");
								btn_show_all.setVisibility(View.VISIBLE);
							}else {
								pos_statement.setText(postDuty);
								btn_show_all.setVisibility(View.GONE);
							}
							item_pos_number.setText(posCounts+"个职位");
							item_user_name.setText(userName);
							StringBuilder builder = new StringBuilder();
							// The position title is appended only when a short name exists, e.g.
							// "A" and "Teacher" give "A | Teacher", while a title with no short
							// name gives "".
							if (!"null".equals(companyShortName)&&!"".equals(companyShortName)) {
								builder.append(companyShortName);
								if (!"null".equals(companyUserPosition)&&!"".equals(companyUserPosition)) {
									builder.append(" | "+companyUserPosition);
								}
							}
							item_pos_puber.setText(builder.toString());
							
							if (!userPhoto.equals("")) {
								// Picasso loads off the main thread and shows user_default if the
								// load fails.
								Picasso.with(context).load(userPhoto).error(R.drawable.user_default).into(item_img);
							}
							
							//保存对该职位的浏览记录
							if (SharedPreferencesKeeper.readInfomation(context, 3).equals("0") && !userId.equals(SharedPreferencesKeeper.readInfomation(context, 2))) {
								IsFavoriteTask(1);
							}
							
							
							// The listener is attached only after a successful load, so the
							// position count does nothing before then; it carries the local
							// company name and title into the intent.
							item_pos_number.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,BossPublishedActivity.class);
									intent.putExtra("bossId", bossId);
									intent.putExtra("bossName", userName);
									intent.putExtra("headpath", userPhoto);
									intent.putExtra("companyName", companyShortName);
									intent.putExtra("companyUserPosition", companyUserPosition);
									startActivity(intent);
								}
							});
							}else {
								showToastMsg("该职位暂时无法访问，请刷新列表重试");
								finish();
							}
						}else{
							showToastMsg("该职位暂时无法访问");
							finish();
						}
					} else {
						showToastMsg(object.getString("msg"));
						finish();
					}
				} catch (JSONException e) {
					// A parse failure is only logged: the dialog is already hidden and the screen
					// stays open, possibly half-filled.
					e.printStackTrace();
				}

			} else {
				// HttpUtil's "0" failure marker closes the screen after the network-error toast.
				showToastMsg(getString(R.string.http_exception_error));
				finish();
			}
		}
	}
	
	
}
