/*
 * Views for all items exist at once: a data change sets dataChanged, and the next onMeasure
 * rebuilds one child per adapter position, so a child's index is its position. onLayout clamps
 * scrollOffset and places the children, and scrolling only shifts and re-lays them. Touches go
 * through the GestureDetector first; once a drag turns horizontal the children get a cancel and
 * the row keeps the events until the finger lifts.
 */
package com.talverio.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows its adapter's items in one row, left to right, scrolled by a horizontal drag. A tap on an
 * item goes to the OnItemClickListener; clickable views inside an item still get their own clicks
 * unless the finger moves the row.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged;
	/** How far the row is moved left, in pixels. */
	private int scrollOffset;
	private int selectedPosition = INVALID_POSITION;
	private GestureDetector gestureDetector;
	/** True while a drag moves the row; the items got a cancel when it started. */
	private boolean scrolling;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// The old offset has no meaning for new data, so the row goes back to its start.
			scrollOffset = 0;
			onChanged();
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down lets the detector report the later scroll and tap of this gesture.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!scrolling) {
				// A move more vertical than horizontal is left to the items and the parent; for
				// example distanceX 3 with distanceY 10 is ignored, and the check repeats on each
				// move until one is horizontal.
				if (Math.abs(distanceX) < Math.abs(distanceY)) {
					return false;
				}
				scrolling = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				MotionEvent cancel = MotionEvent.obtain(e2);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// Goes to the superclass dispatch so the cancel reaches the children without
				// passing through the gesture detector again.
				HorizontalListView.super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// distanceX is the previous x minus the current one, so a finger moving left gives a
			// positive value and moves the row left.
			scrollItems((int) distanceX);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					// Touch coordinates are in this view's space, like the child bounds, and i is
					// the adapter position.
					return performItemClick(child, i, adapter.getItemId(i));
				}
			}
			return false;
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Views from the old adapter must not be handed to the new one for reuse.
		removeAllViewsInLayout();
		scrollOffset = 0;
		selectedPosition = INVALID_POSITION;
		dataObserver.onChanged();
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
	}

	/** Selects the item and scrolls the row so that it starts at the left edge. */
	@Override
	public void setSelection(int position) {
		selectedPosition = position;
		View child = getSelectedView();
		if (child != null) {
			// Example: with paddingLeft 10 and the child's left at 250, the offset grows by 240,
			// but never past maxScroll, so items near the end may stop short of the left edge.
			scrollItems(child.getLeft() - getPaddingLeft());
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	/** Gets a view for every item, handing back the old views for reuse. */
	private void fillChildren() {
		View[] oldViews = new View[getChildCount()];
		for (int i = 0; i < oldViews.length; i++) {
			oldViews[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		// Reuse is by index and only with a single view type, since the old view at an index might
		// otherwise be of another type.
		boolean reuse = adapter != null && adapter.getViewTypeCount() == 1;
		for (int i = 0; i < getCount(); i++) {
			View child = adapter.getView(i, reuse && i < oldViews.length ? oldViews[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillChildren();
		}
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int totalWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed width is imposed; WRAP_CONTENT or MATCH_PARENT are measured unbounded, at
			// the child's natural width.
			int childWidthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// New data or a new size can lower maxScroll, so the offset is pulled back into range.
		scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
		positionChildren();
	}

	/** Lays the items out in a row, moved left by scrollOffset and centred vertically. */
	private void positionChildren() {
		int x = getPaddingLeft() - scrollOffset;
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int y = getPaddingTop() + (innerHeight - child.getMeasuredHeight()) / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private int maxScroll() {
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// Example: three 120 px items in a 300 px inner width allow 60 px of scroll; a row
		// narrower than the view allows 0.
		return Math.max(0, totalWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void scrollItems(int dx) {
		int to = Math.max(0, Math.min(scrollOffset + dx, maxScroll()));
		if (to != scrollOffset) {
			scrollOffset = to;
			positionChildren();
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		if (scrolling) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				scrolling = false;
			}
			// While dragging, nothing is passed to the children; the flag clears on the up or
			// cancel, which is consumed as well.
			return true;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}
}
