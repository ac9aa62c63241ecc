/*
 * Builds an emoji keyboard for one EditText: initFacePage takes the face map from the application
 * object, splits its keys into pages of WuerbaApplication.NUM, and gives each page a GridView
 * whose cells insert a key or, in one extra cell, delete. An inserted key stays as text in the
 * field but is covered by an ImageSpan, so the field shows the picture. faceMap and keys are
 * filled by initFacePage, which must run before any cell is tapped.
 */
package teacher.com.cn.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import teacher.com.cn.R;
import teacher.com.cn.WuerbaApplication;
import teacher.com.cn.common.view.CirclePageIndicator;

/**
 * 表情面板：把 WuerbaApplication 的表情表分页放进 ViewPager，每页一个 GridView，
 * 每页 WuerbaApplication.NUM 个表情，最后一格是删除键。
 * 点表情在输入框光标处插入它的键（如 ":smile:"，显示为表情图片）；
 * 点删除键删掉光标前的一个表情键或一个字符。
 */
public class FacePageUtil {

	private Context context;
	private ViewPager viewPager;
	private CirclePageIndicator indicator;
	private EditText editText;
	private Map<String, Integer> faceMap;
	/**
	 * Page grids hold subList views of this list, so its size must not change after pages are
	 * built.
	 */
	private List<String> keys = new ArrayList<String>();

	/** emojLayout 是放表情面板的布局，由调用方显示或隐藏 */
	public FacePageUtil(Context context, RelativeLayout emojLayout, ViewPager viewPager,
			CirclePageIndicator indicator, EditText editText) {
		this.context = context;
		this.viewPager = viewPager;
		this.indicator = indicator;
		this.editText = editText;
	}

	/** 生成表情页并绑定指示器 */
	public void initFacePage() {
		faceMap = WuerbaApplication.getInstance().getFaceMap();
		if (faceMap != null) {
			// Key order, and so which emoji land on which page, follows the map's iteration order.
			keys.addAll(faceMap.keySet());
		}
		List<View> pages = new ArrayList<View>();
		// Ceiling division: 45 keys with NUM 20 gives (45+19)/20 = 3 pages of 20, 20 and 5; a null
		// map gives 0 pages.
		int pageCount = (keys.size() + WuerbaApplication.NUM - 1) / WuerbaApplication.NUM;
		for (int i = 0; i < pageCount; i++) {
			pages.add(getGridView(i));
		}
		viewPager.setAdapter(new FacePagerAdapter(pages));
		indicator.setViewPager(viewPager);
	}

	private View getGridView(int page) {
		GridView gridView = (GridView) View.inflate(context, R.layout.expression_gridview, null);
		int start = page * WuerbaApplication.NUM;
		final List<String> pageKeys = keys.subList(start, Math.min(start + WuerbaApplication.NUM, keys.size()));
		gridView.setAdapter(new FaceAdapter(pageKeys));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell just past the page's keys is the delete key added by
				// FaceAdapter.getCount; on a short last page it sits right after the last emoji,
				// not at the grid's end.
				if (position == pageKeys.size()) {
					deleteFace();
				} else {
					insertFace(pageKeys.get(position));
				}
			}
		});
		return gridView;
	}

	/** 在光标处插入表情键，显示为表情图片 */
	private void insertFace(String key) {
		Drawable drawable = context.getResources().getDrawable(faceMap.get(key));
		// Sized from the field's text, e.g. 40px text gives a 48px square.
		int size = (int) (editText.getTextSize() * 1.2f);
		drawable.setBounds(0, 0, size, size);
		SpannableString span = new SpannableString(key);
		span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, key.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Editable text = editText.getText();
		int index = editText.getSelectionStart();
		// getSelectionStart is -1 when the field has no cursor, so the emoji is appended.
		if (index < 0) {
			index = text.length();
		}
		text.insert(index, span);
	}

	/** 删掉光标前的一个表情键或一个字符 */
	private void deleteFace() {
		Editable text = editText.getText();
		int end = editText.getSelectionStart();
		if (end < 0) {
			end = text.length();
		}
		if (end == 0) {
			return;
		}
		String before = text.subSequence(0, end).toString();
		// Removes a whole key only when it ends at the cursor and begins at the nearest earlier
		// ':': if ":ab:" is a key and the text is "x:ab:" with the cursor at 5, lastIndexOf gives
		// 1 and chars 1 to 5 go. end >= 2 keeps the search start at 0 or more.
		if (before.endsWith(":") && end >= 2) {
			int start = before.lastIndexOf(':', end - 2);
			if (start >= 0 && faceMap.containsKey(before.substring(start))) {
				text.delete(start, end);
				return;
			}
		}
		// Otherwise one char goes, including a ':' that closes no key.
		text.delete(end - 1, end);
	}

	/** 一页表情：表情图片，最后一格是删除键 */
	private class FaceAdapter extends BaseAdapter {

		private List<String> pageKeys;

		FaceAdapter(List<String> pageKeys) {
			this.pageKeys = pageKeys;
		}

		@Override
		public int getCount() {
			return pageKeys.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < pageKeys.size() ? pageKeys.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.row_expression, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
			if (position < pageKeys.size()) {
				imageView.setImageResource(faceMap.get(pageKeys.get(position)));
			} else {
				imageView.setImageResource(android.R.drawable.ic_input_delete);
			}
			return convertView;
		}
	}

	/**
	 * All pages are built up front; instantiateItem attaches the stored view and returns it as its
	 * own key, so isViewFromObject compares by identity and destroyItem only detaches it.
	 */
	private static class FacePagerAdapter extends PagerAdapter {

		private List<View> pages;

		FacePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
