package com.qualeza.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text, when too long, scrolls sideways (marquee) without needing the
 * focus.
 */
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
		init();
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A marquee only scrolls on single-line text.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the scroll forever.
		setMarqueeRepeatLimit(-1);
	}

	// the marquee only runs on a focused or selected view
	@Override
	public boolean isFocused() {
		// Reporting focus at all times keeps the marquee running while another view holds the real
		// focus.
		return true;
	}
}
