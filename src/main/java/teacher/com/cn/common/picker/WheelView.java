/*
 * Draws the adapter's items with the current item on the middle row and the label appended to it.
 * The current item follows the finger by whole rows with no fling or animation. currentItem
 * changes during the drag, and offset keeps the pixel remainder so the text moves smoothly, then
 * resets to zero on release. Listeners hear about a drag once when it starts and once when it
 * ends, and a plain tap notifies neither.
 */
package teacher.com.cn.common.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示 WheelAdapter 的各项，中间一行为当前项，当前项后面显示标签（如“年”）。
 * 上下拖动换当前项；开始拖动时回调 onScrollingStarted，松手时回调 onScrollingFinished。
 * 循环模式下滚过首尾会接到另一端。
 */
public class WheelView extends View {

	/** 显示的行数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private String label;
	private boolean isCyclic;
	private int currentItem;
	/**
	 * downItem and downY record the item and the finger height at ACTION_DOWN. Each move is
	 * measured from them rather than from the previous event.
	 */
	private int downItem;
	private float downY;
	/**
	 * Pixel shift of all rows left over after whole-row steps, added when drawing.
	 */
	private float offset;
	private boolean isScrolling;
	private int itemHeight;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Rows are 36dp high, converted to pixels once.
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
				getResources().getDisplayMetrics());
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics());
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextSize(textSize);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter always starts at the first item with no pending offset.
		currentItem = 0;
		offset = 0;
		invalidate();
	}

	/** 当前项后面显示的标签 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** 设置当前项；没有数据时不变 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps into range. For example, with 12 items, -1 becomes 11 and 13 becomes 1. When
			// the wheel is not cyclic, an out-of-range index is ignored.
			index = ((index % count) + count) % count;
		}
		currentItem = index;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows of height unless the parent's spec constrains it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data the view consumes touches but does nothing.
		if (getCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = currentItem;
			break;
		case MotionEvent.ACTION_MOVE:
			// The start is reported on the first MOVE rather than on DOWN, which is why a tap
			// notifies nobody.
			if (!isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			moveTo(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Takes the final position from the release point, then clears offset so the rows snap
			// onto their slots.
			moveTo(event.getY());
			offset = 0;
			invalidate();
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	/** 按拖动距离算出当前项 */
	private void moveTo(float y) {
		int count = getCount();
		float dy = y - downY;
		// Example with rows of 100px: dy of -130 gives a step of -1, so the next item becomes
		// current, and offset is -30. Dragging up advances through the list.
		int steps = Math.round(dy / itemHeight);
		int index = downItem - steps;
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
			// When clamped, steps is recomputed, so the offset can grow past one row at either
			// end. The text then keeps following the finger until release.
			steps = downItem - index;
		}
		offset = dy - steps * itemHeight;
		currentItem = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		// half is 3, so seven rows from -3 to 3 are drawn. This is one more than the visible five
		// on each side, so rows sliding in during a drag are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			Paint paint = i == 0 ? valuePaint : itemPaint;
			if (i == 0 && label != null) {
				text = text + label;
			}
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting the midpoint of ascent and descent (ascent is negative) centres the text
			// vertically on its row.
			float y = centerY + i * itemHeight + offset - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(text, centerX, y, paint);
		}
	}
}
