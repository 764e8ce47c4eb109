/*
 * Binds a list of paper items into list rows, showing each item's name, creation date and its used
 * and browse counts. getView inflates a row once and keeps its text views in a PaperViewHolder
 * stored as the row's tag, so recycled rows skip the lookups. Only the action text view is
 * clickable. getView writes the row position onto it under tag_index, and the single shared
 * itemClickListener reads that position back and passes it to the PaperItemClickListener.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.BeanResourcePaperItem;

import java.util.List;

public class PaperListAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<BeanResourcePaperItem> items;
	private PaperItemClickListener listener;
	/**
	 * Both formats are read from string resources once in the constructor and filled with the
	 * item's counts through String.format; for example, a format of "Used %d" with a count of 3
	 * shows "Used 3".
	 */
	private String usedFormat;
	private String browseFormat;
	
	public interface PaperItemClickListener{
		public void onItemClick(View view, int index);
	}
	
	/**
	 * The listener may be null, in which case clicks on the action view do nothing.
	 */
	public PaperListAdapter(Context context, List<BeanResourcePaperItem> items, PaperItemClickListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listener = listener;
		
		initFormats(context);
	}
	
	private void initFormats(Context context){
		usedFormat = context.getString(R.string.teacher_resource_paper_used_format);
		browseFormat = context.getString(R.string.teacher_resource_paper_browse_format);
	}

	@Override
	public int getCount() {
		// The list must not be null; getItem indexes the same list, so positions must stay within
		// 0 to size - 1.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are inserted or removed.
		return position;
	}
	

	/**
	 * One instance is shared by every row. It depends on getView having stored the position under
	 * tag_index before the view can be clicked, because the tag is unboxed into an int.
	 */
	private OnClickListener itemClickListener = new OnClickListener(){

		@Override
		public void onClick(View view) {
			if(listener != null){
				Integer index = (Integer)view.getTag(R.id.tag_index);
				listener.onItemClick(view, index);
			}
		}
		
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaperViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.teacher_resource_paper_item, null);
			holder = new PaperViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.resource_paper_name);
			holder.dateView = (TextView)convertView.findViewById(R.id.resource_paper_date);
			holder.usedView = (TextView)convertView.findViewById(R.id.resource_paper_used);
			holder.browseView = (TextView)convertView.findViewById(R.id.resource_paper_browse);
			holder.actionView = (TextView)convertView.findViewById(R.id.resource_paper_action);
			holder.actionView.setOnClickListener(itemClickListener);
			convertView.setTag(holder);
			
		}else{
			holder = (PaperViewHolder)convertView.getTag();
		}
		
		BeanResourcePaperItem item = (BeanResourcePaperItem)getItem(position);
		if(item != null){
			// The position is rewritten on every bind because a recycled row still carries the
			// position of the item it showed before.
			holder.actionView.setTag(R.id.tag_index, position);
			
			holder.nameView.setText(item.getName());
			holder.dateView.setText(item.getCreate_date());
			holder.usedView.setText(String.format(usedFormat, item.getNum_used()));
			// If the item is null, none of these fields are set and a recycled row keeps its
			// previous texts.
			holder.browseView.setText(String.format(browseFormat, item.getNum_browse()));
		}
		
		return convertView;
	}
	
	class PaperViewHolder{
		TextView nameView;
		TextView dateView;
		TextView usedView;
		TextView browseView;
		TextView actionView;
	}

}
