/*
 * Abstract list adapter that holds a list of items and one row layout id. getView gets a row
 * holder from ItemViewHolder.get, looks up the item at that position and passes both to the
 * subclass's bindView, then returns the holder's root view. Subclasses only implement bindView and
 * reach their child views through the holder.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseHolderAdapter<T> extends BaseAdapter {

	protected final int layoutId;
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> items;

	public BaseHolderAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// The items list must not be null: getCount and getItem call it directly, with no null or
		// bounds check.
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = createHolder(position, convertView, parent);
		T entity = getItem(position);
		bindView(holder, entity, position);
		return holder.getRootView();
	}

	private ItemViewHolder createHolder(int position, View convertView, ViewGroup parent) {
		return ItemViewHolder.get(context, convertView, parent, layoutId, position);
	}

	/**
	 * Called once per getView with the holder for this position, so every field a row shows must
	 * be set here, or a recycled row keeps the old value.
	 */
	public abstract void bindView(ItemViewHolder holder, T entity, int position);
}
