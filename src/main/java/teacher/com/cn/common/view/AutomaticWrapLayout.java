/*
 * Arranges the visible children left to right with a 6dp gap between them and starts a new row
 * when the next child would cross the right padding edge. onMeasure and onLayout run the same
 * wrapping walk, so children are placed where the measured size expects them. Layout reuses each
 * child's measured width and height and does not measure again, so it relies on onMeasure having
 * run first. GONE children take no space and add no gap.
 */
package teacher.com.cn.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局：子视图从左到右排列，一行放不下就换到下一行。
 */
public class AutomaticWrapLayout extends ViewGroup {

	/** 子视图之间的横向、纵向间距 */
	private int spacing;

	public AutomaticWrapLayout(Context context) {
		super(context);
		init();
	}

	public AutomaticWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no right edge, so wrapping is turned off and every
		// child stays on one row.
		boolean unlimited = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int maxRight = widthSize - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A child that is first in its row (x still at the left padding) is placed even if it
			// is wider than the row, so an oversized child never leaves an empty row above it.
			// Example: maxRight 300, x 250, w 60 gives 310 > 300, so it wraps.
			if (!unlimited && x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += w;
			// usedWidth is taken before the gap is added, so the trailing gap after the last child
			// is not counted in the width.
			usedWidth = Math.max(usedWidth, x);
			x += spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		int width = unlimited ? usedWidth + getPaddingRight()
				: resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec);
		// The height is the top of the last row plus that row's tallest child, with no spacing
		// below it.
		int height = resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Same wrap rule as onMeasure, checked against the width actually given (r - l), with
			// no unlimited case.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
