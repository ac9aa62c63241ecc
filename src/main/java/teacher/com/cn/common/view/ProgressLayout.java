/*
 * A FrameLayout that lays a white status panel (spinner and text) over its own children.
 * setProgress picks what the panel shows, and a click calls back for a retry only in the failure
 * states. The constructor starts in the loading state. Every code other than 0, 1 and 4 hides the
 * panel, so 2 does, and so do unlisted values such as 3.
 */
package teacher.com.cn.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载状态区：setProgress(0) 加载中，1 加载失败（点击重试），2 加载完成（状态区隐藏），4 网络无连接（点击重试）。
 * 失败或无网络时点击本视图，回调 ImageOnclickCallBack.onClick() 重试。布局里放在它里面的子视图原样显示。
 */
public class ProgressLayout extends FrameLayout implements View.OnClickListener {

	/** 重试回调 */
	public interface ImageOnclickCallBack {
		void onClick();
	}

	private LinearLayout statusView;
	private ProgressBar progressBar;
	private TextView statusText;
	/**
	 * The current state code. onClick reads it to decide whether a click means retry.
	 */
	private int progress;
	private ImageOnclickCallBack callBack;

	public ProgressLayout(Context context) {
		super(context);
		init(context);
	}

	public ProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		statusView = new LinearLayout(context);
		statusView.setOrientation(LinearLayout.VERTICAL);
		statusView.setGravity(Gravity.CENTER);
		statusView.setPadding(padding, padding, padding, padding);
		statusView.setBackgroundColor(0xFFFFFFFF);
		progressBar = new ProgressBar(context);
		statusText = new TextView(context);
		statusText.setGravity(Gravity.CENTER);
		statusView.addView(progressBar);
		statusView.addView(statusText);
		// The panel is added in the constructor, before any inflated children, so it starts
		// underneath them until onFinishInflate brings it to the front.
		addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 点击状态区（即本视图）重试
		setOnClickListener(this);
		// The view starts in the loading state with the panel visible.
		setProgress(0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 状态区盖在布局里的子视图上面
		statusView.bringToFront();
	}

	public void setCallBack(ImageOnclickCallBack callBack) {
		this.callBack = callBack;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		switch (progress) {
		case 0:
			statusView.setVisibility(VISIBLE);
			// The spinner has to be shown again here because the failure states hide it.
			progressBar.setVisibility(VISIBLE);
			statusText.setText("加载中...");
			break;
		case 1:
			statusView.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			statusText.setText("加载失败，点击重试");
			break;
		case 4:
			statusView.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			statusText.setText("网络无连接，点击重试");
			break;
		// Handles 2 and any other code not matched above.
		default:
			statusView.setVisibility(GONE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks while loading or while the panel is hidden do nothing.
		if ((progress == 1 || progress == 4) && callBack != null) {
			callBack.onClick();
		}
	}
}
