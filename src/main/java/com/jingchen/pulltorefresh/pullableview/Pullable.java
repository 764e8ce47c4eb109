package com.jingchen.pulltorefresh.pullableview;

/**
 * A view inside a PullToRefreshLayout that tells whether it is at its top (pull down allowed) or at
 * its end (pull up allowed).
 */
public interface Pullable
{
	boolean canPullDown();

	boolean canPullUp();
}
