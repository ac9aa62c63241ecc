/*
 * Not a view itself but a holder that builds the pull-down header: a FrameLayout containing a
 * vertical column of a small spinner, tip text and time text that starts hidden. The column is
 * anchored to the bottom with height 0, so raising its height reveals it upward from the bottom
 * edge. PullDownScrollView drives it through setHeight and changeElasticState, using the state
 * codes defined here.
 */
package teacher.com.cn.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * PullDownScrollView 的下拉头：提示文字、刷新进度和最近更新时间。
 * 由 PullDownScrollView 按拉动距离设置高度和状态。
 */
public class PullDownElasticImpl {

	/**
	 * These state codes are shared with PullDownScrollView's state field.
	 */
	static final int DONE = 0;
	static final int PULL_TO_REFRESH = 1;
	static final int RELEASE_TO_REFRESH = 2;
	static final int REFRESHING = 3;

	private FrameLayout elasticLayout;
	private LinearLayout content;
	private TextView tipsText;
	private TextView timeText;
	private ProgressBar progressBar;
	private int elasticHeight;

	public PullDownElasticImpl(Context context) {
		// 60dp is the pull threshold and also the height held while refreshing.
		elasticHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		tipsText = new TextView(context);
		tipsText.setText("下拉刷新");
		timeText = new TextView(context);
		timeText.setVisibility(View.GONE);
		content.addView(progressBar);
		content.addView(tipsText);
		content.addView(timeText);
		elasticLayout = new FrameLayout(context);
		// Height 0 keeps the header collapsed at first, and Gravity.BOTTOM keeps the text against
		// the bottom edge as it grows.
		elasticLayout.addView(content, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
	}

	/** 下拉头视图 */
	View getElasticLayout() {
		return elasticLayout;
	}

	/** 拉过这个高度松手就刷新 */
	int getElasticHeight() {
		return elasticHeight;
	}

	void setHeight(int height) {
		// The cast works because content was added to a FrameLayout with FrameLayout.LayoutParams.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
		lp.height = height;
		content.setLayoutParams(lp);
	}

	void changeElasticState(int state) {
		// The spinner shows only while refreshing.
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsText.setText("松开刷新");
			break;
		case REFRESHING:
			tipsText.setText("正在刷新...");
			break;
		// Covers both DONE and PULL_TO_REFRESH.
		default:
			tipsText.setText("下拉刷新");
			break;
		}
	}

	void setLastUpdateText(String text) {
		timeText.setText(text);
		// The time line stays hidden until the first update and stays visible after that.
		timeText.setVisibility(View.VISIBLE);
	}
}
