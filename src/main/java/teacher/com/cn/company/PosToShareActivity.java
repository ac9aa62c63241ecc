/*
 * Shares a job position as a web-page link to the WeChat timeline. onCreate reads the caller's
 * from, posId and postName extras. The share button picks a thumbnail URL from stored preferences
 * and records a marker value. If the WeChat package is installed, it then builds and sends the
 * request. The link, title and thumbnail are built from posId, postName and
 * SharedPreferencesKeeper values read at send time.
 */
package teacher.com.cn.company;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.net.URL;
import java.util.List;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.Util;

public class PosToShareActivity extends BaseActivity implements View.OnClickListener{
	private Button comm_top_bar_left_btn;
	private TextView comm_top_bar_mid_text;
	
	private Activity context;
	
	private LinearLayout share_btn;
	
	private int from = 0;
	private String posId = "";
	private String postName = "";
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.pos_to_share);
        context =this;
        
        share_btn = (LinearLayout)findViewById(R.id.share_btn);
        share_btn.setOnClickListener(this);
        
        comm_top_bar_left_btn = (Button)findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_left_btn.setOnClickListener(this);
		comm_top_bar_mid_text = (TextView)findViewById(R.id.comm_top_bar_mid_text);
		comm_top_bar_mid_text.setText("发布职位");
        
		// from defaults to 0 when absent, while a missing posId or postName stays null and appears
		// as the text "null" once concatenated into the link or title.
		try{
			from = getIntent().getIntExtra("from", 0);
			posId = getIntent().getStringExtra("posId");
			postName = getIntent().getStringExtra("postName");
		}catch (Exception e){};
    }

    @Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			// An empty stored value falls back to a fixed default image URL for the thumbnail.
			if(SharedPreferencesKeeper.readInfomation(context, 13).equals("")){
				img_url = "http://img.jobs-app.example/upload/userHead/2015/12/31/bossTC.png"; 
			}else{
				img_url = SharedPreferencesKeeper.readInfomation(context, 13);
			}
			// Stores "position" under key 28 before the install check, so it is written even when
			// the share cannot be sent.
			SharedPreferencesKeeper.writeInfomation(context, 28, "position");
			
			if (hasInstallWechat()) { 
				sendToFriendsCircle();
			}else{
				showToastMsg("请先安装微信");
			}
			break;

		case R.id.comm_top_bar_left_btn:
			// Only from == 1 opens CompanyMainActivity before closing; any other value just closes
			// this screen.
			if(from == 1){
				Intent intent = new Intent(context, CompanyMainActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			break;
		}
	}
	
	private String setShareContent(){
		String shareContent = "【老师直聘】"+SharedPreferencesKeeper.readInfomation(context, 30)+SharedPreferencesKeeper.readInfomation(context, 10)+"，正在直聘"+postName+"职位，来老师直聘，我们直接聊";
		return shareContent;
	}
	
	private String setShareDesc(){
		String shareDesc = "如果一份简历写不尽你的才华，来老师直聘，我们直接聊！";
		return shareDesc;
	}
	
	/**
	 * onClick sets this just before sendToFriendsCircle reads it, so it holds the thumbnail URL of
	 * the latest share.
	 */
	String img_url = "";
	
	/**
	 * 分享岗位链接
	 */
	private String getShareUrl() {
		String share_url = "http://boss.jobs-app.example/position/getPositionInfoDetail.do"
			 +"?userId="+SharedPreferencesKeeper.readInfomation(context, 2)+"&posId="+posId+"&shareId="+SharedPreferencesKeeper.readInfomation(context,2)+"&appType=TC";
		return share_url;
	}

	private boolean hasInstallWechat() {
		boolean bstate = false;
		List<PackageInfo> pklist = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < pklist.size(); i++) {
			PackageInfo pak = pklist.get(i);
			// Only packages without the system flag are compared; a match sets bstate, but the
			// loop still scans every remaining package.
			if (((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0)) {
				if (pak.applicationInfo.packageName.equals("com.tencent.mm")) {
					bstate = true;
				}
			}
		}
		return bstate;
	}

	private void sendToFriendsCircle() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getShareUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		// Downloads the image on the calling thread and scales it to 120x120. Any failure leaves
		// thumbData unset, and the request is still sent without a thumbnail.
		try {
			URL url = new URL(img_url);
			Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		} catch (Exception e) {

		}
		msg.title = setShareContent();
		msg.description = setShareDesc();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// The timeline scene posts to the friends' circle rather than to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		WuerbaApplication.api.sendReq(req);
	}

	/**
	 * Appends the current millisecond count to the type, giving "webpage" followed by that number.
	 * Requests made in different milliseconds therefore get different transaction ids, and a null
	 * type yields just the number.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
