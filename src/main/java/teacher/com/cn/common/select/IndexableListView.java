/*
 * Draws the adapter's section labels in a strip along the right edge and turns touches in that
 * strip into jumps to the touched section. getSections unwraps a header wrapper to find the
 * SectionIndexer and returns null when the strip is off or empty, and draw and both touch handlers
 * stay inactive on that null. A touch that starts in the strip is taken from the rows and tracked
 * by isIndexing until it ends.
 */
package teacher.com.cn.common.select;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 带索引条的列表：setFastScrollEnabled(true) 后，若适配器实现了 SectionIndexer，
 * 右侧竖排显示各分组名，按住索引条上的分组名就跳到该分组的第一行。
 */
public class IndexableListView extends ListView {

	private boolean indexEnabled;
	private boolean isIndexing;
	private Paint indexPaint;
	private int indexWidth;

	public IndexableListView(Context context) {
		super(context);
		init();
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		indexWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indexPaint.setColor(Color.DKGRAY);
		indexPaint.setTextAlign(Paint.Align.CENTER);
		indexPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/** 打开或关闭右侧索引条 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// super is not called, so the platform fast-scroll thumb stays off; the flag only toggles
		// this view's strip, and invalidate redraws it.
		indexEnabled = enabled;
		invalidate();
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		SectionIndexer indexer = getIndexer();
		if (!indexEnabled || indexer == null) {
			return null;
		}
		Object[] sections = indexer.getSections();
		return sections == null || sections.length == 0 ? null : sections;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Object[] sections = getSections();
		if (sections == null) {
			return;
		}
		float unit = (float) getHeight() / sections.length;
		float x = getWidth() - indexWidth / 2f;
		Paint.FontMetrics fm = indexPaint.getFontMetrics();
		for (int i = 0; i < sections.length; i++) {
			// Each label is centred in an equal slot: height 600 with 20 labels gives 30px slots
			// centred at 30i+15, and subtracting half of ascent plus descent centres the glyphs on
			// that line.
			float y = unit * i + unit / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(String.valueOf(sections[i]), x, y, indexPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming the down event here keeps rows from taking a touch in the strip, so the whole
		// gesture reaches onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getSections() != null
				&& ev.getX() >= getWidth() - indexWidth) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		if (sections != null) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - indexWidth) {
				isIndexing = true;
			}
			if (isIndexing) {
				// y 95 on a 600px list with 20 sections gives section 3; the clamp keeps drags
				// above or below the list on the first or last section.
				int section = (int) (ev.getY() / getHeight() * sections.length);
				section = Math.max(0, Math.min(sections.length - 1, section));
				// Section positions count adapter rows only, so the header count is added.
				setSelection(getIndexer().getPositionForSection(section) + getHeaderViewsCount());
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					isIndexing = false;
				}
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
