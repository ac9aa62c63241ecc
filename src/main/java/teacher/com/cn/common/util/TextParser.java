/*
 * Collects text segments, each with its own size, colour and optional click listener, and parse
 * joins them into one SpannableStringBuilder on a TextView. Segments are never cleared, so calling
 * parse again shows every segment appended so far.
 */
package teacher.com.cn.common.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼接多段不同字号、颜色的文字，每段可单独点击
 */
public class TextParser {

	private final List<Segment> segments = new ArrayList<Segment>();

	/**
	 * 追加一段文字
	 * 
	 * @param size 字号（sp）
	 * @param color 颜色值
	 */
	public void append(String text, int size, int color) {
		append(text, size, color, null);
	}

	/**
	 * 追加一段可点击的文字
	 */
	public void append(String text, int size, int color, View.OnClickListener listener) {
		segments.add(new Segment(text, size, color, listener));
	}

	/**
	 * 把拼接好的文字显示到TextView上
	 */
	public void parse(Context context, TextView textView) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		boolean clickable = false;
		for (final Segment segment : segments) {
			// start and end bound just this segment, so its spans never cover the next one.
			int start = builder.length();
			builder.append(segment.text);
			int end = builder.length();
			// The true flag makes the span read size as dp, scaled by display density.
			builder.setSpan(new AbsoluteSizeSpan(segment.size, true), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(segment.color), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (segment.listener != null) {
				clickable = true;
				builder.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						segment.listener.onClick(widget);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(segment.color);
						ds.setUnderlineText(false);
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(builder);
		if (clickable) {
			// ClickableSpans get taps only with LinkMovementMethod set; it is left unset when no
			// segment has a listener.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private static class Segment {
		final String text;
		final int size;
		final int color;
		final View.OnClickListener listener;

		Segment(String text, int size, int color, View.OnClickListener listener) {
			this.text = text;
			this.size = size;
			this.color = color;
			this.listener = listener;
		}
	}
}
