/*
 * Plays a 300ms slide-in and fade-in when showing a view.
 */
package teacher.com.cn.common.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具
 */
public class AnimationUtil {

	private static final long DURATION = 300;

	/**
	 * 显示控件：从右侧滑入并淡入
	 */
	public static void showUI(View view) {
		// Made visible first, since the animation only draws on a visible view.
		view.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		// Starts one full view width to the right and ends at its laid-out position.
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(DURATION);
		view.startAnimation(set);
	}
}
