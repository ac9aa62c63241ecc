/*
 * Draws one dot per page of the bound ViewPager's adapter, centred horizontally, and fills the dot
 * of currentPage dark while the others stay light gray. The dot count is 0 until setViewPager is
 * called on a pager that has an adapter, and then nothing is drawn. Page selection events move the
 * filled dot. Dots have a 3dp radius and are spaced one diameter apart.
 */
package teacher.com.cn.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页的圆点填充为深色。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewPager viewPager;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		pagePaint.setColor(Color.LTGRAY);
		fillPaint.setColor(Color.DKGRAY);
	}

	/** 绑定 ViewPager（它的 OnPageChangeListener 由指示器占用） */
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// setOnPageChangeListener replaces whatever listener the pager already had.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		// The dot count sets the measured width, so a new layout pass is needed as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	private int getCount() {
		// A missing pager or a missing adapter both count as zero pages.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The width is count diameters plus count - 1 diameter-wide gaps, plus 1 to make up for
		// the int cast; for radius 3px and 3 pages that is 18 + 12 + 1 = 31 plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * 2 * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Each step is one diameter for the dot plus one diameter for the gap.
		float step = 4 * radius;
		float total = count * 2 * radius + (count - 1) * 2 * radius;
		// left centres the whole row of dots inside the padded area, so any extra width is split
		// evenly on both sides.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + radius + i * step;
			canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : pagePaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
