/*
 * Inflates a row layout once, stores itself as the row's tag, and caches child views by id, so
 * repeated findView calls on a recycled row skip the view-tree search. get builds a new holder
 * when convertView is null and otherwise returns the holder from the tag.
 */
package com.talverio.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemViewHolder
{
    private final SparseArray<View> views;
    private View rootView;
    private int position;

    private ItemViewHolder(final Context context, final ViewGroup parent, final int layoutId, final int position)
    {
        this.position = position;
        views = new SparseArray<View>();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false applies the parent's layout parameters
        // without adding the row to it.
        rootView = inflater.inflate(layoutId, parent, false);
        rootView.setTag(this);
    }

    public static ItemViewHolder get(final Context context, final View convertView, final ViewGroup parent, final int layoutId, final int position)
    {
        if (convertView == null)
        {
            return new ItemViewHolder(context, parent, layoutId, position);
        }
        // Assumes convertView was created here; the position stored at creation is not updated on
        // reuse.
        return (ItemViewHolder) convertView.getTag();
    }

    public View getRootView()
    {
        return rootView;
    }

    public <T extends View> T findView(final int viewId)
    {
        // A lookup that finds nothing stores null, so a missing id is searched for again on every
        // call.
        View view = views.get(viewId);
        if (view == null)
        {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }
}
