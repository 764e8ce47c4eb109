/*
 * Shows a looping row of network images that advances one page every 4 seconds. setUriList
 * supplies the URLs. The first startAutoScroll call installs the adapter and page listener, then
 * posts AutoScrollTask. That task bumps currentPage modulo the list size and sends message 0, so
 * the handler shows that page and posts the next step. A touch stops the timer on down and
 * restarts it on up or cancel; a short, nearly still tap reports the current page to the
 * OnItemClickListener.
 */
package com.talverio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pep.evaluation.R;
import com.talverio.net.NetInit;
import com.talverio.util.ImageCaches.ImageMemoryCache;

import java.util.ArrayList;

public class RollViewPager extends ViewPager {
    private Context context;
	private int currentPage = 0;
	private ArrayList<View> dotViews;
	private ArrayList<String> imageUrls;
	private boolean started = false;
    private long downTime = 0;
	private AutoScrollTask autoScrollTask;
    private boolean autoScrollEnabled = true;

	private int dotFocusedRes;
	private int dotNormalRes;
    private String[] titles;
    private OnItemClickListener itemClickListener;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private TextView titleView;
    private float downX;
    private float currentX;

	/**
	 * Handles messages on the creating thread's looper: 0 shows currentPage and schedules the next
	 * step, 1 jumps to the last URL and 2 jumps to the first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				RollViewPager.this.setCurrentItem(currentPage);
                startAutoScroll();
				break;
			case 1:
                RollViewPager.this.setCurrentItem(imageUrls.size() - 1);
				break;
			case 2:
                RollViewPager.this.setCurrentItem(0);
				break;
			}
		}
	};

	public RollViewPager(Context context) {
		super(context);
        this.context = context;
        initVolley();
	}

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
        initVolley();
	}

    private void initVolley() {
        // The pagers share the app's one Volley queue.
        requestQueue = NetInit.getRequestQueue(context);
        // Each pager has its own in-memory image cache in front of the queue.
        imageLoader = new ImageLoader(requestQueue, new ImageMemoryCache(10*1024*1024));
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims every touch, so child pages never see events and all gestures, taps included,
        // come through onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down pauses rotation: pending steps and messages are dropped, and the
                // parent is told not to take over the gesture.
                autoScrollEnabled = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                downTime = System.currentTimeMillis();
                handler.removeCallbacksAndMessages(null);
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                // Drops any posted step while dragging, so an automatic page change cannot land
                // mid-swipe.
                handler.removeCallbacks(autoScrollTask);
                break;
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
                currentX = event.getX();
                long duration = System.currentTimeMillis()-downTime;
                // 短距离短时间的抬起视为点击
                if (Math.abs(currentX-downX)<=8 && duration<=400) {
                    // Example: a down at x 100 and an up at x 106 after 300 ms count as a tap; a 9
                    // px move or a 401 ms hold goes on to normal paging. A tap returns without
                    // handing ACTION_UP to ViewPager.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(currentPage);
                    }
                    startAutoScroll();
                    return true;
                }
                startAutoScroll();
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setPagerCallback(OnItemClickListener callback) {
        itemClickListener = callback;
    }

    public void setUriList(ArrayList<String> list) {
		// Stores the list itself and refreshes the adapter only once startAutoScroll has installed
		// it; the list must be non-empty before scrolling starts, because each step uses its size
		// as a modulus.
		this.imageUrls = list;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

	/**
	 * Each inflated view is both the page and its key, which matches the identity test in
	 * isViewFromObject.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			View view = View.inflate(context, R.layout.view_pager_item, null);
            ((ViewPager) container).addView(view);
            NetworkImageView niv = (NetworkImageView) view.findViewById(R.id.niv_item);
            // An empty URL leaves the image view without a request.
            if (!imageUrls.get(position).equals("") && imageUrls.get(position)!= ""){
                niv.setImageUrl(imageUrls.get(position), imageLoader);
            }
			return view;
		}
	}

	public void startAutoScroll() {
        // The first call wires up the adapter and the listener; every call posts one step 4000 ms
        // ahead.
        autoScrollEnabled = true;
		if (!started) {
			started = true;
			this.setOnPageChangeListener(new PageChangeListener());
			this.setAdapter(new ImagePagerAdapter());
		}
        if (null == autoScrollTask) {
            autoScrollTask = new AutoScrollTask();
        }
		handler.postDelayed(autoScrollTask, 4000);
	}

    @Override
    protected void onDetachedFromWindow() {
        // Clears pending steps and messages so that nothing runs once the view is detached.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public class AutoScrollTask implements Runnable {
		@Override
		public void run() {
			// Example with 3 URLs: page 2 becomes (2 + 1) % 3 = 0, wrapping to the first page.
			currentPage = (currentPage+1)%imageUrls.size();
			handler.sendEmptyMessage(0);
		}
	}

	class PageChangeListener implements OnPageChangeListener {
        /**
         * The last selected page, so that its dot can be returned to the normal background.
         */
        private int previousPage = 0;
		@Override
		public void onPageSelected(int currentPage) {
			// Keeps currentPage in step with swipes, so the next automatic step continues from the
			// page shown; the title and dot updates act only once those fields are set, and
			// out-of-range dot indexes are skipped.
			RollViewPager.this.currentPage = currentPage;
            if (titleView != null)
                titleView.setText(titles[currentPage]);
            if (dotViews != null && !dotViews.isEmpty()){
                if (currentPage >=0 && currentPage < dotViews.size())
                    dotViews.get(currentPage).setBackgroundResource(dotFocusedRes);
                if (previousPage >=0 && previousPage < dotViews.size())
                    dotViews.get(previousPage).setBackgroundResource(dotNormalRes);
            }
            previousPage = currentPage;
        }
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!autoScrollEnabled) {
            }
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

}
