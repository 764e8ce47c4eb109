/*
 * Adds a switch for touch paging to ViewPager: with scrollable false, onTouchEvent and
 * onInterceptTouchEvent both return false, so the pager neither swipes nor takes events from its
 * children, while setCurrentItem and scrollTo still move it.
 */
package com.talverio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager{
	
	private boolean scrollable = true;

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scrollable ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scrollable ? super.onInterceptTouchEvent(event) : false;
	}
	
}
