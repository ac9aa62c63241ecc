/*
 * Draws the image through a circle centred in the view whose radius is half the shorter side, so a
 * non-square view still shows a circle; a 100x60 view, for example, gets radius 30 centred at (50,
 * 30).
 */
package teacher.com.cn.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按视图内切圆裁剪后绘制图片（图片本身不变，getDrawable() 仍是设置进来的那个）。
 */
public class CircleImageView extends ImageView {

	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
				Path.Direction.CW);
		// save and restore keep the clip from applying to anything drawn on this canvas
		// afterwards.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
