/*
 * Pages through the images in the shared Bimp.tempSelectBitmap list, starting at the image named
 * by the "position" extra. That extra is a one-based string, so it is parsed and decremented
 * before use. The "n / total" caption is set at start and again on each page change. On destroy
 * the shared list is emptied, so callers must refill it before each launch.
 */
package teacher.com.cn.photo.tool;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import teacher.com.cn.BaseActivity;
import teacher.com.cn.R;
import teacher.com.cn.common.util.ImageUtils;

/**
 * 逐张查看 Bimp.tempSelectBitmap 里的本地图片，从 position（从 1 数起）那张开始
 */
public class BendiGalleryActivity extends BaseActivity {
	private ViewPager gallery01;
	private TextView show_img_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_bendi_gallery);
		gallery01 = (ViewPager) findViewById(R.id.gallery01);
		show_img_text = (TextView) findViewById(R.id.show_img_text);
		// The extra must be present and numeric; for example, "3" becomes index 2.
		int position = Integer.parseInt(getIntent().getStringExtra("position")) - 1;
		gallery01.setAdapter(new GalleryAdapter());
		gallery01.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		gallery01.setCurrentItem(position);
		// When the start index is 0 the pager is already on that page and no page-change callback
		// fires, so the caption is set directly.
		showIndex(position);
	}

	private void showIndex(int position) {
		show_img_text.setText((position + 1) + " / " + Bimp.tempSelectBitmap.size());
	}

	@Override
	protected void onDestroy() {
		// 打开前调用方往列表里追加了图片，看完清空，下次重新追加
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}

	class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(BendiGalleryActivity.this);
			ImageUtils.setImageFast("file://" + Bimp.tempSelectBitmap.get(position).imagePath, imageView,
					R.drawable.banner);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page view is created fresh in instantiateItem, so removing it from the
			// container is all the cleanup needed.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
