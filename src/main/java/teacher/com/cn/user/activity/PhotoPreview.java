/*
 * Shows a swipeable full-screen gallery of image paths passed in the Intent, in one of three modes
 * that decide whether a save button, a delete button or neither appears. The inner PhotoAdapter
 * and the activity share one list object, so deletions in the activity show up in the pager after
 * the adapter is set again. Each page first looks for a bitmap in the application's temporary
 * photo cache and otherwise loads it through ImageLoader, which stores the result back in that
 * cache. On back, the activity returns the indices it deleted as a comma-separated "posStr" extra,
 * and on destroy it evicts its paths from the cache.
 */
package teacher.com.cn.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.util.PhotoUtil;
import teacher.com.cn.common.util.ToastDialog;

public class PhotoPreview extends Activity implements View.OnClickListener {
	private Button backBtn, saveBtn, deleteBtn;
	private TextView pageTopTv;
	private ViewPager pager;
	private PhotoAdapter pageAdapter;
	private int type, pos;
	private List<String> pathList;
	/**
	 * Comma-separated pager indices deleted so far, in deletion order; each index refers to the
	 * list as it stood at that moment, so deleting page 2 and then page 0 yields "2,0".
	 */
	private String deletePos = "";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ProgressBar photoPrg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview);

		init();
	}

	@Override
	protected void onDestroy() {
		clearData();
		super.onDestroy();
	}

	private void init() {
		initImageLoader();
		pager = (ViewPager) findViewById(R.id.pager);
		pageTopTv = (TextView) findViewById(R.id.activity_title);
		backBtn = (Button) findViewById(R.id.top_bar_back_btn);
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		saveBtn = (Button) findViewById(R.id.save_photo);

		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

		try {
			// A missing "type" gives -1, which matches no case in showPhoto or instantiateItem, so
			// the buttons keep their layout visibility and pages load nothing.
			type = getIntent().getIntExtra("type", -1);
			pos = getIntent().getIntExtra("pos", 0);
			pathList = getIntent().getStringArrayListExtra("pathList");
		} catch (Exception e) {
		}

		// With a null or empty list no adapter is attached, so the pager stays empty and the title
		// is never set.
		if (pathList != null && pathList.size() >= 1) {
			pageAdapter = new PhotoAdapter(PhotoPreview.this, pager, pathList);
			pager.setAdapter(pageAdapter);
			pager.setCurrentItem(pos);
			showPhoto(type);
		}
	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Runs on every onCreate against the shared singleton; display options show the same
		// placeholder while loading, on failure and for an empty URI, and cache downloads on disk.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.photo_txt_default_big)
				.showImageOnFail(R.drawable.photo_txt_default_big)
				.showImageOnLoading(R.drawable.photo_txt_default_big)
				.cacheOnDisk(true).build();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_bar_back_btn:
			// Mirrors onBackPressed so the caller gets the deleted indices whichever way the
			// screen is left.
			Intent intent = new Intent();
			intent.putExtra("posStr", deletePos);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.delete_btn:
			deletePhoto();
			break;
		case R.id.save_photo:
			savePhoto();
			break;
		}
	}

	/**
	 * 设置返回方法
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("posStr", deletePos);
		setResult(Activity.RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * 对应不同的模式显示按钮
	 * 
	 * @param type
	 */
	private void showPhoto(int type) {
		switch (type) {
		case 0:// 浏览模式 显示保存按钮
			saveBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.GONE);
			// The title is 1-based; opening at pos 2 of 5 paths shows "3 / 5".
			pageTopTv.setText((pos + 1) + " / " + pathList.size());
			break;
		case 1:// 查看模式 显示删除按钮
			saveBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
			pageTopTv.setText((pos + 1) + " / " + pathList.size());
			break;
		case 2:// 查看模式 不显示按钮
			saveBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			pageTopTv.setText((pos + 1) + " / " + pathList.size());
			break;
		}
	}

	/**
	 * 保存图片的方法
	 */
	private void savePhoto() {
		Bitmap bmp = null;
		try {
			bmp = WuerbaApplication.getInstance().getTempCachedPhoto((pathList.get(pager.getCurrentItem()).startsWith("http://") || pathList.get(pager.getCurrentItem()).startsWith("https://") ? "" : "file://")
					+ pathList.get(pager.getCurrentItem()));
		} catch (Exception e) {
		}
		if (bmp == null) {
			ToastDialog.showToast(this, getString(R.string.photo_save_fail));
		} else {
			String savePath = Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera/";
			// The file name comes from the bitmap's hash code; if that file already exists, the
			// save is reported as successful without writing again.
			String saveName = bmp.hashCode() + ".jpg";
			File file = new File(savePath + saveName);
			boolean savedFlag = true;
			if (!file.exists())
				savedFlag = PhotoUtil.savePhotoToLocal(bmp, savePath, saveName);

			if (savedFlag) {
				ToastDialog.showToast(this,
						getString(R.string.photo_saved_to) + "/DCIM/Camera/"
								+ getString(R.string.document));
			} else {
				ToastDialog.showToast(this, getString(R.string.photo_save_fail));
			}
		}
	}

	private void deletePhoto() {
		int size = pathList.size();
		int crtPage = pager.getCurrentItem();
		// The first index is appended without a comma and later ones with a leading comma.
		if ("".equals(deletePos))
			deletePos += crtPage;
		else
			deletePos += "," + crtPage;
		try {
			pathList.remove(crtPage);
			// Setting the same adapter again makes the pager rebuild its pages from the shortened
			// shared list.
			pager.setAdapter(pageAdapter);
		} catch (Exception e) {
		}

		// Uses the size captured before removal minus one; after deleting the last of 3 photos the
		// title reads "n / 2".
		pageTopTv.setText(pager.getCurrentItem() + 1 + " / " + (size - 1));
		// Removing the only photo ends the screen at once and returns the indices, since no page
		// is left to show.
		if (size == 1) {
			Intent intent = new Intent();
			intent.putExtra("posStr", deletePos);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 通过imageloader 异步加载图片
	 * 
	 * @param path
	 * @param img
	 * @param view
	 */
	private void displayImg(String path, ImageView img, ProgressBar view) {
		Bitmap bmp = null;
		final ProgressBar progressBar = view;
		try {
			// Looks in the application-wide temporary cache first; a hit that is not recycled is
			// shown directly, with no loader call and no progress bar.
			bmp = WuerbaApplication.getInstance().getTempCachedPhoto(path);
		} catch (Exception e1) {
		}
		try {
			if (bmp == null || bmp.isRecycled()) {
				// The progress bar is shown when loading starts and hidden on completion, failure
				// or cancellation; a finished bitmap is stored under the URI it was requested
				// with.
				imageLoader.displayImage(path, img, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								progressBar.setVisibility(View.VISIBLE);

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								progressBar.setVisibility(View.INVISIBLE);

							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								try {
									progressBar.setVisibility(View.INVISIBLE);
									WuerbaApplication.getInstance()
											.putPhotoToTempCache(arg0, arg2);
								} catch (Exception e) {
								}

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
								progressBar.setVisibility(View.INVISIBLE);
							}
						}, new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String arg0,
									View arg1, int arg2, int arg3) {

							}
						});
			} else {
				img.setImageBitmap(bmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void clearData() {
		if (pathList != null) {
			int size = pathList.size();
			for (int i = 0; i < size; i++) {
				try {
					// Evicts each raw path from the temporary cache and stops at the first
					// exception; the list is cleared even then.
					WuerbaApplication.getInstance().clearTempPhotoCache(
							pathList.get(i));
				} catch (Exception e) {
					L.e(e.toString());
					break;
				}
			}
			// This list object is also the adapter's list, so the adapter's count drops to zero.
			pathList.clear();
			pathList = null;
		}
	}

	public class PhotoAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		private List<String> pathList;
		private Context context;
		private ViewPager pager;
		private ViewGroup mainContainer;

		/**
		 * Registers itself as the pager's page-change listener so that page swipes update the
		 * title.
		 */
		public PhotoAdapter(Context _context, ViewPager _pager, List<String> _list) {
			pathList = _list;
			context = _context;
			pager = _pager;
			pager.setOnPageChangeListener(this);
		}

		/**
		 * 返回显示图片的个数
		 */
		@Override
		public int getCount() {
			return pathList.size();
		}

		/**
		 * 判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可。
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			try {
				View view = (View) obj;
				ImageView img = (ImageView) view.findViewById(R.id.photo_img);
				// Cancels any pending load for this page's ImageView before its view is removed,
				// so a late result does not land in a recycled view.
				imageLoader.cancelDisplayTask(img);
				container.removeView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 载入图片进来
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Returns null when the container is null; otherwise the inflated page is added to the
			// container and is itself the key that isViewFromObject compares.
			if (container != null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.photo_view_layout, null);
				ImageView img = (ImageView) view.findViewById(R.id.photo_img);
				ProgressBar prg = (ProgressBar) view
						.findViewById(R.id.photo_prg);
				switch (type) {
				case 0: // 查看模式从图片缓存中拿
					String url = pathList.get(position);
					url = url != null && !url.startsWith("http://") && !url.startsWith("https://") ? "file://" + url : url;
					displayImg(url, img, prg);
					break;
				case 1:
				case 2:
					displayImg("file://" + pathList.get(position), img, prg);
					break;
				}
				container.addView(view);
			}
			return view;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Reads the shared list's current size, so the total reflects deletions.
			pageTopTv.setText((position + 1) + " / " + pathList.size());
		}

	}
}
