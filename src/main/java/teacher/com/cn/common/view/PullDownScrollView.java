/*
 * A vertical LinearLayout that puts the header above a ScrollView and turns a downward drag at the
 * scroll top into a header pull. onInterceptTouchEvent takes over the gesture once the finger
 * moves down past the touch slop while the content is at the top and no refresh is running.
 * onTouchEvent then maps half the finger distance to the header height and state. A release at or
 * past the header height enters REFRESHING and calls the listener, and finishRefresh brings the
 * state back to DONE. Until setPullDownElastic is called, both handlers pass events through.
 */
package teacher.com.cn.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 可下拉刷新的滚动容器：竖直排列的下拉头（PullDownElasticImpl）和一个 ScrollView。
 * 布局里的子视图若不是单个 ScrollView，会被放进一个 ScrollView 里。
 * 内容滚到顶部时向下拉过下拉头的高度再松手，就回调 RefreshListener.onRefresh，
 * 刷新结束后调用 finishRefresh() 收起下拉头。
 */
public class PullDownScrollView extends LinearLayout {

	/** 下拉刷新监听 */
	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	/** 手指移动距离与下拉头拉开高度之比 */
	private static final int RATIO = 2;

	private RefreshListener refreshListener;
	private PullDownElasticImpl elastic;
	private ScrollView scrollView;
	/**
	 * Mirrors the header's state. REFRESHING blocks new pulls until finishRefresh.
	 */
	private int state = PullDownElasticImpl.DONE;
	private float startY;
	/**
	 * Movements below this distance stay with the scroll view, so taps and tiny jitters are not
	 * taken as pulls.
	 */
	private int touchSlop;

	public PullDownScrollView(Context context) {
		super(context);
		init(context);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A single ScrollView child is used as it is, without wrapping.
		if (getChildCount() == 1 && getChildAt(0) instanceof ScrollView) {
			scrollView = (ScrollView) getChildAt(0);
			return;
		}
		LinearLayout inner = new LinearLayout(getContext());
		inner.setOrientation(VERTICAL);
		// The child is always taken from index 0 because each removal shifts the rest down, so the
		// original order is kept inside inner.
		while (getChildCount() > 0) {
			View child = getChildAt(0);
			removeViewAt(0);
			inner.addView(child);
		}
		scrollView = new ScrollView(getContext());
		scrollView.addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 lets the scroll view fill whatever space the header leaves.
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 设置下拉头，放在最上面 */
	public void setPullDownElastic(PullDownElasticImpl elastic) {
		this.elastic = elastic;
		// Index 0 places the header above the scroll view.
		addView(elastic.getElasticLayout(), 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	private boolean isAtTop() {
		// With no scroll view the content counts as being at the top.
		return scrollView == null || scrollView.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The DOWN event goes on to the child, so this startY is also the base that
			// onTouchEvent measures from after the intercept.
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (elastic != null && state != PullDownElasticImpl.REFRESHING && isAtTop()
					&& ev.getY() - startY > touchSlop) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (elastic == null || state == PullDownElasticImpl.REFRESHING) {
			// While refreshing, events get the default LinearLayout handling and the header stays
			// put.
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			pull(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The release position is applied once more so the final state matches where the
			// finger let go.
			pull(ev.getY());
			if (state == PullDownElasticImpl.RELEASE_TO_REFRESH) {
				setState(PullDownElasticImpl.REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				setState(PullDownElasticImpl.DONE);
			}
			break;
		}
		// Returns true so the rest of the gesture keeps coming here.
		return true;
	}

	/** 按手指位置拉开下拉头 */
	private void pull(float y) {
		// Example: a 150px drag gives distance 75. With a 60px header (60dp at density 1), 75 >=
		// 60 gives RELEASE_TO_REFRESH and a header 75px tall.
		int distance = (int) ((y - startY) / RATIO);
		// An upward move, or no move at all, collapses the header.
		if (distance <= 0) {
			setState(PullDownElasticImpl.DONE);
			return;
		}
		setState(distance >= elastic.getElasticHeight() ? PullDownElasticImpl.RELEASE_TO_REFRESH
				: PullDownElasticImpl.PULL_TO_REFRESH);
		elastic.setHeight(distance);
	}

	/**
	 * DONE collapses the header and REFRESHING snaps it to exactly its threshold height. The two
	 * pull states leave the height to pull().
	 */
	private void setState(int newState) {
		state = newState;
		elastic.changeElasticState(state);
		if (state == PullDownElasticImpl.DONE) {
			elastic.setHeight(0);
		} else if (state == PullDownElasticImpl.REFRESHING) {
			elastic.setHeight(elastic.getElasticHeight());
		}
	}

	/** 刷新完成：记下更新时间并收起下拉头 */
	public void finishRefresh() {
		// Requires setPullDownElastic to have been called. The time is formatted as yyyy-MM-dd
		// HH:mm.
		elastic.setLastUpdateText("最近更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		setState(PullDownElasticImpl.DONE);
	}
}
