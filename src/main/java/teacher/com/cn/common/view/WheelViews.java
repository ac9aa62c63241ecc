/*
 * Draws ItemEntity names in 40dp rows, with the selected row centred between two lines and its
 * neighbours above and below. The selection comes from the total drag since touch-down: each
 * unitHeight moved shifts it by one, clamped to the list, and offset carries the remainder so the
 * rows follow the finger. selecting fires only when the selection changes during a move. endSelect
 * fires on every release, even if nothing changed. The default height is five rows.
 */
package teacher.com.cn.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import teacher.com.cn.user.entity.ItemEntity;

/**
 * 滚轮选择器：竖直显示 ItemEntity 的名字，中间一行为选中项。
 * 上下拖动换选中项：拖动中回调 selecting，松手时回调 endSelect（参数为选中下标和名字）。
 */
public class WheelViews extends View {

	/** 选择监听 */
	public interface OnSelectListener {
		void selecting(int id, String text);

		void endSelect(int id, String text);
	}

	/** 显示的行数 */
	private static final int ITEM_NUMBER = 5;

	private ArrayList<ItemEntity> itemList = new ArrayList<ItemEntity>();
	/**
	 * Index into itemList. It stays 0 for an empty list, and the getters then return "".
	 */
	private int selected;
	/**
	 * The selection at touch-down, which moveTo measures from.
	 */
	private int downSelected;
	private float downY;
	/**
	 * Pixel shift of the rows from their resting place. It is 0 when idle.
	 */
	private float offset;
	private int unitHeight;
	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private OnSelectListener onSelectListener;

	public WheelViews(Context context) {
		super(context);
		init();
	}

	public WheelViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		unitHeight = dip(40);
		normalPaint.setColor(Color.GRAY);
		normalPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics()));
		normalPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setColor(Color.BLACK);
		selectedPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(dip(1));
	}

	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** 设置数据，选中第一项 */
	public void setData(ArrayList<ItemEntity> data) {
		// Keeps the caller's list reference, so later changes to that list show up on the next
		// draw.
		itemList = data;
		selected = 0;
		offset = 0;
		invalidate();
	}

	/** 选中下标为 index 的项 */
	public void setDefault(int index) {
		// An index out of range is ignored and the selection stays as it was.
		if (index < 0 || index >= itemList.size()) {
			return;
		}
		selected = index;
		offset = 0;
		invalidate();
	}

	public String getSelectedText() {
		return itemList.isEmpty() ? "" : itemList.get(selected).getName();
	}

	public String getSelectedId() {
		return itemList.isEmpty() ? "" : itemList.get(selected).getId();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width comes from the spec. The height asks for five rows unless the spec limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(unitHeight * ITEM_NUMBER, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemList.isEmpty()) {
			// Events are still consumed when the list is empty, so the gesture is not passed on.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downSelected = selected;
			break;
		case MotionEvent.ACTION_MOVE:
			if (moveTo(event.getY()) && onSelectListener != null) {
				onSelectListener.selecting(selected, getSelectedText());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moveTo(event.getY());
			// After the final position is applied, offset is cleared so the rows snap into place.
			offset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, getSelectedText());
			}
			break;
		}
		return true;
	}

	/** 按拖动距离算出选中项，选中项变了返回 true */
	private boolean moveTo(float y) {
		float dy = y - downY;
		// Example: unitHeight 40, downSelected 3 and a drag down of 50 give round(1.25) = 1, so
		// index 2 and offset 50 - 1*40 = 10. Dragging down moves toward earlier items.
		int index = downSelected - Math.round(dy / unitHeight);
		// Once the selection is clamped, offset keeps growing, so the rows still follow the finger
		// past either end. Example: downSelected 0 and a drag of 50 clamp -1 to 0 with offset 50.
		index = Math.max(0, Math.min(itemList.size() - 1, index));
		offset = dy - (downSelected - index) * unitHeight;
		invalidate();
		if (index != selected) {
			selected = index;
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - unitHeight / 2f, getWidth(), centerY - unitHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + unitHeight / 2f, getWidth(), centerY + unitHeight / 2f, linePaint);
		// half is 3, so 7 rows are drawn, one past each side of the 5 visible ones, so rows
		// sliding in during a drag are already there.
		int half = ITEM_NUMBER / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = selected + i;
			if (index < 0 || index >= itemList.size()) {
				continue;
			}
			Paint paint = i == 0 ? selectedPaint : normalPaint;
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting (ascent + descent) / 2 puts the text's vertical centre on the row
			// centre.
			float y = centerY + i * unitHeight + offset - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(itemList.get(index).getName(), centerX, y, paint);
		}
	}
}
