/*
 * Single-line TextView that scrolls overflowing text as a marquee that repeats without end.
 */
package com.example.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollFocusTextView extends TextView {

	public ScrollFocusTextView(Context context) {
		this(context, null);
	}

	public ScrollFocusTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public ScrollFocusTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * TextView runs a marquee only while focused or selected, so reporting focus at all times
	 * keeps the text scrolling without taking real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
