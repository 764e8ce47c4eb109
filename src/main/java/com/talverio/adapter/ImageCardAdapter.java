/*
 * Shows a list of image cards. Every position except the last shows either a network image through
 * Volley's NetworkImageView or a local file image. The last position is a placeholder that shows
 * an add button, or nothing. Rows are recycled through an ImageCardHolder stored as the root
 * view's tag. The delete and add buttons share one click listener, which reads the row position
 * from the tag_index tag and forwards it to OnItemClickListener. The add and delete flags both
 * start true.
 */
package com.talverio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.pep.evaluation.R;
import com.talverio.bean.ImageCard;
import com.talverio.util.AppUtils;
import com.talverio.util.AsyncImageLoader;
import com.talverio.util.ImageUtil;

import java.util.ArrayList;

public class ImageCardAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<ImageCard> cards;
	private ImageLoader imageLoader;
	private OnItemClickListener listener;
	private boolean addEnabled;
	private boolean deletable;
	private int itemLayout;
	private int addButtonText;
	private AsyncImageLoader asyncImageLoader;
	private int marginLarge;
	
	public static interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	public ImageCardAdapter(Context context, ArrayList<ImageCard> cards, ImageLoader loader, int itemLayout, int addButtonTextId) {
		this.inflater = LayoutInflater.from(context);
		this.cards = cards;
		this.imageLoader = loader;
		this.addEnabled = true; 
		this.deletable = true;
		this.itemLayout = itemLayout;
		this.addButtonText = addButtonTextId;
		initResources(context);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public void setAddEnabled(boolean addEnabled) {
		this.addEnabled = addEnabled;
	}
	
	public boolean getAddEnabled(){
		return this.addEnabled;
	}
	
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}
	
	private void initResources(Context context) {
		asyncImageLoader = AsyncImageLoader.getInstance();
		// Pixel size of the large margin. It is applied as a top margin only to the row at
		// position 0.
		marginLarge = context.getResources().getDimensionPixelSize(R.dimen.margin_large);
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows. Otherwise the count includes the last card, which
		// only ever shows the add button.
		return (cards == null || cards.isEmpty()) ? (0) : (cards.size());
	}

	@Override
	public Object getItem(int position) {
		// Positions out of range give null, and getView then binds nothing for that row.
		return ((cards == null || cards.isEmpty() || position < 0 || position >= getCount()) ? (null) : (cards.get(position)));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (listener != null) {
				// getView sets tag_index on both buttons on every bind, so a click reports the
				// position the row shows now.
				listener.onItemClick(v, (Integer) v.getTag(R.id.tag_index));
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View root = null;
		ImageCardHolder vh = null;
		if (convertView == null) {
			root = inflater.inflate(itemLayout, null);
			vh = new ImageCardHolder();
			vh.imageLayout = root.findViewById(R.id.submit_item_image_layout);
			vh.localImage = (ImageView) root.findViewById(R.id.submit_imageview);
			vh.netImage = (NetworkImageView) root.findViewById(R.id.submit_imageview_net);
			vh.teacherNetImage=(NetworkImageView) root.findViewById(R.id.submit_imageview_teacher);
			vh.deleteButton = (ImageView) root.findViewById(R.id.submit_image_del_btn);
			vh.addButton = (TextView) root.findViewById(R.id.submit_item_add_btn);
			vh.deleteButton.setOnClickListener(clickListener);
			vh.addButton.setOnClickListener(clickListener);
			root.setTag(vh);
		}
		else {
			root = convertView;
			vh = (ImageCardHolder) convertView.getTag();
		}
		// Rewritten on every bind because a recycled view still carries the position of the row it
		// showed before.
		vh.deleteButton.setTag(R.id.tag_index, position);
		vh.addButton.setTag(R.id.tag_index, position);
		
		ImageCard card = (ImageCard) getItem(position);
		if (card != null) {
             
			// 最后一项显示添加按钮
			if (position == getCount() - 1) {
				// Only the last position reaches here, and its card content is never drawn. For
				// example, with three cards and add enabled, position 2 shows the add button with
				// its label. With a single card, position 0 also gets the large top margin.
				if (addEnabled) {
					vh.imageLayout.setVisibility(View.GONE); 
					vh.addButton.setText(addButtonText);
					vh.addButton.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.addButton.getLayoutParams();
					params.topMargin = (position == 0) ? (marginLarge) : (0);
					vh.addButton.setLayoutParams(params);
				}
				else {
					// With add disabled the last slot stays empty, so n cards show only n-1
					// images.
					vh.imageLayout.setVisibility(View.GONE);
					vh.addButton.setVisibility(View.GONE);
				}
			}
			else {
				// A non-empty path is shown as a network image when it is an HTTP URL and as a
				// local image otherwise. The teacher image appears only on network cards whose
				// pathTeacher is also an HTTP URL.
				if (!TextUtils.isEmpty(card.path)) {
					if (AppUtils.isHttpUrl(card.path)) {
						vh.netImage.setImageUrl(card.path, imageLoader);
						vh.netImage.setVisibility(View.VISIBLE);
						vh.localImage.setVisibility(View.GONE);
						if (AppUtils.isHttpUrl(card.pathTeacher)) {
							vh.teacherNetImage.setImageUrl(card.pathTeacher, imageLoader);
							vh.teacherNetImage.setVisibility(View.VISIBLE);
						} else {
							vh.teacherNetImage.setVisibility(View.GONE);
						}
					}
					else {
						// Setting the tag on each bind replaces the path left by a recycled row
						// before the local image is loaded.
						vh.localImage.setTag(card.path);
						ImageUtil.showImage(vh.localImage, card.path);
						vh.netImage.setVisibility(View.GONE);
						vh.teacherNetImage.setVisibility(View.GONE);
						vh.localImage.setVisibility(View.VISIBLE);
					}
				}
				else {
					// With an empty path the net views are hidden, so a recycled view shows no
					// other card's images, and the local image is cleared.
					vh.localImage.setTag("");
					vh.localImage.setImageDrawable(null);
					vh.netImage.setVisibility(View.GONE);
					vh.teacherNetImage.setVisibility(View.GONE);
				}
				
				// Delete buttons appear only on image rows, depending on deletable. The add button
				// is hidden because a recycled view may have been the last row.
				vh.deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
				vh.addButton.setVisibility(View.GONE);
				
				vh.imageLayout.setVisibility(View.VISIBLE);
				// The margin is set on every bind, marginLarge at position 0 and zero elsewhere,
				// so a recycled first row does not keep its margin.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.imageLayout.getLayoutParams();
				params.topMargin = (position == 0) ? (marginLarge) : (0);
				vh.imageLayout.setLayoutParams(params);
			}
		}

		return root;
	}
	
	/**
	 * Child views of one row, looked up once when the root is inflated and stored as its tag.
	 */
	public class ImageCardHolder {
		
		View imageLayout;
		ImageView localImage;
		NetworkImageView netImage;
		NetworkImageView teacherNetImage;
		ImageView deleteButton;
		TextView addButton;

	}
}
