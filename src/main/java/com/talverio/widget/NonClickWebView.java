/*
 * A WebView that ignores touch: onTouchEvent always returns false, so touches are never consumed
 * here and the page cannot be scrolled, zoomed or clicked by touch.
 */
package com.talverio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NonClickWebView extends WebView {
	public NonClickWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public NonClickWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NonClickWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonClickWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
