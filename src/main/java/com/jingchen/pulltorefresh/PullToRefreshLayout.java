package com.jingchen.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.pullableview.Pullable;

/**
 * Holds a pullable content view between a header and a footer, both made here, so a layout only
 * declares the content (e.g. a PullableListView). Pulled down at its top past the header's height
 * and released, it calls the listener's onRefresh; pulled up at its end past the footer's height,
 * the listener's onLoadMore. refreshFinish(int) and loadMoreFinish(int) end a refresh or a load
 * with a result, which is shown for a moment before the header or footer slides away.
 */
public class PullToRefreshLayout extends RelativeLayout
{
	/** Called on a released pull: onRefresh for a pull down, onLoadMore for a pull up. */
	public interface OnRefreshListener
	{
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int INIT = 0; // 初始状态
	private static final int RELEASE_TO_REFRESH = 1; // 释放刷新
	private static final int REFRESHING = 2; // 正在刷新
	private static final int RELEASE_TO_LOAD = 3; // 释放加载
	private static final int LOADING = 4; // 正在加载
	private static final int DONE = 5; // 显示结果

	/** The finger moves this many pixels for each pixel the content moves. */
	private static final float RATIO = 2f;
	private static final long RESULT_SHOW_TIME = 1000;

	private int state = INIT;
	private OnRefreshListener listener;
	private TextView headerView;
	private TextView footerView;
	private float pullDownY;
	private float pullUpY;
	private float lastY;
	/** True while the current gesture is taken from the content and moves the header or footer. */
	private boolean pulling;

	private final Runnable hideAction = new Runnable()
	{
		@Override
		public void run()
		{
			hide();
		}
	};

	public PullToRefreshLayout(Context context)
	{
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		headerView = createStateView(context);
		footerView = createStateView(context);
		addView(headerView);
		addView(footerView);
		changeState(INIT);
	}

	private TextView createStateView(Context context)
	{
		TextView view = new TextView(context);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.DKGRAY);
		view.setVisibility(View.INVISIBLE);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Ends a refresh: 0 succeeded, anything else failed. Does nothing when no refresh is running.
	 */
	public void refreshFinish(int refreshResult)
	{
		if (state == REFRESHING)
		{
			showResult(headerView, refreshResult == 0 ? "刷新成功" : "刷新失败");
		}
	}

	/**
	 * Ends a load: 0 succeeded, 1 failed, 2 nothing more to load. Does nothing when no load is
	 * running.
	 */
	public void loadMoreFinish(int loadResult)
	{
		if (state == LOADING)
		{
			showResult(footerView, loadResult == 0 ? "加载成功" : loadResult == 2 ? "没有更多了" : "加载失败");
		}
	}

	private void showResult(TextView view, String text)
	{
		state = DONE;
		view.setText(text);
		removeCallbacks(hideAction);
		postDelayed(hideAction, RESULT_SHOW_TIME);
	}

	private void hide()
	{
		pullDownY = 0;
		pullUpY = 0;
		changeState(INIT);
		requestLayout();
	}

	private void changeState(int to)
	{
		state = to;
		switch (state)
		{
			case RELEASE_TO_REFRESH:
				headerView.setText("释放立即刷新");
				break;
			case REFRESHING:
				headerView.setText("正在刷新");
				break;
			case RELEASE_TO_LOAD:
				footerView.setText("释放立即加载");
				break;
			case LOADING:
				footerView.setText("正在加载");
				break;
			default:
				headerView.setText("下拉刷新");
				footerView.setText("上拉加载更多");
				break;
		}
	}

	/** The first child that is Pullable, else the first child that is not the header or footer. */
	private View getContentView()
	{
		View other = null;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof Pullable)
			{
				return child;
			}
			if (other == null && child != headerView && child != footerView)
			{
				other = child;
			}
		}
		return other;
	}

	private boolean canPull(boolean down)
	{
		View content = getContentView();
		if (!(content instanceof Pullable))
		{
			return false;
		}
		return down ? ((Pullable) content).canPullDown() : ((Pullable) content).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = (ev.getY() - lastY) / RATIO;
				lastY = ev.getY();
				// No new pull while a refresh or load runs or its result is shown.
				if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD)
				{
					if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && canPull(true)))
					{
						pullDownY = Math.max(0, pullDownY + dy);
						changeState(pullDownY >= headerView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
						takeOver(ev);
					}
					else if (pullUpY < 0 || (dy < 0 && canPull(false)))
					{
						pullUpY = Math.min(0, pullUpY + dy);
						changeState(-pullUpY >= footerView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
						takeOver(ev);
					}
				}
				if (pulling)
				{
					requestLayout();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling)
				{
					pulling = false;
					release();
					return true;
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The content gets a cancel once, so it neither scrolls nor clicks while the pull goes on. */
	private void takeOver(MotionEvent ev)
	{
		if (!pulling)
		{
			pulling = true;
			if (getParent() != null)
			{
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
	}

	private void release()
	{
		if (state == RELEASE_TO_REFRESH)
		{
			pullDownY = headerView.getMeasuredHeight();
			changeState(REFRESHING);
			requestLayout();
			if (listener != null)
			{
				listener.onRefresh(this);
			}
		}
		else if (state == RELEASE_TO_LOAD)
		{
			pullUpY = -footerView.getMeasuredHeight();
			changeState(LOADING);
			requestLayout();
			if (listener != null)
			{
				listener.onLoadMore(this);
			}
		}
		else
		{
			hide();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		View content = getContentView();
		if (content == null)
		{
			return;
		}
		int offset = (int) (pullDownY + pullUpY);
		content.layout(content.getLeft(), content.getTop() + offset, content.getRight(), content.getBottom() + offset);
		int x = getPaddingLeft();
		headerView.layout(x, content.getTop() - headerView.getMeasuredHeight(), x + headerView.getMeasuredWidth(), content.getTop());
		footerView.layout(x, content.getBottom(), x + footerView.getMeasuredWidth(), content.getBottom() + footerView.getMeasuredHeight());
		headerView.setVisibility(pullDownY > 0 ? View.VISIBLE : View.INVISIBLE);
		footerView.setVisibility(pullUpY < 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
