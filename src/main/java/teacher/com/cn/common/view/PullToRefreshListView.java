/*
 * A ListView whose header row at position 0 holds a column that grows from height 0 to show
 * pull-to-refresh tips. A start point is recorded only when firstItemIndex is 0, that is, when the
 * header row is the first visible item. Moves turn into half-distance header heights, and a
 * release past 60dp enters REFRESHING and calls the listener until onRefreshComplete collapses the
 * header. Every event is still passed to ListView, so the list scrolls as usual during a pull.
 */
package teacher.com.cn.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表：第 0 行是刷新头，数据从 position 1 开始。
 * 列表在顶部时向下拉过刷新头的高度再松手，就回调 OnRefreshListener.onRefresh()，
 * 刷新结束后由调用方调用 onRefreshComplete(String) 收起刷新头。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Private codes of its own, with the same values as PullDownElasticImpl's.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与刷新头拉开高度之比 */
	private static final int RATIO = 2;

	private LinearLayout headContent;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	private int refreshHeight;

	private int state = DONE;
	/**
	 * True once a start Y has been recorded for the current gesture. It is reset on every UP or
	 * CANCEL.
	 */
	private boolean isRecorded;
	private float startY;
	/**
	 * Starts at 0, so pulls work before any scroll callback arrives.
	 */
	private int firstItemIndex;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		headContent = new LinearLayout(context);
		headContent.setOrientation(LinearLayout.VERTICAL);
		headContent.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(GONE);
		tipsTextView = new TextView(context);
		tipsTextView.setText("下拉刷新");
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setVisibility(GONE);
		headContent.addView(progressBar);
		headContent.addView(tipsTextView);
		headContent.addView(lastUpdatedTextView);

		FrameLayout headView = new FrameLayout(context);
		// Views added as list rows need AbsListView.LayoutParams.
		headView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Height 0 with bottom gravity hides the tips until a pull grows them upward.
		headView.addView(headContent, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,
				Gravity.BOTTOM));
		// Passing false makes the header row unselectable. Being a header, it shifts the data rows
		// to start at position 1.
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 由所在界面的 OnScrollListener 转发，记录第一个可见项 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	/** 由所在界面的 OnScrollListener 转发 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		firstItemIndex = view.getFirstVisiblePosition();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that starts lower in the list records nothing.
			if (firstItemIndex == 0) {
				isRecorded = true;
				startY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches the top partway through a drag, recording starts there, so the
			// pull distance is measured from that point and not from the first touch.
			if (!isRecorded && firstItemIndex == 0) {
				isRecorded = true;
				startY = event.getY();
			}
			if (isRecorded && state != REFRESHING) {
				pull(event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release during a refresh leaves the header open.
			if (isRecorded && state != REFRESHING) {
				pull(event.getY());
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else {
					setState(DONE);
				}
			}
			isRecorded = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	/** 按手指位置拉开刷新头 */
	private void pull(float y) {
		// Example: a 150px drag gives distance 75. With refreshHeight 60, 75 >= 60 shows "松开刷新"
		// and the header is 75px tall.
		int distance = (int) ((y - startY) / RATIO);
		if (distance <= 0) {
			setState(DONE);
			return;
		}
		setState(distance >= refreshHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
		setHeadHeight(distance);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case DONE:
			progressBar.setVisibility(GONE);
			tipsTextView.setText("下拉刷新");
			// DONE collapses the header. The pull states below leave the height for pull() to set
			// after them.
			setHeadHeight(0);
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(GONE);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(GONE);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			progressBar.setVisibility(VISIBLE);
			tipsTextView.setText("正在刷新...");
			// REFRESHING holds the header at exactly refreshHeight while the caller works.
			setHeadHeight(refreshHeight);
			break;
		}
	}

	private void setHeadHeight(int height) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) headContent.getLayoutParams();
		lp.height = height;
		headContent.setLayoutParams(lp);
	}

	/** 刷新完成：显示更新时间并收起刷新头 */
	public void onRefreshComplete(String lastUpdated) {
		// The caller supplies the text, and it stays visible on later pulls.
		lastUpdatedTextView.setText(lastUpdated);
		lastUpdatedTextView.setVisibility(VISIBLE);
		setState(DONE);
	}
}
