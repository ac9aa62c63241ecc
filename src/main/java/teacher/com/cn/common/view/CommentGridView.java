/*
 * Makes the grid report the full height of all its rows, so it can sit inside a list item and have
 * its parent handle the scrolling.
 */
package teacher.com.cn.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表项里的 GridView：按全部内容的高度展开，不自己滚动。
 */
public class CommentGridView extends GridView {

	public CommentGridView(Context context) {
		super(context);
	}

	public CommentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits, and
		// AT_MOST lets GridView size itself to all of its content.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
