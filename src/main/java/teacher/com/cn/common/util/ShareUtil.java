/*
 * Shows a share sheet anchored to the bottom of the screen with four targets, and sends the stored
 * title, description, link and image to the one chosen. Sina Weibo is reached through the Umeng
 * SNS service, WeChat chat and Moments through the app-wide WeChat API object, and QQ through the
 * Tencent SDK. Each tap closes and drops the dialog. The WeChat paths first check that the WeChat
 * package is installed, then send from a new thread. A Weibo post the service reports as updated
 * also starts ShareCountTask.
 */
package teacher.com.cn.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.net.URL;
import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.task.ShareCountTask;
import teacher.com.cn.tencent.BaseUIListener;

public class ShareUtil implements IWXAPIEventHandler {

	private Dialog dialog;
	private String share_content;
	private Activity activity;
	/**
	 * share_url is the link every target opens; share_desc is the summary for WeChat and QQ;
	 * sina_content is the whole Weibo text.
	 */
	private String share_url, share_desc, sina_content;
	private String img_url;

	/**
	 * Leaves share_desc, sina_content and img_url null, so those parts of each share are null.
	 */
	public ShareUtil(Activity activity, String share_content, String share_url) {
		this.share_content = share_content;
		this.activity = activity;
		this.share_url = share_url;
	}

	public ShareUtil(Activity activity, String share_content, String share_desc, String sina_content, String share_url, String img_url) {
		this.share_content = share_content;
		this.activity = activity;
		this.share_desc = share_desc;
		this.share_url = share_url;
		this.sina_content = sina_content;
		this.img_url = img_url;
	}

	public void showChooseDialog() {
		// The dialog is shown before its content is set; the custom view then replaces the alert's
		// own content, and the window is resized and moved to the bottom.
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(true);
		dialog.show();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Window window = dialog.getWindow();
		View contentView = LayoutInflater.from(activity).inflate(R.layout.share_pos, null);
		RelativeLayout sina_share = (RelativeLayout) contentView.findViewById(R.id.sina_share);
		sina_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToSinaWeibo();
				dialog.dismiss();
				dialog = null;
			}
		});
		RelativeLayout wechat_share = (RelativeLayout) contentView.findViewById(R.id.wechat_share);
		wechat_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasInstallWechat()) {
					// The thumbnail is fetched over the network, so the share is sent from a worker thread.
					new Thread() {
						public void run() {
							sendToWX();
						}
					}.start();
				} else {
					showMsg("请先安装微信");
				}
				dialog.dismiss();
				dialog = null;
			}
		});
		RelativeLayout wxcircle_share = (RelativeLayout) contentView.findViewById(R.id.wxcircle_share);
		wxcircle_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasInstallWechat()) {
					// The thumbnail is fetched over the network, so the share is sent from a worker thread.
					new Thread() {
						public void run() {
							sendToFriendsCircle();
						}
					}.start();
				} else {
					showMsg("请安装微信");
				}
				dialog.dismiss();
				dialog = null;
			}
		});
		RelativeLayout qq_share = (RelativeLayout) contentView.findViewById(R.id.qq_share);
		qq_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToQQ();
				dialog.dismiss();
				dialog = null;

			}
		});

		
		// Measuring with unspecified specs gives the layout's natural height, which becomes the
		// dialog height, while the width is the full screen width.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				 View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				 View.MeasureSpec.UNSPECIFIED);
		contentView.measure(w, h);
		
		window.setLayout(displayMetrics.widthPixels, contentView.getMeasuredHeight());
		dialog.setContentView(contentView);
		window.setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.PopupAnimation);
	}

	private void shareToSinaWeibo() {
		UMSnsService.shareToSina(this.activity, sina_content, new UMSnsService.DataSendCallbackListener() {

			@Override
			public void onDataSendFinished(final UMSnsService.RETURN_STATUS status, final UMSnsService.SHARE_TO shareTo) {
				// Only a send that the Weibo account took shows the success toast and is counted.
				if (status == UMSnsService.RETURN_STATUS.UPDATED) {
					showMsg("微博分享成功");
					new ShareCountTask(activity).execute();
				}
			}

			@Override
			public void onDataSendFailedWithException(final UMSNSException exception, final UMSnsService.SHARE_TO shareTo) {

			}

		});
	}

	private void shareToQQ() {
		// 1.第一步，创建Tencent实例
		final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		// 2.第二步，分享的内容放在Bundle中
		Bundle params = new Bundle();
		params.putString("title", share_content);
		params.putString("imageUrl", img_url);
		params.putString("targetUrl", share_url);// 这条分享消息被好友点击后的跳转URL。
		params.putString("summary", share_desc);
		params.putString("appName", activity.getString(R.string.app_name));
		// BaseUIListener receives the QQ share callbacks for this activity.
		final BaseUIListener listener = new BaseUIListener(activity);
		mTencent.shareToQQ(activity, params, listener);
	}

	protected void showMsg(String string) {
		Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 微信分享到好友聊天
	 */
	private void sendToWX() {
		try {

			// The message opens share_url and is titled with share_content and described with
			// share_desc.
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = share_url;
			WXMediaMessage msg = new WXMediaMessage(webpage);

			msg.title = share_content;
			msg.description = share_desc;
			// A failed download or decode only skips the thumbnail, and the message is still sent;
			// with a null img_url, new URL throws and the same path is taken.
			try {
				URL url = new URL(img_url);
				Bitmap bmp = BitmapFactory.decodeStream(url.openStream());

				// The thumbnail is scaled to 120 by 120 pixels, and the full-size bitmap is
				// recycled at once.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			} catch (Exception e) {

			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// WXSceneSession targets a single chat; sendToFriendsCircle builds the same message
			// but with WXSceneTimeline.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			WuerbaApplication.api.sendReq(req);

		} catch (Exception e) {

		}

	}

	/**
	 * 微信分享到朋友圈
	 */
	private void sendToFriendsCircle() {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = share_url;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		try {
			URL url = new URL(img_url);
			Bitmap bmp = BitmapFactory.decodeStream(url.openStream());

			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		} catch (Exception e) {

		}

		msg.title = share_content;
		msg.description = share_desc;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		WuerbaApplication.api.sendReq(req);

	}

	/**
	 * Transaction id is "webpage" followed by the current milliseconds, or just the milliseconds
	 * when type is null; two requests in the same millisecond get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Returns true only if a package named com.tencent.mm is installed without the system flag;
	 * the loop keeps scanning after a match.
	 */
	private boolean hasInstallWechat() {
		boolean hasWx = false;
		List<PackageInfo> pklist = activity.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < pklist.size(); i++) {
			PackageInfo pak = pklist.get(i);
			// 查找非系统应用
			if (((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)) {
				if (pak.applicationInfo.packageName.equals("com.tencent.mm")) {
					hasWx = true;
				}
			}
		}
		return hasWx;
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {

	}
}
