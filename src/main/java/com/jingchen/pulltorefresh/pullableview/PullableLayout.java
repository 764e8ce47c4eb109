/*
 * Reports whether a pull-to-refresh container may start a pull-down refresh or a pull-up load,
 * judged from the scroll state of its first child. When that child is a ListView, a pull down is
 * allowed only at the top and a pull up only once the last row's bottom edge is inside the list.
 * An empty list allows both. Any other child, or no child, leaves both answers true.
 */
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 封装了canPullDown()和canPullUp()
 */
public class PullableLayout extends RelativeLayout implements Pullable
{
	public PullableLayout(Context context)
	{
		super(context);
	}

	public PullableLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullableLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown()
	{
		boolean canPullDown = true;
		View child = getChildAt(0);
		// isInstance also matches ListView subclasses, and the null check keeps a childless layout
		// at the default true.
		if(child != null && ListView.class.isInstance(child))
		{
			final ListView listView = (ListView)child;
			// The empty case is tested first, so the top-edge test below runs only when the list
			// has items.
			if (listView.getCount() == 0)
			{
				// 沒有item的时候也可以下拉刷新
				canPullDown = true;
			}
			else if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0)
			{
				// 滑到ListView的顶部了
				canPullDown = true;
			}
			else
			{
				canPullDown = false;
			}
		}
		
		return canPullDown;
	}

	@Override
	public boolean canPullUp()
	{
		boolean canPullUp = true;
		View child = getChildAt(0);
		if(child != null && ListView.class.isInstance(child))
		{
			final ListView listView = (ListView)child;
			// The bottom row's index among the visible children is the last visible position minus
			// the first visible one; for example, positions 10 to 19 give child 9.
			if (listView.getCount() == 0)
			{
				// 沒有item的时候也可以上拉加载
				canPullUp = true;
			}
			else if (listView.getLastVisiblePosition() == listView.getCount() - 1)
			{
				// 滑到底部了
				if (listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()) != null && listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()).getBottom() <= listView.getMeasuredHeight())
					canPullUp = true;
				else
					canPullUp = false;
			}
			else
			{
				canPullUp = false;
			}
		}
		return canPullUp;
	}
}
