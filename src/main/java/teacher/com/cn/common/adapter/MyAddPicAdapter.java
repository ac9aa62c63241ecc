/*
 * Feeds a photo grid from pathList. This adapter only reads pathList, and it grows or shrinks when
 * the hosting activity handles the results. Taps either open a bottom popup (camera, album or
 * cancel) or open a preview of the tapped photo. Every launch goes through startActivityForResult
 * on the hosting activity, using request codes defined on EditShuoShuoActivity.
 */
package teacher.com.cn.common.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import teacher.com.cn.R;
import teacher.com.cn.common.util.ImageUtils;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.photo.tool.AlbumActivity;
import teacher.com.cn.user.activity.EditShuoShuoActivity;
import teacher.com.cn.user.activity.PhotoPreview;

/**
 * 发表说说的图片格子：已选图片，未满 EditShuoShuoActivity.MAX_PHOTO_COUNT 张时末尾是添加按钮。
 * 添加按钮弹出拍照/相册选择，点图片进入预览（可删除）；结果都回到 EditShuoShuoActivity.onActivityResult。
 */
public class MyAddPicAdapter extends BaseAdapter {
	/**
	 * mContext must be an Activity, because it is cast to Activity to start activities for a
	 * result.
	 */
	private Context mContext;
	/**
	 * Anchor view for the choose popup.
	 */
	private LinearLayout root;
	private ArrayList<String> pathList;
	private PopupWindow popupWindow;

	public MyAddPicAdapter(Context context, LinearLayout root, ArrayList<String> pathList) {
		this.mContext = context;
		this.root = root;
		this.pathList = pathList;
	}

	@Override
	public int getCount() {
		// Adds one cell for the add button while there is room. For example, with a limit of 9 and
		// 3 paths there are 4 cells and position 3 is the button. At the limit there is no add
		// cell.
		if (pathList.size() < EditShuoShuoActivity.MAX_PHOTO_COUNT) {
			return pathList.size() + 1;
		}
		return pathList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.addpic, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// The position equal to the list size is the trailing add cell, which exists only when
		// getCount added it.
		if (position == pathList.size()) {
			// convertView may be recycled from the other kind of cell, so both branches set the
			// image and listener every time.
			image.setImageResource(R.drawable.addpic_selector);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showChoosePop();
				}
			});
		} else {
			ImageUtils.setImageFast("file://" + pathList.get(position), image, R.drawable.banner);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A separate copy of the paths goes into the Intent, together with the tapped
					// index.
					ArrayList<String> list = new ArrayList<String>();
					for (String path : pathList) {
						list.add(path);
					}
					Intent intent = new Intent(mContext, PhotoPreview.class);
					intent.putExtra("type", 1);
					intent.putExtra("pos", position);
					intent.putStringArrayListExtra("pathList", list);
					((Activity) mContext).startActivityForResult(intent, EditShuoShuoActivity.REQUEST_PHORO_PREVIEW);
				}
			});
		}
		return convertView;
	}

	/** 拍照 / 从相册选择 */
	private void showChoosePop() {
		// A new popup is built on every tap. The field holds the latest one so that the button
		// handlers can dismiss it.
		View contentView = View.inflate(mContext, R.layout.basic_inf_head_pop_lay, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background is set. The popup is focusable because the last constructor
		// argument is true.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		contentView.findViewById(R.id.take_photo_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// 拍照结果写到这个 Uri，EditShuoShuoActivity 从 7 号存储里取回
				Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new ContentValues());
				// The URI is saved before the camera is launched because, with EXTRA_OUTPUT, the
				// camera writes to that URI and the returned Intent may not carry it.
				SharedPreferencesKeeper.writeInfomation(mContext, 7, uri.toString());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				((Activity) mContext).startActivityForResult(intent, EditShuoShuoActivity.CAMERA_WITH_DATA);
			}
		});
		contentView.findViewById(R.id.select_galery_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(mContext, AlbumActivity.class);
				// Asks the album for at most the free slots. For example, a limit of 9 with 3
				// chosen gives 6.
				intent.putExtra("max", EditShuoShuoActivity.MAX_PHOTO_COUNT - pathList.size());
				((Activity) mContext).startActivityForResult(intent, EditShuoShuoActivity.PHOTO_PICKED_WITH_DATA);
			}
		});
		contentView.findViewById(R.id.head_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Shown across the bottom of the window that contains root.
		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}
}
