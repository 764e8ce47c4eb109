/*
 * Builds one page per question for a ViewPager and keeps each page's view in a map keyed by
 * position while it is attached. instantiateItem reuses a view already mapped to that position;
 * otherwise it takes a pooled or new view, binds the question and the shared items list to it, and
 * attaches it. destroyItem detaches the view and returns it to the pool. notifyDataSetChanged
 * marks every page as stale so that getItemPosition makes the pager rebuild and rebind them all.
 */
package com.talverio.viewpager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.talverio.bean.BeanPaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pages are recycled: destroyed views go to a pool and are rebound on reuse, so a view must be
 * fully reset by clear before it is reused.
 */
public class QuestionViewPagerAdapter extends PagerAdapter {
	private Context context;
	private Activity activity;
	private List<BeanPaper.Items1> items;
	private List<BeanPaper.Question> questions;
	private boolean showAnswers;
	private boolean editable;
	private int taskStatus;
	private boolean showStatistics = false;
	private Handler handler;
	private int messageId;
	private int requestCodeMain;
	private int requestCodeChild;
	/**
	 * Views currently attached to the pager, keyed by page position; an entry exists only between
	 * instantiateItem and destroyItem for that position.
	 */
	private HashMap<Integer, QuestionViewPagerItemView> activeViews;
	/**
	 * Pool of detached views; instantiateItem takes from the front, and destroyItem appends to the
	 * back.
	 */
	private ArrayList<QuestionViewPagerItemView> recycledViews;
	/**
	 * Number of upcoming getItemPosition calls that must still answer POSITION_NONE after
	 * notifyDataSetChanged.
	 */
	private int pendingRefreshCount = 0;
	private ImageLoader imageLoader;

	public QuestionViewPagerAdapter(Context context, List<BeanPaper.Items1> items,
			List<BeanPaper.Question> questions, Activity activity,
			boolean showAnswers,boolean editable,int taskStatus,boolean showStatistics, Handler handler,
			int messageId, int requestCodeMain, int requestCodeChild,ImageLoader imageLoader) {
		this.context = context;
		this.items = items;
		this.questions = questions;
		this.activity = activity;
		this.showAnswers = showAnswers;
		this.editable = editable;
		this.taskStatus = taskStatus;
		this.showStatistics = showStatistics;
		this.handler = handler;
		this.messageId = messageId;
		this.requestCodeMain = requestCodeMain;
		this.requestCodeChild = requestCodeChild;
		this.activeViews = new HashMap<Integer, QuestionViewPagerItemView>();
		this.recycledViews = new ArrayList<QuestionViewPagerItemView>();
		this.imageLoader = imageLoader;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		QuestionViewPagerItemView view = (QuestionViewPagerItemView) object;
		view.clear();
		// Dropping the map entry makes the next instantiateItem for this position rebind a view
		// instead of returning this one.
		activeViews.remove(position);
		((ViewPager) container).removeView(view);
		recycledViews.add(view);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		QuestionViewPagerItemView view;
		// A view that is still attached for this position is returned without rebinding.
		if (activeViews.containsKey(position)) {
			view = activeViews.get(position);
			view.onHide();
		} else {
			BeanPaper.Question question = questions.get(position);
			if (recycledViews.isEmpty()) {
				view = new QuestionViewPagerItemView(context, activity,
						showAnswers, editable, taskStatus,handler, messageId,
						requestCodeMain, requestCodeChild,imageLoader);
			} else {
				// Reuses the oldest pooled view, so no new view is built while the pool has any.
				view = recycledViews.get(0);
				recycledViews.remove(0);
			}
			// The tag records the page position as a string, such as "position_3" for page 3.
			view.setTag("position_" + position);
			// Statistics display is reset on every bind, because a pooled view may still hold
			// state from its last question.
			view.setStatistics(showStatistics, null);
			view.bindQuestion(question, items);
			activeViews.put(position, view);
			((ViewPager) container).addView(view);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so restoreState has nothing to apply.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void notifyDataSetChanged() {
		// With 5 questions this is set to 5, so the next 5 getItemPosition calls return
		// POSITION_NONE and the pager destroys and rebuilds each page.
		pendingRefreshCount = this.getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Once the count reaches 0, the default answer from the base class is returned.
		if(pendingRefreshCount > 0){
           pendingRefreshCount --;
           return POSITION_NONE;
        }else{
           return super.getItemPosition(object);
        }
	}

}
