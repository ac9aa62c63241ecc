/*
 * Shows the user's personal photos in a grid, lets them add up to eight pictures, uploads the new
 * ones one at a time, and deletes selected ones on the server. GetPhotoTask loads the server list
 * into mImageDetailList, which AddPhotoAdapter renders. Pictures returned by AlbumActivity are
 * appended as pending entries, and uploadNextImage sends them in order through UploadMyImage
 * before reloading the list. The static typeId mode decides what the title buttons and back key
 * do. Each entry's isupload string tracks its state: "4" from the server, "0" pending, "2" in
 * flight, "1" uploaded, "3" failed.
 */
package teacher.com.cn.user.activity;

import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import teacher.com.cn.common.view.ProgressLayout;
import teacher.com.cn.inter.ListClickListener;
import teacher.com.cn.photo.tool.AlbumActivity;
import teacher.com.cn.photo.tool.BendiGalleryActivity;
import teacher.com.cn.photo.tool.Bimp;
import teacher.com.cn.photo.tool.ImageItem;
import teacher.com.cn.user.adapter.AddPhotoAdapter;
import teacher.com.cn.user.entity.ImageDetail;

/**
 * 个人风采
 * 
 */
public class PersonalMeinActivity extends BaseActivity{
	/**
	 * Cap on photos; the picker is told how many slots remain, e.g. with 3 photos it may return at
	 * most 8 - 3 = 5.
	 */
	public static final int PICTURE_MAX = 8;
	private Button comm_top_bar_left_btn, comm_top_bar_right_btn;
	private TextView activity_title_content;
	protected ProgressLayout progressLayout;
	private GridView image_gridview;
	private AddPhotoAdapter mAddPhotoAdapter;
	// 1210 浏览, 1211 编辑, 1212 上传中
	private static int typeId = 1224;
	/**
	 * Grid contents; each entry's isupload string drives upload, edit and removal logic, and this
	 * same list object is handed to the adapter in init.
	 */
	private List<ImageDetail> mImageDetailList = new ArrayList<ImageDetail>();
	/**
	 * Entries ticked in edit mode; their photo ids become the delete request.
	 */
	private List<ImageDetail> mselectlist = new ArrayList<ImageDetail>();
	/**
	 * Reused buffer for the comma-joined delete ids; its length is reset before each build.
	 */
	private StringBuilder str = new StringBuilder();
	private StringBuilder imageurl = new StringBuilder(),
			min_imageurl = new StringBuilder();
	/**
	 * Index of the entry UploadMyImage is currently sending; hasUpLoadImage sets it and
	 * onPostExecute reads it back, which works because only one upload runs at a time.
	 */
	private int upLoadIndex;
	private int upLoadImageConut = 0;// 上传成功的图片数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalmein);
		init();
		// Without a network the load is skipped and the layout is put in state 4; the retry
		// callback set in init puts it back to state 0 and reruns GetPhotoTask.
		if (!AppManager.isNetworkConnected(PersonalMeinActivity.this)) {
			progressLayout.setProgress(4);
		} else {
			new GetPhotoTask().execute();
		}
	}

	private void init() {
		comm_top_bar_left_btn = (Button) findViewById(R.id.comm_top_bar_left_btn);
		comm_top_bar_right_btn = (Button) findViewById(R.id.comm_top_bar_right_btn);
		activity_title_content = (TextView) findViewById(R.id.comm_top_bar_mid_text);
		progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
		progressLayout.setCallBack(new ProgressLayout.ImageOnclickCallBack() {

			@Override
			public void onClick() {
				progressLayout.setProgress(0);
				new GetPhotoTask().execute();
			}
		});
		progressLayout.setProgress(0);
		image_gridview = (GridView) findViewById(R.id.image_gridview);
		mAddPhotoAdapter = new AddPhotoAdapter(mBaseContext, mImageDetailList,
				mListClickListener, mselectlist);
		image_gridview.setAdapter(mAddPhotoAdapter);
		comm_top_bar_left_btn.setOnClickListener(clickEvent);
		comm_top_bar_right_btn.setOnClickListener(clickEvent);
		activity_title_content.setText("个人风采");
		// Always starts in browse mode, whatever a previous instance left in the static field.
		typeId = 1210;
	}

	/**
	 * Maps the mode to the right title button: browse offers edit, edit offers delete, upload
	 * hides it; any other value leaves the button unchanged.
	 */
	private void setTitleRightView() {
		switch (typeId) {
		case 1210:
			comm_top_bar_right_btn.setVisibility(View.VISIBLE);
			comm_top_bar_right_btn.setText("编辑");
			break;
		case 1211:
			comm_top_bar_right_btn.setVisibility(View.VISIBLE);
			comm_top_bar_right_btn.setText("删除");
			break;
		case 1212:
			comm_top_bar_right_btn.setVisibility(View.GONE);
			comm_top_bar_right_btn.setText("上传中");
			break;
		}
	}

	ListClickListener mListClickListener = new ListClickListener() {
		
		@Override
		public void execute(int flag, int position, int subIndex, int type) {
			// The flag selects the action: 1224 opens the picker for more images, 1222 opens the
			// full-screen gallery at the tapped position.
			switch (flag) {
			case 1224:
				if (hasInvalidImage()) {// 移除未上传成功的图片
					typeId = 1210;
					mAddPhotoAdapter.setPhoto_type(1210);
					// Keeps only server photos ("4"), so "1" entries go too once any invalid entry
					// exists. m-- re-checks the slot the next element slid into: with states
					// [4,3,3], removing index 1 moves the second 3 there, which would otherwise be
					// skipped.
					for (int m = 0; m < mImageDetailList.size() ; m++) {
							if (!mImageDetailList.get(m).getIsupload().equals("4")) {
								mImageDetailList.remove(mImageDetailList.get(m));
								m--;
							}
						}
						mAddPhotoAdapter.notifyDataSetChanged();
					}
				if (mImageDetailList.size() < PICTURE_MAX) {// 最多只能上传8张
					Intent i = new Intent(mBaseContext, AlbumActivity.class);
					// The remaining slot count is sent as "max"; request code 1208 is handled in
					// onActivityResult.
					i.putExtra("max", PICTURE_MAX - mImageDetailList.size());
					startActivityForResult(i, 1208);
				} else {
					showToastMsg("风采照片最多上传"+PICTURE_MAX+"张");
				}
				break;
			case 1222:
				Intent intent = new Intent(mBaseContext,
						BendiGalleryActivity.class);
				// Each entry's local path is appended to the static Bimp.tempSelectBitmap for the
				// gallery screen, and the position is sent one-based as a string, e.g. index 0
				// becomes "1".
				for (int i = 0; i < mImageDetailList.size(); i++) {
					ImageItem mImageItem = new ImageItem();
					mImageItem.setImagePath(mImageDetailList.get(i)
							.getPhotoDir().toString());
					Bimp.tempSelectBitmap.add(mImageItem);
				}
				intent.putExtra("position", position + 1 + "");
				startActivity(intent);
				break;
			}
		}
	};
	View.OnClickListener clickEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comm_top_bar_left_btn:
				// The left button mirrors the back key in onKeyDown: browse closes, edit returns
				// to browse, upload refuses to leave.
				if (typeId == 1210) {
					finish();
				} else if (typeId == 1211) {
					typeId = 1210;
					setTitleRightView();
					mAddPhotoAdapter.setPhoto_type(1210);
					mAddPhotoAdapter.notifyDataSetChanged();
				} else if (typeId == 1212) {
					showToastMsg("图片正在上传,请勿退出");
				}
				break;
			case R.id.comm_top_bar_right_btn:
				if (typeId == 1210) {
					// Entering edit mode drops every entry that did not come from the server, so
					// only photos with server ids can be ticked, then installs the tick listener.
					typeId = 1211;
					setTitleRightView();
					mAddPhotoAdapter.setPhoto_type(typeId);
					for (int m = 0; m < mImageDetailList.size() ; m++) {
						if (!mImageDetailList.get(m).getIsupload().equals("4")) {
							mImageDetailList.remove(mImageDetailList.get(m));
							m--;
						}
					}
					mAddPhotoAdapter.notifyDataSetChanged();
					AdapterListener();
				} else if (typeId == 1211) {// 删除
					if (mselectlist.size() > 0) {
						str.setLength(0);
						// Builds "id,id," and the trailing comma is cut before sending; e.g. ids 5
						// and 9 give "5,9," which is sent as "5,9".
						for (int i = 0; i < mselectlist.size(); i++) {
							str.append(mselectlist.get(i).getPhotoId()).append(
									",");
						}
						if (AppManager
								.isNetworkConnected(mBaseContext)) {
							String delStr = str.toString();
							if (delStr != null && delStr.length() > 0) {
								new DeletePhotoTask().execute(delStr.substring(
										0, delStr.length() - 1));
							}
						} else {
							showToastMsg(getString(R.string.app_get_fail));
						}
					}else {
						showToastMsg("请至少选择一张图片");
					}
				} else if (typeId == 1212) {
					showToastMsg("图片正在上传,请勿操作");
				}
				break;
			}
		}
	};

	/**
	 * 图片点击
	 */
	private void AdapterListener() {
		mAddPhotoAdapter
				.setOnItemClickListener(new AddPhotoAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(ToggleButton view, int position,
							boolean isChecked, Button chooseBt) {
						// Pending entries ("0") cannot be ticked; any other state toggles the
						// entry in mselectlist and shows or hides the marker button.
						if (mImageDetailList.get(position).getIsupload()
								.equals("0")) {
							showToastMsg("图片上传失败不能编辑");
						} else {
							if (isChecked) {
								chooseBt.setVisibility(View.VISIBLE);
								mselectlist.add(mImageDetailList.get(position));
							} else {
								mselectlist
										.remove(mImageDetailList.get(position));
								chooseBt.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-cancelled return for request 1208 is processed; the picked paths are read
		// from the static Bimp.tempSelectBitmap, not from the intent.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1208:// 直接在本地选择

				if (Bimp.tempSelectBitmap.size() > 0) {
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						ImageDetail mImageDetail = new ImageDetail();
						mImageDetail
								.setPhotoDir(Bimp.tempSelectBitmap.get(i).imagePath);
						// New entries start as "0" so hasUpLoadImage picks them in list order.
						mImageDetail.setIsupload("0");
						mImageDetailList.add(mImageDetail);
					}
				}
				if (AppManager.isNetworkConnected(mBaseContext)) {
					typeId = 1212;
					mAddPhotoAdapter.setPhoto_type(1212);
					setTitleRightView();
					uploadNextImage();
				} else {
					showToastMsg(getString(R.string.network_not_connected));
					// Without a network the new entries are marked failed ("3") at once and the
					// mode returns to browse.
					setUploadPictureFail();
				}
				// Clearing the shared list keeps these paths out of the next picker or gallery
				// hand-off; message 1 then shows the grid with the new entries.
				Bimp.tempSelectBitmap.clear();
				cameraHandler.sendEmptyMessage(1);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each call starts one UploadMyImage for the next pending entry. When no "0" entries remain,
	 * it returns to browse mode and reloads the list, so the uploaded photos come back as "4"
	 * entries with server ids.
	 */
	private void uploadNextImage() {
		if (hasUpLoadImage()) {
			if (AppManager.isNetworkConnected(mBaseContext)) {
				new UploadMyImage().execute(mImageDetailList.get(upLoadIndex).getPhotoDir());
			} else {
				showToastMsg(getString(R.string.network_not_connected));
				setUploadPictureFail();
			}
		} else {
			typeId = 1210;
			mAddPhotoAdapter.setPhoto_type(typeId);
			setTitleRightView();
			new GetPhotoTask().execute();
		}
	}

	/**
	 * Picks the first item still in state "0" and marks it "2" before returning, so the next call
	 * moves on to the following one. Items are uploaded one at a time: each successful
	 * UploadMyImage calls uploadNextImage again until none are left.
	 */
	private boolean hasUpLoadImage() {
		for (int i = 0; i < mImageDetailList.size(); i++) {
			if (mImageDetailList.get(i).getIsupload().equals("0")) {
				mImageDetailList.get(i).setIsupload("2");
				upLoadIndex = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any entry is neither a server photo ("4") nor a finished upload ("1"), i.e.
	 * pending, in flight or failed; an empty list gives false.
	 */
	private boolean hasInvalidImage() {
		for (int i = 0; i < mImageDetailList.size(); i++) {
			ImageDetail iDetail = mImageDetailList.get(i);
			if (!iDetail.getIsupload().equals("4")
					&& !iDetail.getIsupload().equals("1")) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Marks each such entry "3" and drops back to browse mode. Since hasUpLoadImage only looks for
	 * "0", one failure also stops the images still waiting in the batch.
	 */
	public void setUploadPictureFail() {
		for (int i = 0; i < mImageDetailList.size(); i++) {
			ImageDetail iDetail = mImageDetailList.get(i);
			if (!iDetail.getIsupload().equals("4")
					&& !iDetail.getIsupload().equals("1")) {
				iDetail.setIsupload("3");
				mAddPhotoAdapter.notifyDataSetChanged();
			}
		}
		typeId = 1210;
		mAddPhotoAdapter.setPhoto_type(typeId);
		setTitleRightView();
		mAddPhotoAdapter.notifyDataSetChanged();
	}

	/**
	 * Every message first hides any progress dialog; 1 shows the grid and sets the layout to state
	 * 2, 2 shows a load-error toast, 3 only refreshes the grid.
	 */
	final Handler cameraHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
			case 1:
				image_gridview.setVisibility(View.VISIBLE);
				mAddPhotoAdapter.notifyDataSetChanged();
				progressLayout.setProgress(2);
				break;
			case 2:
				showToastMsg("图片加载出错");
				break;
			case 3:
				image_gridview.setVisibility(View.VISIBLE);
				mAddPhotoAdapter.notifyDataSetChanged();
				break;
			}

		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches super, so the screen is left only through the explicit finish
		// in browse mode.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (typeId == 1210) {
				finish();
			} else if (typeId == 1211) {
				typeId = 1210;
				setTitleRightView();
				mAddPhotoAdapter.setPhoto_type(1210);
				mAddPhotoAdapter.notifyDataSetChanged();
			} else if (typeId == 1212) {
				showToastMsg("图片正在上传,请勿退出");
			}
			return false;

	    }else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	private class GetPhotoTask extends AsyncTask<String, Integer, String> {
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected String doInBackground(String... params) {
			
			try {
				List<NameValuePair> arguments= new ArrayList<NameValuePair>();
				// Sends the user id stored in preference slot 2 with type "1" and code
				// "userphoto"; any exception yields null, which onPostExecute treats as failure.
				arguments.add(new BasicNameValuePair("userId", SharedPreferencesKeeper.readInfomation(mBaseContext,2)));
				arguments.add(new BasicNameValuePair("type", "1"));
				arguments.add(new BasicNameValuePair("code", "userphoto"));
				return HttpUtil.doPostWithSign(HttpUrlConstants.URL_108, arguments, mBaseContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null result or the literal "0" counts as a failed request, and success also needs
			// JSON code "0". A data field reading "null" means no photos: the list is emptied and
			// state 2 is set directly, with no handler message.
			if (result != null && !result.equals("0")) {// 请求成功之后
				try {
					JSONObject object = new JSONObject((result));
					if (object.getString("code").equals("0")) {
						if (!object.getString("data").equals("null")) {
							JSONArray mList =  object.getJSONArray("data");
							// The server list replaces the local one wholesale, dropping leftover
							// pending or failed entries; each photo gets its id, large and small
							// URLs and state "4".
							mImageDetailList.clear();
							for (int i = 0; i < mList.length(); i++) {
								ImageDetail mImage = new ImageDetail();
								mImage.setPhotoId(mList.getJSONObject(i).getString("id"));
								mImage.setImgUrl(mList.getJSONObject(i).getString("photoMax"));
								mImage.setImgUrlMin(mList.getJSONObject(i).getString("photoMin"));
								mImage.setIsupload("4");
								mImageDetailList.add(mImage);
							}
							typeId = 1210;
							mAddPhotoAdapter.setPhoto_type(typeId);
							PersonalMeinActivity.this.setTitleRightView();
							upLoadImageConut = 0;
							imageurl.setLength(0);
							min_imageurl.setLength(0);
							// Message 1 makes the handler refresh the grid and set the layout to
							// state 2.
							cameraHandler.sendEmptyMessage(1);
							} else {
								mImageDetailList.clear();
								typeId = 1210;
								mAddPhotoAdapter.setPhoto_type(typeId);
								PersonalMeinActivity.this.setTitleRightView();
								upLoadImageConut = 0;
								imageurl.setLength(0);
								min_imageurl.setLength(0);
								progressLayout.setProgress(2);
							}
					}else {
						progressLayout.setProgress(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressLayout.setProgress(1);
				} catch (Exception e) {
					e.printStackTrace();
					progressLayout.setProgress(1);
				}
			} else {
				progressLayout.setProgress(1);
			}
		}
	}
	
	
	private class DeletePhotoTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(mBaseContext, "正在删除...");
		}
		@Override
		protected String doInBackground(String... params) {
			
			try {
				List<NameValuePair> arguments= new ArrayList<NameValuePair>();
				// delId carries the comma-joined photo ids built by the right-button handler.
				arguments.add(new BasicNameValuePair("delId", params[0]));
				return HttpUtil.doPostWithSign(HttpUrlConstants.URL_109, arguments, mBaseContext);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog();
			if (result != null && !result.equals("0")) {// 请求成功之后
				try {
					JSONObject object = new JSONObject((result));
					// On success the selection and list are cleared and a reload is started, and
					// GetPhotoTask resets the title button if that reload succeeds; a non-"0" code
					// shows no message.
					if (object.getString("code").equals("0")) {
						mselectlist.clear();
						mImageDetailList.clear();
						new GetPhotoTask().execute();
						typeId = 1210;
						mAddPhotoAdapter.setPhoto_type(typeId);
						mAddPhotoAdapter.notifyDataSetChanged();
						showToastMsg("图片删除成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToastMsg("图片删除失败");
			}
		}
	}
	private class UploadMyImage extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			
			try {
				// Multipart post with the same user fields as the list request, plus the local
				// image file under the "file" part.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", SharedPreferencesKeeper.readInfomation(mBaseContext,2));
				map.put("type","1");
				map.put("code","userphoto");
				Map<String, File> files = new HashMap<String, File>();
				files.put("file", new File(params[0]));
				return HttpUtil.doPostWithFile(mBaseContext, HttpUrlConstants.URL_14, map, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Success marks the entry at upLoadIndex "1" and chains to the next pending image; a
			// null result, a non-"0" code or bad JSON ends the batch through setUploadPictureFail.
			if (result != null) {// 请求成功之后
				try {
					if (new JSONObject(result).getString("code").equals("0")) {
						mImageDetailList.get(upLoadIndex).setIsupload("1");
						upLoadImageConut++;
						mAddPhotoAdapter.notifyDataSetChanged();
						uploadNextImage();
					} else {
						setUploadPictureFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setUploadPictureFail();
				}
			} else {
				setUploadPictureFail();
			}
		}
	}
}
